// The backend replacement's endpoints for the course/* endpoints of a course camp: the course with
// its days, the discussions and their comments, the members and the finished tasks.
//
// Tables of this area (seed camps.json):
//   coursediscussions id, courseid, courseownerid, discussionuserid, discussiontitle,
//               discussioncontent, discussionType, discussphoto, discussoverhead ("1" pinned, else
//               absent), coursesubid, coursesubday, discussionpublic, created_time
//   coursecomments id, discussionid, commentuserid, type ("1" comment, "2" reply),
//               commentcontent, replyuserid, created_time
//   coursefinished courseid, userid, coursesubid, day, motionid, created_time
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.store;

class Camps {

    static JSONObject course(String courseid) throws Backend.Refused {
        JSONObject course = store.find("courses", "id", courseid);
        if (course == null) {
            throw new Backend.Refused(Backend.FAULT);
        }
        return course;
    }

    static boolean teaches(String userid, JSONObject course) {
        return userid.equals(course.getString("courseownerid"));
    }

    static boolean member(String userid, String courseid) {
        for (JSONObject row : store.where("coursemembers", "courseid", courseid)) {
            if (userid.equals(row.getString("userid"))) {
                return true;
            }
        }
        return false;
    }

    /** The viewer's role in the course: "1" its teacher, "3" anyone else. */
    static String role(String userid, JSONObject course) {
        return teaches(userid, course) ? "1" : "3";
    }

