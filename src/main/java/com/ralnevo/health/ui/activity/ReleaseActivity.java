/*
 * Composes and posts a photo entry with text, a location, a visibility flag and optional picture
 * tags. onCreate binds the views, fills in the location from CommonConfig.address, and reads the
 * photo URL, tag list and preview file from the launching intent's extras. The release menu item
 * reads the inputs, checks that a photo URL exists and the network is usable, and then queues a
 * POST whose getParams sends those values. On a success state the activity returns RESULT_OK and
 * closes. The public toggle only flips its selected state, which readInput turns into the flag
 * when release is tapped.
 */
package com.ralnevo.health.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.CommonConfig;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.TagBean;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReleaseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_photo;
    /**
     * Holds the application context rather than the activity, for toasts and LoginInfo lookups
     * inside the request callbacks.
     */
    private Context context;
    private EditText et_comment;
    private ImageView ispublic;
    private boolean isRead;
    /**
     * Photo URL passed in by the caller; release is refused while it is empty.
     */
    private String takePhotoUrl = "";

    /**
     * Filled by readInput just before the request is queued, so getParams sends the values as they
     * were when release was tapped.
     */
    private String isPublic;
    private String content;
    private int CODE_TAKEPHOTO = 1;
    private EditText current_location;
    /**
     * Tags copied from the extras; they are sent as picTag only when the list is non-empty.
     */
    private List<TagBean> listTagBean = new ArrayList<TagBean>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        context = getApplicationContext();
        initView();
        // fillData writes into img_photo, so initView must run first.
        fillData();
    }

    private void initView() {
       initActionBar("");
        img_photo = (ImageView) findViewById(R.id.img_photo);
        et_comment = (EditText) findViewById(R.id.et_comment);
        current_location = (EditText) findViewById(R.id.current_location);
        // The address is only a default: the user may edit the field, and the edited text is what
        // gets sent.
        if (!TextUtils.isEmpty(CommonConfig.address)) {
            current_location.setText(CommonConfig.address);
        }

        ispublic = (ImageView) findViewById(R.id.ispublic);
        ispublic.setOnClickListener(this);
    }

    private void fillData() {
        Bundle bundle = getIntent().getExtras();
        // The activity expects to be started with extras, because getExtras is used without a null
        // check.
        takePhotoUrl = bundle.getString("takePhotoUrl");
        List<TagBean> tags = (List<TagBean>) bundle.getSerializable("listTagBean");
        // Cleared before copying so the field holds exactly the tags that were passed in.
        listTagBean.clear();
        if (tags != null && tags.size() > 0) {
            listTagBean.addAll(tags);
        }

        // The preview comes from the tempfile extra, not from the URL, and is shown only when both
        // a URL and a file are present.
        if (!TextUtils.isEmpty(takePhotoUrl)) {
            File file = (File) bundle.getSerializable("tempfile");
            if (file != null) {
                Uri uri = Uri.fromFile(file);
                img_photo.setImageURI(uri);
            }
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ispublic:
                // Each tap flips the selected state; the state is read only when release is
                // tapped.
                if (ispublic.isSelected()) {
                    ispublic.setSelected(false);
                } else {
                    ispublic.setSelected(true);
                }
                break;
        }

    }

    // Reads the comment text and the visibility flag ("0" when the toggle is selected)
    private void readInput() {
        content = et_comment.getText().toString();
        if (ispublic.isSelected()) {
            isPublic = "0";
        } else {
            isPublic = "1";
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.releaseactivity_actionbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Home
            case R.id.home:
                // Home closes the screen without posting or setting a result.
                finish();
                break;
            //发布
            case R.id.release:
                readInput();
                // Checked before the network test, so a missing photo is reported even when the
                // device is offline.
                if (TextUtils.isEmpty(takePhotoUrl)) {
                    MessageUtils.showToast(context, "图片不能为空！");
                } else {
                    if (!HealthApp.netWorkAbleUse) {
                        MessageUtils.showToast("请检查您的网络");
                    } else {
                        Utility.showLoadingDialog(this,"处理中...");
                        RequestManager requestManager = RequestManager.getInstance(getBaseContext());
                        // 定义请求
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConstUtil.trendCreate,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (response != null && !"".equals(response)) {
                                            Utility.cancelLoadingDialog();
                                            Map map = JSONObject.parseObject(response, Map.class);
                                            Integer state = (Integer) map.get("state");
                                            if (state == 1000) {
                                                MessageUtils.showToast("发布成功！");
                                                // RESULT_OK tells the caller that the post was
                                                // created before this screen closes.
                                                setResult(RESULT_OK);
                                                finish();
                                            } else if (state == 1004) {
                                                MessageUtils.showToast("系统异常,稍后重试");
                                            } else {
                                                MessageUtils.showToast("您无此权限");
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Failure only dismisses the dialog; the inputs stay in place, so
                                // release can be tapped again.
                                Utility.cancelLoadingDialog();
                            }
                        }) {

                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("userid", LoginInfo.getInstance(context).getUserid());
                                params.put("usertoken", LoginInfo.getInstance(context).getUsertoken());
                                params.put("trendpicture", takePhotoUrl);
                                params.put("ispublic", isPublic);
                                params.put("trendcontent", content);
                                // The location is read from the field at send time, unlike content
                                // and isPublic, which readInput captured earlier.
                                params.put("trendaddress", current_location.getText().toString());
                                // type is fixed to "1" for every post from this screen.
                                params.put("type", "1");
                                //提交标签信息
                                if (listTagBean != null && listTagBean.size() > 0) {
                                    // The tag list is serialized with fastjson's pretty-format
                                    // flag, so the parameter value is indented JSON text.
                                    params.put("picTag", JSON.toJSONString(listTagBean, true));
                                }
                                return params;
                            }

                        };
                        //设置Tag标签
                        requestManager.addToRequestQueue(stringRequest, getClass().getSimpleName());
                    }
                }
                break;

        }


        // Every item, including home and release, is also passed to the superclass, and its return
        // value is what this method returns.
        return super.onOptionsItemSelected(item);
    }
}
