/*
 * Lets a user write and publish a discussion post for a course, optionally with a photo and, for
 * user type "1", a pin-to-top flag. The course comes from a Training JSON passed in the "item"
 * extra. The photo is picked in ChangeHeadDialogActivity, whose static fields are read back in
 * onActivityResult. The "fabu" menu item validates the title and content, then POSTs form
 * parameters through Volley and finishes with RESULT_OK when the server returns state 1000.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Course;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Training;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CourseDisCreateActivity extends BaseActivity implements View.OnClickListener {
    private EditText title;
    private EditText et_comment;
    private String loginUserType;//登录用户类型
    private RelativeLayout titleLayout;
    private RelativeLayout bottomLayout;
    private ImageView img_photo;//拍摄的照片
    private ImageView overheadflag;
    /**
     * Taken from the parsed Training; getParams reads its course id and owner id when the request
     * is built.
     */
    private Course course;//课程
    /**
     * Raw Training JSON from the "item" extra; when it is absent, entity stays null and sendData
     * refuses to send.
     */
    private String itemStr;
    private Training entity;
    private File tempfile;
    /**
     * Server URL of the attached photo, set in onActivityResult; while empty, no discussphoto
     * parameter is sent.
     */
    private String takePhotoUrl = "";
    /**
     * Pin flag holding either "" (off) or "1" (on); it is only sent as discussoverhead when
     * non-empty.
     */
    private String discussoverhead = "";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Request code 1000 must match the check in onActivityResult for the chosen photo to
            // be picked up.
            case R.id.img_photo: {//发布拍照
                Intent intent = new Intent(CourseDisCreateActivity.this, ChangeHeadDialogActivity.class);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 1000);
            }
            break;
            case R.id.overheadflag: {
                // Toggles between "" and "1", then sets the icon from the new value, e.g. the
                // first tap turns "" into "1" and shows the selected icon.
                if ("".equals(discussoverhead)) {
                    discussoverhead = "1";
                } else {
                    discussoverhead = "";
                }
                if ("1".equals(discussoverhead)) {
                    overheadflag.setImageResource(R.drawable.mycoursedetail_coursediscreate_selectoverhead);
                } else {
                    overheadflag.setImageResource(R.drawable.mycoursedetail_coursediscreate_unselectoverhead);
                }

            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        findView();
    }

    private void findView() {
        initActionBar("发布帖子");
        // Decides below whether the pin control is shown and clickable.
        loginUserType = getIntent().getStringExtra("loginUserType");
        itemStr = getIntent().getStringExtra("item");
        if (!TextUtils.isEmpty(itemStr)) {
            entity = JSON.parseObject(itemStr, Training.class);
            course = entity.course;
        }
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        img_photo = (ImageView) findViewById(R.id.img_photo);
        title = (EditText) findViewById(R.id.title);
        et_comment = (EditText) findViewById(R.id.et_comment);
        overheadflag = (ImageView) findViewById(R.id.overheadflag);
        img_photo.setOnClickListener(this);
        // This screen uses activity_release with the title area shown and the bottom area hidden.
        bottomLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);

        //只有用户类型为"1"时才能置顶
        if (loginUserType != null && "1".equals(loginUserType)) {
            overheadflag.setVisibility(View.VISIBLE);
            overheadflag.setOnClickListener(this);
        } else {
            overheadflag.setVisibility(View.GONE);
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.signinactivity_actionbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            // Publishing is triggered from the action bar menu, not from a button in the layout.
            case R.id.fabu:
                sendData();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 发布帖子
     */

    private void sendData() {
        // Checks run in order (network flag, parsed entity, title, content), and the first one
        // that fails shows a message and returns before any request is made.
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
            return;
        }
        if (entity == null) {
            MessageUtils.showToast("请检查您的网络");
            return;
        }
        String title = CourseDisCreateActivity.this.title.getText().toString();
        if ("".equals(title)) {
            Toast.makeText(getBaseContext(), "请输入标题", 1000).show();
            return;
        }
        // Reuses the local variable only to check the content; getParams reads both fields again
        // when the request body is built.
        title = et_comment.getText().toString();
        if ("".equals(title)) {
            Toast.makeText(getBaseContext(), "请输入内容", 1000).show();
            return;
        }
        // The loading dialog is cancelled in the error listener and in onResponse when the body is
        // non-empty.
        Utility.showLoadingDialog(CourseDisCreateActivity.this, "处理中...");
        RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConstUtil.courseDiscussionCreate, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !"".equals(response)) {
                    Utility.cancelLoadingDialog();
                    // The body is parsed as a map whose "state" is compared: 1000 clears the pin
                    // flag, returns RESULT_OK and closes; 1004 shows a system error; any other
                    // value shows a permission-denied message.
                    Map<String, Object> map = JSONObject.parseObject(response, Map.class);
                    Integer state = (Integer) map.get("state");
                    if (state == 1000) {//success
                        discussoverhead = "";
                        setResult(RESULT_OK);
                        finish();
                    } else if (state == 1004) {//system error
                        MessageUtils.showToast("系统异常,稍后重试");
                    } else {//permission denial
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
                Map<String, String> params = new HashMap<>();
                params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
                params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
                params.put("courseid", course.getCourseid());
                params.put("courseownerid", course.getCourseownerid());
                params.put("discussioncontent", et_comment.getText().toString());
                params.put("discussiontitle", CourseDisCreateActivity.this.title.getText().toString());
                params.put("discussionType", "question");
                if (!TextUtils.isEmpty(takePhotoUrl)) {
                    params.put("discussphoto", takePhotoUrl);
                }
                if (!TextUtils.isEmpty(discussoverhead)) {
                    params.put("discussoverhead", discussoverhead);
                }

                //加入子任务coursesubid
                String coursesub = getIntent().getStringExtra("coursesubid");
                if (!TextUtils.isEmpty(coursesub)) {
                    params.put("coursesubid", coursesub);
                }
                return params;
            }
        };
        // The request is tagged with this activity's simple class name.
        requestManager.addToRequestQueue(stringRequest, getClass().getSimpleName());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 1000 is handled. Both values come from
        // ChangeHeadDialogActivity's static fields. takePhotoUrl is stored even when tempfile is
        // null, but the preview is set only when both are present.
        if (1000 == requestCode && RESULT_OK == resultCode) {
            tempfile = ChangeHeadDialogActivity.tempfile;
            takePhotoUrl = ChangeHeadDialogActivity.picUrl;

            if (!TextUtils.isEmpty(takePhotoUrl) && tempfile != null) {
                Uri uri = Uri.fromFile(tempfile);
                img_photo.setImageURI(uri);
            }
        }
    }
}
