/*
 * Shows the signed-in user's course list in a ListView and opens a course's group page when a row
 * is tapped. onCreateView builds the list around an empty adapter, then onActivityCreated calls
 * getData, which posts the stored user id and token to the course endpoint through the shared
 * RequestManager queue. The response handler fills the adapter when state is 1000 and the list is
 * non-empty, shows a no-more-data footer when the list is empty, and shows a toast for other
 * codes. ctx is set in initView and read later by the request parameters and by the click handler.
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
import com.ralnevo.health.adapter.CourseMyPageAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Course;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.ui.activity.GroupCourseActivity;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private CourseMyPageAdapter adapter;
	private ListView courseListView;
	/**
	 * Empty backing list handed to the adapter when it is created; rows arrive later through
	 * adapter.update rather than through this field.
	 */
	private List<Course> trainList;
	private String TAG = CourseFragment.class.getSimpleName();
	/**
	 * Footer shown below the list when the server returns no courses; it is inflated without a
	 * parent so that addFooterView can attach it.
	 */
	private View nomoredatatip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_page_course, container,
				false);
		initView(v);
		return v;
	}

	private void initView(View v) {
		// ctx is stored here because getData's request parameters and onItemClick both read it
		// after this point.
		ctx = getActivity();
		courseListView = (ListView) v.findViewById(R.id.courseListView);
		trainList = new ArrayList<Course>();
		adapter = new CourseMyPageAdapter(ctx, trainList);
		courseListView.setAdapter(adapter);
		courseListView.setOnItemClickListener(this);

		nomoredatatip = LayoutInflater.from(ctx).inflate(
				R.layout.activity_nomoredata, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the list, adapter and ctx already exist when the request is
		// built.
		getData();
	}

	/**
	 * 请求网络方法 课程列表
	 */
	private void getData() {
		// When the app-wide network flag is false, only a toast is shown, with no request and no
		// loading dialog.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			Utility.showLoadingDialog(ctx, "加载中...");
			RequestManager requestManager = RequestManager.getInstance(ctx);
			// 获取课程信息
			StringRequest request_course = new StringRequest(Request.Method.POST,
					ConstUtil.myCourse, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Both listeners cancel the loading dialog first, so a reply of either
							// kind closes it.
							Utility.cancelLoadingDialog();
							if (!TextUtils.isEmpty(response)) {
								DebugUtils.d(TAG, "courseList:" + response);
								// The body is parsed into a plain Map, where state holds the
								// server's result code and data holds the course array.
								Map returnData = JSONObject.parseObject(
										response, Map.class);
								Integer state = (Integer) returnData
										.get("state");
								// Example: state 1000 with two courses in data fills two rows,
								// while state 1000 with an empty or absent data shows the footer;
								// 1004 and every other code only show a toast.
								if (state == 1000) {
									// The cast is unchecked and the elements stay parsed JSON
									// objects, which is why onItemClick re-parses each row from
									// its text.
									List<Course> list = (List<Course>) returnData
											.get("data");
									if (list != null && list.size() > 0) {
										adapter.update(list);
									} else {
										// The footer is removed before it is added, so repeated
										// empty replies leave a single tip under the list.
										courseListView
												.removeFooterView(nomoredatatip);
										courseListView
												.addFooterView(nomoredatatip);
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
					// Volley calls getParams when it builds the POST body, so the id and token are
					// read from LoginInfo at send time.
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid",
							LoginInfo.getInstance(ctx).getUserid());
					params.put("usertoken", LoginInfo.getInstance(ctx)
							.getUsertoken());
					return params;
				}
			};
			// Queues the request under this class's simple name as its tag, and the listeners
			// above run when it completes.
			requestManager.addToRequestQueue(request_course,
					getClass().getSimpleName());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 课程
		if (parent.getAdapter().getItem(position) != null) {
			// The row object is printed back to JSON text and parsed as a Course, so its id and
			// coursetitle have to survive that round trip.
			String str = parent.getAdapter().getItem(position)
					.toString();
			Course item = JSONObject.parseObject(str,Course.class);
			// GroupCourseActivity receives the course id and title as extras named courseid and
			// coursename.
			Intent intent = new Intent(ctx, GroupCourseActivity.class);
			intent.putExtra("courseid", item.id);
			intent.putExtra("coursename", item.coursetitle);
			startActivity(intent);
		}
	}
}
