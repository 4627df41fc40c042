/*
 * Lets the user attach a photo to a finished training day and post it as a course discussion
 * entry. Tapping the picture opens ChangeHeadDialogActivity with request code 1000.
 * onActivityResult then reads that activity's static tempfile and picUrl, previews the bitmap and
 * stores the URL in takePhotoUrl. The publish menu item checks the network flag, the intent extras
 * and the photo URL, then sends a Volley POST built from those extras and LoginInfo. A response
 * state of 1000 returns RESULT_OK and closes the screen; the home button does the same without
 * posting.
 */
package com.ralnevo.health.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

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
import com.ralnevo.health.entity.SubCourse;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainTaskFinish extends BaseActivity implements
		View.OnClickListener {
	private ImageView courserecPic;
	/**
	 * Only onActivityResult sets this, and sendData refuses to post while it is still empty, so a
	 * photo must be chosen first.
	 */
	private String takePhotoUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traintaskfinish);
        findView();
    }
    private void findView() {
    	initActionBar("记录结果");
        
		courserecPic = (ImageView)findViewById(R.id.courserecPic);
		courserecPic.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.signinactivity_actionbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The caller gets RESULT_OK here just as after a successful post, so it cannot tell
			// the two apart by result code.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.fabu:
			sendData();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
    
    /**
	 * 发送数据
	 */
    private void sendData() {
    	//判断是否能连接并使用
    	if (HealthApp.netWorkAbleUse == false) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			// Only the first SubCourse of this list is used, for its coursesubid; a null or empty
			// list stops the post with a toast.
			List<SubCourse>taskList =(List<SubCourse>) getIntent().getExtras().getSerializable("currentDayTaskList");
			final String courseid = getIntent().getExtras().getString("courseid");
			final String courseownerid = getIntent().getExtras().getString("courseownerid");
			
			final String motionId = getIntent().getExtras().getString("motionId");
			final String day = getIntent().getExtras().getString("day");
			if(taskList==null || taskList.size()<=0){
				MessageUtils.showToast("检查您的网络");
			}else{
				if(TextUtils.isEmpty(courseid)){
					MessageUtils.showToast("网络错误");
				}else if (takePhotoUrl.equals("")) {
					MessageUtils.showToast("请上传照片哦");
				} else {
					//传递过来的当前天训练任务列表，这里需要的是当前训练的id
					SubCourse sc = taskList.get(0);
					final String coursesubid = sc.getCoursesubid();
					
					// 灰显控件
					Utility.showLoadingDialog(ctx, "处理中...");
					RequestManager requestManager = RequestManager
							.getInstance(getApplicationContext());

					
					StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.courseDiscussionCreate,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Utility.cancelLoadingDialog();
									if (response != null && !"".equals(response)) {
										// 解除灰显
										Utility.cancelLoadingDialog();

										// The whole body is parsed into a Map. "state" selects the
										// outcome: 1000 is success, 1004 is a system error, and
										// any other value is shown as missing permission.
										Map map = JSONObject.parseObject(response, Map.class);
										Integer state = (Integer) map.get("state");
										if (state == 1000) {
											//把当前的任务完成页通知给上一个页面结束
											setResult(Activity.RESULT_OK);
											finish();
											
										} else if (state == 1004) {
											MessageUtils.showToast("系统异常,稍后重试");
										} else {
											MessageUtils.showToast("您无此权限");
										}
									}
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// 解除灰显
									Utility.cancelLoadingDialog();
								}
							}) {
						// Volley calls getParams when it encodes the form body. The fields combine
						// the final locals captured in sendData, takePhotoUrl as it is at that
						// moment, and the user id, token and avatar from LoginInfo.
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							Map<String, String> params = new HashMap<String, String>();
							params.put("userid", LoginInfo.getInstance(
									getBaseContext()).getUserid());
							params.put(
									"usertoken",
									LoginInfo.getInstance(getBaseContext())
											.getUsertoken());
							params.put("courseid", courseid);
							params.put("courseownerid", courseownerid);
							params.put("coursesubid", coursesubid);
							// 训练完成
							params.put("discussioncontent", "今天的训练记录哦");
							params.put("coursesubday", day);
							params.put("discussphoto", takePhotoUrl);
							params.put("portrait", LoginInfo.getInstance(
									getBaseContext()).getAvatar());
							return params;
						}
					};
					// The request is tagged with the class's simple name, "TrainTaskFinish".
					requestManager.addToRequestQueue(request,
							this.getClass().getSimpleName());
					
				}
			}
			
			

			
		}
	}
    
    private void initView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.courserecPic:
            	Intent intent = new Intent(this, ChangeHeadDialogActivity.class);
        		// Request code 1000 must match the check in onActivityResult, or the chosen photo
        		// is ignored.
        		startActivityForResult(intent, 1000);
                break;       
            

            default:
                break;
        }
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1000 == requestCode && Activity.RESULT_OK == resultCode) {
			// Both values come from static fields of ChangeHeadDialogActivity, so they must be
			// filled before it returns RESULT_OK.
			File file = ChangeHeadDialogActivity.tempfile;
			takePhotoUrl = ChangeHeadDialogActivity.picUrl;

			try {
				// If the temp file cannot be opened, the preview stays unchanged and only a stack
				// trace is printed. takePhotoUrl has already been assigned by then, so publishing
				// still proceeds.
				Bitmap bitmap = BitmapFactory
						.decodeStream(new FileInputStream(file));
				
				ImageView courserecPic = (ImageView) this
						.findViewById(R.id.courserecPic);
				courserecPic.setVisibility(View.VISIBLE);
				courserecPic.setImageBitmap(bitmap);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

	}
    
    
}
