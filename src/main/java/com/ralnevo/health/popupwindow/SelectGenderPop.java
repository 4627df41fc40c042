/*
 * Shows a bottom sheet with two tappable rows and reports the pick to the caller's Handler at
 * once, with no confirm step or network call. The window and rows are built on the first showPopup
 * call and reused. Either row sends what 1, with arg1 1 for the man row or 2 for the woman row,
 * then closes the window.
 */
package com.ralnevo.health.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.ralnevo.health.R;

/**
 * 选择性别
 *
 */
public class SelectGenderPop {

    /**
     * Declared like the other popups but never sent here, and closing with the back key sends
     * nothing.
     */
    public static final int REFRESH = 0;

    private PopupWindow popWindow;
    private RelativeLayout man_layout;// 男
    private RelativeLayout woman_layout;// 女

    @SuppressLint("InflateParams")
    public void showPopup(final View view, final Handler mLoadhandler) {
        if (popWindow == null) {
            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
            View menuView = inflater.inflate(R.layout.activity_selectgenderpop, null);
            man_layout = (RelativeLayout) menuView.findViewById(R.id.man_layout);
            woman_layout = (RelativeLayout) menuView.findViewById(R.id.woman_layout);
            popWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        // A non-null background drawable lets the PopupWindow handle the back key and dismiss
        // itself.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        bindClickEvent(mLoadhandler);
    }

    /**
     * Both rows send what 1, so only arg1 tells the choices apart.
     */
    private void bindClickEvent(final Handler handler) {
        man_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.arg1 = 1;
                message.what = 1;
                handler.sendMessage(message);
                popWindow.dismiss();
            }
        });
        woman_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.arg1 = 2;
                message.what = 1;
                handler.sendMessage(message);
                popWindow.dismiss();
            }
        });
    }
}
