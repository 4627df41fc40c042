// The backend replacement's endpoints for own/replylist, own/favoritelist and own/systemList: the Message tab.
// Each lists everything for the caller, newest first, with count = the rows listed, and marks what
// it lists as read, so that own/notreadnum's counts fall to 0.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.store;

class Messages {

    static void register() {
        // Comments and replies addressed to me (the notices that the comment endpoints write).
        Backend.authed("own/replylist", (call, out) -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject notice : store.where("notices", "touserid", call.userid())) {
                JSONObject row = from(notice.getString("userid"));
                for (String key : new String[]{"type", "trendstype", "trendid", "trendscommentcontent", "trendscommenttime", "trendphoto"}) {
                    row.put(key, text(notice.getString(key)));
                }
                rows.add(row);
                notice.put("read", "1");
            }
            answer(out, rows, "trendscommenttime");
        });
        // Likes of my trends by others, and my followers.
        Backend.authed("own/favoritelist", (call, out) -> {
            String me = call.userid();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject like : store.table("likes")) {
                JSONObject trend = store.find("trends", "id", like.getString("trendid"));
                if (trend == null || !me.equals(trend.getString("userid"))) {
                    continue;
                }
                like.put("read", "1");
                if (me.equals(like.getString("userid"))) {
                    continue;
                }
                JSONObject row = from(like.getString("userid"));
                row.put("type", "trends");
                row.put("trendstype", trend.getString("type"));
                row.put("trendid", trend.getString("id"));
                row.put("favoritetime", like.getString("time"));
                row.put("trendphoto", text(trend.getString("trendpicture")));
                JSONObject course = store.find("courses", "id", trend.getString("courseid"));
                row.put("coursetitle", course == null ? "" : course.getString("coursetitle"));
                rows.add(row);
            }
            for (JSONObject follow : store.where("follows", "targetid", me)) {
                JSONObject row = from(follow.getString("userid"));
                row.put("type", "fans");
                row.put("trendstype", "");
                row.put("trendid", "");
                row.put("favoritetime", follow.getString("time"));
                row.put("trendphoto", "");
                row.put("coursetitle", "");
                rows.add(row);
                follow.put("read", "1");
            }
            answer(out, rows, "favoritetime");
        });
        // The system notices; a url is answered against this server's own base.
        Backend.authed("own/systemList", (call, out) -> {
            String base = System.getProperty("health.host").replaceFirst("Admin/$", "");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject notice : store.table("system")) {
                JSONObject row = new JSONObject(true);
                row.put("content", notice.getString("content"));
                row.put("created_time", notice.getString("created_time"));
                String url = text(notice.getString("url"));
                row.put("url", url.isEmpty() ? "" : base + url);
                rows.add(row);
                JSONArray readby = notice.getJSONArray("readby");
                if (readby == null) {
                    readby = new JSONArray();
                    notice.put("readby", readby);
                }
                if (!readby.contains(call.userid())) {
                    readby.add(call.userid());
                }
            }
            answer(out, rows, "created_time");
        });
    }

    /** A row naming the other user as the lists show them. */
    private static JSONObject from(String userid) {
        JSONObject user = Rows.user(userid);
        JSONObject row = new JSONObject(true);
        row.put("userid", userid);
        row.put("username", user == null ? "" : user.getString("nickname"));
        row.put("userportrait", user == null ? "" : text(user.getString("userheadportrait")));
        return row;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** The rows newest first, and how many there are. */
    private static void answer(JSONObject out, List<JSONObject> rows, String time) {
        rows.sort((a, b) -> text(b.getString(time)).compareTo(text(a.getString(time))));
        out.put("data", new JSONArray(new ArrayList<Object>(rows)));
        out.put("count", rows.size());
    }
}
