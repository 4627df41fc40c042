/*
 * Collects access-scheduler statistics into a report record of type a and passes them to c_2.a
 * under an event name. The record is sent as the map built by
 * com.tencent.beacon.scheduler.a.b_2.a, sometimes with extra B6x or B8x keys added. The single
 * instance comes from the synchronized a(). The scheduler-result callback fills a record from the
 * result object and sends it on a background thread after a ten-second wait. The app-result
 * callback fills a record from its arguments and from static scheduler state, then sends it at
 * once.
 */
package com.tencent.beacon.scheduler.a.b;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.beacon.scheduler.AccessIP;
import com.tencent.beacon.scheduler.a.g;

import java.util.HashMap;
import java.util.List;

/**
 * Description: 用于统计数据<br>
 * <br>
 */
public final class b implements com.tencent.beacon.scheduler.a.b.a {

    /**
     * Lazily created singleton; because the accessor is synchronized, concurrent first calls
     * create only one instance.
     */
    private static b a = null;

    public static synchronized b a() {
        if (b.a == null) {
            b.a = new b();
        }
        return b.a;
    }


    /**
     * 调度结果回调
     */
    @Override
    public final void a(com.tencent.beacon.scheduler.d.a accessSchedulerResult) {
        com.tencent.beacon.scheduler.e.c_2.b("AccessSchedulerStatistics",
                "AccessSchedulerStatistics...onAccessSchedulerFinished, do sdk report...");
        // 构建上报结构体
        a sdkReportData = new a();

        accessSchedulerResult.b();
        accessSchedulerResult.c();
        accessSchedulerResult.d();

        // Only the result's a() value is kept here; the getters called just before and after it
        // have their return values discarded.
        sdkReportData.a = accessSchedulerResult.a();
        accessSchedulerResult.e();
        // 设置调度方式
        sdkReportData.c = accessSchedulerResult.g();
        // Field b is filled only when the scheduling mode c equals 1. For any other mode, e.b.a()
        // is still called but b stays null.
        if (sdkReportData.c == 1) {
            sdkReportData.b = com.tencent.beacon.scheduler.e.b.a();
        } else {
            com.tencent.beacon.scheduler.e.b.a();
        }
        accessSchedulerResult.h();
        // 设置本次调度结果
        List<String> sceneList = accessSchedulerResult.f();
        // Example: the scene list ["x","y"] becomes "x|y" because the trailing separator is
        // removed. A null or empty list gives "".
        if (null != sceneList && sceneList.size() > 0) {
            StringBuilder s = new StringBuilder();
            for (String sceneIp : sceneList) {
                s.append(sceneIp);
                s.append("|");
            }
            s.deleteCharAt(s.length() - 1);
            sdkReportData.d = s.toString();
        } else {
            sdkReportData.d = "";
        }

        // 设置最终选定的IP
        sdkReportData.e = "" + accessSchedulerResult.j();
        // 设置是否有本地缓存
        sdkReportData.f = accessSchedulerResult.k() ? 1 : 0;
        // 设置应用返回结果
        sdkReportData.g = accessSchedulerResult.l();
        sdkReportData.h = accessSchedulerResult.m();
        // Log.getStackTraceString gives an empty string when no exception is present.
        sdkReportData.i = Log.getStackTraceString(accessSchedulerResult.n());
        sdkReportData.j = accessSchedulerResult.o();
        sdkReportData.l = accessSchedulerResult.q();
        sdkReportData.k = accessSchedulerResult.p();
        sdkReportData.m = accessSchedulerResult.r();
        if (sdkReportData.g != 0) {
            int resultCode = sdkReportData.g;
        }
        // 上报数据
        new b_2(sdkReportData).start();
    }

