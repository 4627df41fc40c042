/*
 * Shows the user's own profile header (avatar, nickname, gender, follow and fan counts) above two
 * tabs, photos and courses, held in a ViewPager with a sliding bottom line. onCreateView measures
 * the line, binds the views and builds the pager, in that order, since the page listener uses the
 * measured positions and the tab views. onActivityCreated posts to the user-info endpoint, and a
 * success parses a UserInfo into myInfo and fills the header through initdata. Tab labels move the
 * pager, and MyOnPageChangeListener then updates tab selection and animates the line from
 * currIndex to the new page.
 */
package com.ralnevo.ui.fragment;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.MyFragmentPagerAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.UserInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.activity.FansActivity;
import com.ralnevo.health.ui.activity.UserInfoActivity;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: MyPageFragment
 * @Description: 个人校联
 */
public class MyPageFragment extends BaseFragment implements View.OnClickListener {

	private String TAG = MyPageFragment.class.getSimpleName();
	/**
	 * Page the line currently marks; onPageSelected compares against it to choose the animation,
	 * then overwrites it.
	 */
	private int currIndex = 0;
	private int bottomLineWidth;
	/**
	 * Start x of the line's move from the first tab to the second, set in initWidth.
	 */
	private int offset = 0;
	private ImageView ivBottomLine;
	private int position_one;
	private int position_two;
	private TextView photos, course, nickname, attention_num, fans_num;
	private ViewRoundImageView user_icon;
	private ImageView gender;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private RelativeLayout attentionLayout;
	private UserInfo myInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_page, null);
		initWidth(view);
		initTextView(view);
		initViewPager(view);
		return view;
	}

	private void initWidth(View v) {
		ivBottomLine = (ImageView) v.findViewById(R.id.iv_bottom_line);
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the original line width inside half the screen. With a 1080 px screen and a 200
		// px line: offset = (540 - 200) / 2 = 170, position_one = 540, position_two = 1080.
		offset = (int) ((screenW / 2.0 - bottomLineWidth) / 2);
		position_one = screenW / 2;
		position_two = position_one * 2;
		// Width is read above before it is replaced by half the screen here; the image matrix is
		// then shifted right by that same half width.
		ivBottomLine.getLayoutParams().width = screenW / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(screenW / 2, 0);
		ivBottomLine.setImageMatrix(matrix);
	}

	private void initTextView(View v) {
		ctx = getActivity();
		photos = (TextView) v.findViewById(R.id.photos);
		user_icon = (ViewRoundImageView) v.findViewById(R.id.user_icon);
		nickname = (TextView) v.findViewById(R.id.nickname);
		gender = (ImageView) v.findViewById(R.id.gender);
		attention_num = (TextView) v.findViewById(R.id.attention_num);
		fans_num = (TextView) v.findViewById(R.id.fans_num);
		course = (TextView) v.findViewById(R.id.bnav_rg_enlargeroadmap_carpos_image);
		attentionLayout = (RelativeLayout) v.findViewById(R.id.attentionLayout);
		attentionLayout.setVisibility(View.GONE);

		fans_num.setOnClickListener(this);
		attention_num.setOnClickListener(this);
		// Tab labels only move the pager; selection and the line are updated by the page listener.
		photos.setOnClickListener(new MyOnClickListener(0));
		course.setOnClickListener(new MyOnClickListener(1));
		user_icon.setOnClickListener(this);
	}

	private void initViewPager(View v) {
		mPager = (ViewPager) v.findViewById(R.id.bnav_rg_enlargeroadmap_progress);
		fragmentsList = new ArrayList<Fragment>();
		PhotoFragment photosF = new PhotoFragment();
		CourseFragment coursesF = new CourseFragment();
		fragmentsList.add(photosF);
		fragmentsList.add(coursesF);
		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
		// No listener is attached yet, so the first tab is marked selected by hand, and currIndex,
		// which may still hold the page of an earlier view, follows it.
		mPager.setCurrentItem(0);
		currIndex = 0;
		photos.setSelected(true);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads the header data once the host activity exists; the tabs load on their own.
		getData();
	}

	/**
	 * 初始化数据信息
	 */
	private void initdata() {
		if (myInfo != null) {
			// An avatar value containing ConstUtil.wx is used as a full URL; any other value is
			// treated as a path and prefixed with ConstUtil.qiniu_picUrl.
			if (myInfo.userheadportrait.indexOf(ConstUtil.wx) != -1) {
				user_icon.setImageUrl(myInfo.userheadportrait, ImageCacheManager.getInstance().getImageLoader());
			} else {
				user_icon.setImageUrl((ConstUtil.qiniu_picUrl + myInfo.userheadportrait), ImageCacheManager
						.getInstance().getImageLoader());
			}
			nickname.setText(myInfo.nickname);
			// usersex is parsed as a number: 1 picks one drawable, and every other value the
			// other.
			Integer usersex = Integer.parseInt(myInfo.usersex);
			if (usersex == 1) {
				gender.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
			} else {
				gender.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight);
			}
			// The counts are formatted into string resources that take them as arguments.
			attention_num.setText(getString(R.string.attention_num, myInfo.myfollow));
			fans_num.setText(getString(R.string.fans_num, myInfo.myfeans));
		}
	}

	/**
	 * 获取我的数据信息
	 */
	private void getData() {
		// With the network flag off, only a toast is shown and nothing is requested.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			Utility.showLoadingDialog(getActivity(), "加载中...");
			RequestManager requestManager = RequestManager.getInstance(ctx);
			StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.info,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (!TextUtils.isEmpty(response)) {
								Utility.cancelLoadingDialog();
								@SuppressWarnings("unchecked")
								Map<String, Object> returnData = JSONObject.parseObject(response, Map.class);
								// State 1000 is success, 1004 a server error, and any other code
								// is shown as a permission message.
								Integer state = (Integer) returnData.get("state");
								if (state == 1000) {
									DebugUtils.d(TAG, "data:" + returnData.get("data"));
									// The data entry is turned back into text and parsed as a
									// UserInfo, which replaces myInfo before the header is
									// refilled.
									myInfo = JSONObject.parseObject(returnData.get("data").toString(),
											UserInfo.class);
									initdata();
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
							// Failure only closes the dialog; the header keeps whatever it showed.
							Utility.cancelLoadingDialog();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(ctx).getUserid());
					params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
					return params;
				}
			};
			requestManager.addToRequestQueue(request, this.getClass().getSimpleName());
		}
	}

	@Override
	public void onClick(View v) {
		// Attention opens FansActivity with _type 1, fans with _type 2, and the avatar opens
		// UserInfoActivity through the main screen, which hands on its LOG_OUT.
		Intent intent = null;
		if (v == attention_num) {
			intent = new Intent(ctx, FansActivity.class);
			intent.putExtra("_type", "1");
		}
		if (v == fans_num) {
			intent = new Intent(ctx, FansActivity.class);
			intent.putExtra("_type", "2");
		}
		if (v == user_icon) {
			getActivity().startActivityForResult(new Intent(ctx, UserInfoActivity.class), UserInfoActivity.LOG_OUT);
			return;
		}
		// Reached only for the two count views, since the avatar returns above and only these
		// three views use this listener.
		startActivity(intent);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Moving 1 to 0 slides the line from position_one to 0 and clears the course tab; moving 0
		 * to 1 slides it from offset to position_one and clears the photos tab. The tab for the
		 * new page is marked selected in both cases. With a 1080 px screen that is 540 to 0, or
		 * 170 to 540.
		 */
		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					course.setSelected(false);
				}
				photos.setSelected(true);
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0, 0);
					photos.setSelected(false);
				}
				course.setSelected(true);
				break;
			}
			// Stored before the animation starts so the next page change measures from this page.
			currIndex = position;
			animation.setFillAfter(true);
			// fillAfter keeps the line at the end point for 300 ms and after.
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page this label selects, fixed at construction: 0 for photos, 1 for courses.
		 */
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume returns to the photos tab; if the pager was on courses, the page listener
		// slides the line back.
		mPager.setCurrentItem(0);
		photos.setSelected(true);
	}

}
