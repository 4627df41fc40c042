// Stand-in for the SlidingMenu library (com.jeremyfeinstein; not served as a JAR). A plain side
// menu: attachToActivity puts this FrameLayout around the activity's content; the menu (from
// setMenu's layout) lies over it at the left, or the right with setMode(RIGHT), leaving the
// behind offset of content uncovered; showMenu/toggle show or hide it, and tapping the uncovered,
// dimmed content hides it. There is no swipe gesture.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int RIGHT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout content;
    private final View shade;
    private final FrameLayout menu;
    private int mode;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private OnOpenedListener onOpenedListener;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shade = new View(context);
        shade.setVisibility(GONE);
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menu = new FrameLayout(context);
        menu.setVisibility(GONE);
        menu.setClickable(true);
        addView(menu);
        placeMenu();
    }

    /** How a touch over the content may open the menu; kept, as the stand-in has no swipe. */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** The width of content left uncovered beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        placeMenu();
    }

    /** How dark (0 to 1) the uncovered content is while the menu is open. */
    public void setFadeDegree(float degree) {
        shade.setBackgroundColor(Color.argb(Math.round(255 * Math.max(0f, Math.min(1f, degree))), 0, 0, 0));
    }

    /** Moves the activity's content into this view and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("only SLIDING_CONTENT is supported");
        }
        if (getParent() != null) {
            throw new IllegalStateException("already attached");
        }
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            content.addView(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The side the menu opens from: RIGHT, else the left. */
    public void setMode(int mode) {
        this.mode = mode;
        placeMenu();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    /** Replaces the menu's views with the given layout. */
    public void setMenu(int layoutRes) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menu, true);
    }

    public void showMenu() {
        if (menu.getVisibility() == VISIBLE) {
            return;
        }
        menu.setVisibility(VISIBLE);
        shade.setVisibility(VISIBLE);
        if (onOpenedListener != null) {
            onOpenedListener.onOpened();
        }
    }

    public void toggle() {
        if (menu.getVisibility() == VISIBLE) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    private void hideMenu() {
        menu.setVisibility(GONE);
        shade.setVisibility(GONE);
    }

    private void placeMenu() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
        if (mode == RIGHT) {
            params.leftMargin = behindOffset;
        } else {
            params.rightMargin = behindOffset;
        }
        menu.setLayoutParams(params);
    }
}
