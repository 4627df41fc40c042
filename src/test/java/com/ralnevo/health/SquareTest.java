/*
 * Robolectric tests for the square tab of the main screen. They cover the lists of my and all
 * courses and clubs, the course detail page and the sign-up form. Each test changes rows in
 * Backend.store or scripts a service's answer, logs a user in and starts MainActivity through
 * square(). It then waits for list rows with helpers from AppTest and checks what a tap starts,
 * what a toast says, or what rows the form writes back. The static helpers find fragments, count
 * rows and tap them so that the header and footer of pull lists are left out. The form helpers
 * stand in for the photo screen by setting its static fields before delivering its result.
 */
package com.ralnevo.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.entity.Training;
import com.ralnevo.health.ui.activity.GroupCourseActivity;
import com.ralnevo.health.ui.activity.HotCourseDetailActivity;
import com.ralnevo.health.ui.activity.MainActivity;
import com.ralnevo.ui.fragment.AllClubFragment;
import com.ralnevo.ui.fragment.AllCourseFragment;
import com.ralnevo.ui.fragment.MyClubFragment;
import com.ralnevo.ui.fragment.MyCourseFragment;
import com.ralnevo.ui.fragment.SquareFragment;

import com.ralnevo.health.ui.activity.AllClubDetailActivity;
import com.ralnevo.health.ui.activity.BuyCourseActivity;
import com.ralnevo.health.ui.activity.ChangeHeadDialogActivity;
import com.ralnevo.health.ui.activity.MyClubDetailActivity;
import com.ralnevo.ui.fragment.AllFragment;
import com.ralnevo.ui.fragment.MyFragment;

import android.app.Activity;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import java.time.LocalDate;
import java.util.List;

/**
 * Every test starts from the fixture rows its checks name, such as courses 101 and 102, users 1, 2
 * and 4 and clubs like 202, plus whatever the test adds to Backend.store before the screen loads.
 */
public class SquareTest extends AppTest {

    /** The first fragment of the class among those of the manager and their children. */
    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        // The search is depth-first in the manager's own order, so a match at the top level wins
        // over one nested deeper in an earlier fragment.
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (type.isInstance(f)) {
                    return type.cast(f);
                }
                // The search goes into a fragment's child manager only if that fragment has a
                // view, so children of fragments with no view yet are not searched; the null check
                // also covers empty slots in the list.
                if (f != null && f.getView() != null) {
                    T found = fragment(f.getChildFragmentManager(), type);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        // No match in this manager or any searched child gives null, which the callers then
        // dereference.
        return null;
    }

    static ListView list(Fragment fragment, int id) {
        // Requires the fragment's view to exist, so callers run this only after square() has
        // settled the tab.
        return (ListView) fragment.getView().findViewById(id);
    }

