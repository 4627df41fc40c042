/*
 * Builds a SlidingMenu for a given activity with edge-drag opening, a resource-defined offset and
 * partial fade, and attaches it over the activity's content. An optional type string chooses the
 * side: "TrainTaskActivity", compared ignoring case, sets RIGHT mode, and any other value leaves
 * the library default.
 */
package com.ralnevo.health.utils;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ralnevo.health.R;

import java.util.List;
import java.util.Map;

public class DrawerViewUtil implements View.OnClickListener {

    private final Activity activity;
    SlidingMenu slidingMenu;

    private Object object;
    private List courseSub;
    private Map currentDayTask;
    private RelativeLayout setting_btn;
    private String type = "";

    /**
     * Leaves type as the empty string, so initSlidingMenu skips the mode check.
     */
    public DrawerViewUtil(Activity activity) {
        this.activity = activity;
    }

    public DrawerViewUtil(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    /**
     * Each call builds and attaches a new menu and overwrites slidingMenu.
     */
    public SlidingMenu initSlidingMenu() {
        slidingMenu = new SlidingMenu(activity);
        //边缘滑动打开
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        //淡入淡出的效果程度0.0f-1.0f
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        // A null type from the two-argument constructor makes this call throw
        // NullPointerException.
        if (!type.equals("")) {
            if (type.equalsIgnoreCase("TrainTaskActivity")) {
                slidingMenu.setMode(SlidingMenu.RIGHT);
            }
        }
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
            }
        });
        initView();
        return slidingMenu;
    }

    private void initView() {
    }

    @Override
    public void onClick(View view) {
    }
}
