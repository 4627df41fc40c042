// Stand-in for TuSdk's application base (the SDK is not served): a plain Application.
package org.lasque.tusdk;

import android.app.Application;

public class TuApplication extends Application {
}
