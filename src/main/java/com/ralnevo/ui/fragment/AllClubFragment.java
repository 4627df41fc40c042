/*
 * Shows the recommended-club list in a pull-to-refresh list and pages it from the server.
 * onRefresh resets the paging state and calls requestData(false), which replaces the rows;
 * onLoadMore calls requestData(true), which appends. Each POST sends the user's id and token, plus
 * the last limit the server returned when it is positive. The response then updates limit, the
 * trends list the adapter shares, the end-of-list footer and whether pull-to-load stays on.
 * initListView must run before the first request, because both callbacks use lastestList,
 * nomoredatatip and lastestAdapter.
 */
package com.ralnevo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.AllClubAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.AllClubEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.activity.AllClubDetailActivity;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;
import com.ralnevo.health.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllClubFragment extends Fragment implements RListView.IXListViewListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public static int REQUEST_MYTREND_DETAIL = 1000;
	private String TAG = AllClubFragment.class.getSimpleName();
	private RefreshListView<AllClubEntity> lastestList;
	private AllClubAdapter lastestAdapter;
	/**
	 * Backing list shared with lastestAdapter by reference; responses only clear or extend it in
	 * place and then notify the adapter.
	 */
	private List<AllClubEntity> trends = new ArrayList<AllClubEntity>();
	/**
	 * Static, so every instance shares it; onResume reloads only while it is false and then sets
	 * it back to true.
	 */
	public static boolean isFirst = true;
	private View nomoredatatip;
	private Context ctx;
	/**
	 * Set when a successful page has no rows; it stays true until onRefresh clears it and keeps
	 * pull-to-load off.
	 */
	private boolean isLast = false;
	/**
	 * Paging cursor taken from the last successful response; zero means the request sends no limit
	 * parameter.
	 */
	private Integer limit = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			return inflater.inflate(R.layout.list_allclubfragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list must be set up before onRefresh, which uses lastestList and nomoredatatip.
		initListView();
		onRefresh();
	}

	private void initListView() {
		nomoredatatip = LayoutInflater.from(getView().getContext()).inflate(
				R.layout.activity_nomoredata, null);
		ctx = getActivity();
		lastestList = (RefreshListView) getView().findViewById(R.id.list_all);
		lastestList.setPullRefreshEnable(true);
		lastestList.setPullLoadEnable(true);
		lastestList.setXListViewListener(this);
		lastestAdapter = new AllClubAdapter(getActivity(), trends);
		lastestList.setAdapter(lastestAdapter);
		lastestList.setOnItemClickListener(this);
		lastestList.setOnItemLongClickListener(this);
		// Returns false so the touch still reaches the list for scrolling and clicks; the listener
		// only hides the soft keyboard.
		lastestList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Utils.hideSoftInputView(getActivity());
				return false;
			}
		});
	}

	@Override
	public void onRefresh() {
		// Removing the footer, clearing isLast and re-enabling pull-to-load undo what an earlier
		// last page set, so the refresh starts again from the first page.
		lastestList.removeFooterView(nomoredatatip);
		this.limit = 0;
		this.isLast = false;
		this.lastestList.setPullLoadEnable(true);
		requestData(false, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onActivityCreated has already loaded the list, so a resume reloads only after isFirst
		// was set to false, and resetting it limits that to one reload.
		if (!isFirst) {
			onRefresh();
			isFirst = true;
		}
	}

	private void requestData(final boolean loadMore, boolean animate) {
		// With no network no request is queued, but both list indicators are still stopped so a
		// pull gesture ends.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			lastestList.stopRefresh();
			lastestList.stopLoadMore();
		} else {
			Utility.showLoadingDialog(getActivity(), "加载中...");
			RequestManager requestManager = RequestManager.getInstance(ctx);
			String url = ConstUtil.clubRecommendList;
			StringRequest request = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The dialog and both indicators are stopped before parsing, so they
							// end even when the body is empty or the state is an error.
							Utility.cancelLoadingDialog();
							lastestList.stopRefresh();
							lastestList.stopLoadMore();

							if (!TextUtils.isEmpty(response)) {
								Map returnData = JSONObject.parseObject(
										response, Map.class);
								Integer state = (Integer) returnData
										.get("state");
								if (state == 1000) {
									// If "limit" or "total" is absent, String.valueOf gives "null"
									// and parseInt throws NumberFormatException. Error answers carry
									// neither, so they are read only here.
									Integer newLimit = Integer.parseInt(String
											.valueOf(returnData.get("limit")));
									Integer total = Integer.parseInt(String
											.valueOf(returnData.get("total")));
									// A non-positive limit becomes 0, so the next request is sent
									// without a limit, like a first-page request.
									if (newLimit > 0) {
										limit = newLimit;
									} else {
										limit = 0;
									}
									List<AllClubEntity> tmpList = (List<AllClubEntity>) returnData
											.get("data");
									// A refresh replaces the rows and a load-more appends them;
									// the clear happens only on state 1000, so a failed refresh
									// keeps the old rows.
									if (!loadMore) {
										trends.clear();
									}
									if (null != tmpList && tmpList.size() > 0) {
										
										trends.addAll(tmpList);
									} else {
										// Removing before adding keeps the footer from being
										// attached twice when several empty pages arrive.
										lastestList
												.removeFooterView(nomoredatatip);
										lastestList.addFooterView(nomoredatatip);
										isLast = true;
									}
									lastestAdapter.notifyDataSetChanged();
									// Example: limit 40 with total 35 turns pull-to-load off;
									// limit 35 with total 35 leaves it on until a page comes back
									// empty.
									if (isLast || newLimit > total) {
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
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(ctx).getUserid());
					params.put("usertoken", LoginInfo.getInstance(ctx)
							.getUsertoken());
					if (limit > 0) {
						params.put("limit", String.valueOf(limit));
					}
					// only parameter names are logged, the token stays out of the log
					DebugUtils.d(TAG, "request:" + params.keySet().toString());
					return params;
				}
			};
			requestManager.addToRequestQueue(request, getClass()
					.getSimpleName());
		}
	}

	@Override
	public void onLoadMore() {
		DebugUtils.d(TAG, "onLoadMore===>");
		requestData(true, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The item's string form is handed to the club detail activity; null items are ignored.
		if (parent.getAdapter().getItem(position) != null) {
			String item = parent.getAdapter().getItem(position).toString();
			AllClubDetailActivity.goByDetail(ctx, item);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning true consumes the long press, so it has no further effect.
		return true;
	}

}
