/*
 * Shows and edits a set of body measurements (height, weight, girths, push-ups and more) fetched
 * from the server, and posts them back. onCreate reads the "kinds" extra, then initView binds the
 * fields and getData loads a BodyEntity whose values fillData copies into them. The "kinds" value
 * and the login type together decide whether the fields are editable, whether a friend id goes
 * with the load request, and whether the send menu appears. A successful save returns the entered
 * weight to the caller and closes the screen.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.BodyEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.util.HashMap;
import java.util.Map;

public class BodyDataActivity extends BaseActivity {

	/**
	 * Intent extra read in onCreate; "0" enables the send menu and skips the friend id, and any
	 * other value adds a friend id to the load request.
	 */
	private String kinds;
	// 身高 体重 胸围 腰围 臀围 臂围 大腿围 小腿围 俯卧撑 腹围 抬腿
	private EditText height, weight, Bust, waistline, hipline, arm, thigh, calf, push_up, belly,Leg; 
	private String nType,friendid;
	
	/**
	 * Last server record; null until a load succeeds with non-empty data.
	 */
	private BodyEntity entity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bodydate);
		// The launching intent must carry extras with a "kinds" string, because initView and
		// onCreateOptionsMenu call kinds.equals without a null check.
		kinds = this.getIntent().getExtras().getString("kinds"); 
		// initView must run before getData so the fields exist when fillData writes into them.
		initView();
		getData();
	}
	
	private void initView() {
		initActionBar("身体数据");
		height = (EditText) findViewById(R.id.height);
		weight = (EditText) findViewById(R.id.weight);
		Bust = (EditText) findViewById(R.id.Bust);
		waistline = (EditText) findViewById(R.id.waistline);
		hipline = (EditText) findViewById(R.id.hipline);
		arm = (EditText) findViewById(R.id.arm);
		thigh = (EditText) findViewById(R.id.thigh);
		calf = (EditText) findViewById(R.id.calf);
		push_up = (EditText) findViewById(R.id.push_up);
		belly = (EditText) findViewById(R.id.belly);
		Leg = (EditText) findViewById(R.id.Leg);
		 // The login type must be non-null here. With type "1" and kinds other than "0", every
		 // field is read-only.
		 nType = LoginInfo.getInstance(this).getType();
		if(nType.equals("1") && !kinds.equals("0")){
			height.setEnabled(false);
			weight.setEnabled(false);
			Bust.setEnabled(false);
			waistline.setEnabled(false);
			hipline.setEnabled(false);
			arm.setEnabled(false);
			thigh.setEnabled(false);
			calf.setEnabled(false);
			push_up.setEnabled(false);
			belly.setEnabled(false);
			Leg.setEnabled(false);
		}
		
		// Moves the cursor to the end of the current text, before any server data has been loaded.
		height.setSelection(height.getText().toString().length());
		height.setSelectAllOnFocus(true);
		 
	}
	
	/**
	 * Only non-empty server values overwrite a field, so a missing value leaves that field as it
	 * was. The entity keys chest, volume and taitui feed the Bust, belly and Leg fields; the save
	 * request sends the same keys.
	 */
	private void fillData(){
		if(entity != null){
			if(!TextUtils.isEmpty(entity.getArm())){
				arm.setText(entity.getArm());
			}
			if(!TextUtils.isEmpty(entity.getCalf())){
				calf.setText(entity.getCalf());
			}
			if(!TextUtils.isEmpty(entity.getChest())){
				Bust.setText(entity.getChest());
			}
			if(!TextUtils.isEmpty(entity.getHeight())){
				height.setText(entity.getHeight());
			}
			if(!TextUtils.isEmpty(entity.getHip())){
				hipline.setText(entity.getHip());
			}
			if(!TextUtils.isEmpty(entity.getPushups())){
				push_up.setText(entity.getPushups());
			}
			if(!TextUtils.isEmpty(entity.getTaitui())){
				Leg.setText(entity.getTaitui());
			}
			if(!TextUtils.isEmpty(entity.getThigh())){
				thigh.setText(entity.getThigh());
			}
			if(!TextUtils.isEmpty(entity.getVolume())){
				belly.setText(entity.getVolume());
			}
			if(!TextUtils.isEmpty(entity.getWaist())){
				waistline.setText(entity.getWaist());
			}
			if(!TextUtils.isEmpty(entity.getWeight())){
				weight.setText(entity.getWeight());
			}
			
		}
	}

	private void getData() {
		// Static connectivity flag; when it is false only a toast is shown, no request is sent and
		// the fields stay unfilled.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			Utility.showLoadingDialog(this, "加载中...");
			RequestManager requestManager = RequestManager
					.getInstance(getBaseContext());
			StringRequest request = new StringRequest(Method.POST,
					ConstUtil.otherBodyList, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (response != null && !"".equals(response)) {
								Utility.cancelLoadingDialog();
								Map<String, Object> returnData = JSONObject
										.parseObject(response, Map.class);
								Integer state = (Integer) returnData
										.get("state");
								// 1000 loads the record and 1004 shows a retry message; any other
								// state is reported as missing permission.
								if (state == 1000) {
									// The data value is turned into a string first; when it is
									// empty, entity stays null and no field changes.
									String data = StringTrimUtil.stringTrimUtil(returnData.get("data"));
									if(!TextUtils.isEmpty(data)){
										entity = JSON.parseObject(data, BodyEntity.class);
										fillData();
									}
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
							// On a network error only the dialog is closed, with no message shown.
							Utility.cancelLoadingDialog();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
					map.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
					// An empty kinds also counts as not "0", so the request then carries the
					// friendid extra, which may be absent from the intent.
					if(TextUtils.isEmpty(kinds)||!"0".equals(kinds)){
						friendid = getIntent().getStringExtra("friendid");
						map.put("friendid", friendid);
					}
					return map;
				}
			};
			// Queued under the activity's simple class name as its tag.
			requestManager.addToRequestQueue(request, getClass()
					.getSimpleName());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if(kinds.equals("0")){
			getMenuInflater().inflate(R.menu.bodydata_actionbar_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // 回退
			finish();
			break;
		case R.id.sendBtn:
			if (!HealthApp.netWorkAbleUse) {
				MessageUtils.showToast("请检查您的网络");
			} else {
				// The post reads the fields when Volley builds the request, so edits made after
				// the tap but before getParams runs are included.
				Utility.showLoadingDialog(ctx, "处理中...");
				RequestManager requestManager = RequestManager
						.getInstance(getBaseContext());
				StringRequest request = new StringRequest(Method.POST,
						ConstUtil.otherBody, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								if (response != null && !"".equals(response)) {
									Map<String, Object> returnData = JSONObject
											.parseObject(response, Map.class);
									Integer state = (Integer) returnData
											.get("state");
									Utility.cancelLoadingDialog();
									// On success the trimmed weight text goes back to the caller
									// under "weight" with RESULT_OK, and the activity finishes.
									if (state == 1000) {
										MessageUtils
												.showToast("操作成功！");
										Intent intent = new Intent();
										intent.putExtra("weight", StringTrimUtil.stringTrimUtil(weight.getText().toString()));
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
								Utility.cancelLoadingDialog();
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
						map.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
						// Each field is sent only when non-empty, so a cleared field omits its key
						// rather than sending a blank value.
						if(!TextUtils.isEmpty(height.getText().toString())){
							map.put("height",height.getText().toString());
						}
						if(!TextUtils.isEmpty(weight.getText().toString())){
							map.put("weight",weight.getText().toString());
						}
						if(!TextUtils.isEmpty(Bust.getText().toString())){
							map.put("chest",Bust.getText().toString());
						}
						if(!TextUtils.isEmpty(waistline.getText().toString())){
							map.put("waist",waistline.getText().toString());
						}
						if(!TextUtils.isEmpty(hipline.getText().toString())){
							map.put("hip",hipline.getText().toString());
						}
						if(!TextUtils.isEmpty(arm.getText().toString())){
							map.put("arm",arm.getText().toString());
						}
						if(!TextUtils.isEmpty(thigh.getText().toString())){
							map.put("thigh",thigh.getText().toString());
						}
						if(!TextUtils.isEmpty(calf.getText().toString())){
							map.put("calf",calf.getText().toString());
						}
						if(!TextUtils.isEmpty(push_up.getText().toString())){
							map.put("pushups",push_up.getText().toString());
						}
						if(!TextUtils.isEmpty(belly.getText().toString())){
							map.put("volume",belly.getText().toString());
						}
						if(!TextUtils.isEmpty(Leg.getText().toString())){
							map.put("taitui",Leg.getText().toString());
						}
						return map;
					}
				};
				requestManager.addToRequestQueue(request, getClass()
						.getSimpleName());
			}
			break;
		default:
			break;
		}
		// Both handled cases still fall through to the superclass, and finish has already been
		// called for home.
		return super.onOptionsItemSelected(item);
    }
	
	
}
