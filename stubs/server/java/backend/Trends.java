// The backend replacement's endpoints for trends/*, config/topicList, fans/fansCreate and fans/delefans, complaints/complaintsCreate: the Show tab and the trend and punch-in details.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.store;

class Trends {

    static void register() {
        Backend.authed("config/topicList", (call, out) -> out.put("data", new JSONArray(new ArrayList<Object>(store.table("topics")))));

        // Recommended users: everyone but me, with up to three of their public photos.
        Backend.authed("trends/recommend", (call, out) -> {
            JSONArray data = new JSONArray();
            for (JSONObject user : others(call.userid())) {
                JSONObject row = new JSONObject(true);
                row.put("terminal", person(user, call.userid(), "flag"));
                JSONArray trends = new JSONArray();
                for (JSONObject trend : trends("1", call.userid())) {
                    if (trends.size() < 3 && user.getString("userid").equals(trend.getString("userid"))) {
                        JSONObject pic = new JSONObject(true);
                        pic.put("id", trend.getString("id"));
                        pic.put("trendpicture", trend.getString("trendpicture"));
                        trends.add(pic);
                    }
                }
                row.put("trends", trends);
                data.add(row);
            }
            out.put("data", data);
        });
        Backend.authed("trends/recommendList", (call, out) -> {
            JSONArray data = new JSONArray();
            for (JSONObject user : Rows.page(call, out, others(call.userid()))) {
                data.add(person(user, call.userid(), "flag"));
            }
            out.put("data", data);
        });

        Backend.authed("trends/trendsChoice", (call, out) -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject trend : trends("1", call.userid())) {
                if ("1".equals(trend.getString("choice")) && "1".equals(trend.getString("ispublic"))) {
                    rows.add(trend);
                }
            }
            out.put("data", views(Rows.page(call, out, rows), call.userid()));
        });
        Backend.authed("trends/trendsList", (call, out) ->
                out.put("data", views(Rows.page(call, out, trends("1", call.userid())), call.userid())));
        Backend.authed("trends/trendsSignList", (call, out) -> {
            String courseid = call.param("courseid");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject trend : trends("2", call.userid())) {
                if (courseid == null || courseid.isEmpty() || courseid.equals(trend.getString("courseid"))) {
                    rows.add(trend);
                }
            }
            JSONArray data = new JSONArray();
            for (JSONObject trend : Rows.page(call, out, rows)) {
                JSONObject view = view(trend, call.userid());
                view.remove("favorite");
                view.remove("comments");
                data.add(view);
            }
            out.put("data", data);
        });

        // A trend or punch-in with its likes and comments; data is null once it is deleted.
        Backend.authed("trends/detail", (call, out) -> {
            JSONObject trend = store.find("trends", "id", Rows.required(call, "trendid"));
            out.put("data", trend == null ? null : view(trend, call.userid()));
        });
        Backend.authed("trends/favoriteCreate", (call, out) -> {
            JSONObject trend = trend(call);
            if (like(trend.getString("id"), call.userid()) == null) {
                JSONObject row = new JSONObject(true);
                row.put("trendid", trend.getString("id"));
                row.put("userid", call.userid());
                row.put("time", Rows.now());
                row.put("read", "0");
                store.table("likes").add(row);
            }
        });
        Backend.authed("trends/delefavorite", (call, out) -> store.table("likes").remove(like(trend(call).getString("id"), call.userid())));
        Backend.authed("trends/trendDelete", (call, out) -> {
            JSONObject trend = trend(call);
            if (!call.userid().equals(trend.getString("userid"))) {
                throw new Backend.Refused(Backend.NO_RIGHT);
            }
            store.table("trends").remove(trend);
            store.table("likes").removeAll(store.where("likes", "trendid", trend.getString("id")));
            store.table("comments").removeAll(store.where("comments", "trendid", trend.getString("id")));
        });
        Backend.authed("trends/commentCreate", (call, out) -> {
            JSONObject trend = trend(call);
            String content = Rows.required(call, "commentcontent");
            comment(trend, call.userid(), "1", content, "");
            Rows.notice(trend.getString("userid"), call.userid(), "trendscomment", trend.getString("type"),
                    trend.getString("id"), content, trend.getString("trendpicture"));
        });
        Backend.authed("trends/cpartakCreate", (call, out) -> {
            JSONObject trend = trend(call);
            String content = call.param("cpartakcontent") == null ? Rows.required(call, "commentcontent") : Rows.required(call, "cpartakcontent");
            String to = Rows.required(call, "commentuserid");
            if (Rows.user(to) == null) {
                throw new Backend.Refused(Backend.FAULT);
            }
            comment(trend, call.userid(), "2", content, to);
            Rows.notice(to, call.userid(), "trendscomment", trend.getString("type"),
                    trend.getString("id"), content, trend.getString("trendpicture"));
        });
        // The likers, newest first, ten at a time before the time cursor.
        Backend.authed("trends/favoriteList", (call, out) -> {
            String time = call.param("time");
            JSONArray data = new JSONArray();
            for (JSONObject like : likes(trend(call).getString("id"))) {
                if (data.size() < Rows.PAGE && (time == null || time.isEmpty() || like.getString("time").compareTo(time) < 0)) {
                    JSONObject liker = person(Rows.user(like.getString("userid")), call.userid(), "isattention");
                    liker.put("time", like.getString("time"));
                    data.add(liker);
                }
            }
            out.put("data", data);
            out.put("time", data.isEmpty() ? time : data.getJSONObject(data.size() - 1).getString("time"));
        });

        Backend.authed("fans/fansCreate", (call, out) -> {
            String fansid = Rows.required(call, "fansid");
            if (Rows.user(fansid) == null || fansid.equals(call.userid())) {
                throw new Backend.Refused(Backend.FAULT);
            }
            if (!Rows.follows(call.userid(), fansid)) {
                JSONObject row = new JSONObject(true);
                row.put("userid", call.userid());
                row.put("targetid", fansid);
                row.put("time", Rows.now());
                row.put("read", "0");
                store.table("follows").add(row);
            }
        });
        Backend.authed("fans/delefans", (call, out) -> {
            String fansid = Rows.required(call, "fansid");
            for (JSONObject row : store.where("follows", "userid", call.userid())) {
                if (fansid.equals(row.getString("targetid"))) {
                    store.table("follows").remove(row);
                }
            }
        });
        Backend.authed("complaints/complaintsCreate", (call, out) -> {
            JSONObject row = new JSONObject(true);
            row.put("userid", call.userid());
            row.put("complaintstargetid", call.param("complaintstargetid"));
            row.put("created_time", Rows.now());
            store.table("complaints").add(row);
        });
    }

    /** The trend the call names, else a state other than 1000. */
    private static JSONObject trend(Backend.Call call) throws Backend.Refused {
        JSONObject trend = store.find("trends", "id", Rows.required(call, "trendid"));
        if (trend == null) {
            throw new Backend.Refused(Backend.FAULT);
        }
        return trend;
    }

    /** Trends of a type that I may see (public ones and my own), newest first. */
    private static List<JSONObject> trends(String type, String me) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject trend : store.where("trends", "type", type)) {
            if ("1".equals(trend.getString("ispublic")) || me.equals(trend.getString("userid"))) {
                rows.add(trend);
            }
        }
        rows.sort(Comparator.comparing((JSONObject row) -> row.getString("created_time")).reversed());
        return rows;
    }

    private static List<JSONObject> others(String me) {
        List<JSONObject> users = new ArrayList<JSONObject>();
        for (JSONObject user : store.table("users")) {
            if (!me.equals(user.getString("userid"))) {
                users.add(user);
            }
        }
        return users;
    }

    /** A user as the follow lists show them, with the follow flag seen from me under flagKey. */
    private static JSONObject person(JSONObject user, String me, String flagKey) {
        JSONObject row = new JSONObject(true);
        row.put("id", user.getString("userid"));
        row.put("userid", user.getString("userid"));
        row.put("nickname", user.getString("nickname"));
        row.put("portrait", user.getString("userheadportrait"));
        row.put("sex", user.getString("usersex"));
        row.put("birthday", user.getString("userbirthday"));
        row.put(flagKey, Rows.flag(me, user.getString("userid")));
        return row;
    }

    private static JSONObject like(String trendid, String userid) {
        for (JSONObject like : store.where("likes", "trendid", trendid)) {
            if (userid.equals(like.getString("userid"))) {
                return like;
            }
        }
        return null;
    }

    private static List<JSONObject> likes(String trendid) {
        List<JSONObject> likes = store.where("likes", "trendid", trendid);
        likes.sort(Comparator.comparing((JSONObject row) -> row.getString("time")).reversed());
        return likes;
    }

    private static void comment(JSONObject trend, String userid, String type, String content, String replyuserid) {
        JSONObject row = new JSONObject(true);
        row.put("id", store.newId());
        row.put("trendid", trend.getString("id"));
        row.put("commentuserid", userid);
        row.put("type", type);
        row.put("commentcontent", content);
        row.put("replyuserid", replyuserid);
        row.put("created_time", Rows.now());
        store.table("comments").add(row);
    }

    private static JSONArray views(List<JSONObject> trends, String me) {
        JSONArray data = new JSONArray();
        for (JSONObject trend : trends) {
            data.add(view(trend, me));
        }
        return data;
    }

    /** A trend or punch-in as the app reads it, with its likes and comments seen from me. */
    private static JSONObject view(JSONObject trend, String me) {
        JSONObject view = new JSONObject(true);
        view.putAll(trend);
        JSONObject author = Rows.user(trend.getString("userid"));
        view.put("usernickname", author.getString("nickname"));
        view.put("usernicktype", author.getString("type"));
        view.put("usersex", author.getString("usersex"));
        view.put("userheadportrait", author.getString("userheadportrait"));
        view.put("trendtype", trend.getString("type"));
        JSONObject course = store.find("courses", "id", trend.getString("courseid"));
        if (course != null) {
            view.put("coursetitle", course.getString("coursetitle") + ":" + course.getString("clubid"));
        }
        JSONArray favorite = new JSONArray();
        for (JSONObject like : likes(trend.getString("id"))) {
            favorite.add(person(Rows.user(like.getString("userid")), me, "isattention"));
        }
        view.put("favorite", favorite);
        view.put("likenumber", favorite.size());
        view.put("isfavorite", like(trend.getString("id"), me) == null ? "2" : "1");
        List<JSONObject> rows = store.where("comments", "trendid", trend.getString("id"));
        rows.sort(Comparator.comparing((JSONObject row) -> row.getString("created_time")));
        JSONArray comments = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject user = Rows.user(row.getString("commentuserid"));
            JSONObject comment = new JSONObject(true);
            comment.put("id", row.getString("id"));
            comment.put("commentuserid", row.getString("commentuserid"));
            comment.put("commentusernickname", user.getString("nickname"));
            comment.put("userheadportrait", user.getString("userheadportrait"));
            comment.put("type", row.getString("type"));
            comment.put("commentcontent", row.getString("commentcontent"));
            comment.put("created_time", row.getString("created_time"));
            if (!"1".equals(row.getString("type"))) {
                JSONObject to = Rows.user(row.getString("replyuserid"));
                comment.put("commentreplyusernickname", to == null ? "" : to.getString("nickname"));
                comment.put("replycontent", row.getString("commentcontent"));
            }
            comments.add(comment);
        }
        view.put("comments", comments);
        view.put("commentnumber", String.valueOf(comments.size()));
        return view;
    }
}
