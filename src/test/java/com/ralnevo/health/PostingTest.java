/*
 * Robolectric tests drive the photo, tagging, trend-release and punch-in screens end to end, then
 * check what lands in Backend.store and what the upload host serves. The helpers replay the
 * start-for-result chain by hand. open takes the next intent an activity started for a result,
 * builds that screen from it and records it in startedWith. back waits for the screen to finish
 * and feeds its result to the starter under the same intent. photo, tag and saveTags chain these
 * steps for the camera, tag-picker and save screens, so every open must be matched by a back, in
 * reverse order.
 */
package com.ralnevo.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import backend.Backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.ralnevo.health.constvalues.CommonConfig;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.TagBean;
import com.ralnevo.health.ui.activity.AddRecordActvity;
import com.ralnevo.health.ui.activity.AddTagActivity;
import com.ralnevo.health.ui.activity.ChangeHeadDialogActivity;
import com.ralnevo.health.ui.activity.FoodSelectedActivity;
import com.ralnevo.health.ui.activity.ReleaseActivity;
import com.ralnevo.health.ui.activity.ShowUrlActivity;
import com.ralnevo.health.ui.activity.SignInActivity;
import com.ralnevo.health.ui.activity.SignInMainActivity;
import com.ralnevo.health.ui.activity.SportRecordActvity;
import com.ralnevo.health.ui.activity.SportSelectedActivity;
import com.ralnevo.health.ui.activity.TagTypeActivity;
import com.ralnevo.health.ui.view.PictureTagLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds on AppTest, whose login, waitFor, settle and unreachable helpers every test here leans
 * on.
 */
public class PostingTest extends AppTest {

    /**
     * A fresh folder per test holds the album directory, so pictures one test writes there never
     * show up in another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The intent that started each screen opened by open(), to hand its result back. */
    private final Map<Activity, Intent> startedWith = new HashMap<Activity, Intent>();

    @Before
    public void setUp() throws Exception {
        // Points the album directory at the temporary folder; the album tests create their picture
        // entries there.
        System.setProperty("tusdk.album.dir", folder.newFolder("album").getAbsolutePath());
        // picUrl and tempfile are static, so they outlive a test within one JVM; clearing them
        // keeps each test's asserts on its own upload, and aFailedEditOrUploadStoresNoPhoto
        // expects picUrl to stay empty.
        ChangeHeadDialogActivity.picUrl = "";
        ChangeHeadDialogActivity.tempfile = null;
        // Every test runs as user 1; the stored trends' userid and the token lookup in
        // aPunchInWithNoSportAndNoFoodIsRefused depend on it.
        login("1");
    }

    // ---- helpers ----

