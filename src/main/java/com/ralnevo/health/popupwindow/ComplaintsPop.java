/*
 * Shows a bottom popup with cancel, complaint and remove buttons, and sends a removal or complaint
 * request to the server with Volley. One PopupWindow and its three buttons are built on the first
 * showPopup call and kept in fields, so both showPopup overloads share and reconfigure the same
 * window. Each call then re-binds the click listeners so they act on the latest entity or target
 * id and handler. Results reach the caller only as empty messages on the given Handler: REFRESH on
 * cancel, 2000 after a removal and 1000 after a complaint, each sent only on the matching button's
 * path.
 */
package com.ralnevo.health.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.ClubTopicEntity;
import com.ralnevo.health.entity.CourseDisEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.util.HashMap;
import java.util.Map;

public class ComplaintsPop {
    /**
     * Message sent to the caller's handler when cancel is pressed; removal and complaint success
     * use the literal codes 2000 and 1000 instead.
     */
    public final static int REFRESH = 0;//返回重新加载列表
    /**
     * Created lazily by whichever showPopup runs first and then reused, so its layout is inflated
     * from that first parent's context.
     */
    private PopupWindow popWindow;
    private Button cancel, complaints,removeit;

    /**
     * Only a clubusertype of exactly "2" shows the remove button; any other value, including null,
     * hides it. The layout is reused, so visibility is reset on every call.
     */
    public void showPopup(String clubusertype, final View parent, final Object entity, final Handler mLoadhandler) {
        // Buttons are looked up only when the window is first built, by whichever overload runs
        // first.
        if (popWindow == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.activity_dialog_show_complaints, null);
            cancel = (Button) layout.findViewById(R.id.cancel);
            complaints = (Button) layout.findViewById(R.id.complaints);
            removeit = (Button) layout.findViewById(R.id.removeit);
            // The last constructor argument makes the window focusable from creation; the later
            // setFocusable call keeps it so on every show.
            popWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        //app用户  圈主
        if(clubusertype != null && "2".equals(clubusertype)){
            removeit.setVisibility(View.VISIBLE);
        }else{
            removeit.setVisibility(View.GONE);
        }
        // 设置Popupwindow的焦点
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        // 需要先制定Popupwindow的背景才能实现点击外部对象，Popupwindow消失
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown at the bottom of the parent's window with zero offsets, spanning the full width
        // set at construction.
        popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // A fresh listener that does nothing replaces any earlier one on each show, so dismissing
        // has no side effect for the caller.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            /**
             * Called when this popup window is dismissed.
             */
            @Override
            public void onDismiss() {
            }
        });
        // Binding has to come after the lazy build above, since the button fields are null until
        // then.
        bindClickEvent(parent, entity, mLoadhandler);
    }

    /**
     * Shows the complaint option for a bare target id. removeit is hidden, since no entity is
     * given to remove.
     */
    public void showPopup(final View parent, final String complaintstargetid, final Handler mLoadhandler) {
        if (popWindow == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.activity_dialog_show_complaints, null);
            cancel = (Button) layout.findViewById(R.id.cancel);
            complaints = (Button) layout.findViewById(R.id.complaints);
            removeit = (Button) layout.findViewById(R.id.removeit);
            popWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // Reset on every call because the same window may last have been shown by the entity
        // overload with removeit visible.
        removeit.setVisibility(View.GONE);
        // 设置Popupwindow的焦点
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        // 需要先制定Popupwindow的背景才能实现点击外部对象，Popupwindow消失
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            /**
             * Called when this popup window is dismissed.
             */
            @Override
            public void onDismiss() {
            }
        });
        // Resolves to the String overload of bindClickEvent, so the complaint is sent for this id
        // directly, without any entity lookup.
        bindClickEvent(parent, complaintstargetid, mLoadhandler);
    }

    /**
     * Rebinds all three buttons for an entity, replacing listeners from any earlier show so that
     * clicks act on this entity and handler.
     */
    private void bindClickEvent(final View parent, final Object entity, final Handler mLoadhandler) {

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh message is posted before dismissing, so the caller is told to reload
                // even though nothing was sent to the server.
                mLoadhandler.sendEmptyMessage(REFRESH);
                popWindow.dismiss();
            }
        });

        removeit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When HealthApp.netWorkAbleUse is false nothing is sent and no dialog appears;
                // the popup stays open and only a toast is shown.
                if (!HealthApp.netWorkAbleUse) {
                    MessageUtils.showToast("请检查您的网络");
                    return;
                }
                // Every outcome of the request below, success, failure code or error, cancels this
                // dialog first in its callback.
                Utility.showLoadingDialog(parent.getContext(), "处理中...");
                RequestManager requestManager = RequestManager.getInstance(parent.getContext());
                StringRequest stringRequest = new StringRequest(Request.Method.POST, ConstUtil.clubpostsdele, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utility.cancelLoadingDialog();
                        // An empty body skips all handling, so the popup stays open with no
                        // handler message and no toast.
                        if (!TextUtils.isEmpty(response)) {
                            Map<String, Object> map = JSONObject.parseObject(response, Map.class);
                            Integer state = (Integer) map.get("state");
                            // The state is read as an Integer and compared by unboxing: a reply of
                            // {"state":1000} dismisses and sends 2000, {"state":1004} shows the
                            // system error toast, and any other code such as 1001 shows the
                            // no-permission toast.
                            if (state == 1000) {
                                popWindow.dismiss();
                                mLoadhandler.sendEmptyMessage(2000);
                            } else if (state == 1004) {
                                MessageUtils.showToast("系统异常,稍后重试");
                            } else {
                                MessageUtils.showToast("您无此权限");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors only close the loading dialog; the popup stays
                        // open and no toast or handler message is sent.
                        Utility.cancelLoadingDialog();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Volley calls this when it builds the POST body, so the entity fields and
                        // login values are read at send time, not at click time.
                        Map<String, String> params = new HashMap<String, String>();
                        // Both entity types send their id as clubpostsid and a parent id under the
                        // key clubid, a CourseDisEntity using its course id there; any other
                        // object sends only the user id and token.
                        if (entity instanceof ClubTopicEntity) {
                            ClubTopicEntity et = (ClubTopicEntity) entity;
                            params.put("clubpostsid", et.getId());
                            params.put("clubid", et.getClubid());
                        }
                        //课程动态删除
                        if(entity instanceof CourseDisEntity){
                            CourseDisEntity et = (CourseDisEntity)entity;
                            params.put("clubpostsid", et.getId());
                            params.put("clubid", et.getCourseid());
                        }
                        params.put("userid", LoginInfo.getInstance(parent.getContext()).getUserid());//当前用户Id
                        params.put("usertoken", LoginInfo.getInstance(parent.getContext()).getUsertoken());//AppToken

                        return params;
                    }
                };

                // Queued with a tag from getClass(), which here is the anonymous click listener
                // that encloses this call.
                requestManager.addToRequestQueue(stringRequest, getClass().getSimpleName());
            }
        });

        complaints.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!HealthApp.netWorkAbleUse) {
                    MessageUtils.showToast("请检查您的网络");
                    return;
                }
                Utility.showLoadingDialog(parent.getContext(), "处理中...");
                RequestManager requestManager = RequestManager.getInstance(parent.getContext());
                // Same flow as the remove request, but posted to the complaint endpoint and, on
                // state 1000, reporting 1000 to the handler.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, ConstUtil.complaintsCreate, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utility.cancelLoadingDialog();
                        if (!TextUtils.isEmpty(response)) {
                            Map<String, Object> map = JSONObject.parseObject(response, Map.class);
                            Integer state = (Integer) map.get("state");
                            if (state == 1000) {
                                popWindow.dismiss();
                                mLoadhandler.sendEmptyMessage(1000);
                            } else if (state == 1004) {
                                MessageUtils.showToast("系统异常,稍后重试");
                            } else {
                                MessageUtils.showToast("您无此权限");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utility.cancelLoadingDialog();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // Only a ClubTopicEntity yields a target, its post user id; for a
                        // CourseDisEntity or any other object the request carries no
                        // complaintstargetid, just the user id and token.
                        if (entity instanceof ClubTopicEntity) {
                            ClubTopicEntity et = ((ClubTopicEntity) entity);
                            params.put("complaintstargetid", et.getClubpostsuserid());
                        }
                        params.put("userid", LoginInfo.getInstance(parent.getContext()).getUserid());//当前用户Id
                        params.put("usertoken", LoginInfo.getInstance(parent.getContext()).getUsertoken());//AppToken

                        return params;
                    }
                };

                requestManager.addToRequestQueue(stringRequest, getClass().getSimpleName());
            }
        });
    }

    /**
     * Binds only cancel and complaints; the target-id showPopup has hidden removeit.
     */
    private void bindClickEvent(final View parent, final String complaintstargetid, final Handler mLoadhandler) {

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the entity overload, REFRESH is sent before the window closes.
                mLoadhandler.sendEmptyMessage(REFRESH);
                popWindow.dismiss();
            }
        });

        complaints.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!HealthApp.netWorkAbleUse) {
                    MessageUtils.showToast("请检查您的网络");
                    return;
                }
                Utility.showLoadingDialog(parent.getContext(), "处理中...");
                RequestManager requestManager = RequestManager.getInstance(parent.getContext());
                // Posts the complaint for the given id with the same loading dialog, state
                // handling and 1000 success message as the entity overload.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, ConstUtil.complaintsCreate, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utility.cancelLoadingDialog();
                        if (!TextUtils.isEmpty(response)) {
                            Map<String, Object> map = JSONObject.parseObject(response, Map.class);
                            Integer state = (Integer) map.get("state");
                            if (state == 1000) {
                                popWindow.dismiss();
                                mLoadhandler.sendEmptyMessage(1000);
                            } else if (state == 1004) {
                                MessageUtils.showToast("系统异常,稍后重试");
                            } else {
                                MessageUtils.showToast("您无此权限");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utility.cancelLoadingDialog();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // The caller's id goes in unchanged as complaintstargetid, alongside the
                        // login user id and token read when Volley builds the body.
                        params.put("complaintstargetid", complaintstargetid);
                        params.put("userid", LoginInfo.getInstance(parent.getContext()).getUserid());//当前用户Id
                        params.put("usertoken", LoginInfo.getInstance(parent.getContext()).getUsertoken());//AppToken

                        return params;
                    }
                };

                requestManager.addToRequestQueue(stringRequest, getClass().getSimpleName());
            }
        });
    }
}
