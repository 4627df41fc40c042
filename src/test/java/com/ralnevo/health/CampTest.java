/*
 * Drives the training camp screens end to end against AppTest's loopback backend: the group chat,
 * the classroom with its discussions, a day's tasks and their videos, the finish record, camp
 * info, members and punchins. Each test logs a seed user in, builds a screen from an intent, waits
 * on the main looper until the answers show, then checks views, toasts, the next started screen
 * and the backend store's tables. The private helpers chain: classroom opens the course, and
 * discussion and task start from it. call posts straight to the backend, so the server's own rules
 * are checked by their state codes. The @Before hook shares one piece of state with the tests: the
 * sent list of finished requests.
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
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.ui.activity.ChangeHeadDialogActivity;
import com.ralnevo.health.ui.activity.CourseDisCreateActivity;
import com.ralnevo.health.ui.activity.CourseDisDetail;
import com.ralnevo.health.ui.activity.FriendPageActivity;
import com.ralnevo.health.ui.activity.GroupCourseActivity;
import com.ralnevo.health.ui.activity.GroupSettingActivity;
import com.ralnevo.health.ui.activity.MyCourseDetailActivity;
import com.ralnevo.health.ui.activity.TrainInfoActivity;
import com.ralnevo.health.ui.activity.TrainMemberList;
import com.ralnevo.health.ui.activity.TrainPunchinActivity;
import com.ralnevo.health.ui.activity.TrainTaskActivity;
import com.ralnevo.health.ui.activity.TrainTaskFinish;
import com.ralnevo.ui.fragment.TrainTaskFrag;

import io.rong.imkit.view.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The tests rest on the seed of course 101: users 1 (小明) and 2 (小红) are members, 3 (王教练) teaches,
 * and 4 is not a member. Discussion 501 (开营须知) is pinned, 503 is 小明's question and 502 is 小红's,
 * with one comment by the teacher.
 */
public class CampTest extends AppTest {

    /** The bodies of the app's finished requests, by URL. */
    private final List<String[]> sent = new ArrayList<String[]>();

