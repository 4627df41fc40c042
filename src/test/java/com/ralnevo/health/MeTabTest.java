/*
 * Robolectric tests of the Me tab: the diary's figures, chart and first-run mask; the private page
 * and its lists; the weight and goal popups; body data; weight history; profile editing;
 * recreation; and log-out. Each test logs a seeded user in, opens a screen and waits for
 * asynchronous answers with waitFor. It then checks both the views and the rows in Backend.store.
 * Private members such as popup windows and child fragments are reached through the reflective
 * field helper. Screens the app starts are built from the captured intent with next.
 */
package com.ralnevo.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;
import backend.Rows;

import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.constvalues.CommonConfig;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.ui.activity.AccountLoginActivity;
import com.ralnevo.health.ui.activity.AddGoalActivity;
import com.ralnevo.health.ui.activity.BodyDataActivity;
import com.ralnevo.health.ui.activity.ChangeSexActivity;
import com.ralnevo.health.ui.activity.DataConsumeActivity;
import com.ralnevo.health.ui.activity.FansActivity;
import com.ralnevo.health.ui.activity.GroupCourseActivity;
import com.ralnevo.health.ui.activity.MainActivity;
import com.ralnevo.health.ui.activity.MyTrendDetailActivity;
import com.ralnevo.health.ui.activity.MyWeightHistoryActivity;
import com.ralnevo.health.ui.activity.UserInfoActivity;
import com.ralnevo.ui.fragment.DailyFragment;
import com.ralnevo.ui.fragment.MeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

public class MeTabTest extends AppTest {

    @Before
    public void firstRunSeen() {
        // With the flag already "false", the diary's first-run mask stays hidden unless a test
        // clears these preferences, as the first diary test does.
        prefs().edit().putString(CommonConfig.IS_FIRST_DAILYFRAGMENT, "false").commit();
    }

