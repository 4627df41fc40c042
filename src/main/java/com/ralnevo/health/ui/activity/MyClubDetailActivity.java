/*
 * Shows one club to a member: a header with cover, age, sign-in count and admin links, and three
 * topic pages in a pager that cannot be swiped. The club JSON text in itemStr is the shared state.
 * fillBaseInfo parses it into item, initViewPager hands it to every topic page, and clubIntent and
 * onClick pass it to every child screen. onCreate must bind the views and set up the page listener
 * first, then fill the page either at once or once getClubData's reply arrives. onClick routes
 * every tap, and sendSignIn updates the shown day count locally after the server accepts.
 */
package com.ralnevo.health.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ralnevo.health.entity.AllClubEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.UnScrollPager;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.MyOnPageChangeListener;
import com.ralnevo.health.utils.Utility;
import com.ralnevo.ui.fragment.HotestClubTopicFragment;
import com.ralnevo.ui.fragment.LastestClubTopicFragment;
import com.ralnevo.ui.fragment.RecClubTopicFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The club page for a member. Started with "item" (AllClubEntity JSON) from MyClubFragment, or
 * with only "clubid", in which case the club is loaded from club/club first.
 */
public class MyClubDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView age;
	/**
	 * The sign-in label, which is also the sign-in button; it shows either a prompt with an icon
	 * or the day count.
	 */
	private TextView hassignin;
	public static int currIndex = 0;
	/*
     * viewpager
     */
	private UnScrollPager mPager;
	/**
	 * The three topic pages, held in pager index order.
	 */
	private ArrayList<Fragment> fragmentsList;
	private ImageView iv_bottom_line;

	private TextView latest;
	private TextView recomment;
	private TextView hotest;

	/**
	 * Shared tab-underline listener: onCreate sizes it from iv_bottom_line, and initViewPager
	 * attaches it to the pager.
	 */
	private MyOnPageChangeListener mypageChanger;

	//初始化数据
	private AllClubEntity item;
	private ViewRoundImageView clubphoto;
	private TextView schedule;
	private TextView huodong;
	private TextView star;
	private TextView course;
	private TextView member;
	private LinearLayout adminLayout;
	private TextView addArticle;
	private TextView addSchedule;
	private TextView addActivity;

	private ImageView createTopic;
	/**
	 * Club JSON text, taken from the "item" extra or rebuilt from the club request's reply; it is
	 * the only club data passed on to fragments and child screens.
	 */
	private String itemStr;
	/**
	 * Read from the "clubid" extra and used only when no "item" extra was given.
	 */
	private String clubid;
	/**
	 * This screen is only for members, so the topic pages get isTaken=true.
	 */
	private boolean isTaken = true;

	/**
	 * Starts this screen with the club JSON; from a non-Activity context Android requires
	 * FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
	 */
	public static void goByDetail(Context context, String item) {
		Intent intent = new Intent(context, MyClubDetailActivity.class);
		intent.putExtra("item", item);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclubdetail);

		findView();

		// Runs after findView because InitWidth needs iv_bottom_line.
		mypageChanger = new MyOnPageChangeListener("MyClubDetailActivity");
		mypageChanger.InitWidth(iv_bottom_line, this);

		itemStr = getIntent().getStringExtra("item");
		clubid = getIntent().getStringExtra("clubid");
		// TextUtils.isEmpty treats both a missing extra and "" as absent.
		if (!TextUtils.isEmpty(itemStr)) {
			// Must run before initViewPager, which hands itemStr to the fragments.
			fillBaseInfo();
			initViewPager();
		} else {
			// Only the club id is known: the club is loaded first, then the page is filled.
			getClubData();
		}
	}

	private void fillBaseInfo() {
		// If parsing yields null, item stays null, nothing is filled, and sendSignIn later returns
		// early.
		item = JSON.parseObject(itemStr, AllClubEntity.class);
		if (item == null) {
			return;
		}
		initActionBar(item.getClubname());

		if (!TextUtils.isEmpty(item.getClubcoverImg()))
			clubphoto.setImageUrl(ConstUtil.qiniu_picUrl + item.getClubcoverImg(), ImageCacheManager.getInstance().getImageLoader());
		if (!TextUtils.isEmpty(item.getAge()))
			age.setText(item.getAge());

		// Day "0" or no day means not yet signed in, so the icon and prompt are shown; for
		// example, day "5" shows the count text with 5.
		if (!TextUtils.isEmpty(item.getDay()) && !"0".equals(item.getDay())) {
			hassignin.setText("已经签到" + item.getDay() + "天");
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.square_club_signin);
			// setCompoundDrawables draws a drawable only at its own bounds, so the bounds are set
			// to its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			hassignin.setCompoundDrawables(drawable, null, null, null);
			hassignin.setText("签到");
		}

		// Only the creator ("1") and admins ("2") may add links to the club.
		if ("1".equals(item.getClubusertype()) || "2".equals(item.getClubusertype())) {
			adminLayout.setVisibility(View.VISIBLE);
		} else {
			adminLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The pager is looked up here, not in findView, so mPager stays null until club data exists;
	 * onClick's tab cases check for that.
	 */
	private void initViewPager() {
		mPager = (UnScrollPager) findViewById(R.id.mypager);
		//禁止滑动
		mPager.setSlipping(false);
		fragmentsList = new ArrayList<Fragment>();

		LastestClubTopicFragment lastestFragment = new LastestClubTopicFragment();
		HotestClubTopicFragment hotestFragment = new HotestClubTopicFragment();
		RecClubTopicFragment recFragment = new RecClubTopicFragment();

		// One Bundle is shared by all three pages, so each gets the same club JSON and member
		// flag.
		Bundle bundle = new Bundle();
		bundle.putString("item", itemStr);
		bundle.putBoolean("isTaken", isTaken);
		lastestFragment.setArguments(bundle);
		hotestFragment.setArguments(bundle);
		recFragment.setArguments(bundle);

		// Page indexes: 0 latest, 1 hotest, 2 recommended (used by the tab handlers in onClick).
		fragmentsList.add(lastestFragment);
		fragmentsList.add(hotestFragment);
		fragmentsList.add(recFragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(mypageChanger);
		// The listener is attached after setCurrentItem(0), so that call does not reach it;
		// calling onPageSelected(0) directly puts the underline under the first tab.
		mypageChanger.onPageSelected(0);
		latest.setSelected(true);
		recomment.setSelected(false);
		hotest.setSelected(false);
	}

	/** A screen of this club, with the club's item and the given type. */
	private Intent clubIntent(Class<?> screen, String type) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("item", itemStr);
		intent.putExtra("type", type);
		return intent;
	}

	/**
	 * Binds every view the page uses and routes all of their taps to onClick; it must run before
	 * anything touches these fields.
	 */
	private void findView() {
		age = (TextView) findViewById(R.id.age);
		iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
		recomment = (TextView) findViewById(R.id.recomment);
		latest = (TextView) findViewById(R.id.latest);
		clubphoto = (ViewRoundImageView) findViewById(R.id.clubphoto);
		hassignin = (TextView) findViewById(R.id.hassignin);
		hotest = (TextView) findViewById(R.id.hotest);
		schedule = (TextView) findViewById(R.id.schedule);
		// The activities label uses the view id R.id.activity, which onClick switches on.
		huodong = (TextView) findViewById(R.id.activity);
		star = (TextView) findViewById(R.id.star);
		course = (TextView) findViewById(R.id.course);
		member = (TextView) findViewById(R.id.member);
		adminLayout = (LinearLayout) findViewById(R.id.adminLayout);
		addArticle = (TextView) findViewById(R.id.addArticle);
		addSchedule = (TextView) findViewById(R.id.addSchedule);
		addActivity = (TextView) findViewById(R.id.addActivity);
		createTopic = (ImageView) findViewById(R.id.createTopic);

		schedule.setOnClickListener(this);
		huodong.setOnClickListener(this);
		star.setOnClickListener(this);
		latest.setOnClickListener(this);
		recomment.setOnClickListener(this);
		hassignin.setOnClickListener(this);
		hotest.setOnClickListener(this);
		createTopic.setOnClickListener(this);
		course.setOnClickListener(this);
		member.setOnClickListener(this);
		addArticle.setOnClickListener(this);
		addSchedule.setOnClickListener(this);
		addActivity.setOnClickListener(this);
	}

	// 根据俱乐部id获取俱乐部信息
	private void getClubData() {
		// With neither "item" nor "clubid", the page stays empty and no message is shown.
		if (TextUtils.isEmpty(clubid)) {
			return;
		}
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		Utility.showLoadingDialog(this, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(getBaseContext());
		String url = ConstUtil.club;
		StringRequest request = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Utility.cancelLoadingDialog();
					if (TextUtils.isEmpty(response)) {
						return;
					}
					// The reply is a map with an integer "state": 1000 means success, 1004 a
					// server error, and any other value is shown as no permission.
					Map returnData = JSONObject.parseObject(response, Map.class);
					Integer state = (Integer) returnData.get("state");
					if (state == 1000) {
						Object data = returnData.get("data");
						if (data != null) {
							// The "data" object is serialised back to text so that this path fills
							// the page exactly as a start with the "item" extra does.
							itemStr = JSON.toJSONString(data);
							fillBaseInfo();
							initViewPager();
						}
					} else if (state == 1004) {
						MessageUtils.showToast("系统异常,稍后重试");
					} else {
						MessageUtils.showToast("您无此权限");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network error only the dialog closes; the page stays empty.
					Utility.cancelLoadingDialog();
				}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Volley calls getParams when it builds the POST body; the login user id and
					// token go with the club id.
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
					params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
					params.put("clubid", clubid);
					return params;
				}
		};
		// The request is tagged with this class's simple name.
		requestManager.addToRequestQueue(request, this.getClass().getSimpleName());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.createTopic:
			Intent intent = new Intent(this, ClubTopicCreateActivity.class);
			intent.putExtra("item", itemStr);
			// Request code 2000 is matched in onActivityResult to mark the latest topics for a
			// refresh.
			startActivityForResult(intent, 2000);
			break;
		case R.id.hassignin:
			//俱乐部签到
			sendSignIn();
			break;
		case R.id.course:
			Intent intentFour = new Intent(this, ClubCourseActivity.class);
			intentFour.putExtra("item", itemStr);
			startActivity(intentFour);
			break;
		case R.id.member:
			Intent intentMember = new Intent(this, ClubMemBerListActivity.class);
			intentMember.putExtra("item", itemStr);
			startActivity(intentMember);
			break;
		case R.id.schedule:
			// ScheduleAcitvity gets type "1" for schedule, "2" for activities and "3" for star.
			startActivity(clubIntent(ScheduleAcitvity.class, "1"));
			break;
		case R.id.activity:
			startActivity(clubIntent(ScheduleAcitvity.class, "2"));
			break;
		case R.id.star:
			startActivity(clubIntent(ScheduleAcitvity.class, "3"));
			break;
		case R.id.addArticle:
			// ClubArticleActivity: type "1" course schedule link, "2" activity link, others article.
			startActivityForResult(clubIntent(ClubArticleActivity.class, "3"), 4000);
			break;
		case R.id.addSchedule:
			startActivity(clubIntent(ClubArticleActivity.class, "1"));
			break;
		case R.id.addActivity:
			startActivity(clubIntent(ClubArticleActivity.class, "2"));
			break;
		case R.id.latest:
			// Before club data loads mPager is null, so the tab cases only restyle the tabs.
			latest.setSelected(true);
			recomment.setSelected(false);
			hotest.setSelected(false);
			if (mPager != null)
				mPager.setCurrentItem(0);
			break;
		case R.id.hotest:
			latest.setSelected(false);
			recomment.setSelected(false);
			hotest.setSelected(true);
			if (mPager != null)
				mPager.setCurrentItem(1);
			break;
		case R.id.recomment:
			if (mPager != null)
				mPager.setCurrentItem(2);
			latest.setSelected(false);
			recomment.setSelected(true);
			hotest.setSelected(false);
			break;
		default:
			break;
		}
	}

	private boolean isSignIn = false;
	/**
	 * isSignIn is an instance field, so a new instance of this screen starts with it false again.
	 */
	private void sendSignIn() {
		// isSignIn becomes true only after a 1000 reply, so a failed request leaves sign-in open
		// to retry.
		if (isSignIn) {
			MessageUtils.showToast("您已经签到");
			return;
		}
		// item is null until club data has been parsed, so taps before then do nothing.
		if (item == null || TextUtils.isEmpty(item.getId()))
			return;
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		Utility.showLoadingDialog(this, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(getBaseContext());
		String url = ConstUtil.clubSign;
		StringRequest request = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Utility.cancelLoadingDialog();
					if (TextUtils.isEmpty(response)) {
						return;
					}
					Integer state = (Integer) JSONObject.parseObject(response, Map.class).get("state");
					if (state == 1000) {
						isSignIn = true;
						// The new count is the stored day plus one: "5" becomes 6, and an empty or
						// non-numeric day counts as 0, giving 1.
						int day = 0;
						if (!TextUtils.isEmpty(item.getDay()) && TextUtils.isDigitsOnly(item.getDay())) {
							day = Integer.parseInt(item.getDay());
						}
						day = day + 1;
						// Storing the count back in item keeps the entity's day in step with the
						// label.
						item.setDay(String.valueOf(day));
						// The icon is removed because the label now shows a count rather than the
						// prompt.
						hassignin.setCompoundDrawables(null, null, null, null);
						hassignin.setText("已经签到" + day + "天");
					} else if (state == 1004) {
						MessageUtils.showToast("系统异常,稍后重试");
					} else {
						MessageUtils.showToast("您无此权限");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Utility.cancelLoadingDialog();
				}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
					params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
					// The club id comes from the parsed item, not the clubid extra, so this works
					// whichever way the screen was started.
					params.put("clubid", String.valueOf(item.getId()));
					return params;
				}
		};
		requestManager.addToRequestQueue(request, this.getClass().getSimpleName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//帖子创建界面回调: the latest topics page refreshes when it resumes
		if (2000 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				LastestClubTopicFragment.isFirst = false;
			}
		//文章发布回调: the recommended articles page refreshes when it resumes
		} else if (4000 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				RecClubTopicFragment.isFirst = false;
			}
		}
	}
}
