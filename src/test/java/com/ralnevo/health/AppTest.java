package com.ralnevo.health;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.ui.activity.MainActivity;
import com.ralnevo.health.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the backend replacement runs on loopback, reset to its seed before
 * each test, and the app's answers are waited for on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void resetBackend() {
        Backend.reset();
        LoginInfo.getInstance(RuntimeEnvironment.getApplication()).logout(RuntimeEnvironment.getApplication());
    }

    /** Logs the seed user in, as the login screen does after the backend's answer. */
    public static void login(String userid) {
        JSONObject user = Backend.store.find("users", "userid", userid);
        Backend.store.login(user);
        LoginInfo.getInstance(RuntimeEnvironment.getApplication()).update(RuntimeEnvironment.getApplication(),
                userid, user.getString("type"), user.getString("usertoken"), user.getString("rongtoken"),
                user.getString("isNewUser"), user.getString("nickname"), user.getString("userheadportrait"));
    }

    private static ActivityController<MainActivity> main;

    /** The main screen of the logged-in user, with its first answers in; it closes after the test. */
    public static MainActivity startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return main.get();
    }

    /** Brings the main screen back to the front, as on return from a screen it opened. */
    public static void resumeMain() throws Exception {
        main.pause().resume();
        settle();
    }

    private static final Map<String, Object> moved = new HashMap<String, Object>();

    /**
     * Points a ConstUtil address at a path the backend doesn't serve, so the app's request fails
     * as on a network error (HTTP 404), until the test ends.
     */
    public static void unreachable(String address) throws Exception {
        point(address, System.getProperty("health.host").replace("/Admin/", "/offline/"));
    }

    /** Points a ConstUtil address at an endpoint the backend doesn't have: it answers state 1004. */
    public static void faulty(String address) throws Exception {
        point(address, System.getProperty("health.host") + "missing");
    }

    /**
     * Points a ConstUtil address at a fixed answer that the backend's endpoints never give (an
     * empty body, or data without one of its parts), served with HTTP 200 from its picture store.
     */
    public static void answer(String address, String body) throws Exception {
        Backend.store.images.put(address, body.getBytes("UTF-8"));
        point(address, System.getProperty("health.images") + address);
    }

    private static void point(String address, String url) throws Exception {
        Field field = ConstUtil.class.getField(address);
        if (!moved.containsKey(address)) {
            moved.put(address, field.get(null));
        }
        field.set(null, url);
    }

    @After
    public void restoreAddresses() throws Exception {
        for (Map.Entry<String, Object> address : moved.entrySet()) {
            ConstUtil.class.getField(address.getKey()).set(null, address.getValue());
        }
        moved.clear();
    }

    /** One main screen at a time, as in the app: its tabs' shared pages go with it. */
    @After
    public void closeMain() {
        Utility.cancelLoadingDialog();
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    /** Gives the app's requests a moment and delivers their answers. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Drags the view down and lets go, as a user pulls a list to refresh it. */
    public static void pull(View view) {
        long now = SystemClock.uptimeMillis();
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            view.onTouchEvent(MotionEvent.obtain(now, now, touch[0], 10, touch[1], 0));
        }
    }

    /** Pulls the list to refresh it: it spins until the answer (if a request is sent), then stops. */
    public static void refresh(ListView list) throws Exception {
        pull(list);
        if (HealthApp.netWorkAbleUse) {
            assertTrue(spinning(list));
        }
        waitFor(() -> !spinning(list));
    }

    /** Taps the list's 查看更多 footer and waits until its indicator stops. */
    public static void more(ListView list) throws Exception {
        ReflectionHelpers.<View>getField(list, "mFooterText").performClick();
        waitFor(() -> !spinning(list));
    }

    /** Whether the list still shows its refresh or load-more indicator. */
    public static boolean spinning(ListView list) {
        return ReflectionHelpers.<Boolean>getField(list, "mPullRefreshing") || ReflectionHelpers.<Boolean>getField(list, "mPullLoading");
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
