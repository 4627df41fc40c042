/*
 * Shows a bottom sheet with one text field and returns the typed amount to the caller's Handler
 * without any network request. The window, views and input-method manager are created on the first
 * showPopup call, which is also when the soft keyboard is toggled, once. Cancel sends REFRESH.
 * Confirm sends what 1 with the amount in arg1 and closes the window.
 */
package com.ralnevo.health.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.utils.StringTrimUtil;

/**
 * 数字键盘
 *
 */
public class NumberKeyBoardPop {
    
    /**
     * Sent on cancel; confirm sends what 1 instead.
     */
    public static final int REFRESH = 0;
    private PopupWindow popWindow;
    private EditText sheruliang;// 摄入量
    private TextView cancel;// 取消
    private TextView ensure;// 确定
    
    private InputMethodManager imm;// 软键盘管理类
    
    @SuppressLint("InflateParams")
    public void showPopup(final View view, final Handler mLoadhandler) {
        if (popWindow == null) {
            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
            View menuView = inflater.inflate(R.layout.activity_numberkeyboardpop, null);
            cancel = (TextView) menuView.findViewById(R.id.cancel);
            ensure = (TextView) menuView.findViewById(R.id.ensure);

            sheruliang = (EditText) menuView.findViewById(R.id.sheruliang);
            // 这个获得的是输入方法管理器InputMethodManager对象
            imm = ((InputMethodManager) (sheruliang.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)));

            // Runs only while the window is first built, so later shows do not toggle the
            // keyboard.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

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

    /**
     * Runs on every showPopup call, so the listeners capture the latest handler.
     */
    private void bindClickEvent(final Handler handler) {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(REFRESH);
                popWindow.dismiss();
            }
        });
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                // Example: "250" gives arg1 250, and an empty result from the helper gives 0.
                // Confirm has no empty-field check, so an empty field sends 0.
                String amount = StringTrimUtil.stringTrimUtil(sheruliang.getText());
                if (!"".equals(amount))
                    message.arg1 = Integer.parseInt(amount);
                else
                    message.arg1 = 0;
                message.what = 1;
                handler.sendMessage(message);
                popWindow.dismiss();
            }
        });
    }

}
