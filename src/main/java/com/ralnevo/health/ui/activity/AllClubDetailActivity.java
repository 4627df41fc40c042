/*
 * Shows one club's detail page built from a JSON AllClubEntity passed as the "item" string extra.
 * onCreate must bind views in findView before fillBaseInfo fills them and sets isTaken and
 * isApply, and fillBaseInfo must come before initViewPager because the topic fragments receive
 * isTaken in their arguments. The sign-in label doubles as a join button: non-members are sent to
 * ApplyJoinClubActivity, while members post a sign-in through Volley. Three tab labels pick pages
 * of a pager that cannot be swiped, and onActivityResult updates membership and application state
 * from the screens started with request codes 1000, 2000 and 3000.
 */
package com.ralnevo.health.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.ralnevo.health.entity.AllClubEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.view.UnScrollPager;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.MyOnPageChangeListener;
import com.ralnevo.health.utils.Utility;
import com.ralnevo.ui.fragment.AllClubFragment;
import com.ralnevo.ui.fragment.AllFragment;
import com.ralnevo.ui.fragment.HotestClubTopicFragment;
import com.ralnevo.ui.fragment.LastestClubTopicFragment;
import com.ralnevo.ui.fragment.RecClubTopicFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AllClubDetailActivity extends BaseActivity implements RListView.IXListViewListener ,View.OnClickListener ,AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener {

	private TextView age;
	private TextView hassignin;
	public static int currIndex = 0;
	/*
     * viewpager
     */
	private UnScrollPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private ImageView iv_bottom_line;
	
	private TextView latest;
	private TextView recomment;
	private TextView hotest;
	
	private MyOnPageChangeListener mypageChanger;

	//初始化数据
	private AllClubEntity item;
	private ViewRoundImageView clubphoto;
	private TextView schedule;
	private TextView huodong;
	private TextView star;
	private TextView course;
	
	private ImageView createTopic;
	private String itemStr;
	private String isApply;
	
	
	/**
	 * Casts the context to MainActivity, so callers must pass a MainActivity.
	 */
	public static void goByDetail(Context context,String item){
		Intent intent = new Intent(context,AllClubDetailActivity.class);
		intent.putExtra("item", item);
		MainActivity activity = (MainActivity) context;
		activity.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allclubdetail);
		
		findView();
		
		mypageChanger = new MyOnPageChangeListener("AllClubDetailActivity");
		mypageChanger.InitWidth(iv_bottom_line, this);
		
		fillBaseInfo();	
		initViewPager();
	}

	private void fillBaseInfo() {
		itemStr = getIntent().getStringExtra("item");
		if(itemStr != null){
			// Parsed with fastjson; every label and flag below comes from this entity.
			item = JSON.parseObject(itemStr,AllClubEntity.class); 
			initActionBar(item.getClubname());
			// A role in the club (creator, admin or member) makes this a club I'm in.
			isTaken = !TextUtils.isEmpty(item.getClubusertype());
			
			if(!TextUtils.isEmpty(item.getClubcoverImg()))
	    		clubphoto.setImageUrl(ConstUtil.qiniu_picUrl + item.getClubcoverImg(), ImageCacheManager.getInstance().getImageLoader());
			if(!TextUtils.isEmpty(item.getAge()))
				age.setText(item.getAge());

			// A day count other than empty or "0" shows the running total, e.g. "5" gives 已经签到5天;
			// otherwise the sign-in icon is drawn to the left of the text.
			if(!TextUtils.isEmpty(item.getDay()) && !"0".equals(item.getDay())){
				hassignin.setText("已经签到" + item.getDay() + "天");
			}else{
				// setCompoundDrawables uses the drawable's bounds as given, so they are set to its
				// minimum size first.
				Drawable drawable= getResources().getDrawable(R.drawable.square_club_signin);    
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());    
				hassignin.setCompoundDrawables(drawable, null, null, null); 
				if(!TextUtils.isEmpty(item.getType()))
					isApply = item.getType();
				// Type "3" shows the pending label; onClick also uses it to block a second
				// application.
				if(!TextUtils.isEmpty(isApply) && "3".equals(isApply)){
					hassignin.setText("等待审核");
				}else{
					hassignin.setText("立即加入");
				}
			}
		}
	}
	
	private void initViewPager() {
		mPager = (UnScrollPager) findViewById(R.id.mypager);
		//禁止滑动
		mPager.setSlipping(false);
		fragmentsList = new ArrayList<Fragment>();
		
		LastestClubTopicFragment lastestFragment = new LastestClubTopicFragment();
		HotestClubTopicFragment hotestFragment = new HotestClubTopicFragment();
		RecClubTopicFragment recFragment = new RecClubTopicFragment();
		
		// One Bundle is shared by all three fragments, so each gets the item string and the
		// isTaken value as they stand now; later changes to isTaken don't reach them.
		Bundle bundle = new Bundle();
		bundle.putString("item", itemStr);
		bundle.putBoolean("isTaken", isTaken);
		lastestFragment.setArguments(bundle);
		hotestFragment.setArguments(bundle);
		recFragment.setArguments(bundle);
		
		fragmentsList.add(lastestFragment);
		fragmentsList.add(hotestFragment);
		fragmentsList.add(recFragment);
		
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
	    // The listener is attached after setCurrentItem, so onPageSelected(0) is called by hand to
	    // set up the first tab's indicator.
	    mPager.setOnPageChangeListener(mypageChanger);
		mypageChanger.onPageSelected(0);
		latest.setSelected(true);
		recomment.setSelected(false);
		hotest.setSelected(false);
	}
	private void findView() {
		age = (TextView) findViewById(R.id.age);
		iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
		recomment = (TextView) findViewById(R.id.recomment);
		latest = (TextView) findViewById(R.id.latest);
		clubphoto = (ViewRoundImageView) findViewById(R.id.clubphoto);
		hassignin = (TextView) findViewById(R.id.hassignin);
		hotest = (TextView) findViewById(R.id.hotest);
		schedule = (TextView) findViewById(R.id.schedule);
		huodong = (TextView) findViewById(R.id.activity);
		star = (TextView) findViewById(R.id.star);
		course = (TextView) findViewById(R.id.course);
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
	}
	private void getData() {
		
		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}
	@Override
	public void onRefresh() {
		
		
	}
	@Override
	public void onLoadMore() {
		
		
	}
	/**
	 * True when the entity has a club role; set in fillBaseInfo and cleared when the detail screen
	 * reports leaving. It is checked before topic creation and sign-in.
	 */
	private boolean isTaken = false;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.createTopic:
			if(!isTaken){
				MessageUtils.showToast("您还未加入该俱乐部");
				return;
			}
			Intent intent = new Intent(this, ClubTopicCreateActivity.class);
			intent.putExtra("item", itemStr);
			// Request code 2000 is handled in onActivityResult once a topic is created.
			startActivityForResult(intent, 2000);
			break;
		case R.id.hassignin:
			//俱乐部签到
			if(!isTaken){
				//未加入的俱乐部，点签到弹出申请加入
				if("3".equals(isApply)){
					MessageUtils.showToast("您已经申请加入俱乐部了,请等待审核");
					return;
				}
				// Request code 3000; a RESULT_OK return switches the label to pending.
				Intent intentOne = new Intent(this, ApplyJoinClubActivity.class);
				intentOne.putExtra("item", itemStr);
				startActivityForResult(intentOne, 3000);
				return;
			}
			sendSignIn();
			break;
		case R.id.course:
			Intent intentFour = new Intent(this,ClubCourseActivity.class);
			intentFour.putExtra("item", itemStr);
			startActivity(intentFour);
			break;
		case R.id.schedule:
			Intent intent2 = new Intent(this,ScheduleAcitvity.class);
			intent2.putExtra("type", "1");
			intent2.putExtra("item", itemStr);
			startActivity(intent2);
			break;
		case R.id.activity:
			Intent intent3 = new Intent(this,ScheduleAcitvity.class);
			intent3.putExtra("type","2");
			intent3.putExtra("item", itemStr);
			startActivity(intent3);
			break;
		case R.id.star:
			Intent intent4 = new Intent(this,ScheduleAcitvity.class);
			intent4.putExtra("type", "3");
			intent4.putExtra("item", itemStr);
			startActivity(intent4);
			break;
		case R.id.latest:
			latest.setSelected(true);
			recomment.setSelected(false);
			hotest.setSelected(false);
			// Tabs map to pages in fragmentsList order: latest 0, hotest 1, recomment 2.
			mPager.setCurrentItem(0);
			break;
		case R.id.hotest:
			latest.setSelected(false);
			recomment.setSelected(false);
			hotest.setSelected(true);
			mPager.setCurrentItem(1);
			break;
		case R.id.recomment:
			mPager.setCurrentItem(2);
			latest.setSelected(false);
			recomment.setSelected(true);
			hotest.setSelected(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Set only by a successful response here, so it blocks repeat requests for the life of this
	 * screen.
	 */
	private boolean isSignIn = false;
	private void sendSignIn() {
		if(isSignIn){
			MessageUtils.showToast("您已经签到");
			return;
		}
		if(item == null || TextUtils.isEmpty(item.getId()))
			return;
		// Checks the app-wide network flag before showing the dialog, so no dialog is left open on
		// this early return.
		if(!HealthApp.netWorkAbleUse){
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		// The dialog is cancelled in both the success and the error listener.
		Utility.showLoadingDialog(this, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(getBaseContext());
		String url = ConstUtil.clubSign;
		StringRequest request = new StringRequest(Request.Method.POST, url, 
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Utility.cancelLoadingDialog();
					// state is read from the JSON as an Integer: 1000 is success, 1004 a system
					// error, and any other value is shown as no permission.
					Integer state = (Integer) JSONObject.parseObject(response, Map.class).get("state");
					if (state == 1000) {
						isSignIn = true;
						// The label shows the entity's day plus one, e.g. "4" becomes 5, and an
						// empty or non-digit value gives 1; the entity itself is not updated.
						int day = !TextUtils.isEmpty(item.getDay()) && TextUtils.isDigitsOnly(item.getDay()) ? Integer.parseInt(item.getDay()) + 1 : 1;
						// Removes the sign-in icon once the user has signed in.
						hassignin.setCompoundDrawables(null, null, null, null); 
						hassignin.setText("已经签到" + day + "天");
					} else if(state == 1004){
						MessageUtils.showToast("系统异常,稍后重试");
					}else{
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
					// Sent as POST form fields: the user id and token from LoginInfo plus the club
					// id.
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
					params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
					params.put("clubid", String.valueOf(item.getId()));
					return params;
				}
		};
		// The request is tagged with this class's simple name in the RequestManager queue.
		requestManager.addToRequestQueue(request, this.getClass().getSimpleName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Before closing, home sets static flags on AllClubFragment and AllFragment.
			AllClubFragment.isFirst = false;
			AllFragment.isBack = true;
			finish();
			break;
		case R.id.showhide:
			// Opens AllClubDetailBase with the raw JSON and the current isApply under request code
			// 1000; its result can report that the user left the club.
			Intent intent = new Intent(this, AllClubDetailBase.class);
			intent.putExtra("itemStr", itemStr);
			intent.putExtra("isApply", isApply);
			startActivityForResult(intent, 1000);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.allclubdetail_actionbar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//俱乐部详情界面状态回调，根据是否离开改变状态
		if(1000 == requestCode){
			if(Activity.RESULT_OK == resultCode){
				// Only "0" changes membership here: isTaken is cleared and the label returns to
				// join, while other values just replace isApply.
				isApply = data.getStringExtra("isApply");
				// "0": the user left the club there
				if("0".equals(isApply)){
					isTaken = false;
					hassignin.setText("立即加入");
				}
			}
		//帖子创建界面回调
		}else if (2000 == requestCode) {
			if(Activity.RESULT_OK == resultCode){
				// A created topic only resets LastestClubTopicFragment.isFirst; this screen
				// reloads nothing itself.
				LastestClubTopicFragment.isFirst = false;
			}
		} else if (3000 == requestCode){
			if(Activity.RESULT_OK == resultCode){
				isApply = data.getStringExtra("isApply");
				// The label switches to pending whatever isApply value comes back, and isTaken
				// stays false.
				hassignin.setText("等待审核");
			}
		}
	}
}
