/*
 * Shows a goal weight and a weight line chart, and lets the user change the goal through a popup.
 * The goal comes from the "goalWeight" extra and falls back to 50. LineViewUtil draws the chart
 * into line_area. Tapping the goal opens ModifyGoalWeightPop, whose Handler reply updates the
 * number shown.
 */
package com.ralnevo.health.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.popupwindow.ModifyGoalWeightPop;
import com.ralnevo.health.utils.LineViewUtil;

/**
 * 修改体重
 *
 */
public class AddGoalActivity extends BaseActivity implements View.OnClickListener{
	private TextView backtoday;
	private TextView goalWeight;
	private ModifyGoalWeightPop pop;
	private RelativeLayout line_area;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_goal);
		findView();
		fillBaseInfo();
		fillWeightData();
	}
	
	private void fillBaseInfo(){
		String goalWeightStr = getIntent().getStringExtra("goalWeight");
		// TextUtils.isEmpty covers both a missing extra and an empty string, so either case shows
		// the default of 50.
		if(!TextUtils.isEmpty(goalWeightStr)){
			goalWeight.setText(goalWeightStr);
		}else{
			goalWeight.setText("50");
		}
	}
	
	private void fillWeightData(){
		new LineViewUtil(line_area).showLineView(getBaseContext());
	}

	private void findView() {
		initActionBar("体重");
		
		line_area = (RelativeLayout) findViewById(R.id.line_area);
		
		goalWeight = (TextView) findViewById(R.id.goalWeight);
		
		backtoday = (TextView) findViewById(R.id.backtoday);
		
		backtoday.setOnClickListener(this);
		goalWeight.setOnClickListener(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.goalWeight:
			pop = new ModifyGoalWeightPop();
			pop.showPopup(goalWeight, new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// A what of 1 carries the entered value in arg1; a zero or negative value
					// leaves the text unchanged.
					case 1:
						int currentEnter = msg.arg1;
						if (currentEnter > 0) {
							// view is the goalWeight TextView that was clicked, so the new value
							// replaces the goal text directly.
							TextView goalweight = (TextView) view;
							goalweight.setText(String.valueOf(currentEnter));
						}
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}

			});

			break;
		default:
			break;
		}
	}
}
