/*
 * Shows a bottom sheet where the user types a goal weight, posts it to the weight endpoint and
 * returns the number to the caller. The window, its views and the input-method manager are created
 * on the first showPopup call and reused after that. Cancel sends REFRESH. Confirm with a
 * non-empty field starts the request, and on state 1000 the caller's Handler gets what 1 with the
 * weight in arg1 before the window closes.
 */
package com.ralnevo.health.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改目标体重
 *
 */
public class ModifyGoalWeightPop {

    /**
     * The what value sent on cancel; success sends what 1 instead, so callers can tell the two
     * apart.
     */
    public static final int REFRESH = 0;

    private PopupWindow popWindow;
    private EditText goalweight;// 目标体重
    private TextView cancel;// 取消
    private TextView ensure;// 确定
    
    /**
     * Set on the first show and used only once, right after the views are created.
     */
    private InputMethodManager imm;// 软键盘管理类
    
    @SuppressLint("InflateParams")
    public void showPopup(final View view, final Handler mLoadhandler) {
        if (popWindow == null) {
            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
            View menuView = inflater.inflate(R.layout.activity_modifygoalweightpop, null);
            cancel = (TextView) menuView.findViewById(R.id.cancel);
            ensure = (TextView) menuView.findViewById(R.id.ensure);

            goalweight = (EditText) menuView.findViewById(R.id.goalweight);
            // 这个获得的是输入方法管理器InputMethodManager对象
            imm = ((InputMethodManager) (goalweight.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)));

            // The soft keyboard is toggled once, when the window is first built; later shows do
            // not toggle it again.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            popWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The dismiss listener is empty, so closing the window with the back key sends nothing to
        // the handler.
        popWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        bindClickEvent(view, mLoadhandler);
    }

    /**
     * parent supplies the context for the request, and handler is the one passed to showPopup.
     */
    private void bindClickEvent(final View parent, final Handler handler) {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REFRESH goes out before dismiss here, the reverse of the order on the success
                // path.
                handler.sendEmptyMessage(REFRESH);
                popWindow.dismiss();
            }
        });
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats a zero-length field as empty, so the request is built
                // only when at least one character was typed.
                if (TextUtils.isEmpty(goalweight.getText())) {
                    MessageUtils.showToast("\u8bf7\u8f93\u5165\u76ee\u6807\u4f53\u91cd");
                } else {
                    modifyGoalWeight(parent, handler);
                }
            }
        });
    }
    
    /**
     * 修改目标体重
     * @param parent parent view
     * @param handler 回调
     */
    private void modifyGoalWeight(final View parent, final Handler handler) {
        if(!HealthApp.netWorkAbleUse){
            MessageUtils.showToast("\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
        }else{
            /*修改体重*/
            RequestManager requestManager = RequestManager.getInstance(parent.getContext());
            // Posts to ConstUtil.weight. The field text is read again in getParams and in
            // onResponse instead of being captured at click time.
            StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.weight, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Map object = JSONObject.parseObject(response, Map.class);
                    // Same state codes as the other popups: 1000 is success, 1004 gets one toast
                    // and anything else gets another.
                    Integer state = (Integer) object.get("state");
                    if(state == 1000){
                        Message message = new Message();
                        // Example: a field of "65" gives arg1 65, and if the helper returns an
                        // empty string, arg1 is 0.
                        String weight = StringTrimUtil.stringTrimUtil(goalweight.getText());
                        if (!"".equals(weight)){
                            message.arg1 = Integer.parseInt(weight);
                        }else{
                            message.arg1 = 0;
                        }
                        // what 1 marks success, while REFRESH (0) is sent only on cancel in this
                        // class.
                        message.what = 1;//成功
                        handler.sendMessage(message);
                        popWindow.dismiss();
                    }else if(state == 1004){
                        MessageUtils.showToast("\u7cfb\u7edf\u5f02\u5e38,\u7a0d\u540e\u91cd\u8bd5");
                    }else{
                        MessageUtils.showToast("\u60a8\u65e0\u6b64\u6743\u9650");
                    }
                }
            }, new Response.ErrorListener() {
                // Errors give no feedback, and the window stays open.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }){
                @Override
                protected Map<String,String> getParams() throws AuthFailureError {
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("userid", LoginInfo.getInstance(parent.getContext()).getUserid());
                    params.put("usertoken", LoginInfo.getInstance(parent.getContext()).getUsertoken());

                    /*目标体重*/
                    params.put("weight", String.valueOf(goalweight.getText()));

                    return params;
                }
            };
            requestManager.addToRequestQueue(request, getClass().getSimpleName());
        }


    }
}
