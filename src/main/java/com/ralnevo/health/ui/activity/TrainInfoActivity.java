/*
 * Shows one course's details. onCreate reads courseid from the launching intent and binds the
 * views. It then posts two independent requests, each carrying the logged-in userid, usertoken and
 * courseid: one for the member list and one for the course detail. The member reply fills
 * clubMemberList and adds up to five avatar views. The detail reply sets teacher, course and
 * coursename and fills the teacher and course views; onClick later reads these to open the member
 * list or the teacher's friend page, and setting uses them to open the course's group conversation
 * settings.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Course;
import com.ralnevo.health.entity.CourseMember;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Teacher;
import com.ralnevo.health.entity.Training;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程信息
 * 
 */
public class TrainInfoActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private RelativeLayout member_layout;// 课程成员
	private List<CourseMember> clubMemberList = new ArrayList<CourseMember>();// 课程成员
	private LinearLayout clubmemberpic_layout;// 课程成员头像

	private ViewRoundImageView teacherpic;// 老师头像
	private TextView teachernickname;// 老师昵称
	private RelativeLayout teacherintrod_layout;// 老师简介的布局
	private TextView courseintroduce;// 课程介绍
	private TextView createtime;// 课程创建时间

	/**
	 * Null until a course detail reply carries one; onClick skips the teacher page while it is
	 * null or has no teacher id.
	 */
	private Teacher teacher;// 老师
	private Course course;// 课程

	/**
	 * Taken from the intent extra "courseid". When it is empty, neither request is sent and
	 * tapping the member row shows a toast instead of opening the list.
	 */
	String courseid;
	String coursename;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_info);
		initActionBar("营资料");
		ctx = this;
		courseid = getIntent().getStringExtra("courseid");
		// Views are bound before the requests go out because both response callbacks fill them.
		// The two replies may arrive in either order, since each writes to its own views.
		findView();
		getCourseMember();
		getTeacherInfo();
	}

	/**
	 * 获取老师的信息
	 */
	private void getTeacherInfo() {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		} else if (TextUtils.isEmpty(courseid)) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}

		// Only the detail request shows the loading dialog, and both of its callbacks close it.
		Utility.showLoadingDialog(ctx, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(ctx);
		StringRequest request_coursedetail = new StringRequest(Request.Method.POST, ConstUtil.courseDetail,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Utility.cancelLoadingDialog();
						if (!TextUtils.isEmpty(response)) {
							// The reply is read as a plain map so that state can be checked before
							// the data is parsed. Only state 1000 uses the data; 1004 and every
							// other state show different toasts.
							Map returnData = JSONObject.parseObject(response, Map.class);
							Integer state = (Integer) returnData.get("state");
							if (state == 1000) {
								// data is turned back into text and parsed as a Training. Empty
								// text skips filling, so the views keep whatever they show.
								String itemStr  = StringTrimUtil.stringTrimUtil(returnData.get("data"));
								if(!TextUtils.isEmpty(itemStr)){
									Training item = JSON.parseObject(itemStr, Training.class);
									teacher = item.teacher;
									course = item.course;
									// coursename is kept for setting(), which passes it as the
									// group conversation title. It stays null until a reply with
									// the course arrives.
									if (course != null) {
										coursename = course.coursetitle;
									}
									fillTeacherInfo();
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
						// A failed request only closes the dialog. No message is shown, and
						// teacher stays null.
						Utility.cancelLoadingDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(ctx).getUserid());
				params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
				params.put("courseid", courseid);
				return params;
			}
		};
		// Tagged with the activity's simple class name, the same tag the member request uses.
		requestManager.addToRequestQueue(request_coursedetail, this.getClass().getSimpleName());
	}

	/**
	 * 获取课程成员
	 */
	private void getCourseMember() {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		} else if (TextUtils.isEmpty(courseid)) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}

		RequestManager requestManager = RequestManager.getInstance(getBaseContext());
		StringRequest request_studentlist = new StringRequest(Request.Method.POST, ConstUtil.studentlistT,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// An empty reply is dropped, as the course detail's is.
						if (TextUtils.isEmpty(response)) {
							return;
						}
						Map returnData = JSONObject.parseObject(response, Map.class);
						Integer state = (Integer) returnData.get("state");
						if (state == 1000) {
							// Parsing into Map leaves these entries as fastjson objects, not
							// CourseMember instances. fillCourseMember re-parses each one.
							List<CourseMember> members = (List<CourseMember>) returnData.get("data");
							// An empty or missing list keeps the previous members, and
							// fillCourseMember still runs.
							if (members != null && members.size() > 0) {
								clubMemberList.clear();
								clubMemberList.addAll(members);
							}
							fillCourseMember();
						} else if (state == 1004) {
							MessageUtils.showToast("系统异常,稍后重试");
						} else {
							MessageUtils.showToast("您无此权限");
						}
					}
				}, new Response.ErrorListener() {

					// A failed member request is ignored: no toast appears, and the avatar row
					// stays empty.
					@Override
					public void onErrorResponse(VolleyError error) {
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

	/**
	 * 填充老师信息
	 */
	private void fillTeacherInfo() {
		// Every view is left as it was when teacher is null, and each image or text is set only
		// when its value is non-empty.
		if (teacher != null) {
			if (!TextUtils.isEmpty(teacher.getTeacherphoto())) {
				// A photo path containing ConstUtil.wx is used as a full URL; any other path gets
				// ConstUtil.qiniu_picUrl prepended.
				if (teacher.getTeacherphoto().indexOf(ConstUtil.wx) != -1) {
					teacherpic.setImageUrl(teacher.getTeacherphoto(), ImageCacheManager.getInstance().getImageLoader());
				} else {
					teacherpic.setImageUrl(ConstUtil.qiniu_picUrl + teacher.getTeacherphoto(), ImageCacheManager
							.getInstance().getImageLoader());
				}
			}
			if (!TextUtils.isEmpty(teacher.getTeachernickname())) {
				teachernickname.setText(teacher.getTeachernickname());
			}

			// The creation time is shown only when the course also has a non-empty introduction,
			// because that check is nested inside this one.
			if (course != null && !TextUtils.isEmpty(course.getCourseintroduce())) {
				courseintroduce.setText(course.getCourseintroduce());
				if (!TextUtils.isEmpty(course.getCreated_time())) {
					createtime.setText(course.getCreated_time());
				}
			}
		}
	}

	/**
	 * 填充课程成员，最多显示5个头像
	 */
	private void fillCourseMember() {
		if (clubMemberList.size() > 0) {
			int count = 0;
			// count is the list size capped at five: 8 members give 5 avatars, and 3 members give
			// 3.
			if (clubMemberList.size() > 5) {
				count = 5;
			} else if (clubMemberList.size() <= 5) {
				count = clubMemberList.size();
			}

			for (int i = 0; i < count; i++) {
				// String.valueOf turns the stored fastjson object into its JSON text, which
				// parseObject then maps onto a CourseMember.
				String str = String.valueOf(clubMemberList.get(i));
				CourseMember item = JSON.parseObject(str, CourseMember.class);
				ViewRoundImageView view = new ViewRoundImageView(getBaseContext());
				// Each avatar is a fixed 100 by 100 pixels and is added to clubmemberpic_layout in
				// list order.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
				view.setLayoutParams(params);
				// An empty portrait falls to the else branch, so its URL becomes
				// ConstUtil.qiniu_picUrl alone.
				if (!TextUtils.isEmpty(item.getPortrait()) && item.getPortrait().indexOf(ConstUtil.wx) != -1) {
					view.setImageUrl(item.getPortrait(), ImageCacheManager.getInstance().getImageLoader());
				} else {
					view.setImageUrl(ConstUtil.qiniu_picUrl + item.getPortrait(), ImageCacheManager.getInstance()
							.getImageLoader());
				}

				clubmemberpic_layout.addView(view);
			}

		}
	}

	/**
	 * 设置
	 * 
	 * @param view
	 */
	public void setting(View view) {
		Uri uri = Uri.parse("rong://" + getPackageName()).buildUpon().appendPath("conversationsetting")
				.appendPath(RongIMClient.ConversationType.GROUP.getName().toLowerCase())
				.appendQueryParameter("targetId", courseid).appendQueryParameter("title", coursename).build();
		/* 打开群组会话设置 */
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * 找到控件
	 */
	private void findView() {
		member_layout = (RelativeLayout) findViewById(R.id.member_layout);
		// Both tappable rows route to onClick, which tells them apart by view id.
		member_layout.setOnClickListener(this);
		clubmemberpic_layout = (LinearLayout) findViewById(R.id.clubmemberpic_layout);
		teacherpic = (ViewRoundImageView) findViewById(R.id.teacherpic);
		teachernickname = (TextView) findViewById(R.id.teachernickname);
		teacherintrod_layout = (RelativeLayout) findViewById(R.id.teacherintrod_layout);
		courseintroduce = (TextView) findViewById(R.id.courseintroduce);
		createtime = (TextView) findViewById(R.id.createtime);
		teacherintrod_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.member_layout:// 点击查看成员
			// The member list receives courseid under the same extra name this activity reads it
			// from.
			if(!TextUtils.isEmpty(courseid)){
				Intent mintent = new Intent(this, TrainMemberList.class);
				mintent.putExtra("courseid", courseid);
				startActivity(mintent);
			}else{
				MessageUtils.showToast("请检查网络");
			}
			
			break;

		case R.id.teacherintrod_layout:// 老师简介
			if (teacher != null && teacher.getTeacherid() != null) {
				String loginId = LoginInfo.getInstance(getBaseContext()).getUserid();
				String userid = teacher.getTeacherid();
				// Tapping the teacher row does nothing when the teacher is the logged-in user;
				// otherwise the friend page opens with the teacher's id and nickname.
				if (loginId.equals(userid)) {
					return;
				} else {
					Intent intent = new Intent(getBaseContext(), FriendPageActivity.class);
					intent.putExtra("friendid", userid);
					intent.putExtra("nickname", teacher.getTeachernickname());
					startActivity(intent);
				}

			}
			break;

		default:
			break;
		}
	}
}
