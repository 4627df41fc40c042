// Stand-in for Tencent Beacon's logger (not served).
package com.tencent.beacon.scheduler.e;

import android.util.Log;

public class c_2 {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
