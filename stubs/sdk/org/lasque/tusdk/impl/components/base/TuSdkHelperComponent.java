// Stand-in for TuSdk's helper component (the SDK is not served): shows an SDK screen (a
// TuFragment) over the activity, filling its content area, as the SDK's modal screen does.
package org.lasque.tusdk.impl.components.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import org.lasque.tusdk.impl.activity.TuFragment;

public class TuSdkHelperComponent {

    private final Activity activity;

    public TuSdkHelperComponent(Activity activity) {
        this.activity = activity;
    }

    public void presentModalNavigationActivity(TuFragment fragment, boolean animated) {
        if (!(activity instanceof FragmentActivity)) {
            throw new IllegalStateException("TuSdk screens need a FragmentActivity, not " + activity);
        }
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitAllowingStateLoss();
    }
}
