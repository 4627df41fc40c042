// Stand-in for TuSdk's component base (the SDK is not served): a screen flow that, once shown,
// hands its result to the delegate.
package org.lasque.tusdk.impl.components.base;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent {

    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
    }

    protected final TuSdkComponentDelegate delegate;

    protected TuSdkComponent(TuSdkComponentDelegate delegate) {
        this.delegate = delegate;
    }

    /** Starts the component; its result reaches the delegate later, on the main looper. */
    public abstract TuSdkComponent showComponent();
}
