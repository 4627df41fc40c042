/*
 * Loads the users who liked one trend, given by the trendid extra, one page at a time into a
 * load-more list. onCreate wires the list, then getData posts the trend id with the user's
 * credentials. Each success appends its page to favoriteList, whose adapter is created on the
 * first non-empty page and notified after that. The time returned with each success is sent back
 * as the paging cursor, and an empty page marks the end, shows a footer and turns loading off.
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
import com.ralnevo.health.adapter.FavoriteListAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.FavoriteItem;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 某一个日志的赞列表
 */
public class FavoriteActivity extends BaseActivity implements RListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private RefreshListView<FavoriteItem> listView;
	private View nomoredatatip;
	private List<FavoriteItem> favoriteList = new ArrayList<FavoriteItem>();
	/**
	 * Set once an empty page arrives; nothing here resets it.
	 */
	private boolean isLast = false;
	private String time;
	/**
	 * Stays null until the first non-empty page, so the list has no adapter before then.
	 */
	private BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		findView();
		getData();
	}

	private void findView() {
		initActionBar();
		nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_nomoredata, null);
		listView = (com.ralnevo.health.ui.view.RefreshListView<FavoriteItem>) findViewById(R.id.listView);
		// Pull-to-refresh is off and onRefresh does nothing, so the list only grows through
		// load-more.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	private void getData() {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			final String trendid = StringTrimUtil.stringTrimUtil(getIntent().getStringExtra("trendid"));
			// A blank or missing trend id stops here with a toast, and no request is made.
			if ("".equals(trendid)) {
				MessageUtils.showToast("网络错误");
			} else {
				Utility.showLoadingDialog(this, "加载中...");
				RequestManager requestManager = RequestManager.getInstance(getBaseContext());
				StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.trends_favoriteList,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (!TextUtils.isEmpty(response)) {
								Utility.cancelLoadingDialog();
								listView.stopLoadMore();//停止刷新
								Map<String, Object> map = JSONObject.parseObject(response, Map.class);
								// state is turned into text by StringTrimUtil and parsed as an int
								// before the comparisons below.
								Integer state = Integer.parseInt(StringTrimUtil.stringTrimUtil(map.get("state")));
								if(state == 1000){
									// Cursor for the next page, taken from the answer itself: the
									// first request sends no time, and each later one sends the
									// value from the last success.
									time = StringTrimUtil.stringTrimUtil(map.get("time"));
									// The cast checks nothing; the elements are whatever fastjson
									// built for the data array.
									List<FavoriteItem> page = (List<FavoriteItem>) map.get("data");
									if(page.size()>0){
										favoriteList.addAll(page);
									}else{
										isLast = true;
										listView.addFooterView(nomoredatatip);
									}
									
									// Either notifies the existing adapter or tries to create one;
									// fillData does nothing while the list is still empty, so an
									// empty first page leaves only the footer.
									if(adapter != null){
										adapter.notifyDataSetChanged();
									}else{
										fillData();
									}
									
									// Once the end is reached, the load-more gesture is disabled
									// so it can start no more requests.
									if (isLast) {
										listView.setPullLoadEnable(false);
										listView.stopLoadMore();
									}
								} else if(state == 1004){
									MessageUtils.showToast("系统异常,稍后重试");
								}else{
									MessageUtils.showToast("您无此权限");
								}
							} else {
								MessageUtils.showToast("网络错误");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failure closes the loading dialog and shows no toast.
							Utility.cancelLoadingDialog();
						}
					}) {
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
						params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
						params.put("trendid", trendid);
						if(!TextUtils.isEmpty(time)){
							params.put("time", time);
						}
						return params;
					}
				};
				requestManager.addToRequestQueue(request, getClass().getSimpleName());
			}
		}
	}

	/**
	 * Creates the adapter once, passing it favoriteList itself.
	 */
	private void fillData() {
		if (favoriteList.size() > 0 && adapter == null) {
			adapter = new FavoriteListAdapter(this, favoriteList);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		getData();
	}
}
