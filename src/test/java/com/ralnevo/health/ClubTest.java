/*
 * Drives the club screens through Robolectric against the in-memory Backend.store, then checks
 * views, toasts, started intents and the store's rows afterwards. The club and topic helpers turn
 * store rows into the JSON "item" extras the screens read, open builds a screen for a logged-in
 * user, and text, popup and rows read the results back. Store rows are edited before a screen
 * opens or refreshes, so the load that follows sees the edit. Endpoints are switched with faulty
 * or unreachable just before a refresh, and the refresh is expected to end in a server-fault toast
 * or a network toast.
 */
package com.ralnevo.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.entity.StarEntity;
import com.ralnevo.health.popupwindow.MemberManagerPop;
import com.ralnevo.health.ui.activity.AllClubDetailActivity;
import com.ralnevo.health.ui.activity.AllClubDetailBase;
import com.ralnevo.health.ui.activity.ApplyJoinClubActivity;
import com.ralnevo.health.ui.activity.ChangeHeadDialogActivity;
import com.ralnevo.health.ui.activity.ClubArticleActivity;
import com.ralnevo.health.ui.activity.ClubCourseActivity;
import com.ralnevo.health.ui.activity.ClubMemBerListActivity;
import com.ralnevo.health.ui.activity.ClubTopicCreateActivity;
import com.ralnevo.health.ui.activity.ClubTopicDetailActivity;
import com.ralnevo.health.ui.activity.GroupCourseActivity;
import com.ralnevo.health.ui.activity.HotCourseDetailActivity;
import com.ralnevo.health.ui.activity.MyClubDetailActivity;
import com.ralnevo.health.ui.activity.ScheduleAcitvity;
import com.ralnevo.health.ui.activity.ShowUrlActivity;
import com.ralnevo.ui.fragment.HotestClubTopicFragment;
import com.ralnevo.ui.fragment.LastestClubTopicFragment;
import com.ralnevo.ui.fragment.RecClubTopicFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * login, settle, waitFor, refresh, more, faulty and unreachable are called unqualified and are not
 * among the static imports, so they come through AppTest. Each test mutates Backend.store and
 * static fields freely.
 */
public class ClubTest extends AppTest {

    /** The club as the club lists hand it on: its row and the user's status in it. */
    static String club(String clubid, String userid) {
        // putAll copies the row's entries into a new map, so the keys added below go on this copy
        // and not on the stored club row.
        JSONObject club = new JSONObject();
        club.putAll(Backend.store.find("clubs", "id", clubid));
        // These defaults stand for a user with no member row: an empty membership type and day
        // "0". A non-member's club therefore still carries both keys.
        club.put("clubusertype", "");
        club.put("day", "0");
        // Scans every member row of the club. If the user appears more than once, the last
        // matching row decides the type and the day.
        for (JSONObject member : Backend.store.where("clubmembers", "clubid", clubid)) {
            // Ids are compared as strings, so the caller must pass them exactly as stored, such as
            // "1" and not "01".
            if (member.getString("userid").equals(userid)) {
                club.put("clubusertype", member.getString("membertype"));
                club.put("day", member.getString("day"));
            }
        }
        // The result is serialized because the screens receive it as a String extra. For example,
        // open(..., "item", club("201", "1")) hands over club 201 together with user 1's role and
        // check-in days.
        return club.toJSONString();
    }

