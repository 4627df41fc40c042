/*
 * Sends a club application. The club id from the intent's JSON, the trimmed reason, and the login
 * user id and token are posted to ConstUtil.clubapplyAdd. A state of 1000 ends the screen with the
 * pending result. Otherwise the screen stays open, so a failed or refused request can be tried
 * again.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

/**
 * Applies to join the club given in "item" (AllClubEntity JSON) with a reason. On success it
 * closes with RESULT_OK and "isApply" = "3" (waiting for review).
 */
public class ApplyJoinClubActivity extends BaseActivity implements View.OnClickListener {
	private EditText reason;
	private TextView sendBtn;
	private String itemStr;
	/**
	 * Null when "item" is missing or empty; sendData then refuses to send.
	 */
	private AllClubEntity item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyjoinclub);
		findView();
	}

	private void findView() {
		initActionBar("申请加入");
		itemStr = getIntent().getStringExtra("item");
		if (!TextUtils.isEmpty(itemStr)) {
			item = JSON.parseObject(itemStr, AllClubEntity.class);
		}
		reason = (EditText) findViewById(R.id.reason);
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendBtn:
			sendData();
			break;
		default:
			break;
		}
	}

	// 申请加入俱乐部
	private void sendData() {
		// Each failed check shows a toast and returns before the loading dialog opens, so no
		// dialog is left open.
		if (item == null || TextUtils.isEmpty(item.getId())) {
			MessageUtils.showToast("请检查网络");
			return;
		}
		// A reason made only of spaces counts as empty because it is trimmed first.
		if (TextUtils.isEmpty(reason.getText().toString().trim())) {
			MessageUtils.showToast("请输入申请理由");
			return;
		}
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		Utility.showLoadingDialog(this, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(getBaseContext());
		StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.clubapplyAdd,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.cancelLoadingDialog();
						if (!TextUtils.isEmpty(response)) {
							Map returnData = JSONObject.parseObject(response, Map.class);
							Integer state = (Integer) returnData.get("state");
							// Only state 1000 closes the screen; 1004 and all other states show a
							// toast and keep the typed reason for another try.
							if (state == 1000) {
								MessageUtils.showToast("申请成功,请等待审核");
								Intent intent = new Intent();
								intent.putExtra("isApply", "3");
								setResult(RESULT_OK, intent);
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
						// A network error only closes the dialog; the screen stays and the button
						// can be pressed again.
						Utility.cancelLoadingDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
				params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
				params.put("clubid", item.getId());
				// Volley reads the reason again when it builds the body, trimmed the same way as
				// in the check above.
				params.put("reason", reason.getText().toString().trim());
				return params;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}
}
