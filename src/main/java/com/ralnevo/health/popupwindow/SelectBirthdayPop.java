/*
 * Shows a bottom sheet with a DatePicker and passes the chosen date to the caller's Handler;
 * nothing is sent to a server. The window and views are built on the first showPopup call and
 * reused, so the picker keeps its last date between shows. Cancel sends REFRESH. Confirm sends
 * what 1 with the date in the message data and closes the window.
 */
package com.ralnevo.health.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ralnevo.health.R;

/**
 * 选择生日
 *
 */
public class SelectBirthdayPop {

    public static final int REFRESH = 0;
    private PopupWindow popWindow;
    private DatePicker datePicker;// 日期选择器
    private TextView cancel;// 取消
    private TextView ensure;// 确定

    @SuppressLint("InflateParams")
    public void showPopup(final View view, final Handler mLoadhandler) {
        if (popWindow == null) {
            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View menuView = inflater.inflate(R.layout.activity_selectbirthdaypop, null);
            cancel = (TextView) menuView.findViewById(R.id.cancel);
            ensure = (TextView) menuView.findViewById(R.id.ensure);
            datePicker = (DatePicker) menuView.findViewById(R.id.datePicker);

            popWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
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

    private void bindClickEvent(final Handler handler) {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REFRESH goes out before the window closes.
                handler.sendEmptyMessage(REFRESH);
                popWindow.dismiss();
            }
        });
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date goes into a Bundle under year, month and day because a Message's arg1
                // and arg2 hold only two ints.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("year", datePicker.getYear());
                // DatePicker months are zero-based, so March arrives as 2; add 1 before showing
                // it.
                bundle.putInt("month", datePicker.getMonth());
                bundle.putInt("day", datePicker.getDayOfMonth());
                message.setData(bundle);
                message.what = 1;
                handler.sendMessage(message);
                popWindow.dismiss();
            }
        });
    }
}
