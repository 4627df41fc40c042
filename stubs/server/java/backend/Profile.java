// The backend replacement's endpoints for own/info, profiles, body data, weights, the diary, follows and other users' pages.
//
// Tables of this area (stubs/server/seed/profile.json; every value a string):
//   weights   userid, day ("yyyy-MM-dd"), weight: a day's weight as the user set it; a day's
//             punch-in with a weight counts too, a weights row of the same day wins
//   bodies    userid, height, weight, chest, waist, hip, arm, thigh, calf, pushups, volume, taitui
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Backend.store;

class Profile {

    static final String[] BODY = {"height", "weight", "chest", "waist", "hip", "arm", "thigh", "calf", "pushups", "volume", "taitui"};

    static void register() {
        Backend.authed("own/info", (call, out) -> out.put("data", header(call.userid(), call.userid())));
        Backend.authed("friend/info", (call, out) -> out.put("data", header(call.userid(), other(call))));
        Backend.authed("own/detail", (call, out) -> {
            JSONObject user = call.user;
            JSONObject data = new JSONObject(true);
            for (String key : new String[]{"nickname", "usersex", "userweight", "userheight", "userbirthday", "userarea",
                    "userheadportrait", "tel", "userintroduce"}) {
                data.put(key, text(user, key));
            }
            data.put("usertype", text(user, "type"));
            out.put("data", data);
        });
        Backend.authed("own/frienddetail", (call, out) -> {
            JSONObject user = Rows.user(other(call));
            JSONObject data = new JSONObject(true);
            for (String key : new String[]{"userheadportrait", "nickname", "usersex", "userbirthday", "userheight",
                    "userweight", "userintroduce", "userarea"}) {
                data.put(key, text(user, key));
            }
            out.put("data", data);
        });

        // follows
        Backend.authed("fans/attention", (call, out) -> follows(call, out, call.userid(), true));
        Backend.authed("fans/fans", (call, out) -> follows(call, out, call.userid(), false));
        Backend.authed("fans/friendattention", (call, out) -> follows(call, out, other(call), true));
        Backend.authed("fans/friendfans", (call, out) -> follows(call, out, other(call), false));

        // photos and courses of a page
        Backend.authed("trends/trendpicture", (call, out) -> out.put("data", photos(call.userid(), true)));
        Backend.authed("trends/trendfriendpicture", (call, out) -> {
            String friendid = other(call);
            out.put("data", photos(friendid, friendid.equals(call.userid())));
        });
        Backend.authed("course/myCourse", (call, out) -> out.put("data", courses(call.userid(), call.userid(), false)));
        Backend.authed("course/friendCourse", (call, out) -> out.put("data", courses(call.userid(), other(call), true)));

        // body data
        Backend.authed("own/otherBodyList", (call, out) -> {
            String userid = call.param("friendid") == null || call.param("friendid").isEmpty() ? call.userid() : other(call);
            JSONObject user = Rows.user(userid);
            JSONObject body = store.find("bodies", "userid", userid);
            JSONObject data = new JSONObject(true);
            for (String key : BODY) {
                data.put(key, body != null ? text(body, key) : "");
            }
            // without measurements yet, the profile's height and weight
            if (data.getString("height").isEmpty()) {
                data.put("height", text(user, "userheight"));
            }
            if (data.getString("weight").isEmpty()) {
                data.put("weight", currentWeight(userid));
            }
            out.put("data", data);
        });
        Backend.authed("own/otherBody", (call, out) -> {
            JSONObject body = store.find("bodies", "userid", call.userid());
            if (body == null) {
                body = new JSONObject(true);
                body.put("userid", call.userid());
                store.table("bodies").add(body);
            }
            for (String key : BODY) {
                String value = call.param(key);
                if (value != null && !value.isEmpty()) {
                    body.put(key, value);
                }
            }
            if (call.param("height") != null && !call.param("height").isEmpty()) {
                call.user.put("userheight", call.param("height"));
            }
            if (call.param("weight") != null && !call.param("weight").isEmpty()) {
                setWeight(call.user, Rows.today(), call.param("weight"));
            }
        });

        // weights
        Backend.authed("sign/weightList", (call, out) -> {
            String after = call.param("time");
            JSONArray data = new JSONArray();
            for (Map.Entry<String, String> day : weights(call.userid()).entrySet()) {
                if (after == null || after.isEmpty() || day.getKey().compareTo(after) > 0) {
                    JSONObject row = new JSONObject(true);
                    row.put("day", day.getKey());
                    row.put("weight", day.getValue());
                    data.add(row);
                }
            }
            out.put("data", data);
        });
        Backend.authed("sign/weight", (call, out) -> {
            number(Rows.required(call, "weight"));
            call.user.put("goalweight", call.param("weight"));
        });
        Backend.authed("sign/updateWeight", (call, out) -> {
            number(Rows.required(call, "weight"));
            String day = call.param("day") == null || call.param("day").isEmpty() ? Rows.today() : call.param("day");
            setWeight(call.user, day, call.param("weight"));
        });

        // the diary
        Backend.authed("sign/journl", (call, out) -> out.put("data", journal(diaryUser(call), day(call), call.userid())));
        Backend.authed("sign/journalList", (call, out) -> {
            String userid = diaryUser(call);
            JSONArray data = new JSONArray();
            for (JSONObject punch : punchins(userid, day(call), call.userid())) {
                JSONObject row = new JSONObject(true);
                row.putAll(punch);
                JSONObject user = Rows.user(userid);
                row.put("usernickname", text(user, "nickname"));
                row.put("userheadportrait", text(user, "userheadportrait"));
                row.put("usersex", text(user, "usersex"));
                row.put("likenumber", store.where("likes", "trendid", punch.getString("id")).size());
                row.put("commentnumber", String.valueOf(store.where("comments", "trendid", punch.getString("id")).size()));
                data.add(row);
            }
            out.put("data", data);
        });
    }

