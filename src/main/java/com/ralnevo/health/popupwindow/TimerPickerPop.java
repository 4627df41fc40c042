/*
 * Shows a full-width popup at the bottom of the parent's window holding a 24-hour time picker, and
 * reports the user's choice to a Handler supplied by the caller. showPopup builds the popup only
 * on its first call and reuses it after that. Every call re-applies the window settings, shows the
 * popup and rebinds both buttons to that call's handler. Cancel sends an empty REFRESH message,
 * and ensure sends what 1 with the hour in arg1 and the minute in arg2. Both buttons then dismiss
 * the popup.
 */
package com.ralnevo.health.popupwindow;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralnevo.health.R;

/**
 * 底部弹出 时间选择器
 */
public class TimerPickerPop {
    /** 刷新主画面*/
    public static final int REFRESH = 0;
    private PopupWindow popWindow;
    private TextView cancel;
    private TextView ensure;
    private TimePicker timepicker;//时间选择器

    //用于刷新的handler
    public void showPopup(final View parent, final Handler mLoadhandler) {
        // Because the view is inflated only once, the picker keeps whatever the user last chose
        // between shows; only the first show starts at hour 0, minute 30.
        if(null == popWindow){
            // 获取自定义布局文件activity_timepickerpop.xml的视图
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                    parent.getContext().LAYOUT_INFLATER_SERVICE);
            View menuView = inflater.inflate(R.layout.activity_timepickerpop, null, false);
            //获取相关控件
            cancel = (TextView) menuView.findViewById(R.id.cancel);
            ensure = (TextView) menuView.findViewById(R.id.ensure);
            timepicker = (TimePicker) menuView.findViewById(R.id.timepicker);
            timepicker.setIs24HourView(true);//时间设置为24小时制
            timepicker.setCurrentHour(00);//初始显示时
            timepicker.setCurrentMinute(30);//初始显示分

            // The trailing true makes the window focusable; its width fills the parent and its
            // height wraps the inflated layout.
            popWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        }

        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        //添加pop窗口关闭事件
        popWindow.setOnDismissListener(new poponDismissListener());
        //绑定事件
        bindClickEvent(mLoadhandler);
    }

    /** 为popwindow绑定点击事件*/
    private void bindClickEvent(final Handler handler){
        // The listeners are replaced on every showPopup, so messages always go to the handler from
        // the most recent call.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //首先告诉主界面刷新
                handler.sendEmptyMessage(REFRESH);
                //最后关闭popwindow
                popWindow.dismiss();
            }
        });

        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 刷新界面，并将选择的时间发送给主线程
                 * Messgae主要变量：
                 * int  what    //消息标志
                 * Object obj   //任意对象
                 * int arg1 只要是想传递简单的整数数据优先使用
                 * int arg2 只要是想传递简单的整数数据优先使用
                 * */
                Message msg = new Message();
                //设置显示时间
                msg.arg1 = timepicker.getCurrentHour();msg.arg2 = timepicker.getCurrentMinute();
                // The receiver tells a picked time (what 1) from a cancel (what REFRESH, which is
                // 0) only by what, so these two codes must stay distinct.
                msg.what = 1;
                handler.sendMessage(msg);
                //最后关闭popwindow
                popWindow.dismiss();
            }
        });
    }

    /**
     * 监听popwindow删除事件
     * */
    private class poponDismissListener implements PopupWindow.OnDismissListener {
        /**
         * The listener does nothing, so a dismissal that comes from neither button sends no
         * message to the handler.
         */
        public void onDismiss() {
        }
    }
}
