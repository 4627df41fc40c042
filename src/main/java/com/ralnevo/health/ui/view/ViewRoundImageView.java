package com.ralnevo.health.ui.view;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * NetworkImageView that draws its picture as a circle (head portraits).
 */
public class ViewRoundImageView extends RoundCornerSmartImageView {

    public ViewRoundImageView(Context context) {
        super(context);
    }

    public ViewRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void buildClipPath(Path path, int width, int height) {
        path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
    }
}
