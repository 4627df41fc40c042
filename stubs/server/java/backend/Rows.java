// Shared pieces of the backend replacement's endpoints: users as the app shows them, follow
// flags, paging, times and the notices that the Message tab lists.
//
// Tables (seeded from stubs/server/seed/*.json; every value a string):
//   users       userid, name, password, type ("1" teacher, "2" student), isNewUser, nickname,
//               userheadportrait, usersex, userbirthday, userheight, userweight, goalweight,
//               duration, parts, userintroduce, tel, userarea
//   follows     userid (who follows), targetid (whom), time, read ("0" until the followed user
//               has seen it in the Message tab)
//   trends      id, userid, type ("1" photo, "2" punch-in), trendpicture, picTag, trendcontent,
//               trendaddress, ispublic, courseid, choice ("1" featured), created_time; punch-ins
//               also time, countday, weight, sport_num, food_num, playcard_sport, playcard_food
//   likes       trendid, userid, time, read
//   comments    id, trendid, commentuserid, type ("1" comment, "2" reply), commentcontent,
//               replyuserid, created_time
//   courses     the Course fields (id = courseid), courseownerid = the teacher's userid
//   coursesubs  the SubCourse fields plus courseid (one row a task of a day)
//   coursemembers courseid, userid, created_time
//   clubs       the AllClubDetailEntity fields (id, clubname, clubuserid = creator, ...)
//   clubmembers clubid, userid, membertype ("1" creator, "2" admin, "3" member), day, lastsign,
//               created_time, gag
//   notices     touserid, userid, type ("trendscomment", "coursecomment", "clubcomment"),
//               trendstype, trendid, trendscommentcontent, trendscommenttime, trendphoto, read
//   system      id, content, created_time, url (relative to the server), readby (the userids
//               that have read it)
//   topics      title (the banner picture), url, type; complaints: what was reported
//   weights     userid, day, weight; bodies: userid and the body measurements
//   coursediscussions, coursecomments, coursefinished (tasks done), coursetakes (sign-ups)
//   clubposts, clubcomments, clublinks (schedule, activities, articles), clubapplies
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static backend.Backend.store;

public class Rows {

    public static final int PAGE = 10;

    public static JSONObject user(String userid) {
        return store.find("users", "userid", userid);
    }

    public static boolean follows(String userid, String targetid) {
        for (JSONObject row : store.where("follows", "userid", userid)) {
            if (targetid.equals(row.getString("targetid"))) {
                return true;
            }
        }
        return false;
    }

    /** The follow flag the app reads: 1 none, 2 mutual, 3 they follow me, 4 I follow them, 5 me. */
    public static String flag(String me, String other) {
        if (me.equals(other)) {
            return "5";
        }
        boolean mine = follows(me, other);
        boolean theirs = follows(other, me);
        return mine && theirs ? "2" : theirs ? "3" : mine ? "4" : "1";
    }

    /**
     * One page of rows: the request's limit is how many rows the client has already, the answer's
     * limit how many it has after this page, total how many there are.
     */
    public static <T> List<T> page(Backend.Call call, JSONObject out, List<T> rows) {
        int from = call.param("limit") == null ? 0 : Math.min(Integer.parseInt(call.param("limit")), rows.size());
        int to = Math.min(from + PAGE, rows.size());
        out.put("limit", to);
        out.put("total", rows.size());
        return rows.subList(from, to);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Tells touserid of a comment or reply by userid, for the reply list of the Message tab. */
    public static void notice(String touserid, String userid, String type, String trendstype, String trendid,
                              String content, String photo) {
        if (touserid == null || touserid.equals(userid)) {
            return;
        }
        JSONObject row = new JSONObject(true);
        row.put("touserid", touserid);
        row.put("userid", userid);
        row.put("type", type);
        row.put("trendstype", trendstype);
        row.put("trendid", trendid);
        row.put("trendscommentcontent", content);
        row.put("trendscommenttime", now());
        row.put("trendphoto", photo);
        row.put("read", "0");
        store.table("notices").add(row);
    }

    /** A state other than 1000 unless the parameter is given. */
    public static String required(Backend.Call call, String name) throws Backend.Refused {
        String value = call.param(name);
        if (value == null || value.isEmpty()) {
            throw new Backend.Refused(Backend.FAULT);
        }
        return value;
    }
}
