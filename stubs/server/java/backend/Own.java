// The backend replacement's own/* endpoints: accounts and profiles.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static backend.Backend.store;

class Own {

    static void register() {
        Backend.open("own/registerList", (call, out) -> {
            JSONArray data = new JSONArray();
            for (JSONObject user : store.table("users")) {
                JSONObject account = new JSONObject(true);
                account.put("name", user.getString("name"));
                account.put("password", user.getString("password"));
                data.add(account);
            }
            out.put("data", data);
        });
        Backend.open("own/login", (call, out) -> {
            JSONObject user = store.find("users", "name", call.param("username"));
            if (user == null || !user.getString("password").equals(call.param("userpassword"))) {
                throw new Backend.Refused(Backend.NO_RIGHT);
            }
            store.login(user);
            JSONObject data = new JSONObject(true);
            for (String key : new String[]{"userid", "type", "usertoken", "rongtoken", "isNewUser", "nickname", "userheadportrait"}) {
                data.put(key, user.getString(key));
            }
            out.put("data", data);
        });
    }
}
