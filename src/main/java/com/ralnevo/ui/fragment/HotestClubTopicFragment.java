/*
 * Shows a club's posts, hottest first, in a pull-to-refresh list that loads more pages. The
 * arguments carry the club as JSON and an isTaken flag; onCreateView takes the club id and user
 * type from them, and onActivityCreated starts the first load. A refresh resets the paging cursor
 * and replaces the list. Loading more sends the last post's clubpostsnumber as the cursor and
 * appends the result, until an empty page marks the end. Tapping a post opens its detail screen,
 * and a RESULT_OK return reloads the list.
 */
package com.ralnevo.ui.fragment;

import android.annotation.SuppressLint;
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

public class HotestClubTopicFragment extends BaseFragment implements
		RListView.IXListViewListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private RefreshListView<ClubTopicEntity> lastestList;
	private ClubTopicAdapter adapter;
	private Context ctx;
	private View rootView;
	public static int REQUEST_MYTREND_DETAIL = 1000;
	private View nomoredatatip;
	private String clubpostsnumber;
	/**
	 * Backing list handed to the adapter. It is changed in place, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<ClubTopicEntity> trends = new ArrayList<ClubTopicEntity>();
	/**
	 * Echo of the limit field from the last response. It is sent back only when it is above 0.
	 */
	private int limit = 0;
	private boolean isTaken;
	/**
	 * Set when a page comes back empty. It keeps load-more switched off until the next refresh.
	 */
	private boolean isLast = false;
	private String id = "";
	private String clubusertype;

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
		// The list is set up before id is known, which holds because the first request waits until
		// onActivityCreated.
		initListView();
		
		if (item != null) {
			id = item.getId();
			clubusertype = item.getClubusertype();
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs here, after onCreateView has set id from the arguments.
		onRefresh();
	}

	/**
	 * 初始化Listview
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initListView() {
		nomoredatatip = LayoutInflater.from(rootView.getContext()).inflate(
				R.layout.activity_nomoredata, null);
		ctx = getActivity();
		lastestList = (RefreshListView<ClubTopicEntity>) rootView
				.findViewById(R.id.latest_clubtopic);
		lastestList.setPullRefreshEnable(true);
		lastestList.setPullLoadEnable(false);
		lastestList.setXListViewListener(this);
		adapter = new ClubTopicAdapter(rootView.getContext(), trends);
		lastestList.setAdapter(adapter);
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
		// Clears the cursor and limit so the next request asks for the first page. It also removes
		// the end-of-list footer and turns load-more back on.
		clubpostsnumber = null;
		limit = 0;
		isLast = false;
		lastestList.removeFooterView(nomoredatatip);
		lastestList.setPullLoadEnable(true);
		requestData(false, true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private String TAG = HotestClubTopicFragment.class
			.getSimpleName();

	/**
	 * 请求数据
	 * 
	 * @param isLoadMore
	 *            是否加载更多数据
	 */
	private void requestData(final boolean isLoadMore, final boolean animate) {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			lastestList.stopRefresh();
			lastestList.stopLoadMore();
		} else if(!TextUtils.isEmpty(id) ){
			Utility.showLoadingDialog(ctx, "加载中...");
			RequestManager requestManager = RequestManager.getInstance(ctx);
			String url = ConstUtil.clubpostsList;
			StringRequest request = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Utility.cancelLoadingDialog();
							lastestList.stopRefresh();
							lastestList.stopLoadMore();
							if (!TextUtils.isEmpty(response)) {
								Map returnData = JSONObject.parseObject(
										response, Map.class);
								String limitText = StringTrimUtil
										.stringTrimUtil(returnData.get("limit"));
								// The limit is taken from every parsed response, even one whose
								// state is not 1000; a missing value resets it to 0.
								if (TextUtils.isEmpty(limitText)) {
									limit = 0;
								} else {
									limit = Integer.parseInt(limitText);
								}

								Integer state = (Integer) returnData
										.get("state");
								if (state == 1000) {// 请求成功
									// A refresh replaces the contents, while load-more appends to
									// them.
									if (!isLoadMore) {
										trends.clear();
									}

									// The cast is unchecked: parsing into a plain Map leaves these
									// elements as parsed JSON objects. For that reason onLoadMore
									// and onItemClick work from each item's string form.
									List<ClubTopicEntity> tempList = (List<ClubTopicEntity>) ((Map) returnData
											.get("data")).get("clubposts");
									// On an empty page the footer is removed and then added again,
									// so it appears only once, and isLast stops further loading.
									if (tempList != null && tempList.size() > 0) {
										trends.addAll(tempList);
									} else {
										lastestList
												.removeFooterView(nomoredatatip);
										lastestList
												.addFooterView(nomoredatatip);
										isLast = true;
									}
									adapter.notifyDataSetChanged();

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
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(ctx).getUserid());
					params.put("usertoken",
							LoginInfo.getInstance(ctx).getUsertoken());
					params.put("clubid", id);
					// The value "2" asks for the hottest-first order.
					params.put("type", "2");// 1 最新排序 2 最热排序
					// The cursor is sent only after onLoadMore has set it, so a refresh always
					// starts from the first page.
					if (!TextUtils.isEmpty(clubpostsnumber)) {
						params.put("clubpostsnumber", clubpostsnumber);
					}

					if (limit > 0) {
						params.put("limit", String.valueOf(limit));
					}

					DebugUtils.d(TAG, "request:" + params.toString());
					return params;
				}
			};
			requestManager
					.addToRequestQueue(request, getClass().getSimpleName());
		} else {
			lastestList.stopRefresh();
			lastestList.stopLoadMore();
		}
	}

	@Override
	public void onLoadMore() {
		DebugUtils.d(TAG, "onLoadMore===>");
		if (trends != null && trends.size() > 0) {
			// The last item's JSON text is parsed again to read its clubpostsnumber. With an empty
			// list the cursor stays null, and the request fetches the first page.
			String str = String.valueOf(trends.get(trends.size() - 1));
			ClubTopicEntity item = JSONObject.parseObject(str,
					ClubTopicEntity.class);
			clubpostsnumber = item.getClubpostsnumber();
		}
		requestData(true, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows with no adapter item, such as added header or footer views, do nothing when tapped.
		if (parent.getAdapter().getItem(position) != null) {
			// The post is passed to the detail screen as its JSON text.
			String str = parent.getAdapter().getItem(position).toString();
			Intent intent = new Intent(rootView.getContext(),
					ClubTopicDetailActivity.class);
			intent.putExtra("item", str);
			intent.putExtra("isTaken", isTaken);
			// The receiving screen must read this exact key spelling.
			intent.putExtra("clubuesrtype", clubusertype);
			startActivityForResult(intent, REQUEST_MYTREND_DETAIL);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes long presses, so they trigger nothing else.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads only when the detail screen opened with REQUEST_MYTREND_DETAIL finishes
		// with RESULT_OK.
		if (requestCode == REQUEST_MYTREND_DETAIL && resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
	}
}
