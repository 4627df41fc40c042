/*
 * Robolectric tests of the Message tab, with its four pager pages for sessions, replies, likes and
 * system notices, and of the private chat screen. The page fragments come from getInstance
 * singletons, so each test keeps its MainActivity controller in a field, and the @After step
 * destroys that controller. messageTab builds the screen for user 1 with chosen unread counters.
 * List rows are counted through the wrapped adapter and tapped one position past the header.
 * notRead calls the backend's unread-count address directly, so a test can check what reading
 * marked as read.
 */
package com.ralnevo.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Rows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.constvalues.CommonConfig;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.ui.activity.ClubTopicDetailActivity;
import com.ralnevo.health.ui.activity.CourseDisDetail;
import com.ralnevo.health.ui.activity.FriendPageActivity;
import com.ralnevo.health.ui.activity.MainActivity;
import com.ralnevo.health.ui.activity.MyTrendDetailActivity;
import com.ralnevo.health.ui.activity.PunchinDetailActivty;
import com.ralnevo.health.ui.activity.SessionActivity;
import com.ralnevo.health.ui.activity.ShowUrlActivity;
import com.ralnevo.health.ui.view.UnScrollPager;
import com.ralnevo.ui.fragment.MessageFragment;
import com.ralnevo.ui.fragment.PraiseFragment;
import com.ralnevo.ui.fragment.ReplyFragment;
import com.ralnevo.ui.fragment.SessionFragment;
import com.ralnevo.ui.fragment.SystemFragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.view.ActionBar;
import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class MessageTest extends AppTest {

    private ActivityController<MainActivity> controller;

    /** The page fragments are shared instances: they must leave with the main screen that held them. */
    @After
    public void closeMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** User 1's main screen with the Message tab shown and its pages' first answers in. */
    private MainActivity messageTab(int reply, int favorite, int system) throws Exception {
        login("1");
        // These CommonConfig counters are static and outlive a test, so they are set before the
        // screen is built. Every caller here passes zeros.
        CommonConfig.unread = 0;
        CommonConfig.replynum = reply;
        CommonConfig.favoritenum = favorite;
        CommonConfig.systemnum = system;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        main.findViewById(R.id.tab_message).performClick();
        settle();
        return main;
    }

    /** The page's list once it holds n rows. */
    private static ListView list(Fragment page, int n) throws Exception {
        final ListView list = (ListView) page.getView().findViewById(R.id.list_all);
        // Waits until the list's wrapped adapter holds exactly n rows. With n of 0, the wait
        // passes once the list is empty.
        waitFor(() -> rows(list) == n);
        return list;
    }

    private static int rows(ListView list) {
        // A ListView wraps its adapter in HeaderViewListAdapter once header or footer views are
        // added, and the wrapped count excludes those views. A list without them would fail this
        // cast.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps row i (0 = first) and returns the screen the main screen was asked to start. */
    private static Intent tap(MainActivity main, ListView list, int i) {
        // Positions are shifted by one for the header view ahead of the rows, so i = 0 clicks the
        // first data row. The returned intent is null if the click started nothing.
        list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, i + 1);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** own/notreadnum as the main screen asks it. */
    private static JSONObject notRead(String userid) throws Exception {
        JSONObject user = Backend.store.find("users", "userid", userid);
        // Posts a form body with the user's id and stored usertoken. The \\A delimiter makes
        // Scanner return the whole reply as one token, and only the data object of the JSON answer
        // is returned.
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("health.host") + "own/notreadnum").openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(("userid=" + userid + "&usertoken=" + user.getString("usertoken")).getBytes("UTF-8"));
        out.close();
        return JSON.parseObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
    }

    @Test
    public void theTabsSwitchPagesAndIgnoreHidesTheBadges() throws Exception {
        // the badges show own/notreadnum's counts for the seed: 1 reply, 2 likes, 2 system notices
        MainActivity main = messageTab(0, 0, 0);
        View tab = find(main, MessageFragment.class).getView();
        UnScrollPager pager = (UnScrollPager) tab.findViewById(R.id.bnav_rg_enlargeroadmap_progress);
        assertEquals("1", ((TextView) tab.findViewById(R.id.noteReadReply)).getText().toString());
        assertEquals("2", ((TextView) tab.findViewById(R.id.noReadSystem)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.noteReadSession).getVisibility());

        tab.findViewById(R.id.rl_praise).performClick();
        settle();
        // rl_praise selects pager page 2 and only its own label, and hides the likes badge while
        // the reply badge stays.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tab.findViewById(R.id.tv_praise).isSelected());
        assertFalse(tab.findViewById(R.id.tv_session).isSelected());
        assertEquals(View.GONE, tab.findViewById(R.id.notReadPraise).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.noteReadReply).getVisibility());

        // textBtn clears every badge at once. The switches that follow bring the pager back to
        // page 0 for sessions.
        tab.findViewById(R.id.textBtn).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.noteReadReply).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.noReadSystem).getVisibility());
        tab.findViewById(R.id.rl_system).performClick();
        tab.findViewById(R.id.rl_session).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tab.findViewById(R.id.tv_session).isSelected());
    }

    @Test
    public void theChatSessionsPageOpens() throws Exception {
        MainActivity main = messageTab(0, 0, 0);
        View page = SessionFragment.getInstance().getView();
        assertTrue(page.isShown());
        // The shared SessionFragment must be attached to the screen just built, not to a screen
        // from an earlier test.
        assertEquals(main, SessionFragment.getInstance().getActivity());
    }

    @Test
    public void repliesToMeListAndOpenEachKindOfTarget() throws Exception {
        // These three notices join the seed's one reply, making four rows. The taps below show
        // they are listed in the order added, with the seed reply last.
        Rows.notice("1", "3", "trendscomment", "2", "201", "坚持", "punch1.png");
        Rows.notice("1", "2", "coursecomment", "", "501", "同问", "");
        Rows.notice("1", "3", "clubcomment", "", "601", "周末见", "");
        MainActivity main = messageTab(0, 0, 0);
        ListView list = list(ReplyFragment.getInstance(), 4);
        // getView takes adapter positions, so past the header, position 4 is the fourth data row
        // and 3 is the third.
        View last = list.getAdapter().getView(4, null, list);
        assertEquals("小红", text(last, R.id.tv_name));
        assertEquals("风景真好", text(last, R.id.recent_msg_text));
        assertEquals("来自秀一秀", text(last, R.id.reply_from));
        assertEquals("来自俱乐部帖子", text(list.getAdapter().getView(3, null, list), R.id.reply_from));

        Intent club = tap(main, list, 2);
        assertEquals(ClubTopicDetailActivity.class.getName(), club.getComponent().getClassName());
        assertEquals("601", club.getStringExtra("id"));
        // Besides the id, the club target carries isTaken true and the course target carries
        // coursepayment "1".
        assertTrue(club.getBooleanExtra("isTaken", false));
        Intent course = tap(main, list, 1);
        assertEquals(CourseDisDetail.class.getName(), course.getComponent().getClassName());
        assertEquals("501", course.getStringExtra("id"));
        assertEquals("1", course.getStringExtra("coursepayment"));
        Intent punchin = tap(main, list, 0);
        assertEquals(PunchinDetailActivty.class.getName(), punchin.getComponent().getClassName());
        assertEquals("201", punchin.getStringExtra("id"));
        Intent trend = tap(main, list, 3);
        assertEquals(MyTrendDetailActivity.class.getName(), trend.getComponent().getClassName());
        assertEquals("103", trend.getStringExtra("trendid"));
    }

    @Test
    public void likesAndFollowersListAndOpenTheTrendOrTheFollower() throws Exception {
        MainActivity main = messageTab(0, 0, 0);
        ListView list = list(PraiseFragment.getInstance(), 4);
        View punchinLike = list.getAdapter().getView(1, null, list);
        assertEquals("赞了您", text(punchinLike, R.id.recent_msg_text));
        // A like on a punch-in names the course it belongs to, here course 101's title from the
        // store.
        assertEquals("来自 " + Backend.store.find("courses", "id", "101").getString("coursetitle"),
                text(punchinLike, R.id.reply_from));
        assertEquals("关注您", text(list.getAdapter().getView(3, null, list), R.id.recent_msg_text));

        assertEquals("201", tap(main, list, 0).getStringExtra("id"));
        Intent trend = tap(main, list, 1);
        assertEquals(MyTrendDetailActivity.class.getName(), trend.getComponent().getClassName());
        assertEquals("103", trend.getStringExtra("trendid"));
        // Row 2 is a follow rather than a like, so the tap opens the follower's page with the
        // follower's id and nickname.
        Intent fan = tap(main, list, 2);
        assertEquals(FriendPageActivity.class.getName(), fan.getComponent().getClassName());
        assertEquals("3", fan.getStringExtra("friendid"));
        assertEquals("王教练", fan.getStringExtra("nickname"));
    }

    @Test
    public void systemMessagesListAndOpenTheirLinkOnThisServer() throws Exception {
        MainActivity main = messageTab(0, 0, 0);
        ListView list = list(SystemFragment.getInstance(), 2);
        assertEquals("冬季跑步挑战开始报名。", text(list.getAdapter().getView(1, null, list), R.id.recent_msg_text));
        Intent link = tap(main, list, 0);
        assertEquals(ShowUrlActivity.class.getName(), link.getComponent().getClassName());
        // The link points at the same server, with Admin/ replaced by notice/402. Opening it must
        // return the notice's text.
        assertEquals(System.getProperty("health.host").replace("Admin/", "notice/402"), link.getData().toString());
        assertEquals("冬季跑步挑战开始报名。", new Scanner(new URL(link.getData().toString()).openStream(), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void readingTheListsClearsOnlyMyUnreadCounts() throws Exception {
        login("2");
        login("1");
        JSONObject follow = new JSONObject();
        follow.put("userid", "2");
        follow.put("targetid", "1");
        follow.put("time", Rows.now());
        follow.put("read", "0");
        // The unread follow from user 2 raises user 1's favoritenum from the seed's 2 to 3 and
        // adds a fifth row to the likes page.
        Backend.store.table("follows").add(follow);
        JSONObject before = notRead("1");
        assertEquals(1, before.getIntValue("replynum"));
        assertEquals(3, before.getIntValue("favoritenum"));
        assertEquals(2, before.getIntValue("systemnum"));

        messageTab(0, 0, 0);
        list(PraiseFragment.getInstance(), 5);
        // Reading is marked asynchronously, so the wait polls until the reply and system counts
        // are both 0. User 2's system count must still be 2.
        waitFor(() -> notRead("1").getIntValue("replynum") + notRead("1").getIntValue("systemnum") == 0);
        assertEquals(0, notRead("1").getIntValue("favoritenum"));
        assertEquals(2, notRead("2").getIntValue("systemnum"));
    }

    @Test
    public void aRefusedListShowsANoticeAndMarksNothingRead() throws Exception {
        login("1");
        // Overwrites user 1's stored login with other values, including "stale". The test then
        // expects the refusal toast, and the notice must remain unread.
        LoginInfo.getInstance(RuntimeEnvironment.getApplication()).update(RuntimeEnvironment.getApplication(),
                "1", "2", "stale", "", "1", "小明", "head1.png");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_message).performClick();
        waitFor(() -> ShadowToast.showedToast("您无此权限"));
        assertEquals("0", Backend.store.find("notices", "touserid", "1").getString("read"));
    }

    @Test
    public void aPrivateChatBlocksAndUnblocksTheUser() throws Exception {
        CommonConfig.isRongCloudSuccess = false;
        messageTab(0, 0, 0);
        waitFor(() -> CommonConfig.isRongCloudSuccess);
        final List<String> removed = new ArrayList<String>();
        // Once chat is connected, user 2 is taken off the blacklist so the test starts unblocked.
        // onError adds nothing, so a failed call leaves the wait unsatisfied.
        RongIM.getInstance().removeFromBlacklist("2", new RongIM.OperationCallback() {
            public void onSuccess() {
                removed.add("2");
            }

            public void onError(ErrorCode errorCode) {
            }
        });
        waitFor(() -> !removed.isEmpty());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class);
        intent.putExtra("friendid", "2");
        intent.putExtra("name", "小红");
        SessionActivity chat = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
        settle();
        ActionBar bar = (ActionBar) chat.findViewById(R.id.rc_actionbar);
        assertEquals("小红", bar.getTitleTextView().getText().toString());
        // The block button is the last child of the chat's action bar.
        final TextView black = (TextView) bar.getChildAt(bar.getChildCount() - 1);
        assertEquals("拉黑", black.getText().toString());

        black.performClick();
        confirm();
        waitFor(() -> "取消拉黑".equals(black.getText().toString()));
        // After blocking the client reports EXIT_BLACK_LIST, and after unblocking it reports
        // NOT_EXIT_BLACK_LIST.
        assertEquals(RongIMClient.BlacklistStatus.EXIT_BLACK_LIST, status("2"));

        black.performClick();
        confirm();
        waitFor(() -> "拉黑".equals(black.getText().toString()));
        assertEquals(RongIMClient.BlacklistStatus.NOT_EXIT_BLACK_LIST, status("2"));
    }

    @Test
    public void aPullThatFailsStopsTheHeader() throws Exception {
        messageTab(0, 0, 0);
        // The lists and both address arrays share one order: likes, replies, system.
        ListView[] lists = {list(PraiseFragment.getInstance(), 4), list(ReplyFragment.getInstance(), 1),
                list(SystemFragment.getInstance(), 2)};
        for (String address : new String[]{"favoritelist", "replylist", "systemMessage"}) {
            unreachable(address);
        }
        for (ListView list : lists) {
            // Toasts are reset before each refresh, so the latest toast belongs to that list.
            ShadowToast.reset();
            refresh(list);
            assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
        }
        for (String address : new String[]{"favoritelist", "replylist", "systemMessage"}) {
            faulty(address);
        }
        for (ListView list : lists) {
            refresh(list);
        }
        // HealthApp.netWorkAbleUse is static, and finally restores it even if refresh throws, so
        // later tests see the network as usable. With the flag off, the likes list must keep its
        // four rows.
        HealthApp.netWorkAbleUse = false;
        try {
            refresh(lists[0]);
        } finally {
            HealthApp.netWorkAbleUse = true;
        }
        assertTrue(ShadowToast.showedToast("请检查您的网络"));
        assertEquals(4, rows(lists[0]));
    }

    @Test
    public void theNextUserSeesNoneOfTheLastUsersMessages() throws Exception {
        messageTab(0, 0, 0);
        list(PraiseFragment.getInstance(), 4);
        list(ReplyFragment.getInstance(), 1);
        list(SystemFragment.getInstance(), 2);
        // The first screen is destroyed and the list addresses are made unreachable before user 2
        // logs in. Any rows seen afterwards could then only be user 1's, kept by the shared page
        // fragments.
        controller.pause().stop().destroy();
        for (String address : new String[]{"favoritelist", "replylist", "systemMessage"}) {
            unreachable(address);
        }
        login("2");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_message).performClick();
        settle();
        assertEquals(0, rows(list(PraiseFragment.getInstance(), 0)) + rows(list(ReplyFragment.getInstance(), 0))
                + rows(list(SystemFragment.getInstance(), 0)));
    }

    @Test
    public void theMessageTabComesBackAfterARotation() throws Exception {
        messageTab(0, 0, 0);
        controller.recreate();
        settle();
        MainActivity main = controller.get();
        // the four restored tabs, none added again
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        View tab = find(main, MessageFragment.class).getView();
        UnScrollPager pager = (UnScrollPager) tab.findViewById(R.id.bnav_rg_enlargeroadmap_progress);
        // After recreation the pager must still hold its four pages.
        assertEquals(4, pager.getAdapter().getCount());
    }

    private static void confirm() throws Exception {
        // Presses the positive button of the most recent dialog. The cast fails if that dialog is
        // not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static RongIMClient.BlacklistStatus status(String userid) throws Exception {
        // The blacklist query answers through a callback, so the status is collected in a list,
        // and the method waits for the first one and returns it.
        final List<RongIMClient.BlacklistStatus> found = new ArrayList<RongIMClient.BlacklistStatus>();
        RongIM.getInstance().getBlacklistStatus(userid, new RongIM.GetUserBlacklistCallback() {
            public void onSuccess(RongIMClient.BlacklistStatus status) {
                found.add(status);
            }

            public void onError(ErrorCode errorCode) {
            }
        });
        waitFor(() -> !found.isEmpty());
        return found.get(0);
    }

    private static Fragment find(MainActivity main, Class<?> type) {
        // Returns the first fragment of the given type among main's fragments, or fails the test
        // with the type's name.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type.getName());
    }
}
