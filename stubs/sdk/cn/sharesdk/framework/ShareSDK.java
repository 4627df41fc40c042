// Stand-in for ShareSDK (not served): platforms are kept per name, none is authorized.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
