/*
 * Fetches the signed-in user's weight records from weightList and shows them in a list. onCreate
 * binds the list in findView and then calls getData, and each pull-to-refresh calls getData again.
 * Each successful reply replaces list as a whole, and fillData builds a new MyWeightHistoryAdapter
 * over it, so rows are never appended twice.
 */
package com.ralnevo.health.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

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
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.adapter.MyWeightHistoryAdapter;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weight history list (weightList) with pull-to-refresh on and load more off. The load and click
 * callbacks do nothing.
 */
public class MyWeightHistoryActivity extends BaseActivity implements RListView.IXListViewListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	 private RefreshListView listView;
	 /**
	  * The data list from the last state-1000 reply; it is replaced on each reply, never appended
	  * to.
	  */
	 private List list = new ArrayList();
	 private BaseAdapter adapter;
	 private View nomoredatatip;

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_my_weight_history);
	    findView();
	    getData();
	 }

	 private void findView() {
	    initActionBar("历史记录");
	    listView = (RefreshListView) findViewById(R.id.listView);
	    listView.setPullRefreshEnable(true);
	    listView.setPullLoadEnable(false);
	    listView.setXListViewListener(this);
	    nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_nomoredata, null);
	  }

	 /**
	  * 获取体重记录
	  */
	 private void getData() {
		// With no network the request is skipped and only a toast shows.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		RequestManager requestManager = RequestManager.getInstance(getBaseContext());
		StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.weightList,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Stopped before the body is checked, so an empty reply still ends the
						// refresh animation; the error listener does the same for failed requests.
						listView.stopRefresh();
						if (!TextUtils.isEmpty(response)) {
							Map returnData = JSONObject.parseObject(response, Map.class);
							Integer state = (Integer) returnData.get("state");
							if (state == 1000) {
								// 元素是 fastjson 的 JSONObject，即 Map
								List data = (List) returnData.get("data");
								// A missing "data" field becomes an empty list, which fillData
								// shows with the no-more-data footer.
								list = data == null ? new ArrayList() : data;
								fillData();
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
						listView.stopRefresh();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Only userid and usertoken are sent; there are no paging parameters, matching
				// load-more being off.
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
				params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
				return params;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	 }
	 
	 
	 private void fillData(){
		// The footer is added only for an empty result, and the adapter is rebuilt each time
		// rather than notified.
		if (list.size() <=0) {
		     listView.addFooterView(nomoredatatip);
		}
		adapter = new MyWeightHistoryAdapter(getBaseContext(), list);
		listView.setAdapter(adapter);
	    }


		@Override
		public void onRefresh() {
			getData();
		}


		/**
		 * Left empty because pull-to-load is turned off in findView.
		 */
		@Override
		public void onLoadMore() {
			
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}


		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			return false;
		}
}
