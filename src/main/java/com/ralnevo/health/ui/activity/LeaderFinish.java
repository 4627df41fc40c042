/*
 * Final lead-in step: reads every value the earlier pages stored in "LEAD_DATA" and lets the user
 * toggle any of five goal images. The profile is then posted to the server through Volley. Each
 * onClick toggle keeps a boolean and the view's selected state in step, and getParams later turns
 * those booleans into a code list. On a response with state 1000, it stores "1" under "_is_newer"
 * and as LoginInfo's new-user flag, then opens MainActivity and closes itself. Other states only
 * show a toast, and a network error only dismisses the loading dialog.
 */
package com.ralnevo.health.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.SecurePreferences;
import com.ralnevo.health.utils.Utility;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class LeaderFinish extends EntryBaseActivity implements View.OnClickListener {

	/**
	 * Five toggle images; each maps to one code in the parts list built by getParams.
	 */
	private ImageView zengji, jianmei, jianfei, suxing, kangfu;
	private TextView nextbtn;
	/**
	 * Lead values are read once in findView, so changes other pages make after this activity
	 * starts are not seen.
	 */
	private SharedPreferences leadDataSp;
	private SharedPreferences.Editor editor;
	// 性别
	private String gender;
	// 生日
	private String birthday;
	// 体重小数点
	private String weightdot;
	// 体重
	private String weight;
	// 身高
	private String height;
	// 目标体重
	private String goalweight;
	// 目标体重小数点
	private String goalweightdot;
	/**
	 * Sent as is in the "duration" parameter.
	 */
	private String duration;
	/**
	 * Created in onCreate and used only after a successful response to update "_is_newer".
	 */
	SecurePreferences sp;
	/**
	 * Kept so the anonymous response listener can pass this activity to
	 * MainActivity.goMainActivity.
	 */
	private Context context;

	// 选中状态
	private boolean boolean_zengji;// 增肌
	private boolean boolean_jianfei;// 减脂
	private boolean boolean_suxing;// 塑型
	private boolean boolean_chanhouhuifu;// 产后恢复
	private boolean boolean_jianmei;// 健美

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leadfinish);
		findView();
		// Set after findView, which does not use it.
		sp = new SecurePreferences(HealthApp.ctx);
		context = this;
	}

	private void findView() {
		leadDataSp = getSharedPreferences("LEAD_DATA", MODE_PRIVATE);
		editor = leadDataSp.edit();
		gender = leadDataSp.getString("gender", "");
		birthday = leadDataSp.getString("birthday", "");
		weightdot = leadDataSp.getString("weightdot", "");
		weight = leadDataSp.getString("weight", "");
		height = leadDataSp.getString("height", "");
		goalweight = leadDataSp.getString("goalweight", "");
		goalweightdot = leadDataSp.getString("goalweightdot", "");
		duration = leadDataSp.getString("duration", "");

		zengji = (ImageView) findViewById(R.id.zengji);
		jianmei = (ImageView) findViewById(R.id.jianmei);
		jianfei = (ImageView) findViewById(R.id.jianfei);
		suxing = (ImageView) findViewById(R.id.suxing);
		kangfu = (ImageView) findViewById(R.id.kangfu);

		nextbtn = (TextView) findViewById(R.id.nextbtn);
		nextbtn.setOnClickListener(this);

		zengji.setOnClickListener(this);
		jianmei.setOnClickListener(this);
		jianfei.setOnClickListener(this);
		suxing.setOnClickListener(this);
		kangfu.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交给服务器
		case R.id.nextbtn:
			sendData();
			break;
		// 增肌
		case R.id.zengji:
			// Each toggle flips its flag and mirrors it with setSelected, so the flag and the
			// view's selected state stay equal.
			if (boolean_zengji) {
				boolean_zengji = false;
				zengji.setSelected(false);
			} else {
				boolean_zengji = true;
				zengji.setSelected(true);
			}
			break;

		// 减脂
		case R.id.jianfei:
			if (boolean_jianfei) {
				boolean_jianfei = false;
				jianfei.setSelected(false);
			} else {
				boolean_jianfei = true;
				jianfei.setSelected(true);
			}
			break;

		// 塑型
		case R.id.suxing:
			if (boolean_suxing) {
				boolean_suxing = false;
				suxing.setSelected(false);
			} else {
				boolean_suxing = true;
				suxing.setSelected(true);
			}
			break;

		// 产后恢复
		case R.id.kangfu:
			if (boolean_chanhouhuifu) {
				boolean_chanhouhuifu = false;
				kangfu.setSelected(false);
			} else {
				boolean_chanhouhuifu = true;
				kangfu.setSelected(true);
			}
			break;

		// 健美
		case R.id.jianmei:
			if (boolean_jianmei) {
				boolean_jianmei = false;
				jianmei.setSelected(false);
			} else {
				boolean_jianmei = true;
				jianmei.setSelected(true);
			}
			break;

		default:
			break;
		}

	}

	private void sendData() {
		// When the flag is false, no request is made and no dialog is shown.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		} else {
			// The dialog is dismissed in onErrorResponse or when a non-empty response arrives.
			Utility.showLoadingDialog(this, "处理中...");
			RequestManager requestManager = RequestManager
					.getInstance(getBaseContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					ConstUtil.myInfo_modifyinfo,

					new Response.Listener<String>() {
						@SuppressWarnings("unchecked")
						@Override
						public void onResponse(String response) {
							DebugUtils.e("leader_finish", response.toString());
							if (null != response && !"".equals(response)) {
								Utility.cancelLoadingDialog();
								Map<String, Object> map = JSONObject
										.parseObject(response, Map.class);
								// The JSON "state" field is read as an Integer. 1000 runs the
								// success path, 1004 shows a retry message and any other value
								// shows a no-permission message.
								Integer state = (Integer) map.get("state");

								if (state == 1000) {
									// The key is removed and then set to "1", each with its own
									// commit.
									sp.edit().remove("_is_newer").commit();
									sp.edit().putString("_is_newer", "1")
											.commit();
									LoginInfo.getInstance(getBaseContext())
											.setIsNewUser("1");
									// MainActivity opens before finish(), so this page leaves the
									// back stack.
									MainActivity.goMainActivity(context);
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
						public void onErrorResponse(VolleyError error) {
							Utility.cancelLoadingDialog();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo
							.getInstance(getBaseContext()).getUserid());
					params.put("usertoken", LoginInfo
							.getInstance(getBaseContext()).getUsertoken());
					// Joins the whole part and the decimal digit: "65" and "3" give "65.3", parsed
					// to 65.3. If both are empty the text is "." and Double.parseDouble throws
					// NumberFormatException.
					String weightText = weight + "." + weightdot;
					double weight_double = Double.parseDouble(weightText);
					String goalWeight = goalweight + "." + goalweightdot;
					double goalweight_double = Double.parseDouble(goalWeight);
					// Pattern ".#" keeps at most one decimal digit and drops a zero one: 65.3
					// becomes "65.3", 65.0 becomes "65".
					DecimalFormat df = new DecimalFormat(".#");
					params.put("userbirthday", birthday);
					params.put("userheight", height);
					params.put("usersex", gender);
					params.put("userweight", df.format(weight_double) + "");
					// The goal weight goes under "weight", while the current weight goes under
					// "userweight".
					params.put("weight", df.format(goalweight_double) + "");
					// Codes are appended in the fixed order 10, 11, 12, 13, 14 and joined with
					// ";", whatever order the images were tapped in. For example, jianfei and
					// kangfu selected give "11;13".
					String parts = "";
					if (boolean_zengji) {
						parts = parts + "10";
					}
					if (boolean_jianfei) {
						if (TextUtils.isEmpty(parts)) {
							parts = parts + "11";
						} else {
							parts = parts + ";" + "11";
						}
					}
					if (boolean_suxing) {
						if (TextUtils.isEmpty(parts)) {
							parts = parts + "12";
						} else {
							parts = parts + ";" + "12";
						}
					}
					if (boolean_chanhouhuifu) {
						if (TextUtils.isEmpty(parts)) {
							parts = parts + "13";
						} else {
							parts = parts + ";" + "13";
						}
					}
					if (boolean_jianmei) {
						if (TextUtils.isEmpty(parts)) {
							parts = parts + "14";
						} else {
							parts = parts + ";" + "14";
						}
					}
					// 未选择任何目标时的默认值
					if (TextUtils.isEmpty(parts)) {
						// For example, with no image selected, "parts" is sent as "16".
						parts = "16";
					}
					params.put("duration", duration);
					params.put("parts", parts);
					return params;
				}

			};
			// The request is tagged with the class's simple name, "LeaderFinish".
			requestManager.addToRequestQueue(stringRequest,
					getClass().getSimpleName());

		}

	}

}
