/*
 * Shows the signed-in user's courses as a paged list and opens a course screen when a row is
 * tapped. onRefresh resets paging and calls getData(false), and onLoadMore calls getData(true).
 * Both send the user id, token and current limit to the course endpoint. The response listener
 * fills the shared trainList behind MyCourseAdapter, stores the server's limit for the next page,
 * and turns load-more off once limit reaches total. onItemClick re-parses the tapped row as a
 * Training and picks the target activity from the course's flag and payment type.
 */
package com.ralnevo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.MyCourseAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Course;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Training;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.activity.GroupCourseActivity;
import com.ralnevo.health.ui.activity.HotCourseDetailActivity;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: MyCourseFragment
 * @Description: 个人中心--我的课程
 */
public class MyCourseFragment extends BaseFragment implements RListView.IXListViewListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private String TAG = MyCourseFragment.class.getSimpleName();
	private MyCourseAdapter adapter;
	private List<Training> trainList;
	/**
	 * Paging cursor taken from the server. 0 means first page, and getData then leaves it out of
	 * the request; each successful response replaces it with the returned limit or 0.
	 */
	private Integer limit = 0;
	private View view;
	private RefreshListView<Training> trainListView;
	private Course item;
	private ImageView notdata_img;
	/**
	 * Extra stop condition for load-more, checked beside limit >= total; onRefresh clears it.
	 */
	private boolean isLast;
	private View nomoredatatip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mycourse, container, false);
		initView(view);
		return view;
	}

	/**
	 * Runs from onCreateView, before onActivityCreated calls onRefresh, because onRefresh needs
	 * trainListView and the adapter wraps the same trainList the response listener fills.
	 */
	private void initView(View v) {
		ctx = getActivity();
		trainListView = (RefreshListView<Training>) v.findViewById(R.id.trainList);
		// Both pull gestures start disabled. The first load comes from onActivityCreated calling
		// onRefresh, which turns load-more on until a response shows the last page.
		trainListView.setPullRefreshEnable(false);
		trainListView.setPullLoadEnable(false);
		trainListView.setXListViewListener(this);
		trainList = new ArrayList<Training>();
		adapter = new MyCourseAdapter(ctx, trainList);
		trainListView.setAdapter(adapter);
		trainListView.setOnItemClickListener(MyCourseFragment.this);
		notdata_img = (ImageView) v.findViewById(R.id.notdata_img);
		nomoredatatip = LayoutInflater.from(v.getContext()).inflate(R.layout.activity_nomoredata,
				null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onRefresh();
	}

	// 1000 成功 1004 系统异常
	private void getData(final boolean loadMore) {
		// With the app's network flag off, only a toast is shown and no request is sent.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			Utility.showLoadingDialog(ctx, "加载中...");
			RequestManager requestManager = RequestManager.getInstance(ctx);
			// POST request; the anonymous subclass below supplies the form fields, and both
			// listeners first close the loading dialog opened above.
			StringRequest request_course = new StringRequest(Request.Method.POST, ConstUtil.courseInvolved,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Utility.cancelLoadingDialog();
							DebugUtils.d(TAG, "my course response:" + response);
							// A refresh clears the old rows before new ones are appended; a
							// load-more keeps them, so pages accumulate in trainList.
							if (!loadMore) {
								trainList.clear();
								adapter.notifyDataSetChanged();
								trainListView.stopRefresh();
							} else {
								trainListView.stopLoadMore();
							}
							if (!TextUtils.isEmpty(response)) {
								@SuppressWarnings("unchecked")
								Map<String, Object> returnData = JSONObject.parseObject(response, Map.class);
								Integer state = (Integer) returnData.get("state");
								if (state == 1000) {
									Integer total = Integer.parseInt(String.valueOf(returnData.get("total")));
									if (returnData.get("limit") != null) {
										// The returned limit becomes the cursor for the next
										// load-more; a missing limit resets it to 0, so the next
										// request goes without one.
										limit = Integer.parseInt(String.valueOf(returnData.get("limit")));
									} else {
										limit = 0;
									}
									@SuppressWarnings("unchecked")
									Map<String, Object> map = (Map<String, Object>) returnData.get("data");
									// The data object carries three lists under were, Start_were
									// and end; they are appended in the order Start_were, were,
									// end, and a missing or empty list is skipped.
									List<Training> temp_unpingjia = (List<Training>) map.get("were");
									List<Training> temp_start = (List<Training>) map.get("Start_were");
									List<Training> temp_end = (List<Training>) map.get("end");
									if (temp_start != null && temp_start.size() > 0) {
										trainList.addAll(temp_start);
									}
									if (temp_unpingjia != null && temp_unpingjia.size() > 0) {
										trainList.addAll(temp_unpingjia);
									}
									if (temp_end != null && temp_end.size() > 0) {
										trainList.addAll(temp_end);
									}
									// Example with total 25: a response with limit 20 leaves
									// load-more on, the next with limit 40 gives 40 >= 25 and
									// turns it off until onRefresh enables it again.
									if (limit >= total || isLast) {
										trainListView.setPullLoadEnable(false);
									}
									// Visibility follows the whole accumulated list, so an empty
									// load-more page keeps earlier rows shown.
									if (trainList.size() > 0) {
										trainListView.setVisibility(View.VISIBLE);
										adapter.notifyDataSetChanged();
									} else {
										trainListView.setVisibility(View.GONE);
										notdata_img.setVisibility(View.VISIBLE);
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
							if (!loadMore) {
								trainListView.stopRefresh();
							} else {
								trainListView.stopLoadMore();
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(ctx).getUserid());
					params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
					if (limit > 0) {
						params.put("limit", String.valueOf(limit));
					}
					return params;
				}
			};
			requestManager.addToRequestQueue(request_course, this.getClass().getSimpleName());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getAdapter().getItem(position) != null) {
			String str = parent.getAdapter().getItem(position).toString();
			DebugUtils.d(TAG, "item :" + str);
			Training entity = JSON.parseObject(str, Training.class);
			item = entity.course;
			if (item != null) {
				if (item.getFlag() != null && "3".equals(item.getFlag())) {
					if (item.getCoursepayment() != null && "1".equals(item.getCoursepayment())) {
						MessageUtils.showToast("课程还未开始");
						Intent intent = new Intent(ctx, GroupCourseActivity.class);
						intent.putExtra("courseid", item.courseid);
						intent.putExtra("coursename", item.coursetitle);
						startActivity(intent);
					} else if (item.getCoursepayment() != null && "2".equals(item.getCoursepayment())) {
						Intent intent = new Intent(view.getContext(), HotCourseDetailActivity.class);
						intent.putExtra("item", str);
						startActivity(intent);
					} else if (item.getCoursepayment() != null && "3".equals(item.getCoursepayment())) {
						Intent intent = new Intent(view.getContext(), HotCourseDetailActivity.class);
						intent.putExtra("item", str);
						startActivity(intent);
					} else if (item.getCoursepayment() != null && "4".equals(item.getCoursepayment())) {
						Intent intent = new Intent(view.getContext(), HotCourseDetailActivity.class);
						intent.putExtra("item", str);
						startActivity(intent);
					}
				} else if (item.getFlag() != null && "1".equals(item.getFlag())) {
					if (item.getCoursepayment() != null && "1".equals(item.getCoursepayment())) {
						Intent intent = new Intent(ctx, GroupCourseActivity.class);
						intent.putExtra("courseid", item.courseid);
						intent.putExtra("coursename", item.coursetitle);
						startActivity(intent);
					} else if (item.getCoursepayment() != null && "2".equals(item.getCoursepayment())) {
						Intent intent = new Intent(view.getContext(), HotCourseDetailActivity.class);
						intent.putExtra("item", str);
						startActivity(intent);
					} else if (item.getCoursepayment() != null && "3".equals(item.getCoursepayment())) {
						Intent intent = new Intent(view.getContext(), HotCourseDetailActivity.class);
						intent.putExtra("item", str);
						startActivity(intent);
					} else {
						Intent intent = new Intent(view.getContext(), HotCourseDetailActivity.class);
						intent.putExtra("item", str);
						startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onRefresh() {
		isLast = false;
		trainListView.setPullLoadEnable(true);
		limit = 0;
		getData(false);
	}

	@Override
	public void onLoadMore() {
		getData(true);
	}
}
