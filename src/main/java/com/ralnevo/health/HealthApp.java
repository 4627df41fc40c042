/*
 * Application entry point. On creation it publishes itself as a static instance, then starts the
 * request manager, the map SDK with a location request, sharing, the disk image cache, analytics
 * crash capture and the messaging manager and its context. getInstance() returns null until
 * onCreate has run. The static flag netWorkAbleUse tracks network availability. An inner receiver
 * rewrites it on each connectivity change, but only between registerReceiver() and
 * unregisterReceiver().
 */
package com.ralnevo.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.location.LocationManager;
import com.ralnevo.health.rong.DemoContext;
import com.ralnevo.health.rong.RongManager;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.lasque.tusdk.TuApplication;

public class HealthApp extends TuApplication {
    private ConnectionChangeReceiver myReceiver;
    /**
     * Set in onCreate before any SDK is started, so getInstance() already works for anything those
     * calls reach.
     */
    public static HealthApp ctx = null;
    private String TAG = HealthApp.class.getSimpleName();
    /**
     * Starts true, so the network counts as usable until the receiver has fired once.
     */
    public static boolean netWorkAbleUse = true;
    private ConnectivityManager connectivityManager = null;
    private NetworkInfo info = null;
    /**
     * Disk cache size in bytes, passed to the image cache in onCreate: 10485760 = 10 × 1024 ×
     * 1024, i.e. 10 MiB.
     */
    public int maxSize = 10485760;

    /**
     * Gates openStrictMode() in onCreate, and is set apart from BuildConfig.DEBUG, which only goes
     * to DebugUtils.
     */
    public static boolean debug = true;

    public static HealthApp getInstance() {
        return ctx;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the calls below receive ctx, which would still be null if this line
        // moved down.
        ctx = this;
        RequestManager.getInstance(ctx);
        initBaidu();
        ShareSDK.initSDK(ctx);
        ImageCacheManager.getInstance().init(ctx, "ralnevo", this.maxSize, Bitmap.CompressFormat.PNG, 70, ImageCacheManager.CacheType.DISK);
        DebugUtils.setDebug(BuildConfig.DEBUG);
        MobclickAgent.setCatchUncaughtExceptions(true);
        RongManager.getInstance(ctx);
        DemoContext.init(ctx);
        if (debug) {
            openStrictMode();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Utils.toast("内存不足，暂时关闭应用");
    }

    /**
     * Both policies only log through penaltyLog. Main-thread disk or network access and unclosed
     * SQLite or closable objects never crash the app.
     */
    public void openStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().build());
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            // No active network and an unavailable one are both treated as offline.
            if (network != null && network.isAvailable()) {
                HealthApp.netWorkAbleUse = true;
            } else {
                HealthApp.netWorkAbleUse = false;
            }
        }
    }

    private void initBaidu() {
        SDKInitializer.initialize(ctx);
        LocationManager.getInstance().requestLocation(null);
    }

    /**
     * Each call makes a new receiver and overwrites myReceiver, so unregisterReceiver() can only
     * remove the latest one.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.myReceiver = new ConnectionChangeReceiver();
        registerReceiver(this.myReceiver, filter);
    }

    /**
     * Must follow registerReceiver(), because the platform throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    public void unregisterReceiver() {
        unregisterReceiver(this.myReceiver);
    }
}
