// Stand-in for TuSdk's log (the SDK is not served): formats and writes to android.util.Log.
package org.lasque.tusdk.core.utils;

import android.util.Log;

public class TLog {

    public static void d(String format, Object... args) {
        Log.d("TuSdk", args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args));
    }
}
