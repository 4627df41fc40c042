package com.ralnevo.health.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout laid over a photo that shows its tags. Each tag is a PictureTagView whose top-left
 * corner is placed at the given pixel position.
 */
public class PictureTagLayout2 extends RelativeLayout {

    public PictureTagLayout2(Context context) {
        super(context);
    }

    public PictureTagLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a tag with its top-left corner at (x, y), in pixels from the layout's top-left. */
    public void addItem(double x, double y, String text) {
        PictureTagView view = new PictureTagView(getContext());
        view.setText(text);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        addView(view, params);
    }
}
