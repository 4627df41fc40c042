// The backend replacement's endpoints for the course and club lists, course sign-up and club/*: the Square tab and clubs.
//
// Tables of its own (seeded from clubs.json and courses.json):
//   clubposts    id, clubid, clubpostsuserid, clubpoststitle, clubposcontent, clubpostspicture,
//                discussoverhead, created_time
//   clubcomments id, clubpostsid, commentuserid, type ("1" comment, "2" reply), commentcontent,
//                replyuserid, created_time
//   clublinks    id, clubid, type ("1" article, "2" schedule, "3" activity), title, url, created_time
//   clubapplies  clubid, userid, reason, created_time
//   coursetakes  id, userid, courseid, money, userbirthday, tel, userheight, userweight, usersex,
//                ownerphoto ("front;side" keys), state ("0" to review), created_time
// and fields added to shared ones: courses.clubid (the club that offers it), coursemembers.seetype
// ("1" once reviewed).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Backend.store;

class Square {

    static void register() {
        Backend.authed("course/courseInvolved", (call, out) -> {
            String me = call.userid();
            List<JSONObject> running = new ArrayList<>(), review = new ArrayList<>(), ended = new ArrayList<>();
            for (JSONObject course : store.table("courses")) {
                JSONObject training = training(course, me);
                String payment = training.getJSONObject("course").getString("coursepayment");
                if (!"1".equals(payment) && !"2".equals(payment)) {
                    continue;
                }
                String flag = training.getJSONObject("course").getString("flag");
                if (!"2".equals(flag)) {
                    running.add(training);
                } else if ("0".equals(training.getJSONObject("course").getString("seetype"))) {
                    review.add(training);
                } else {
                    ended.add(training);
                }
            }
            List<JSONObject> all = new ArrayList<>(running);
            all.addAll(review);
            all.addAll(ended);
            JSONObject data = new JSONObject(true);
            data.put("Start_were", new JSONArray());
            data.put("were", new JSONArray());
            data.put("end", new JSONArray());
            for (JSONObject training : Rows.page(call, out, all)) {
                data.getJSONArray(running.contains(training) ? "Start_were" : review.contains(training) ? "were" : "end").add(training);
            }
            out.put("data", data);
        });

        Backend.authed("course/courseRecommend", (call, out) -> {
            List<JSONObject> open = new ArrayList<>();
            for (JSONObject course : store.table("courses")) {
                JSONObject training = training(course, call.userid());
                JSONObject c = training.getJSONObject("course");
                if ("1".equals(course.getString("coursestate")) && !"2".equals(c.getString("flag")) && !"1".equals(c.getString("coursepayment"))) {
                    open.add(training);
                }
            }
            out.put("data", Rows.page(call, out, open));
        });

        Backend.authed("own/myDetail", (call, out) -> {
            JSONObject user = call.user;
            JSONObject data = new JSONObject(true);
            String photo = "";
            for (JSONObject take : store.where("coursetakes", "userid", call.userid())) {
                photo = take.getString("ownerphoto");
            }
            data.put("ownerphoto", photo);
            data.put("birthday", user.getString("userbirthday"));
            data.put("sex", user.getString("usersex"));
            data.put("height", user.getString("userheight"));
            data.put("weight", user.getString("userweight"));
            data.put("tel", user.getString("tel"));
            out.put("data", data);
        });

        Backend.authed("course/coursetakeCreate", (call, out) -> {
            JSONObject course = store.find("courses", "id", Rows.required(call, "courseid"));
            if (course == null) {
                throw new Backend.Refused(Backend.FAULT);
            }
            JSONObject row = new JSONObject(true);
            row.put("id", store.newId());
            row.put("userid", call.userid());
            row.put("courseid", course.getString("id"));
            for (String name : new String[]{"money", "userbirthday", "tel", "userheight", "userweight", "usersex", "ownerphoto"}) {
                row.put(name, Rows.required(call, name));
            }
            String[] keys = row.getString("ownerphoto").split(";", -1);
            if (keys.length != 2 || keys[0].isEmpty() || keys[1].isEmpty()) {
                throw new Backend.Refused(Backend.FAULT);
            }
            row.put("state", "0");
            row.put("created_time", Rows.now());
            store.table("coursetakes").add(row);
        });

        Backend.authed("club/clubMyList", (call, out) -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject member : store.where("clubmembers", "userid", call.userid())) {
                mine.add(club(store.find("clubs", "id", member.getString("clubid")), call.userid()));
            }
            out.put("data", Rows.page(call, out, mine));
        });

        Backend.authed("club/clubRecommendList", (call, out) -> {
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject club : store.table("clubs")) {
                all.add(club(club, call.userid()));
            }
            out.put("data", Rows.page(call, out, all));
        });

        Backend.authed("club/club", (call, out) -> out.put("data", club(clubOf(call), call.userid())));

        Backend.authed("club/clubSign", (call, out) -> {
            JSONObject member = member(clubOf(call).getString("id"), call.userid());
            if (member == null || Rows.today().equals(member.getString("lastsign"))) {
                throw new Backend.Refused(Backend.NO_RIGHT);
            }
            member.put("day", String.valueOf(Integer.parseInt(member.getString("day")) + 1));
            member.put("lastsign", Rows.today());
        });

        Backend.authed("club/clubapplyAdd", (call, out) -> {
            String clubid = clubOf(call).getString("id");
            if (member(clubid, call.userid()) != null || applied(clubid, call.userid())) {
                throw new Backend.Refused(Backend.NO_RIGHT);
            }
            JSONObject row = new JSONObject(true);
            row.put("clubid", clubid);
            row.put("userid", call.userid());
            row.put("reason", call.param("reason") == null ? "" : call.param("reason"));
            row.put("created_time", Rows.now());
            store.table("clubapplies").add(row);
        });

        Backend.authed("club/clubpostsList", (call, out) -> {
            List<JSONObject> posts = new ArrayList<>();
            for (JSONObject post : store.where("clubposts", "clubid", clubOf(call).getString("id"))) {
                posts.add(post(post));
            }
            Comparator<JSONObject> order = "2".equals(call.param("type"))
                    ? Comparator.comparing((JSONObject p) -> Integer.parseInt(p.getString("clubpostsnumber"))).reversed()
                    : Comparator.comparing((JSONObject p) -> p.getString("created_time")).reversed();
            posts.sort(Comparator.comparing((JSONObject p) -> p.getString("discussoverhead") == null || p.getString("discussoverhead").isEmpty()).thenComparing(order));
            JSONObject data = new JSONObject(true);
            data.put("clubposts", Rows.page(call, out, posts));
            out.put("data", data);
        });

        Backend.authed("club/clubpostsCreate", (call, out) -> {
            String clubid = clubOf(call).getString("id");
            if (member(clubid, call.userid()) == null) {
                throw new Backend.Refused(Backend.NO_RIGHT);
            }
            JSONObject row = new JSONObject(true);
            row.put("id", store.newId());
            row.put("clubid", clubid);
            row.put("clubpostsuserid", call.userid());
            row.put("clubpoststitle", call.param("clubpoststitle") == null ? "" : call.param("clubpoststitle"));
            row.put("clubposcontent", Rows.required(call, "clubposcontent"));
            row.put("clubpostspicture", call.param("clubpostspicture") == null ? "" : call.param("clubpostspicture"));
            row.put("discussoverhead", "");
            row.put("created_time", Rows.now());
            store.table("clubposts").add(row);
        });

        Backend.authed("club/clubpostsDetail", (call, out) -> {
            JSONObject post = postOf(call, "clubpostsid");
            JSONObject member = member(post.getString("clubid"), call.userid());
            out.put("membertype", member == null ? "" : member.getString("membertype"));
            JSONObject data = new JSONObject(true);
            data.put("clubposts", post(post));
            JSONArray comments = new JSONArray();
            for (JSONObject comment : store.where("clubcomments", "clubpostsid", post.getString("id"))) {
                JSONObject author = Rows.user(comment.getString("commentuserid"));
                JSONObject item = new JSONObject(true);
                item.put("id", comment.getString("id"));
                item.put("commentuserid", comment.getString("commentuserid"));
                item.put("commentusernickname", author.getString("nickname"));
                item.put("userheadportrait", author.getString("userheadportrait"));
                item.put("type", comment.getString("type"));
                item.put("commentcontent", comment.getString("commentcontent"));
                item.put("replycontent", comment.getString("commentcontent"));
                JSONObject replied = Rows.user(comment.getString("replyuserid"));
                item.put("commentreplyusernickname", replied == null ? "" : replied.getString("nickname"));
                item.put("created_time", comment.getString("created_time"));
                comments.add(item);
            }
            data.put("comment", comments);
            out.put("data", data);
        });

        Backend.authed("club/clubpostsCommentCreate", (call, out) -> comment(call, "1"));
        Backend.authed("club/clubpostsCpartakCreate", (call, out) -> comment(call, "2"));

        Backend.authed("club/clubpostsdele", (call, out) -> {
            JSONObject post = postOf(call, "clubpostsid");
            if (!call.userid().equals(post.getString("clubpostsuserid")) && !manager(post.getString("clubid"), call.userid())) {
                throw new Backend.Refused(Backend.NO_RIGHT);
            }
            store.table("clubposts").remove(post);
            store.table("clubcomments").removeAll(store.where("clubcomments", "clubpostsid", post.getString("id")));
        });

        Backend.authed("club/clubmemberlist", (call, out) -> {
            JSONObject club = clubOf(call);
            String time = call.param("time") == null ? "" : call.param("time");
            JSONObject data = new JSONObject(true);
            JSONArray admins = new JSONArray(), members = new JSONArray();
            int count = 0;
            List<JSONObject> rows = new ArrayList<>(store.where("clubmembers", "clubid", club.getString("id")));
            rows.sort(Comparator.comparing((JSONObject m) -> m.getString("created_time")));
            for (JSONObject row : rows) {
                JSONObject member = clubMember(club, row);
                if ("1".equals(row.getString("membertype"))) {
                    member.put("id", row.getString("userid"));
                    data.put("clubuser", member);
                    continue;
                }
                count++;
                if (!time.isEmpty() && row.getString("created_time").compareTo(time) <= 0) {
                    continue;
                }
                if ("2".equals(row.getString("membertype"))) {
                    member.put("clubadminuserid", row.getString("userid"));
                    admins.add(member);
                } else if (members.size() < Rows.PAGE) {
                    member.put("clubmemberuserid", row.getString("userid"));
                    members.add(member);
                }
            }
            data.put("clubadmin", admins);
            data.put("clubmember", members);
            data.put("member", String.valueOf(count));
            JSONObject me = member(club.getString("id"), call.userid());
            data.put("clubusertype", me == null ? "" : me.getString("membertype"));
            out.put("data", data);
        });

        Backend.authed("club/clubadminCreate", (call, out) -> role(call, "adminid", "1", "3", "2"));
        Backend.authed("club/clubadmincancel", (call, out) -> role(call, "adminid", "1", "2", "3"));
        Backend.authed("club/clubadmindele", (call, out) -> role(call, "adminid", "1", "2", null));
        Backend.authed("club/clubmemberdele", (call, out) -> {
            String clubid = clubOf(call).getString("id");
            JSONObject target = member(clubid, Rows.required(call, "clubmemberuserid"));
            if (target != null && "3".equals(target.getString("membertype")) && manager(clubid, call.userid())) {
                store.table("clubmembers").remove(target);
            } else {
                throw new Backend.Refused(Backend.NO_RIGHT);
            }
        });
        // The caller leaves the club; its creator cannot.
        Backend.authed("club/clubmembermydele", (call, out) -> {
            JSONObject me = member(clubOf(call).getString("id"), call.userid());
            if (me == null || "1".equals(me.getString("membertype"))) {
                throw new Backend.Refused(Backend.NO_RIGHT);
            }
            store.table("clubmembers").remove(me);
        });

        Backend.authed("club/clubCourse", (call, out) -> {
            List<JSONObject> courses = new ArrayList<>();
            for (JSONObject course : store.where("courses", "clubid", clubOf(call).getString("id"))) {
                courses.add(training(course, call.userid()));
            }
            out.put("data", Rows.page(call, out, courses));
        });

        Backend.authed("club/clubChoice", (call, out) -> {
            String type = Rows.required(call, "type");
            List<JSONObject> links = new ArrayList<>();
            for (JSONObject link : store.where("clublinks", "clubid", clubOf(call).getString("id"))) {
                if (type.equals(link.getString("type"))) {
                    links.add(0, link);
                }
            }
            out.put("data", Rows.page(call, out, links));
        });

        Backend.authed("club/clubHtmlAdd", (call, out) -> {
            String clubid = clubOf(call).getString("id");
            if (!manager(clubid, call.userid())) {
                throw new Backend.Refused(Backend.NO_RIGHT);
            }
            String url = Rows.required(call, "url");
            if (!url.startsWith("http")) {
                throw new Backend.Refused(1007);
            }
            JSONObject row = new JSONObject(true);
            row.put("id", store.newId());
            row.put("clubid", clubid);
            row.put("type", Rows.required(call, "type"));
            row.put("title", call.param("title") == null || call.param("title").isEmpty() ? url : call.param("title"));
            row.put("url", url);
            row.put("created_time", Rows.now());
            store.table("clublinks").add(row);
        });

        Backend.authed("club/clubStar", (call, out) -> {
            List<JSONObject> rows = new ArrayList<>(store.where("clubmembers", "clubid", clubOf(call).getString("id")));
            rows.sort(Comparator.comparing((JSONObject m) -> Integer.parseInt(m.getString("day"))).reversed());
            JSONArray stars = new JSONArray();
            for (JSONObject row : rows) {
                JSONObject user = Rows.user(row.getString("userid"));
                JSONObject star = new JSONObject(true);
                star.put("userid", row.getString("userid"));
                star.put("name", user.getString("nickname"));
                star.put("portrait", user.getString("userheadportrait"));
                stars.add(star);
            }
            out.put("data", stars);
        });
    }

    /** A course as the lists read it: Training{course, teacher, coursesub[{day, data[]}]} with my state in the course. */
    static JSONObject training(JSONObject row, String me) {
        JSONObject course = new JSONObject(true);
        course.putAll(row);
        JSONObject member = null;
        for (JSONObject m : store.where("coursemembers", "courseid", row.getString("id"))) {
            if (me.equals(m.getString("userid"))) {
                member = m;
            }
        }
        boolean applied = false;
        for (JSONObject take : store.where("coursetakes", "courseid", row.getString("id"))) {
            applied |= me.equals(take.getString("userid")) && "0".equals(take.getString("state"));
        }
        // 1 joined, 2 applied and waiting for review, 3 open to sign up
        course.put("coursepayment", member != null ? "1" : applied ? "2" : "3");
        course.put("flag", flag(row));
        course.put("seetype", member != null && "1".equals(member.getString("seetype")) ? "1" : "0");
        course.put("courseapplynum", String.valueOf(store.where("coursemembers", "courseid", row.getString("id")).size()));
        JSONObject training = new JSONObject(true);
        training.put("course", course);
        training.put("teacher", store.find("teachers", "teacherid", row.getString("courseownerid")));
        Map<Integer, JSONArray> days = new TreeMap<>();
        for (JSONObject sub : store.where("coursesubs", "courseid", row.getString("id"))) {
            days.computeIfAbsent(Integer.parseInt(sub.getString("coursesubday")), d -> new JSONArray()).add(sub);
        }
        JSONArray subs = new JSONArray();
        for (Map.Entry<Integer, JSONArray> day : days.entrySet()) {
            JSONObject p = new JSONObject(true);
            p.put("day", String.valueOf(day.getKey()));
            p.put("data", day.getValue());
            subs.add(p);
        }
        training.put("coursesub", subs);
        return training;
    }

    /** 3 not started, 1 running, 2 ended, from the start date and the number of days. */
    static String flag(JSONObject course) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar end = Calendar.getInstance();
            end.setTime(format.parse(course.getString("coursestarttime")));
            end.add(Calendar.DATE, Integer.parseInt(course.getString("courseday")));
            String today = Rows.today();
            if (today.compareTo(course.getString("coursestarttime")) < 0) {
                return "3";
            }
            return today.compareTo(format.format(end.getTime())) < 0 ? "1" : "2";
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A club as AllClubEntity, with my status in it: role, sign-in days, applied. */
    static JSONObject club(JSONObject row, String me) {
        JSONObject club = new JSONObject(true);
        club.putAll(row);
        List<JSONObject> members = store.where("clubmembers", "clubid", row.getString("id"));
        club.put("clubnumber", String.valueOf(members.size() - 1));
        JSONObject creator = Rows.user(row.getString("clubuserid"));
        club.put("userid", creator.getString("userid"));
        club.put("nickname", creator.getString("nickname"));
        club.put("portrait", creator.getString("userheadportrait"));
        club.put("age", "成立于" + row.getString("clubcreattime"));
        JSONObject member = member(row.getString("id"), me);
        club.put("clubusertype", member == null ? "" : member.getString("membertype"));
        club.put("day", member == null ? "0" : member.getString("day"));
        club.put("day_flag", member != null && Rows.today().equals(member.getString("lastsign")) ? "1" : "0");
        club.put("type", member == null && applied(row.getString("id"), me) ? "3" : "");
        return club;
    }

    static JSONObject member(String clubid, String userid) {
        for (JSONObject m : store.where("clubmembers", "clubid", clubid)) {
            if (m.getString("userid").equals(userid)) {
                return m;
            }
        }
        return null;
    }

    /** The creator or an admin. */
    static boolean manager(String clubid, String userid) {
        JSONObject member = member(clubid, userid);
        return member != null && ("1".equals(member.getString("membertype")) || "2".equals(member.getString("membertype")));
    }

    static boolean applied(String clubid, String userid) {
        for (JSONObject a : store.where("clubapplies", "clubid", clubid)) {
            if (a.getString("userid").equals(userid)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject clubOf(Backend.Call call) throws Backend.Refused {
        JSONObject club = store.find("clubs", "id", Rows.required(call, "clubid"));
        if (club == null) {
            throw new Backend.Refused(Backend.FAULT);
        }
        return club;
    }

    static JSONObject postOf(Backend.Call call, String name) throws Backend.Refused {
        JSONObject post = store.find("clubposts", "id", Rows.required(call, name));
        if (post == null) {
            throw new Backend.Refused(Backend.FAULT);
        }
        return post;
    }

    /** A topic as ClubTopicEntity: the row, its author and its reply count. */
    static JSONObject post(JSONObject row) {
        JSONObject post = new JSONObject(true);
        post.putAll(row);
        JSONObject author = Rows.user(row.getString("clubpostsuserid"));
        post.put("userid", author.getString("userid"));
        post.put("nickname", author.getString("nickname"));
        post.put("portrait", author.getString("userheadportrait"));
        post.put("sex", author.getString("usersex"));
        post.put("birthday", author.getString("userbirthday"));
        post.put("introduce", author.getString("userintroduce"));
        post.put("type", author.getString("type"));
        post.put("clubuserid", store.find("clubs", "id", row.getString("clubid")).getString("clubuserid"));
        post.put("clubpostsnumber", String.valueOf(store.where("clubcomments", "clubpostsid", row.getString("id")).size()));
        return post;
    }

    static JSONObject clubMember(JSONObject club, JSONObject row) {
        JSONObject user = Rows.user(row.getString("userid"));
        JSONObject member = new JSONObject(true);
        member.put("clubid", club.getString("id"));
        member.put("clubuserid", club.getString("clubuserid"));
        member.put("membertype", row.getString("membertype"));
        member.put("portrait", user.getString("userheadportrait"));
        member.put("nickname", user.getString("nickname"));
        member.put("sex", user.getString("usersex"));
        member.put("birthday", user.getString("userbirthday"));
        member.put("introduce", user.getString("userintroduce"));
        member.put("type", user.getString("type"));
        member.put("gag", row.getString("gag"));
        member.put("created_time", row.getString("created_time"));
        return member;
    }

    /** A comment (type "1") or reply ("2") by a member, told to the topic's author or the one replied to. */
    static void comment(Backend.Call call, String type) throws Backend.Refused {
        JSONObject post = postOf(call, "clubposid");
        if (member(post.getString("clubid"), call.userid()) == null) {
            throw new Backend.Refused(Backend.NO_RIGHT);
        }
        JSONObject row = new JSONObject(true);
        row.put("id", store.newId());
        row.put("clubpostsid", post.getString("id"));
        row.put("commentuserid", call.userid());
        row.put("type", type);
        row.put("commentcontent", Rows.required(call, "commentcontent"));
        row.put("replyuserid", "2".equals(type) ? Rows.required(call, "commentreplyuserid") : "");
        row.put("created_time", Rows.now());
        store.table("clubcomments").add(row);
        Rows.notice("2".equals(type) ? row.getString("replyuserid") : post.getString("clubpostsuserid"), call.userid(),
                "clubcomment", "1", post.getString("id"), row.getString("commentcontent"), post.getString("clubpostspicture"));
    }

    /** The creator (role) changes a member of type from to type to (null: removes them). */
    static void role(Backend.Call call, String name, String role, String from, String to) throws Backend.Refused {
        String clubid = clubOf(call).getString("id");
        JSONObject me = member(clubid, call.userid());
        JSONObject target = member(clubid, Rows.required(call, name));
        if (me == null || !role.equals(me.getString("membertype")) || target == null || !from.equals(target.getString("membertype"))) {
            throw new Backend.Refused(Backend.NO_RIGHT);
        }
        if (to == null) {
            store.table("clubmembers").remove(target);
        } else {
            target.put("membertype", to);
        }
    }
}
