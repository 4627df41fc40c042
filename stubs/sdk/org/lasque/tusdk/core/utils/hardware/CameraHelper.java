// Stand-in for TuSdk's camera helper (the SDK is not served). The stand-in plays the camera
// itself (TuCameraFragment), so a camera is always there: no alert is shown.
package org.lasque.tusdk.core.utils.hardware;

import android.content.Context;

public class CameraHelper {

    /** True (after an alert) when there is no camera; the stand-in's camera is always there. */
    public static boolean showAlertIfNotSupportCamera(Context context) {
        return false;
    }
}
