/*
 * Builds the course detail page from the intent's "item" JSON in one of two ways. initItem sorts
 * the input: a Training is used as is, while a flat Course is wrapped in a Training and later
 * replaced by the server's full Training from getCourseDetail. fillBaseInfo and fillTeacherInfo
 * read the shared course and teacher fields, so they run once at start and again when the detail
 * arrives. itemStr follows the same path and is what the join button passes on.
 */
package com.ralnevo.health.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Teacher;
import com.ralnevo.health.entity.Training;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程详情（未参加的课程）：图片、名称、价格、开课日期、天数、难度、部位、介绍和老师，报名进入
 * BuyCourseActivity。
 * "item" 是 Training 的 JSON（MyCourseFragment、AllCourseFragment、ClubCourseActivity），或者是
 * Course 的 JSON（FriendCourseFragment，没有 "course" 字段），后者用 courseDetail 补全老师等信息。
 */
public class HotCourseDetailActivity extends BaseActivity implements View.OnClickListener {

	private RoundCornerSmartImageView coursephoto, partsimg;
	private TextView coursetitle, courseprice, courseoldprice, coursestarttime, courseday;
	private ImageView coursedifficultImg;
	private TextView coursedifficulty, coursetarget, courseintroduce;
	private ViewRoundImageView teacherpic;
	private TextView teachernickname, teacherintrduce;
	private Button joinBtn;

	/**
	 * 交给 BuyCourseActivity 的 Training JSON
	 */
	private String itemStr;
	/**
	 * Wrapper of course and teacher; for Course input it is rebuilt from the server reply.
	 */
	private Training item;
	/**
	 * Read by getCourseId and fillBaseInfo; null when the intent has no usable item, and each fill
	 * then returns early.
	 */
	private Course course;
	/**
	 * For Course input it stays null until the detail arrives, so no teacher is shown before then.
	 */
	private Teacher teacher;

