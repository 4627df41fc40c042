/*
 * Shows a bottom-anchored menu for acting on one club member and sends the chosen change to the
 * server with Volley. One shared instance holds a single PopupWindow and its three buttons, built
 * on the first showPopup call and reused after that. Each showPopup call sets the admin button's
 * visibility from the member, shows the window, then binds the click listeners again so they
 * capture the current member and handler. On a server state of 1000 the window closes and the
 * caller's Handler receives REFRESH; other states show a toast, and network errors only close the
 * loading dialog.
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
import com.ralnevo.health.entity.ClubMember;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 成员管理弹出框
 *
 */
public class MemberManagerPop {
    
    /**
     * The what value sent to the caller's Handler after a successful change and on cancel.
     */
    public static final int REFRESH = 0;

    /**
     * Static, so this instance and the window and buttons it holds outlive any single caller.
     */
    private static MemberManagerPop pop;
    /**
     * Built from the context of the first view passed to showPopup and reused on every later call.
     */
    private PopupWindow popWindow;
    private Button setAdminBtn;//设置为管理员
    private Button removeBtn;//移除社团
    private Button btn_cancel;//取消

    private MemberManagerPop(){}

    /**
     * Creates the instance on the first call and returns that same instance after that.
     */
    public static MemberManagerPop getInstance(){
        if (pop == null) {
            pop = new MemberManagerPop();
        }
        return pop;
    }

