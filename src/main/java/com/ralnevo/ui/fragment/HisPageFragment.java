/*
 * Shows another user's profile: it reads the friend id from the fragment arguments, builds a
 * two-page pager of that friend's photos and courses, and posts a request whose response fills in
 * the avatar, nickname, gender, follow counts and follow button. The follow button sends a follow
 * or an unfollow POST depending on fanstate. The friend-info response sets fanstate, and each
 * successful toggle updates it, so the next click sends the opposite request. onCreateView must
 * run findView first, because initViewPager and getData both read friendId and the views that
 * findView assigns.
 */
package com.ralnevo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralnevo.health.adapter.MyFragmentPagerAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.FriendInfo;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.activity.FriendAttentionActivity;
import com.ralnevo.health.ui.activity.FriendFansActivity;
import com.ralnevo.health.ui.activity.FriendInfoActivity;
import com.ralnevo.health.ui.view.UnScrollPager;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.LoadingDialog;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.MyOnPageChangeListener;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HisPageFragment extends Fragment implements View.OnClickListener {

	private UnScrollPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private ImageView ivBottomLine;
	private int offset = 0;
	public static int currIndex = 0;
	private int position_one;
	private int bottomLineWidth;
	private ViewRoundImageView user_icon;
	private TextView nickname;
	private ImageView gender;
	private ImageView iv_bottom_line;

	private TextView attention_num;
	private TextView fans_num;
	private ImageView attentionHim;
	private FriendInfo friendInfo;
	private String friendId = "";
	private MyOnPageChangeListener mypageChanger;
	private TextView photos;
	private TextView course;
	/**
	 * Relationship flag from the server, "1" to "4". It stays null until the friend info arrives,
	 * and while it is null a click on the follow button sends nothing.
	 */
	private String fanstate;
	private LoadingDialog ld;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_page, null);
		// Must come first: it assigns friendId and the tab views that the pager setup and the info
		// request below depend on.
		findView(rootView);
		mypageChanger = new MyOnPageChangeListener("HisPageFragment");
		// The bottom-line indicator is sized here, before initViewPager attaches this listener to
		// the pager.
		mypageChanger.InitWidth(iv_bottom_line,getActivity());
		initViewPager(rootView);
		getData(rootView);
		return rootView;
	}

	private void findView(View rootView) {
		attentionHim = (ImageView) rootView.findViewById(R.id.attentionHim);
		iv_bottom_line = (ImageView) rootView.findViewById(R.id.iv_bottom_line);
		photos = (TextView) rootView.findViewById(R.id.photos);
		course  = (TextView) rootView.findViewById(R.id.bnav_rg_enlargeroadmap_carpos_image);
		user_icon = (ViewRoundImageView) rootView.findViewById(R.id.user_icon);
		nickname = (TextView) rootView.findViewById(R.id.nickname);
		gender = (ImageView) rootView.findViewById(R.id.gender);
		
		attention_num = (TextView) rootView.findViewById(R.id.attention_num);
		fans_num = (TextView) rootView.findViewById(R.id.fans_num);

		// Arguments are required: without a Bundle, getArguments() returns null and this line
		// throws; a missing key leaves friendId null.
		friendId = getArguments().getString("friendid");

		photos.setOnClickListener(this);
		course.setOnClickListener(this);
		user_icon.setOnClickListener(this);
		attention_num.setOnClickListener(this);
		fans_num.setOnClickListener(this);
		attentionHim.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tab click keeps exactly one of photos/course selected and moves the pager to the
		// matching page: 0 for photos, 1 for course.
		switch (v.getId()) {
		case R.id.photos:
			photos.setSelected(true);
			course.setSelected(false);
			mPager.setCurrentItem(0);
			break;
		case R.id.bnav_rg_enlargeroadmap_carpos_image:
			photos.setSelected(false);
			course.setSelected(true);
			mPager.setCurrentItem(1);
			break;
		// The avatar and the two counters each open another screen, passing the same friendid
		// extra.
		case R.id.user_icon:
			Intent intent = new Intent(getActivity(),
					FriendInfoActivity.class);
			intent.putExtra("friendid", friendId);
			startActivity(intent);
			break;
		case R.id.attention_num:
			intent = new Intent(getActivity(),
					FriendAttentionActivity.class);
			intent.putExtra("friendid", friendId);
			startActivity(intent);
			break;
		case R.id.fans_num:
			intent = new Intent(getActivity(),
					FriendFansActivity.class);
			intent.putExtra("friendid", friendId);
			startActivity(intent);
			break;
		case R.id.attentionHim:
			attentionHim(v);
			break;

		default:
			break;
		}
	}

	/**
	 * 关注、取消关注
	 */
	private void attentionHim(final View v) {
		// When offline only a toast is shown and fanstate is left as it is.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		}else if(fanstate != null && (fanstate.equals("1") || fanstate.equals("3"))){//"1"："他未关注我"
			Utility.showLoadingDialog(getActivity(), "处理中...");
			RequestManager requestManager = RequestManager.getInstance(v
					.getContext());
			StringRequest request = new StringRequest(
					Request.Method.POST, ConstUtil.fansCreate,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Utility.cancelLoadingDialog();
							if (response != null && !"".equals(response)) {
								Map returnData = JSONObject.parseObject(
										response, Map.class);
								Integer state = (Integer) returnData
										.get("state");
								// On success the flag moves to the state the server now holds: "1"
								// becomes "4" and "3" becomes "2", with the icon changed to match.
								if (state == 1000) {// 请求成功
									if ("1".equals(fanstate)) {// 他未关注我
										attentionHim
												.setImageResource(R.drawable.show_yiguanzhu);
										fanstate = "4";
									} else if ("3".equals(fanstate)) {
										attentionHim
												.setImageResource(R.drawable.show_xianghuguanzhu);
										fanstate = "2";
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
							// On a network error the dialog is closed with no message, and the
							// relationship shown does not change.
							Utility.cancelLoadingDialog();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// The form body carries the current user's id and token, plus the friend as
					// fansid.
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(v.getContext())
							.getUserid());
					params.put("usertoken", LoginInfo.getInstance(
							v.getContext()).getUsertoken());
					params.put("fansid", friendId);
					return params;
				}
			};
			// Queued under this class's simple name as its tag.
			requestManager.addToRequestQueue(request, getClass()
					.getSimpleName());
		} else if (fanstate != null && (fanstate.equals("2") || fanstate.equals("4"))) {
			Utility.showLoadingDialog(getActivity(), "处理中...");
			RequestManager requestManager = RequestManager.getInstance(v
					.getContext());
			StringRequest request = new StringRequest(
					Request.Method.POST, ConstUtil.delefans,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Utility.cancelLoadingDialog();
							if (response != null && !"".equals(response)) {
								Map returnData = JSONObject.parseObject(
										response, Map.class);
								Integer state = (Integer) returnData
										.get("state");
								// The reverse of the follow case: "2" becomes "3" and "4" becomes
								// "1", and both go back to the plain attention icon.
								if (state == 1000) {// 请求成功
									if ("2".equals(fanstate)) {// 他相互关注我
										attentionHim
												.setImageResource(R.drawable.mypage_attention_him);
										fanstate = "3";
									} else if ("4".equals(fanstate)) {
										fanstate = "1";
										attentionHim
												.setImageResource(R.drawable.mypage_attention_him);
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
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(v.getContext())
							.getUserid());
					params.put("usertoken", LoginInfo.getInstance(
							v.getContext()).getUsertoken());
					params.put("fansid", friendId);
					return params;
				}
			};
			requestManager.addToRequestQueue(request, getClass()
					.getSimpleName());
		}
	}

	private void initViewPager(View rootView) {
		mPager = (UnScrollPager) rootView
				.findViewById(R.id.bnav_rg_enlargeroadmap_progress);
		mPager.setSlipping(false);
		fragmentsList = new ArrayList<Fragment>();

		// Both child pages share one Bundle that holds only the friend id.
		Bundle bundle = new Bundle();
		bundle.putString("friendid", friendId.toString());
		FriendPhotoFragment photosF = new FriendPhotoFragment();
		photosF.setArguments(bundle);
		FriendCourseFragment coursesF = new FriendCourseFragment();
		coursesF.setArguments(bundle);
		fragmentsList.add(photosF);
		fragmentsList.add(coursesF);

		// The pages are nested inside this fragment, so they use the child fragment manager rather
		// than the activity's.
		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),fragmentsList));
		mPager.setCurrentItem(0);
		photos.setSelected(true);

		mPager.setOnPageChangeListener(mypageChanger);
		// The listener is attached after the pager is already on page 0, so onPageSelected is
		// called by hand to put the indicator in line with the first page.
		mypageChanger.onPageSelected(0);

	}

	private String TAG = MyPageFragment.class.getSimpleName();

	/**
	 * 显示好友的基本信息
	 */
	private void getData(final View v) {
		// With no friend id no request is made, and the profile stays unfilled.
		if (TextUtils.isEmpty(friendId)) {
			MessageUtils.showToast("用户id为空");
		} else {
			RequestManager requestManager = RequestManager.getInstance(v
					.getContext());
			StringRequest request = new StringRequest(Request.Method.POST,
					ConstUtil.friendInfo, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// Only state 1000 updates friendInfo. If the trimmed data field is
							// empty, friendInfo keeps its previous value, null on first load, and
							// fillFriendBaseData then changes nothing.
							if (response != null) {
								Map returnData = JSONObject.parseObject(
										response, Map.class);
								Integer state = (Integer) returnData
										.get("state");
								if (state == 1000) {

									String result = StringTrimUtil
											.stringTrimUtil(returnData
													.get("data"));
									if (!TextUtils.isEmpty(result)) {
										friendInfo = JSON.parseObject(result,
												FriendInfo.class);
									}
									fillFriendBaseData();
								} else if (state == 1004) {
									MessageUtils.showToast("系统异常,稍后重试");
								} else {
									MessageUtils.showToast("您无此权限");
								}
							}

						}

					}, new Response.ErrorListener() {
						// Network errors are ignored, so the header stays as the layout left it.
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(v.getContext())
							.getUserid());
					params.put("usertoken", LoginInfo.getInstance(
							v.getContext()).getUsertoken());
					params.put("friendid", friendId.toString());
					return params;
				}
			};

			requestManager.addToRequestQueue(request, getClass()
					.getSimpleName());

		}
	}

	/**
	 * 好友的基本信息
	 */
	private void fillFriendBaseData() {

		if (friendInfo != null) {
			if (!TextUtils.isEmpty(friendInfo.getUserheadportrait())) {
				// A head-portrait value containing ConstUtil.wx is used as a complete URL. Any
				// other value is treated as a path and prefixed, so "a.jpg" loads from
				// ConstUtil.qiniu_picUrl + "a.jpg".
				if (friendInfo.getUserheadportrait().indexOf(ConstUtil.wx) != -1) {
					user_icon.setImageUrl(friendInfo.getUserheadportrait(),
							ImageCacheManager.getInstance().getImageLoader());
				} else {
					user_icon.setImageUrl(ConstUtil.qiniu_picUrl
							+ friendInfo.getUserheadportrait(), ImageCacheManager.getInstance()
									.getImageLoader());
				}
			}
			nickname.setText(friendInfo.getNickname());

			if (!TextUtils.isEmpty(friendInfo.getUsersex())) {
				// The sex field must be numeric: 1 shows the man icon and any other number shows
				// the woman icon. An empty field leaves the icon unchanged.
				Integer usersex = Integer.parseInt(friendInfo.getUsersex());
				if (usersex == 1) {
					gender.setImageResource(R.drawable.mypage_man);
				} else {
					gender.setImageResource(R.drawable.mypage_woman);
				}
			}

			// The server flag becomes fanstate here, which is what later decides the follow
			// button's action. "1" and "3" share an icon because in both the current user does not
			// follow.
			if (!TextUtils.isEmpty(friendInfo.getFlag())) {
				fanstate = friendInfo.getFlag();
				
				if ("1".equals(friendInfo.getFlag())) {// 1：他未关注我
					attentionHim.setImageResource(R.drawable.mypage_attention_him);
				} else if ("2".equals(friendInfo.getFlag())) {// 2：他相互关注，相互关注
					attentionHim.setImageResource(R.drawable.show_xianghuguanzhu);
				} else if ("3".equals(friendInfo.getFlag())) {// 3：他关注我，我未关注
					attentionHim.setImageResource(R.drawable.mypage_attention_him);
				} else if ("4".equals(friendInfo.getFlag())) {// 4：他未关注我，我关注了
					attentionHim.setImageResource(R.drawable.show_yiguanzhu);
				}
			}
			// getString needs an attached fragment. The response can arrive after the fragment has
			// left its activity, so the counts are only set while it is added.
			if(isAdded()){
				attention_num.setText(getString(R.string.attention_num,friendInfo.getMyfollow()));
				fans_num.setText(getString(R.string.fans_num,friendInfo.getMyfeans()));
			}
		}
	}
}
