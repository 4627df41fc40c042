/*
 * Shows the latest trends in a pull-to-refresh list loaded from the trendsList endpoint, one page
 * per request. onActivityCreated builds the list and loads the first page, and both
 * pull-to-refresh and load-more call requestData. It posts the user's credentials, fixed filter
 * values and the last server limit. A successful reply sets limit, switches load-more on or off by
 * comparing limit with total, and gives the page to the adapter, replacing its rows on refresh and
 * appending on load-more. Tapping a row parses it as a Trend and opens its detail by id.
 */
package com.ralnevo.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ralnevo.health.adapter.LastestShowAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Trend;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.activity.MyTrendDetailActivity;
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
 * Extends the support Fragment directly and reaches its list through getView(), so list setup
 * waits until the view exists.
 */
public class LastestFragment extends Fragment implements RListView.IXListViewListener, AdapterView.OnItemClickListener,  AdapterView.OnItemLongClickListener {
	public static int REQUEST_MYTREND_DETAIL = 1000;
	/**
	 * Static and shared by every instance: when set to false, the next onResume reloads the first
	 * page and then sets it back to true.
	 */
	public static boolean isFirst = true;
	private String TAG = LastestFragment.class.getSimpleName();
	private Context ctx;
	/**
	 * Starts as the list handed to the adapter, but each reply reassigns it to the page just
	 * received, so the adapter only sees new rows through updateDatas or addAll.
	 */
	private List<Trend> trends = new ArrayList<Trend>();
	private LastestShowAdapter lastestAdapter;// 适配器
	private RefreshListView<Trend> lastestList;// 列表
	/**
	 * Server paging value: 0 means none is sent; otherwise it is the last reply's limit.
	 */
	private int  limit  = 0;
	private View nomoredatatip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_fragment, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initListView calls getView(), so it must run here after onCreateView, and before
		// onRefresh uses the list.
		initListView();
		 onRefresh();

	}
	/** 初始化列表 */
	private void initListView() {
		ctx = getActivity();
		nomoredatatip = LayoutInflater.from(ctx).inflate(R.layout.activity_nomoredata, null);
		lastestList = (RefreshListView) getView().findViewById(R.id.list_all);
	
		lastestList.setPullRefreshEnable(true);
		lastestList.setPullLoadEnable(true);
		lastestList.setXListViewListener(this);
		lastestAdapter = new LastestShowAdapter(getActivity(), trends);
		lastestList.setAdapter(lastestAdapter);
		lastestList.setOnItemClickListener(this);
		lastestList.setOnItemLongClickListener(this);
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
		 // With limit back at 0 the request omits it, so the first page comes back; the no-more
		 // footer from the previous list is removed.
		 limit = 0 ;
		lastestList.removeFooterView(nomoredatatip);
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
		// Offline, both pull indicators are stopped since either kind of pull may be running.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			lastestList.stopRefresh();
			lastestList.stopLoadMore();
			return;
		}
		Utility.showLoadingDialog(ctx, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(ctx);
		String url = ConstUtil.trendsList;

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Utility.cancelLoadingDialog();
				// Every answer ends the pull, whatever its state.
				lastestList.stopRefresh();
				lastestList.stopLoadMore();
				if (!TextUtils.isEmpty(response)) {
					DebugUtils.d(TAG, "response:" + response);
					Map<String, Object> returnData = JSONObject.parseObject(response, Map.class);
					Integer state = (Integer) returnData.get("state");

					if (state == 1000) {
						// 存储limit
						String limitText = StringTrimUtil.stringTrimUtil(returnData.get("limit"));
						// total is read through String.valueOf and parsed, so a successful reply
						// has to carry it as a whole number.
						Integer total = Integer.parseInt(String.valueOf(returnData.get("total")));
						if (TextUtils.isEmpty(limitText)) {
							limit = 0;
						} else {
							limit = Integer.parseInt(limitText);
						}
						

						// The reply's data becomes trends, and load-more is turned off once limit
						// reaches total: limit 20 with total 20 turns it off, limit 10 with total
						// 35 keeps it on.
						trends = (List<Trend>) returnData.get("data");
						// 刷新是否可以加载
						if (limit >= total) {
							lastestList.setPullLoadEnable(false);
						} else {
							lastestList.setPullLoadEnable(true);
						}
						// 显示 没有更多数据
						if (trends == null || trends.size() <= 0) {
							
							// An empty or missing page adds the no-more footer, which onRefresh
							// removes again.
							lastestList.addFooterView(nomoredatatip);
						}

						
							// A refresh replaces the adapter's rows with this page; a load-more
							// appends only a non-empty page.
							if (!loadMore) {
								lastestList.stopRefresh();
								lastestAdapter.updateDatas(trends);
							} else {
								lastestList.stopLoadMore();
								if (trends != null && trends.size() > 0) {
									lastestAdapter.addAll(trends);// 添加数据
								}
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
				Utility.cancelLoadingDialog();
				// Only the indicator of the pull that failed is stopped.
				if (!loadMore) {
					lastestList.stopRefresh();
				} else {
					lastestList.stopLoadMore();
				}
				MessageUtils.showToast("请检查您的网络");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", LoginInfo.getInstance(ctx).getUserid());
				map.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
				// sign is always "1", and time and likenumber are sent empty; limit is added only
				// after a reply has set it above 0.
				map.put("sign", "1");
				map.put("time", "");
				map.put("likenumber", "");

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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The pull-refresh header and the footers have no item.
		if (parent.getAdapter().getItem(position) == null) {
			return;
		}
		String json= parent.getAdapter().getItem(position).toString();
		DebugUtils.d(TAG, "click item:" +parent.getAdapter().getItem(position));
		// The row's string form is read back as Trend JSON, and only its id is passed to the
		// detail screen.
		Trend trend =  JSONObject.parseObject(json, Trend.class);
		DebugUtils.d(TAG, "id:" +trend.id);
		  MyTrendDetailActivity.goByTrendDetail(ctx, trend.id);

	}

	/**
	 * The cancel button has no listener, so it only closes the dialog.
	 */
	public void showDeleteDialog(final Trend trend) {
		new AlertDialog.Builder(ctx).setMessage(R.string.deleteContact)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

}