    /**
     * view anchors the window and supplies the context for inflation and requests, member is the
     * one being acted on, and mLoadhandler receives REFRESH when the list should reload.
     */
    @SuppressLint("InflateParams") public void showPopup(final View view, final ClubMember member, final Handler mLoadhandler) {
        // Inflation and button lookup happen only on the first call, so the views made from the
        // first context stay in use for every later member.
        if (popWindow == null) {
            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View menuView = inflater.inflate(R.layout.activity_dialog_change_clubmember, null);
            setAdminBtn = (Button) menuView.findViewById(R.id.setAdminBtn);
            removeBtn = (Button) menuView.findViewById(R.id.removeBtn);
            btn_cancel = (Button) menuView.findViewById(R.id.btn_cancel);

            popWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // Example: clubusertype "2" hides the set-admin button, while null or any other value,
        // such as "1", shows it. Visibility is set on every call because the same button is reused
        // across members.
        String clubusertype = member.getClubusertype();//是否已经是社团创建人或者管理员
        if(clubusertype != null && "2".equals(clubusertype)){
            /*已具有管理权限时隐藏设置管理员按钮*/
            setAdminBtn.setVisibility(View.GONE);
        }else{
            setAdminBtn.setVisibility(View.VISIBLE);
        }
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        // A non-null background drawable lets the PopupWindow handle the back key and dismiss
        // itself.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Full width from the MATCH_PARENT size, placed at the bottom of the window that holds
        // view.
        popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // Listeners are set again on every show so their closures refer to this call's member and
        // handler, not the ones from an earlier show.
        bindClickEvent(view, member, mLoadhandler);
    }

    /**
     * Attaches click handling for remove, cancel and admin change. Each request path shows a
     * loading dialog, posts form parameters with the logged-in user's id and token, and closes the
     * loading dialog on any reply or error.
     */
    private void bindClickEvent(final View view, final ClubMember member, final Handler mLoadhandler){
        /*移除成员*/
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;

                // The endpoint depends only on the admin id: a non-null value picks the
                // admin-delete URL and null picks the member-remove URL.
                if(member.getClubadminuserid()!=null){
                    url = ConstUtil.clubadmindele;//删除社团管理员
                }else{
                    url = ConstUtil.clubmemberdele;//移除社团成员
                }

                // Network state comes from the app-wide flag; when it is false no request is built
                // and only a toast is shown.
                if(!HealthApp.netWorkAbleUse){
                    MessageUtils.showToast("\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
                }else{
                    Utility.showLoadingDialog(view.getContext(), "\u5904\u7406\u4e2d...");
                    RequestManager requestManager = RequestManager.getInstance(view.getContext());
                    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Utility.cancelLoadingDialog();
                            // The body is parsed into a plain map and state is read as an Integer:
                            // 1000 means success, 1004 gets one toast and every other value gets a
                            // different one.
                            Map object = JSONObject.parseObject(response, Map.class);
                            Integer state = (Integer) object.get("state");
                            if (state == 1000) {
                                popWindow.dismiss();
                                // The caller reloads on REFRESH, so its list shows the member as
                                // removed.
                                mLoadhandler.sendEmptyMessage(REFRESH);
                            }else if (state == 1004){
                                MessageUtils.showToast("\u7cfb\u7edf\u5f02\u5e38,\u7a0d\u540e\u91cd\u8bd5");
                            }else{
                                MessageUtils.showToast("\u60a8\u65e0\u6b64\u6743\u9650");
                            }
                            
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request only closes the loading dialog; the popup stays
                            // open and the handler gets nothing.
                            Utility.cancelLoadingDialog();
                        }
                    }){
                        // Volley calls this when it builds the POST body, so the login info and
                        // member fields are read at send time, not at click time.
                        @Override
                        protected Map<String,String> getParams() throws AuthFailureError {
                            Map<String,String> params = new HashMap<>();

                            params.put("userid", LoginInfo.getInstance(view.getContext()).getUserid());
                            params.put("usertoken", LoginInfo.getInstance(view.getContext()).getUsertoken());
                            params.put("clubid", StringTrimUtil.stringTrimUtil(member.getClubid()));

                            /*如果有clubmemberuserid,则使用clubmemberuserid参数*/
                            if(member.getClubmemberuserid()!=null){
                                // clubmemberuserid takes priority. A member with both ids set goes
                                // to the URL chosen by the admin id but sends clubmemberuserid,
                                // not adminid. With neither id set, only userid, usertoken and
                                // clubid are sent.
                                params.put("clubmemberuserid",StringTrimUtil.stringTrimUtil(member.getClubmemberuserid()));
                            }else if(member.getClubadminuserid()!=null){
                                params.put("adminid",member.getClubadminuserid());
                            }
                            return params;
                        }
                    };
                    // The request is tagged with this class's simple name, so every request from
                    // this popup shares one tag in the queue.
                    requestManager.addToRequestQueue(request, getClass().getSimpleName());
                }

            }
        });

        /*取消*/
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also sends REFRESH, so the caller reloads even when nothing changed.
                popWindow.dismiss();
                mLoadhandler.sendEmptyMessage(REFRESH);
            }
        });

        /*创建或取消管理员*/
        setAdminBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: membertype "3" calls the create-admin URL, and "2" or an empty string
                // calls the cancel-admin URL. Any other value, such as "1", leaves url empty, so
                // the click does nothing.
                final String membertype = StringTrimUtil.stringTrimUtil(member.getMembertype());/*成员类型*/
                String url = "";

                if(membertype.equals("3")){
                    url = ConstUtil.clubadminCreate;//创建社团管理员
                } else if(membertype.equals("2") || "".equals(membertype)){
                    url = ConstUtil.clubadmincancel;//取消社团管理员
                }

                // An empty url means no type matched, so neither the network check nor a request
                // happens.
                if(!"".equals(url)){
                    if(!HealthApp.netWorkAbleUse){
                        MessageUtils.showToast("\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
                    }else{
                        Utility.showLoadingDialog(view.getContext(), "\u5904\u7406\u4e2d...");

                        RequestManager requestManager = RequestManager.getInstance(view.getContext());
                        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Utility.cancelLoadingDialog();
                                Map object = JSONObject.parseObject(response, Map.class);
                                Integer state = (Integer) object.get("state");

                                if (state == 1000) {
                                    popWindow.dismiss();
                                    mLoadhandler.sendEmptyMessage(REFRESH);
                                }else if (state == 1004){
                                    MessageUtils.showToast("\u7cfb\u7edf\u5f02\u5e38,\u7a0d\u540e\u91cd\u8bd5");
                                }else{
                                    MessageUtils.showToast("\u60a8\u65e0\u6b64\u6743\u9650");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Utility.cancelLoadingDialog();
                            }
                        }){
                            @Override
                            protected Map<String,String> getParams() throws AuthFailureError {
                                Map<String,String> params = new HashMap<>();

                                params.put("userid", LoginInfo.getInstance(view.getContext()).getUserid());
                                params.put("usertoken", LoginInfo.getInstance(view.getContext()).getUsertoken());
                                // Unlike the remove request, clubid is sent as the getter returns
                                // it, without passing through StringTrimUtil.
                                params.put("clubid", member.getClubid());

                                /*如果有clubmemberuserid,则以其作为adminid参数*/
                                if(member.getClubmemberuserid()!=null){
                                    // Both branches send the id under adminid, and
                                    // clubmemberuserid wins when both ids are set.
                                    params.put("adminid",member.getClubmemberuserid());
                                }else if(member.getClubadminuserid()!=null){
                                    params.put("adminid", member.getClubadminuserid());
                                }

                                // clubuserid carries the same logged-in user id that is also sent
                                // as userid.
                                params.put("clubuserid",LoginInfo.getInstance(view.getContext()).getUserid());/*当前登录用户的userid*/

                                return params;
                            }
                        };
                        // Uses the same class-name tag as the remove request.
                        requestManager.addToRequestQueue(request, getClass().getSimpleName());
                    }
                }

            }
        });

    }
}
