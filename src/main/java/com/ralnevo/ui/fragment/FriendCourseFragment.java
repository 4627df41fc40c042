/*
 * Lists a friend's courses and sends a tapped course either to its group page or to a course
 * detail page. The friend comes from the fragment's arguments under friendid. getData sends it,
 * with the stored user id and token, to the friend-course endpoint, and the response either fills
 * the adapter or adds a no-more-data footer. onItemClick rebuilds the tapped row as a Course and
 * picks the target activity from its flag and coursepayment values. ctx, set in initView, and
 * rootView, set in onCreateView, are both read later by the request and by the click handler.
 */
package com.ralnevo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.CourseHisPageAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Course;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.ui.activity.GroupCourseActivity;
import com.ralnevo.health.ui.activity.HotCourseDetailActivity;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendCourseFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private CourseHisPageAdapter adapter;
	private ListView courseListView;
	/**
	 * Starts empty and is only handed to the adapter; the response handler uses a local list of
	 * the same name, so this field is never refilled.
	 */
	private List<Course> trainList;
	private String TAG = FriendCourseFragment.class.getSimpleName();
	private View nomoredatatip;
	/**
	 * Kept so the click handler can take a Context from the inflated view when it launches the
	 * detail activity.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_page_course,
				container, false);
		// The footer is inflated here, before initView, and stays detached until an empty reply
		// adds it.
		nomoredatatip = LayoutInflater.from(getActivity()).inflate(R.layout.activity_nomoredata, null);
		initView(rootView);
		return rootView;
	}

	private void initView(View v) {
		ctx = getActivity();
		courseListView = (ListView) v.findViewById(R.id.courseListView);
		trainList = new ArrayList<Course>();
		adapter = new CourseHisPageAdapter(ctx, trainList);
		courseListView.setAdapter(adapter);
		courseListView.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getData();
	}

	/**
	 * 请求网络方法 课程列表
	 */
	private void getData() {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			// Requires arguments that carry a friendid string; when it is null or empty, the
			// method ends without a dialog or a request.
			final Bundle data = getArguments();
			final String friendid= data.getString("friendid");
			if (!TextUtils.isEmpty(friendid)) {
				Utility.showLoadingDialog(ctx, "加载中...");
				RequestManager requestManager = RequestManager.getInstance(ctx);
				// 获取课程信息
				StringRequest request_course = new StringRequest(Request.Method.POST,
						ConstUtil.friendCourse,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// Both listeners cancel the loading dialog first, so a failed
								// request also closes it, and the error itself is not reported.
								Utility.cancelLoadingDialog();
								if (!TextUtils.isEmpty(response)) {
									DebugUtils.d(TAG, "courseList:" + response);
									Map returnData = JSONObject.parseObject(response, Map.class);
									Integer state = (Integer) returnData
											.get("state");
									// Same codes as the user's own list: 1000 means success, 1004
									// shows a server-error toast, and anything else shows a
									// permission toast.
									if (state == 1000) {
										// This local list shadows the trainList field; its
										// elements are parsed JSON objects, which onItemClick
										// turns back into Course values.
										List<Course> trainList = (List<Course>) returnData.get("data");
										if (trainList != null && trainList.size() > 0) {
											adapter.update(trainList);
										} else {
											// An empty or missing data list attaches the
											// no-more-data footer below the list.
											courseListView.addFooterView(nomoredatatip);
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
					/**
					 * 添加请求参数
					 */
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						// Read at send time: the stored id and token, plus the friendid captured
						// from the arguments in getData.
						Map<String, String> params = new HashMap<String, String>();
						params.put("userid", LoginInfo.getInstance(ctx)
								.getUserid());
						params.put("usertoken", LoginInfo.getInstance(ctx)
								.getUsertoken());
						params.put("friendid", friendid.toString());
						return params;
					}
				};
				// Queued under this class's simple name as its tag, and the listeners above run
				// when it completes.
				requestManager.addToRequestQueue(request_course,
						getClass().getSimpleName());
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 课程
		if (parent.getAdapter().getItem(position) != null) {
			// The row is printed as JSON and re-parsed; the same text is passed on unchanged as
			// the item extra for the detail page.
			String str = parent.getAdapter().getItem(position)
					.toString();
			DebugUtils.d(TAG, "friend str:"+str);
			DebugUtils.d(TAG, "item start");
			Course item = JSONObject.parseObject(str,Course.class);
			// If parsing yields null, the click starts nothing.
			if(item!=null){
				DebugUtils.d(TAG, "item is not null");
				//判断即将开课
				   if(item.getFlag() != null && "3".equals(item.getFlag())){
					   DebugUtils.d(TAG, "未开课");
					   if(item.getCoursepayment()!=null && "1".equals(item.getCoursepayment())){
						   MessageUtils.showToast("课程还未开始");
						   Intent intent = new Intent(ctx, GroupCourseActivity.class);
						   intent.putExtra("courseid",item.id);
						   intent.putExtra("coursename",item.coursetitle);
						   startActivity(intent);
					   }else if(item.getCoursepayment()!=null && "2".equals(item.getCoursepayment())){
						   // The detail activity gets the raw row JSON under item, rather than
						   // separate id and title extras.
						   Intent intent = new Intent(rootView.getContext(), HotCourseDetailActivity.class);
						   intent.putExtra("item", str);
						   startActivity(intent);
					   }else if(item.getCoursepayment()!=null && "3".equals(item.getCoursepayment())){
						   Intent intent = new Intent(rootView.getContext(), HotCourseDetailActivity.class);
						   intent.putExtra("item", str);
						   startActivity(intent);
					   }else if(item.getCoursepayment()!=null && "4".equals(item.getCoursepayment())){
						   Intent intent = new Intent(rootView.getContext(), HotCourseDetailActivity.class);
						   intent.putExtra("item", str);
						   startActivity(intent);
					   }
				   }else if(item.getFlag() != null && "1".equals(item.getFlag())){
					   DebugUtils.d(TAG, "未开课");
					   if(item.getCoursepayment()!=null && "1".equals(item.getCoursepayment())){
						   Intent intent = new Intent(ctx, GroupCourseActivity.class);
						   intent.putExtra("courseid",item.id);
						   intent.putExtra("coursename",item.coursetitle);
						   startActivity(intent);
					   }else if(item.getCoursepayment()!=null && "2".equals(item.getCoursepayment())){
						   Intent intent = new Intent(rootView.getContext(), HotCourseDetailActivity.class);
						   intent.putExtra("item", str);
						   startActivity(intent);
					   }else if(item.getCoursepayment()!=null && "3".equals(item.getCoursepayment())){
						   Intent intent = new Intent(rootView.getContext(), HotCourseDetailActivity.class);
						   intent.putExtra("item", str);
						   startActivity(intent);
					   }else if(item.getCoursepayment()!=null && "4".equals(item.getCoursepayment())){
						   Intent intent = new Intent(rootView.getContext(), HotCourseDetailActivity.class);
						   intent.putExtra("item", str);
						   startActivity(intent);
					   }
				   }
			}
		}
	}
}
