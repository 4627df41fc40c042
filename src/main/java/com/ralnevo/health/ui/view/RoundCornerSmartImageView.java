package com.ralnevo.health.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView (loads its picture by URL through setImageUrl) that draws the picture with
 * rounded corners.
 */
public class RoundCornerSmartImageView extends NetworkImageView {

    // 圆角半径，单位dp
    private static final int CORNER_RADIUS_DP = 6;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundCornerSmartImageView(Context context) {
        super(context);
    }

    public RoundCornerSmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets path to the outline the picture is clipped to, for a view of the given size. */
    protected void buildClipPath(Path path, int width, int height) {
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        mRect.set(0, 0, width, height);
        path.addRoundRect(mRect, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClipPath.reset();
        buildClipPath(mClipPath, getWidth(), getHeight());
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
