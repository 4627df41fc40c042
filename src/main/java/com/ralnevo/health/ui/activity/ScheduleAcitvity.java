/*
 * Lists one club's schedule links, activity links or stars in a pull-to-refresh list, chosen by
 * the "type" extra. findView reads the extras, sets the title and picks an adapter over one of the
 * two lists, then starts the first load through onRefresh. Link lists are paged: each reply
 * carries a "limit" value that the next load-more request sends back, and an empty page ends
 * paging. Stars come in one unpaged request. Tapping a link row opens its URL in ShowUrlActivity.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.ralnevo.health.adapter.ClubRecArticleAdapter;
import com.ralnevo.health.adapter.ClubStarAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.AllClubEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.RecArticleEntity;
import com.ralnevo.health.entity.StarEntity;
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
 * A club's schedule links ("type" "1"), activity links ("2") or stars ("3"). The links come from
 * clubChoice under the server types ClubArticleActivity stores them with (schedule 2, activity 3);
 * the stars come from clubStar.
 */
public class ScheduleAcitvity extends BaseActivity implements RListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Any value other than "1" or "2", including a missing extra, selects the stars list; see
	 * isStar.
	 */
	private String type;
	private String itemStr;
	private AllClubEntity item;
	private RefreshListView list_all;
	/**
	 * "No more data" footer; every add is preceded by a remove, so it is attached at most once.
	 */
	private View nomoredatatip;
	/**
	 * The adapter wraps links or stars directly, so replies change those lists in place and then
	 * call notifyDataSetChanged.
	 */
	private BaseAdapter adapter;
	private List<RecArticleEntity> links = new ArrayList<RecArticleEntity>();
	private List<StarEntity> stars = new ArrayList<StarEntity>();
	/**
	 * Paging cursor copied from each link reply's "limit"; while it is 0 no limit is sent, which
	 * asks for the first page.
	 */
	private int limit = 0;
	/**
	 * 分页的最后一页
	 */
	private boolean isLast = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		findView();
	}

	private void findView() {
		type = getIntent().getStringExtra("type");
		itemStr = getIntent().getStringExtra("item");
		// Without the club JSON, item stays null and both request methods show a toast and return.
		if (!TextUtils.isEmpty(itemStr)) {
			item = JSON.parseObject(itemStr, AllClubEntity.class);
		}
		if ("1".equals(type)) {
			initActionBar("课表");
		} else if ("2".equals(type)) {
			initActionBar("活动");
		} else {
			initActionBar("明星");
		}
		nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_nomoredata, null);
		list_all = (RefreshListView) findViewById(R.id.list_all);
		list_all.setPullRefreshEnable(true);
		// Load-more starts off; onRefresh turns it on only for link lists.
		list_all.setPullLoadEnable(false);
		list_all.setXListViewListener(this);
		if (isStar()) {
			adapter = new ClubStarAdapter(ScheduleAcitvity.this, stars);
		} else {
			adapter = new ClubRecArticleAdapter(ScheduleAcitvity.this, links);
			list_all.setOnItemClickListener(this);
		}
		list_all.setAdapter(adapter);
		// The first load goes through the same path as a pull to refresh.
		onRefresh();
	}

	/**
	 * For example, type "3" or null gives true; only "1" and "2" give link lists.
	 */
	private boolean isStar() {
		return !"1".equals(type) && !"2".equals(type);
	}

	@Override
	public void onRefresh() {
		// A refresh restarts paging and drops the no-more-data footer.
		limit = 0;
		isLast = false;
		list_all.removeFooterView(nomoredatatip);
		if (isStar()) {
			requestStar();
		} else {
			list_all.setPullLoadEnable(true);
			requestLinks(false);
		}
	}

	@Override
	public void onLoadMore() {
		if (isStar()) {
			// Stars have no paging, so a load-more gesture just stops at once.
			list_all.stopLoadMore();
		} else {
			requestLinks(true);
		}
	}

	// 课表、活动链接列表
	private void requestLinks(final boolean loadMore) {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		if (item == null || TextUtils.isEmpty(item.getId())) {
			MessageUtils.showToast("请检查网络");
			return;
		}
		Utility.showLoadingDialog(ScheduleAcitvity.this, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(getBaseContext());
		StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.clubChoice,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.cancelLoadingDialog();
						if (!TextUtils.isEmpty(response)) {
							Map returnData = JSONObject.parseObject(response, Map.class);
							// limit is updated from every reply before state is checked. For
							// example, a reply with limit "20" makes the next load-more send
							// limit=20, while a missing value resets it to 0 and no limit is sent.
							String limitText = StringTrimUtil.stringTrimUtil(returnData.get("limit"));
							if (TextUtils.isEmpty(limitText)) {
								limit = 0;
							} else {
								limit = Integer.parseInt(limitText);
							}
							Integer state = (Integer) returnData.get("state");
							if (state == 1000) {
								// Old rows are cleared only when a refresh succeeds, so a failed
								// refresh leaves the list as it was.
								if (loadMore) {
									list_all.stopLoadMore();
								} else {
									list_all.stopRefresh();
									links.clear();
								}
								// Rows stay parsed JSON objects; the adapter and onItemClick parse
								// each one again as RecArticleEntity.
								List<RecArticleEntity> tempList = (List<RecArticleEntity>) returnData.get("data");
								if (tempList != null && tempList.size() > 0) {
									links.addAll(tempList);
								} else {
									list_all.removeFooterView(nomoredatatip);
									list_all.addFooterView(nomoredatatip);
									isLast = true;
								}
								adapter.notifyDataSetChanged();
								if (isLast) {
									list_all.setPullLoadEnable(false);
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
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
				params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
				params.put("clubid", item.getId());
				// ClubArticleActivity stores schedule links as server type "2" and activity links
				// as "3".
				if ("1".equals(type)) {
					params.put("type", "2");
				} else {
					params.put("type", "3");
				}
				if (limit > 0) {
					params.put("limit", String.valueOf(limit));
				}
				return params;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}

	// 俱乐部明星
	private void requestStar() {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		if (item == null || TextUtils.isEmpty(item.getId())) {
			MessageUtils.showToast("请检查网络");
			return;
		}
		Utility.showLoadingDialog(ScheduleAcitvity.this, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(getBaseContext());
		StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.clubStar,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.cancelLoadingDialog();
						// The refresh spinner stops on any reply, before the response is checked.
						list_all.stopRefresh();
						if (!TextUtils.isEmpty(response)) {
							Map returnData = JSONObject.parseObject(response, Map.class);
							Integer state = (Integer) returnData.get("state");
							if (state == 1000) {
								stars.clear();
								// ClubStarAdapter casts its rows to StarEntity, so each row is
								// parsed here.
								List tempList = (List) returnData.get("data");
								if (tempList != null && tempList.size() > 0) {
									for (int i = 0; i < tempList.size(); i++) {
										// Each row is turned back into JSON text with
										// String.valueOf and parsed into a StarEntity.
										StarEntity entity = JSON.parseObject(String.valueOf(tempList.get(i)), StarEntity.class);
										stars.add(entity);
									}
								} else {
									list_all.removeFooterView(nomoredatatip);
									list_all.addFooterView(nomoredatatip);
								}
								adapter.notifyDataSetChanged();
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
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
				params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
				params.put("clubid", item.getId());
				return params;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is read through the list's own adapter; a null item, such as the footer's, is
		// ignored.
		if (parent.getAdapter().getItem(position) != null) {
			// Link rows are stored as parsed JSON objects, whose toString gives JSON text, so they
			// can be parsed into RecArticleEntity here.
			String str = parent.getAdapter().getItem(position).toString();
			RecArticleEntity entity = JSON.parseObject(str, RecArticleEntity.class);
			if (entity != null && !TextUtils.isEmpty(entity.getUrl())) {
				Intent intent = new Intent(ScheduleAcitvity.this, ShowUrlActivity.class);
				// The URL is passed as the intent's data URI rather than as an extra.
				intent.setData(Uri.parse(entity.getUrl()));
				startActivity(intent);
			} else {
				MessageUtils.showToast("无效链接哦");
			}
		}
	}
}
