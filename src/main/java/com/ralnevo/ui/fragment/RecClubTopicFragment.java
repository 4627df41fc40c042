/*
 * Shows one club's recommended articles in a pull-to-refresh list, loaded page by page with a
 * Volley POST, and opens a tapped article's URL in ShowUrlActivity. onCreateView reads the club
 * from the "item" argument as JSON and builds the list and adapter. onActivityCreated then calls
 * onRefresh, which resets paging and calls requestData. The adapter reads the trends list
 * directly: a refresh replaces its rows and a load-more appends to them. The limit value from each
 * response is kept and sent back with the next request, and an empty page turns load-more off
 * until the next refresh.
 */
package com.ralnevo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralnevo.health.adapter.ClubRecArticleAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.AllClubEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.RecArticleEntity;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.activity.ShowUrlActivity;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;
import com.ralnevo.health.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecClubTopicFragment extends BaseFragment implements RListView.IXListViewListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private String TAG = RecClubTopicFragment.class.getSimpleName();
	private View rootView;
	private Context ctx;
	private RefreshListView<RecArticleEntity> lastestList;
	private boolean isTaken;
	private ClubRecArticleAdapter adapter;
	/**
	 * Static, so it is shared by every instance. onResume refreshes only after other code has set
	 * it to false, then sets it back to true, so one reset causes one reload.
	 */
	public static boolean isFirst = true;
	private List<RecArticleEntity> trends = new ArrayList<RecArticleEntity>();
	public static int REQUEST_MYTREND_DETAIL = 1000;
	/**
	 * Paging value echoed from the server. It is 0 after a refresh, and at 0 the request leaves
	 * the parameter out.
	 */
	private int limit = 0;
	/**
	 * 分页的最后一页
	 */
	private boolean isLast = false;
	/**
	 * 分页查询已无结果时显示的尾部布局
	 */
	private View nomoredatatip;
	/**
	 * Stays empty when the "item" argument is missing or empty, and then requestData returns
	 * without sending anything.
	 */
	private String id = "";
	private String clubuesrtype;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.list_clubtopic, container, false);
		Bundle bundle = getArguments();
		String itemStr = bundle.getString("item");
		isTaken = bundle.getBoolean("isTaken");
		
		AllClubEntity item = null;
		if (!TextUtils.isEmpty(itemStr)) {
			item = JSON.parseObject(itemStr, AllClubEntity.class);
		}
		
		// Must run before onActivityCreated, because onRefresh and requestData use lastestList and
		// ctx, which are set here.
		initListView();
		
		if (item != null) {
			id = item.getId();
			clubuesrtype = item.getClubusertype();
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		onRefresh();
	}
	
	private void initListView() {
		// Inflated once and reused, so the footer can be removed and added again by reference.
		nomoredatatip = LayoutInflater.from(rootView.getContext()).inflate(
				R.layout.activity_nomoredata, null);
		ctx = getActivity();
		lastestList = (RefreshListView) rootView.findViewById(R.id.latest_clubtopic);
		lastestList.setPullRefreshEnable(true);
		lastestList.setPullLoadEnable(false);
		lastestList.setXListViewListener(this);
		adapter = new ClubRecArticleAdapter(rootView.getContext(), trends);
		lastestList.setAdapter(adapter);
		lastestList.setOnItemClickListener(this);
		lastestList.setOnItemLongClickListener(this);
		// Hides the soft keyboard on every touch. Returning false lets the list still scroll and
		// take clicks.
		lastestList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.hideSoftInputView(getActivity());
				return false;
			}
		});
	}
	
	@Override
	public void onRefresh() {
		limit = 0;
		isLast = false;
		// Takes down the end-of-data footer and turns load-more back on, because a refresh starts
		// paging again from the first page.
		lastestList.removeFooterView(nomoredatatip);
		lastestList.setPullLoadEnable(true);
		requestData(false, true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!isFirst) {
			onRefresh();
			isFirst = true;
		}
	}
	
	private void requestData(final boolean loadMore, boolean animate) {
		// Each early return stops both list indicators so that a pull gesture does not stay in its
		// loading state.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			lastestList.stopRefresh();
			lastestList.stopLoadMore();
			return;
		}
		
		if (TextUtils.isEmpty(id)) {
			lastestList.stopRefresh();
			lastestList.stopLoadMore();
			return;
		}
		// The dialog is closed in both the success and the error callback.
		Utility.showLoadingDialog(ctx, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(ctx);
		String url = ConstUtil.clubChoice;
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						Utility.cancelLoadingDialog();
						lastestList.stopRefresh();
						lastestList.stopLoadMore();
						if (!TextUtils.isEmpty(response)) {
							Map returnData = JSONObject.parseObject(response,
									Map.class);
							
							// For example, "limit":"20" in a response makes the next load-more
							// send limit=20. An empty value resets it to 0, so the next request
							// omits it.
							String limitText = StringTrimUtil.stringTrimUtil(returnData
									.get("limit"));
							if (TextUtils.isEmpty(limitText)) {
								limit = 0;
							} else {
								limit = Integer.parseInt(limitText);
							}
							
							Integer state = (Integer) returnData.get("state");
							// Only state 1000 updates the list. Other states show a toast and
							// leave the rows as they are.
							if (state == 1000) {
								// A refresh clears the old rows before the new page is added. A
								// load-more keeps them and appends.
								if (!loadMore) {
									trends.clear();
								}
								List<RecArticleEntity> tempList = (List<RecArticleEntity>) returnData
										.get("data");
								
								// An empty or missing data list marks the last page. Removing the
								// footer before adding it keeps only one footer on the list, even
								// after repeated empty pages.
								if (tempList != null && tempList.size() > 0) {
									trends.addAll(tempList);
								} else {
									lastestList.removeFooterView(nomoredatatip);
									lastestList.addFooterView(nomoredatatip);
									isLast = true;
								}
								adapter.notifyDataSetChanged();
								// isLast stays true until onRefresh resets it, so load-more stays
								// off across later responses.
								if (isLast) {
									lastestList.setPullLoadEnable(false);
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
						Utility.cancelLoadingDialog();
						lastestList.stopRefresh();
						lastestList.stopLoadMore();
						MessageUtils.showToast("请检查您的网络");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(ctx).getUserid());
				params.put("usertoken", LoginInfo.getInstance(ctx)
						.getUsertoken());
				params.put("clubid", id);
				params.put("type", "1");
				if (limit > 0) {
					params.put("limit", String.valueOf(limit));
				}
				
				// keep the session token out of the log
				Map<String, String> loggedParams = new HashMap<String, String>(params);
				loggedParams.remove("usertoken");
				DebugUtils.d(TAG, "request:" + loggedParams.toString());
				return params;
			}
		};
		// The fragment's class name is used as the request tag.
		requestManager.addToRequestQueue(request, this.getClass().getSimpleName());
	}
	@Override
	public void onLoadMore() {
		DebugUtils.d(TAG, "onLoadMore===>");
		requestData(true,false);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		if (parent.getAdapter().getItem(position) != null) {
			String str = parent.getAdapter().getItem(position)
					.toString();
			// The row is read back through its string form and parsed as a RecArticleEntity. A row
			// with an empty URL shows a toast and opens nothing.
			RecArticleEntity entity = JSON.parseObject(str, RecArticleEntity.class);
			if(!TextUtils.isEmpty(entity.getUrl())){
				Intent intent =new Intent(rootView.getContext(), ShowUrlActivity.class);
				intent.setData(Uri.parse(entity.getUrl()));
				startActivity(intent);
			}else{
				MessageUtils.showToast("无效链接哦");
			}
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long rowId) {
		
		// Returns true so the long press is consumed and no click follows, and nothing else
		// happens.
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for REQUEST_MYTREND_DETAIL reloads the list from the first page.
		if (requestCode == REQUEST_MYTREND_DETAIL
				&& resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
	}
	
}