    /** The user named by friendid; a state other than 1000 for none or an unknown one. */
    static String other(Backend.Call call) throws Backend.Refused {
        String friendid = Rows.required(call, "friendid");
        if (Rows.user(friendid) == null) {
            throw new Backend.Refused(Backend.FAULT);
        }
        return friendid;
    }

    static String text(JSONObject row, String key) {
        String value = row == null ? null : row.getString(key);
        return value == null ? "" : value;
    }

    static double number(String text) throws Backend.Refused {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw new Backend.Refused(Backend.FAULT);
        }
    }

    /** A page header: the profile, follow and fan counts, and the follow flag seen from me. */
    static JSONObject header(String me, String userid) {
        JSONObject user = Rows.user(userid);
        JSONObject data = new JSONObject(true);
        data.put("userid", userid);
        data.put("nickname", text(user, "nickname"));
        data.put("userheadportrait", text(user, "userheadportrait"));
        data.put("usersex", text(user, "usersex").isEmpty() ? "0" : text(user, "usersex"));
        data.put("userbirthday", text(user, "userbirthday"));
        data.put("usertype", text(user, "type"));
        data.put("myfollow", String.valueOf(store.where("follows", "userid", userid).size()));
        data.put("myfeans", String.valueOf(store.where("follows", "targetid", userid).size()));
        data.put("flag", Rows.flag(me, userid));
        return data;
    }

    /** Whom userid follows (mine) or who follows userid, newest first, after the time cursor. */
    static void follows(Backend.Call call, JSONObject out, String userid, boolean mine) {
        List<JSONObject> rows = new ArrayList<JSONObject>(store.where("follows", mine ? "userid" : "targetid", userid));
        rows.sort(Comparator.comparing((JSONObject row) -> row.getString("time")).reversed());
        String before = call.param("time");
        JSONArray data = new JSONArray();
        for (JSONObject row : rows) {
            if (before != null && !before.isEmpty() && row.getString("time").compareTo(before) >= 0) {
                continue;
            }
            if (data.size() == Rows.PAGE) {
                break;
            }
            String id = row.getString(mine ? "targetid" : "userid");
            JSONObject user = Rows.user(id);
            JSONObject fan = new JSONObject(true);
            fan.put("id", id);
            fan.put("userid", id);
            fan.put("nickname", text(user, "nickname"));
            fan.put("portrait", text(user, "userheadportrait"));
            fan.put("sex", text(user, "usersex").isEmpty() ? "0" : text(user, "usersex"));
            fan.put("birthday", text(user, "userbirthday"));
            fan.put("flag", Rows.flag(call.userid(), id));
            fan.put("time", row.getString("time"));
            data.add(fan);
        }
        out.put("data", data);
        out.put("count", rows.size());
    }

    /** The photo trends of a user, newest first; others see only the public ones. */
    static JSONArray photos(String userid, boolean all) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject trend : store.where("trends", "userid", userid)) {
            if ("1".equals(trend.getString("type")) && (all || "1".equals(trend.getString("ispublic")))) {
                rows.add(trend);
            }
        }
        rows.sort(Comparator.comparing((JSONObject row) -> row.getString("created_time")).reversed());
        return new JSONArray(new ArrayList<Object>(rows));
    }

    /**
     * The courses a user owns (teaches) and, with joined, those the user takes part in; each with
     * its flag (1 running, 2 ended, 3 not started) and coursepayment "1" when I take part or
     * teach, else "2".
     */
    static JSONArray courses(String me, String userid, boolean joined) {
        JSONArray data = new JSONArray();
        for (JSONObject course : store.table("courses")) {
            boolean member = false, mine = me.equals(course.getString("courseownerid"));
            for (JSONObject row : store.where("coursemembers", "courseid", course.getString("id"))) {
                member |= userid.equals(row.getString("userid"));
                mine |= me.equals(row.getString("userid"));
            }
            if (userid.equals(course.getString("courseownerid")) || joined && member) {
                JSONObject row = new JSONObject(true);
                row.putAll(course);
                java.time.LocalDate start = java.time.LocalDate.parse(course.getString("coursestarttime"));
                java.time.LocalDate today = java.time.LocalDate.parse(Rows.today());
                row.put("flag", start.isAfter(today) ? "3"
                        : start.plusDays(Integer.parseInt(course.getString("courseday"))).isAfter(today) ? "1" : "2");
                row.put("coursepayment", mine ? "1" : "2");
                data.add(row);
            }
        }
        return data;
    }

    // ---- weights and the diary

    /** The user's weight by day, oldest first: punch-in weights, then the days' set weights. */
    static TreeMap<String, String> weights(String userid) {
        TreeMap<String, String> days = new TreeMap<String, String>();
        List<JSONObject> punches = new ArrayList<JSONObject>(store.where("trends", "userid", userid));
        punches.sort(Comparator.comparing((JSONObject row) -> text(row, "created_time")));
        for (JSONObject punch : punches) {
            if ("2".equals(punch.getString("type")) && !text(punch, "weight").isEmpty()) {
                days.put(text(punch, "created_time").substring(0, 10), punch.getString("weight"));
            }
        }
        for (JSONObject row : store.where("weights", "userid", userid)) {
            days.put(row.getString("day"), row.getString("weight"));
        }
        return days;
    }

    static void setWeight(JSONObject user, String day, String weight) {
        String userid = user.getString("userid");
        JSONObject found = null;
        for (JSONObject row : store.where("weights", "userid", userid)) {
            if (day.equals(row.getString("day"))) {
                found = row;
            }
        }
        if (found == null) {
            found = new JSONObject(true);
            found.put("userid", userid);
            found.put("day", day);
            store.table("weights").add(found);
        }
        found.put("weight", weight);
        if (day.equals(weights(userid).lastKey())) {
            user.put("userweight", weight);
        }
    }

    /** The latest recorded weight, else the profile's. */
    static String currentWeight(String userid) {
        TreeMap<String, String> days = weights(userid);
        return days.isEmpty() ? text(Rows.user(userid), "userweight") : days.lastEntry().getValue();
    }

    static String diaryUser(Backend.Call call) throws Backend.Refused {
        return call.param("friendid") == null || call.param("friendid").isEmpty() ? call.userid() : other(call);
    }

    static String day(Backend.Call call) {
        String day = call.param("day");
        return day == null || day.isEmpty() ? Rows.today() : day;
    }

    /** A user's punch-ins of a day that the viewer may see (others see the public ones), newest first. */
    static List<JSONObject> punchins(String userid, String day, String viewer) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject trend : store.where("trends", "userid", userid)) {
            if ("2".equals(trend.getString("type")) && text(trend, "created_time").startsWith(day)
                    && (userid.equals(viewer) || "1".equals(trend.getString("ispublic")))) {
                rows.add(trend);
            }
        }
        rows.sort(Comparator.comparing((JSONObject row) -> row.getString("created_time")).reversed());
        return rows;
    }

    /**
     * The day's figures: the basal rate from the profile (Mifflin-St Jeor), the advised intake
     * (basal rate x 1.2), what the day's punch-ins burnt and ate, the calories saved, the diary's
     * day (days since the first record), the current weight, what was lost since the first record
     * and what is left to the goal.
     */
    static JSONObject journal(String userid, String day, String viewer) {
        JSONObject user = Rows.user(userid);
        DecimalFormat kg = new DecimalFormat("0.#");
        double weight = parse(currentWeight(userid));
        double height = parse(text(user, "userheight"));
        int age = 0;
        if (text(user, "userbirthday").length() >= 4) {
            age = Integer.parseInt(day.substring(0, 4)) - Integer.parseInt(text(user, "userbirthday").substring(0, 4));
        }
        double bmr = weight > 0 && height > 0
                ? 10 * weight + 6.25 * height - 5 * age + ("1".equals(text(user, "usersex")) ? 5 : -161) : 0;
        int sport = 0, food = 0;
        for (JSONObject punch : punchins(userid, day, viewer)) {
            sport += (int) parse(text(punch, "sport_num"));
            food += (int) parse(text(punch, "food_num"));
        }
        TreeMap<String, String> days = weights(userid);
        String first = days.isEmpty() ? day : days.firstKey();
        long count = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(first), java.time.LocalDate.parse(day)) + 1;
        double goal = parse(text(user, "goalweight"));

        JSONObject data = new JSONObject(true);
        data.put("bmr", String.valueOf(Math.round(bmr)));
        data.put("need", String.valueOf(Math.round(bmr * 1.2)));
        data.put("total_sport", String.valueOf(sport));
        data.put("sport_num", String.valueOf(sport));
        data.put("total_food", String.valueOf(food));
        data.put("hasReduce", String.valueOf(Math.round(bmr * 1.2) + sport - food));
        data.put("day", String.valueOf(Math.max(count, 1)));
        data.put("weight", weight > 0 ? kg.format(weight) : "");
        data.put("newweight", days.isEmpty() ? "0" : kg.format(parse(days.firstEntry().getValue()) - weight));
        data.put("haveweight", weight > 0 && goal > 0 ? kg.format(weight - goal) : "");
        return data;
    }

    static double parse(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
