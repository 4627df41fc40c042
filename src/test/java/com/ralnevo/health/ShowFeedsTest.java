/*
 * Robolectric tests for the main screen's Show tab and its three feeds: recommend, latest and
 * punch-in. They run against the in-memory Backend.store and check bound rows, started intents,
 * toasts, dialogs, popups and changes to the store. Each test logs a user in and opens the tab
 * through show(), then reaches a feed with page(), its list with list() and its data rows with
 * rows(), which leaves out header and footer views. Started activities queue on the main
 * activity's shadow, and started() and getNextStartedActivityForResult take them off in order.
 * Failures come from removing store rows or from redirecting server addresses before a tap.
 */
package com.ralnevo.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;
import backend.Rows;

import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.adapter.LastestShowAdapter;
import com.ralnevo.health.adapter.RecommendUserAdapter;
import com.ralnevo.health.adapter.SignInFragmentAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.ui.activity.FavoriteActivity;
import com.ralnevo.health.ui.activity.MainActivity;
import com.ralnevo.health.ui.activity.MyClubDetailActivity;
import com.ralnevo.health.ui.activity.MyTrendDetailActivity;
import com.ralnevo.health.ui.activity.PunchinDetailActivty;
import com.ralnevo.health.ui.activity.RecommendUserActivity;
import com.ralnevo.health.ui.activity.ShowBigPicActivity;
import com.ralnevo.health.ui.activity.ShowUrlActivity;
import com.ralnevo.ui.fragment.LastestFragment;
import com.ralnevo.ui.fragment.PunchinFragment;
import com.ralnevo.ui.fragment.RecommendFragment;
import com.ralnevo.ui.fragment.ShowFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

/**
 * Every test starts from a fresh login, so no test depends on the order the tests run in.
 */
public class ShowFeedsTest extends AppTest {

    /**
     * Set by show() and read by started() and by the assertions on started activities; tests that
     * never call show() must not touch it.
     */
    private MainActivity main;

