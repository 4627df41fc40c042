/*
 * Robolectric tests for the screen that shows another user's profile, driven against an in-memory
 * backend whose rows are edited directly through Backend.store and read back through Rows. Each
 * test calls login first and then opens the page through page, which waits until the profile has
 * loaded before anything is asserted. The tests cover the default tab, tab restoration after
 * recreation, the read-only diary, following and unfollowing, the detail screen, the following and
 * fans lists, the photo grid and the course list. Several tests rebind an existing row view to a
 * different item and check that nothing from the earlier item carries over.
 */
package com.ralnevo.health;

import static com.ralnevo.health.MeTabTest.field;
import static com.ralnevo.health.MeTabTest.next;
import static com.ralnevo.health.MeTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Backend;
import backend.Rows;

import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.adapter.AttentionAdapter;
import com.ralnevo.health.adapter.DailyFragmentAdapter;
import com.ralnevo.health.ui.activity.BodyDataActivity;
import com.ralnevo.health.ui.activity.FriendAttentionActivity;
import com.ralnevo.health.ui.activity.FriendFansActivity;
import com.ralnevo.health.ui.activity.FriendInfoActivity;
import com.ralnevo.health.ui.activity.FriendPageActivity;
import com.ralnevo.health.ui.activity.GroupCourseActivity;
import com.ralnevo.health.ui.activity.MyTrendDetailActivity;
import com.ralnevo.health.ui.activity.SessionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FriendPageTest extends AppTest {

    /**
     * Builds the activity with the friendid and nickname extras and runs setup. It then waits
     * until the nickname view shows the given nickname, so the profile response has been bound
     * before the caller reads other views.
     */
    private static FriendPageActivity page(String friendid, String nickname) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendPageActivity.class)
                .putExtra("friendid", friendid).putExtra("nickname", nickname);
        FriendPageActivity page = Robolectric.buildActivity(FriendPageActivity.class, intent).setup().get();
        waitFor(() -> text(page.getWindow().getDecorView(), R.id.nickname).equals(nickname));
        return page;
    }

    /**
     * Counts only data rows: an adapter count of 3 with one header and one footer gives 1. It
     * returns 0 while no adapter is set, so a waitFor poll can call it before the list has loaded.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Gives the resource id that the ImageView's drawable was created from, read through its
     * Robolectric shadow, so tests can compare it to R.drawable constants.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensAUsersPageWithHeaderAndChat() throws Exception {
        login("1");
        FriendPageActivity page = page("3", "王教练");
        View root = page.getWindow().getDecorView();
        // The private tab is the one selected on open, and the follow icon shows the
        // not-yet-following state.
        assertTrue(root.findViewById(R.id.btn_private).isSelected());
        assertEquals("关注 1", text(root, R.id.attention_num));
        assertEquals("粉丝 0", text(root, R.id.fans_num));
        assertEquals(R.drawable.mypage_attention_him, icon(root, R.id.attentionHim));
        page.findViewById(R.id.linkhim).performClick();
        // The chat intent must carry the friend's id and their nickname under the key name, which
        // is not the page's own nickname key.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("3", chat.getStringExtra("friendid"));
        assertEquals("王教练", chat.getStringExtra("name"));
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theirPageTakesBackItsTabsWhenRecreated() throws Exception {
        login("1");
        // The controller is kept so the activity can be recreated in place, as happens on a
        // configuration change.
        ActivityController<FriendPageActivity> screen = Robolectric.buildActivity(FriendPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendPageActivity.class)
                        .putExtra("friendid", "2").putExtra("nickname", "小红")).setup();
        screen.get().findViewById(R.id.btn_diary).performClick();
        settle();
        screen.recreate();
        settle();
        int tabs = 0, shown = 0;
        // Null entries in the fragment list are skipped. After recreation there must be exactly
        // two tab fragments with one visible, so restored tabs are not added a second time.
        for (Fragment tab : screen.get().getSupportFragmentManager().getFragments()) {
            tabs += tab == null ? 0 : 1;
            shown += tab == null || tab.isHidden() ? 0 : 1;
        }
        assertEquals(2, tabs);
        assertEquals(1, shown);
        screen.pause().stop().destroy();
    }

    @Test
    public void theirDiaryIsReadOnlyAndShowsTheirPublicPunchins() throws Exception {
        login("1");
        List<Object> punches = new ArrayList<Object>();
        // Two punch-ins for user 2 are stored, ids 901 (public) and 900 (private), dated today at
        // 08:00 and 07:00 (7 plus the ispublic digit). Only the public one may be listed.
        for (String ispublic : new String[]{"1", "0"}) {
            JSONObject punch = new JSONObject();
            punches.add(punch);
            punch.put("id", "90" + ispublic);
            punch.put("userid", "2");
            punch.put("type", "2");
            punch.put("ispublic", ispublic);
            punch.put("trendcontent", "打卡" + ispublic);
            // Rows.today() puts both records on the day the diary shows.
            punch.put("created_time", Rows.today() + " 0" + (7 + Integer.parseInt(ispublic)) + ":00:00");
            punch.put("sport_num", "100");
            punch.put("food_num", "300");
            Backend.store.table("trends").add(punch);
        }
        FriendPageActivity page = page("2", "小红");
        View root = page.getWindow().getDecorView();
        page.findViewById(R.id.btn_diary).performClick();
        settle();
        waitFor(() -> text(root, R.id.totalFood).equals("已摄入 300大卡"));
        assertEquals("当前体重 54.8kg", text(root, R.id.nowWeight));
        // On someone else's diary the add-goal control is hidden, and so is the header nickname.
        assertFalse(root.findViewById(R.id.addGoal).isShown());
        assertFalse(root.findViewById(R.id.nickname).isShown());
        ListView list = (ListView) root.findViewById(R.id.listView);
        // A count of 1 shows that the private record was filtered out.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("打卡1", text(row, R.id.content));
        // a row bound again to a punch-in not for me to see shows nothing of the earlier one
        DailyFragmentAdapter both = new DailyFragmentAdapter(page, punches);
        assertEquals(View.GONE, both.getView(1, row, list).getVisibility());
        assertEquals(View.VISIBLE, both.getView(0, row, list).getVisibility());
        root.findViewById(R.id.nowWeight).performClick();
        // Tapping the weight on another user's diary must leave the diary fragment's weightPop
        // unset, so no editing popup is created.
        assertEquals(null, field(page.getSupportFragmentManager().getFragments().get(1), "weightPop"));
        root.findViewById(R.id.bodyData).performClick();
        BodyDataActivity body = next(page, BodyDataActivity.class);
        // The body-data screen opened from their diary shows their height and weight, not the
        // logged-in user's.
        waitFor(() -> text(body.getWindow().getDecorView(), R.id.height).equals("162"));
        assertEquals("54.8", text(body.getWindow().getDecorView(), R.id.weight));
        page.findViewById(R.id.btn_private).performClick();
        settle();
        assertTrue(root.findViewById(R.id.nickname).isShown());
    }

    @Test
    public void followsThemThenUnfollows() throws Exception {
        login("1");
        FriendPageActivity page = page("3", "王教练");
        View root = page.getWindow().getDecorView();
        root.findViewById(R.id.attentionHim).performClick();
        // The icon change and the stored follow relation are both checked, once after following
        // and once after unfollowing.
        waitFor(() -> icon(root, R.id.attentionHim) == R.drawable.show_xianghuguanzhu);
        assertTrue(Rows.follows("1", "3"));
        root.findViewById(R.id.attentionHim).performClick();
        waitFor(() -> icon(root, R.id.attentionHim) == R.drawable.mypage_attention_him);
        assertFalse(Rows.follows("1", "3"));
    }

    @Test
    public void theirDetails() throws Exception {
        login("1");
        FriendPageActivity page = page("2", "小红");
        page.findViewById(R.id.user_icon).performClick();
        FriendInfoActivity info = next(page, FriendInfoActivity.class);
        View root = info.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.nickname).equals("小红"));
        assertEquals("1993-08-20", text(root, R.id.birthday));
        assertEquals("162", text(root, R.id.height));
        assertEquals("女", text(root, R.id.sex));
        assertEquals("瑜伽爱好者", text(root, R.id.introduce));
        assertEquals("示例市", text(root, R.id.address));
    }

    @Test
    public void whomTheyFollowAndTheirFansWithFollowFromTheLists() throws Exception {
        login("3");
        // Clearing the viewer's portrait gives the fans list a row with no image to load.
        Backend.store.find("users", "userid", "3").put("userheadportrait", "");
        FriendPageActivity page = page("1", "小明");
        page.findViewById(R.id.attention_num).performClick();
        FriendAttentionActivity following = next(page, FriendAttentionActivity.class);
        ListView list = (ListView) following.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1);
        // The first data row sits after any header views, so the position is offset by the header
        // count.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("小红", text(row, R.id.nickname));
        // This icon marks a user the viewer does not follow yet; tapping it writes the follow from
        // 3 to 2.
        assertEquals(R.drawable.show_guanzhu, icon(row, R.id.fansstate));
        row.findViewById(R.id.fansstate).performClick();
        waitFor(() -> Rows.follows("3", "2"));
        settle();
        // bound again, the row keeps the new state
        assertEquals(R.drawable.show_yiguanzhu, icon(list.getAdapter().getView(list.getHeaderViewsCount(), row, list), R.id.fansstate));
        // a row that came without a flag follows
        JSONObject newbie = new JSONObject();
        newbie.put("id", "4");
        // The record has an id but no follow flag, and tapping its icon must still create a
        // follow.
        new AttentionAdapter(following, Arrays.asList((Object) newbie)).getView(0, null, list).findViewById(R.id.fansstate).performClick();
        waitFor(() -> Rows.follows("3", "4"));
        // a refresh that fails ends too
        unreachable("friendattention");
        pull(list);
        assertTrue(spinning(list));
        waitFor(() -> !spinning(list));

        page.findViewById(R.id.fans_num).performClick();
        FriendFansActivity fans = next(page, FriendFansActivity.class);
        ListView list2 = (ListView) fans.findViewById(R.id.listView);
        // The fans list has two rows, and the same failing-refresh check follows for friendfans.
        waitFor(() -> rows(list2) == 2);
        unreachable("friendfans");
        pull(list2);
        assertTrue(spinning(list2));
        waitFor(() -> !spinning(list2));
        // newest first: me (no follow icon, no portrait, no page of my own), then 小红, whose row
        // is bound again to me
        View her = list2.getAdapter().getView(list2.getHeaderViewsCount() + 1, null, list2);
        View me = list2.getAdapter().getView(list2.getHeaderViewsCount(), her, list2);
        assertEquals("王教练", text(me, R.id.nickname));
        // Because the row is bound to the viewer, the follow icon is cleared and tapping the
        // portrait starts no activity.
        assertEquals(null, ((ImageView) me.findViewById(R.id.fansstate)).getDrawable());
        me.findViewById(R.id.portrait).performClick();
        assertEquals(null, shadowOf(fans).getNextStartedActivity());
    }

    @Test
    public void theirPublicPhotosOpenTheirDetail() throws Exception {
        login("1");
        FriendPageActivity page = page("2", "小红");
        AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.gv_photo);
        // The grid holds one photo, and a tap passes that trend's id 101 to the detail screen.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(MyTrendDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("trendid"));
    }

    @Test
    public void theirCoursesOpenTheCoursePage() throws Exception {
        login("2");
        // Course 103 gets an empty photo, so its row must not keep the image or size left by
        // course 101.
        Backend.store.find("courses", "id", "103").put("coursephoto", "");
        FriendPageActivity page = page("1", "小明");
        // This button switches the page to the course list.
        page.findViewById(R.id.bnav_rg_enlargeroadmap_carpos_image).performClick();
        settle();
        ListView list = (ListView) page.findViewById(R.id.courseListView);
        waitFor(() -> rows(list) == 2);
        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        // A tap on the first data row passes course 101's id to the course page.
        list.performItemClick(row, first, first);
        Intent course = shadowOf(page).getNextStartedActivity();
        assertEquals(GroupCourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("101", course.getStringExtra("courseid"));
        // the row bound again to 103, which has no photo, keeps not 101's
        View photo = list.getAdapter().getView(first + 1, row, list).findViewById(R.id.coursephoto);
        // mUrl on the reused photo view must be cleared rather than left at 101's image address.
        assertEquals(null, field(photo, "mUrl"));
        // nor 101's full-width size: it is as big as a new row's
        View fresh = list.getAdapter().getView(first + 1, null, list).findViewById(R.id.coursephoto);
        assertEquals(fresh.getLayoutParams().width, photo.getLayoutParams().width);
        assertEquals(fresh.getLayoutParams().height, photo.getLayoutParams().height);
    }
}
