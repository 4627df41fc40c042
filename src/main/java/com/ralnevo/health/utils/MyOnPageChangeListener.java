/*
 * Slides an underline indicator image under ViewPager tabs when a page is selected. objName picks
 * the screen it serves: three-tab screens split the screen width into thirds and two-tab screens
 * split it into halves. InitWidth must run first to store the view and the tab x positions.
 * onPageSelected reads the owning screen's static currIndex, animates from that tab to the new
 * one, and then writes the new position back into the same static field, so that field is state
 * shared between the screen and this listener.
 */
package com.ralnevo.health.utils;

import android.app.Activity;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ralnevo.health.ui.activity.AllClubDetailActivity;
import com.ralnevo.health.ui.activity.MyClubDetailActivity;
import com.ralnevo.ui.fragment.AllFragment;
import com.ralnevo.ui.fragment.HisPageFragment;
import com.ralnevo.ui.fragment.MyFragment;
import com.ralnevo.ui.fragment.ShowFragment;

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Always 0 here, so tab 0's x position is the left edge.
     */
    private int offset = 0;// 动画图片偏移量
    private int bottomLineWidth;// 动画图片宽度
    private int position_one;
    private int position_two;
    private int c_width;// 动画图片宽度
    private View view;
    private String objName = "";

    public MyOnPageChangeListener(String objName) {
        super();
        this.objName = objName;
    }

    public void InitWidth(final ImageView ivBottomLine, Activity activity) {
        // 动画实现
        view = ivBottomLine;
        ViewGroup.LayoutParams para;
        para = view.getLayoutParams();
        bottomLineWidth = para.width;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;

        // For example, with a 1080-pixel screen, three-tab screens get 360 and 720 and a tab width
        // of 360, while two-tab screens get 540 and 1080 and a width of 540.
        if (objName.equals("ShowFragment") || objName.equals("AllClubDetailActivity") || objName.equals("MyClubDetailActivity")) {
            position_one =  screenW / 3;
            position_two =  screenW / 3 * 2;
            c_width = screenW / 3;
        } else if (objName.equals("MyFragment") || objName.equals("AllFragment") || objName.equals("HisPageFragment")) {
            position_one = screenW / 2;
            position_two = screenW / 2 * 2;
            c_width = screenW / 2;
        }
        // Makes the indicator one tab wide. An unrecognised objName leaves c_width at 0.
        para.width = c_width;
        Matrix matrix = new Matrix();
        // Places the indicator image at the start offset, under the first tab.
        matrix.postTranslate(offset, 0);
        ivBottomLine.setImageMatrix(matrix);// 设置动画初始位置
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stays 0 when objName matches no known screen.
        int currIndex = 0;
        if (objName.equals("ShowFragment")) {
            currIndex = ShowFragment.currIndex;
        } else if (objName.equals("MyFragment")) {
            currIndex = MyFragment.currIndex;
        } else if (objName.equals("AllClubDetailActivity")) {
            currIndex = AllClubDetailActivity.currIndex;
        } else if (objName.equals("MyClubDetailActivity")) {
            currIndex = MyClubDetailActivity.currIndex;
        } else if (objName.equals("HisPageFragment")) {
            currIndex = HisPageFragment.currIndex;
        } else if (objName.equals("AllFragment")) {
            currIndex = AllFragment.currIndex;
        }


        Animation animation = null;
        // Only pages 0 to 2 are handled. Reselecting the current tab, or any other position,
        // leaves animation null, so the indicator does not move.
        switch (position) {
            case 0:
                if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, 0, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two, 0, 0, 0);
                }
                break;
            case 1:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_one, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two, position_one, 0, 0);
                }
                break;
            case 2:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_two, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, position_two, 0, 0);
                }
                break;
        }

        // Must come after the read above, so that the next selection animates from this tab.
        if (objName.equals("ShowFragment")) {
            ShowFragment.currIndex = position;
        } else if (objName.equals("MyFragment")) {
            MyFragment.currIndex = position;
        } else if (objName.equals("AllClubDetailActivity")) {
            AllClubDetailActivity.currIndex = position;
        } else if (objName.equals("MyClubDetailActivity")) {
            MyClubDetailActivity.currIndex = position;
        } else if (objName.equals("HisPageFragment")) {
            HisPageFragment.currIndex = position;
        } else if (objName.equals("AllFragment")) {
            AllFragment.currIndex = position;
        }
        if (animation != null) {
            // The from positions are absolute tab positions, so keeping the end state lets each
            // new animation start where the last one stopped.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }


}
