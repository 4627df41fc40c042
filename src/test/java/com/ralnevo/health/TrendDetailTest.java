/*
 * Robolectric tests for the trend and punch-in detail screens, the likers list, the report popup,
 * the full-size photo and the web page screen. The open helper logs a user in, starts a screen
 * with an id extra and waits until the first answer fills the nickname. The tests then type into
 * the reply box, tap rows or buttons and confirm dialogs, and check the rows that land in
 * Backend.store's comments, likes, notices, complaints, trends and follows tables. Reflection on
 * NetworkImageView's mUrl shows which image address a view was last given, which is how reused
 * rows are checked for leftover photos.
 */
package com.ralnevo.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Rows;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
import com.ralnevo.health.adapter.FavoriteAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.ClubTopicEntity;
import com.ralnevo.health.entity.FavoriteItem;
import com.ralnevo.health.popupwindow.ComplaintsPop;
import com.ralnevo.health.ui.activity.FavoriteActivity;
import com.ralnevo.health.ui.activity.MyTrendDetailActivity;
import com.ralnevo.health.ui.activity.PunchinDetailActivty;
import com.ralnevo.health.ui.activity.ShowBigPicActivity;
import com.ralnevo.health.ui.activity.ShowUrlActivity;
import com.ralnevo.ui.fragment.LastestFragment;
import com.ralnevo.ui.fragment.PunchinFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Trends 101 to 105 and punch-ins 201 and 202 come from the store's fixtures; trend 102 belongs to
 * user 3 and trend 103 and punch-in 201 to user 1, going by the checks below.
 */
public class TrendDetailTest extends AppTest {

    /** A detail screen opened as the feeds open it, with its first answer in. */
    private static <T extends Activity> T open(Class<T> type, String userid, String key, String id) throws Exception {
        login(userid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // A null id is passed as an empty extra, so the screens' handling of an empty id is tested
        // and not a missing extra.
        intent.putExtra(key, id == null ? "" : id);
        final T activity = Robolectric.buildActivity(type, intent).setup().get();
        // With no id there is no answer to wait for; the punch-in screen shows the name in a
        // different view than the trend screen.
        if (id != null) {
            waitFor(() -> text(activity, type == PunchinDetailActivty.class ? R.id.usernickname : R.id.nickname).length() > 0);
        }
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListAdapter comments(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.commentListView)).getAdapter();
        // The list may wrap its adapter in headers; unwrapping it makes getCount the number of
        // comments only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.repayEdit)).setText(text);
        activity.findViewById(R.id.sendBtn).performClick();
    }

    private static List<JSONObject> comments(String trendid) {
        // The comments of one trend in stored order, so index 1 is the second comment sent.
        return Backend.store.where("comments", "trendid", trendid);
    }

    private static boolean liked(String trendid, String userid) {
        // True as soon as any like of the trend belongs to the user; false when there is none.
        for (JSONObject like : Backend.store.where("likes", "trendid", trendid)) {
            if (userid.equals(like.getString("userid"))) {
                return true;
            }
        }
        return false;
    }

    private static String url(NetworkImageView view) throws Exception {
        // mUrl is private in NetworkImageView, so it is read by reflection; null means no address
        // is set.
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        return (String) url.get(view);
    }

    @Test
    public void aTrendShowsItsPhotoTagsTextLikesAndComments() throws Exception {
        MyTrendDetailActivity detail = open(MyTrendDetailActivity.class, "1", "trendid", "101");
        assertEquals("小红", text(detail, R.id.nickname));
        assertEquals("晨跑五公里", text(detail, R.id.trendcontent));
        assertEquals("示例市中心公园", text(detail, R.id.trendpoint));
        // The trend's two tags are added as children of the tag layer.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.layout_tag_image)).getChildCount());
        // The photo address is the picture base from ConstUtil followed by the stored key.
        assertEquals(ConstUtil.qiniu_picUrl + "trend1.png", url((NetworkImageView) detail.findViewById(R.id.trendPhoto)));
        assertEquals("1人点赞", text(detail, R.id.likenumber));
        assertEquals("已赞", text(detail, R.id.praise));
        assertEquals(2, comments(detail).getCount());
        detail.findViewById(R.id.trendPhoto).performClick();
        // Tapping the photo makes the tag layer INVISIBLE.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.layout_tag_image).getVisibility());
    }

