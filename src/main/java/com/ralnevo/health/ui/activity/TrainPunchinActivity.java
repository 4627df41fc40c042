/*
 * Shows a course's check-in list with pull-to-refresh and load-more. Both go through requestData,
 * which posts userid, usertoken and courseid, plus the limit from the previous reply when that
 * limit is positive. A refresh resets limit to 0, replaces the adapter's rows, and turns load-more
 * on only when the reply has at least limit items. A load-more appends the new rows. A reply with
 * no items attaches a footer and turns load-more off, and tapping a row parses it into a
 * PunchinEntity and opens its detail.
 */
package com.ralnevo.health.ui.activity;

import android.content.Context;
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
import com.ralnevo.health.adapter.SignInFragmentAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.PunchinEntity;
import com.ralnevo.health.entity.Trend;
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
 * 打卡列表
 */
public class TrainPunchinActivity extends BaseActivity implements RListView.IXListViewListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	public static int REQUEST_MYTREND_DETAIL = 1000;
	/**
	 * Static, so it is shared by every instance. This class only ever sets it to true, and
	 * onResume refreshes only when it has been set to false.
	 */
	public static boolean isFirst = true;

	private RefreshListView<Trend> punchinList;
	private SignInFragmentAdapter lastestAdapter;
	private List<PunchinEntity> punchins = new ArrayList<>();
	private View nomoredatatip;
	private Context ctx;
	private String courseid;
	/**
	 * 0 means no limit is sent. Every reply overwrites it with its own limit, or with 0 when that
	 * field is missing or empty.
	 */
	private int limit = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punchin_fragment);
		// Inflated once here and attached only when a reply has no items.
		nomoredatatip = LayoutInflater.from(this).inflate(R.layout.activity_nomoredata, null);
		initListView();
		onRefresh();
	}

	/**
	 * 初始化列表信息
	 */
	private void initListView() {
		initActionBar("学员打卡");
		ctx = this;
		punchinList = (RefreshListView<Trend>) findViewById(R.id.list_all);
		punchinList.setPullRefreshEnable(true);
		punchinList.setPullLoadEnable(false);
		punchinList.setXListViewListener(this);

		lastestAdapter = new SignInFragmentAdapter(this,(List)punchins);
		punchinList.setAdapter(lastestAdapter);
		punchinList.setOnItemClickListener(this);
		punchinList.setOnItemLongClickListener(this);
		courseid = getIntent().getStringExtra("courseid");
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is set back to true after the refresh, so the next resume does not reload
		// unless it is set to false again.
		if (isFirst == false) {
			onRefresh();
			TrainPunchinActivity.isFirst = true;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List items are raw JSON objects, so their text is parsed into PunchinEntity to get the
		// id. The header and footer rows have no item.
		if (parent.getAdapter().getItem(position) == null) {
			return;
		}
		String itemStr = parent.getAdapter().getItem(position).toString();
		PunchinEntity punchinEntity = JSON.parseObject(itemStr, PunchinEntity.class);
		// The parsed id is handed to PunchinDetailActivty.goByDeatil, with this activity as the
		// context.
		PunchinDetailActivty.goByDeatil(ctx, punchinEntity.getId());
	}

	@Override
	public void onRefresh() {
		// Resetting limit first means the refresh request goes out without a limit parameter.
		limit = 0;
		requestData(false, true);
	}

	@Override
	public void onLoadMore() {
		// limit is kept from the last reply, so this request sends it when it is positive.
		requestData(true, false);
	}

	private void requestData(final boolean loadMore, boolean animate) {
		if (!HealthApp.netWorkAbleUse) {// 判断网络是否可用
			MessageUtils.showToast("请检查您的网络");
			punchinList.stopRefresh();
			punchinList.stopLoadMore();
			return;
		} else if (TextUtils.isEmpty(courseid)) {
			return;
		}

		// Both callbacks close the dialog.
		Utility.showLoadingDialog(ctx, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(ctx);
		String url = ConstUtil.trendsSignList;
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Utility.cancelLoadingDialog();
				// Every answer ends the pull, whatever its state.
				punchinList.stopRefresh();
				punchinList.stopLoadMore();
				if (!TextUtils.isEmpty(response)) {
					Map returnData = JSONObject.parseObject(response, Map.class);
					String limitText = StringTrimUtil.stringTrimUtil(returnData.get("limit"));
					if (TextUtils.isEmpty(limitText)) {
						limit = 0;
					} else {
						// A limit text of "20" gives limit 20, which the next load-more sends
						// back.
						limit = Integer.parseInt(limitText);
					}
					Integer state = (Integer) returnData.get("state");
					if (state == 1000) {
						// The field is replaced by each reply's list, an empty one when the reply
						// has none. The adapter is fed through updateDatas or addAll rather than by
						// sharing this list.
						punchins = returnData.get("data") == null ? new ArrayList<PunchinEntity>() : (List) returnData.get("data");
						if (!loadMore) {
							punchinList.stopRefresh();
							lastestAdapter.updateDatas(punchins);
							// With limit 20, a refresh returning 12 items turns load-more off, and
							// one returning 20 turns it on. With limit 0 it is always turned on,
							// unless the list is empty.
							if (punchins.size() < limit) {
								punchinList.setPullLoadEnable(false);
							} else {
								punchinList.setPullLoadEnable(true);
							}
						} else {
							punchinList.stopLoadMore();
							// On load-more, an empty list appends nothing.
							if (punchins != null && punchins.size() > 0) {
								lastestAdapter.addAll(punchins);
							}
						}

						// Runs for both refresh and load-more; removing the footer first keeps
						// only one copy attached.
						if (punchins == null || punchins.size() == 0) {
							punchinList.removeFooterView(nomoredatatip);
							punchinList.addFooterView(nomoredatatip);
							punchinList.setPullLoadEnable(false);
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
				MessageUtils.showToast("请检查您的网络");
				// A failure shows a toast and stops only the animation that matches the kind of
				// request.
				if (!loadMore) {
					punchinList.stopRefresh();
				} else {
					punchinList.stopLoadMore();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(ctx).getUserid());
				params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
				params.put("courseid", courseid);
				if (limit > 0) {
					params.put("limit", String.valueOf(limit));
				}
				return params;
			}
		};
		requestManager.addToRequestQueue(request, this.getClass().getSimpleName());
	}
}
