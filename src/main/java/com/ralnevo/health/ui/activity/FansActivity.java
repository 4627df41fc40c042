/*
 * Shows the signed-in user's followed users or fans in a pull-to-refresh list, choosing which by
 * the intent's type extra. onCreate reads the extra and the login singleton, builds the list and
 * adapter in initView, then calls onRefresh to start the first load. getData posts the user id and
 * token to one of two endpoints. Its response listener stops the list's indicator, replaces or
 * appends the parsed Fans in the adapter, and adds a no-more-data footer when the page is empty.
 */
package com.ralnevo.health.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.FansAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Fans;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 粉丝/关注
 *
 */
public class FansActivity extends BaseActivity implements RListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Intent extra key for the list kind: "1" selects followed users and any other value selects
	 * fans.
	 */
	public static final String TYPE = "_type";
	
	private String TAG = FansActivity.class.getSimpleName();
	
	private String type;
	private RefreshListView<Fans> listView;
	private List<Fans> fansList = new ArrayList<Fans>();
	private LoginInfo loginInfo;
	private FansAdapter adapter;
	private String time;
	/**
	 * Footer shown below the list when the server returns an empty page; the same view is detached
	 * and reattached, not rebuilt.
	 */
	private View nomoredatatip;
	
	private boolean isDown = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_fans);
		type = getIntent().getStringExtra(TYPE);
		loginInfo = LoginInfo.getInstance(this);
		initView();
		onRefresh();
	}

	/**
	 * Needs type to be set first, because it is compared here; only "1" and "2" set an action bar
	 * title.
	 */
	private void initView() {
		nomoredatatip = LayoutInflater.from(this).inflate(R.layout.activity_nomoredata,null);
		if (type.equals("1")) {
			initActionBar("关注");
		}
		if (type.equals("2")) {
			initActionBar("粉丝");
		}
		ctx = getApplicationContext();
		listView = (RefreshListView<Fans>) findViewById(R.id.listView);
		// Pull-to-load is off, so in normal use every load goes through onRefresh and replaces the
		// list.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		// The adapter starts on the empty fansList, and later pages reach it through update or
		// addAll.
		adapter = new FansAdapter(ctx, fansList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		// A stale end tip is removed before reloading, and an empty answer puts it back.
		listView.removeFooterView(nomoredatatip);
		// A false loadMore selects the refresh indicator and update rather than addAll.
		getData(false, true);
	}

	@Override
	public void onLoadMore() {
		getData(true, false);
	}

	
	private void getData(final boolean loadMore, final boolean animate) {
		// The app-wide network flag is checked before anything is queued; when offline, only a
		// toast is shown.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			RequestManager requestManager = RequestManager.getInstance(ctx);
			String url;
			// Makes the same choice as initView: "1" posts to the attention endpoint and every
			// other value to the fans endpoint.
			if(type.equals("1")){
				url = ConstUtil.attention;
			}else{
				url = ConstUtil.fans;
			}
			StringRequest request = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@SuppressWarnings("unchecked")
						@Override
						public void onResponse(String response) {
							// The list's indicator stops on every answer: an empty page or a refused
							// one leaves nothing else to stop it.
							if (!loadMore) {
								listView.stopRefresh();
							} else {
								listView.stopLoadMore();
							}
							if (!TextUtils.isEmpty(response)) {
								DebugUtils.d(TAG, response);
								Map<String, Object> returnData = JSONObject.parseObject(response, Map.class);
								Integer state = (Integer) returnData.get("state");
								// 1000 is success and 1004 is a server error. Every other code is
								// reported as missing permission. Only a success carries count.
								if (state == 1000) {
									Integer.parseInt(StringTrimUtil.stringTrimUtil(returnData.get("count")));
									// The items become Fans, whose flag the adapter's follow button
									// changes in place.
									fansList = JSON.parseArray(String.valueOf(returnData.get("data")), Fans.class);
									if (fansList.size() > 0) {
										if (!loadMore) {
											adapter.update(fansList);
										} else {
											adapter.addAll(fansList);
										}
									}else{
										// A refresh that finds nobody empties the list shown.
										if (!loadMore) {
											adapter.update(fansList);
										}
										// Removing first keeps a single copy of the footer when
										// several empty pages arrive in a row; removeFooterView
										// returns false if the footer is absent.
										listView.removeFooterView(nomoredatatip);
										listView.addFooterView(nomoredatatip);
									}
								} else if(state == 1004){
									MessageUtils.showToast("系统异常,稍后重试");
								}else{
									MessageUtils.showToast("您无此权限");
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (!loadMore) {
								listView.stopRefresh();
							} else {
								listView.stopLoadMore();
							}
							MessageUtils.showToast("请检查您的网络");
						}
					}) {
				// Sent as form fields on each POST: userid and usertoken always, and time only
				// when it is non-empty.
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", loginInfo.getUserid());
					params.put("usertoken", loginInfo.getUsertoken());
					if(!TextUtils.isEmpty(time)){
						params.put("time", time);
					}
					// the token is left out of the log
					Map<String, String> logParams = new HashMap<String, String>(params);
					logParams.remove("usertoken");
					DebugUtils.d(TAG, "request:"+logParams.toString());
					return params;
				}
			};
			// The request is tagged with the activity's simple class name.
			requestManager.addToRequestQueue(request, getClass().getSimpleName());
		}
	}

	/**
	 * Tapping a row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
