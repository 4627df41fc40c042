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
        // The guide's answers and the profile edit: each field the app sends is stored; the user
        // is no longer new.
        Backend.authed("own/modifyinfo", (call, out) -> {
            String[][] fields = {{"userbirthday", "userbirthday"}, {"userheight", "userheight"}, {"usersex", "usersex"},
                    {"userweight", "userweight"}, {"weight", "goalweight"}, {"duration", "duration"}, {"parts", "parts"},
                    {"userheadportrait", "userheadportrait"}, {"usernickname", "nickname"}, {"userintroduce", "userintroduce"},
                    {"tel", "tel"}};
            for (String[] field : fields) {
                if (call.param(field[0]) != null) {
                    call.user.put(field[1], call.param(field[0]));
                }
            }
            call.user.put("isNewUser", "1");
        });
        // Unread replies to me, likes of my trends and new followers (rows with read "0"), and
        // system notices I have not read (readby does not hold me).
        Backend.authed("own/notreadnum", (call, out) -> {
            String me = call.userid();
            int replies = 0;
            for (JSONObject notice : store.where("notices", "touserid", me)) {
                replies += "0".equals(notice.getString("read")) ? 1 : 0;
            }
            int favorites = 0;
            for (JSONObject like : store.where("likes", "read", "0")) {
                JSONObject trend = store.find("trends", "id", like.getString("trendid"));
                favorites += trend != null && me.equals(trend.getString("userid")) ? 1 : 0;
            }
            for (JSONObject follow : store.where("follows", "targetid", me)) {
                favorites += "0".equals(follow.getString("read")) ? 1 : 0;
            }
            int system = 0;
            for (JSONObject notice : store.table("system")) {
                JSONArray readby = notice.getJSONArray("readby");
                system += readby == null || !readby.contains(me) ? 1 : 0;
            }
            JSONObject data = new JSONObject(true);
            data.put("replynum", replies);
            data.put("favoritenum", favorites);
            data.put("systemnum", system);
            out.put("data", data);
        });
        // The courses I take part in or teach: the chat groups.
        Backend.authed("course/myInvolvedCourse", (call, out) -> {
            JSONArray data = new JSONArray();
            for (JSONObject course : store.table("courses")) {
                boolean member = call.userid().equals(course.getString("courseownerid"));
                for (JSONObject row : store.where("coursemembers", "courseid", course.getString("id"))) {
                    member |= call.userid().equals(row.getString("userid"));
                }
                if (member) {
                    JSONObject group = new JSONObject(true);
                    group.put("id", course.getString("id"));
                    group.put("coursetitle", course.getString("coursetitle"));
                    group.put("coursephoto", course.getString("coursephoto"));
                    data.add(group);
                }
            }
            out.put("data", data);
        });
    }
}
