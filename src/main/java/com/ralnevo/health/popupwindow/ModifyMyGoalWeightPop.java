/*
 * Shows a centered dialog for entering a goal weight and saves it through ModifyMyWeightPop.save
 * with the ConstUtil.weight URL. The window and views are built on the first showPopup call and
 * reused. Each call shows the window and binds the cancel and save listeners again to the given
 * Handler. Cancel sends REFRESH, and a successful save sends it too, from inside save, which also
 * closes the window.
 */
package com.ralnevo.health.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ralnevo.health.R;
import android.text.TextUtils;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.utils.MessageUtils;

/**
 * 修改我的目标体重
 *
 */
public class ModifyMyGoalWeightPop {

    /**
     * Sent on cancel and after a successful save.
     */
    public static final int REFRESH = 0;

    private PopupWindow popWindow;
    private EditText goalWeight;
    private TextView cancel;
    private Button saveBtn;

    @SuppressLint("InflateParams")
    public void showPopup(View view, final Handler mLoadhandler) {
        if (popWindow == null) {
            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View menuView = inflater.inflate(R.layout.activity_modifymygoalweight_pop, null);

            goalWeight = (EditText)menuView.findViewById(R.id.goalWeight);
            cancel = (TextView) menuView.findViewById(R.id.cancel);
            saveBtn = (Button) menuView.findViewById(R.id.saveBtn);

            popWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);// 设置是否允许在外点击使其消失
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Centered, unlike the bottom-anchored popups in this package.
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        bindClickEvent(mLoadhandler);

    }

    /**
     * Bound again on every show so the listeners use the latest handler.
     */
    private void bindClickEvent(final Handler handler){
        /*取消*/
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                handler.sendEmptyMessage(REFRESH);// 刷新
            }
        });

        /*保存*/
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a toast, so save is not called and the window stays
                // open.
                if (TextUtils.isEmpty(goalWeight.getText())) {
                    MessageUtils.showToast("请输入目标体重");
                } else {
                    // Shares the request code with the current-weight popup, and only the URL
                    // differs: ConstUtil.weight here, ConstUtil.ModifyData there. popWindow is
                    // passed so save can close it on success.
                    ModifyMyWeightPop.save(v, ConstUtil.weight, String.valueOf(goalWeight.getText()), popWindow, handler);
                }
            }
        });

    }
}