    @Test
    public void aCommentIsStoredAndToldToTheAuthor() throws Exception {
        MyTrendDetailActivity detail = open(MyTrendDetailActivity.class, "1", "trendid", "102");
        send(detail, "动作很标准");
        waitFor(() -> comments(detail).getCount() == 2);
        JSONObject comment = comments("102").get(1);
        // A direct comment on a trend is type "1", and the trend's author, user 3, gets a
        // trendscomment notice.
        assertEquals("1", comment.getString("type"));
        assertEquals("动作很标准", comment.getString("commentcontent"));
        JSONObject notice = Backend.store.find("notices", "trendid", "102");
        assertEquals("3", notice.getString("touserid"));
        assertEquals("trendscomment", notice.getString("type"));
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        MyTrendDetailActivity detail = open(MyTrendDetailActivity.class, "1", "trendid", "102");
        send(detail, "  ");
        // Text that is only spaces is refused with a toast.
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        // settle runs any pending work, so the count shows that nothing was stored and not just
        // that the store was still waiting.
        settle();
        assertEquals(1, comments("102").size());
    }

    @Test
    public void aReplyToACommentIsStoredAndToldToItsWriter() throws Exception {
        MyTrendDetailActivity detail = open(MyTrendDetailActivity.class, "3", "trendid", "101");
        ListView list = (ListView) detail.findViewById(R.id.commentListView);
        // Row 0 is user 1's comment; tapping it sets the hint to reply to that writer.
        list.performItemClick(null, 0, 0);
        assertEquals("回复 小明", ((EditText) detail.findViewById(R.id.repayEdit)).getHint().toString());
        send(detail, "一起跑");
        waitFor(() -> comments(detail).getCount() == 3);
        JSONObject reply = comments("101").get(2);
        // A reply is type "2" with replyuserid set to the writer, and the notice goes to that
        // writer instead of the trend's author.
        assertEquals("2", reply.getString("type"));
        assertEquals("1", reply.getString("replyuserid"));
        assertEquals("1", Backend.store.find("notices", "trendid", "101").getString("touserid"));
        View row = comments(detail).getView(2, null, list);
        // The reply row shows the writer's name before the text.
        assertEquals("回复小明:一起跑", ((TextView) row.findViewById(R.id.comment)).getText().toString());
        // The tags are still two after the reload, so they were not added a second time.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.layout_tag_image)).getChildCount());
    }

    @Test
    public void myOwnCommentIsNotRepliedTo() throws Exception {
        MyTrendDetailActivity detail = open(MyTrendDetailActivity.class, "1", "trendid", "101");
        ((ListView) detail.findViewById(R.id.commentListView)).performItemClick(null, 1, 1);
        ((ListView) detail.findViewById(R.id.commentListView)).performItemClick(null, 0, 0);
        assertEquals("不能回复自己哦!", ShadowToast.getTextOfLatestToast());
        assertEquals("回复 小红", ((EditText) detail.findViewById(R.id.repayEdit)).getHint().toString());
        send(detail, "好的");
        waitFor(() -> comments(detail).getCount() == 3);
        assertEquals("2", comments("101").get(2).getString("replyuserid"));
    }

    @Test
    public void aTrendIsLikedAndUnlikedOnItsPage() throws Exception {
        MyTrendDetailActivity detail = open(MyTrendDetailActivity.class, "1", "trendid", "105");
        // Trend 105 has no likes, so the likers strip is GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_praise_list).getVisibility());
        detail.findViewById(R.id.praise).performClick();
        // The like and the unlike each wait for the button text to change, then check the likes
        // table.
        waitFor(() -> "已赞".equals(text(detail, R.id.praise)));
        assertTrue(liked("105", "1"));
        assertEquals("1人点赞", text(detail, R.id.likenumber));
        detail.findViewById(R.id.praise).performClick();
        waitFor(() -> "点赞".equals(text(detail, R.id.praise)));
        assertFalse(liked("105", "1"));
    }

    @Test
    public void myOwnTrendIsDeletedFromItsPage() throws Exception {
        // isFirst is set beforehand, so the false checked at the end comes from the delete.
        LastestFragment.isFirst = true;
        MyTrendDetailActivity detail = open(MyTrendDetailActivity.class, "1", "trendid", "103");
        detail.findViewById(R.id.trendclear).performClick();
        // The delete runs only after the confirm dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertNull(Backend.store.find("trends", "id", "103"));
        // Deleting a trend also removes its comments.
        assertTrue(Backend.store.where("comments", "trendid", "103").isEmpty());
        assertFalse(LastestFragment.isFirst);
    }

