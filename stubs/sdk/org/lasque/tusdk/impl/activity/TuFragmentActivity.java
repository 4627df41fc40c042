// Stand-in for TuSdk's activity base (the SDK is not served): a FragmentActivity that calls
// initActivity(), shows the layout given to setRootView, then calls initView().
package org.lasque.tusdk.impl.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class TuFragmentActivity extends FragmentActivity {

    private int rootLayoutId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
        if (rootLayoutId != 0) {
            setContentView(rootLayoutId);
        }
        initView();
    }

    /** Called first in onCreate; subclasses name their layout here with setRootView. */
    protected void initActivity() {
    }

    /** The layout shown once initActivity returns. The second argument (0 from the app) is not used. */
    protected void setRootView(int layoutId, int unused) {
        rootLayoutId = layoutId;
    }

    /** Called once the root layout is shown. */
    protected void initView() {
    }
}
