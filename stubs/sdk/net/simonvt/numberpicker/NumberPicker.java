// Stand-in for net.simonvt's NumberPicker (served only as an apklib): hands on to the platform's
// android.widget.NumberPicker, which does the same work.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
