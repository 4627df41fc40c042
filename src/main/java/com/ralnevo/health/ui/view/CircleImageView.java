/*
 * Draws the image through a circular clip. onDraw rebuilds the circle from the view's current
 * size, clips the canvas, lets ImageView draw, and restores the canvas.
 */
package com.ralnevo.health.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its picture clipped to the largest circle centred in the view.
 */
public class CircleImageView extends ImageView {

    /**
     * The path is reused across draws so onDraw creates no new object each frame.
     */
    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        mClipPath.reset();
        // The radius is half the shorter side; for example, a 200×120 view gives centre (100, 60)
        // and radius 60.
        mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn after this view.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