    @Before
    public void campRunsToday() {
        // Day 1 of course 101 is today, whatever the date the tests run on.
        Backend.store.find("courses", "id", "101").put("coursestarttime", LocalDate.now().toString());
        // Volley calls this listener for every request that finishes, whether it was answered,
        // failed or cancelled. Each call adds one pair of URL and body, so tests can match on the
        // address suffix and on the form text.
        RequestQueue queue = RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                try {
                    // Requests without a body give null here; they are stored as an empty string
                    // so that a later r[1].contains never meets null.
                    byte[] body = request.getBody();
                    sent.add(new String[]{request.getUrl(), body == null ? "" : new String(body, "UTF-8")});
                } catch (Exception e) {
                    // Wrapped because the listener's method may not throw checked exceptions, and
                    // reading the body or decoding UTF-8 declares some.
                    throw new IllegalStateException(e);
                }
            }
        });
        // The host's media player plays what it is told of: the countdown's ring and the videos.
        ShadowMediaPlayer.resetStaticState();
        // The duration is 3000 ms and the preparation delay is 0, so every registered source
        // prepares at once. The video test registers video2 again, first with a 5000 ms delay and
        // then with a 60000 ms duration.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // The data source must equal the exact URI the app plays, built from the package and the
        // resource id, or the shadow player has no info for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ralnevo.health/" + R.drawable.ring), info);
        // Both task videos are served from the backend's picture store, so each is registered
        // under the full address the app builds from health.images.
        for (String video : new String[]{"video1.mp4", "video2.mp4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("health.images") + video), info);
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible. settle then gives the
     * first requests time to answer on the main looper.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Extras come as name and value pairs. For example, ("courseid", "101", "coursename", "…")
     * puts two string extras. An odd count fails with an index error on the missing value.
     */
    private static <T extends Activity> T start(Class<T> type, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(type, intent);
    }

    /** The screen the activity started last, which must be of the type. */
    private static Intent next(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns. Calling next twice for a single
        // start therefore fails at assertNotNull, and tests that only want to wait use
        // peekNextStartedActivity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Runs the screen the previous one asked for, with that screen's intent and extras unchanged.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        return start(type, next(from, type));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This adapter still counts the list's headers and footers. In the classroom, the first
     * discussion sits at position 2.
     */
    private static ListAdapter rows(ListView list) {
        return list.getAdapter();
    }

    /** The rows of the list's own adapter, without the list's headers and footers. */
    private static int count(ListView list) {
        // A classroom with three discussions gives 3 here, even though the wrapping adapter also
        // holds the two headers and the footer.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
                : adapter.getCount();
    }

    /** The classroom of course 101 as the user sees it once its answers are in. */
    private static MyCourseDetailActivity classroom(String userid) throws Exception {
        login(userid);
        MyCourseDetailActivity activity = start(MyCourseDetailActivity.class, "courseid", "101");
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The wait needs both the discussion rows and the course day text, because tests read
        // either one straight after this returns.
        waitFor(() -> count(list) > 0 && text(activity, R.id.courseday).length() > 0);
        return activity;
    }

    /** Discussion i of the classroom's list (after the list header and the course header). */
    private static void tapDiscussion(MyCourseDetailActivity activity, int i) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Position i + 2 skips the two headers; with i = 1 it taps position 3. The view passed is
        // null because only the position and id reach the listener.
        list.performItemClick(null, i + 2, i + 2);
    }

    private static CourseDisDetail discussion(String userid, int i) throws Exception {
        MyCourseDetailActivity classroom = classroom(userid);
        tapDiscussion(classroom, i);
        CourseDisDetail detail = open(classroom, CourseDisDetail.class);
        // The nickname is filled only once the detail's answer is in, so the waits of the callers
        // can start from a loaded screen.
        waitFor(() -> text(detail, R.id.nickname).length() > 0);
        return detail;
    }

    /** Today's task screen, opened from the classroom's start button. */
    private static TrainTaskActivity task(String userid) throws Exception {
        MyCourseDetailActivity classroom = classroom(userid);
        // Today is day 1 after campRunsToday, so the start button opens the task screen instead of
        // the "not started" toast.
        classroom.findViewById(R.id.yuanxingbc).performClick();
        Intent intent = next(classroom, TrainTaskActivity.class);
        assertEquals("1", intent.getStringExtra("day"));
        return start(TrainTaskActivity.class, intent);
    }

    /** The start button's six-second countdown, after which the video is loaded. */
    private static void countdown(TrainTaskActivity task) throws Exception {
        task.findViewById(R.id.startLogo).performClick();
        // Seven steps of one second cover the six-second countdown with one to spare. idleFor only
        // moves the looper's clock forward, so the real 150 ms sleep gives work off the main
        // thread time between steps.
        for (int i = 0; i < 7; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(150);
        }
    }

    /** The side menu's task list, shown by the task list menu item. */
    private static ListView taskMenu(TrainTaskActivity activity) throws Exception {
        // The showhide item toggles the side menu. A second call closes the menu again, which is
        // why finishingATaskUnlocksTheNext calls this twice so that the list reappears with fresh
        // states.
        shadowOf(activity).clickMenuItem(R.id.showhide);
        settle();
        TrainTaskFrag frag = (TrainTaskFrag) activity.getFragmentManager().findFragmentById(R.id.traintaskR);
        return (ListView) frag.getView().findViewById(R.id.tasklistView);
    }

    private static ImageView stateIcon(ListView list, int position) {
        // Passing null as the convert view builds a fresh row, so the icon reflects the adapter's
        // current data only.
        return (ImageView) rows(list).getView(position, null, list).findViewById(R.id.taskstate);
    }

    private static void post(Activity activity, int title, String text, int content, String more) throws Exception {
        // A title id of 0 is used for screens without a title field; only the content field is
        // then filled.
        if (title != 0) {
            ((EditText) activity.findViewById(title)).setText(text);
        }
        ((EditText) activity.findViewById(content)).setText(more);
        // Publishing must end the screen with RESULT_OK. The wait on isFinishing covers the round
        // trip to the backend before the result code is read.
        shadowOf(activity).clickMenuItem(R.id.fabu);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static JSONObject lastDiscussion() {
        // The backend appends new rows to the end of the table, so the last row is the one most
        // recently created.
        List<JSONObject> rows = Backend.store.table("coursediscussions");
        return rows.get(rows.size() - 1);
    }

    /** A call of the backend replacement as the logged-in user, for the rules the screens rest on. */
    private static int call(String userid, String path, String... params) throws Exception {
        // Logging in first makes the store hold this user's token, so the form's usertoken is
        // accepted like the app's own requests.
        login(userid);
        JSONObject user = Backend.store.find("users", "userid", userid);
        StringBuilder body = new StringBuilder("userid=" + userid + "&usertoken=" + user.getString("usertoken"));
        for (int i = 0; i < params.length; i += 2) {
            // Only the values are URL-encoded; the parameter names are plain ASCII. A value such
            // as 置顶 travels as percent-encoded UTF-8.
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // setDoOutput makes HttpURLConnection send a POST with the form as its body.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("health.host") + path).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // The answer's JSON "state" field is returned, for example Backend.NO_RIGHT, or 1016 for a
        // task finished twice. getIntValue yields 0 when the field is absent.
        return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), "UTF-8")).getIntValue("state");
    }

    @Test
    public void theGroupScreenShowsItsTitleAndItsMenuOpensPunchinsAndInfo() throws Exception {
        login("1");
        // The course name arrives only as an extra, and the action bar shows it as the title.
        GroupCourseActivity group = start(GroupCourseActivity.class, "courseid", "101", "coursename", "21天减脂训练营");
        ActionBar bar = (ActionBar) group.findViewById(R.id.rc_actionbar);
        assertEquals("21天减脂训练营", bar.getTitleTextView().getText().toString());
        group.findViewById(R.id.tv_course).performClick();
        assertEquals("101", next(group, MyCourseDetailActivity.class).getStringExtra("courseid"));

        // The bar's third child is the button that opens the popup menu.
        bar.getChildAt(2).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.tv_stu_punchin).performClick();
        // Tapping an entry closes the popup before the next screen starts.
        assertFalse(menu.isShowing());
        TrainPunchinActivity punchins = open(group, TrainPunchinActivity.class);
        assertFalse(punchins.isFinishing());

        // The same popup instance opens again, so the content view from the first opening still
        // leads to the settings entry.
        bar.getChildAt(2).performClick();
        menu.getContentView().findViewById(R.id.tv_setting).performClick();
        assertEquals("101", next(group, TrainInfoActivity.class).getStringExtra("courseid"));
    }

    @Test
    public void theClassroomMovesBetweenDays() throws Exception {
        MyCourseDetailActivity classroom = classroom("1");
        // The course has 21 days, and day 1 is shown as started because its start date is today.
        assertEquals("21", text(classroom, R.id.courseday));
        assertEquals("1", text(classroom, R.id.whichdaytask));
        assertEquals("该日课程已经开始", text(classroom, R.id.starttime));
        classroom.findViewById(R.id.nextBtn).performClick();
        assertEquals("2", text(classroom, R.id.whichdaytask));
        assertEquals("该日课程尚未开始", text(classroom, R.id.starttime));
        // On a day that has not begun, the start button only shows the toast and starts no screen.
        classroom.findViewById(R.id.yuanxingbc).performClick();
        assertEquals("该日课程尚未开始", ShadowToast.getTextOfLatestToast());
        // The first tap on previous returns to day 1. The second tap finds no earlier day, stays
        // on day 1 and shows the toast.
        classroom.findViewById(R.id.previewbtn).performClick();
        classroom.findViewById(R.id.previewbtn).performClick();
        assertEquals("1", text(classroom, R.id.whichdaytask));
        assertEquals("已经是第一天课程了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDiscussionsListPinnedFirstThenTheNewest() throws Exception {
        MyCourseDetailActivity classroom = classroom("1");
        ListView list = (ListView) classroom.findViewById(R.id.listView);
        // There are three discussions at positions 2 to 4. The pinned 501 comes first, then 小明's
        // newer 503, then 小红's 502, which shows its single comment in the count.
        assertEquals(3, count(list));
        View pinned = rows(list).getView(2, null, list);
        assertEquals("开营须知", ((TextView) pinned.findViewById(R.id.title)).getText().toString());
        View newest = rows(list).getView(3, null, list);
        assertEquals("深蹲要蹲多低？", ((TextView) newest.findViewById(R.id.clubposcontent)).getText().toString());
        assertEquals("小明", ((TextView) newest.findViewById(R.id.nickname)).getText().toString());
        View answered = rows(list).getView(4, null, list);
        assertEquals("1", ((TextView) answered.findViewById(R.id.clubpostsnumber)).getText().toString());
    }

    @Test
    public void aReusedDiscussionRowShowsOnlyItsOwnDiscussion() throws Exception {
        // Setting 502 to not public only hides its author for other users; its text is still
        // expected in the row.
        Backend.store.find("coursediscussions", "id", "502").put("discussionpublic", "0");
        JSONObject hidden = new JSONObject();
        // putAll copies 501's fields, its pin flag included, and bare is copied from hidden before
        // hidden's own changes. Both new rows therefore start as copies of 501.
        hidden.putAll(Backend.store.find("coursediscussions", "id", "501"));
        JSONObject bare = new JSONObject();
        bare.putAll(hidden);
        hidden.put("id", "504");
        hidden.put("discussionpublic", "0");
        hidden.put("created_time", "2026-11-29 09:00:00");
        bare.put("id", "505");
        bare.put("discussiontitle", "");
        bare.remove("discussioncontent");
        bare.put("created_time", "2026-11-28 09:00:00");
        Backend.store.table("coursediscussions").add(hidden);
        Backend.store.table("coursediscussions").add(bare);
        MyCourseDetailActivity classroom = classroom("1");
        ListView list = (ListView) classroom.findViewById(R.id.listView);
        // After the two additions, the list has five rows: 501, 504, 505, 503 and 502.
        waitFor(() -> count(list) == 5);
        // Pinned: 开营须知's row reused for 504, which user 1 may not read; 505 has no text.
        View pinned = rows(list).getView(3, rows(list).getView(2, null, list), list);
        assertEquals("", ((TextView) pinned.findViewById(R.id.title)).getText().toString());
        assertEquals("", ((TextView) rows(list).getView(4, null, list).findViewById(R.id.title)).getText().toString());
        // User 1's own question's row reused for 小红's, which is not public: no portrait.
        View other = rows(list).getView(6, rows(list).getView(5, null, list), list);
        assertEquals("跑步膝盖疼怎么办？", ((TextView) other.findViewById(R.id.clubposcontent)).getText().toString());
        // mUrl is the portrait view's requested address. null means no picture was asked for, so
        // nothing from 503's author is left behind.
        assertNull(ReflectionHelpers.getField(other.findViewById(R.id.portrait), "mUrl"));
    }

    @Test
    public void aMemberPostsAQuestionWithoutThePin() throws Exception {
        MyCourseDetailActivity classroom = classroom("1");
        shadowOf(classroom).clickMenuItem(R.id.createtopic);
        Intent intent = next(classroom, CourseDisCreateActivity.class);
        CourseDisCreateActivity create = start(CourseDisCreateActivity.class, intent);
        // A member gets no pin switch on the create screen.
        assertEquals(View.GONE, create.findViewById(R.id.overheadflag).getVisibility());
        post(create, R.id.title, "可以晚上练吗？", R.id.et_comment, "白天没空");
        JSONObject row = lastDiscussion();
        assertEquals("1", row.getString("discussionuserid"));
        assertEquals("question", row.getString("discussionType"));
        // Without the pin, the backend stores no discussoverhead at all, so the field reads as
        // null rather than "0".
        assertNull(row.getString("discussoverhead"));

        // A RESULT_OK from the create screen makes the classroom reload its discussions, and the
        // count rises from 3 to 4.
        shadowOf(classroom).receiveResult(intent, Activity.RESULT_OK, null);
        ListView list = (ListView) classroom.findViewById(R.id.listView);
        waitFor(() -> count(list) == 4);
    }

    @Test
    public void theTeacherPinsADiscussion() throws Exception {
        MyCourseDetailActivity classroom = classroom("3");
        shadowOf(classroom).clickMenuItem(R.id.createtopic);
        Intent intent = next(classroom, CourseDisCreateActivity.class);
        CourseDisCreateActivity create = start(CourseDisCreateActivity.class, intent);
        // The pin switch is shown to the teacher, and tapping it sends discussoverhead=1 with the
        // post.
        create.findViewById(R.id.overheadflag).performClick();
        post(create, R.id.title, "周末加练", R.id.et_comment, "周六早上七点操场集合");
        assertEquals("1", lastDiscussion().getString("discussoverhead"));

        shadowOf(classroom).receiveResult(intent, Activity.RESULT_OK, null);
        ListView list = (ListView) classroom.findViewById(R.id.listView);
        waitFor(() -> count(list) == 4);
        // The new pinned discussion takes position 2, ahead of the older pinned 开营须知.
        View pinned = rows(list).getView(2, null, list);
        assertEquals("周末加练", ((TextView) pinned.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void onlyTheTeacherPinsAndOnlyMembersPost() throws Exception {
        // These are the backend's own checks, independent of the hidden switch. A member may not
        // pin, and a non-member may neither post nor comment. The table sizes show nothing was
        // written.
        assertEquals(Backend.NO_RIGHT, call("1", "course/courseDiscussionCreate", "courseid", "101",
                "discussiontitle", "置顶", "discussioncontent", "置顶", "discussoverhead", "1"));
        assertEquals(Backend.NO_RIGHT, call("4", "course/courseDiscussionCreate", "courseid", "101",
                "discussiontitle", "路过", "discussioncontent", "路过"));
        assertEquals(Backend.NO_RIGHT, call("4", "course/courseCommentCreate", "discussionid", "502", "commentcontent", "路过"));
        assertEquals(3, Backend.store.table("coursediscussions").size());
        assertEquals(1, Backend.store.table("coursecomments").size());
    }

    @Test
    public void aDiscussionShowsWithItsComments() throws Exception {
        // Index 2 opens 502, 小红's discussion with a photo and the teacher's one comment.
        CourseDisDetail detail = discussion("1", 2);
        assertEquals("跑步膝盖疼怎么办？", text(detail, R.id.clubpoststitle));
        assertEquals("慢跑十分钟后膝盖有点疼，需要停下吗？", text(detail, R.id.clubposcontent));
        assertEquals("小红", text(detail, R.id.nickname));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.clubpostspicture).getVisibility());
        ListView comments = (ListView) detail.findViewById(R.id.commentListView);
        assertEquals(1, rows(comments).getCount());
        View comment = rows(comments).getView(0, null, comments);
        assertEquals("先停下休息，换成快走。", ((TextView) comment.findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void aMemberCommentsAndRepliesAndTheAuthorsAreTold() throws Exception {
        CourseDisDetail detail = discussion("1", 2);
        ListView comments = (ListView) detail.findViewById(R.id.commentListView);
        ((EditText) detail.findViewById(R.id.repayEdit)).setText("我也是");
        // Send posts a plain comment because no comment has been tapped yet. The list shows it
        // after the reload, at two rows.
        detail.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> rows(comments).getCount() == 2);

        // Tapping the teacher's comment makes it the reply target, so the next text is posted as a
        // reply and displayed with the "回复王教练:" prefix.
        comments.performItemClick(null, 0, 0);
        ((EditText) detail.findViewById(R.id.repayEdit)).setText("谢谢教练");
        detail.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> rows(comments).getCount() == 3);
        View reply = rows(comments).getView(2, null, comments);
        assertEquals("回复王教练:谢谢教练", ((TextView) reply.findViewById(R.id.comment)).getText().toString());

        // The comment tells the discussion's author, user 2, and the reply tells the replied
        // commenter, user 3. Both notices carry the discussion id 502 as trendid.
        List<JSONObject> notices = Backend.store.where("notices", "type", "coursecomment");
        assertEquals(2, notices.size());
        assertEquals("2", notices.get(0).getString("touserid"));
        assertEquals("3", notices.get(1).getString("touserid"));
        assertEquals("coursecomment", notices.get(1).getString("type"));
        assertEquals("502", notices.get(1).getString("trendid"));
    }

    @Test
    public void theAuthorDeletesTheirDiscussion() throws Exception {
        // Index 1 is 503, user 1's own question. For its author the showhide item opens a delete
        // confirmation rather than the report menu.
        CourseDisDetail detail = discussion("1", 1);
        shadowOf(detail).clickMenuItem(R.id.showhide);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertNull(Backend.store.find("coursediscussions", "id", "503"));
        // The backend refuses to delete a discussion by another user, here 小红's 502.
        assertEquals(Backend.NO_RIGHT, call("1", "course/courseDiscussiondele", "discussionid", "502", "courseid", "101"));
    }

    @Test
    public void anotherOnesDiscussionCanBeReported() throws Exception {
        // For someone else's discussion, the same menu item shows the complaint popup with the
        // remove entry hidden.
        CourseDisDetail detail = discussion("1", 2);
        shadowOf(detail).clickMenuItem(R.id.showhide);
        PopupWindow complaints = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(complaints.isShowing());
        assertNotNull(complaints.getContentView().findViewById(R.id.complaints));
        assertEquals(View.GONE, complaints.getContentView().findViewById(R.id.removeit).getVisibility());
    }

    @Test
    public void todaysTaskPlaysItsVideoAndTheSideMenuSwitchesTasks() throws Exception {
        TrainTaskActivity task = task("2");
        // 小红 has done the first task: the second is current.
        assertEquals("深蹲", text(task, R.id.coursesubtitle));
        countdown(task);
        // The player is the screen's private field; its shadow exposes the data source it was
        // given.
        MediaPlayer player = ReflectionHelpers.getField(task, "player");
        waitFor(player::isPlaying);
        assertEquals(DataSource.toDataSource(System.getProperty("health.images") + "video2.mp4"),
                shadowOf(player).getDataSource());

        ListView tasks = taskMenu(task);
        assertTrue(tasks.isShown());
        assertEquals(2, rows(tasks).getCount());
        tasks.performItemClick(null, 0, 0);
        settle();
        assertEquals("慢跑", text(task, R.id.coursesubtitle));
        // path keeps the bare file name, while the player receives the full address built on
        // health.images.
        assertEquals("video1.mp4", ReflectionHelpers.getField(task, "path"));
        // The player goes on with the chosen task's video.
        waitFor(() -> player.isPlaying() && DataSource.toDataSource(System.getProperty("health.images") + "video1.mp4")
                .equals(shadowOf(player).getDataSource()));
    }

    @Test
    public void theTaskVideoPreparesAsideTriesAgainAfterAFailureAndResumesWhereItStopped() throws Exception {
        DataSource video = DataSource.toDataSource(System.getProperty("health.images") + "video2.mp4");
        // A 5000 ms preparation delay holds the player in PREPARING long enough for the error to
        // be raised during preparation.
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(3000, 5000));
        TrainTaskActivity task = task("2");
        countdown(task);
        MediaPlayer player = ReflectionHelpers.getField(task, "player");
        ShadowMediaPlayer shadow = shadowOf(player);
        // The screen stays free while the video prepares.
        waitFor(() -> shadow.getState() == ShadowMediaPlayer.State.PREPARING);
        // A media I/O error during preparation must show the network toast and make the start
        // button clickable again, so the countdown can be retried.
        shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertTrue(task.findViewById(R.id.startLogo).isClickable());

        // The re-registration has no delay and a 60-second duration, so the retry plays and keeps
        // playing through the rest of the test.
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(60000, 0));
        countdown(task);
        waitFor(player::isPlaying);
        // One second of looper time moves the shadow player's position, so stopped is at least
        // 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int stopped = player.getCurrentPosition();
        assertTrue(stopped >= 1000);
        // The app goes to the background and comes back: the surface is destroyed and made anew.
        SurfaceView surface = (SurfaceView) task.findViewById(R.id.video);
        SurfaceHolder holder = surface.getHolder();
        // Calling each registered callback with destroyed and then created mimics a trip to the
        // background. Playback must restart at or past the saved position.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        waitFor(() -> player.isPlaying() && player.getCurrentPosition() >= stopped);
    }

    @Test
    public void finishingATaskUnlocksTheNext() throws Exception {
        TrainTaskActivity task = task("1");
        assertEquals("慢跑", text(task, R.id.coursesubtitle));
        ListView tasks = taskMenu(task);
        // User 1 has done nothing, so the second task shows the lock icon, and tapping it leaves
        // 慢跑 in place.
        assertEquals(R.drawable.mycoursedetail_traintask_lock, shadowOf(stateIcon(tasks, 1).getDrawable()).getCreatedFromResId());
        tasks.performItemClick(null, 1, 1);
        assertEquals("慢跑", text(task, R.id.coursesubtitle));

        task.findViewById(R.id.finishLogo).performClick();
        // The finish request goes to the backend first; the finish screen starts only after the
        // answer, hence the wait with peek before next consumes the intent.
        waitFor(() -> shadowOf(task).peekNextStartedActivity() != null);
        Intent finish = next(task, TrainTaskFinish.class);
        assertEquals("2", finish.getStringExtra("motionId"));
        // The finish is stored as one coursefinished row for the task with id 1011.
        assertEquals("1011", Backend.store.find("coursefinished", "userid", "1").getString("coursesubid"));

        tasks = taskMenu(task);
        tasks = taskMenu(task);
        // After the finish, the first task shows as done and the second as unlocked, so tapping it
        // now switches to 深蹲.
        assertEquals(R.drawable.mycoursedetail_traintask_over, shadowOf(stateIcon(tasks, 0).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.mycoursedetail_traintask_lockoff, shadowOf(stateIcon(tasks, 1).getDrawable()).getCreatedFromResId());
        tasks.performItemClick(null, 1, 1);
        settle();
        assertEquals("深蹲", text(task, R.id.coursesubtitle));
    }

    @Test
    public void aTaskDoneAlreadyStillLeadsToTheRecord() throws Exception {
        TrainTaskActivity task = task("2");
        // Row 0 is 慢跑, which 小红 has already done.
        taskMenu(task).performItemClick(null, 0, 0);
        settle();
        task.findViewById(R.id.finishLogo).performClick();
        waitFor(() -> shadowOf(task).peekNextStartedActivity() != null);
        next(task, TrainTaskFinish.class);
        // Finishing it a second time still opens the record screen, but the store keeps a single
        // row. The direct call shows the backend's answer to a repeat, 1016.
        assertEquals(1, Backend.store.where("coursefinished", "userid", "2").size());
        assertEquals(1016, call("2", "course/finishT", "courseid", "101", "day", "1", "motionid", "1", "campcourseid", "1011"));
    }

    @Test
    public void theTrainingResultIsRecordedWithItsPhoto() throws Exception {
        TrainTaskActivity task = task("1");
        task.findViewById(R.id.finishLogo).performClick();
        waitFor(() -> shadowOf(task).peekNextStartedActivity() != null);
        Intent intent = next(task, TrainTaskFinish.class);
        TrainTaskFinish finish = start(TrainTaskFinish.class, intent);
        shadowOf(finish).clickMenuItem(R.id.fabu);
        // Publishing without a photo is refused with a toast and sends nothing.
        assertEquals("请上传照片哦", ShadowToast.getTextOfLatestToast());

        finish.findViewById(R.id.courserecPic).performClick();
        Intent camera = next(finish, ChangeHeadDialogActivity.class);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record.png");
        FileOutputStream out = new FileOutputStream(photo);
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // These static fields are what the finish screen reads when the picker returns, so setting
        // them mimics a photo that was taken and uploaded as record1.png.
        ChangeHeadDialogActivity.tempfile = photo;
        ChangeHeadDialogActivity.picUrl = "record1.png";
        shadowOf(finish).receiveResult(camera, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) finish.findViewById(R.id.courserecPic)).getDrawable());

        shadowOf(finish).clickMenuItem(R.id.fabu);
        waitFor(finish::isFinishing);
        // The record is stored as a course discussion with fixed text, the photo name, the task id
        // 1011 and day 1.
        JSONObject record = lastDiscussion();
        assertEquals("今天的训练记录哦", record.getString("discussioncontent"));
        assertEquals("record1.png", record.getString("discussphoto"));
        assertEquals("1011", record.getString("coursesubid"));
        assertEquals("1", record.getString("coursesubday"));

        // The finish screen's RESULT_OK makes the task screen show the success toast and move on
        // to the next task.
        shadowOf(task).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("深蹲", text(task, R.id.coursesubtitle));
    }

    @Test
    public void aQuestionIsAskedFromATask() throws Exception {
        TrainTaskActivity task = task("1");
        // The question button opens the create screen for the current task, so the new discussion
        // carries coursesubid 1011.
        task.findViewById(R.id.hudongying).performClick();
        Intent intent = next(task, CourseDisCreateActivity.class);
        CourseDisCreateActivity create = start(CourseDisCreateActivity.class, intent);
        post(create, R.id.title, "慢跑配速", R.id.et_comment, "六分钟一公里够吗？");
        assertEquals("1011", lastDiscussion().getString("coursesubid"));
        shadowOf(task).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void campInfoShowsTheTeacherAndTheMembers() throws Exception {
        login("1");
        TrainInfoActivity info = start(TrainInfoActivity.class, "courseid", "101");
        waitFor(() -> text(info, R.id.teachernickname).length() > 0);
        assertEquals("王教练", text(info, R.id.teachernickname));
        assertEquals("每天三十分钟，跑步加力量，三周养成运动习惯。", text(info, R.id.courseintroduce));
        // Two member portraits are shown, one for each member of the course.
        assertEquals(2, ((LinearLayout) info.findViewById(R.id.clubmemberpic_layout)).getChildCount());
        info.findViewById(R.id.teacherintrod_layout).performClick();
        assertEquals("3", next(info, FriendPageActivity.class).getStringExtra("friendid"));

        info.findViewById(R.id.member_layout).performClick();
        // The member list uses its own request, and position 2 is the first member row after the
        // list's headers.
        TrainMemberList members = open(info, TrainMemberList.class);
        ListView list = (ListView) members.findViewById(R.id.listView);
        waitFor(() -> count(list) == 2);
        View xiaohong = rows(list).getView(2, null, list);
        assertEquals("小红", ((TextView) xiaohong.findViewById(R.id.nickname)).getText().toString());
        // Pulling sets the refresh flag at once, and the flag clears when the answer arrives.
        pull(list);
        assertTrue(spinning(list));
        waitFor(() -> !spinning(list));
    }

    @Test
    public void campInfoAndMembersTakeARepliesWithoutTheCourseOrABody() throws Exception {
        login("1");
        // answer serves fixed bodies that the real endpoints never give: course details holding
        // only the teacher, and an empty member list body.
        answer("courseDetail", "{\"state\":1000,\"data\":{\"teacher\":{\"teacherid\":\"3\",\"teachernickname\":\"Wang\"}}}");
        answer("studentlistT", "");
        TrainInfoActivity info = start(TrainInfoActivity.class, "courseid", "101");
        waitFor(() -> text(info, R.id.teachernickname).length() > 0);
        assertEquals("Wang", text(info, R.id.teachernickname));
        TrainMemberList members = start(TrainMemberList.class, "courseid", "101");
        // The wait ends once two requests to studentlistT have finished, so the member list's
        // empty answer has been delivered before its row count is checked.
        waitFor(() -> sent.stream().filter(r -> r[0].endsWith("studentlistT")).count() == 2);
        assertEquals(0, count((ListView) members.findViewById(R.id.listView)));
    }

    @Test
    public void punchinsTakeAReplyWithoutDataTheirFooterLeadsNowhereAndAFailedRefreshEnds() throws Exception {
        login("1");
        // A state of 1000 without data counts as a success with no punchins; the two footers
        // appear once it has been handled.
        answer("trendsSignList", "{\"state\":1000}");
        TrainPunchinActivity punchins = start(TrainPunchinActivity.class, "courseid", "101");
        ListView list = (ListView) punchins.findViewById(R.id.list_all);
        waitFor(() -> list.getFooterViewsCount() == 2);
        // The last adapter position is a footer. Tapping it must start no screen.
        int footer = rows(list).getCount() - 1;
        list.performItemClick(rows(list).getView(footer, null, list), footer, footer);
        assertNull(shadowOf(punchins).getNextStartedActivity());

        // With the address pointing at a path the backend does not serve, the refresh fails, shows
        // the network toast and clears the spinner.
        unreachable("trendsSignList");
        pull(list);
        assertTrue(spinning(list));
        waitFor(() -> "请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinning(list));
        // With an endpoint the backend lacks, it answers state 1004, and the screen shows the
        // system error toast once the refresh ends.
        faulty("trendsSignList");
        refresh(list);
        assertEquals("系统异常,稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theClassroomOpensWithoutACourseAndItsFooterLeadsNowhere() throws Exception {
        login("1");
        // Without a courseid extra, the classroom shows the network toast instead of loading.
        start(MyCourseDetailActivity.class);
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());

        List<JSONObject> discussions = new ArrayList<JSONObject>(Backend.store.table("coursediscussions"));
        // The table is emptied so the first load shows no discussions, then refilled so that the
        // pull brings the three back.
        Backend.store.table("coursediscussions").clear();
        MyCourseDetailActivity classroom = start(MyCourseDetailActivity.class, "courseid", "101");
        ListView list = (ListView) classroom.findViewById(R.id.listView);
        waitFor(() -> list.getFooterViewsCount() == 2 && text(classroom, R.id.courseday).length() > 0);
        Backend.store.table("coursediscussions").addAll(discussions);
        pull(list);
        waitFor(() -> count(list) == 3);
        int footer = rows(list).getCount() - 1;
        // Tapping the footer position after the refill must still start no screen.
        list.performItemClick(null, footer, footer);
        assertNull(shadowOf(classroom).getNextStartedActivity());
    }

    @Test
    public void followingAMemberSendsTheRequest() throws Exception {
        // The teacher follows 小明 already, not 小红.
        login("3");
        TrainMemberList members = start(TrainMemberList.class, "courseid", "101");
        ListView list = (ListView) members.findViewById(R.id.listView);
        waitFor(() -> count(list) == 2);
        // Clearing sent keeps only the requests that follow the tap, so the match below must come
        // from the follow button.
        sent.clear();
        rows(list).getView(2, null, list).findViewById(R.id.fansstate).performClick();
        // The first member row is 小红, user 2, so the follow request must carry fansid=2.
        waitFor(() -> sent.stream().anyMatch(r -> r[0].endsWith("fans/fansCreate") && r[1].contains("fansid=2")));
    }

    @Test
    public void theCampSettingsOpenFromCampInfo() throws Exception {
        login("1");
        TrainInfoActivity info = start(TrainInfoActivity.class, "courseid", "101");
        waitFor(() -> text(info, R.id.teachernickname).length() > 0);
        info.findViewById(R.id.setting).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        // The settings button builds a conversation-setting URI for the group, whose target id is
        // the course id and whose title is the URL-encoded course name.
        assertEquals(Uri.parse("rong://com.ralnevo.health/conversationsetting/group?targetId=101&title="
                + Uri.encode("21天减脂训练营")), intent.getData());
        // Resolution goes through the manifest's intent filters, so this checks that the URI
        // reaches GroupSettingActivity.
        ResolveInfo target = info.getPackageManager().resolveActivity(intent, 0);
        assertEquals(GroupSettingActivity.class.getName(), target.activityInfo.name);
        GroupSettingActivity settings = start(GroupSettingActivity.class, intent);
        assertEquals("营设置", settings.getActionBar().getTitle().toString());

        // The plain group conversation URI must resolve to the camp's group screen.
        Intent group = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.ralnevo.health/conversation/group?targetId=101"));
        assertEquals(GroupCourseActivity.class.getName(), info.getPackageManager().resolveActivity(group, 0).activityInfo.name);
    }
}
