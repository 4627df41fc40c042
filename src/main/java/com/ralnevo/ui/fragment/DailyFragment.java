/*
 * Shows one diary day: the day's weight and calorie figures from the server, a list of check-ins
 * and, for the user's own diary, a weight chart. onActivityCreated calls loadDaily, which starts
 * two independent POST requests built from the same getRequestParams, and each response fills its
 * own views when it arrives. isMine and getFriendId, which a subclass may override, decide which
 * views get click listeners, which are hidden, and whether friendid is sent. Edits go through
 * popups that post to mLoadHandler or through activities whose results come back to
 * onActivityResult, and each of these paths ends in loadDaily reloading the page.
 */
package com.ralnevo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralnevo.health.adapter.DailyFragmentAdapter;
import com.ralnevo.health.constvalues.CommonConfig;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.DailyBaseInfo;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.PunchinEntity;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.popupwindow.ModifyMyGoalWeightPop;
import com.ralnevo.health.popupwindow.ModifyMyWeightPop;
import com.ralnevo.health.ui.activity.AddGoalActivity;
import com.ralnevo.health.ui.activity.BodyDataActivity;
import com.ralnevo.health.ui.activity.DataConsumeActivity;
import com.ralnevo.health.ui.activity.MyWeightHistoryActivity;
import com.ralnevo.health.ui.view.MyListView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.LineViewUtil;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: DailyFragment
 * @Description: 我--日记：当天的热量和体重（journal）、体重曲线（weightList）、当天的打卡（journalList）。
 *               FriendDailyFragment 继承本类，以只读方式显示好友的日记。
 */
