/*
 * Lets a logged-in user fill in and submit the purchase form for a training course. onCreate binds
 * the views and parses a Training (and its Course) from the "item" extra, then getData posts the
 * user's credentials to a profile endpoint, and fillData prefills the front and side photos,
 * birthday, sex, height, weight and phone from the reply. Photos come back from
 * ChangeHeadDialogActivity through onActivityResult, which reads that class's static tempfile and
 * picUrl. Birthday and sex come from popups that post Handler messages. The menu's next button
 * runs sendOrder, which checks the form and posts the order built from the shared photo keys,
 * gender, course and the form fields.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.ralnevo.health.entity.Course;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Training;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.popupwindow.SelectBirthdayPop;
import com.ralnevo.health.popupwindow.SelectGenderPop;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BuyCourseActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView positive_imgtip, negative_imgtip;
	private RoundCornerSmartImageView positive_img, negative_img;
	private SelectGenderPop pop;
	private TextView sex;
	/**
	 * Raw sex code sent as "usersex". It stays empty until fillData or the gender popup sets it.
	 */
	private String gender = "";
	private RelativeLayout birthdayR, sexR;
	private TextView birthday;
	private Calendar c;
	private EditText height, weight, phone;
	private static final int DATE_DIALOG = 1;

	private LinearLayout heightR, weightR, phoneR;
	private RelativeLayout positive_imgLayout, negative_imgLayout;
	/**
	 * Stored photo keys, not full URLs. An empty key means no photo yet, and sendOrder refuses to
	 * submit until both are set.
	 */
	private String takePhotoUrl_cemian = "";
	private String takePhotoUrl_zhengmian = "";
	/**
	 * course and item stay null when the "item" extra is missing or empty, and sendOrder then
	 * blocks submission.
	 */
	private Course course;
	private Training item;
	private String itemStr;
	/**
	 * The "data" object from the profile reply, read by fillData.
	 */
	private Map data;

	private void findView() {
		initActionBar("购物训练营");

		positive_imgtip = (ImageView) findViewById(R.id.positive_imgtip);
		negative_imgtip = (ImageView) findViewById(R.id.negative_imgtip);
		positive_img = (RoundCornerSmartImageView) findViewById(R.id.positive_img);
		negative_img = (RoundCornerSmartImageView) findViewById(R.id.negative_img);
		birthdayR = (RelativeLayout) findViewById(R.id.birthdayR);
		sexR = (RelativeLayout) findViewById(R.id.sexR);

		positive_imgLayout = (RelativeLayout) findViewById(R.id.positive_imgLayout);
		negative_imgLayout = (RelativeLayout) findViewById(R.id.negative_imgLayout);

		birthday = (TextView) findViewById(R.id.birthday);
		sex = (TextView) findViewById(R.id.sex);

		height = (EditText) findViewById(R.id.height);
		weight = (EditText) findViewById(R.id.weight);
		phone = (EditText) findViewById(R.id.phone);

		heightR = (LinearLayout) findViewById(R.id.heightR);
		weightR = (LinearLayout) findViewById(R.id.weightR);
		phoneR = (LinearLayout) findViewById(R.id.phoneR);

		// 绑定监听器
		birthdayR.setOnClickListener(this);
		sexR.setOnClickListener(this);
		positive_imgLayout.setOnClickListener(this);
		negative_imgLayout.setOnClickListener(this);

		// Only a non-empty extra is parsed, so course comes from item.course and can still be null
		// if the parsed Training has no course.
		itemStr = getIntent().getStringExtra("item");
		if (!TextUtils.isEmpty(itemStr)) {
			item = JSONObject.parseObject(itemStr, Training.class);
			course = item.course;
		}

		// Each of these clicks only moves the cursor to the end of the existing text (see
		// onClick).
		height.setOnClickListener(this);
		weight.setOnClickListener(this);
		phone.setOnClickListener(this);

	}

	/**
	 * 请求数据
	 */
	private void getData() {
		// Checks a global flag only; when it is false no request is queued and only a toast is
		// shown.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			Utility.showLoadingDialog(this, "加载中...");
			RequestManager requestManager = RequestManager
					.getInstance(BuyCourseActivity.this);
			StringRequest personalRequest = new StringRequest(
					Request.Method.POST, ConstUtil.myDetail,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Utility.cancelLoadingDialog();
							Map returnData = JSONObject.parseObject(response,
									Map.class);
							// State codes: 1000 stores "data" and fills the form, 1004 is a system
							// error, and any other code is shown as a permission failure.
							Integer state = (Integer) returnData.get("state");
							if (state == 1000) {
								data = (Map) returnData.get("data");
								fillData();
							} else if (state == 1004) {
								MessageUtils.showToast("系统异常,稍后重试");
							} else {
								MessageUtils.showToast("您无此权限");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error only dismisses the loading dialog, with no message
							// and no prefill.
							Utility.cancelLoadingDialog();
						}
					}) {
				// Credentials go as POST form fields instead of headers.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid",
							LoginInfo.getInstance(getBaseContext()).getUserid());
					params.put("usertoken",
							LoginInfo.getInstance(getBaseContext())
									.getUsertoken());
					return params;
				}
			};
			// Tagged with the class's simple name, so requests from this screen share one tag in
			// the queue.
			requestManager
					.addToRequestQueue(personalRequest, getClass().getSimpleName());
		}
	}

	/**
	 * 填充数据
	 */
	private void fillData() {

		// ownerphoto holds two keys, front first. For example, "a.jpg:b.jpg" splits on ':' into
		// ["a.jpg","b.jpg"], and without a ':' the value splits on ';', the separator sendOrder
		// writes. With fewer than two parts, both photos stay untouched.
		if (data != null && data.size() > 0) {
			if (data.get("ownerphoto") != null) {
				String ownerphoto = (String) data.get("ownerphoto");
				if (ownerphoto.length() > 1) {
					String[] photoKeys;
					// 判断 ":"是否存在
					if (ownerphoto.indexOf(":") != -1) {
						photoKeys = ownerphoto.split(":");
					} else {
						photoKeys = ownerphoto.split(";");
					}
					if (photoKeys.length > 1) {
						String zhengmian = photoKeys[0];
						if (!TextUtils.isEmpty(zhengmian)) {
							positive_img.setVisibility(View.VISIBLE);
							// The displayed URL is the image base constant plus the key, but only
							// the key is kept, so resubmitting without a new photo sends the same
							// key back.
							positive_img.setImageUrl(ConstUtil.qiniu_picUrl+zhengmian,
									ImageCacheManager.getInstance()
											.getImageLoader());
							positive_imgtip.setVisibility(View.GONE);
							takePhotoUrl_zhengmian = zhengmian;
						}
						String cemian = photoKeys[1];
						if (!TextUtils.isEmpty(cemian)) {
							negative_img.setVisibility(View.VISIBLE);
							negative_img.setImageUrl(ConstUtil.qiniu_picUrl+cemian,
									ImageCacheManager.getInstance()
											.getImageLoader());
							negative_imgtip.setVisibility(View.GONE);
							takePhotoUrl_cemian = cemian;
						}
					}
				}
			}

			if (data.get("birthday") != null
					&& !TextUtils.isEmpty((String) data.get("birthday")))
				birthday.setText((String) data.get("birthday"));

			if (data.get("sex") != null
					&& !TextUtils.isEmpty((String) data.get("sex"))) {
				String gender_tmp = (String) data.get("sex");
				// "1", after trimming, fills the label and gender with 男, and "0" or "2" (女, as
				// the other screens and this form's picker write it) with 女. Any other value
				// leaves both unset until the user picks one.
				if ("1".equals(StringTrimUtil.stringTrimUtil(gender_tmp))) {
					sex.setText("男");
					gender = gender_tmp;
				} else if ("0".equals(StringTrimUtil.stringTrimUtil(gender_tmp)) || "2".equals(StringTrimUtil.stringTrimUtil(gender_tmp))) {
					sex.setText("女");
					gender = gender_tmp;
				}
			}
			// Height, weight and tel are copied even when empty. A non-String value here would
			// fail the cast.
			if (data.get("height") != null)
				height.setText((String) data.get("height"));
			if (data.get("weight") != null)
				weight.setText((String) data.get("weight"));
			if (data.get("tel") != null)
				phone.setText((String) data.get("tel"));

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.height:
			height.setSelection(height.getText().toString().length());
			break;
		case R.id.weight:
			weight.setSelection(weight.getText().toString().length());
			break;
		// Request code 1000 marks the front photo and 2000 the side photo. onActivityResult relies
		// on these codes to know which slot the shared temp file belongs to.
		case R.id.positive_imgLayout:
			Intent intent = new Intent(BuyCourseActivity.this,
					ChangeHeadDialogActivity.class);
			intent.putExtra("type", "1");
			startActivityForResult(intent, 1000);
			break;
		case R.id.negative_imgLayout:
			Intent intent2 = new Intent(BuyCourseActivity.this,
					ChangeHeadDialogActivity.class);
			intent2.putExtra("type", "1");
			startActivityForResult(intent2, 2000);
			break;

		case R.id.birthdayR:
			selectBirthday();

			break;
		case R.id.sexR:
			selectGender();
			break;

		case R.id.phone:
			phone.setSelection(phone.getText().toString().length());
			break;
		}
	}

	private SelectBirthdayPop birthdayPop;

	private void selectBirthday() {
		birthdayPop = new SelectBirthdayPop();
		// A message with what == 1 carries year, zero-based month and day. For example, month 2
		// and day 5 become "03" and "05", giving "1990-03-05". A month or day that is not positive
		// leaves the label unchanged and returns before super.handleMessage.
		birthdayPop.showPopup(birthdayR, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Bundle data = msg.getData();
					final int year = data.getInt("year");
					final int month = data.getInt("month") + 1;
					final int day = data.getInt("day");

					String day_str = "", month_str = "";
					if (month > 0 && month < 10) {
						month_str = "0" + month;
					} else if (month >= 10) {
						month_str = month + "";
					}
					if (day > 0 && day < 10) {
						day_str = "0" + day;
					} else if (day >= 10) {
						day_str = day + "";
					}
					if (TextUtils.isEmpty(day_str)
							|| TextUtils.isEmpty(month_str)) {
						return;
					}
					birthday.setText(year + "-" + month_str + "-" + day_str);
					break;
				}
				super.handleMessage(msg);
			}
		});
	}

	private void selectGender() {
		pop = new SelectGenderPop();
		// Unlike fillData, this picker only ever produces "1" or "2". Other arg1 values change
		// nothing.
		pop.showPopup(sexR, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					int currentEnter = msg.arg1;
					// arg1 is 1 for 男 and 2 for 女. gender keeps this "1"/"2" form, which
					// fillData reads from "sex" along with the other screens' "0" for 女.
					if (currentEnter == 1) {
						sex.setText("男");
						gender = currentEnter + "";
					} else if (currentEnter == 2) {
						sex.setText("女");
						gender = currentEnter + "";
					}
					break;
				}
				super.handleMessage(msg);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buycourse);

		findView();
		// getData must run after findView, because fillData writes into the views that findView
		// binds.
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 拍照回来结果
		if (1000 == requestCode && RESULT_OK == resultCode) {
			// Both photo branches read ChangeHeadDialogActivity's static tempfile and picUrl, so
			// they reflect whichever picture that activity handled last. The decoded bitmap goes
			// into the tip ImageView while the network image is hidden. If the file is missing,
			// the stack trace is printed and the stored key stays as it was.
			File file = ChangeHeadDialogActivity.tempfile;
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(
						file));
				positive_imgtip.setVisibility(View.VISIBLE);
				positive_img.setVisibility(View.GONE);
				takePhotoUrl_zhengmian = ChangeHeadDialogActivity.picUrl;
				positive_imgtip.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// 拍照回来结果
		if (2000 == requestCode && RESULT_OK == resultCode) {
			File file = ChangeHeadDialogActivity.tempfile;
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(
						file));
				negative_imgtip.setVisibility(View.VISIBLE);
				negative_img.setVisibility(View.GONE);
				takePhotoUrl_cemian = ChangeHeadDialogActivity.picUrl;
				negative_imgtip.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// A RESULT_OK for request code 3000 closes this screen and passes RESULT_OK on to its
		// caller.
		if (3000 == requestCode && RESULT_OK == resultCode) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.buycourse_actionbar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Only the next button is handled here. super.onOptionsItemSelected still runs afterwards
		// for every item.
		case R.id.nextbtn:
			sendOrder();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	// 发送购物训练营商品信息
	private void sendOrder() {
		// Checks run in this order: network flag, then course/item, then front photo, then side
		// photo. Only the first failing check shows its toast and nothing is sent. Birthday,
		// phone, height, weight and sex are not checked.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else if(null == course || null == item){
			MessageUtils.showToast("请检查网络");
		} else if (TextUtils.isEmpty(takePhotoUrl_zhengmian)) {
			MessageUtils.showToast("请上传正面照");
		} else if (TextUtils.isEmpty(takePhotoUrl_cemian)) {
			MessageUtils.showToast("请上传侧面照");
		}else{ 
			RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, ConstUtil.coursetakeCreate,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							// The state is read through String.valueOf, so both a numeric 1000 and
							// a string "1000" match. An empty body or a missing state shows
							// nothing.
							if(null != s && !"".equals(s)){
								Map map = JSONObject.parseObject(s,Map.class);
								if(null != map.get("state")){
									Integer state = Integer.parseInt(String.valueOf(map.get("state")));
									if(state == 1000){
										MessageUtils.showToast("提交成功,请等待审核");
									}else if(state == 1004){
										MessageUtils.showToast("系统异常,稍后重试");
									}else{
										MessageUtils.showToast("您无此权限");
									}
								}
							}
						}
					}, new Response.ErrorListener() {
						// Submission errors are dropped silently, and no loading dialog is shown
						// for this request.
						@Override
						public void onErrorResponse(VolleyError volleyError) {}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
					params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
					// The price comes from the course object, not from user input. courseid falls
					// back to the course's id field when courseid is empty.
					params.put("money", String.valueOf(course.getCourseprice()));
					if(!TextUtils.isEmpty(course.getCourseid())){
						params.put("courseid", course.getCourseid());
					}else{
						params.put("courseid", course.getId());
					}
					// Fields are sent exactly as shown in the form, and any of them may be empty
					// strings.
					params.put("userbirthday", birthday.getText().toString());
					params.put("tel",phone.getText().toString());
					params.put("userheight",height.getText().toString());
					params.put("userweight",weight.getText().toString());
					params.put("usersex",gender);
					// Joined with ';', which fillData's fallback split reads back as front and
					// then side.
					params.put("ownerphoto",takePhotoUrl_zhengmian+";"+takePhotoUrl_cemian);
					return params;
				}
			};
			requestManager.addToRequestQueue(stringRequest, getClass().getSimpleName());	
		}
	}
}
