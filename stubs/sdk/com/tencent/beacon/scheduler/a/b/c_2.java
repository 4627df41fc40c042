// Stand-in for Tencent Beacon's event upload (not served): events go to the log.
package com.tencent.beacon.scheduler.a.b;

import android.util.Log;

import java.util.Map;

public class c_2 {
    public static void a(String event, Map<String, String> params) {
        Log.d("Beacon", event + " " + params);
    }
}