public class DailyFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Log tag for the raw journal response.
	 */
	private String TAG = DailyFragment.class.getSimpleName();

	/**
	 * 打开身体数据（kinds "0"），保存后返回 weight
	 */
	public static final int REQUEST_BODYDATA = 1000;
	/**
	 * 打开目标体重页，返回后重新加载
	 */
	public static final int REQUEST_GOAL = 1001;

	private TextView whichDay, nowWeight, reduceWeight, remainWeight;
	private TextView bmr, need, totalFood, totalSport, sportNum, hasReduce;
	private TextView dataConsume, addGoal, weightHistory, bodyData;
	/**
	 * Container the weight chart is drawn into by LineViewUtil.
	 */
	private RelativeLayout line_area;
	/**
	 * 首次进入的蒙板
	 */
	private RelativeLayout layout_pop;
	/**
	 * Check-in list; a footer view is added below it when the list is empty.
	 */
	private MyListView listView;
	/**
	 * Inflated once so the same footer instance can be removed and added again on each reload.
	 */
	private View nomoredatatip;

	private DailyFragmentAdapter adapter;
	/**
	 * Replaced, not modified, by each check-in response; the new list is then handed to the
	 * adapter.
	 */
	private List<PunchinEntity> punchins = new ArrayList<PunchinEntity>();
	/**
	 * Last parsed day data; null until the first journal response, which fillBaseInfo and
	 * getGoalWeight both check for.
	 */
	private DailyBaseInfo info;

	/**
	 * Created on the first click and reused for later ones.
	 */
	private ModifyMyWeightPop weightPop;
	private ModifyMyGoalWeightPop goalWeightPop;
	/**
	 * Set only for the user's own diary; the guide overlay's click handler uses it, and that
	 * listener is attached only in the same case.
	 */
	private SharedPreferences sp;

	/**
	 * Empty public constructor, as the framework needs to recreate fragments.
	 */
	public DailyFragment() {
	}

	/**
	 * 自己的日记可编辑；FriendDailyFragment 返回 false
	 */
	protected boolean isMine() {
		return true;
	}

	/**
	 * 看好友日记时的好友 id；自己的日记为 null
	 */
	protected String getFriendId() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_daily, container, false);
		// Views are looked up here, before onActivityCreated starts the requests whose responses
		// fill them.
		initView(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts only once the view exists and the activity is created, so the response
		// callbacks have views to fill.
		loadDaily();
	}

	private void initView(View v) {
		// Set here as well as in onAttach, so it is available while the views and the adapter are
		// built.
		ctx = getActivity();
		whichDay = (TextView) v.findViewById(R.id.whichDay);
		nowWeight = (TextView) v.findViewById(R.id.nowWeight);
		reduceWeight = (TextView) v.findViewById(R.id.reduceWeight);
		remainWeight = (TextView) v.findViewById(R.id.remainWeight);
		bmr = (TextView) v.findViewById(R.id.bmr);
		need = (TextView) v.findViewById(R.id.need);
		totalFood = (TextView) v.findViewById(R.id.totalFood);
		totalSport = (TextView) v.findViewById(R.id.totalSport);
		sportNum = (TextView) v.findViewById(R.id.sportNum);
		hasReduce = (TextView) v.findViewById(R.id.hasReduce);
		dataConsume = (TextView) v.findViewById(R.id.dataConsume);
		addGoal = (TextView) v.findViewById(R.id.addGoal);
		weightHistory = (TextView) v.findViewById(R.id.weightHistory);
		bodyData = (TextView) v.findViewById(R.id.bodyData);
		line_area = (RelativeLayout) v.findViewById(R.id.line_area);
		layout_pop = (RelativeLayout) v.findViewById(R.id.layout_pop);
		listView = (MyListView) v.findViewById(R.id.listView);

		// 打卡列表：adapter 的上下文必须是 MainActivity 或 FriendPageActivity
		adapter = new DailyFragmentAdapter(ctx, punchins);
		// The adapter shows the initial empty list until the first check-in response calls
		// updateDatas.
		listView.setAdapter(adapter);
		nomoredatatip = LayoutInflater.from(ctx).inflate(R.layout.activity_nomoredata, null);

		// Consumption and body data are clickable in both own and friend diaries; the other
		// targets are wired only below for the own diary.
		dataConsume.setOnClickListener(this);
		bodyData.setOnClickListener(this);

		if (isMine()) {
			nowWeight.setOnClickListener(this);
			remainWeight.setOnClickListener(this);
			addGoal.setOnClickListener(this);
			weightHistory.setOnClickListener(this);
			layout_pop.setOnClickListener(this);

			// 首次进入弹出蒙板
			sp = ctx.getSharedPreferences("LEAD_DATA", Context.MODE_PRIVATE);
			// A missing key reads as "true", so the overlay shows until onClick stores "false".
			if (sp.getString(CommonConfig.IS_FIRST_DAILYFRAGMENT, "true").equals("true")) {
				layout_pop.setVisibility(View.VISIBLE);
			} else {
				layout_pop.setVisibility(View.GONE);
			}
		} else {
			// 好友的日记只读：体重曲线（weightList 只有自己的）、目标、历史记录都不显示
			line_area.setVisibility(View.GONE);
			addGoal.setVisibility(View.GONE);
			weightHistory.setVisibility(View.GONE);
			layout_pop.setVisibility(View.GONE);
		}
	}

	/**
	 * 重新加载日记：当天数据、打卡列表，自己的日记还有体重曲线
	 */
	protected void loadDaily() {
		// Both requests run in parallel and may answer in any order; each fills only its own
		// views.
		getBaseInfo();
		getPunchinList();
		if (isMine()) {
			// LineViewUtil 每次都会加一张新图，先清掉旧的
			line_area.removeAllViews();
			LineViewUtil lineView = new LineViewUtil(line_area);
			lineView.showLineView(ctx);
		}
	}

	/**
	 * 获取当天的数据
	 */
	private void getBaseInfo() {
		// Offline, only a toast is shown; the day values keep whatever they showed before.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			// The loading dialog closes on both success and error; the check-in request shows no
			// dialog of its own.
			Utility.showLoadingDialog(ctx, "加载中...");
			RequestManager requestManager = RequestManager.getInstance(ctx);
			StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.journal,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Utility.cancelLoadingDialog();
							if (!TextUtils.isEmpty(response)) {
								DebugUtils.d(TAG, "journal:" + response);
								// The raw map is read only for state and data; data is turned back
								// into a string and parsed again as the typed object.
								Map returnData = JSONObject.parseObject(response, Map.class);
								Integer state = (Integer) returnData.get("state");
								// 1000 is handled as success and 1004 as a server fault; every
								// other state is shown as a permission message.
								if (state == 1000) {
									String data = StringTrimUtil.stringTrimUtil(returnData.get("data"));
									// An empty data field leaves info and the views unchanged.
									if (!TextUtils.isEmpty(data)) {
										info = JSON.parseObject(data, DailyBaseInfo.class);
										fillBaseInfo();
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
				// Volley asks for the parameters when it builds the POST body, so the login values
				// are read at send time.
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return getRequestParams();
				}
			};
			// Tagged with the runtime class name, so a subclass queues under its own tag.
			requestManager.addToRequestQueue(request, getClass().getSimpleName());
		}
	}

	/**
	 * 获取当天的打卡
	 */
	private void getPunchinList() {
		if (!HealthApp.netWorkAbleUse) {
			// No toast here, unlike getBaseInfo, so an offline load shows the message only once.
			return;
		}
		RequestManager requestManager = RequestManager.getInstance(ctx);
		StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.journalList,
				new Response.Listener<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String response) {
						if (!TextUtils.isEmpty(response)) {
							Map returnData = JSONObject.parseObject(response, Map.class);
							Integer state = (Integer) returnData.get("state");
							if (state == 1000) {
								// 元素是 fastjson 的 JSONObject，adapter 用 toString 再解析成 PunchinEntity
								List<PunchinEntity> tmp = (List<PunchinEntity>) returnData.get("data");
								// A null data field is treated as an empty list, which shows the
								// footer.
								if (tmp == null) {
									tmp = new ArrayList<PunchinEntity>();
								}
								punchins = tmp;
								// Removing first keeps at most one footer across reloads; it is
								// added back only when the new list is empty.
								listView.removeFooterView(nomoredatatip);
								if (punchins.size() <= 0) {
									listView.addFooterView(nomoredatatip);
								}
								adapter.updateDatas(punchins);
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
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return getRequestParams();
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}

	/**
	 * journal 和 journalList 的参数：登录信息，看好友时加 friendid
	 */
	private Map<String, String> getRequestParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The user's id and token are always sent; friendid is added only when getFriendId returns
		// non-empty text.
		params.put("userid", LoginInfo.getInstance(ctx).getUserid());
		params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
		String friendid = getFriendId();
		if (!TextUtils.isEmpty(friendid)) {
			params.put("friendid", friendid);
		}
		return params;
	}

	/**
	 * 填充当天数据，空值显示 0
	 */
	private void fillBaseInfo() {
		// 回来时页面可能已经移除，getString 需要 fragment 还在
		if (info == null || !isAdded()) {
			return;
		}
		// All ten texts come from the same DailyBaseInfo, so one response updates them together.
		whichDay.setText(getString(R.string.daily_day, value(info.getDay())));
		nowWeight.setText(getString(R.string.daily_now_weight, value(info.getWeight())));
		reduceWeight.setText(getString(R.string.daily_reduce_weight, value(info.getNewweight())));
		remainWeight.setText(getString(R.string.daily_remain_weight, value(info.getHaveweight())));
		bmr.setText(getString(R.string.daily_bmr, value(info.getBmr())));
		need.setText(getString(R.string.daily_need, value(info.getNeed())));
		totalFood.setText(getString(R.string.daily_total_food, value(info.getTotal_food())));
		totalSport.setText(getString(R.string.daily_total_sport, value(info.getTotal_sport())));
		sportNum.setText(getString(R.string.daily_sport_num, value(info.getSport_num())));
		hasReduce.setText(getString(R.string.daily_has_reduce, value(info.getHasReduce())));
	}

	private String value(String str) {
		String s = StringTrimUtil.stringTrimUtil(str);
		return TextUtils.isEmpty(s) ? "0" : s;
	}

	/**
	 * 目标体重 = 当前体重 - 还剩体重；算不出时为空（AddGoalActivity 显示默认值）
	 */
	private String getGoalWeight() {
		// Both weights are needed; before the first response info is null and the result is empty
		// as well.
		if (info == null || TextUtils.isEmpty(info.getWeight()) || TextUtils.isEmpty(info.getHaveweight())) {
			return "";
		}
		try {
			// Weight 70.5 with 5 remaining gives "65.5"; 70 with 5 gives "65", since the pattern
			// drops a zero fraction.
			double goal = Double.parseDouble(info.getWeight().trim()) - Double.parseDouble(info.getHaveweight().trim());
			return new DecimalFormat("0.#").format(goal);
		} catch (NumberFormatException e) {
			// A non-numeric weight yields empty text instead of failing the click.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 修改体重的弹窗关闭后通知刷新
	 */
	private Handler mLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ModifyMyWeightPop.REFRESH:// ModifyMyGoalWeightPop.REFRESH 也是 0
				// Reloads everything from the server rather than patching the edited field.
				loadDaily();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.layout_pop:
			// 点击蒙板后关闭，以后不再显示
			layout_pop.setVisibility(View.GONE);
			// commit writes synchronously, so the overlay stays hidden even if the app closes
			// right after.
			sp.edit().putString(CommonConfig.IS_FIRST_DAILYFRAGMENT, "false").commit();
			break;
		case R.id.nowWeight:// 修改当前体重
			if (weightPop == null) {
				weightPop = new ModifyMyWeightPop();
			}
			// The popup gets the clicked view and mLoadHandler, through which it asks for a
			// reload.
			weightPop.showPopup(v, mLoadHandler);
			break;
		case R.id.remainWeight:// 修改目标体重
			if (goalWeightPop == null) {
				goalWeightPop = new ModifyMyGoalWeightPop();
			}
			goalWeightPop.showPopup(v, mLoadHandler);
			break;
		case R.id.addGoal:
			intent = new Intent(ctx, AddGoalActivity.class);
			// Derived from the last loaded day; empty when nothing has loaded yet or the weights
			// aren't numbers.
			intent.putExtra("goalWeight", getGoalWeight());
			// Started through the activity, so the result reaches the activity first and arrives
			// here only if it is passed on.
			getActivity().startActivityForResult(intent, REQUEST_GOAL);
			break;
		case R.id.weightHistory:
			intent = new Intent(ctx, MyWeightHistoryActivity.class);
			// Started without a request code, so returning from the history page reloads nothing.
			startActivity(intent);
			break;
		case R.id.dataConsume:
			intent = new Intent(ctx, DataConsumeActivity.class);
			startActivity(intent);
			break;
		case R.id.bodyData:
			openBodyData();
			break;
		default:
			break;
		}
	}

	/**
	 * 身体数据：自己的 kinds "0"，等返回 weight；好友的 kinds "1" 加 friendid，只看
	 */
	private void openBodyData() {
		Intent intent = new Intent(ctx, BodyDataActivity.class);
		if (isMine()) {
			intent.putExtra("kinds", "0");
			// 经由主页面发起：MainActivity 把结果转给各页面
			getActivity().startActivityForResult(intent, REQUEST_BODYDATA);
		} else {
			intent.putExtra("kinds", "1");
			// Opened without asking for a result, so returning from a friend's body data reloads
			// nothing.
			intent.putExtra("friendid", getFriendId());
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from body data refreshes; a cancelled one leaves the page as it is.
		if (REQUEST_BODYDATA == requestCode && Activity.RESULT_OK == resultCode) {
			if (data != null) {
				String weight = data.getStringExtra("weight");
				if (!TextUtils.isEmpty(weight)) {
					// The returned weight shows at once, until the reload below fills the text
					// again from the server.
					nowWeight.setText(getString(R.string.daily_now_weight, weight));
				}
			}
			loadDaily();
		} else if (REQUEST_GOAL == requestCode) {
			loadDaily();
		}
	}
}