    /** The screen that from started for a result, as the system would start it. */
    private <T extends Activity> T open(final Activity from, Class<T> type) throws Exception {
        // getNextStartedActivityForResult removes the entry it returns, so peeking first and then
        // taking means each open consumes exactly one start; a second open for the same start
        // would wait for a later one.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Fails at once if the starter opened a different screen from the one the caller expects.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // Building from the started intent passes its extras, such as type, to the new screen as
        // the system would.
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        // receiveResult matches the request code by the intent that started the child, so back
        // needs this exact intent later.
        startedWith.put(activity, started.intent);
        settle();
        return activity;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private void back(Activity from, Activity child) throws Exception {
        // The child's result code and intent are only final once it has called finish.
        waitFor(child::isFinishing);
        shadowOf(from).receiveResult(startedWith.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    private static void click(Activity activity, int id) throws Exception {
        // Only views in the activity's current layout can be clicked; findViewById returns null
        // otherwise and the click throws.
        activity.findViewById(id).performClick();
        // Lets work posted by the click run before the caller asserts or looks for a started
        // screen.
        settle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time both take the current uptime; meta state 0 means no modifier
        // keys are held.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Dispatch is synchronous, so the event can go back to the pool right after.
        event.recycle();
    }

    /** The rows of a screen's list, without its header and footers, once they have come. */
    private static ListAdapter rows(Activity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // Needs a list with a header or footer so its adapter is a HeaderViewListAdapter; waiting
        // for a non-empty wrapped adapter covers lists filled by an asynchronous load.
        waitFor(() -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Taps a sport or food row and confirms its popup after filling it in. */
    private static PopupWindow tapRow(Activity activity, int position) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // getView builds a fresh row from the wrapped adapter, so position counts data rows only;
        // the click goes to the row's rootView, which opens the popup.
        rows(activity).getView(position, null, list).findViewById(R.id.rootView).performClick();
        settle();
        // The popup's content view holds the picker or amount field and the ensure button that the
        // caller fills and clicks.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the photo at (x, y) and names the new tag: the listed tag at pick, or typed text. */
    private void tag(AddTagActivity addTag, float x, float y, int pick, String typed) throws Exception {
        View layout = addTag.findViewById(R.id.layout);
        // A down followed by an up at the same point makes a tap on the photo.
        touch(layout, MotionEvent.ACTION_DOWN, x, y);
        touch(layout, MotionEvent.ACTION_UP, x, y);
        TagTypeActivity tagType = open(addTag, TagTypeActivity.class);
        if (typed == null) {
            ListView list = (ListView) tagType.findViewById(R.id.listView);
            // Waits for the tag list to load before clicking into it.
            rows(tagType);
            // performItemClick counts header rows, so the data index pick is shifted by the header
            // count; with one header, pick 1 becomes position 2.
            int position = pick + list.getHeaderViewsCount();
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        } else {
            ((EditText) tagType.findViewById(R.id.tagType)).setText(typed);
            // The cancel button is the one that submits typed text, as the length check in
            // aPhotoIsTaggedWithAListedTagAndATypedOne shows.
            click(tagType, R.id.cancel);
        }
        // Returns the chosen tag to the tag screen, which adds it to the photo.
        back(addTag, tagType);
    }

    /** Takes a photo from caller's photo button with the camera; it is uploaded; returns the tag screen. */
    private AddTagActivity photo(Activity caller, int button) throws Exception {
        // The caller's photo button opens ChangeHeadDialogActivity for a result.
        click(caller, button);
        ChangeHeadDialogActivity change = open(caller, ChangeHeadDialogActivity.class);
        // After the camera upload, the change screen opens AddTagActivity for a result and stays
        // unfinished until saveTags hands the tags back.
        click(change, R.id.btn_camara);
        return open(change, AddTagActivity.class);
    }

    /** Saves the tags and hands the photo back through ChangeHeadDialogActivity to caller. */
    private void saveTags(Activity caller, AddTagActivity addTag) throws Exception {
        ChangeHeadDialogActivity change = null;
        // Looks for the change screen still waiting on the tag screen; the tests keep only one
        // unfinished at a time, and if there were several, the last one in HashMap order would
        // win.
        for (Activity activity : startedWith.keySet()) {
            if (activity instanceof ChangeHeadDialogActivity && !activity.isFinishing()) {
                change = (ChangeHeadDialogActivity) activity;
            }
        }
        // Save puts the tag list in the result and finishes the tag screen.
        shadowOf(addTag).clickMenuItem(R.id.save);
        // Results go back in reverse order of the opens: tag screen to change screen, then change
        // screen to caller.
        back(change, addTag);
        back(caller, change);
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Asserting 200 first makes a missing picture fail here rather than on reading an error
        // stream.
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        // readAllBytes needs Java 9 or later.
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    private static int post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        // With setDoOutput true, HttpURLConnection sends a POST carrying the form as its UTF-8
        // body.
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        // Returns only the state field of the JSON reply, which callers compare with
        // Backend.FAULT.
        return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), "UTF-8")).getIntValue("state");
    }

    private static JSONObject latestTrend() {
        // Index 0 is taken as the newest trend, so the test depends on the trends table keeping
        // newest first.
        return Backend.store.table("trends").get(0);
    }

    // ---- tests ----

    @Test
    public void theFirstRunHintIsDismissedOnceOnBothScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing LEAD_DATA makes both screens count as first runs, so their hints show.
        app.getSharedPreferences("LEAD_DATA", Context.MODE_PRIVATE).edit().clear().commit();
        SignInMainActivity main = Robolectric.buildActivity(SignInMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_pop).getVisibility());
        click(main, R.id.layout_pop);
        assertEquals(View.GONE, main.findViewById(R.id.layout_pop).getVisibility());
        // Tapping the hint hides it and stores the string "false" under the main screen's key.
        assertEquals("false", app.getSharedPreferences("LEAD_DATA", Context.MODE_PRIVATE).getString("IS_FIRST_SIGNINMAINACTIVITY", null));

        click(main, R.id.signin);
        // The sign-in screen has its own key, so its hint still shows after the main screen's was
        // dismissed.
        SignInActivity signIn = open(main, SignInActivity.class);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.layout_pop).getVisibility());
        click(signIn, R.id.layout_pop);
        // Fresh instances of both screens read the stored flags, so each hint must stay gone after
        // a restart, not just in the live views.
        assertEquals(View.GONE, Robolectric.buildActivity(SignInActivity.class).setup().get().findViewById(R.id.layout_pop).getVisibility());
        assertEquals(View.GONE, Robolectric.buildActivity(SignInMainActivity.class).setup().get().findViewById(R.id.layout_pop).getVisibility());
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploadedUnderItsKeyAndServed() throws Exception {
        // The type extra "1" is the one every photo test passes to ChangeHeadDialogActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeHeadDialogActivity.class).putExtra("type", "1");
        ChangeHeadDialogActivity change = Robolectric.buildActivity(ChangeHeadDialogActivity.class, intent).setup().get();
        click(change, R.id.btn_camara);
        // The camera path finishes the screen itself once the upload completes.
        waitFor(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        String key = ChangeHeadDialogActivity.picUrl;
        // The key must be thirteen digits followed by a 1; the key itself is the failure message.
        assertTrue(key, key.matches("\\d{13}1"));
        File taken = ChangeHeadDialogActivity.tempfile;
        // The camera picture is written into a folder named realtech_health.
        assertTrue(taken.getPath(), taken.getParentFile().getName().equals("realtech_health"));
        // The stored bytes must equal the taken file's bytes, and the same bytes must come back
        // over HTTP at the picture base URL plus the key.
        assertArrayEquals(Files.readAllBytes(taken.toPath()), Backend.store.images.get(key));
        assertArrayEquals(Files.readAllBytes(taken.toPath()), get(ConstUtil.qiniu_picUrl + key));
    }

    @Test
    public void aPhotoPickedFromTheAlbumIsEditedThenUploaded() throws Exception {
        File picked = new File(System.getProperty("tusdk.album.dir"), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        // The first four bytes are the start of the PNG signature; the rest is filler.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeHeadDialogActivity.class).putExtra("type", "1");
        ChangeHeadDialogActivity change = Robolectric.buildActivity(ChangeHeadDialogActivity.class, intent).setup().get();
        click(change, R.id.btn_photo);
        waitFor(change::isFinishing);
        // The editor hands back the picked album file itself as tempfile.
        assertEquals(picked.getAbsolutePath(), ChangeHeadDialogActivity.tempfile.getAbsolutePath());
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Backend.store.images.get(ChangeHeadDialogActivity.picUrl));
    }

    @Test
    public void aFailedEditOrUploadStoresNoPhoto() throws Exception {
        // The album's newest entry is a picture whose file is gone, so the editor ends with an error.
        File album = new File(System.getProperty("tusdk.album.dir"));
        // The link's target is never created, so the album lists an entry whose contents cannot be
        // read.
        Files.createSymbolicLink(new File(album, "gone.png").toPath(), new File(album, "deleted.png").toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeHeadDialogActivity.class).putExtra("type", "1");
        ChangeHeadDialogActivity change = Robolectric.buildActivity(ChangeHeadDialogActivity.class, intent).setup().get();
        click(change, R.id.btn_photo);
        // An editor error leaves the screen open instead of finishing it.
        assertFalse(change.isFinishing());

        // The upload host is made unreachable from here on, so the camera path gets as far as the
        // upload and fails there.
        unreachable("qiniu_upHost");
        click(change, R.id.btn_camara);
        // Waiting for either outcome keeps the test from hanging if the screen finishes instead;
        // the next assert tells which one happened.
        waitFor(() -> change.isFinishing() || "上传失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        // Neither failure may set a picture key or store any image.
        assertEquals("", ChangeHeadDialogActivity.picUrl);
        assertTrue(Backend.store.images.isEmpty());
    }

    @Test
    public void theUploadHostRefusesATokenItDidNotIssue() throws Exception {
        File file = folder.newFile("x.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The token has the name, signature and policy shape, with a signature the backend never
        // issued; the policy part is URL-safe Base64 of a JSON scope and deadline.
        String forged = "health:c2lnbg==:" + java.util.Base64.getUrlEncoder().encodeToString("{\"scope\":\"health\",\"deadline\":4102444800}".getBytes());
        // A final one-element array lets the callback hand its answer to the waitFor below.
        final ResponseInfo[] answer = new ResponseInfo[1];
        // Both zone addresses point at the test upload host, so the SDK sends the file nowhere
        // else.
        new UploadManager(new Configuration.Builder().zone(new Zone(new ServiceAddress(ConstUtil.qiniu_upHost),
                new ServiceAddress(ConstUtil.qiniu_upHost))).build()).put(file, "k1", forged, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                answer[0] = info;
            }
        }, null);
        waitFor(() -> answer[0] != null);
        // A forged token must get 401 and leave the image store empty.
        assertEquals(401, answer[0].statusCode);
        assertTrue(Backend.store.images.isEmpty());
    }

    @Test
    public void aPhotoIsTaggedWithAListedTagAndATypedOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTagActivity.class);
        AddTagActivity addTag = Robolectric.buildActivity(AddTagActivity.class, intent).setup().get();
        settle();
        int width = addTag.getWindowManager().getDefaultDisplay().getWidth();
        // The first tag sits a quarter of the width across and an eighth of the width down, and
        // takes listed tag 1.
        tag(addTag, width / 4f, width / 8f, 1, null);

        // Only ACTION_DOWN is sent here, and it still opens the tag screen.
        touch(addTag.findViewById(R.id.layout), MotionEvent.ACTION_DOWN, width / 2f, width / 2f);
        TagTypeActivity typed = open(addTag, TagTypeActivity.class);
        ((EditText) typed.findViewById(R.id.tagType)).setText("一二三四五六");
        click(typed, R.id.cancel);
        // Six characters are rejected with a too-long toast and the screen stays open for another
        // try.
        assertEquals("自定义标签过长,请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(typed.isFinishing());
        ((EditText) typed.findViewById(R.id.tagType)).setText("早餐");
        // Two characters pass the length check, so this submit finishes the screen.
        click(typed, R.id.cancel);
        back(addTag, typed);
        // One child view per tag: the listed one and the typed one.
        assertEquals(2, ((PictureTagLayout) addTag.findViewById(R.id.layout)).getChildCount());

        shadowOf(addTag).clickMenuItem(R.id.save);
        // Unchecked cast; the result carries the tag list under the listTagBean extra.
        List<TagBean> tags = (List<TagBean>) shadowOf(addTag).getResultIntent().getSerializableExtra("listTagBean");
        assertEquals(2, tags.size());
        // Listed pick 1 maps to row 1 of the tags table.
        assertEquals(Backend.store.table("tags").get(1).getString("name"), tags.get(0).getTagText());
        // x is stored as a string fraction of the width: width/4 gives "0.25" and width/2 gives
        // "0.5"; y is pinned as "0.13".
        assertEquals("0.25", tags.get(0).getTagX());
        assertEquals("0.13", tags.get(0).getTagY());
        assertEquals("早餐", tags.get(1).getTagText());
        assertEquals("0.5", tags.get(1).getTagX());
    }

    @Test
    public void theFooterOfAnEmptyTagListIsNoTag() throws Exception {
        // With the tags table empty, the list can only hold header or footer rows.
        Backend.store.table("tags").clear();
        TagTypeActivity tagType = Robolectric.buildActivity(TagTypeActivity.class).setup().get();
        ListView list = (ListView) tagType.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // Clicks every position the adapter reports; none of them may pick a tag and finish the
        // screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.performItemClick(null, i, i);
        }
        assertFalse(tagType.isFinishing());
    }

    @Test
    public void aPhotoTrendIsStoredAsTheLatestPublicTrend() throws Exception {
        SignInMainActivity main = Robolectric.buildActivity(SignInMainActivity.class).setup().get();
        AddTagActivity addTag = photo(main, R.id.takephoto);
        // Listed tag 0 at (20, 30), then a typed tag at (60, 90).
        tag(addTag, 20, 30, 0, null);
        tag(addTag, 60, 90, 0, "跑完了");
        saveTags(main, addTag);
        ReleaseActivity release = open(main, ReleaseActivity.class);
        ((EditText) release.findViewById(R.id.et_comment)).setText("雨后晨跑");
        ((EditText) release.findViewById(R.id.current_location)).setText("湖边步道");
        shadowOf(release).clickMenuItem(R.id.release);
        back(main, release);
        // main passes the release on as its own result, with type "1" marking a photo trend.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals("1", shadowOf(main).getResultIntent().getStringExtra("type"));

        JSONObject trend = latestTrend();
        assertEquals("1", trend.getString("userid"));
        assertEquals("1", trend.getString("type"));
        assertEquals("1", trend.getString("ispublic"));
        assertEquals("雨后晨跑", trend.getString("trendcontent"));
        assertEquals("湖边步道", trend.getString("trendaddress"));
        // trendpicture holds the upload key, so the stored image must exist under it.
        assertTrue(Backend.store.images.containsKey(trend.getString("trendpicture")));
        JSONArray tags = JSON.parseArray(trend.getString("picTag"));
        // picTag is stored as a JSON array string; listed pick 0 maps to row 0 of the tags table,
        // and the typed tag follows it.
        assertEquals(Backend.store.table("tags").get(0).getString("name"), tags.getJSONObject(0).getString("tagText"));
        assertEquals("跑完了", tags.getJSONObject(1).getString("tagText"));
        assertNotEquals(null, trend.getString("created_time"));
    }

    @Test
    public void aPunchInWithTwoSportsTwoFoodsWeightDateTimeAndPhotoIsStored() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        // Feeds a GPS location to the shadow LocationManager before the screen starts, so its
        // coordinates reach the trend.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        SignInMainActivity main = Robolectric.buildActivity(SignInMainActivity.class).setup().get();
        click(main, R.id.signin);
        SignInActivity signIn = open(main, SignInActivity.class);

        click(signIn, R.id.sportLayout);
        SportRecordActvity sports = open(signIn, SportRecordActvity.class);
        // Row 0 gets 45 minutes, with the hour left as the popup sets it.
        PopupWindow pop = tapRow(sports, 0);
        ((TimePicker) pop.getContentView().findViewById(R.id.timepicker)).setMinute(45);
        pop.getContentView().findViewById(R.id.ensure).performClick();
        pop = tapRow(sports, 1);
        ((TimePicker) pop.getContentView().findViewById(R.id.timepicker)).setHour(1);
        ((TimePicker) pop.getContentView().findViewById(R.id.timepicker)).setMinute(0);
        pop.getContentView().findViewById(R.id.ensure).performClick();
        settle();
        // The calorie total shown is the sum of both sport rows; the trend stores it later as
        // "690".
        assertEquals("690.0", ((TextView) sports.findViewById(R.id.dakashu)).getText().toString());
        shadowOf(sports).clickMenuItem(R.id.save);
        back(signIn, sports);

        click(signIn, R.id.foodLayout);
        AddRecordActvity foods = open(signIn, AddRecordActvity.class);
        pop = tapRow(foods, 0);
        ((EditText) pop.getContentView().findViewById(R.id.sheruliang)).setText("200");
        pop.getContentView().findViewById(R.id.ensure).performClick();
        pop = tapRow(foods, 2);
        ((EditText) pop.getContentView().findViewById(R.id.sheruliang)).setText("150");
        pop.getContentView().findViewById(R.id.ensure).performClick();
        settle();
        shadowOf(foods).clickMenuItem(R.id.save);
        back(signIn, foods);

        click(signIn, R.id.weightLayout);
        Dialog weight = ShadowDialog.getLatestDialog();
        ((NumberPicker) weight.findViewById(R.id.goalweight)).setValue(65);
        ((NumberPicker) weight.findViewById(R.id.goalweightdot)).setValue(5);
        weight.findViewById(R.id.confirm).performClick();

        click(signIn, R.id.date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 is the twelfth month, hence -12- in the stored
        // time.
        date.updateDate(2026, 11, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(signIn, R.id.time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7 and 5 are stored zero-padded as "07:05".
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The photo goes through the change screen and tag screen back into the sign-in screen.
        saveTags(signIn, photo(signIn, R.id.takephoto));
        ((EditText) signIn.findViewById(R.id.editContent)).setText("周末加练");
        ((EditText) signIn.findViewById(R.id.address)).setText("体育馆");
        // Toggling ifprivate makes the trend non-public: ispublic becomes "0".
        click(signIn, R.id.ifprivate);
        shadowOf(signIn).clickMenuItem(R.id.fabu);
        back(main, signIn);
        // A punch-in returns type "3" to main, while the stored trend's type is "2".
        assertEquals("3", shadowOf(main).getResultIntent().getStringExtra("type"));

        JSONObject trend = latestTrend();
        assertEquals("2", trend.getString("type"));
        assertEquals("0", trend.getString("ispublic"));
        assertEquals("周末加练", trend.getString("trendcontent"));
        assertEquals("体育馆", trend.getString("trendaddress"));
        // Selected names are joined with 、 in the order chosen.
        assertEquals("跑步、快走", trend.getString("playcard_sport"));
        assertEquals("米饭、鸡蛋", trend.getString("playcard_food"));
        assertEquals("690", trend.getString("sport_num"));
        assertEquals("448", trend.getString("food_num"));
        assertEquals("65.5", trend.getString("weight"));
        assertEquals("2026-12-20 07:05", trend.getString("time"));
        assertEquals("4", trend.getString("countday"));
        // Longitude is stored as positionX and latitude as positionY.
        assertEquals("121.5", trend.getString("positionX"));
        assertEquals("31.25", trend.getString("positionY"));
        // picUrl still holds the key of this test's only upload.
        assertEquals(ChangeHeadDialogActivity.picUrl, trend.getString("trendpicture"));
        assertTrue(Backend.store.images.containsKey(trend.getString("trendpicture")));
    }

    @Test
    public void theSportAndFoodListsAreSearched() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        click(signIn, R.id.sportLayout);
        SportRecordActvity sports = open(signIn, SportRecordActvity.class);
        // Before a search, the list shows every row of the sports table.
        assertEquals(Backend.store.table("sports").size(), rows(sports).getCount());
        EditText search = (EditText) sports.findViewById(R.id.searchIt);
        search.setText("跑");
        // onEditorAction runs the editor-action listener, which starts the search.
        search.onEditorAction(0);
        waitFor(() -> rows(sports).getCount() == 1);
        TextView row = (TextView) rows(sports).getView(0, null, null).findViewById(R.id.xiaohao);
        // The one match shows 300 kcal per 30 minutes.
        assertEquals("300大卡/30分钟", row.getText().toString());
        // cancelSearch brings back the full list.
        click(sports, R.id.cancelSearch);
        waitFor(() -> rows(sports).getCount() == Backend.store.table("sports").size());

        click(signIn, R.id.foodLayout);
        AddRecordActvity foods = open(signIn, AddRecordActvity.class);
        EditText foodSearch = (EditText) foods.findViewById(R.id.searchIt);
        foodSearch.setText("鸡");
        foodSearch.onEditorAction(0);
        // Two foods match; the first shows 144 kcal per 100 grams.
        waitFor(() -> rows(foods).getCount() == 2);
        assertEquals("144大卡/100克", ((TextView) rows(foods).getView(0, null, null).findViewById(R.id.xiaohao)).getText().toString());
    }

    @Test
    public void theSelectedSportsAndFoodsAreReviewedAndSaved() throws Exception {
        // With no stored coordinates, the trend's positionX is saved as an empty string.
        CommonConfig.latitude = CommonConfig.longitude = null;
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        click(signIn, R.id.sportLayout);
        SportRecordActvity sports = open(signIn, SportRecordActvity.class);
        // Row 2 is confirmed with the popup's default duration.
        PopupWindow pop = tapRow(sports, 2);
        pop.getContentView().findViewById(R.id.ensure).performClick();
        settle();
        click(sports, R.id.lookMySelect);
        SportSelectedActivity selected = open(sports, SportSelectedActivity.class);
        assertEquals("1", ((TextView) selected.findViewById(R.id.xiangshu)).getText().toString());
        // One item with the default 30 minutes gives 250.0.
        assertEquals("250.0", ((TextView) selected.findViewById(R.id.dakashu)).getText().toString());
        ListView list = (ListView) selected.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("游泳", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("30", ((TextView) row.findViewById(R.id.unitTime)).getText().toString());
        shadowOf(selected).clickMenuItem(R.id.save);
        back(sports, selected);
        // Saving in the review screen also finishes the sports screen, with the total and the list
        // as its result.
        assertTrue(sports.isFinishing());
        assertEquals("250.0", shadowOf(sports).getResultIntent().getStringExtra("sportCaluri"));
        assertEquals(1, ((List) shadowOf(sports).getResultIntent().getSerializableExtra("tempList")).size());

        click(signIn, R.id.foodLayout);
        AddRecordActvity foods = open(signIn, AddRecordActvity.class);
        // Row 4 at 300 grams shows 156.0, which works out to 52 kcal per 100 grams.
        pop = tapRow(foods, 4);
        ((EditText) pop.getContentView().findViewById(R.id.sheruliang)).setText("300");
        pop.getContentView().findViewById(R.id.ensure).performClick();
        settle();
        click(foods, R.id.lookMySelect);
        FoodSelectedActivity foodSelected = open(foods, FoodSelectedActivity.class);
        ListView foodList = (ListView) foodSelected.findViewById(R.id.listView);
        View foodRow = foodList.getAdapter().getView(0, null, foodList);
        assertEquals("苹果", ((TextView) foodRow.findViewById(R.id.name)).getText().toString());
        assertEquals("156.0", ((TextView) foodRow.findViewById(R.id.caluri)).getText().toString());
        shadowOf(foodSelected).clickMenuItem(R.id.save);
        back(foods, foodSelected);
        // foods reports one selected item to the sign-in screen.
        assertEquals("1", shadowOf(foods).getResultIntent().getStringExtra("totalItem"));
        back(signIn, foods);
        shadowOf(signIn).clickMenuItem(R.id.fabu);
        // Sports and foods with no photo are enough for the publish to go through and finish.
        waitFor(signIn::isFinishing);
        assertEquals("", latestTrend().getString("positionX"));
    }

    @Test
    public void theFoodsScreenOpenedOfflineLeavesNoLoadingDialog() throws Exception {
        // netWorkAbleUse is static; the finally block restores it so later tests are not left
        // offline.
        HealthApp.netWorkAbleUse = false;
        try {
            Robolectric.buildActivity(AddRecordActvity.class).setup();
            assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
            // The latest dialog is the loading dialog, which must not be left showing after the
            // offline toast.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            HealthApp.netWorkAbleUse = true;
        }
    }

    @Test
    public void aPunchInWithNoSportAndNoFoodIsRefused() throws Exception {
        // The count taken before publishing lets the end of the test check that nothing was added.
        int trends = Backend.store.table("trends").size();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        shadowOf(signIn).clickMenuItem(R.id.fabu);
        settle();
        // Publishing with no sport and no food shows this toast and keeps the screen open.
        assertEquals("请输入运动或者饮食", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        JSONObject user = Backend.store.find("users", "userid", "1");
        // Posting straight to trendCreate with user 1's stored token, type 2 and no sport or food
        // fields checks that the server refuses such a punch-in too.
        assertEquals(Backend.FAULT, post(ConstUtil.trendCreate, "userid=1&usertoken=" + user.getString("usertoken")
                + "&type=2&trendpicture=&ispublic=1&trendcontent=x&time=2026-12-2007:05"));
        // Neither the screen nor the direct post may add a trend.
        assertEquals(trends, Backend.store.table("trends").size());
    }

    @Test
    public void aTopicsTakePartButtonPostsAPhoto() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowUrlActivity.class).putExtra("type", "1");
        ShowUrlActivity topic = Robolectric.buildActivity(ShowUrlActivity.class, intent).setup().get();
        // The topic screen's take-part button starts the same photo, tag and save chain as main's
        // photo button.
        saveTags(topic, photo(topic, R.id.tv_button));
        ReleaseActivity release = open(topic, ReleaseActivity.class);
        ((EditText) release.findViewById(R.id.et_comment)).setText("参加话题");
        shadowOf(release).clickMenuItem(R.id.release);
        back(topic, release);
        // The release result reaches the topic screen, which passes on type "1" like main does.
        assertEquals("1", shadowOf(topic).getResultIntent().getStringExtra("type"));
        assertEquals("参加话题", latestTrend().getString("trendcontent"));
        assertEquals("1", latestTrend().getString("type"));
    }
}
