package com.ralnevo.health.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Tag layout where the user adds tags and drags them (AddTagActivity). The touch state is kept
 * in static fields that the activity's touch listener reads and writes: touchView is the tag
 * under the finger, clickView the tag in edit state, startTouchViewLeft/Top where the dragged
 * tag was when the finger went down.
 */
public class PictureTagLayout extends PictureTagLayout2 {

    public static View touchView;
    public static View clickView;
    public static int startTouchViewLeft;
    public static int startTouchViewTop;
    private static int startX;
    private static int startY;

    public PictureTagLayout(Context context) {
        super(context);
    }

    public PictureTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Where the drag started, in layout pixels. */
    public static void setStartX(int x) {
        startX = x;
    }

    public static void setStartY(int y) {
        startY = y;
    }

    /** Whether a tag lies under (x, y); if so it becomes touchView. The topmost tag wins. */
    public boolean hasView(int x, int y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                touchView = child;
                return true;
            }
        }
        return false;
    }

    /**
     * Moves touchView by the finger's offset from the drag start, keeping it inside the layout.
     * Does nothing when no tag is being dragged.
     */
    public void moveView(int x, int y) {
        if (touchView == null) {
            return;
        }
        int left = startTouchViewLeft + x - startX;
        int top = startTouchViewTop + y - startY;
        left = Math.max(0, Math.min(left, getWidth() - touchView.getWidth()));
        top = Math.max(0, Math.min(top, getHeight() - touchView.getHeight()));
        LayoutParams params = (LayoutParams) touchView.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        touchView.setLayoutParams(params);
    }
}
