// Stand-in for TuSdk's progress hub (the SDK is not served): each message replaces the last,
// shown as a Toast.
package org.lasque.tusdk.impl.view.widget;

import android.content.Context;
import android.widget.Toast;

public class TuProgressHub {

    private static Toast current;

    /** Shows a lasting status, such as "loading". */
    public static void setStatus(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /** Replaces the hub with a short success message. */
    public static void showSuccess(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, String text, int duration) {
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context.getApplicationContext(), text, duration);
        current.show();
    }
}
