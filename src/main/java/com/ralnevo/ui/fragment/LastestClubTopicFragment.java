/*
 * Shows a pull-to-refresh list of one club's posts, loaded page by page from the clubpostsList
 * endpoint. The club comes from the "item" argument as JSON, and without a club id no request is
 * sent. Both refresh and load-more go through requestData. It posts the user's credentials, the
 * club id and, after the first page, the limit value the server returned last time. The reply
 * replaces or extends the trends list the adapter shows. Tapping a post opens its detail screen
 * for a result, and an OK result or a cleared static isFirst reloads the first page.
 */
package com.ralnevo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.ralnevo.health.adapter.ClubTopicAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.AllClubEntity;
import com.ralnevo.health.entity.ClubTopicEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.activity.ClubTopicDetailActivity;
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

/**
 * Acts as the list's pull listener and its click and long-click listener, so every list event
 * comes back to the methods below, which share the list, adapter and paging fields.
 */
public class LastestClubTopicFragment extends BaseFragment implements RListView.IXListViewListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Request code for the detail screen; onActivityResult refreshes only for this code together
	 * with RESULT_OK.
	 */
	public static int REQUEST_MYTREND_DETAIL = 1000;
	/**
	 * Static, so it is shared by every instance: code that sets it to false makes the next
	 * onResume refresh, and onResume sets it back to true.
	 */
	public static boolean isFirst = true;
	private String TAG = LastestClubTopicFragment.class.getSimpleName();
	private Context ctx;
	private View rootView;
	/**
	 * The adapter is given this list, and requestData only changes it in place with clear and
	 * addAll before notifying the adapter.
	 */
	private List<ClubTopicEntity> trends = new ArrayList<ClubTopicEntity>();
	private ClubTopicAdapter adapter;// 适配器
	private RefreshListView<ClubTopicEntity> lastestList;// 列表
	/**
	 * Paging value echoed back to the server: 0 means it is not sent (first page); otherwise it is
	 * the "limit" of the last reply.
	 */
	private int  limit  = 0;
	private View nomoredatatip;
	/**
	 * Read from the arguments only to be passed on to the detail screen.
	 */
	private boolean isTaken ; 
	/**
	 * Set once a successful reply has no posts; it keeps load-more off until onRefresh clears it.
	 */
	private boolean isLast=false;
	/**
	 * Club id from the arguments; while it is empty, requestData stops the indicators and sends
	 * nothing.
	 */
	private String  id="";
	private String clubusertype;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.list_clubtopic, container, false);
		Bundle bundle = getArguments();
		// The bundle is read without a null check, so this fragment must be created with
		// arguments.
		String item =  bundle.getString("item");
		isTaken =bundle.getBoolean("isTaken");
		AllClubEntity entity = null ;
		if (!TextUtils.isEmpty(item)) {
			entity = JSON.parseObject(item,AllClubEntity.class);
		}
		// The list is set up before id is known, which is fine because no request starts until
		// onActivityCreated.
		initListView();
		if (entity !=null) {
			id = entity.getId();
			clubusertype = entity.getClubusertype();
		}
		
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 // The first page is loaded here, after onCreateView has set both the list and the club
		 // id.
		 onRefresh();
	}
	/** 初始化列表 */
	private void initListView() {
		// The footer is inflated once, so removeFooterView later finds the same view that was
		// added.
		nomoredatatip = LayoutInflater.from(rootView.getContext()).inflate(R.layout.activity_nomoredata,null);
		ctx = getActivity();
		lastestList = (RefreshListView) rootView.findViewById(R.id.latest_clubtopic);

		lastestList.setPullRefreshEnable(true);
		// Load-more stays off until onRefresh turns it on, so it cannot start before the first
		// page.
		lastestList.setPullLoadEnable(false);
		lastestList.setXListViewListener(this);
		adapter = new ClubTopicAdapter(rootView.getContext(),trends);
		lastestList.setAdapter(adapter);
		lastestList.setOnItemClickListener(this);
		lastestList.setOnItemLongClickListener(this);
		// Any touch on the list hides the keyboard; returning false leaves the event to the list
		// for scrolling and clicks.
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
		 // With limit back at 0 the request omits it, so the server returns the first page; the
		 // footer is dropped and load-more re-enabled because the list is about to be replaced.
		 limit = 0 ;
		 isLast = false;
		lastestList.removeFooterView(nomoredatatip);
		lastestList.setPullLoadEnable(true);
		requestData(false, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isFirst) {
			// 成功操作回来做了刷新操作
			onRefresh();
			isFirst = true;

		}
	}

	private void requestData(final boolean loadMore, final boolean animate) {
		// Either early exit stops both pull indicators, since either kind of pull may be running.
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
		Utility.showLoadingDialog(ctx, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(ctx);
		String url = ConstUtil.clubpostsList;

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Utility.cancelLoadingDialog();
				lastestList.stopRefresh();
				lastestList.stopLoadMore();
				if (!TextUtils.isEmpty(response)) {
					Map<String, Object> returnData = JSONObject.parseObject(response, Map.class);
					
					// 存储limit
					String limitText = StringTrimUtil.stringTrimUtil(returnData.get("limit"));
					if (TextUtils.isEmpty(limitText)) {
						limit = 0;
					} else {
						limit = Integer.parseInt(limitText);
					}
					Integer state = (Integer) returnData.get("state");

					// On success a refresh (loadMore false) replaces the posts, while a load-more
					// appends to them.
					if (state == 1000) {
						if (!loadMore) {
							trends.clear();
						}
						Map<String, Object> data = (Map<String, Object>) returnData.get("data");
						List<ClubTopicEntity> tempList = (List<ClubTopicEntity>) data.get("clubposts");
						if (tempList !=null && tempList.size()>0) {
							trends.addAll(tempList);
						}else {
							// An empty page marks the end: the footer is removed before it is
							// added so it appears only once, and load-more is switched off below.
							lastestList.removeFooterView(nomoredatatip);
							lastestList.addFooterView(nomoredatatip);
							isLast = true;
						}
						
						adapter.notifyDataSetChanged();// 更新适配器的数据
						if (isLast) {
							lastestList.setPullLoadEnable(false);
						}
					} else if (state == 1004) {// 系统异常
						MessageUtils.showToast("系统异常,稍后重试");
					} else {
						MessageUtils.showToast("您无此权限");
					}

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog and the pull indicators are closed. The list, limit and isLast keep
				// their values.
				Utility.cancelLoadingDialog();
				lastestList.stopRefresh();
				lastestList.stopLoadMore();
				MessageUtils.showToast("请检查您的网络");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				// The parameters are built when the request is sent, so limit is taken at that
				// moment.
				map.put("userid", LoginInfo.getInstance(ctx).getUserid());
				map.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
				map.put("clubid", id);
				map.put("type","1");
				if (limit > 0) {
					map.put("limit", String.valueOf(limit));
				}
				DebugUtils.d(TAG, "request:" + map.toString());

				return map;
			}

		};
		requestManager.addToRequestQueue(request, this.getClass().getSimpleName());
	}

	@Override
	public void onLoadMore() {
		DebugUtils.d(TAG, "onLoadMore===>");
		requestData(true, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

		// Rows with no adapter item are ignored, so only posts open the detail screen.
		if (parent.getAdapter().getItem(position) == null) {
			return;
		}
		// The item's string form is sent as "item", and clubusertype goes under the key
		// "clubuesrtype", which the detail screen has to read by that exact spelling.
		String item = parent.getAdapter().getItem(position).toString();
		Intent intent = new Intent(rootView.getContext(), ClubTopicDetailActivity.class);
		intent.putExtra("item", item);
		intent.putExtra("isTaken", isTaken);
		intent.putExtra("clubuesrtype", clubusertype);
		startActivityForResult(intent, REQUEST_MYTREND_DETAIL);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from this fragment's own detail request reloads the first page.
		if (requestCode == REQUEST_MYTREND_DETAIL && resultCode == Activity.RESULT_OK) {
			this.onRefresh();
		}
    }

}