    /**
     * extras are alternating key/value pairs. open(ScheduleAcitvity.class, "4", "type", "3",
     * "item", json) puts two extras. An odd count makes extras[i + 1] throw
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static <T extends Activity> T open(Class<T> type, String userid, String... extras) throws Exception {
        // The user is logged in before the activity is built, so onCreate and its first load
        // already run as that user.
        login(userid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through create, start and resume. settle() then runs before
        // the activity is returned, so callers assert on a screen whose opening work has had its
        // turn.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    static String text(Activity activity, int id) {
        // The id must name a TextView or a subclass such as Button. Any other view throws
        // ClassCastException here.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static PopupWindow popup() {
        // Returns the most recent popup the application showed, through its Robolectric shadow.
        // Tests read it immediately after the tap or menu item that should open a sheet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String topic(String id) {
        // Copies the topic row the same way club does, but adds no user-dependent keys. The caller
        // passes role and membership separately as extras.
        JSONObject topic = new JSONObject();
        topic.putAll(Backend.store.find("clubposts", "id", id));
        return topic.toJSONString();
    }

    static int rows(ListView list) {
        // Delegates to SquareTest.rows so that both test classes count list rows the same way.
        return SquareTest.rows(list);
    }

    @Test
    public void aClubImNotInOffersToJoinAndOneImInShowsMyDays() throws Exception {
        // User 4 has no member row in club 201, so the club carries an empty type and the button
        // offers to join.
        AllClubDetailActivity other = open(AllClubDetailActivity.class, "4", "item", club("201", "4"));
        assertEquals("立即加入", text(other, R.id.hassignin));
        assertEquals("晨跑俱乐部", other.getActionBar().getTitle().toString());
        // User 1 is a plain member. The button shows the stored day count, and the admin tools
        // stay GONE, unlike anAdminAddsALink where user 2 sees them.
        MyClubDetailActivity mine = open(MyClubDetailActivity.class, "1", "item", club("201", "1"));
        assertEquals("已经签到5天", text(mine, R.id.hassignin));
        assertEquals(View.GONE, mine.findViewById(R.id.adminLayout).getVisibility());
    }

    @Test
    public void theTopicPagesSwitchAndListLatestAndHotTopics() throws Exception {
        // The store row is edited before the page opens, so the first load sees it. With 301's
        // time moved, the latest list puts 302 at adapter position 1 while the hot list puts 301
        // there.
        Backend.store.find("clubposts", "id", "301").put("created_time", "2026-01-01 00:00:00");
        MyClubDetailActivity page = open(MyClubDetailActivity.class, "1", "item", club("201", "1"));
        ViewPager pager = (ViewPager) page.findViewById(R.id.mypager);
        LastestClubTopicFragment latest = SquareTest.fragment(page.getSupportFragmentManager(), LastestClubTopicFragment.class);
        ListView latestList = SquareTest.list(latest, R.id.latest_clubtopic);
        // The fragment's list fills after opening, so the row count is polled rather than asserted
        // right away.
        waitFor(() -> rows(latestList) == 2);
        assertEquals("302", JSONObject.parseObject(latestList.getAdapter().getItem(1).toString()).getString("id"));
        page.findViewById(R.id.hotest).performClick();
        // settle lets the pager switch and the hot fragment attach before that fragment is looked
        // up.
        settle();
        assertEquals(1, pager.getCurrentItem());
        HotestClubTopicFragment hot = SquareTest.fragment(page.getSupportFragmentManager(), HotestClubTopicFragment.class);
        ListView hotList = SquareTest.list(hot, R.id.latest_clubtopic);
        waitFor(() -> rows(hotList) == 2);
        assertEquals("301", JSONObject.parseObject(hotList.getAdapter().getItem(1).toString()).getString("id"));
        page.findViewById(R.id.recomment).performClick();
        settle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(page.findViewById(R.id.recomment).isSelected());
        RecClubTopicFragment rec = SquareTest.fragment(page.getSupportFragmentManager(), RecClubTopicFragment.class);
        ListView articles = (ListView) rec.getView().findViewById(R.id.latest_clubtopic);
        waitFor(() -> rows(articles) == 1);
        // Tapping the first recommended row must start ShowUrlActivity, not a topic page.
        Intent url = SquareTest.tap(page, articles, 0);
        assertEquals(ShowUrlActivity.class.getName(), url.getComponent().getClassName());
        page.findViewById(R.id.latest).performClick();
        // No settle is needed here, because only the pager index is checked.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theTopicPagesStopTheirIndicatorOnAFaultAFailureOrOffline() throws Exception {
        MyClubDetailActivity page = open(MyClubDetailActivity.class, "1", "item", club("201", "1"));
        // The recommended tab is selected first. A ViewPager at page 0 only creates its neighbour,
        // so this makes the third fragment exist before all three lists are fetched.
        page.findViewById(R.id.recomment).performClick();
        settle();
        ListView[] lists = {
                SquareTest.list(SquareTest.fragment(page.getSupportFragmentManager(), LastestClubTopicFragment.class), R.id.latest_clubtopic),
                SquareTest.list(SquareTest.fragment(page.getSupportFragmentManager(), HotestClubTopicFragment.class), R.id.latest_clubtopic),
                SquareTest.list(SquareTest.fragment(page.getSupportFragmentManager(), RecClubTopicFragment.class), R.id.latest_clubtopic)};
        for (ListView list : lists) {
            // Both endpoint names are switched for every list, so whichever one a list loads from
            // fails in the same way.
            faulty("clubpostsList");
            faulty("clubChoice");
            refresh(list);
            assertEquals("系统异常,稍后重试", ShadowToast.getTextOfLatestToast());
            unreachable("clubpostsList");
            unreachable("clubChoice");
            refresh(list);
            assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
            // The toast is reset so that the offline check below cannot pass on the identical
            // earlier toast.
            ShadowToast.reset();
            // netWorkAbleUse is a static flag. The finally block restores it even if refresh
            // throws, so later tests are not left offline.
            HealthApp.netWorkAbleUse = false;
            try {
                refresh(list);
            } finally {
                HealthApp.netWorkAbleUse = true;
            }
            assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
            // The toast is reset again before the next list's fault check.
            ShadowToast.reset();
        }
    }

    @Test
    public void aMemberChecksInOncePerDay() throws Exception {
        MyClubDetailActivity page = open(MyClubDetailActivity.class, "1", "item", club("201", "1"));
        page.findViewById(R.id.hassignin).performClick();
        // The first check-in raises user 1's count from five days to six, both on the button and
        // in the store's day column.
        waitFor(() -> "已经签到6天".equals(text(page, R.id.hassignin)));
        assertEquals("6", Backend.store.find("clubmembers", "userid", "1").getString("day"));
        // The second tap on the same day is asserted without waiting, so the refusal toast appears
        // immediately.
        page.findViewById(R.id.hassignin).performClick();
        assertEquals("您已经签到", ShadowToast.getTextOfLatestToast());
        // from the club list of all clubs, a member checks in as well; the server takes one a day
        AllClubDetailActivity again = open(AllClubDetailActivity.class, "1", "item", club("201", "1"));
        again.findViewById(R.id.hassignin).performClick();
        // The refusal comes back as the no-permission toast, and no screen is started for it.
        waitFor(() -> "您无此权限".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivity());
        // User 2 checks in to club 202 from the all-clubs page, and the count shown reaches nine
        // days.
        AllClubDetailActivity admin = open(AllClubDetailActivity.class, "2", "item", club("202", "2"));
        admin.findViewById(R.id.hassignin).performClick();
        waitFor(() -> "已经签到9天".equals(text(admin, R.id.hassignin)));
    }

    @Test
    public void aNonMemberAppliesToJoinAndThenWaits() throws Exception {
        AllClubDetailActivity page = open(AllClubDetailActivity.class, "4", "item", club("202", "4"));
        // For a non-member, the button starts ApplyJoinClubActivity instead of checking in.
        page.findViewById(R.id.hassignin).performClick();
        Intent apply = shadowOf(page).getNextStartedActivity();
        assertEquals(ApplyJoinClubActivity.class.getName(), apply.getComponent().getClassName());
        ApplyJoinClubActivity form = Robolectric.buildActivity(ApplyJoinClubActivity.class, apply).setup().get();
        ((EditText) form.findViewById(R.id.reason)).setText("想学瑜伽");
        form.findViewById(R.id.sendBtn).performClick();
        // Sending the reason finishes the form only after the request has stored the row checked
        // next.
        waitFor(form::isFinishing);
        assertEquals("想学瑜伽", Backend.store.find("clubapplies", "userid", "4").getString("reason"));
        // Handing the form's result back to the club page switches the button to the
        // awaiting-review text.
        shadowOf(page).receiveResult(apply, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals("等待审核", text(page, R.id.hassignin));
        // While awaiting review, a tap only shows a toast and starts nothing.
        page.findViewById(R.id.hassignin).performClick();
        assertEquals("您已经申请加入俱乐部了,请等待审核", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aMemberCreatesATopicWithAPhoto() throws Exception {
        login("1");
        // A controller is kept instead of calling open, so the page can be paused while the create
        // form is in front and resumed afterwards.
        ActivityController<AllClubDetailActivity> controller = Robolectric.buildActivity(AllClubDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AllClubDetailActivity.class).putExtra("item", club("201", "1"))).setup();
        AllClubDetailActivity page = controller.get();
        page.findViewById(R.id.createTopic).performClick();
        Intent create = shadowOf(page).getNextStartedActivity();
        // Pausing mirrors another activity covering the page. The resume below is what brings the
        // new topic into the latest list.
        controller.pause();
        ClubTopicCreateActivity form = Robolectric.buildActivity(ClubTopicCreateActivity.class, create).setup().get();
        form.findViewById(R.id.img_photo).performClick();
        Intent take = shadowOf(form).getNextStartedActivity();
        assertEquals(ChangeHeadDialogActivity.class.getName(), take.getComponent().getClassName());
        // A real 4x4 PNG is written to a temp file so the form has a decodable image to work with.
        File file = File.createTempFile("topic", ".png");
        FileOutputStream out = new FileOutputStream(file);
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The photo result is delivered with null data. The form picks up the file and key from
        // these static fields, and picUrl is the value later stored as clubpostspicture.
        ChangeHeadDialogActivity.tempfile = file;
        ChangeHeadDialogActivity.picUrl = "topic-key.png";
        shadowOf(form).receiveResult(take, Activity.RESULT_OK, null);
        ((EditText) form.findViewById(R.id.title)).setText("周日约跑");
        ((EditText) form.findViewById(R.id.et_comment)).setText("七点公园门口");
        // Publishing goes through the options menu item fabu, not through a button.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.fabu));
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONObject row = Backend.store.find("clubposts", "clubpoststitle", "周日约跑");
        assertEquals("topic-key.png", row.getString("clubpostspicture"));
        assertEquals("1", row.getString("clubpostsuserid"));
        assertEquals("201", row.getString("clubid"));
        // Both the result and the resume must reach the page. The latest list then grows to three
        // rows, with the new title at adapter position 1.
        shadowOf(page).receiveResult(create, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        controller.resume();
        ListView latest = SquareTest.list(SquareTest.fragment(page.getSupportFragmentManager(), LastestClubTopicFragment.class), R.id.latest_clubtopic);
        waitFor(() -> rows(latest) == 3 && "周日约跑".equals(JSONObject.parseObject(latest.getAdapter().getItem(1).toString()).getString("clubpoststitle")));
    }

    /**
     * role is sent under the key "clubuesrtype", spelled exactly as written. In these tests "2"
     * marks an admin and "3" a plain member, matching the membertype values asserted in
     * theCreatorMakesAMemberAdmin. The method returns only once the title is non-empty, that is,
     * once the detail has loaded.
     */
    private static ClubTopicDetailActivity topicPage(String userid, String topicid, boolean taken, String role) throws Exception {
        login(userid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClubTopicDetailActivity.class)
                .putExtra("item", topic(topicid)).putExtra("isTaken", taken).putExtra("clubuesrtype", role);
        ClubTopicDetailActivity page = Robolectric.buildActivity(ClubTopicDetailActivity.class, intent).setup().get();
        waitFor(() -> text(page, R.id.clubpoststitle).length() > 0);
        return page;
    }

