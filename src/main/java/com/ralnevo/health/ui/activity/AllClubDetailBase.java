/*
 * Shows one club's details. The intent's club JSON sets the title and which button shows, then a
 * POST to ConstUtil.club fills the rest of the page. The join button opens the apply screen for
 * request 3000, and its reply switches the label to pending. The leave button posts to
 * ConstUtil.clubmembermydele and, on state 1000, swaps the buttons. isApply is the state these
 * steps share, and setBackResult rewrites the activity result after each change so the caller
 * reads the latest value.
 */
package com.ralnevo.health.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.ralnevo.health.entity.AllClubDetailEntity;
import com.ralnevo.health.entity.AllClubEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * The club's information page, opened from AllClubDetailActivity's menu with "itemStr"
 * (AllClubEntity JSON) and "isApply". It shows club/club's AllClubDetailEntity, offers to apply
 * through ApplyJoinClubActivity or a member to leave ("isApply" then "0"), and always returns
 * RESULT_OK with the current "isApply".
 */
public class AllClubDetailBase extends BaseActivity implements View.OnClickListener {

	private ViewRoundImageView clubphoto;
	private ViewRoundImageView clublogo;
	private TextView clubname;
	private TextView clubcause;
	private TextView clubnumber;
	private TextView clubread;
	private TextView clubaddress;
	private TextView clubcreattime;
	private TextView clubintro;
	private TextView joinBtn;
	private TextView quitBtn;

