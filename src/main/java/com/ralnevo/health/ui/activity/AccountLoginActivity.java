/*
 * Lists test accounts fetched from the server and logs in with whichever one is tapped. On create,
 * initData posts to the account-list endpoint, adds each returned entry to datas (the list the
 * AccountAdapter was built on) and refreshes the adapter. A tap hands that row's name and password
 * to login. When the network is available, login posts them as username and userpassword, saves
 * the returned user fields through LoginInfo and then opens the next screen. Request errors only
 * close the loading dialog.
 */
package com.ralnevo.health.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.AccountAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.TestAccount;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;
import com.ralnevo.health.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//测试用
public class AccountLoginActivity extends EntryBaseActivity implements AdapterView.OnItemClickListener{
	private String TAG = AccountLoginActivity.class.getSimpleName();
	private ListView lv_account;
	private AccountAdapter adapter;
	/**
	 * Backing list shared with the adapter; entries are appended in place so that
	 * notifyDataSetChanged picks them up.
	 */
	private List<TestAccount> datas;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_list);
		initView();
		initData();
		lv_account.setOnItemClickListener(this);
	}
	
	private void initView(){
		lv_account = (ListView)findViewById(R.id.lv_account);
		datas = new ArrayList<TestAccount>();
		adapter = new AccountAdapter(datas, this);
		lv_account.setAdapter(adapter);
	}
	
	private void initData(){
		// cont is set here so that login, which runs later from a tap, has a Context for the
		// loading dialog and for LoginInfo.
		cont = this;
		RequestManager requestManager = RequestManager.getInstance(getBaseContext());
		StringRequest request = new StringRequest(StringRequest.Method.POST,
				ConstUtil.registerList, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Utility.cancelLoadingDialog();
				DebugUtils.d(TAG, "register list:" + response);
				// fastjson parses into a raw Map, so the "data" entries are really JSONObjects
				// despite the declared type; each one is turned back into JSON text below and
				// parsed again as a TestAccount.
				Map<String, List<TestAccount>> mp = JSON.parseObject(response,Map.class);
				List<TestAccount> data = mp.get("data");
				// A missing or empty list leaves the view as it was.
				if (data != null && data.size() > 0) {
					for (int i = 0; i < data.size(); i++) {
						String str = String.valueOf(data.get(i));
						TestAccount test = JSONObject.parseObject(str,TestAccount.class);
						datas.add(test);
					}
					adapter.notifyDataSetChanged();
				}
			}    	
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Utility.cancelLoadingDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Returning null makes Volley send the POST with no form body.
				return null;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}
	
	/**
	 * The fields below are filled only from the login response and are then passed to LoginInfo in
	 * a single update call.
	 */
	private Context cont;
	private String type;
	private String rongtoken;
	private String userid;
	private String usertoken;
	private String isNewUser;
	private String nickname;
	private String userheadportrait;
	private void login(final String account,final String passwd) {
		// With no network only a toast is shown and no request is queued.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		}else{
			Utility.showLoadingDialog(cont , "处理中...");
			RequestManager requestManager = RequestManager.getInstance(getBaseContext());
			StringRequest request = new StringRequest(StringRequest.Method.POST,
					ConstUtil.testlogin, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Utility.cancelLoadingDialog();
					// the response carries the user and chat tokens, so it is not logged
					DebugUtils.d(TAG, "login response received");
					JSONObject mp = JSON.parseObject(response,JSONObject.class);
					JSONObject data = (JSONObject) mp.get("data");
					// Without a data object the dialog is closed, but nothing is stored and no
					// screen is opened.
					if (data != null) {
						// String.valueOf turns a missing key into the text "null", and that text
						// is what gets stored.
						userid = String.valueOf(data.get("userid"));
						type = String.valueOf(data.get("type"));
						usertoken = String.valueOf(data.get("usertoken"));
						rongtoken = String.valueOf(data.get("rongtoken"));
						isNewUser = String.valueOf(data.get("isNewUser"));
						nickname = String.valueOf(data.get("nickname"));
						userheadportrait = String.valueOf(data.get("userheadportrait"));
						LoginInfo.getInstance(cont).update(cont, userid, type, usertoken,rongtoken, isNewUser, nickname, userheadportrait);
						
						// The flag is read back from LoginInfo after the update. A value of "0"
						// opens LeaderActivity and closes this screen; any other value opens
						// MainActivity without calling finish here.
						if(LoginInfo.getInstance(getBaseContext()).getIsNewUser().equals("0")){
							Utils.goActivity(cont, LeaderActivity.class);
							finish();
						}else{
							MainActivity.goMainActivity(cont);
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
					params.put("username", account);
					params.put("userpassword", passwd);
					return params;
				}
			};
			requestManager.addToRequestQueue(request, getClass().getSimpleName());
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter, so position indexes datas as initData filled it.
		TestAccount obj = (TestAccount)parent.getAdapter().getItem(position);
		login(obj.name, obj.password);
	}
	
}
