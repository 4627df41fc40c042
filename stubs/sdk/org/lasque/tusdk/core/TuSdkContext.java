// Stand-in for TuSdk's context (the SDK is not served): the SDK's own texts, by key.
package org.lasque.tusdk.core;

import java.util.HashMap;
import java.util.Map;

public class TuSdkContext {

    private static final Map<String, String> TEXTS = new HashMap<String, String>();

    static {
        TEXTS.put("lsq_initing", "正在初始化…");
        TEXTS.put("lsq_inited", "初始化完成");
    }

    /** The text for key; a key the SDK has no text for comes back as itself. */
    public static String getString(String key) {
        String text = TEXTS.get(key);
        return text != null ? text : key;
    }
}