	/**
	 * Raw club JSON from the intent, handed unchanged to ApplyJoinClubActivity as its "item"
	 * extra.
	 */
	private String itemStr;
	/**
	 * "3" means an application is pending and "0" is set after leaving; any other value, null
	 * included, leaves the join button open to a new application.
	 */
	private String isApply;
	/**
	 * Stays null when "itemStr" is missing or empty; getData then stops before any request is
	 * sent.
	 */
	private AllClubEntity item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allclubdetailbase);
		// Views are looked up first because fillBaseInfo sets button text and visibility on them.
		findView();
		fillBaseInfo();
		// The caller reads isApply on RESULT_OK, so the result is set up front and again whenever
		// isApply changes.
		setBackResult();
		// getData reads item, which fillBaseInfo has just parsed, so it must run after it.
		getData();
	}

	private void findView() {
		clubphoto = (ViewRoundImageView) findViewById(R.id.clubphoto);
		clublogo = (ViewRoundImageView) findViewById(R.id.clublogo);
		clubname = (TextView) findViewById(R.id.clubname);
		clubcause = (TextView) findViewById(R.id.clubcause);
		clubnumber = (TextView) findViewById(R.id.clubnumber);
		clubread = (TextView) findViewById(R.id.clubread);
		clubaddress = (TextView) findViewById(R.id.clubaddress);
		clubcreattime = (TextView) findViewById(R.id.clubcreattime);
		clubintro = (TextView) findViewById(R.id.clubintro);
		joinBtn = (TextView) findViewById(R.id.joinBtn);
		quitBtn = (TextView) findViewById(R.id.quitBtn);

		joinBtn.setOnClickListener(this);
		quitBtn.setOnClickListener(this);
	}

	private void fillBaseInfo() {
		itemStr = getIntent().getStringExtra("itemStr");
		isApply = getIntent().getStringExtra("isApply");
		if (!TextUtils.isEmpty(itemStr)) {
			item = JSON.parseObject(itemStr, AllClubEntity.class);
		}
		if (item != null && !TextUtils.isEmpty(item.getClubname())) {
			initActionBar(item.getClubname());
		} else {
			initActionBar("俱乐部详情");
		}
		// A club with sign-in days is already joined, so there is nothing to apply for, only to leave.
		if (item != null && !TextUtils.isEmpty(item.getDay()) && !"0".equals(item.getDay())) {
			joinBtn.setVisibility(View.GONE);
			quitBtn.setVisibility(View.VISIBLE);
		} else if ("3".equals(isApply)) {
			joinBtn.setText("等待审核");
		} else {
			joinBtn.setText("申请加入");
		}
	}

	/**
	 * Fills the page from the server's detail entity. Images load only when their paths are
	 * non-empty, each prefixed with ConstUtil.qiniu_picUrl, and text fields pass through
	 * StringTrimUtil before display.
	 */
	private void fillDetail(AllClubDetailEntity entity) {
		if (!TextUtils.isEmpty(entity.getClubcoverImg()))
			clubphoto.setImageUrl(ConstUtil.qiniu_picUrl + entity.getClubcoverImg(), ImageCacheManager.getInstance().getImageLoader());
		if (!TextUtils.isEmpty(entity.getClublogo()))
			clublogo.setImageUrl(ConstUtil.qiniu_picUrl + entity.getClublogo(), ImageCacheManager.getInstance().getImageLoader());
		clubname.setText(StringTrimUtil.stringTrimUtil(entity.getClubname()));
		clubcause.setText("类型：" + StringTrimUtil.stringTrimUtil(entity.getClubcause()));
		// Shown as the stored member number plus one, as the club lists show it.
		String str_clubnum = StringTrimUtil.stringTrimUtil(entity.getClubnumber());
		int memberCount = 0;
		// Example: "12" shows as 13 members, while "" or "abc" shows 0.
		if (!"".equals(str_clubnum) && TextUtils.isDigitsOnly(str_clubnum)) {
			memberCount = Integer.parseInt(str_clubnum) + 1;
		}
		clubnumber.setText("成员：" + memberCount + "人");
		String str_clubread = StringTrimUtil.stringTrimUtil(entity.getClubread());
		// An empty read count shows as 0.
		clubread.setText("阅读：" + ("".equals(str_clubread) ? "0" : str_clubread));
		// With no address the whole row is hidden rather than left blank.
		if (!TextUtils.isEmpty(entity.getClubaddress())) {
			clubaddress.setVisibility(View.VISIBLE);
			clubaddress.setText("地址：" + StringTrimUtil.stringTrimUtil(entity.getClubaddress()));
		} else {
			clubaddress.setVisibility(View.GONE);
		}
		clubcreattime.setText("创建时间：" + StringTrimUtil.stringTrimUtil(entity.getClubcreattime()));
		clubintro.setText(StringTrimUtil.stringTrimUtil(entity.getClubintro()));
	}

	// 俱乐部信息
	private void getData() {
		// Both guards return before the loading dialog opens, so no dialog is left to cancel.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		if (item == null || TextUtils.isEmpty(item.getId())) {
			MessageUtils.showToast("请检查网络");
			return;
		}
		Utility.showLoadingDialog(this, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(getBaseContext());
		// The POST body comes from getParams below: the login user id and token plus the club id.
		// Volley builds it when sending, after item was checked to be non-null.
		StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.club,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.cancelLoadingDialog();
						if (!TextUtils.isEmpty(response)) {
							Map returnData = JSONObject.parseObject(response, Map.class);
							Integer state = (Integer) returnData.get("state");
							// State 1000 with data fills the page; 1004 and every other state only
							// show a toast and leave the fields as laid out. An empty response
							// does nothing beyond closing the dialog.
							if (state == 1000) {
								Object data = returnData.get("data");
								if (data != null) {
									// data arrives as already parsed JSON, so it is written back
									// to text and read again as AllClubDetailEntity.
									AllClubDetailEntity entity = JSON.parseObject(JSON.toJSONString(data), AllClubDetailEntity.class);
									fillDetail(entity);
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
						// A network error only closes the dialog; no message is shown.
						Utility.cancelLoadingDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
				params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
				params.put("clubid", item.getId());
				return params;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.joinBtn:
			// While an application is pending, the apply screen is not opened again.
			if ("3".equals(isApply)) {
				MessageUtils.showToast("您已经申请加入俱乐部了,请等待审核");
				return;
			}
			Intent intent = new Intent(this, ApplyJoinClubActivity.class);
			intent.putExtra("item", itemStr);
			// Request code 3000 is matched in onActivityResult to pick up the new isApply.
			startActivityForResult(intent, 3000);
			break;
		case R.id.quitBtn:
			sendQuit();
			break;
		default:
			break;
		}
	}

	// 退出俱乐部
	private void sendQuit() {
		// One tap sends the leave request at once, with no confirmation step.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		Utility.showLoadingDialog(this, "加载中...");
		RequestManager requestManager = RequestManager.getInstance(getBaseContext());
		StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.clubmembermydele,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.cancelLoadingDialog();
						if (!TextUtils.isEmpty(response)) {
							Integer state = (Integer) JSONObject.parseObject(response, Map.class).get("state");
							// Success puts the screen back to the not-joined state, and the result
							// is rewritten so the caller learns of the leave.
							if (state == 1000) {
								isApply = "0";
								quitBtn.setVisibility(View.GONE);
								joinBtn.setVisibility(View.VISIBLE);
								setBackResult();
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
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
				params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
				params.put("clubid", item.getId());
				return params;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}

	/**
	 * Each call overwrites the pending result, and the last call before finish wins. That is why
	 * every change to isApply is followed by a call here.
	 */
	private void setBackResult() {
		Intent intent = new Intent();
		intent.putExtra("isApply", isApply);
		setResult(Activity.RESULT_OK, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 申请加入回调
		if (3000 == requestCode) {
			// A cancelled apply screen, or one that returns no data, leaves isApply and the label
			// unchanged.
			if (Activity.RESULT_OK == resultCode && data != null) {
				// ApplyJoinClubActivity returns "3" here on success.
				isApply = data.getStringExtra("isApply");
				joinBtn.setText("等待审核");
				setBackResult();
			}
		}
	}
}
