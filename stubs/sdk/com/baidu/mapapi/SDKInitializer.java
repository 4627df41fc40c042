// Stand-in for the Baidu map SDK's initialiser (not served as a jar): nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