    @Test
    public void aReusedReportPopupShowsRemoveOnlyForAClubOwnersPost() throws Exception {
        // Any started activity's decor view serves as the anchor for the popup.
        View anchor = Robolectric.buildActivity(Activity.class).setup().get().getWindow().getDecorView();
        Handler handler = new Handler(Looper.getMainLooper());
        ComplaintsPop pop = new ComplaintsPop();
        // One ComplaintsPop is shown with the trend variant, then the club variant, then the trend
        // variant again; the remove option must show only for the club call and be hidden again
        // after it.
        pop.showPopup(anchor, "3", handler);
        pop.showPopup("2", anchor, new ClubTopicEntity(), handler);
        View remove = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.removeit);
        assertEquals(View.VISIBLE, remove.getVisibility());
        pop.showPopup(anchor, "3", handler);
        assertEquals(View.GONE, remove.getVisibility());
    }

    @Test
    public void theAuthorIsReportedAndTheTrendShared() throws Exception {
        MyTrendDetailActivity detail = open(MyTrendDetailActivity.class, "1", "trendid", "102");
        detail.findViewById(R.id.trendclear).performClick();
        // On another user's trend the clear button opens the report popup; the complaint names the
        // author, user 3.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.complaints).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", Backend.store.table("complaints").get(0).getString("complaintstargetid"));
        detail.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Share starts a chooser; the text sits in the EXTRA_TEXT of the wrapped intent and holds
        // the trend's content and a link with the user and trend ids.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("今天的训练：深蹲五组 http://trends.example/Health/Trends/detail?userid=1&trendid=102", text);
    }

    @Test
    public void aMissingOrDeletedTrendClosesTheScreen() throws Exception {
        MyTrendDetailActivity none = open(MyTrendDetailActivity.class, "1", "trendid", null);
        // An empty id closes the screen at once, without waiting for an answer.
        assertTrue(none.isFinishing());
        // Trend 105 is removed from the store before the screen opens, so the answer reports it
        // gone, and the screen shows a toast and finishes.
        Backend.store.table("trends").remove(Backend.store.find("trends", "id", "105"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTrendDetailActivity.class).putExtra("trendid", "105");
        MyTrendDetailActivity gone = Robolectric.buildActivity(MyTrendDetailActivity.class, intent).setup().get();
        waitFor(gone::isFinishing);
        assertEquals("该动态已经被删除", ShadowToast.getTextOfLatestToast());
        PunchinDetailActivty punchIn = open(PunchinDetailActivty.class, "1", "id", null);
        assertTrue(punchIn.isFinishing());
    }

    @Test
    public void theLikersAreListedAndFollowed() throws Exception {
        MyTrendDetailActivity detail = open(MyTrendDetailActivity.class, "3", "trendid", "102");
        detail.findViewById(R.id.ll_praise_list).performClick();
        // The likers list is started for a result with REQUEST_FAVORITE.
        ShadowActivity.IntentForResult likers = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(FavoriteActivity.class.getName(), likers.intent.getComponent().getClassName());
        assertEquals(MyTrendDetailActivity.REQUEST_FAVORITE, likers.requestCode);
        // FavoriteActivity is built from the intent the trend screen sent, so it receives the same
        // extras.
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class, likers.intent).setup().get();
        ListView list = (ListView) favorites.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, rows.getCount());
        View first = rows.getView(0, null, list);
        assertEquals("小红", ((TextView) first.findViewById(R.id.nickname)).getText().toString());
        // The first liker is followed and the second unfollowed; each click waits for the follows
        // table to change.
        first.findViewById(R.id.fansstate).performClick();
        waitFor(() -> Rows.follows("3", "2"));
        View second = rows.getView(1, null, list);
        second.findViewById(R.id.fansstate).performClick();
        waitFor(() -> !Rows.follows("3", "1"));
        // settle lets the second row's update finish before that view is reused for row 0.
        settle();
        // Clicking the follow button in the view reused for row 0 must act on row 0's user, so
        // user 2 is unfollowed again.
        rows.getView(0, second, list).findViewById(R.id.fansstate).performClick();
        waitFor(() -> !Rows.follows("3", "2"));

        FavoriteItem head = new FavoriteItem();
        head.portrait = "head2.png";
        FavoriteItem none = new FavoriteItem();
        none.portrait = "";
        // A fresh FavoriteAdapter with a portrait and then an empty one checks that a reused view
        // drops the earlier address.
        FavoriteAdapter avatars = new FavoriteAdapter(detail, new ArrayList<FavoriteItem>(Arrays.asList(head, none)));
        View avatar = avatars.getView(0, null, null);
        avatars.getView(1, avatar, null);
        assertNull(url((NetworkImageView) avatar.findViewById(R.id.portrait)));
    }

    @Test
    public void theLikersOfNoTrendAreNotAsked() throws Exception {
        // With no trend id the likers screen shows the error toast without any request being
        // answered.
        open(FavoriteActivity.class, "1", "trendid", null);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPunchInThatFailsToLoadLeavesNoLoadingDialog() throws Exception {
        // The trendDetail service gives a server fault, and the loading dialog must be closed when
        // the toast shows.
        faulty("trendDetail");
        login("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PunchinDetailActivty.class).putExtra("id", "201");
        Robolectric.buildActivity(PunchinDetailActivty.class, intent).setup();
        waitFor(() -> "系统异常,稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPunchInShowsItsRecordsAndTakesCommentsAndReplies() throws Exception {
        PunchinDetailActivty detail = open(PunchinDetailActivty.class, "2", "id", "201");
        // Two taps on the comment area leave the soft keyboard shown.
        detail.findViewById(R.id.commentLayout).performClick();
        detail.findViewById(R.id.commentLayout).performClick();
        settle();
        assertTrue(shadowOf((InputMethodManager) detail.getSystemService(Activity.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        assertEquals("训练营第一天", text(detail, R.id.content));
        assertEquals("72.5kg", text(detail, R.id.weight));
        assertEquals("米饭共摄入500大卡", text(detail, R.id.food));
        assertEquals("21天减脂训练营", text(detail, R.id.trainFrom));
        assertEquals("1人点赞", text(detail, R.id.likenumber));
        assertEquals("已赞", text(detail, R.id.parseNumTip));
        send(detail, "坚持住");
        // The comments adapter may be null until the first comment arrives, so it is checked
        // before getCount.
        waitFor(() -> comments(detail) != null && comments(detail).getCount() == 1);
        // User 2's comment on user 1's punch-in notifies user 1.
        assertEquals("1", Backend.store.find("notices", "trendid", "201").getString("touserid"));
        login("1");
        PunchinDetailActivty mine = open(PunchinDetailActivty.class, "1", "id", "201");
        ListView list = (ListView) mine.findViewById(R.id.commentListView);
        // User 1 replies to row 0, user 2's comment, so replyuserid is "2".
        list.performItemClick(null, 0, 0);
        send(mine, "谢谢");
        waitFor(() -> comments(mine).getCount() == 2);
        assertEquals("2", comments("201").get(1).getString("replyuserid"));
        // Tapping row 1, user 1's own reply, leaves user 2 as the reply target, and the stored
        // replyuserid stays "2".
        list.performItemClick(null, 1, 1);
        send(mine, "一起加油");
        waitFor(() -> comments(mine).getCount() == 3);
        assertEquals("2", comments("201").get(2).getString("replyuserid"));
    }

    @Test
    public void aPunchInIsLikedReportedAndDeletedOnItsPage() throws Exception {
        // Punch-in 202 belongs to another user: it can be liked and reported, and reporting stores
        // one complaint.
        PunchinDetailActivty other = open(PunchinDetailActivty.class, "1", "id", "202");
        other.findViewById(R.id.favoriteLayout).performClick();
        waitFor(() -> "已赞".equals(text(other, R.id.parseNumTip)));
        assertTrue(liked("202", "1"));
        other.findViewById(R.id.trendclear).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.complaints).performClick();
        waitFor(() -> Backend.store.table("complaints").size() == 1);
        // Deleting user 1's own punch-in 201 after confirming removes the trend row and clears
        // PunchinFragment.isFirst.
        PunchinFragment.isFirst = true;
        PunchinDetailActivty mine = open(PunchinDetailActivty.class, "1", "id", "201");
        mine.findViewById(R.id.trendclear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(mine::isFinishing);
        assertNull(Backend.store.find("trends", "id", "201"));
        assertFalse(PunchinFragment.isFirst);
    }

    @Test
    public void thePhotoOpensFullScreenWithItsTags() throws Exception {
        PunchinDetailActivty detail = open(PunchinDetailActivty.class, "1", "id", "201");
        detail.findViewById(R.id.punchPicture).performClick();
        // The photo opens ShowBigPicActivity, which is then built from that intent.
        Intent big = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowBigPicActivity.class.getName(), big.getComponent().getClassName());
        ShowBigPicActivity pic = Robolectric.buildActivity(ShowBigPicActivity.class, big).setup().get();
        // The full-size screen shows the same picture key and the punch-in's one tag.
        assertEquals(ConstUtil.qiniu_picUrl + "punch1.png", url((NetworkImageView) pic.findViewById(R.id.punchPicture)));
        assertEquals(1, ((ViewGroup) pic.findViewById(R.id.layout_tag_image)).getChildCount());
        // Tapping the picture closes the full-size screen.
        pic.findViewById(R.id.punchPicture).performClick();
        assertTrue(pic.isFinishing());
    }

    @Test
    public void aTopicsPageIsShown() throws Exception {
        login("1");
        // The page address comes in as the intent's data, with type "2" in an extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowUrlActivity.class)
                .setData(Uri.parse("http://health-app.example/Health/Topic/detail?id=2")).putExtra("type", "2");
        ShowUrlActivity page = Robolectric.buildActivity(ShowUrlActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The WebView loads the given address, and with type "2" the bottom button is GONE.
        assertEquals("http://health-app.example/Health/Topic/detail?id=2", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.tv_button).getVisibility());
    }
}