    /**
     * The LEAD_DATA preferences file holds the first-run flag. commit() writes synchronously, so
     * the value is in place before an activity reads it.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LEAD_DATA", Context.MODE_PRIVATE);
    }

    /**
     * getDeclaredField sees only the fields declared on one class, so the loop climbs the
     * superclasses until a match is found. The nearest declaration wins when a subclass and its
     * parent share a name. setAccessible lets private fields be read. If no class up to Object
     * declares the name, NoSuchFieldException is thrown carrying that name.
     */
    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the intent the activity asked to start, checks its target class and builds that
     * class from the same intent. If nothing was started, the intent is null and the getComponent
     * call fails.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MainActivity meTab() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.tab_me).performClick();
        settle();
        return main;
    }

    /**
     * Reads the private popWindow field of a popup owner and returns the view inside it, so a test
     * can fill in and press the popup's fields.
     */
    private static View popup(Object owner) throws Exception {
        return ((PopupWindow) field(owner, "popWindow")).getContentView();
    }

    @Test
    public void theDiaryShowsTheDaysFiguresPunchinsAndWeightChart() throws Exception {
        // Clears the flag set in @Before, so the first-run mask appears in this test.
        prefs().edit().clear().commit();
        login("1");
        JSONObject punch = new JSONObject();
        punch.put("id", "900");
        punch.put("userid", "1");
        punch.put("type", "2");
        punch.put("ispublic", "1");
        punch.put("trendpicture", "punch1.png");
        punch.put("trendcontent", "今天的晨跑");
        // Stamped with today's date, so it counts toward the day's totals checked below: 250
        // burned and 400 eaten.
        punch.put("created_time", Rows.today() + " 06:30:00");
        punch.put("weight", "72.0");
        punch.put("sport_num", "250");
        punch.put("food_num", "400");
        punch.put("playcard_sport", "跑步");
        punch.put("playcard_food", "燕麦");
        Backend.store.table("trends").add(punch);
        View root = meTab().getWindow().getDecorView();
        waitFor(() -> text(root, R.id.totalSport).contains("250"));
        // 72.0 kg now, 74.0 at the first record, goal 68; bmr 10*72 + 6.25*175 - 5*36 + 5
        assertEquals("当前体重 72kg", text(root, R.id.nowWeight));
        assertEquals("已减 2kg", text(root, R.id.reduceWeight));
        assertEquals("距目标还剩 4kg", text(root, R.id.remainWeight));
        assertEquals("已摄入 400大卡", text(root, R.id.totalFood));
        // Birth year 1990 gives the age as this year minus 1990. At age 36 the sum is 720 +
        // 1093.75 - 180 + 5 = 1638.75, which rounds to 1639.
        assertTrue(text(root, R.id.bmr).contains(String.valueOf(Math.round(720 + 6.25 * 175 - 5 * (Integer.parseInt(Rows.today().substring(0, 4)) - 1990) + 5))));
        ListView list = (ListView) root.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The punch-in is the only row, and its created_time is shown as hour and minute only.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("跑步共消耗250大卡", text(row, R.id.sports));
        assertEquals("06:30", text(row, R.id.creatTime));
        ViewGroup chart = (ViewGroup) root.findViewById(R.id.line_area);
        // The weight chart is drawn as one child view of line_area, so the wait passes once that
        // child appears.
        waitFor(() -> chart.getChildCount() == 1);
        // the first-run mask: shown once, closed by a tap, remembered
        View mask = root.findViewById(R.id.layout_pop);
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals("false", prefs().getString(CommonConfig.IS_FIRST_DAILYFRAGMENT, null));
    }

    @Test
    public void switchesBetweenTheDiaryAndMyPageWithItsHeader() throws Exception {
        login("1");
        MainActivity main = meTab();
        // Views of the whole Me tab are looked up from the parent of me_frag, which reaches both
        // the diary's bmr and the private page's nickname.
        View root = (View) main.findViewById(R.id.me_frag).getParent();
        root.findViewById(R.id.btn_private).performClick();
        settle();
        assertTrue(root.findViewById(R.id.btn_private).isSelected());
        assertFalse(root.findViewById(R.id.bmr).isShown());
        waitFor(() -> text(root, R.id.nickname).equals("小明"));
        assertEquals("关注 1", text(root, R.id.attention_num));
        assertEquals("粉丝 2", text(root, R.id.fans_num));
        root.findViewById(R.id.attention_num).performClick();
        // Following and fans open the same screen and differ only in the _type extra: 1 for
        // following, 2 for fans, matching how FansActivity is built in the list tests.
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("_type"));
        root.findViewById(R.id.fans_num).performClick();
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("_type"));
        root.findViewById(R.id.user_icon).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.btn_diary).performClick();
        settle();
        assertTrue(root.findViewById(R.id.bmr).isShown());
    }

    @Test
    public void myPhotosOpenTheirDetail() throws Exception {
        login("1");
        MainActivity main = meTab();
        View root = (View) main.findViewById(R.id.me_frag).getParent();
        root.findViewById(R.id.btn_private).performClick();
        settle();
        AdapterView<?> grid = (AdapterView<?>) root.findViewById(R.id.gv_photo);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // The click passes no view; position 0 alone selects the photo, which maps to trend 103.
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MyTrendDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("trendid"));
        assertEquals("PhotoFragment", detail.getStringExtra("from"));
    }

    @Test
    public void aTeacherSeesTheCoursesHeTeaches() throws Exception {
        login("3");
        // Blanking course 102's photo sets up the recycled-row checks at the end of this test.
        Backend.store.find("courses", "id", "102").put("coursephoto", "");
        MainActivity main = meTab();
        View root = (View) main.findViewById(R.id.me_frag).getParent();
        root.findViewById(R.id.btn_private).performClick();
        settle();
        root.findViewById(R.id.bnav_rg_enlargeroadmap_carpos_image).performClick();
        settle();
        ListView list = (ListView) root.findViewById(R.id.courseListView);
        // Three courses are expected, not counting header and footer views. This is why the
        // positions below are offset by getHeaderViewsCount.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        list.performItemClick(row, first, first);
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupCourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("101", course.getStringExtra("courseid"));
        assertEquals("21天减脂训练营", course.getStringExtra("coursename"));
        // the row bound again to 102, which has no photo, keeps not 101's
        View photo = list.getAdapter().getView(first + 1, row, list).findViewById(R.id.coursephoto);
        assertNull(field(photo, "mUrl"));
        // nor 101's full-width size: it is as big as a new row's
        View fresh = list.getAdapter().getView(first + 1, null, list).findViewById(R.id.coursephoto);
        assertEquals(fresh.getLayoutParams().width, photo.getLayoutParams().width);
        assertEquals(fresh.getLayoutParams().height, photo.getLayoutParams().height);
    }

    @Test
    public void followingAndFansListsFollowAndUnfollow() throws Exception {
        login("1");
        FansActivity fans = Robolectric.buildActivity(FansActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansActivity.class).putExtra("_type", "2")).setup().get();
        ListView list = (ListView) fans.findViewById(R.id.listView);
        // Two fans are expected for user 1 once header and footer views are subtracted.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // newest first: 王教练 follows me (3), 小红 and I follow each other (2)
        View coach = list.getAdapter().getView(1, null, list);
        assertEquals("王教练", text(coach, R.id.nickname));
        coach.findViewById(R.id.fansstate).performClick();
        // Tapping the coach's state icon must make user 1 follow back. The wait polls the store
        // until Rows.follows("1", "3") is true.
        waitFor(() -> Rows.follows("1", "3"));
        settle();
        // getCreatedFromResId tells which drawable resource the icon was set from.
        assertEquals(R.drawable.show_xianghuguanzhu, shadowOf(((android.widget.ImageView) coach.findViewById(R.id.fansstate)).getDrawable()).getCreatedFromResId());
        // bound again, the row keeps the new state
        list.getAdapter().getView(1, coach, list);
        assertEquals(R.drawable.show_xianghuguanzhu, shadowOf(((android.widget.ImageView) coach.findViewById(R.id.fansstate)).getDrawable()).getCreatedFromResId());

        FansActivity following = Robolectric.buildActivity(FansActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansActivity.class).putExtra("_type", "1")).setup().get();
        ListView list2 = (ListView) following.findViewById(R.id.listView);
        // newest first: 王教练, whom I have just followed, then 小红
        waitFor(() -> list2.getAdapter().getCount() - list2.getHeaderViewsCount() - list2.getFooterViewsCount() == 2);
        // Position 2 is the second data row, 小红. Tapping her icon must turn Rows.follows("1", "2")
        // false.
        View friend = list2.getAdapter().getView(2, null, list2);
        assertEquals("小红", text(friend, R.id.nickname));
        friend.findViewById(R.id.fansstate).performClick();
        waitFor(() -> !Rows.follows("1", "2"));
    }

    /**
     * Counts data rows only: the adapter count minus header and footer views.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void aPulledRefreshOfTheFollowListEndsOnEveryAnswer() throws Exception {
        login("1");
        FansActivity following = Robolectric.buildActivity(FansActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansActivity.class).putExtra("_type", "1")).setup().get();
        ListView list = (ListView) following.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1);
        // 小红 unfollowed elsewhere: the refresh finds nobody
        Backend.store.table("follows").removeIf(row -> "1".equals(row.getString("userid")));
        // Each of the three pulls must show the spinner and then stop it, whether the answer is an
        // empty list, a faulty response or no connection. The last two must also show their
        // toasts.
        pull(list);
        assertTrue(spinning(list));
        waitFor(() -> rows(list) == 0);
        assertFalse(spinning(list));
        faulty("attention");
        pull(list);
        assertTrue(spinning(list));
        waitFor(() -> "系统异常,稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinning(list));
        unreachable("attention");
        pull(list);
        assertTrue(spinning(list));
        waitFor(() -> "请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinning(list));
    }

    @Test
    public void theCurrentAndGoalWeightPopupsSave() throws Exception {
        login("1");
        MainActivity main = meTab();
        View root = (View) main.findViewById(R.id.me_frag).getParent();
        waitFor(() -> !text(root, R.id.nowWeight).isEmpty());
        // Element 3 of MainActivity's private tabs array is read. Its diaryFragment field gives
        // the diary that owns the weight popups used below.
        Object diary = field(field(main, "tabs") instanceof Object[] ? ((Object[]) field(main, "tabs"))[3] : null, "diaryFragment");

        root.findViewById(R.id.nowWeight).performClick();
        // weightPop is itself an object whose popWindow field holds the PopupWindow, hence the two
        // reflective steps.
        View pop = popup(field(diary, "weightPop"));
        ((EditText) pop.findViewById(R.id.currentWeight)).setText("71.5");
        pop.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> text(root, R.id.nowWeight).equals("当前体重 71.5kg"));
        assertEquals("71.5", Backend.store.find("users", "userid", "1").getString("userweight"));

        root.findViewById(R.id.remainWeight).performClick();
        View goalPop = popup(field(diary, "goalWeightPop"));
        ((EditText) goalPop.findViewById(R.id.goalWeight)).setText("abc");
        goalPop.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> "系统异常,稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) goalPop.findViewById(R.id.goalWeight)).setText("65");
        goalPop.findViewById(R.id.saveBtn).performClick();
        // With the current weight at 71.5, a goal of 65 leaves 71.5 - 65 = 6.5.
        waitFor(() -> text(root, R.id.remainWeight).equals("距目标还剩 6.5kg"));
        assertEquals("65", Backend.store.find("users", "userid", "1").getString("goalweight"));
    }

    @Test
    public void theWeightGoalScreenDrawsTheChartAndChangesTheGoal() throws Exception {
        login("1");
        MainActivity main = meTab();
        View root = (View) main.findViewById(R.id.me_frag).getParent();
        waitFor(() -> !text(root, R.id.remainWeight).isEmpty());
        root.findViewById(R.id.addGoal).performClick();
        AddGoalActivity goal = next(main, AddGoalActivity.class);
        assertEquals("68", text(goal.getWindow().getDecorView(), R.id.goalWeight));
        ViewGroup chart = (ViewGroup) goal.findViewById(R.id.line_area);
        waitFor(() -> chart.getChildCount() == 1);
        goal.findViewById(R.id.goalWeight).performClick();
        View pop = popup(field(goal, "pop"));
        ((EditText) pop.findViewById(R.id.goalweight)).setText("66");
        pop.findViewById(R.id.ensure).performClick();
        waitFor(() -> text(goal.getWindow().getDecorView(), R.id.goalWeight).equals("66"));
        assertEquals("66", Backend.store.find("users", "userid", "1").getString("goalweight"));
        // Even a RESULT_CANCELED return must refresh the Me tab. The seeded weight 72.5 minus the
        // new goal 66 leaves 6.5.
        shadowOf(main).receiveResult(goal.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor(() -> text(root, R.id.remainWeight).equals("距目标还剩 6.5kg"));
    }

    @Test
    public void bodyDataIsReadAndSaved() throws Exception {
        login("1");
        MainActivity main = meTab();
        main.findViewById(R.id.bodyData).performClick();
        // BodyDataActivity is started for a result, so its intent comes from the for-result queue.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("0", intent.getStringExtra("kinds"));
        BodyDataActivity body = Robolectric.buildActivity(BodyDataActivity.class, intent).setup().get();
        waitFor(() -> text(body.getWindow().getDecorView(), R.id.Bust).equals("96"));
        assertEquals("25", text(body.getWindow().getDecorView(), R.id.Leg));
        ((EditText) body.findViewById(R.id.waistline)).setText("82");
        ((EditText) body.findViewById(R.id.weight)).setText("71.8");
        // A RoboMenuItem with sendBtn's id stands in for tapping the toolbar's send action.
        body.onOptionsItemSelected(new RoboMenuItem(R.id.sendBtn));
        waitFor(body::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(body).getResultCode());
        // The new weight travels back in the result intent and is also written to both the bodies
        // row and the user row.
        assertEquals("71.8", shadowOf(body).getResultIntent().getStringExtra("weight"));
        JSONObject saved = Backend.store.find("bodies", "userid", "1");
        assertEquals("82", saved.getString("waist"));
        assertEquals("71.8", Backend.store.find("users", "userid", "1").getString("userweight"));
    }

    @Test
    public void weightHistoryListsEachDaysWeight() throws Exception {
        login("1");
        MainActivity main = meTab();
        main.findViewById(R.id.weightHistory).performClick();
        MyWeightHistoryActivity history = next(main, MyWeightHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listView);
        // The adapter may still be null while the history loads, so the wait checks for it before
        // counting four data rows. The first data row holds the 74.0kg record.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("2026-12-10", text(row, R.id.day));
        assertEquals("74.0kg", text(row, R.id.weight));
    }

    @Test
    public void theCalorieExplanationOpens() throws Exception {
        login("1");
        MainActivity main = meTab();
        main.findViewById(R.id.dataConsume).performClick();
        DataConsumeActivity consume = next(main, DataConsumeActivity.class);
        assertTrue(text(consume.getWindow().getDecorView(), R.id.consume_need).contains("1.2"));
    }

    private static UserInfoActivity profile() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.nickname).equals("小明"));
        return info;
    }

    /**
     * Each profile row opens an AlertDialog whose view is a single EditText. This helper fills it,
     * presses the positive button and settles. A dialog with any other view would fail the cast.
     */
    private static void type(UserInfoActivity info, int row, String value) throws Exception {
        info.findViewById(row).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void editsTheProfile() throws Exception {
        login("1");
        UserInfoActivity info = profile();
        View root = info.getWindow().getDecorView();
        // The phone number is shown masked: the first three and last three digits around four
        // asterisks.
        assertEquals("138****001", text(root, R.id.tel));
        assertEquals("男", text(root, R.id.sex));
        type(info, R.id.rl_nickname, "大明");
        type(info, R.id.rl_height, "176");
        type(info, R.id.rl_weight, "70.5");
        type(info, R.id.rl_introduce, "周末骑行");
        // A seven-digit number is refused with a toast. The eleven-digit number that follows is
        // accepted and masked the same way.
        type(info, R.id.rl_tel, "1390000");
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        type(info, R.id.rl_tel, "13900000009");
        assertEquals("139****009", text(root, R.id.tel));
        info.findViewById(R.id.rl_birthday).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so month 2 is March and the saved birthday reads
        // 1991-3-4.
        date.updateDate(1991, 2, 4);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        info.findViewById(R.id.rl_sex).performClick();
        Intent sexIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        ChangeSexActivity sex = Robolectric.buildActivity(ChangeSexActivity.class, sexIntent).setup().get();
        sex.findViewById(R.id.woman).performClick();
        // The sex screen's own result code and intent are handed back to the profile, as the
        // platform would do when it finishes.
        shadowOf(info).receiveResult(sexIntent, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
        assertEquals("女", text(root, R.id.sex));
        info.onOptionsItemSelected(new RoboMenuItem(R.id.ensure));
        waitFor(info::isFinishing);
        JSONObject user = Backend.store.find("users", "userid", "1");
        assertEquals("大明", user.getString("nickname"));
        assertEquals("0", user.getString("usersex"));
        assertEquals("1991-3-4", user.getString("userbirthday"));
        assertEquals("176", user.getString("userheight"));
        assertEquals("70.5", user.getString("userweight"));
        assertEquals("周末骑行", user.getString("userintroduce"));
        assertEquals("13900000009", user.getString("tel"));
        // The portrait was not edited, so the saved row keeps head1.png.
        assertEquals("head1.png", user.getString("userheadportrait"));
    }

    @Test
    public void theProfileWaitsForItsLoadTakesOnlyANumberAsWeightAndSavesWithoutAPortrait() throws Exception {
        login("1");
        // With the profile's detail address unreachable the form never loads, and the ensure
        // action must then leave the screen open.
        unreachable("myInfo_detail");
        UserInfoActivity unloaded = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        settle();
        unloaded.onOptionsItemSelected(new RoboMenuItem(R.id.ensure));
        settle();
        assertFalse(unloaded.isFinishing());
        restoreAddresses();
        // An empty portrait checks that saving succeeds without one.
        Backend.store.find("users", "userid", "1").put("userheadportrait", "");
        UserInfoActivity info = profile();
        // A weight written with a unit is refused, and the shown weight stays at its loaded 72.5.
        type(info, R.id.rl_weight, "70kg");
        assertEquals("请输入正确的体重", ShadowToast.getTextOfLatestToast());
        assertEquals("72.5", text(info.getWindow().getDecorView(), R.id.weight));
        type(info, R.id.rl_nickname, "大明");
        info.onOptionsItemSelected(new RoboMenuItem(R.id.ensure));
        waitFor(info::isFinishing);
        assertEquals("大明", Backend.store.find("users", "userid", "1").getString("nickname"));
    }

    @Test
    public void theMeTabTakesBackItsTabsWhenTheScreenIsRecreated() throws Exception {
        login("1");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // recreate rebuilds MainActivity from saved state. Each restored MeFragment must then hold
        // exactly one DailyFragment among its child fragments, with no second one added beside the
        // restored one.
        screen.recreate();
        settle();
        for (Fragment tab : screen.get().getSupportFragmentManager().getFragments()) {
            if (tab instanceof MeFragment) {
                int diaries = 0;
                for (Fragment child : tab.getChildFragmentManager().getFragments()) {
                    diaries += child instanceof DailyFragment ? 1 : 0;
                }
                assertEquals(1, diaries);
            }
        }
        // The activity is taken through pause, stop and destroy before the test ends.
        screen.pause().stop().destroy();
    }

    @Test
    public void logsOut() throws Exception {
        login("1");
        MainActivity main = meTab();
        View root = (View) main.findViewById(R.id.me_frag).getParent();
        root.findViewById(R.id.btn_private).performClick();
        settle();
        root.findViewById(R.id.user_icon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // profile builds its own UserInfoActivity. The intent started from user_icon is kept only
        // to return the result to main.
        UserInfoActivity info = profile();
        info.findViewById(R.id.loginOff).performClick();
        assertTrue(info.isFinishing());
        assertNull(LoginInfo.getInstance(info).getUserid());
        // Handing the profile's result code back to main must make main start the account login
        // and finish itself.
        shadowOf(main).receiveResult(intent, shadowOf(info).getResultCode(), null);
        ListView accounts = (ListView) next(main, AccountLoginActivity.class).findViewById(R.id.lv_account);
        assertTrue(main.isFinishing());
        waitFor(() -> accounts.getAdapter().getCount() == 4);
    }
}
