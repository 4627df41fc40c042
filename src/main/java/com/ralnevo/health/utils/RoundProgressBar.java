package com.ralnevo.health.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralnevo.health.R;

/**
 * Ring whose arc, starting at twelve o'clock and running clockwise, shows a progress of 0..100.
 * setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mRingWidth;
    private final int mProgressColor;
    private volatile int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingWidth = 4 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
        mProgressColor = getResources().getColor(R.color.bg_container);
    }

    /** Values above 100 show a full ring and below 0 an empty one. */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, MAX));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f - mRingWidth / 2;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setColor(mProgressColor);
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
    }
}
