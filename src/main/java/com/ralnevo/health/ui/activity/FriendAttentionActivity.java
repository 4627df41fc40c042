/*
 * Shows the users a given friend follows, paged in a list that supports both pull-to-refresh and
 * load-more. getData posts the friendid extra with the signed-in user's id and token. A success
 * clears fansList on refresh, appends the page, and keeps the last item's time as the cursor for
 * the next page. An empty page shows the end footer, sets isLast and disables loading until
 * onRefresh resets the cursor, the flag and the gesture. Tapping a row opens that user's page
 * unless it is the signed-in user.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.AttentionAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Fans;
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
 * 某一个用户的关注
 *
 */
public class FriendAttentionActivity extends BaseActivity implements RListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private RefreshListView<Fans> listView;
	private View nomoredatatip;
	/**
	 * The single list handed to the adapter, which is created once over it: a refresh clears it
	 * and pages are appended.
	 */
	private List<Fans> fansList = new ArrayList<Fans>();
	/**
	 * True after an empty page; only onRefresh clears it.
	 */
	private boolean isLast = false;
	/**
	 * Paging cursor: the time of the last item received, or null to ask for the first page.
	 */
	private String time;
	private BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		findView();
		getData(false);
	}

	private void findView() {
		initActionBar("他的关注");
		nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_nomoredata, null);
		listView = (RefreshListView<Fans>) findViewById(R.id.listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	private void getData(final boolean loadMore) {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			final String friendid = StringTrimUtil.stringTrimUtil(getIntent().getStringExtra("friendid"));
			// A blank or missing friend id sends no request and shows nothing.
			if (!"".equals(friendid)) {
				Utility.showLoadingDialog(this, "加载中...");
				RequestManager requestManager = RequestManager.getInstance(getBaseContext());
				StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.friendattention,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The indicator for the gesture that started this request is stopped
							// first, whatever the answer.
							if(loadMore){
								listView.stopLoadMore();
							}else{
								listView.stopRefresh();
							}
							Utility.cancelLoadingDialog();
							// An empty answer carries no state and nothing to show.
							if (TextUtils.isEmpty(response)) {
								return;
							}
							Map<String, Object> map = JSONObject.parseObject(response, Map.class);
							Integer state = (Integer) map.get("state");
							// Only state 1000 changes the list; other states are ignored without a
							// message.
							if (state == 1000) {
								List<Fans> page = (List<Fans>) map.get("data");
								// A refresh drops the old rows and any end footer before the new
								// page goes in.
								if(!loadMore){
									listView.removeFooterView(nomoredatatip);
									fansList.clear();
								}
								if(page!=null&&page.size()>0){
									// The item is serialized and parsed again to read its time.
									// Example: a page ending with an item whose time is T sets
									// time to T, and the next load-more sends time=T.
									String str = String.valueOf(page.get(page.size()-1));
									Fans f = JSON.parseObject(str, Fans.class);
									time = f.getTime();
									fansList.addAll(page);
								}else{
									// On a refresh the footer was just removed, and after a
									// load-more this disables loading, so the footer is added only
									// once before the next refresh.
									listView.addFooterView(nomoredatatip);
									isLast = true;
								}
								
								// The adapter is built on the first success that has rows; until
								// then fillData does nothing.
								if(adapter == null){
									fillData();
								}else{
									adapter.notifyDataSetChanged();
								}
								if(isLast){
									listView.setPullLoadEnable(false);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Utility.cancelLoadingDialog();
							if(loadMore){
								listView.stopLoadMore();
							}else{
								listView.stopRefresh();
							}
						}
					}) {
					// time is sent only once a cursor exists, so the first request and each
					// refresh ask for the newest page.
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
						params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
						params.put("friendid", friendid);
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

	private void fillData() {
		if (fansList.size() > 0) {
			adapter = new AttentionAdapter(this, fansList);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows with no item are skipped, and an item is read by parsing its string form as Fans.
		if (parent.getAdapter().getItem(position) != null) {
			String str = parent.getAdapter().getItem(position).toString();
			Fans fans = JSONObject.parseObject(str, Fans.class);
			String userid = fans.getId();
			String myid = LoginInfo.getInstance(getBaseContext()).getUserid();
			// Tapping one's own entry does nothing; any other entry opens FriendPageActivity with
			// that user's id and nickname.
			if (!userid.equals(myid)) {
				Intent intent = new Intent(getBaseContext(), FriendPageActivity.class);
				intent.putExtra("friendid", userid);
				intent.putExtra("nickname", fans.nickname);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onRefresh() {
		time = null;
		listView.setPullLoadEnable(true);
		isLast = false;
		getData(false);
	}

	@Override
	public void onLoadMore() {
		getData(true);
	}
}
