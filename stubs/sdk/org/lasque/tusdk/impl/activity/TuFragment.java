// Stand-in for TuSdk's fragment base (the SDK is not served): a plain support Fragment; the
// SDK's screens (camera, album) are shown as these over the calling activity.
package org.lasque.tusdk.impl.activity;

import android.support.v4.app.Fragment;

public class TuFragment extends Fragment {
}
