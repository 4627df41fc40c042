/*
 * Shows a centered dialog for entering the current weight and posts it with Volley, and holds the
 * save routine that the goal-weight popup also calls. showPopup builds the window and views once,
 * shows them, and binds cancel and save to the caller's Handler. save checks the app-wide network
 * flag, then posts userid, usertoken and weight to the given URL. On state 1000 it closes the
 * window it was given and sends REFRESH; otherwise it shows a toast.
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
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.MessageUtils;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改我的当前体重
 *
 */
public class ModifyMyWeightPop {

    /**
     * Sent on cancel and after a successful save.
     */
    public static final int REFRESH = 0;

    /**
     * Created on the first showPopup call and reused after that; save receives it as a parameter
     * instead of reading this field.
     */
    private PopupWindow popWindow;
    private EditText currentWeight;
    private TextView cancel;
    private Button saveBtn;

    @SuppressLint("InflateParams")
    public void showPopup(View view, final Handler mLoadhandler) {
        if (popWindow == null) {
            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View menuView = inflater.inflate(R.layout.activity_modifymyweight_pop, null);

            cancel = (TextView) menuView.findViewById(R.id.cancel);
            currentWeight = (EditText)menuView.findViewById(R.id.currentWeight);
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
                if (TextUtils.isEmpty(currentWeight.getText())) {
                    MessageUtils.showToast("请输入当前体重");
                } else {
                    // Uses the ConstUtil.ModifyData URL, and the text is captured as a String at
                    // click time.
                    save(v, ConstUtil.ModifyData, String.valueOf(currentWeight.getText()), popWindow, handler);
                }
            }
        });

    }

    /**
     * 把体重存到 url，成功后关闭弹窗并通知刷新（目标体重弹窗也用它）
     */
    static void save(final View v, String url, final String weight, final PopupWindow popWindow, final Handler handler) {
        // With no network the method returns before any request is built, so the window stays
        // open.
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
            return;
        }
        RequestManager requestManager = RequestManager.getInstance(v.getContext());
        // No loading dialog is shown around this request, unlike the member popup.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Map object = JSONObject.parseObject(response, Map.class);
                // 1000 closes the window and sends REFRESH; 1004 and every other state only show a
                // toast and leave the window open for another try.
                Integer state = (Integer) object.get("state");
                if (state == 1000) {
                    popWindow.dismiss();
                    handler.sendEmptyMessage(REFRESH);// 刷新
                } else if (state == 1004) {
                    MessageUtils.showToast("系统异常,稍后重试");
                } else {
                    MessageUtils.showToast("您无此权限");
                }
            }
        }, new Response.ErrorListener() {
            // Errors give no feedback, and the window stays open.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Login info is read when Volley builds the body, and weight is the string the
                // caller captured.
                params.put("userid", LoginInfo.getInstance(v.getContext()).getUserid());
                params.put("usertoken", LoginInfo.getInstance(v.getContext()).getUsertoken());
                params.put("weight", weight);
                return params;
            }
        };
        // save is static, so it uses the class literal, and requests from both weight popups carry
        // this class's tag.
        requestManager.addToRequestQueue(request, ModifyMyWeightPop.class.getSimpleName());
    }
}
