/*
 * Lazily created singleton that sets up the RongCloud IM SDK on first use, connects to its server
 * with a token and syncs the user's courses as chat groups. open connects only when running in the
 * main app process, and records the outcome in CommonConfig.isRongCloudSuccess. getGroupInfo posts
 * the user's id and token to the course endpoint and turns each returned course into a group keyed
 * by its id. It stores that map in DemoContext and pushes it to RongIM through initGroupInfo only
 * if the connection flag is already true. Group sync therefore reaches the SDK only when a connect
 * has succeeded before the course response arrives.
 */
package com.ralnevo.health.rong;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.constvalues.CommonConfig;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RongManager {

    private static RongManager instance;
    /**
     * Runs the SDK and helper initialisation once. If message-type registration fails, the error
     * is only printed and the instance is still created.
     */
    private RongManager(Context cont){
        RongIM.init(cont);
        RongCloudEvent.init(cont);
        DemoContext.init(cont);
        try {
            RongIM.registerMessageType(GroupInvitationNotification.class);
        } catch (AnnotationNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The context is used only on the first call; later calls ignore the argument and return the
     * same instance. The check is not synchronized.
     */
    public static RongManager getInstance(Context context) {
        if(instance==null)
            instance= new RongManager(context);

        return  instance;
    }
    private String TAG = RongManager.class.getSimpleName();

    /**
     * 建立与融云服务器的连接
     */
    public void open(final Context context,String rong_token) {

        // Any exception from the process check or the connect call is printed and swallowed, so
        // open returns without connecting and leaves the flag unchanged.
        try {
            /**
             * 判断进程名
             * 连接时，必须确保在主进程
             */
            if ("com.ralnevo.health".equals(getCurProcessName(HealthApp.ctx))) {
                // Only whether a token was given is logged, never the token itself.
                DebugUtils.d(TAG,"user_rongtoken received:"+(rong_token != null));
               RongIM.connect(rong_token,new RongIMClient.ConnectCallback() {

                   @Override
                   public void onSuccess(String userId) {
                       DebugUtils.e(TAG,"--------- onSuccess userId----------:"+userId);
                       // getGroupInfo reads this flag to decide whether to push groups to the SDK.
                       CommonConfig.isRongCloudSuccess=true;
                       // 实现会话界面操作的监听
                       RongCloudEvent.getInstance().setOtherListener();
                   }

                   @Override
                   public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
                       DebugUtils.d(TAG, "---------onError ----------:" + errorCode);
                       CommonConfig.isRongCloudSuccess=false;
                       // 连接失败,程序只能离线进行聊天
                       ((Activity) context).runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               Utils.toast(HealthApp.ctx,"连接失败,将离线登陆");
                           }
                       });

                   }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //同步群组信息
    public  void getGroupInfo(){
        RequestManager requestManager = RequestManager.getInstance(HealthApp.ctx);
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, ConstUtil.myInvolvedCourse, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                DebugUtils.d(TAG,"Groupid response:"+s);
                // The body is parsed as a JSON object whose data entry is a list of course
                // objects. String.valueOf turns a missing id, title or photo into the text "null".
                Map<String,Object> map = JSONObject.parseObject(s,JSONObject.class);
                List<Object> courses = (List) map.get("data");
                HashMap<String,RongIMClient.Group> groupM =  new HashMap<String,RongIMClient.Group>();
                // A missing or empty data list stores nothing and triggers no sync.
                if(courses!=null&&courses.size()!=0){
                for (int i = 0; i < courses.size(); i++) {
                    Map<String, String> course = (Map) courses.get(i);
                    String id = String.valueOf(course.get("id"));
                    String coursetitle = String.valueOf(course.get("coursetitle"));
                    String coursephoto = String.valueOf(course.get("coursephoto"));
                    // The avatar URL is the picture-host prefix followed by the course photo path,
                    // so a photo of a.jpg becomes that prefix plus a.jpg.
                    RongIMClient.Group group = new RongIMClient.Group(id, coursetitle, ConstUtil.qiniu_picUrl+coursephoto);
                    // When two courses share an id, the later one replaces the earlier one in the
                    // map.
                    groupM.put(id,group);
                }
                //持久化群组信息
                if(DemoContext.getInstance()!=null){
                    DemoContext.getInstance().setGroupMap(groupM);
                    if(CommonConfig.isRongCloudSuccess){
                        initGroupInfo();}
                }
                else
                    throw new RuntimeException("同步群组异常");
                }

            }
        }, new Response.ErrorListener() {

            // Network errors are ignored, so nothing is stored and no sync happens.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The id and token of the logged-in user are sent as POST form parameters.
                Map<String, String> params = new HashMap<>();
                        params.put("userid", LoginInfo.getInstance(HealthApp.ctx).getUserid());
                         params.put("usertoken", LoginInfo.getInstance(HealthApp.ctx).getUsertoken());
                return params;
            }
        };

        // The request is queued under this class's simple name as its tag.
        requestManager.addToRequestQueue(mStringRequest, getClass().getSimpleName());
    }

    //初始化Group
    private void initGroupInfo() {
        if (DemoContext.getInstance() != null) {

            HashMap<String, RongIMClient.Group> groupM = DemoContext.getInstance().getGroupMap();
            final List<RongIMClient.Group> groups = new ArrayList<RongIMClient.Group>();
            // The map's values are copied into a list because syncGroup takes a List.
            Iterator<RongIMClient.Group> iterator = groupM.values().iterator();
            while (iterator.hasNext()) {
                groups.add(iterator.next());
            }
            // When RongIM has no instance, the sync is skipped silently.
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().syncGroup(groups, new RongIM.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        DebugUtils.e("syncGroup", "=============syncGroup====onSuccess===========");
                    }

                    @Override
                    public void onError(RongIM.OperationCallback.ErrorCode errorCode) {
                        DebugUtils.e("syncGroup", "=============syncGroup====onError===========" + errorCode);
                    }
                });
            }
        }
    }

    /**
     * 获得当前进程的名字
     *
     * @param context
     * @return 进程名
     */
    public static String getCurProcessName(Context context) {

        // Finds the running-process entry whose pid matches this process. If none matches, it
        // returns null, which makes the process-name check in open fail.
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        return null;
    }
}
