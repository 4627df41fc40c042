/*
 * Collects a title, body text and optional picture for a new post in one club, and sends them as a
 * form POST. The club is parsed from the JSON "item" intent extra when the views are set up. A
 * picture chosen through ChangeHeadDialogActivity is shown in the image view, and its upload path
 * is kept for the request. The publish menu item runs sendData, which checks the input, shows a
 * loading dialog and queues a Volley request. A response state of 1000 closes the screen with
 * RESULT_OK.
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
import com.ralnevo.health.entity.AllClubEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 俱乐部发表主题
 */
public class ClubTopicCreateActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText title,et_comment;
	
	/**
	 * Stays null when the "item" extra is missing or empty; sendData then shows a toast and sends
	 * nothing.
	 */
	private AllClubEntity entity;
	private String itemStr;
	
	private RelativeLayout titleLayout;
	private RelativeLayout bottomLayout;
	private ImageView img_photo;
	/**
	 * Empty until a picture is picked; getParams adds clubpostspicture only when this is
	 * non-empty, so a post without a picture omits the field.
	 */
	private String takePhotoUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);
		findView();
	}
	
	private void findView() {
		initActionBar("俱乐部详情");
		itemStr = getIntent().getStringExtra("item");
		if (!TextUtils.isEmpty(itemStr)) {
			entity = JSON.parseObject(itemStr, AllClubEntity.class);
		}
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		img_photo = (ImageView) findViewById(R.id.img_photo);
		title = (EditText) findViewById(R.id.title);
		et_comment = (EditText) findViewById(R.id.et_comment);
		
		img_photo.setOnClickListener(this);
		
		// Only the title row of the layout is used on this screen; the bottom row is hidden.
		bottomLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.signinactivity_actionbar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case R.id.home:
				finish();
				break;
	
			case R.id.fabu:
				sendData();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 发帖请求
	 */
	private void sendData() {
		if (!HealthApp.netWorkAbleUse){
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		if (entity == null) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		// The check compares against "" exactly, so a title or body of only spaces still passes.
		if ("".equals(title.getText().toString())) {
			Toast.makeText(getBaseContext(), "请输入标题", 1000).show();
			return;
		}
		if ("".equals(et_comment.getText().toString())) {
			Toast.makeText(getBaseContext(), "请输入内容", 1000).show();
			return;
		}
		
		Utility.showLoadingDialog(this, "处理中...");
		RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
		StringRequest request = new StringRequest(Request.Method.POST,
				ConstUtil.clubpostsCreate, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if(response != null && !"".equals(response)) {
							Utility.cancelLoadingDialog();
							Map returnData = JSONObject.parseObject(response, Map.class);
							// The state is unboxed for the comparisons: 1000 closes the screen
							// with RESULT_OK, 1004 shows a retry toast, and any other value shows
							// a permission toast.
							Integer state = (Integer) returnData.get("state");
							if(state == 1000) {
								setResult(Activity.RESULT_OK);
								finish();
							} else if(state == 1004) {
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
			// Volley calls getParams when it builds the request body, so the title, body and
			// picture fields are read at send time, not when the request is queued.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
				params.put("usertoken", LoginInfo.getInstance(getBaseContext())
						.getUsertoken());
				params.put("clubid", entity.getId());
				params.put("clubuserid", entity.getClubuserid());
				params.put("clubpoststitle", title.getText().toString());
				params.put("clubposcontent", et_comment.getText().toString());
				if (!TextUtils.isEmpty(takePhotoUrl)) {
					params.put("clubpostspicture", takePhotoUrl);
				}
				return params;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_photo:
			Intent headIntent = new Intent(ClubTopicCreateActivity.this, ChangeHeadDialogActivity.class);
			// Request code 1000 is the one onActivityResult checks before reading the picked
			// picture.
			startActivityForResult(headIntent, 1000);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1000 == requestCode && Activity.RESULT_OK == resultCode) {
			// The picked file and its upload path come from static fields on
			// ChangeHeadDialogActivity, not from the result Intent, so that activity must set them
			// before it returns RESULT_OK.
			File tempfile = ChangeHeadDialogActivity.tempfile;
			takePhotoUrl = ChangeHeadDialogActivity.picUrl;
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(
						tempfile));
				ImageView img_photo = (ImageView) findViewById(R.id.img_photo);
				img_photo.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}
}