	/**
	 * Starts the screen with either a Training or a Course JSON string; initItem tells them apart.
	 */
	public static void goByDetail(Context context, String item) {
		Intent intent = new Intent(context, HotCourseDetailActivity.class);
		intent.putExtra("item", item);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotcoursedetail);
		findView();
		// initItem must come before fillBaseInfo, which reads course and teacher and writes into
		// the views found by findView.
		initItem();
		fillBaseInfo();
	}

	private void findView() {
		initActionBar("课程详情");
		coursephoto = (RoundCornerSmartImageView) findViewById(R.id.coursephoto);
		coursetitle = (TextView) findViewById(R.id.coursetitle);
		courseprice = (TextView) findViewById(R.id.courseprice);
		courseoldprice = (TextView) findViewById(R.id.courseoldprice);
		coursestarttime = (TextView) findViewById(R.id.coursestarttime);
		courseday = (TextView) findViewById(R.id.courseday);
		coursedifficultImg = (ImageView) findViewById(R.id.coursedifficultImg);
		coursedifficulty = (TextView) findViewById(R.id.coursedifficulty);
		coursetarget = (TextView) findViewById(R.id.coursetarget);
		partsimg = (RoundCornerSmartImageView) findViewById(R.id.partsimg);
		courseintroduce = (TextView) findViewById(R.id.courseintroduce);
		teacherpic = (ViewRoundImageView) findViewById(R.id.teacherpic);
		teachernickname = (TextView) findViewById(R.id.teachernickname);
		teacherintrduce = (TextView) findViewById(R.id.teacherintrduce);
		joinBtn = (Button) findViewById(R.id.joinBtn);
		joinBtn.setOnClickListener(this);
	}

	/**
	 * 按字段区分 item：有 "course" 的是 Training，否则是扁平的 Course
	 */
	private void initItem() {
		String str = getIntent().getStringExtra("item");
		if (TextUtils.isEmpty(str)) {
			return;
		}
		// If the string parses to no object, course stays null and the page keeps its layout
		// defaults.
		JSONObject json = JSON.parseObject(str);
		if (json == null) {
			return;
		}
		if (json.containsKey("course")) {
			itemStr = str;
			item = JSON.parseObject(str, Training.class);
			course = item.course;
			teacher = item.teacher;
		} else {
			// FriendCourseFragment 传来的是 Course，包成 Training 再补全详情
			course = JSON.parseObject(str, Course.class);
			item = new Training();
			item.course = course;
			// itemStr becomes a Training holding only the course, so the join button still has
			// something to send if the detail request fails.
			itemStr = JSON.toJSONString(item);
			// The reply comes after onCreate's fillBaseInfo, so the page first shows the Course
			// fields and is refilled later.
			getCourseDetail();
		}
	}

	/**
	 * 课程 id：优先 courseid，否则用 id
	 */
	private String getCourseId() {
		// An empty id makes getCourseDetail show a toast instead of sending.
		if (course == null) {
			return "";
		}
		if (!TextUtils.isEmpty(course.getCourseid())) {
			return course.getCourseid();
		}
		return StringTrimUtil.stringTrimUtil(course.getId());
	}

	/**
	 * 获取课程详情（Training：course + teacher）
	 */
	private void getCourseDetail() {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else if (TextUtils.isEmpty(getCourseId())) {
			MessageUtils.showToast("请检查网络");
		} else {
			Utility.showLoadingDialog(this, "加载中...");
			RequestManager requestManager = RequestManager.getInstance(ctx);
			StringRequest request_coursedetail = new StringRequest(Request.Method.POST, ConstUtil.courseDetail,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Utility.cancelLoadingDialog();
							if (!TextUtils.isEmpty(response)) {
								Map returnData = JSONObject.parseObject(response, Map.class);
								Integer state = (Integer) returnData.get("state");
								if (state == 1000) {
									// The reply is read as a Training; one without a course is
									// ignored, and the wrapped Course stays on screen.
									String data = StringTrimUtil.stringTrimUtil(returnData.get("data"));
									if (!TextUtils.isEmpty(data)) {
										Training detail = JSON.parseObject(data, Training.class);
										if (detail != null && detail.course != null) {
											// itemStr becomes the server's JSON, so the buying
											// screen receives the full Training.
											itemStr = data;
											item = detail;
											course = detail.course;
											teacher = detail.teacher;
											// A refill only sets non-empty fields, so values from
											// the first fill stay wherever the detail lacks them.
											fillBaseInfo();
										}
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
							// After an error the page keeps the Course fields and the wrapped
							// itemStr.
							Utility.cancelLoadingDialog();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(ctx).getUserid());
					params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
					// The id is read again at send time, after the emptiness check above.
					params.put("courseid", getCourseId());
					return params;
				}
			};
			requestManager.addToRequestQueue(request_coursedetail, getClass().getSimpleName());
		}
	}

	/**
	 * 填充课程和老师信息，空字段不显示
	 */
	private void fillBaseInfo() {
		// Each field is set only when non-empty and otherwise keeps the layout's content; partsimg
		// is the only view that is hidden when its field is empty.
		if (course == null) {
			return;
		}
		if (!TextUtils.isEmpty(course.coursephoto)) {
			coursephoto.setImageUrl(ConstUtil.qiniu_picUrl + course.coursephoto,
					ImageCacheManager.getInstance().getImageLoader());
		}
		if (!TextUtils.isEmpty(course.coursetitle)) {
			coursetitle.setText(course.coursetitle);
			initActionBar(course.coursetitle);
		}
		if (!TextUtils.isEmpty(course.courseprice)) {
			courseprice.setText(getString(R.string.course_price, course.courseprice));
		}
		if (!TextUtils.isEmpty(course.courseoldprice)) {
			courseoldprice.setText(getString(R.string.course_oldprice, course.courseoldprice));
			// 原价加删除线
			courseoldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		if (!TextUtils.isEmpty(course.coursestarttime)) {
			coursestarttime.setText(getString(R.string.course_starttime, course.coursestarttime));
		}
		if (!TextUtils.isEmpty(course.courseday)) {
			courseday.setText(getString(R.string.course_day, course.courseday));
		}
		if (!TextUtils.isEmpty(course.coursedifficulty)) {
			// A value outside 1 to 5 leaves both the label and the icon as laid out.
			String courseLevel = course.coursedifficulty;
			// 1-2 简单，3-4 普通，5 困难
			if ("1".equals(courseLevel) || "2".equals(courseLevel)) {
				coursedifficulty.setText("简单");
				coursedifficultImg.setImageResource(R.drawable.square_mycourse_difficult1);
			} else if ("3".equals(courseLevel) || "4".equals(courseLevel)) {
				coursedifficulty.setText("普通");
				coursedifficultImg.setImageResource(R.drawable.square_mycourse_difficult2);
			} else if ("5".equals(courseLevel)) {
				coursedifficulty.setText("困难");
				coursedifficultImg.setImageResource(R.drawable.square_mycourse_difficult3);
			}
		}
		if (!TextUtils.isEmpty(course.parts)) {
			coursetarget.setText(getPartsName(course.parts));
		}
		if (!TextUtils.isEmpty(course.partsimg)) {
			partsimg.setVisibility(View.VISIBLE);
			partsimg.setImageUrl(ConstUtil.qiniu_picUrl + course.partsimg,
					ImageCacheManager.getInstance().getImageLoader());
		} else {
			partsimg.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(course.courseintroduce)) {
			courseintroduce.setText(course.courseintroduce);
		}
		fillTeacherInfo();
	}

	/**
	 * 部位代码 10-16 对应的名称，其它返回原值
	 */
	private String getPartsName(String parts) {
		String name = parts;
		if ("10".equals(parts)) {
			name = "增肌";
		} else if ("11".equals(parts)) {
			name = "健美";
		} else if ("12".equals(parts)) {
			name = "减肥";
		} else if ("13".equals(parts)) {
			name = "塑形";
		} else if ("14".equals(parts)) {
			name = "产后恢复";
		} else if ("15".equals(parts)) {
			name = "健体";
		} else if ("16".equals(parts)) {
			name = "其他";
		}
		return name;
	}

	/**
	 * 填充老师信息
	 */
	private void fillTeacherInfo() {
		if (teacher == null) {
			return;
		}
		if (!TextUtils.isEmpty(teacher.getTeacherphoto())) {
			// 含 ConstUtil.wx 的是完整地址，否则加七牛前缀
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
		if (!TextUtils.isEmpty(teacher.getTeacherintrduce())) {
			teacherintrduce.setText(teacher.getTeacherintrduce());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.joinBtn:// 报名
			// Both branches of initItem set itemStr, so it is empty only when the intent had no
			// usable item.
			if (TextUtils.isEmpty(itemStr)) {
				MessageUtils.showToast("请检查网络");
				return;
			}
			// The buying screen is started without a result, so nothing here is refreshed after a
			// purchase.
			Intent intent = new Intent(this, BuyCourseActivity.class);
			intent.putExtra("item", itemStr);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