    /** The Show tab of a logged-in user, opened on the given feed (0 recommend, 1 latest, 2 punch-in). */
    private ShowFragment show(String userid, int tab) throws Exception {
        // These are static fields of the fragments, so they are reset before the activity starts;
        // otherwise a value left earlier would decide how the feeds first load.
        ShowFragment.type = "";
        LastestFragment.isFirst = true;
        PunchinFragment.isFirst = true;
        login(userid);
        main = startMain();
        // Assumes the Show tab is the first fragment of the activity; any other fragment there
        // fails the cast.
        ShowFragment show = (ShowFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The tab argument indexes this array, so only 0, 1 and 2 are valid; any other value
        // throws ArrayIndexOutOfBoundsException.
        int[] tabs = {R.id.recommend, R.id.lastest, R.id.punchin};
        show.getView().findViewById(tabs[tab]).performClick();
        settle();
        return show;
    }

    /**
     * Returns the first child fragment of the pager that has the given type, or null if that page
     * has not been made. Callers pass the result straight to list(), so a missing page shows up as
     * a NullPointerException there.
     */
    private <T extends Fragment> T page(ShowFragment show, Class<T> type) {
        for (Fragment f : show.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static ListView list(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.list_all);
    }

    /**
     * Once a list has header or footer views, its adapter is a HeaderViewListAdapter, and
     * positions on it count those views. For example, the recommend list with one banner header
     * and three users has positions 0 to 4 on the wrapper, but only 3 rows here. Counts and items
     * read through this method see data rows only.
     */
    private static Adapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Waits for a feed's rows and binds row i. */
    private static View row(final ListView list, int i) throws Exception {
        // Waits only until some rows exist, so asking for a row past the first still relies on the
        // whole page arriving at once.
        waitFor(() -> rows(list).getCount() > 0);
        // Binds a new view with no convertView, so the returned view is not attached to the list.
        // Its click listeners are still the adapter's own, which is what the tests tap.
        return rows(list).getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Parses each item's string form as JSON and matches its "id". Calling equals on trendid lets
     * an item without an id simply fail to match.
     */
    private static int position(Adapter rows, String trendid) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (trendid.equals(JSONObject.parseObject(rows.getItem(i).toString()).getString("id"))) {
                return i;
            }
        }
        // A missing trend fails the test at once instead of returning a position that would bind
        // the wrong row.
        throw new AssertionError("no row " + trendid);
    }

    /** Taps a tab of the Show tab and lets the pager's scroll run to its end, as frames are drawn. */
    private static void tab(ShowFragment show, int id) {
        show.getView().findViewById(id).performClick();
        // Idles the main looper so the tab's click handling and the pager's scroll get their turn
        // before the scroll is pushed on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View pager = show.getView().findViewById(R.id.bnav_rg_enlargeroadmap_progress);
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The featured grid under the recommended users, once they are in. */
    private static GridView featured(ListView list) throws Exception {
        // The footer and the three user rows are both awaited, because the grid's parent view only
        // exists once the footer has been added.
        waitFor(() -> list.getFooterViewsCount() > 0 && rows(list).getCount() == 3);
        // The footer is the last position of the wrapping adapter. With one header and three rows
        // that is position 4, the same index the recommend test uses directly.
        return (GridView) ((HeaderViewListAdapter) list.getAdapter()).getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.list_all);
    }

    /** At the top of the recommend feed, pulls it down to refresh; the refresh starts 200 ms later. */
    private static void refresh(RecommendFragment recommend) throws Exception {
        // Pulling only refreshes from the top of the list, hence the jump to row 0 before the
        // pull.
        list(recommend).setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(recommend.getView().findViewById(R.id.pullToRefreshView));
        // 300 ms of idle time covers the 200 ms delay before the refresh starts, and settle() then
        // lets its work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
    }

    private static JSONObject trend(String id, String picture, String time) {
        // Builds a public, featured trend of user 3. The three arguments are pasted into the JSON
        // text as they are, so they must not contain quotes or backslashes.
        return JSONObject.parseObject("{\"id\":\"" + id + "\",\"userid\":\"3\",\"type\":\"1\",\"trendpicture\":\"" + picture
                + "\",\"picTag\":\"\",\"trendcontent\":\"新动态\",\"ispublic\":\"1\",\"courseid\":\"\",\"choice\":\"1\",\"created_time\":\"" + time + "\"}");
    }

    private Intent started() throws Exception {
        // Waits with peek, which leaves the intent queued, and then takes it with getNext. Two
        // calls in a row therefore return two different activity starts.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static boolean liked(String trendid, String userid) {
        // True as soon as any like row for the trend belongs to the user; duplicate likes still
        // count as liked.
        for (JSONObject like : Backend.store.where("likes", "trendid", trendid)) {
            if (userid.equals(like.getString("userid"))) {
                return true;
            }
        }
        return false;
    }

    private static PopupWindow complaintsPopup() {
        // The popup is read from the application's shadow, because the report popup is shown by a
        // row and not by a dialog the tests hold.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void theTabsSwitchBetweenTheThreeFeeds() throws Exception {
        ShowFragment show = show("1", 2);
        ViewPager pager = (ViewPager) show.getView().findViewById(R.id.bnav_rg_enlargeroadmap_progress);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(show.getView().findViewById(R.id.punchin).isSelected());
        assertEquals("瑜伽半小时", text(row(list(page(show, PunchinFragment.class)), 0), R.id.content));
        // The pager is checked right after the click with no idling, so switching tabs must set
        // the current item at once.
        show.getView().findViewById(R.id.lastest).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(show.getView().findViewById(R.id.punchin).isSelected());
        show.getView().findViewById(R.id.recommend).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theRecommendFeedShowsTopicsUsersAndFeaturedPhotos() throws Exception {
        RecommendFragment recommend = page(show("1", 0), RecommendFragment.class);
        ListView list = list(recommend);
        waitFor(() -> list.getHeaderViewsCount() == 1 && rows(list).getCount() > 0);
        // banner topics: a page each; a tap opens the topic's page
        ViewPager banner = (ViewPager) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).findViewById(R.id.viewpager);
        // Two banner pages, one for each topic in the store.
        assertEquals(2, banner.getAdapter().getCount());
        // the pager makes its pages on a layout pass
        banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 480, 200);
        banner.getChildAt(0).performClick();
        // started() takes this start off the queue, so the next lookups below see the user row's
        // start and not the topic's.
        Intent topic = started();
        assertEquals(ShowUrlActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("http://health-app.example/Health/Topic/detail?id=1", topic.getDataString());
        assertEquals("1", topic.getStringExtra("type"));
        // recommended users: everyone but me, with their photos
        assertEquals(3, rows(list).getCount());
        View user = rows(list).getView(0, null, list);
        assertEquals("小红", text(user, R.id.nickname));
        user.findViewById(R.id.picture_one).performClick();
        // A photo of a recommended user is opened for a result, so it is read from the for-result
        // queue rather than through started().
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyTrendDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("trendid"));
        // featured photos, each opening its trend
        GridView grid = (GridView) ((HeaderViewListAdapter) list.getAdapter()).getView(4, null, list).findViewById(R.id.list_all);
        // Two featured trends are expected from the store's sample data.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.picUrl).performClick();
        ShadowActivity.IntentForResult featured = shadowOf(main).getNextStartedActivityForResult();
        // The request code is compared as a literal, because the grid's start has no named
        // constant here.
        assertEquals(4000, featured.requestCode);
        assertEquals("101", featured.intent.getStringExtra("trendid"));
        // deleted on its page, which clears isFirst: gone from the grid on return
        Backend.store.table("trends").remove(Backend.store.find("trends", "id", "101"));
        RecommendFragment.isFirst = false;
        // Resuming the activity is what lets the recommend page see the cleared flag and reload
        // the grid, which is why the wait comes after it.
        resumeMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void aRecommendedUserIsFollowedAndUnfollowed() throws Exception {
        ListView list = list(page(show("1", 0), RecommendFragment.class));
        View user = row(list, 0);
        // User 1 follows user 2 in the sample data, so the first tap unfollows.
        assertTrue(Rows.follows("1", "2"));
        user.findViewById(R.id.attention_state).performClick();
        // the row takes the answer in before the next tap: the icon shows "follow" again
        ImageView state = (ImageView) user.findViewById(R.id.attention_state);
        // Both the store and the icon are waited on, so the second tap cannot run before the row
        // has applied the first answer.
        waitFor(() -> !Rows.follows("1", "2") && shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.show_guanzhu);
        user.findViewById(R.id.attention_state).performClick();
        waitFor(() -> Rows.follows("1", "2"));
        // Following again leaves the relation with flag "2", as the store records it after the
        // second tap.
        assertEquals("2", Rows.flag("1", "2"));
    }

    @Test
    public void lookMoreListsTheRecommendedUsersToFollow() throws Exception {
        ListView list = list(page(show("1", 0), RecommendFragment.class));
        waitFor(() -> rows(list).getCount() == 3);
        // Row 2 is the last of the three recommended users, and only it is expected to hold the
        // "look more" control.
        rows(list).getView(2, null, list).findViewById(R.id.look_more_layout).performClick();
        assertEquals(RecommendUserActivity.class.getName(), started().getComponent().getClassName());
        // The started intent is only checked for its class. The screen is then built directly,
        // since Robolectric does not launch the activity from the queued intent.
        RecommendUserActivity more = Robolectric.buildActivity(RecommendUserActivity.class).setup().get();
        ListView users = (ListView) more.findViewById(R.id.listView);
        waitFor(() -> users.getAdapter() != null && rows(users).getCount() == 3);
        // The third user on that screen is user 4, whom user 1 does not follow yet, so the tap
        // below is a follow.
        View newbie = rows(users).getView(2, null, users);
        assertEquals("新来的", text(newbie, R.id.nickname));
        newbie.findViewById(R.id.fansstate).performClick();
        waitFor(() -> Rows.follows("1", "4"));
    }

    @Test
    public void theLatestFeedShowsPublicTrendsWithTheirLikesAndComments() throws Exception {
        ListView list = list(page(show("1", 1), LastestFragment.class));
        View first = row(list, 0);
        // 104 is another user's private trend
        assertEquals(4, rows(list).getCount());
        assertEquals("王教练", text(first, R.id.nickname));
        assertEquals("力量训练日", text(first, R.id.trendcontent));
        // Trend 101 is found by id instead of by position, so the check does not depend on the
        // feed's order.
        View running = rows(list).getView(position(rows(list), "101"), null, list);
        // 101 has one like, made by user 1, which is why the button reads as already liked.
        assertEquals("1人点赞", text(running, R.id.likenumber));
        assertEquals("已赞", text(running, R.id.praise));
        assertEquals(2, ((ListView) running.findViewById(R.id.commentListView)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) running.findViewById(R.id.layout_tag_image)).getChildCount());
        // Tapping the like count opens the list of likers for that trend, for a result.
        running.findViewById(R.id.likenumber).performClick();
        ShadowActivity.IntentForResult likers = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FavoriteActivity.class.getName(), likers.intent.getComponent().getClassName());
        assertEquals("101", likers.intent.getStringExtra("trendid"));
    }

    @Test
    public void aRowShowingAPostWithoutAPictureKeepsNoneOfTheLastOne() throws Exception {
        LastestFragment latest = page(show("1", 1), LastestFragment.class);
        ListView list = list(latest);
        // Row 1 starts as trend 103 with a single tag image.
        assertEquals(1, ((ViewGroup) row(list, 1).findViewById(R.id.layout_tag_image)).getChildCount());
        // a new post without a picture lands in row 1, where 103 with its tag was
        JSONObject noPicture = trend("900", "", "2026-12-16 00:00:00");
        // Unlike the default from trend(), this post is not featured.
        noPicture.put("choice", "0");
        Backend.store.table("trends").add(noPicture);
        // onRefresh() is called directly rather than by pulling, so the new row arrives without a
        // gesture.
        latest.onRefresh();
        waitFor(() -> rows(list).getCount() == 5);
        // The fresh row for the post without a picture must bind no tag images at all.
        assertEquals(0, ((ViewGroup) rows(list).getView(1, null, list).findViewById(R.id.layout_tag_image)).getChildCount());
    }

    @Test
    public void aTrendIsLikedAndUnlikedFromTheList() throws Exception {
        ListView list = list(page(show("1", 1), LastestFragment.class));
        // Row 0 is trend 105, which user 1 has not liked yet.
        row(list, 0).findViewById(R.id.praiseLayout).performClick();
        // Rows are bound again on each check, because the like state is read from the adapter's
        // data and not from the first view.
        waitFor(() -> liked("105", "1") && "已赞".equals(text(rows(list).getView(0, null, list), R.id.praise)));
        assertEquals("1人点赞", text(rows(list).getView(0, null, list), R.id.likenumber));
        rows(list).getView(0, null, list).findViewById(R.id.praiseLayout).performClick();
        waitFor(() -> !liked("105", "1") && "点赞".equals(text(rows(list).getView(0, null, list), R.id.praise)));
    }

    @Test
    public void aLikeOfATrendDeletedMeanwhileIsRefused() throws Exception {
        ListView list = list(page(show("1", 1), LastestFragment.class));
        View first = row(list, 0);
        // The trend is removed from the store after its row was bound, so the row still offers the
        // like that the server then refuses.
        Backend.store.table("trends").remove(Backend.store.find("trends", "id", "105"));
        first.findViewById(R.id.praiseLayout).performClick();
        waitFor(() -> "系统异常,稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // A refused like must leave the row showing "like" and not the liked state.
        assertEquals("点赞", text(rows(list).getView(0, null, list), R.id.praise));
    }

    @Test
    public void myOwnTrendIsDeletedFromTheList() throws Exception {
        ListView list = list(page(show("1", 1), LastestFragment.class));
        // 103 belongs to user 1, so its clear button asks for confirmation before deleting.
        int mine = position(rows(list), "103");
        row(list, mine).findViewById(R.id.trendclear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Four rows minus the deleted one gives three.
        waitFor(() -> rows(list).getCount() == 3);
        assertNull(Backend.store.find("trends", "id", "103"));
    }

    @Test
    public void anotherUsersTrendIsReported() throws Exception {
        ListView list = list(page(show("1", 1), LastestFragment.class));
        row(list, 0).findViewById(R.id.trendclear).performClick();
        // A trend of another user gets no confirmation dialog; the clear button shows the report
        // popup instead.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        complaintsPopup().getContentView().findViewById(R.id.complaints).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> reports = Backend.store.table("complaints");
        // The complaints table holds exactly one report, so the single tap made exactly one
        // request.
        assertEquals(1, reports.size());
        assertEquals("3", reports.get(0).getString("complaintstargetid"));
        assertEquals("1", reports.get(0).getString("userid"));
    }

    @Test
    public void aReportWithAnExpiredLoginIsRefused() throws Exception {
        ListView list = list(page(show("1", 1), LastestFragment.class));
        row(list, 0).findViewById(R.id.trendclear).performClick();
        // Logging user 1 in again on the backend replaces the login the app holds, so the report
        // below goes out with a login that is no longer current.
        Backend.store.login(Backend.store.find("users", "userid", "1"));
        complaintsPopup().getContentView().findViewById(R.id.complaints).performClick();
        waitFor(() -> "您无此权限".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.store.table("complaints").isEmpty());
        // The popup stays open after the refusal, so the user can try again.
        assertTrue(complaintsPopup().isShowing());
    }

    @Test
    public void aTrendIsSharedThroughTheShareSheet() throws Exception {
        ListView list = list(page(show("1", 1), LastestFragment.class));
        row(list, 0).findViewById(R.id.share).performClick();
        // The share goes through a chooser whose wrapped intent carries the text.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // the link is public: it carries no login token
        assertEquals("力量训练日 https://health-app.example/Health/Trends/detail?userid=1&trendid=105", text);
    }

    @Test
    public void tapsInTheLatestFeedOpenTheTrendDetail() throws Exception {
        ListView list = list(page(show("1", 1), LastestFragment.class));
        View first = row(list, 0);
        // the pull-refresh header and the footer row open nothing
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertNull(shadowOf(main).peekNextStartedActivity());
        // Position 1 is the first data row, trend 105, because of the header before it.
        list.performItemClick(first, 1, 0);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyTrendDetailActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(MyTrendDetailActivity.REQUEST_MYTREND_DETAIL, open.requestCode);
        assertEquals("105", open.intent.getStringExtra("trendid"));
        first.findViewById(R.id.comment).performClick();
        Intent comment = started();
        assertEquals("105", comment.getStringExtra("trendid"));
        assertEquals("commentFlag", comment.getStringExtra("commentFlag"));
        View running = rows(list).getView(position(rows(list), "101"), null, list);
        running.findViewById(R.id.showallcomments).performClick();
        assertEquals("showall", started().getStringExtra("showall"));
        ListView comments = (ListView) running.findViewById(R.id.commentListView);
        // Comment 1 of trend 101 is by user 2, so it opens a reply to that user's comment 302.
        comments.performItemClick(null, 1, 1);
        Intent reply = started();
        assertEquals("2", reply.getStringExtra("commentuserid"));
        assertEquals("小红", reply.getStringExtra("commentusernickname"));
        assertEquals("302", reply.getStringExtra("commentId"));
        // Comment 0 is user 1's own, and replying to it is refused with a toast only.
        comments.performItemClick(null, 0, 0);
        assertEquals("不能回复自己哦!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePunchInFeedShowsPunchInsAndOpensTheirScreens() throws Exception {
        // Logged in as user 2, the punch-in feed has two rows: user 2's weigh-in first, then the
        // training-camp punch-in 201.
        ListView list = list(page(show("2", 2), PunchinFragment.class));
        View first = row(list, 0);
        assertEquals(2, rows(list).getCount());
        assertEquals("54.8kg", text(first, R.id.weight));
        assertEquals("沙拉共摄入450大卡", text(first, R.id.food));
        assertEquals("瑜伽共消耗120大卡", text(first, R.id.sports));
        assertEquals("6", text(first, R.id.totalPunch));
        View camp = rows(list).getView(1, null, list);
        assertEquals("21天减脂训练营", text(camp, R.id.trainFrom));
        assertEquals("已赞", text(camp, R.id.parseNumTip));
        assertEquals("1", text(camp, R.id.parseNum));
        // Position 2 on the list is row 1, the camp punch-in, since the header comes first.
        list.performItemClick(camp, 2, 1);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PunchinDetailActivty.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(PunchinDetailActivty.REQUEST_PUNCHIN_DETAIL, open.requestCode);
        assertEquals("201", open.intent.getStringExtra("id"));
        camp.findViewById(R.id.commentLayout).performClick();
        Intent comment = started();
        assertEquals("201", comment.getStringExtra("id"));
        assertEquals("commentFlag", comment.getStringExtra("commentFlag"));
        camp.findViewById(R.id.punchPicture).performClick();
        Intent big = started();
        assertEquals(ShowBigPicActivity.class.getName(), big.getComponent().getClassName());
        // The big picture screen is given the punch-in's picture name as it is stored.
        assertEquals("punch1.png", big.getStringExtra("picUrl"));
        camp.findViewById(R.id.trainFrom).performClick();
        Intent club = started();
        assertEquals(MyClubDetailActivity.class.getName(), club.getComponent().getClassName());
        // The club extra carries the punch-in's id.
        assertEquals("201", club.getStringExtra("clubid"));
    }

    @Test
    public void aPunchInIsLikedDeletedAndReportedFromTheList() throws Exception {
        ListView list = list(page(show("1", 2), PunchinFragment.class));
        // Row 0 for user 1 is punch-in 202, which is not user 1's, so its clear button opens the
        // report popup.
        View yoga = row(list, 0);
        yoga.findViewById(R.id.favoriteLayout).performClick();
        waitFor(() -> liked("202", "1") && "已赞".equals(text(rows(list).getView(0, null, list), R.id.parseNumTip)));
        // The view bound before the like is reused; its clear button still belongs to punch-in
        // 202.
        yoga.findViewById(R.id.trendclear).performClick();
        complaintsPopup().getContentView().findViewById(R.id.complaints).performClick();
        waitFor(() -> Backend.store.table("complaints").size() == 1);
        // Row 1 is punch-in 201, which user 1 wrote, so here the clear button asks before
        // deleting.
        rows(list).getView(1, null, list).findViewById(R.id.trendclear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list).getCount() == 1);
        assertNull(Backend.store.find("trends", "id", "201"));
    }

    @Test
    public void onlyTheAuthorDeletesAPunchIn() throws Exception {
        ListView list = list(page(show("2", 2), PunchinFragment.class));
        row(list, 0);
        ((SignInFragmentAdapter) rows(list)).deleteTrend("201");
        waitFor(() -> "您无此权限".equals(ShadowToast.getTextOfLatestToast()));
        // The punch-in must still be in the store after the refusal.
        assertNotNull(Backend.store.find("trends", "id", "201"));
    }

    @Test
    public void failedOrEmptyRefreshesOfTheFeedsEndTheirPull() throws Exception {
        ShowFragment show = show("1", 1);
        // Both feeds take the same steps; only the tab and the server address name differ.
        for (Class<? extends Fragment> feed : new Class[]{LastestFragment.class, PunchinFragment.class}) {
            show.getView().findViewById(feed == LastestFragment.class ? R.id.lastest : R.id.punchin).performClick();
            ListView list = list(page(show, feed));
            // Waits for the feed's first rows before breaking its address, so the initial load is
            // not the one that fails.
            row(list, 0);
            unreachable(feed == LastestFragment.class ? "trendsList" : "trendsSignList");
            // Clears the earlier toasts, so the wait below cannot be met by a message from before
            // the pull.
            ShadowToast.reset();
            pull(list);
            // the header's height while it is pulled, refreshing, then put back
            View header = ((ViewGroup) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list)).getChildAt(0);
            // 60 is the header height while it is pulled, before the network error arrives.
            assertEquals(60, header.getLayoutParams().height);
            waitFor(() -> "请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
            // The error brings the header back to 0, which ends the pull.
            assertEquals(0, header.getLayoutParams().height);
            // a server fault ends it too
            faulty(feed == LastestFragment.class ? "trendsList" : "trendsSignList");
            refresh(list);
            assertEquals("系统异常,稍后重试", ShadowToast.getTextOfLatestToast());
        }
        // a punch-in page that answers with no rows at all
        ConstUtil.trendsSignList = ConstUtil.myInfo_modifyinfo;
        ListView punchins = list(page(show, PunchinFragment.class));
        pull(punchins);
        waitFor(() -> rows(punchins).getCount() == 0);
    }

    @Test
    public void theBannerPagesAreTheTopicsWithPicturesAndOpenTheirOwnLinks() throws Exception {
        // Topic list order is now the added topic, then topic 1, then topic 2. The added topic has
        // an empty title and no page of its own in the banner.
        Backend.store.table("topics").add(0, JSONObject.parseObject("{\"title\":\"\",\"url\":\"http://health-app.example/none\",\"type\":\"1\"}"));
        ShowFragment show = show("1", 0);
        for (String link : new String[]{"id=1", "id=2"}) {
            ListView list = list(page(show, RecommendFragment.class));
            waitFor(() -> list.getHeaderViewsCount() == 1);
            ViewPager banner = (ViewPager) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).findViewById(R.id.viewpager);
            // First pass: 2 pages, with the first opening topic 1. After topic 1 is removed, the
            // second pass has 1 page, opening topic 2.
            assertEquals(link.equals("id=1") ? 2 : 1, banner.getAdapter().getCount());
            banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            banner.layout(0, 0, 480, 200);
            banner.getChildAt(0).performClick();
            assertEquals("http://health-app.example/Health/Topic/detail?" + link, started().getDataString());
            // the first topic goes; the page is made anew after a visit to the punch-in feed
            Backend.store.table("topics").remove(1);
            // Going to the punch-in feed and back makes the recommend page again, so the next pass
            // reads the topics anew.
            tab(show, R.id.punchin);
            tab(show, R.id.recommend);
        }
    }

    @Test
    public void aRecommendRefreshClearsTheGridAndPagesOnAfterAFailure() throws Exception {
        ShowFragment show = show("1", 0);
        RecommendFragment recommend = page(show, RecommendFragment.class);
        ListView list = list(recommend);
        GridView featured = featured(list);
        waitFor(() -> featured.getAdapter().getCount() == 2);
        View cell = featured.getAdapter().getView(0, null, featured);
        // eleven new featured trends, the newest without a picture: 13 in all, two pages
        Backend.store.table("trends").add(trend("900", "", "2026-12-21 00:00:00"));
        for (int i = 0; i < 10; i++) {
            // Ids run "9000" to "9090" and times run 2026-12-20 00:00:00 to 09:00:00, all older
            // than 900.
            Backend.store.table("trends").add(trend("90" + i + "0", "trend1.png", "2026-12-20 0" + i + ":00:00"));
        }
        // Both recommend requests fail, so the refresh below gets no data at all.
        unreachable("trendsChoice");
        unreachable("recommend");
        // a refresh that fails leaves the lists empty, and they are laid out again
        refresh(recommend);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The sum is 0 only if both the user rows and the grid were cleared.
        assertEquals(0, rows(list).getCount() + featured.getAdapter().getCount());
        restoreAddresses();
        refresh(recommend);
        // 2 old plus 11 new featured trends makes 13, so the first page holds 10.
        waitFor(() -> featured.getAdapter().getCount() == 10);
        recommend.onFooterRefresh(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Loading the next page adds the remaining 3, giving 13.
        waitFor(() -> featured.getAdapter().getCount() == 13);
        // the recycled first cell now holds the trend without a picture: it opens nothing
        featured.getAdapter().getView(0, cell, featured).findViewById(R.id.picUrl).performClick();
        assertNull(shadowOf(main).peekNextStartedActivity());
        // the page made anew after a visit to the punch-in feed pages on as well
        tab(show, R.id.punchin);
        tab(show, R.id.recommend);
        // featured() is called again because the page was made anew and has a new grid.
        GridView again = featured(list(recommend));
        // The new grid starts again from the first page of 10 and must page on to 13 like the
        // first one.
        waitFor(() -> again.getAdapter().getCount() == 10);
        recommend.onFooterRefresh(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> again.getAdapter().getCount() == 13);
    }

    @Test
    public void aRecycledRecommendedUserRowShowsOnlyItsOwnUser() throws Exception {
        ListView list = list(page(show("1", 0), RecommendFragment.class));
        waitFor(() -> rows(list).getCount() == 3);
        // 小红 with her photo, then a user with no portrait, nickname, follow flag or photos
        List<Object> users = new java.util.ArrayList<Object>();
        users.add(rows(list).getItem(0));
        // A user with an empty trends list and only a userid, so every optional field is absent.
        users.add(JSONObject.parseObject("{\"terminal\":{\"userid\":\"4\"},\"trends\":[]}"));
        RecommendUserAdapter adapter = new RecommendUserAdapter(main, users);
        // Row 1 is bound into the view made for row 0, which is how a recycled row reaches the
        // adapter.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals("", text(row, R.id.nickname));
        row.findViewById(R.id.portrait).performClick();
        row.findViewById(R.id.picture_one).performClick();
        // With no portrait or photos, neither tap may start an activity, even though the recycled
        // view first showed 小红's.
        assertNull(shadowOf(main).peekNextStartedActivity());
        row.findViewById(R.id.attention_state).performClick();
        // The follow still goes to user 4, the row's own user, not to user 2 from the recycled
        // view.
        waitFor(() -> Rows.follows("1", "4"));
    }

    @Test
    public void aFailedPageOfRecommendedUsersCanBeAskedForAgain() throws Exception {
        // Adds users 5 to 12, eight in all. With the three shown for user 1 elsewhere that makes
        // 11, one more than the first page of 10.
        for (int i = 5; i < 13; i++) {
            Backend.store.table("users").add(JSONObject.parseObject("{\"userid\":\"" + i + "\",\"nickname\":\"用户" + i + "\",\"userheadportrait\":\"\"}"));
        }
        login("1");
        RecommendUserActivity more = Robolectric.buildActivity(RecommendUserActivity.class).setup().get();
        ListView users = (ListView) more.findViewById(R.id.listView);
        // The adapter is null until the first answer arrives, so it is checked before rows() reads
        // it.
        waitFor(() -> users.getAdapter() != null && rows(users).getCount() == 10);
        // Only the request for the next page is made to fail.
        unreachable("recommendList");
        // The footer is the last position of the wrapping adapter, and its first child is the
        // "more" text.
        TextView footer = (TextView) ((ViewGroup) ((HeaderViewListAdapter) users.getAdapter()).getView(users.getAdapter().getCount() - 1, null, users)).getChildAt(0);
        footer.performClick();
        assertEquals("加载中…", footer.getText().toString());
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the footer reads "more" again, so the same tap can ask for the page
        // once more.
        assertEquals("查看更多", footer.getText().toString());
    }
}
