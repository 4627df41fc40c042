/*
 * Lets the user search a food list and pick foods with calorie amounts, keeping a running calorie
 * total and item count. getData posts the user credentials and any search text, and its reply
 * refills foodList. The first reply builds the FoodAdapter through fillData; later replies only
 * refresh it. The adapter reports each change through a Handler, which edits tempList (the chosen
 * entries) and the two counters shown in dakashu and xiangshu. Saving, or confirming on the
 * selected-foods screen, returns the count, the calorie text and tempList to the caller.
 */
package com.ralnevo.health.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.FoodAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.FoodType;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddRecordActvity extends BaseActivity implements
		View.OnClickListener, RListView.IXListViewListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private ImageView lookMySelect;
	private RelativeLayout rootView;
	private EditText searchIt;
	private TextView cancelSearch;
	private TextView hasUsed;
	private TextView dakashu;
	private TextView xiangshu;
	private RefreshListView listView;
	private BaseAdapter adapter;
	private View nomoredatatip;
	/**
	 * Rows shown by the adapter; they are replaced in place so the adapter keeps the same list
	 * object.
	 */
	private List<FoodType> foodList = new ArrayList<FoodType>();
	/**
	 * Number of chosen foods. It is seeded from the "totalItem" extra and kept in step with
	 * tempList by the Handler.
	 */
	private Integer totalItem = 0;
	/**
	 * Chosen entries, each a map holding playcard_food, foodName, calury, xiaohao and currentEnter
	 * values.
	 */
	private List<Map> tempList = new ArrayList<Map>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_record_actvity);
		findView();
		getData();
	}

	private void getData() {
		// The dialog is shown before the network check, so the offline branch has to close it
		// again.
		Utility.showLoadingDialog(this, "加载中...");
		if (!HealthApp.netWorkAbleUse) {
			Utility.cancelLoadingDialog();
			MessageUtils.showToast("请检查您的网络");
		} else {
			RequestManager requestManager = RequestManager.getInstance(getBaseContext());
			StringRequest request = new StringRequest(StringRequest.Method.POST,
					ConstUtil.sign_foodsList, new Response.Listener<String>() {
						@SuppressWarnings("unchecked")
						@Override
						public void onResponse(String response) {
							Utility.cancelLoadingDialog();
							if (!TextUtils.isEmpty(response)) {
								Map<String, List<FoodType>> mp = JSONObject
										.parseObject(response, Map.class);
								List<FoodType> temp = mp.get("data");
								// A missing or empty result keeps the previous rows, so a search
								// with no matches still shows the last list.
								if (temp != null && temp.size() > 0) {
									foodList.clear();
									foodList.addAll(temp);
								}
								// adapter stays null until the first non-empty reply, so fillData
								// sets up the footer, counters and adapter only once.
								if (adapter == null) {
									fillData();
								} else {
									adapter.notifyDataSetChanged();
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
					params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
					params.put("usertoken",LoginInfo.getInstance(getBaseContext()).getUsertoken());
					// The like parameter is sent only when the search box has text; with an empty
					// box only the credentials are posted.
					if (!TextUtils.isEmpty(searchIt.getText().toString())) {
						params.put("like", searchIt.getText().toString());
					}
					return params;
				}
			};
			requestManager.addToRequestQueue(request,
					getClass().getSimpleName());
		}
	}

	private void fillData() {
		// The footer is added only when that first reply brought no rows.
		if (foodList.size() <= 0) {
			listView.addFooterView(nomoredatatip);
		}

		String totalItemStr = StringTrimUtil.stringTrimUtil(getIntent()
				.getStringExtra("totalItem"));
		// Integer.parseInt throws on a non-numeric value; a blank value leaves totalItem at 0 and
		// the count text as it was.
		if (!TextUtils.isEmpty(totalItemStr)) {
			xiangshu.setText(totalItemStr);
			totalItem = Integer.parseInt(totalItemStr);
		}
		dakashu.setText(StringTrimUtil.stringTrimUtil(getIntent()
				.getStringExtra("foodCaluriStr")));
		if (adapter == null) {
			List tempList_foods = (List) getIntent().getSerializableExtra(
					"tempList_foods");
			// The adapter receives the extra as given, while the Handler works on tempList, which
			// points at that same list only when the extra had entries.
			if (tempList_foods != null && tempList_foods.size() > 0) {
				this.tempList = tempList_foods;
			}
			adapter = new FoodAdapter(tempList_foods, getBaseContext(),
					foodList, new Handler() {
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 0:
								Double totalCalury = 0d;
								String preCalury = StringTrimUtil
										.stringTrimUtil(dakashu.getText());
								String tmp_calury = StringTrimUtil
										.stringTrimUtil(msg.getData().get(
												"calury"));
								String foodName = StringTrimUtil
										.stringTrimUtil(msg.getData().get(
												"foodName"));
								// The calculation starts from the displayed total; a blank display
								// counts as 0.
								if (!"".equals(preCalury)) {
									totalCalury = Double
											.parseDouble(preCalury);
								}

								// Only the first entry with the same foodName is removed, taking
								// its calories off the total and one off the count. This way,
								// changing a food's amount replaces its old entry instead of
								// adding a second one.
								for (int i = 0; i < tempList.size(); i++) {
									Map m = tempList.get(i);
									if (foodName.equals(m.get("foodName"))) {
										totalCalury = totalCalury
												- Double
														.parseDouble(StringTrimUtil
																.stringTrimUtil(m
																		.get("calury")));
										totalItem--;
										tempList.remove(i);
										break;
									}

								}
								// With no calorie value in the message, a matching entry is
								// removed, and the total and count displays still follow.
								if (!"".equals(tmp_calury)) {
									Double newCalury = Double
											.parseDouble(tmp_calury);
									// Example: the display shows 300, tempList holds rice at 200,
									// and the message gives rice with calury 150. The total
									// becomes 300 − 200 = 100, then 100 + 150 = 250, and the count
									// drops by one and rises by one, so it ends unchanged. With
									// calury 0 the total ends at 100 and the count is one lower.
									totalCalury = totalCalury + newCalury;
									// Only a positive amount adds a new entry, so a zero removes
									// the food from the selection.
									if (newCalury > 0) {
										totalItem++;
										Map map = new HashMap();
										map.put("playcard_food", StringTrimUtil
												.stringTrimUtil(msg.getData()
														.get("playcard_food")));
										map.put("foodName", StringTrimUtil
												.stringTrimUtil(msg.getData()
														.get("foodName")));
										map.put("calury", newCalury.toString());
										map.put("xiaohao", StringTrimUtil
												.stringTrimUtil(msg.getData()
														.get("xiaohao")));
										map.put("currentEnter", StringTrimUtil
												.stringTrimUtil(msg.getData()
														.get("currentEnter")));
										tempList.add(map);
									}

								}
								// dakashu is read back when the next message arrives, so this text
								// is where the next calculation starts.
								dakashu.setText(totalCalury.toString());
								xiangshu.setText(totalItem.toString());

								break;
							default:
								break;
							}
							super.handleMessage(msg);
						}
					});
		}
		listView.setAdapter(adapter);
	}

	private void findView() {
		initActionBar("食物计算");
		lookMySelect = (ImageView) findViewById(R.id.lookMySelect);
		lookMySelect.setOnClickListener(this);
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		searchIt = (EditText) findViewById(R.id.searchIt);
		searchIt.setHint(R.string.searchfoodtypetip);
		cancelSearch = (TextView) findViewById(R.id.cancelSearch);
		cancelSearch.setOnClickListener(this);
		hasUsed = (TextView) findViewById(R.id.hasUsed);
		hasUsed.setText(getString(R.string.yisheru));
		dakashu = (TextView) findViewById(R.id.dakashu);
		xiangshu = (TextView) findViewById(R.id.xiangshu);
		listView = (RefreshListView) findViewById(R.id.listView);
		listView.setPullRefreshEnable(false);// 屏蔽下拉刷新
		listView.setPullLoadEnable(false);
		nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.activity_nomoredata, null);
		// Any editor action reruns getData with the current text; returning false lets default
		// handling continue.
		searchIt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				getData();
				return false;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.addrecordactivity_actionbar_menu,
				menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Leaving with chosen foods asks for confirmation first; confirming clears tempList
			// and finishes without setting a result.
			if (tempList != null && tempList.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("确认不保存返回")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setNegativeButton("取消", null);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								tempList.clear();
								finish();
							}
						});
				builder.show();
			} else {
				finish();
			}

			break;
		case R.id.save:
			// The caller gets the count and the calorie text as strings, plus tempList itself.
			Intent intent = new Intent();
			intent.putExtra("totalItem", totalItem.toString());
			intent.putExtra("foodCaluri", dakashu.getText().toString());
			intent.putExtra("tempList", (Serializable) tempList);
			this.setResult(RESULT_OK, intent);
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelSearch:
			// The text is cleared before getData, so the request goes out without the like
			// parameter.
			searchIt.setText("");
			searchIt.clearFocus();
			getData();
			break;
		case R.id.lookMySelect:
			Intent look = new Intent(this, FoodSelectedActivity.class);
			// The selection screen gets the current list and both displayed counters.
			look.putExtra("foodList", (Serializable) tempList);
			look.putExtra("xiangshu", xiangshu.getText().toString());
			look.putExtra("dakashu", dakashu.getText().toString());
			this.startActivityForResult(look, LOOK_FOOD_SELECTED);
			break;
		}
	}

	/**
	 * Request code used to recognise the result from the selected-foods screen.
	 */
	public int LOOK_FOOD_SELECTED = 1000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On an OK result this screen returns its own current values, the same as save; the extras
		// of the returned Intent are not read.
		if (LOOK_FOOD_SELECTED == requestCode && RESULT_OK == resultCode) {
			Intent intent = new Intent();
			intent.putExtra("totalItem", totalItem.toString());
			intent.putExtra("foodCaluri", dakashu.getText().toString());
			intent.putExtra("tempList", (Serializable) tempList);
			this.setResult(RESULT_OK, intent);
			finish();
		}

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
