// The backend replacement's state: tables of JSON rows, seeded from stubs/server/seed/*.json (or
// the folder named by the system property health.seed), and the tokens of logged-in users.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
    private final Map<String, String> userTokens = new HashMap<String, String>();
    private final Map<String, String> rongTokens = new HashMap<String, String>();
    private int lastId = 10000;
    /** Uploaded pictures by key. */
    public final Map<String, byte[]> images = new HashMap<String, byte[]>();

    Store() {
        File dir = new File(System.getProperty("health.seed", "stubs/server/seed"));
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IllegalStateException("no seed in " + dir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            if (!file.getName().endsWith(".json")) {
                continue;
            }
            try {
                FileInputStream in = new FileInputStream(file);
                JSONObject seed = JSON.parseObject(new String(Backend.read(in), "UTF-8"));
                in.close();
                for (String name : seed.keySet()) {
                    JSONArray rows = seed.getJSONArray(name);
                    for (int i = 0; i < rows.size(); i++) {
                        table(name).add(rows.getJSONObject(i));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The rows of a table; an unknown table is empty and created. */
    public List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose key holds value, or null. */
    public JSONObject find(String table, String key, String value) {
        for (JSONObject row : table(table)) {
            if (value != null && value.equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    /** The rows whose key holds value. */
    public List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : table(table)) {
            if (value != null && value.equals(row.getString(key))) {
                found.add(row);
            }
        }
        return found;
    }

    /** A new id, unique over all tables. */
    public String newId() {
        return String.valueOf(++lastId);
    }

    /** Issues the user's usertoken and chat token; the earlier ones stop working. */
    public void login(JSONObject user) {
        rongTokens.remove(user.getString("rongtoken"));
        String token = UUID.randomUUID().toString();
        String rongToken = UUID.randomUUID().toString();
        userTokens.put(user.getString("userid"), token);
        rongTokens.put(rongToken, user.getString("userid"));
        user.put("usertoken", token);
        user.put("rongtoken", rongToken);
    }

    /** The user that userid names when usertoken is the one its login issued, else null. */
    public JSONObject session(String userid, String usertoken) {
        if (usertoken == null || !usertoken.equals(userTokens.get(userid))) {
            return null;
        }
        return find("users", "userid", userid);
    }

    /** The user a chat token was issued to, or null. */
    public String rongUser(String token) {
        return token == null ? null : rongTokens.get(token);
    }
}
