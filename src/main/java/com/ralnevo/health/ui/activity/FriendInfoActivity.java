/*
 * Shows a read-only profile of the user whose id arrives as the "friendid" extra. onCreate binds
 * the text views, then getData posts the login id, token and friend id to the friend-detail URL.
 * On state 1000 the data field is parsed into friendInfo, and initView copies its fields into the
 * views. The avatar URL is used as-is when it contains ConstUtil.wx; otherwise it is appended to
 * ConstUtil.qiniu_picUrl. initView writes to views that findView binds, so findView must run
 * before any response is handled.
 */
package com.ralnevo.health.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.FriendInfo;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 好友资料页面 与个人资料区别在于这里展示数据而不能修改
 * 
 */
public class FriendInfoActivity extends BaseActivity
{
    /**
     * 生日
     */
    private TextView birthday;
    /**
     * 身高
     */
    private TextView height;
    /**
     * 体重
     */
    private TextView weight;
    /**
     * 昵称
     */
    private TextView nickname;
    /**
     * 个人简介
     */
    private TextView introduce;
    /**
     * 地址
     */
    private TextView address;

    @SuppressWarnings("unused")
    private Calendar c = null;

    /**
     * Set only from a successful response and read by initView.
     */
    private FriendInfo friendInfo;

    private String takePhotoUrl = "";
    /**
     * Keeps the raw gender code of the last shown profile, such as "1" or "0", even when it
     * matched neither label.
     */
    private String user_gender = "";
    private ImageLoaderConfiguration configuration;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        findView();
        // Runs after findView so the views exist when the response arrives.
        getData();
    }

    private void findView()
    {
        initActionBar("个人资料");

        birthday = (TextView) findViewById(R.id.birthday);
        height = (TextView) findViewById(R.id.height);
        weight = (TextView) findViewById(R.id.weight);
        nickname = (TextView) findViewById(R.id.nickname);
        introduce = (TextView) findViewById(R.id.introduce);
        address = (TextView) findViewById(R.id.address);

    }

    private void getData()
    {
        if (!HealthApp.netWorkAbleUse)
        {
            MessageUtils.showToast("请检查您的网络");
            return;
        }
        final String friendid = StringTrimUtil.stringTrimUtil(getIntent().getStringExtra("friendid"));
        // A friend id that trims to empty stops here with a toast and sends no request.
        if ("".equals(friendid))
        {
            MessageUtils.showToast("网络异常");
            return;
        }
        Utility.showLoadingDialog(this, "加载中...");
        String url = ConstUtil.frienddetail;
        // 拿到消息队列
        RequestManager mRequestManager = RequestManager.getInstance(getBaseContext());
        // 实例化volley的StringRequest
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
            {

                @Override
                public void onResponse(String response)
                {
                    // Only a non-empty response closes the dialog and is parsed; a null or empty
                    // one is ignored.
                    if (response != null && !"".equals(response))
                    {
                        Utility.cancelLoadingDialog();
                        Map returnData = JSONObject.parseObject(response, Map.class);
                        Integer state = (Integer) returnData.get("state");
                        // 1000 is success, 1004 shows a retry message, and any other state is
                        // reported as a permission failure.
                        if (state == 1000)
                        {
                            // data is turned into a trimmed string. If that string is empty, the
                            // views are left untouched.
                            String str = StringTrimUtil.stringTrimUtil(returnData.get("data"));
                            if (!TextUtils.isEmpty(str))
                            {
                                // Parsed into FriendInfo before initView reads it.
                                friendInfo = JSON.parseObject(str, FriendInfo.class);
                                initView();
                            }
                          
                        } else if (state == 1004)
                        {
                            MessageUtils.showToast("系统异常,稍后重试");
                        } else
                        {
                            MessageUtils.showToast("您无此权限");
                        }
                    }
                }
            }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // 网络连接有问题的提示信息
                    Utility.cancelLoadingDialog();

                }
            })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
                params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
                // friendid is captured from getData, so every send carries the id read when the
                // request was built.
                params.put("friendid", friendid);

                return params;
            }
        };
        // 添加消息到队列
        mRequestManager.addToRequestQueue(mStringRequest, FriendInfoActivity.class.getSimpleName());

    }

    private void initView()
    {
        // Guards a null friendInfo with a toast instead of filling the views.
        if (friendInfo == null)
        {
            MessageUtils.showToast("网络异常");
            return;
        } else
        {
            ViewRoundImageView touxiang = (ViewRoundImageView) findViewById(R.id.touxiang);
            String picUrl = StringTrimUtil.stringTrimUtil(friendInfo.getUserheadportrait());
            // URLs containing ConstUtil.wx are taken as complete and loaded directly. Any other
            // value, even an empty one, is prefixed with ConstUtil.qiniu_picUrl.
            if (!"".equals(picUrl) && picUrl.indexOf(ConstUtil.wx) != -1)
            {
                touxiang.setImageUrl(picUrl, ImageCacheManager.getInstance().getImageLoader());
            } else
            {
                touxiang.setImageUrl(ConstUtil.qiniu_picUrl + picUrl, ImageCacheManager.getInstance().getImageLoader());
            }

            nickname.setText(StringTrimUtil.stringTrimUtil(friendInfo.getNickname()));

            TextView sex = (TextView) findViewById(R.id.sex);
            String gender = StringTrimUtil.stringTrimUtil(friendInfo.getUsersex());
            // Only "1" (男) and "0" (女) are mapped. Any other code leaves the sex view as laid out.
            if (gender.equals("1"))
            {// 主要是为性别赋值
                sex.setText("男");
            } else if (gender.equals("0"))
            {
                sex.setText("女");
            }
            user_gender = gender;
            // Each field is trimmed through StringTrimUtil before it is displayed.
            birthday.setText(StringTrimUtil.stringTrimUtil(friendInfo.getUserbirthday()));
            height.setText(StringTrimUtil.stringTrimUtil(friendInfo.getUserheight()));
            weight.setText(StringTrimUtil.stringTrimUtil(friendInfo.getUserweight()));
            introduce.setText(StringTrimUtil.stringTrimUtil(friendInfo.getUserintroduce()));
            address.setText(StringTrimUtil.stringTrimUtil(friendInfo.getUserarea()));
        }
    }

}
