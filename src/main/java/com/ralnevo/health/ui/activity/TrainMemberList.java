/*
 * Lists the members of a course, with pull-to-refresh as the only way to reload. Each refresh
 * posts the logged-in userid and usertoken plus the courseid from the intent. It copies the
 * reply's data entries into favoriteList, the same list the FavoriteListAdapter was built on, and
 * then notifies the adapter. A reply with no members keeps the rows already shown and attaches a
 * footer view instead. Loading more is switched off, and item clicks and long clicks do nothing.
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
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainMemberList extends BaseActivity implements RListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private RefreshListView<FavoriteItem> listView;
	private BaseAdapter adapter;
	/**
	 * Shared with the adapter, so it is only changed in place with clear and addAll and is never
	 * reassigned.
	 */
	private List<FavoriteItem> favoriteList = new ArrayList<>();
	private String time;
	private View nomoredatatip;
	private String courseid;
	private boolean isLast = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		findView();
		// Runs after findView because getData reads courseid and stops the list's refresh.
		onRefresh();
	}

	private void findView() {
		initActionBar("营成员");

		courseid = getIntent().getStringExtra("courseid");
		// Inflated once here and attached only when a reply has no members.
		nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_nomoredata, null);
		listView = (RefreshListView<FavoriteItem>) findViewById(R.id.listView);
		adapter = new FavoriteListAdapter(this, (List) favoriteList);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		// Load more stays off because the request carries no paging parameter.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	/**
	 * 从网络上获取数据
	 */
	private void getData() {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		} else if (TextUtils.isEmpty(courseid)) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}

		// Every reply and every failure close the dialog and stop the pull animation.
		Utility.showLoadingDialog(ctx, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(getBaseContext());
		StringRequest request_studentlist = new StringRequest(Request.Method.POST, ConstUtil.studentlistT,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Utility.cancelLoadingDialog();
						listView.stopRefresh();
						// An empty reply is dropped, as camp info drops it.
						if (TextUtils.isEmpty(response)) {
							return;
						}
						Map returnData = JSONObject.parseObject(response, Map.class);
						Integer state = (Integer) returnData.get("state");
						if (state == 1000) {
							// These entries are raw fastjson objects from the map parse, and they
							// reach the adapter as they are.
							List<FavoriteItem> members = (List<FavoriteItem>) returnData.get("data");
							if (members != null && members.size() > 0) {
								favoriteList.clear();
								favoriteList.addAll(members);
							} else {
								// Removing before adding keeps at most one copy of the footer
								// across repeated empty replies.
								listView.removeFooterView(nomoredatatip);
								listView.addFooterView(nomoredatatip);
							}

							// Called even on an empty reply, so the adapter redraws with the
							// unchanged rows.
							adapter.notifyDataSetChanged();
						} else if (state == 1004) {
							MessageUtils.showToast("系统异常,稍后重试");
						} else {
							// State 1000 is the only one that updates the list; 1004 and any other
							// state show different toasts.
							MessageUtils.showToast("您无此权限");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Utility.cancelLoadingDialog();
						listView.stopRefresh();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
				params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
				params.put("courseid", courseid);
				return params;
			}
		};
		requestManager.addToRequestQueue(request_studentlist, this.getClass().getSimpleName());
	}

	@Override
	public void onRefresh() {
		getData();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
