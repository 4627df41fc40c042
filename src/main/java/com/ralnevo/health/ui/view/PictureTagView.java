package com.ralnevo.health.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A tag's text shown over a photo on a dark rounded background. In Edit status it gets a red
 * frame. It does not take touches, so they reach the PictureTagLayout it sits in.
 */
public class PictureTagView extends TextView {

    public enum Status {
        Normal, Edit
    }

    private final GradientDrawable mBackground = new GradientDrawable();

    public PictureTagView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setSingleLine(true);
        int padding = (int) (6 * density);
        setPadding(padding, padding / 2, padding, padding / 2);
        mBackground.setCornerRadius(10 * density);
        mBackground.setColor(0x99000000);
        setBackground(mBackground);
        setStatus(Status.Normal);
    }

    public void setStatus(Status status) {
        float density = getResources().getDisplayMetrics().density;
        if (status == Status.Edit) {
            mBackground.setStroke((int) (2 * density), Color.RED);
        } else {
            mBackground.setStroke(0, Color.TRANSPARENT);
        }
        invalidate();
    }
}