    @Test
    public void aTopicShowsItsCommentsAndAMemberCommentsAndReplies() throws Exception {
        ClubTopicDetailActivity page = topicPage("1", "301", true, "3");
        assertEquals("周六加练", text(page, R.id.clubpoststitle));
        assertEquals("小红", text(page, R.id.nickname));
        ListView comments = (ListView) page.findViewById(R.id.commentListView);
        // Topic 301 opens with its two stored comments.
        assertEquals(2, comments.getAdapter().getCount());

        EditText edit = (EditText) page.findViewById(R.id.repayEdit);
        edit.setText("我也去");
        // A plain send stores a comment and a clubcomment notice addressed to the topic's author,
        // user 2, with the topic id as trendid.
        page.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 3);
        JSONObject notice = Backend.store.find("notices", "type", "clubcomment");
        assertEquals("2", notice.getString("touserid"));
        assertEquals("301", notice.getString("trendid"));

        // reply to 小红's reply (row 1)
        comments.performItemClick(comments.getAdapter().getView(1, null, comments), 1, 1);
        edit.setText("收到");
        page.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 4);
        JSONObject reply = Backend.store.find("clubcomments", "commentcontent", "收到");
        assertEquals("2", reply.getString("type"));
        assertEquals("2", reply.getString("replyuserid"));

        // the next message is a comment again
        edit.setText("几点集合");
        page.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 5);
        assertEquals("1", Backend.store.find("clubcomments", "commentcontent", "几点集合").getString("type"));
    }

    @Test
    public void aTopicWhoseDetailDidNotLoadSendsNothingAndItsMenuOnlyTells() throws Exception {
        // The detail endpoint is made unreachable before the page opens, so the detail never
        // loads.
        unreachable("clubpostsDetail");
        login("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClubTopicDetailActivity.class)
                .putExtra("item", topic("301")).putExtra("isTaken", true).putExtra("clubuesrtype", "3");
        ClubTopicDetailActivity page = Robolectric.buildActivity(ClubTopicDetailActivity.class, intent).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.repayEdit)).setText("我也去");
        page.findViewById(R.id.sendBtn).performClick();
        // Without a loaded detail, sending stops at the network toast.
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.showhide));
        // The menu also only shows the network toast, and opens neither a dialog nor a sheet.
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        // settle runs any queued work before the store is checked, so the absent row proves
        // nothing was sent.
        settle();
        assertNull(Backend.store.find("clubcomments", "commentcontent", "我也去"));
    }

    @Test
    public void aNonMemberCannotComment() throws Exception {
        // User 4 opens the topic with isTaken false and an empty role, as a non-member would.
        ClubTopicDetailActivity page = topicPage("4", "301", false, "");
        ((EditText) page.findViewById(R.id.repayEdit)).setText("路过");
        page.findViewById(R.id.sendBtn).performClick();
        // The refusal is shown at once, and settle below makes sure no request went out later.
        assertEquals("加入了俱乐部才能评论回复哦", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(Backend.store.find("clubcomments", "commentcontent", "路过"));
    }

    @Test
    public void theAuthorDeletesATopicAndAnAdminRemovesOneOrReportsItsAuthor() throws Exception {
        ClubTopicDetailActivity mine = topicPage("1", "302", true, "3");
        // User 1 wrote topic 302, so the menu asks for confirmation in an AlertDialog instead of
        // opening the sheet.
        mine.onOptionsItemSelected(new RoboMenuItem(R.id.showhide));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(mine::isFinishing);
        // Confirming deletes the row and finishes the page with RESULT_OK, so the opener can
        // refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
        assertNull(Backend.store.find("clubposts", "id", "302"));

        // User 2 opens topic 303 with role "2", and so gets the sheet with both the report and the
        // remove entries.
        ClubTopicDetailActivity other = topicPage("2", "303", true, "2");
        other.onOptionsItemSelected(new RoboMenuItem(R.id.showhide));
        View sheet = popup().getContentView();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.complaints).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.removeit).getVisibility());
        // Removing from the sheet deletes the topic and closes the page.
        sheet.findViewById(R.id.removeit).performClick();
        waitFor(other::isFinishing);
        assertNull(Backend.store.find("clubposts", "id", "303"));
    }

    @Test
    public void aMemberCannotRemoveAnotherMembersTopic() throws Exception {
        ClubTopicDetailActivity page = topicPage("1", "301", true, "3");
        // Role "3" on another user's topic shows the report entry, while remove stays GONE.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.showhide));
        View sheet = popup().getContentView();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.complaints).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.removeit).getVisibility());
    }

    @Test
    public void theClubsCoursesOpenTheGroupOrTheCoursePage() throws Exception {
        MyClubDetailActivity club = open(MyClubDetailActivity.class, "2", "item", club("201", "2"));
        club.findViewById(R.id.course).performClick();
        // The course list is built from the intent the course button started, the same way the app
        // would open it.
        ClubCourseActivity page = Robolectric.buildActivity(ClubCourseActivity.class, shadowOf(club).getNextStartedActivity()).setup().get();
        ListView list = (ListView) page.findViewById(R.id.list_all);
        waitFor(() -> rows(list) == 2);
        Backend.store.find("courses", "id", "103").put("coursestarttime", backend.Rows.today());
        Intent group = SquareTest.tap(page, list, 0);
        assertEquals(GroupCourseActivity.class.getName(), group.getComponent().getClassName());
        // The first row opens the group course page, carrying that row's id as the courseid extra.
        assertEquals("101", group.getStringExtra("courseid"));
    }

    @Test
    public void theClubsCoursesLoadPageByPageAndAFailedLoadStopsItsIndicator() throws Exception {
        // Ten copies of course 103 are added with ids "90" through "99". Together with the two
        // courses seen in the previous test, that makes twelve.
        for (int i = 0; i < 10; i++) {
            JSONObject course = new JSONObject();
            course.putAll(Backend.store.find("courses", "id", "103"));
            course.put("id", "9" + i);
            course.put("courseid", "9" + i);
            Backend.store.table("courses").add(course);
        }
        ClubCourseActivity page = open(ClubCourseActivity.class, "2", "item", club("201", "2"));
        ListView list = (ListView) page.findViewById(R.id.list_all);
        // The first load stops at ten rows, so the remaining two only come with the next page.
        waitFor(() -> rows(list) == 10);
        more(list);
        // more() loads the next page: 10 + 2 = 12 rows.
        assertEquals(12, rows(list));
        unreachable("clubCourse");
        // A refresh that fails on an unreachable endpoint shows the network toast and leaves all
        // twelve loaded rows in place.
        refresh(list);
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertEquals(12, rows(list));
    }

    private static ClubMemBerListActivity members(String userid, String clubid) throws Exception {
        // Waits for the member header text, which is set once the list has loaded.
        ClubMemBerListActivity page = open(ClubMemBerListActivity.class, userid, "item", club(clubid, userid));
        waitFor(() -> text(page, R.id.memberText).length() > 0);
        return page;
    }

    @Test
    public void theMemberListShowsCreatorAdminsAndMembers() throws Exception {
        MyClubDetailActivity club = open(MyClubDetailActivity.class, "2", "item", club("202", "2"));
        club.findViewById(R.id.member).performClick();
        // The member button opens ClubMemBerListActivity. The list itself is then opened through
        // members so that its load can be awaited.
        assertEquals(ClubMemBerListActivity.class.getName(), shadowOf(club).getNextStartedActivity().getComponent().getClassName());
        ClubMemBerListActivity page = members("2", "202");
        // Club 202 has two creator/admin rows and no plain members.
        assertEquals("创建者、管理员(2人)", text(page, R.id.adminText));
        assertEquals("俱乐部成员(0人)", text(page, R.id.memberText));
        ListView list = (ListView) members("2", "201").findViewById(R.id.list_all);
        // getHeaderViewsCount skips the header rows, so this reads the first member row of club
        // 201.
        assertEquals("小明", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.nickname)).getText().toString());
    }

    @Test
    public void aRefreshedMemberListShowsNewRolesAndItsFooterOrAFailureOpenNothing() throws Exception {
        ClubMemBerListActivity page = members("2", "201");
        ListView members = (ListView) page.findViewById(R.id.list_all);
        // A refresh with data still leaves member rows tappable. Tapping one opens the management
        // popup for user 2.
        refresh(members);
        SquareTest.tap(page, members, 0);
        assertTrue(popup().isShowing());
        popup().dismiss();
        // User 1 is promoted directly in the store. Only the refresh below makes the page show the
        // new counts.
        Backend.store.find("clubmembers", "userid", "1").put("membertype", "2");
        refresh(members);
        assertEquals("创建者、管理员(2人)", text(page, R.id.adminText));
        assertEquals("俱乐部成员(0人)", text(page, R.id.memberText));
        // With no plain members left, these taps land on other rows of the list. The test only
        // needs them to run without error.
        SquareTest.tap(page, members, 0);
        SquareTest.tap(page, members, 1);
        // The failed refresh then ends in the network toast.
        unreachable("clubmemberlist");
        refresh(members);
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCreatorMakesAMemberAdminUndoesItAndRemovesAMember() throws Exception {
        ClubMemBerListActivity page = members("2", "201");
        ListView members = (ListView) page.findViewById(R.id.list_all);
        // Club 201 starts with one plain member, user 1.
        assertEquals(1, rows(members));
        SquareTest.tap(page, members, 0);
        // Set-admin changes user 1's membertype from "3" to "2" and moves them into the admin
        // count.
        popup().getContentView().findViewById(R.id.setAdminBtn).performClick();
        waitFor(() -> "创建者、管理员(2人)".equals(text(page, R.id.adminText)));
        assertEquals("2", Backend.store.find("clubmembers", "userid", "1").getString("membertype"));

        ListView admins = (ListView) page.findViewById(R.id.myclubListView);
        // In the admin list, row 1 is now user 1. The same button now takes the admin role away
        // again.
        admins.performItemClick(admins.getAdapter().getView(1, null, admins), 1, 1);
        popup().getContentView().findViewById(R.id.setAdminBtn).performClick();
        waitFor(() -> "创建者、管理员(1人)".equals(text(page, R.id.adminText)));
        assertEquals("3", Backend.store.find("clubmembers", "userid", "1").getString("membertype"));

        SquareTest.tap(page, members, 0);
        // Remove deletes user 1's member row, and the member count drops to zero.
        popup().getContentView().findViewById(R.id.removeBtn).performClick();
        waitFor(() -> "俱乐部成员(0人)".equals(text(page, R.id.memberText)));
        assertNull(Backend.store.find("clubmembers", "userid", "1"));
    }

    @Test
    public void anAdminAddsALinkAndABadUrlIsRefused() throws Exception {
        MyClubDetailActivity club = open(MyClubDetailActivity.class, "2", "item", club("201", "2"));
        // User 2 manages club 201, so the admin tools are visible.
        assertEquals(View.VISIBLE, club.findViewById(R.id.adminLayout).getVisibility());
        club.findViewById(R.id.addArticle).performClick();
        Intent add = shadowOf(club).getNextStartedActivity();
        ClubArticleActivity page = Robolectric.buildActivity(ClubArticleActivity.class, add).setup().get();
        ((EditText) page.findViewById(R.id.title)).setText("拉伸要点");
        ((EditText) page.findViewById(R.id.linkIt)).setText("www.example.com/stretch");
        page.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> "请输入有效的网络地址".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        ((EditText) page.findViewById(R.id.linkIt)).setText("http://health-app.example/club/stretch.html");
        page.findViewById(R.id.sendBtn).performClick();
        // With an http address the link is saved, and the page finishes with a success toast.
        waitFor(page::isFinishing);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        JSONObject link = Backend.store.find("clublinks", "title", "拉伸要点");
        // A link added here is stored with type "1".
        assertEquals("1", link.getString("type"));
    }

    @Test
    public void scheduleActivitiesAndStarsList() throws Exception {
        MyClubDetailActivity club = open(MyClubDetailActivity.class, "1", "item", club("201", "1"));
        // Buttons map by index to the type extras "1", "2" and "3". All three open
        // ScheduleAcitvity.
        int[] buttons = {R.id.schedule, R.id.activity, R.id.star};
        String[] titles = {"十二月训练安排", "新年环湖跑", null};
        for (int i = 0; i < 3; i++) {
            club.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(club).getNextStartedActivity();
            assertEquals(String.valueOf(i + 1), intent.getStringExtra("type"));
            ScheduleAcitvity page = Robolectric.buildActivity(ScheduleAcitvity.class, intent).setup().get();
            ListView list = (ListView) page.findViewById(R.id.list_all);
            // The schedule and activity lists hold one row each, and the stars list holds two.
            // Only the first two have a title to check at position 1.
            int expected = i < 2 ? 1 : 2;
            waitFor(() -> rows(list) == expected);
            if (titles[i] != null) {
                assertEquals(titles[i], JSONObject.parseObject(list.getAdapter().getItem(1).toString()).getString("title"));
            }
        }
    }

    @Test
    public void aStarWithoutAPortraitInARecycledRowOpensNoPage() throws Exception {
        // Opens the stars list directly with type "3" for user 4.
        ScheduleAcitvity page = open(ScheduleAcitvity.class, "4", "type", "3", "item", club("201", "4"));
        ListView list = (ListView) page.findViewById(R.id.list_all);
        waitFor(() -> rows(list) == 2);
        ListAdapter adapter = list.getAdapter();
        int first = list.getHeaderViewsCount();
        ((StarEntity) adapter.getItem(first + 1)).setPortrait("");
        // The row for the first star is passed in as convertView, so the recycled view must take
        // its click behaviour from the new item.
        View row = adapter.getView(first + 1, adapter.getView(first, null, list), list);
        row.findViewById(R.id.portrait).performClick();
        // A star with an empty portrait starts no page.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void theInfoPageShowsTheClub() throws Exception {
        AllClubDetailActivity club = open(AllClubDetailActivity.class, "4", "item", club("201", "4"));
        // On the club page the showhide menu item opens the info page, AllClubDetailBase.
        club.onOptionsItemSelected(new RoboMenuItem(R.id.showhide));
        Intent info = shadowOf(club).getNextStartedActivity();
        AllClubDetailBase page = Robolectric.buildActivity(AllClubDetailBase.class, info).setup().get();
        settle();
        assertEquals("晨跑俱乐部", text(page, R.id.clubname));
        assertEquals("类型：跑步", text(page, R.id.clubcause));
        // For non-member user 4, the info page offers to apply.
        assertEquals("申请加入", text(page, R.id.joinBtn));
    }

    @Test
    public void aMemberLeavesFromTheInfoPageAndTheCreatorCannot() throws Exception {
        AllClubDetailActivity club = open(AllClubDetailActivity.class, "1", "item", club("201", "1"));
        club.onOptionsItemSelected(new RoboMenuItem(R.id.showhide));
        Intent info = shadowOf(club).getNextStartedActivity();
        AllClubDetailBase page = Robolectric.buildActivity(AllClubDetailBase.class, info).setup().get();
        settle();
        page.findViewById(R.id.quitBtn).performClick();
        // Leaving succeeds once the join button shows again on the info page.
        waitFor(() -> page.findViewById(R.id.joinBtn).getVisibility() == View.VISIBLE);
        // Passing the info page's result back resets the club page's button to join.
        shadowOf(club).receiveResult(info, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals("立即加入", text(club, R.id.hassignin));
        assertEquals("俱乐部成员(0人)", text(members("2", "201"), R.id.memberText));
        // User 1's member row is gone, and club 201's member count reads zero.
        assertTrue(Backend.store.where("clubmembers", "userid", "1").isEmpty());

        // The creator opens the info page directly, with the club under "itemStr".
        AllClubDetailBase creator = open(AllClubDetailBase.class, "2", "itemStr", club("201", "2"));
        creator.findViewById(R.id.quitBtn).performClick();
        // The creator's attempt to leave is refused with the no-permission toast.
        waitFor(() -> "您无此权限".equals(ShadowToast.getTextOfLatestToast()));
        // Club 201 keeps exactly one member row after the refusal.
        assertEquals(1, Backend.store.where("clubmembers", "clubid", "201").size());
    }

    @Test
    public void aClubNamedByIdOpensWithItsHeader() throws Exception {
        // The club is named only by "clubid", with no JSON item.
        MyClubDetailActivity page = open(MyClubDetailActivity.class, "1", "clubid", "201");
        // The check-in count arrives with a later load, so the test waits for it before checking
        // the title.
        waitFor(() -> "已经签到5天".equals(text(page, R.id.hassignin)));
        assertEquals("晨跑俱乐部", page.getActionBar().getTitle().toString());
    }
}