    /**
     * Report record. In the code shown, c is the scheduling mode, d the "|"-joined scenes, e the
     * chosen IP text, f the local-cache flag (1 or 0), g the result code, h the access URL, i a
     * stack trace and m the network state.
     */
    public static class a {
        public String a;
        public int c;
        public String b;
        public String d;
        // 本次调度使用的IP
        public String e;
        public int f;
        // 应用上报的结果
        public int g;
        public String h;
        public String i;
        public int j;
        public int k;
        public int l;
        public int m;
        public String p;
        public String q;

        public int r;

        public long n;
        public int o;

    }


    /**
     * Extended SDK report built from the base map plus B63, B65, B66 and B67. B64 is added only
     * when g is at least 400 and q is non-empty. Example: g=404 with q="timeout" adds B64, while
     * g=200 never does.
     */
    public static void a(a sdkReportData) {
        HashMap<String, String> params = com.tencent.beacon.scheduler.a.b_2.a(sdkReportData);
        params.put("B63", sdkReportData.p + "");

        if (sdkReportData.g >= 400 && (!TextUtils.isEmpty(sdkReportData.q))) {
            params.put("B64", sdkReportData.q);
        }

        params.put("B65", sdkReportData.n + "");

        params.put("B66", sdkReportData.o + "");

        params.put("B67", sdkReportData.r + "");

        c_2.a("B_ACSDK_SDKExt_Result", params);
    }

    /**
     * App extended report built only from its arguments, each turned into a string with "" so that
     * a null ret is sent as "null".
     */
    public static void a(String accessId, int code, String ret, int appErrorTimes) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("B63", "" + accessId);
        params.put("B80", "" + code);
        params.put("B82", "" + ret);
        params.put("B81", "" + appErrorTimes);
        c_2.a("B_ACSDK_APPExt_Result", params);
    }

    @Override
    public final void a(
            boolean hasCache,
            String sceneIps,
            AccessIP currentIp,
            int resultCode,
            String accessUrl,
            Exception accessException,
            int exceptionTimes,
            int asErrorTimes,
            int netState) {

        com.tencent.beacon.scheduler.e.c_2.b("AccessSchedulerStatistics",
                "AccessSchedulerStatistics...onAppReportAccessResult, do app report...");
        // 构建上报结构体
        a appReportData = new a();

        g.c();
        g.d();
        g.e();
        // Unlike the scheduler callback, this one takes a from g.g(), the mode from e.b.c() and
        // the cache flag from e.b.e() rather than from its arguments.
        appReportData.a = g.g();
        g.f();
        // 设置调度方式
        appReportData.c = com.tencent.beacon.scheduler.e.b.c();
        if (appReportData.c == 1) {
            appReportData.b = com.tencent.beacon.scheduler.e.b.a();
        } else {
            com.tencent.beacon.scheduler.e.b.a();
        }

        com.tencent.beacon.scheduler.e.b.d();

        // 设置本次调度结果
        appReportData.d = sceneIps;
        // 设置最终选定的IP
        appReportData.e = "" + currentIp;
        // 设置是否有本地缓存
        appReportData.f = (!com.tencent.beacon.scheduler.e.b.e()) ? 0 : 1;
        // 设置应用上报的结果
        appReportData.g = resultCode;
        appReportData.h = accessUrl;
        appReportData.i = Log.getStackTraceString(accessException);
        appReportData.j = exceptionTimes;
        appReportData.k = asErrorTimes;
        // Fields l, n, o, p, q and r are left at their defaults in this record.
        appReportData.m = netState;
        // 上报数据
        c_2.a("B_ACSDK_APP_Result", com.tencent.beacon.scheduler.a.b_2.a(appReportData));
    }

    /**
     * 上报放在子线程执行
     */
    final class b_2 extends Thread {
        private a a;

        b_2(a reportData) {
            this.a = reportData;
        }

        @Override
        public final void run() {
            // 等待10s后投递这次调度结果
            try {
                // Waits 10 000 ms before sending. If the thread is interrupted, the stack trace is
                // printed and the report is sent straight away.
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            c_2.a("B_ACSDK_SDK_Result", com.tencent.beacon.scheduler.a.b_2.a(a));
        }
    }


}