    /** "3" not started yet, "1" running, "2" ended, by the start day and the number of days. */
    static String flag(JSONObject course) {
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            Calendar start = Calendar.getInstance();
            start.setTime(day.parse(course.getString("coursestarttime")));
            String first = day.format(start.getTime());
            start.add(Calendar.DATE, Integer.parseInt(course.getString("courseday")) - 1);
            String today = Rows.today();
            return today.compareTo(first) < 0 ? "3" : today.compareTo(day.format(start.getTime())) > 0 ? "2" : "1";
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean finished(String userid, String coursesubid) {
        for (JSONObject row : store.where("coursefinished", "coursesubid", coursesubid)) {
            if (userid.equals(row.getString("userid"))) {
                return true;
            }
        }
        return false;
    }

    /** The course as the viewer sees it, with its teacher and its days of tasks. */
    static JSONObject training(String userid, JSONObject row) {
        JSONObject course = new JSONObject(true);
        course.putAll(row);
        course.put("flag", flag(row));
        course.put("coursepayment", member(userid, row.getString("id")) ? "1" : "2");
        course.put("seetype", role(userid, row));
        JSONObject teacher = store.find("teachers", "teacherid", row.getString("courseownerid"));
        List<JSONObject> subs = new ArrayList<JSONObject>(store.where("coursesubs", "courseid", row.getString("id")));
        subs.sort(Comparator.comparingInt((JSONObject s) -> Integer.parseInt(s.getString("coursesubday")))
                .thenComparingInt(s -> Integer.parseInt(s.getString("coursesuborder"))));
        JSONArray days = new JSONArray();
        JSONObject day = null;
        for (JSONObject sub : subs) {
            if (day == null || !sub.getString("coursesubday").equals(day.getString("day"))) {
                day = new JSONObject(true);
                day.put("day", sub.getString("coursesubday"));
                day.put("data", new JSONArray());
                days.add(day);
            }
            JSONObject task = new JSONObject(true);
            task.putAll(sub);
            task.put("coursesubflag", finished(userid, sub.getString("coursesubid")) ? "1" : "0");
            day.getJSONArray("data").add(task);
        }
        JSONObject data = new JSONObject(true);
        data.put("course", course);
        data.put("teacher", teacher);
        data.put("coursesub", days);
        return data;
    }

    /** A discussion with its author's name and picture and its number of comments. */
    static JSONObject discussion(JSONObject row) {
        JSONObject discussion = new JSONObject(true);
        discussion.putAll(row);
        JSONObject author = Rows.user(row.getString("discussionuserid"));
        discussion.put("nickname", author.getString("nickname"));
        discussion.put("portrait", author.getString("userheadportrait"));
        discussion.put("discussnumber", String.valueOf(store.where("coursecomments", "discussionid", row.getString("id")).size()));
        return discussion;
    }

    static JSONObject comment(JSONObject row) {
        JSONObject author = Rows.user(row.getString("commentuserid"));
        JSONObject comment = new JSONObject(true);
        comment.put("id", row.getString("id"));
        comment.put("commentuserid", row.getString("commentuserid"));
        comment.put("commentusernickname", author.getString("nickname"));
        comment.put("userheadportrait", author.getString("userheadportrait"));
        comment.put("type", row.getString("type"));
        comment.put("commentcontent", row.getString("commentcontent"));
        comment.put("replycontent", row.getString("commentcontent"));
        if (row.getString("replyuserid") != null) {
            comment.put("commentreplyusernickname", Rows.user(row.getString("replyuserid")).getString("nickname"));
        }
        comment.put("created_time", row.getString("created_time"));
        return comment;
    }

    /** A member of the course or its teacher, else refused. */
    static void mayTakePart(String userid, JSONObject course) throws Backend.Refused {
        if (!teaches(userid, course) && !member(userid, course.getString("id"))) {
            throw new Backend.Refused(Backend.NO_RIGHT);
        }
    }

    static void register() {
        Backend.authed("course/courseDetail", (call, out) ->
                out.put("data", training(call.userid(), course(Rows.required(call, "courseid")))));

        // Pinned discussions first, then the newest.
        Backend.authed("course/courseDiscussionList", (call, out) -> {
            JSONObject course = course(Rows.required(call, "courseid"));
            List<JSONObject> rows = new ArrayList<JSONObject>(store.where("coursediscussions", "courseid", course.getString("id")));
            rows.sort(Comparator.comparing((JSONObject r) -> r.containsKey("discussoverhead") ? 0 : 1)
                    .thenComparing(r -> r.getString("created_time"), Comparator.reverseOrder())
                    .thenComparing(r -> Integer.parseInt(r.getString("id")), Comparator.reverseOrder()));
            JSONArray data = new JSONArray();
            for (JSONObject row : Rows.page(call, out, rows)) {
                data.add(discussion(row));
            }
            out.put("type", role(call.userid(), course));
            out.put("data", data);
        });

        // A question (with a title) or a training record; members and the teacher only, and only
        // the teacher pins.
        Backend.authed("course/courseDiscussionCreate", (call, out) -> {
            JSONObject course = course(Rows.required(call, "courseid"));
            mayTakePart(call.userid(), course);
            if ("1".equals(call.param("discussoverhead")) && !teaches(call.userid(), course)) {
                throw new Backend.Refused(Backend.NO_RIGHT);
            }
            JSONObject row = new JSONObject(true);
            row.put("id", store.newId());
            row.put("courseid", course.getString("id"));
            row.put("courseownerid", course.getString("courseownerid"));
            row.put("discussionuserid", call.userid());
            row.put("discussiontitle", call.param("discussiontitle"));
            row.put("discussioncontent", Rows.required(call, "discussioncontent"));
            row.put("discussionType", call.param("discussionType"));
            row.put("discussphoto", call.param("discussphoto"));
            if ("1".equals(call.param("discussoverhead"))) {
                row.put("discussoverhead", "1");
            }
            row.put("coursesubid", call.param("coursesubid"));
            row.put("coursesubday", call.param("coursesubday"));
            row.put("discussionpublic", "1");
            row.put("created_time", Rows.now());
            store.table("coursediscussions").add(row);
        });

        // The author only.
        Backend.authed("course/courseDiscussiondele", (call, out) -> {
            JSONObject row = store.find("coursediscussions", "id", Rows.required(call, "discussionid"));
            if (row == null) {
                throw new Backend.Refused(Backend.FAULT);
            }
            if (!call.userid().equals(row.getString("discussionuserid"))) {
                throw new Backend.Refused(Backend.NO_RIGHT);
            }
            store.table("coursediscussions").remove(row);
            store.table("coursecomments").removeIf(c -> row.getString("id").equals(c.getString("discussionid")));
        });

        // The discussion and its comments, oldest first; type is the viewer's role.
        Backend.authed("course/courseCommentList", (call, out) -> {
            JSONObject row = store.find("coursediscussions", "id", Rows.required(call, "trendid"));
            if (row == null) {
                throw new Backend.Refused(Backend.FAULT);
            }
            JSONArray comments = new JSONArray();
            for (JSONObject comment : store.where("coursecomments", "discussionid", row.getString("id"))) {
                comments.add(comment(comment));
            }
            JSONObject data = new JSONObject(true);
            data.put("discussion", discussion(row));
            data.put("comment", comments);
            out.put("type", role(call.userid(), course(row.getString("courseid"))));
            out.put("data", data);
        });

        Backend.authed("course/courseCommentCreate", (call, out) -> comment(call, false));
        Backend.authed("course/courseCpartakCreate", (call, out) -> comment(call, true));

        // The camp's members, with the viewer's follow flag for each.
        Backend.authed("course/studentlistT", (call, out) -> {
            JSONObject course = course(Rows.required(call, "courseid"));
            JSONArray data = new JSONArray();
            for (JSONObject row : store.where("coursemembers", "courseid", course.getString("id"))) {
                JSONObject user = Rows.user(row.getString("userid"));
                JSONObject member = new JSONObject(true);
                member.put("id", user.getString("userid"));
                member.put("portrait", user.getString("userheadportrait"));
                member.put("nickname", user.getString("nickname"));
                member.put("sex", user.getString("usersex"));
                member.put("birthday", user.getString("userbirthday"));
                member.put("isattention", Rows.flag(call.userid(), user.getString("userid")));
                data.add(member);
            }
            out.put("data", data);
        });

        // Marks a task of a day done for the caller; 1016 when it is done already.
        Backend.authed("course/finishT", (call, out) -> {
            JSONObject course = course(Rows.required(call, "courseid"));
            String coursesubid = Rows.required(call, "campcourseid");
            JSONObject sub = store.find("coursesubs", "coursesubid", coursesubid);
            if (sub == null || !course.getString("id").equals(sub.getString("courseid"))) {
                throw new Backend.Refused(Backend.FAULT);
            }
            mayTakePart(call.userid(), course);
            if (finished(call.userid(), coursesubid)) {
                throw new Backend.Refused(1016);
            }
            JSONObject row = new JSONObject(true);
            row.put("courseid", course.getString("id"));
            row.put("userid", call.userid());
            row.put("coursesubid", coursesubid);
            row.put("day", sub.getString("coursesubday"));
            row.put("motionid", sub.getString("motionid"));
            row.put("created_time", Rows.now());
            store.table("coursefinished").add(row);
        });
    }

    /** A comment on a discussion, or a reply to one of its comments; tells whom it answers. */
    static void comment(Backend.Call call, boolean reply) throws Backend.Refused {
        JSONObject discussion = store.find("coursediscussions", "id", Rows.required(call, "discussionid"));
        if (discussion == null) {
            throw new Backend.Refused(Backend.FAULT);
        }
        mayTakePart(call.userid(), course(discussion.getString("courseid")));
        JSONObject row = new JSONObject(true);
        row.put("id", store.newId());
        row.put("discussionid", discussion.getString("id"));
        row.put("commentuserid", call.userid());
        row.put("type", reply ? "2" : "1");
        row.put("commentcontent", Rows.required(call, "commentcontent"));
        String touser = discussion.getString("discussionuserid");
        if (reply) {
            JSONObject answered = store.find("coursecomments", "id", Rows.required(call, "commentid"));
            if (answered == null || !discussion.getString("id").equals(answered.getString("discussionid"))) {
                throw new Backend.Refused(Backend.FAULT);
            }
            touser = answered.getString("commentuserid");
            row.put("replyuserid", touser);
        }
        row.put("created_time", Rows.now());
        store.table("coursecomments").add(row);
        Rows.notice(touser, call.userid(), "coursecomment", discussion.getString("discussionType"), discussion.getString("id"),
                row.getString("commentcontent"), discussion.getString("discussphoto"));
    }
}