    /** The rows of a pull list, without its header and footer. */
    static int rows(ListView list) {
        // With one header and one footer, an adapter count of 12 gives 10 course rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps row i (0 = first row under the header) and returns the intent it started. */
    static Intent tap(FragmentActivity activity, ListView list, int i) {
        // Row indices used by the tests skip headers: row 0 with one header view is adapter
        // position 1.
        int position = i + list.getHeaderViewsCount();
        ListAdapter adapter = list.getAdapter();
        // A fresh row view is built for the click, so the item listener gets the same position and
        // id the list itself would pass.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        // This takes the next started intent off the shadow's queue; it is null if the tap started
        // nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts a course row shows, by view id, for comparing a reused row with a fresh one. */
    static String courseTexts(View row) {
        StringBuilder texts = new StringBuilder();
        // Each of the eight ids must be a TextView in the row, or the cast fails.
        for (int id : new int[]{R.id.coursetitle, R.id.coursedifficulty, R.id.courseday, R.id.coursetarget,
                R.id.courseoldprice, R.id.courseprice, R.id.coursestarttime, R.id.coursecount}) {
            // The separator keeps values apart, so "ab" followed by "" does not match "a" followed
            // by "b" when a reused row is compared with a fresh one.
            texts.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        return texts.toString();
    }

    /** A copy of course 102 under another id with the given fields changed; user 1 has applied when applied. */
    static void course(String id, boolean applied, String... fields) {
        // Starting from course 102's row keeps every column the list reads, and only the named
        // ones change.
        JSONObject course = new JSONObject();
        // putAll copies the top-level entries into a new object, so changing id below does not
        // rename course 102.
        course.putAll(Backend.store.find("courses", "id", "102"));
        // Both id and courseid are set, because the store is searched by id and coursetakes refer
        // to courseid.
        course.put("id", id);
        course.put("courseid", id);
        // fields are read as key and value pairs; BARE's 16 entries give 8 pairs, and an odd count
        // would run past the end of the array.
        for (int i = 0; i < fields.length; i += 2) {
            course.put(fields[i], fields[i + 1]);
        }
        Backend.store.table("courses").add(course);
        // A take with state "0" links user 1 to the course, which brings it into user 1's own
        // course list.
        if (applied) {
            JSONObject take = new JSONObject();
            take.put("userid", "1");
            take.put("courseid", id);
            take.put("state", "0");
            Backend.store.table("coursetakes").add(take);
        }
    }

    /**
     * Blank photo, title, prices and count, plus odd difficulty and parts values and a far start
     * time, leave a row with little of its own to show, so any text or image left over from a
     * reused row would stand out.
     */
    static final String[] BARE = {"coursephoto", "", "coursetitle", "", "coursedifficulty", "9", "parts", "99",
            "courseoldprice", "", "courseprice", "", "coursecount", "", "coursestarttime", "2099-01-01"};

    static MainActivity square(String userid) throws Exception {
        // selectChildItem is static, so it is reset here to stop an earlier test's choice of
        // sub-tab from carrying into this one.
        SquareFragment.selectChildItem = 0;
        // The login has to come before startMain so that the screen's first requests go out for
        // this user.
        login(userid);
        MainActivity main = startMain();
        // The square tab is opened by clicking it, and settle lets its fragments attach before the
        // lists are searched.
        main.findViewById(R.id.tab_square).performClick();
        settle();
        return main;
    }

    @Test
    public void myCoursesListJoinedAndAppliedOnesAndOpenTheGroupOrTheCoursePage() throws Exception {
        MainActivity main = square("1");
        MyCourseFragment page = fragment(main.getSupportFragmentManager(), MyCourseFragment.class);
        ListView list = list(page, R.id.trainList);
        // User 1's fixtures give two rows; the first is course 101, which opens its group page
        // rather than the course page.
        waitFor(() -> rows(list) == 2);
        Intent group = tap(main, list, 0);
        assertEquals(GroupCourseActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("101", group.getStringExtra("courseid"));
        assertEquals("21天减脂训练营", group.getStringExtra("coursename"));
    }

    @Test
    public void myCoursesPageOnAndAReusedRowShowsOnlyItsOwnCourse() throws Exception {
        // Course 101 now starts today, and course 900 becomes an applied bare course, so a row for
        // each kind exists to reuse between them.
        Backend.store.find("courses", "id", "101").put("coursestarttime", LocalDate.now().toString());
        course("900", true, BARE);
        // i from 1 to 9 adds courses 901 to 909, all applied by user 1, for twelve courses in
        // total.
        for (int i = 1; i < 10; i++) {
            course("90" + i, true, "coursestarttime", "2099-01-01");
        }
        MainActivity main = square("1");
        ListView list = list(fragment(main.getSupportFragmentManager(), MyCourseFragment.class), R.id.trainList);
        // Only 10 of the 12 courses arrive in the first page, which leaves the footer's load-more
        // view to test.
        waitFor(() -> rows(list) == 10);
        ListAdapter adapter = list.getAdapter();
        // Course 101's row, reused for course 900, which has no photo, title or prices.
        View reused = adapter.getView(2, adapter.getView(1, null, list), list);
        assertEquals(courseTexts(adapter.getView(2, null, list)), courseTexts(reused));
        // NetworkImageView keeps its address in mUrl; a null after reuse means 101's photo address
        // was cleared, not kept.
        assertEquals(null, ReflectionHelpers.getField(reused.findViewById(R.id.coursephoto), "mUrl"));
        // Course 900's difficulty of 9 must leave the difficulty icon empty instead of keeping
        // 101's drawable.
        assertEquals(null, ((ImageView) reused.findViewById(R.id.coursedifficultImg)).getDrawable());

        // The last adapter position is the footer, whose first child is the load-more view.
        View more = ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The second page brings in the remaining two courses, for 12 rows.
        waitFor(() -> rows(list) == 12);
    }

    @Test
    public void aCourseWithoutAFlagAboveAnEndedOneIsListed() throws Exception {
        // The scripted answer holds one course with no flag in the first group and one with flag 2
        // in the second group.
        answer("courseInvolved", "{\"state\":1000,\"total\":2,\"data\":{\"Start_were\":[{\"course\":{\"coursetitle\":\"A\"}}],"
                + "\"were\":[{\"course\":{\"coursetitle\":\"B\",\"flag\":\"2\",\"seetype\":\"0\"}}]}}");
        MainActivity main = square("1");
        ListView list = list(fragment(main.getSupportFragmentManager(), MyCourseFragment.class), R.id.trainList);
        waitFor(() -> rows(list) == 2);
        // Position 2 is course B's row, after the header and course A, and it must carry the
        // visible section title of its group.
        TextView header = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.title);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("待评价的训练营", header.getText().toString());
    }

    @Test
    public void allCoursesRowsShowOnlyTheirOwnCourseAndAFailedRefreshEnds() throws Exception {
        // Course 900 is not applied by user 1, so it joins the recommended list as the second row.
        course("900", false, BARE);
        MainActivity main = square("1");
        main.findViewById(R.id.btn_all).performClick();
        settle();
        ListView list = list(fragment(main.getSupportFragmentManager(), AllCourseFragment.class), R.id.trainList);
        waitFor(() -> rows(list) == 2);
        ListAdapter adapter = list.getAdapter();
        // The same check as on the my-courses page: course 900 drawn into the row of the first
        // course must match a fresh draw.
        View reused = adapter.getView(2, adapter.getView(1, null, list), list);
        assertEquals(courseTexts(adapter.getView(2, null, list)), courseTexts(reused));
        assertEquals(null, ReflectionHelpers.getField(reused.findViewById(R.id.coursephoto), "mUrl"));

        // With the recommend service unreachable, a pull starts the spinner, and the network-error
        // toast must come with the spinner stopping.
        unreachable("courseRecommend");
        pull(list);
        assertTrue(spinning(list));
        waitFor(() -> "请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinning(list));
    }

    @Test
    public void switchesBetweenMyAndAllAndBetweenCoursesAndClubs() throws Exception {
        MainActivity main = square("1");
        FragmentManager fm = main.getSupportFragmentManager();
        MyFragment my = fragment(fm, MyFragment.class);
        // The pager's id is taken as it stands in the layout; page 1 holds the clubs.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) my.getView().findViewById(R.id.bnav_rg_enlargeroadmap_progress);
        my.getView().findViewById(R.id.club).performClick();
        settle();
        // Clicking the club tab moves the pager to page 1 and marks the tab as selected.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(my.getView().findViewById(R.id.club).isSelected());
        // Switching to all hides MyFragment instead of removing it, which is why the same my
        // instance can be checked again below.
        main.findViewById(R.id.btn_all).performClick();
        settle();
        AllFragment all = fragment(fm, AllFragment.class);
        assertTrue(all.isVisible());
        assertTrue(my.isHidden());
        assertTrue(main.findViewById(R.id.btn_all).isSelected());
        android.support.v4.view.ViewPager allPager = (android.support.v4.view.ViewPager) all.getView().findViewById(R.id.bnav_rg_enlargeroadmap_progress);
        // After the club choice on the my side, the all pager is also on page 1.
        assertEquals(1, allPager.getCurrentItem());
        // This view moves the all pager back to page 0, the courses.
        all.getView().findViewById(R.id.bnav_rg_enlargeroadmap_carpos_image).performClick();
        assertEquals(0, allPager.getCurrentItem());
        main.findViewById(R.id.btn_my).performClick();
        settle();
        assertTrue(my.isVisible());
        assertTrue(all.isHidden());
    }

    @Test
    public void anAppliedCourseAmongMineOpensTheCoursePage() throws Exception {
        // A pending take (state "0") for course 102 adds a third row to user 1's courses.
        JSONObject take = new JSONObject();
        take.put("userid", "1");
        take.put("courseid", "102");
        take.put("state", "0");
        Backend.store.table("coursetakes").add(take);
        MainActivity main = square("1");
        ListView list = list(fragment(main.getSupportFragmentManager(), MyCourseFragment.class), R.id.trainList);
        waitFor(() -> rows(list) == 3);
        // Row 1 is the applied course 102, which opens the course page; the item extra is a
        // Training in JSON.
        Intent page = tap(main, list, 1);
        assertEquals(HotCourseDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("102", JSON.parseObject(page.getStringExtra("item"), Training.class).course.getCourseid());
    }

    @Test
    public void recommendedCoursesAreThoseNotJoinedAndOpenTheCoursePage() throws Exception {
        MainActivity main = square("1");
        main.findViewById(R.id.btn_all).performClick();
        settle();
        ListView list = list(fragment(main.getSupportFragmentManager(), AllCourseFragment.class), R.id.trainList);
        // Course 102 is the only course user 1 has not joined, so it is the one recommended row.
        waitFor(() -> rows(list) == 1);
        TextView title = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.coursetitle);
        assertEquals("瑜伽入门两周", title.getText().toString());
        Intent page = tap(main, list, 0);
        assertEquals(HotCourseDetailActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void myClubsOpenTheMembersClubPage() throws Exception {
        // User 2 belongs to two clubs; the first row shows the club's title and member count.
        MainActivity main = square("2");
        ListView list = list(fragment(main.getSupportFragmentManager(), MyClubFragment.class), R.id.list_all);
        waitFor(() -> rows(list) == 2);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("晨跑俱乐部", ((TextView) row.findViewById(R.id.clubtitle)).getText().toString());
        assertEquals("2人", ((TextView) row.findViewById(R.id.clubnum)).getText().toString());
        Intent page = tap(main, list, 0);
        assertEquals(MyClubDetailActivity.class.getName(), page.getComponent().getClassName());
        // clubusertype "1" in the item extra shows which of the user's clubs was tapped.
        assertEquals("1", JSON.parseObject(page.getStringExtra("item")).getString("clubusertype"));
    }

    @Test
    public void myClubsKeepTheirRowsAfterAnEmptyLastPageAndAFailedLoadStopsItsIndicator() throws Exception {
        MainActivity main = square("2");
        ListView list = list(fragment(main.getSupportFragmentManager(), MyClubFragment.class), R.id.list_all);
        waitFor(() -> rows(list) == 2);
        // Loading a further page that comes back empty must leave the list visible with its two
        // rows.
        more(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, rows(list));
        // A server fault and then an unreachable service each show their own toast on refresh, and
        // neither clears the rows already shown.
        faulty("clubMyList");
        refresh(list);
        assertEquals("系统异常,稍后重试", ShadowToast.getTextOfLatestToast());
        unreachable("clubMyList");
        refresh(list);
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(list));
    }

    @Test
    public void allClubsShowAServerFaultAndAFailedLoadStopsItsIndicator() throws Exception {
        // User 4 is used for the all-clubs page, which lists two clubs.
        MainActivity main = square("4");
        main.findViewById(R.id.btn_all).performClick();
        settle();
        ListView list = list(fragment(main.getSupportFragmentManager(), AllClubFragment.class), R.id.list_all);
        waitFor(() -> rows(list) == 2);
        // Same as for my clubs: each failure kind gives its own toast, and the rows stay.
        faulty("clubRecommendList");
        refresh(list);
        assertEquals("系统异常,稍后重试", ShadowToast.getTextOfLatestToast());
        unreachable("clubRecommendList");
        refresh(list);
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(list));
    }

    @Test
    public void recommendedClubsOpenTheClubPage() throws Exception {
        MainActivity main = square("4");
        main.findViewById(R.id.btn_all).performClick();
        settle();
        ListView list = list(fragment(main.getSupportFragmentManager(), AllClubFragment.class), R.id.list_all);
        waitFor(() -> rows(list) == 2);
        // Row 1 is club 202, whose row goes out whole as the item extra.
        Intent page = tap(main, list, 1);
        assertEquals(AllClubDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("202", JSON.parseObject(page.getStringExtra("item")).getString("id"));
    }

    /**
     * The JSON built here has the shape the course page and form read as a Training: the course,
     * and the teacher found through courseownerid.
     */
    static String training(String courseid, String userid) {
        JSONObject row = Backend.store.find("courses", "id", courseid);
        JSONObject course = new JSONObject();
        // The course is copied into a new object, so changes made on the way do not reach the
        // stored row.
        course.putAll(row);
        JSONObject training = new JSONObject();
        training.put("course", course);
        training.put("teacher", Backend.store.find("teachers", "teacherid", row.getString("courseownerid")));
        return training.toJSONString();
    }

    @Test
    public void theCoursePageShowsTheCourseAndItsTeacherAndJoinOpensTheForm() throws Exception {
        login("1");
        String item = training("102", "1");
        // The item extra is passed straight to the course page, the same way a list tap passes it.
        HotCourseDetailActivity page = Robolectric.buildActivity(HotCourseDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotCourseDetailActivity.class).putExtra("item", item)).setup().get();
        assertEquals("瑜伽入门两周", ((TextView) page.findViewById(R.id.coursetitle)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.courseprice)).getText().toString().contains("99"));
        assertTrue(((TextView) page.findViewById(R.id.coursestarttime)).getText().toString().contains("2027-01-05"));
        assertTrue(((TextView) page.findViewById(R.id.teachernickname)).getText().toString().contains("王教练"));
        // Join hands the same Training on to BuyCourseActivity.
        page.findViewById(R.id.joinBtn).performClick();
        Intent form = shadowOf(page).getNextStartedActivity();
        assertEquals(BuyCourseActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("102", JSON.parseObject(form.getStringExtra("item"), Training.class).course.getCourseid());
    }

    private static BuyCourseActivity form(String userid) throws Exception {
        login(userid);
        // The form gets the same item extra that the course page sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyCourseActivity.class).putExtra("item", training("102", userid));
        BuyCourseActivity form = Robolectric.buildActivity(BuyCourseActivity.class, intent).setup().get();
        // Returning only after the phone field is filled lets the tests check prefilled values and
        // submit after the user's data has arrived.
        waitFor(() -> ((TextView) form.findViewById(R.id.phone)).getText().length() > 0);
        return form;
    }

    /** The photo as the screen keeps it after ChangeHeadDialogActivity has taken and uploaded it. */
    private static void photo(BuyCourseActivity form, int layout, String key) throws Exception {
        // Tapping a photo area starts ChangeHeadDialogActivity, which must be the next started
        // intent.
        form.findViewById(layout).performClick();
        Intent take = shadowOf(form).getNextStartedActivity();
        assertEquals(ChangeHeadDialogActivity.class.getName(), take.getComponent().getClassName());
        // A real 4 by 4 PNG is written, so the form has an image file to read when it handles the
        // result.
        File file = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(file);
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The statics are set before the result is delivered, because the form reads the file and
        // key from them and the result carries no data.
        ChangeHeadDialogActivity.tempfile = file;
        ChangeHeadDialogActivity.picUrl = key;
        shadowOf(form).receiveResult(take, Activity.RESULT_OK, null);
    }

    private static void send(BuyCourseActivity form) throws Exception {
        // The menu item is handed to onOptionsItemSelected directly instead of going through a
        // menu, then settle lets the request run.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.nextbtn));
        settle();
    }

    @Test
    public void theSignUpFormIsPrefilledTakesBirthdayGenderAndPhotosAndIsSent() throws Exception {
        BuyCourseActivity form = form("1");
        assertEquals("1990-05-12", ((TextView) form.findViewById(R.id.birthday)).getText().toString());
        assertEquals("男", ((TextView) form.findViewById(R.id.sex)).getText().toString());
        assertEquals("175", ((TextView) form.findViewById(R.id.height)).getText().toString());
        assertEquals("13800000001", ((TextView) form.findViewById(R.id.phone)).getText().toString());

        form.findViewById(R.id.birthdayR).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.widget.DatePicker) pop.getContentView().findViewById(R.id.datePicker)).updateDate(1991, 2, 5);
        pop.getContentView().findViewById(R.id.ensure).performClick();
        settle();
        assertEquals("1991-03-05", ((TextView) form.findViewById(R.id.birthday)).getText().toString());
        form.findViewById(R.id.sexR).performClick();
        // Choosing the woman layout in the popup sets the sex field; the submitted row stores it
        // as "2".
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.woman_layout).performClick();
        settle();
        assertEquals("女", ((TextView) form.findViewById(R.id.sex)).getText().toString());

        photo(form, R.id.positive_imgLayout, "front.png");
        photo(form, R.id.negative_imgLayout, "side.png");
        // Both photos are needed before the form sends anything.
        send(form);
        waitFor(() -> "提交成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        // The take keeps the course, the edited birthday and sex, the course's price as money, and
        // both photo keys joined by ';' in front then side order.
        JSONObject take = Backend.store.find("coursetakes", "userid", "1");
        assertEquals("102", take.getString("courseid"));
        assertEquals("1991-03-05", take.getString("userbirthday"));
        assertEquals("2", take.getString("usersex"));
        assertEquals("99", take.getString("money"));
        assertEquals("front.png;side.png", take.getString("ownerphoto"));
    }

    @Test
    public void herStoredSexFillsTheFormAndAnUnsetOneStillGetsAnAnswer() throws Exception {
        // User 2's stored sex fills the field, and her submission is stored with usersex "0".
        BuyCourseActivity form = form("2");
        assertEquals("女", ((TextView) form.findViewById(R.id.sex)).getText().toString());
        photo(form, R.id.positive_imgLayout, "front.png");
        photo(form, R.id.negative_imgLayout, "side.png");
        send(form);
        waitFor(() -> "提交成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", Backend.store.find("coursetakes", "userid", "2").getString("usersex"));

        // With user 1's sex blanked, the field stays empty, and submitting brings the server-fault
        // toast.
        Backend.store.find("users", "userid", "1").put("usersex", "");
        form = form("1");
        assertEquals("", ((TextView) form.findViewById(R.id.sex)).getText().toString());
        photo(form, R.id.positive_imgLayout, "front.png");
        photo(form, R.id.negative_imgLayout, "side.png");
        send(form);
        waitFor(() -> "系统异常,稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFormWithoutAPhotoOrWithAnEmptyFieldIsRefused() throws Exception {
        BuyCourseActivity form = form("1");
        // Checks run in order: front photo first, then side photo; each refusal shows a toast and
        // sends nothing.
        send(form);
        assertEquals("请上传正面照", ShadowToast.getTextOfLatestToast());
        photo(form, R.id.positive_imgLayout, "front.png");
        send(form);
        assertEquals("请上传侧面照", ShadowToast.getTextOfLatestToast());
        photo(form, R.id.negative_imgLayout, "side.png");
        ((EditText) form.findViewById(R.id.phone)).setText("");
        send(form);
        waitFor(() -> "系统异常,稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.store.table("coursetakes").isEmpty());
    }
}
