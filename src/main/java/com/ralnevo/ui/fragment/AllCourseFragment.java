/*
 * Shows the recommended-course list in a pull-to-refresh list and pages it from the server.
 * onRefresh resets isLast, limit and pull-to-load and calls getData(false); onLoadMore calls
 * getData(true). getData posts the user's id and token, plus the last limit when it is positive.
 * Its response handler updates limit, adds rows to trainList, which the adapter shares, adds the
 * end-of-list footer and decides whether pull-to-load stays on. initView runs in onCreateView, so
 * the list, adapter and footer exist before onActivityCreated starts the first load.
 */
package com.ralnevo.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.ralnevo.health.adapter.AllCourseAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Training;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.activity.HotCourseDetailActivity;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllCourseFragment extends BaseFragment implements RListView.IXListViewListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private String TAG = AllCourseFragment.class.getSimpleName();
	private RefreshListView<Training> trainListView;
	/**
	 * Created once in initView and handed to the adapter; it is only cleared or extended in place.
	 */
	private List<Training> trainList;
	private AllCourseAdapter adapter;
	private View nomoredatatip;
	/**
	 * Set when a successful page has no rows and cleared only by onRefresh; while true,
	 * pull-to-load stays off.
	 */
	private boolean isLast;
	/**
	 * Paging cursor returned by the server; at zero no limit parameter is sent.
	 */
	private Integer limit = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_mycourse, container, false);
		initView(v);
		return v;
	}

	private void initView(View v) {
		// ctx is read by the adapter, the loading dialog and getParams, so it is set before any of
		// them runs.
		ctx = getActivity();
		this.trainListView = (RefreshListView) v.findViewById(R.id.trainList);
		this.trainListView.setPullRefreshEnable(true);   
        this.trainListView.setPullLoadEnable(true);  
        //set listener  
		this.trainListView.setXListViewListener(this);
		trainList = new ArrayList<Training>();
		adapter = new AllCourseAdapter(ctx, trainList);
		trainListView.setAdapter(adapter);
		trainListView.setOnItemClickListener(this);
		// Inflated once with no parent, so the same view can be removed and added as a footer
		// again and again.
		nomoredatatip = LayoutInflater.from(v.getContext())
				.inflate(R.layout.activity_nomoredata, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onRefresh();
	}

	private void getData(final boolean loadMore) {

		// With no network only a toast is shown and no request is queued.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			Utility.showLoadingDialog(ctx, "加载中...");
			// 获取推荐课程
			RequestManager requestManager = RequestManager.getInstance(ctx);

			StringRequest request_course = new StringRequest(Request.Method.POST,
					ConstUtil.courseRecommend, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Utility.cancelLoadingDialog();
							// Unlike the club list, the list is cleared before the response is
							// checked. An empty or failed response still leaves it empty, and the
							// adapter is told at once.
							if (!loadMore) {
								trainList.clear();
								adapter.notifyDataSetChanged();
								trainListView.stopRefresh();
							} else {
								// Only the indicator that matches the request type is stopped,
								// before the body is checked.
								trainListView.stopLoadMore();
							}
							if (!TextUtils.isEmpty(response)) {
								DebugUtils.d(TAG, "courseList:" + response);
								Map returnData = JSONObject.parseObject(
										response, Map.class);
								Integer state = (Integer) returnData.get("state");
								if (state == 1000) {
									
									// total is parsed whenever state is 1000, unlike limit, which
									// falls back to 0 when its key is absent.
									Integer total = Integer.parseInt(String
											.valueOf(returnData.get("total")));
									if(returnData.get("limit")!=null){
										limit = Integer.parseInt(String
												.valueOf(returnData.get("limit")));
									}else{
										limit = 0;
									}
									List<Training> tmp_trainList = (List<Training>) returnData.get("data");
									if(null!=tmp_trainList && tmp_trainList.size() > 0){
										trainList.addAll(tmp_trainList);  
									}else{
										// Removing before adding leaves a single footer when
										// several empty pages arrive.
										trainListView.removeFooterView(nomoredatatip);
										trainListView.addFooterView(nomoredatatip);
										isLast = true;
									}
									// Example: limit 20 with total 20 turns pull-to-load off,
									// since the test is limit >= total; limit 20 with total 35
									// keeps it on, and the next load-more sends limit=20.
									if(limit >= total || isLast ){
										trainListView.setPullLoadEnable(false);
									}
									// Notified after the rows are added; on a refresh the adapter
									// was already notified once when the list was cleared.
									adapter.notifyDataSetChanged();
								} else if (state == 1004) {
									MessageUtils.showToast("系统异常,稍后重试");
								} else {
									MessageUtils.showToast("您无此权限");
								}
							} 
						}
					},new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	Utility.cancelLoadingDialog();
                	MessageUtils.showToast("请检查您的网络");
                	// The error path stops the same indicator as the success path but leaves the
                	// rows as they were, because no clear happens here.
                	if (!loadMore) {
                		trainListView.stopRefresh();
                	} else {
                		trainListView.stopLoadMore();
                	}
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>(); 
                    params.put("userid", LoginInfo.getInstance(ctx).getUserid());  
                    params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken()); 
                    if(limit>0){
                    	params.put("limit", String.valueOf(limit)); 
                    }
                    return params;  
                }  
            };  
            
            requestManager.addToRequestQueue(request_course, getClass().getSimpleName());
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item's string form is passed to the course detail activity; null items are skipped.
		if (parent.getAdapter().getItem(position) != null) {
			String item = parent.getAdapter().getItem(position).toString();
			HotCourseDetailActivity.goByDetail(ctx, item);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returns false, so a long press is not consumed.
		return false;
	}

	@Override
	public void onRefresh() {
		// Reset before getData(false), so the request goes out without a limit and a new first
		// page can enable loading more again.
		this.isLast = false;
		this.trainListView.setPullLoadEnable(true);
		this.limit = 0;
		getData(false);
		
	}

	@Override
	public void onLoadMore() {
		// limit is kept, so this request carries the cursor from the last response.
		getData(true);
		
	}
}
