/*
 * Third lead-in step: pickers set a goal weight (whole part plus one decimal digit) and a
 * duration. The values are saved as strings into the shared "LEAD_DATA" preferences, and then
 * LeaderFinish opens. Stored values are loaded into the pickers when the page is built. The goal
 * weight is loaded again when a started activity returns RESULT_OK for request 1000. The gender
 * saved by earlier steps selects a man or woman goal image. The back button saves and returns
 * RESULT_OK, which makes LeaderActivity2 reload its own values.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.utils.MessageUtils;

import net.simonvt.numberpicker.NumberPicker;

public class LeaderActivity3 extends EntryBaseActivity implements
		View.OnClickListener {
	/**
	 * Whole part of the goal weight, 0..250, starting at 50.
	 */
	private NumberPicker goalweight;// 目标体重
	private NumberPicker goalweightdot;// 目标体重的点
	/**
	 * Range 0..100, starting at 1; stored under "duration" and sent unchanged by LeaderFinish.
	 */
	private NumberPicker duration;// 时长
	private TextView preBtn, nextBtn;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private ImageView yourheight_img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lead_page3);
		findView();
	}

	private void findView() {
		yourheight_img = (ImageView) findViewById(R.id.yourheight_img);
		preBtn = (TextView) findViewById(R.id.preBtn);
		nextBtn = (TextView) findViewById(R.id.nextBtn);

		goalweight = (NumberPicker) findViewById(R.id.goalweight);
		goalweight.setMaxValue(250);
		goalweight.setMinValue(0);
		goalweight.setValue(50);
		goalweight.setFocusable(true);
		goalweight.setFocusableInTouchMode(true);

		goalweightdot = (NumberPicker) findViewById(R.id.goalweightdot);
		goalweightdot.setMaxValue(9);
		goalweightdot.setMinValue(0);
		goalweightdot.setValue(0);
		goalweightdot.setFocusable(true);
		goalweightdot.setFocusableInTouchMode(true);

		duration = (NumberPicker) findViewById(R.id.duration);
		duration.setMaxValue(100);
		duration.setMinValue(0);
		duration.setValue(1);
		duration.setFocusable(true);
		duration.setFocusableInTouchMode(true);

		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		// Same preferences file as the other lead pages, so values from earlier steps such as
		// gender are visible here.
		sp = getSharedPreferences("LEAD_DATA", MODE_PRIVATE);
		editor = sp.edit();
		String goalweight_str = sp.getString("goalweight", "");
		// Only non-empty saved values replace the picker defaults; they came from getValue(), so
		// Integer.valueOf parses them.
		if (!TextUtils.isEmpty(goalweight_str)) {
			goalweight.setValue(Integer.valueOf(goalweight_str));
		}
		String goalweightdot_str = sp.getString("goalweightdot", "");
		if (!TextUtils.isEmpty(goalweightdot_str)) {
			goalweightdot.setValue(Integer.valueOf(goalweightdot_str));
		}

		String duration_str = sp.getString("duration", "");
		if (!TextUtils.isEmpty(duration_str)) {
			duration.setValue(Integer.valueOf(duration_str));
		}

		String gender_str = sp.getString("gender", "");
		// Gender "1" picks the man image; empty or any other value picks the woman image.
		if ("1".equals(gender_str)) {
			yourheight_img.setImageResource(R.drawable.lead_yougoalheight_man);
		} else {
			yourheight_img
					.setImageResource(R.drawable.lead_yougoalheight_woman);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads goal weight, its decimal digit and gender only; the duration picker keeps its
		// current value.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			String goalweight_str = sp.getString("goalweight", "");
			String goalweightdot_str = sp.getString("goalweightdot", "");
			if (!TextUtils.isEmpty(goalweight_str)) {
				goalweight.setValue(Integer.valueOf(goalweight_str));
			}
			if (!TextUtils.isEmpty(goalweightdot_str)) {
				goalweightdot.setValue(Integer.valueOf(goalweightdot_str));
			}

			String gender_str = sp.getString("gender", "");

			if ("1".equals(gender_str)) {
				yourheight_img
						.setImageResource(R.drawable.lead_yougoalheight_man);
			} else {
				yourheight_img
						.setImageResource(R.drawable.lead_yougoalheight_woman);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextBtn:
			if (TextUtils.isEmpty(goalweight.getValue() + "")) {
				MessageUtils.showToast("请输入目标体重");
				return;
			}
			String rex = "^[0-9]+\\.{0,1}[0-9]{0,1}$";
			if (!(goalweight.getValue() + "").matches(rex)) {
				MessageUtils.showToast("请输入正确的体重");
				return;
			}
			if ((TextUtils.isEmpty(duration.getValue() + ""))) {
				MessageUtils.showToast("请输入时长");
				return;
			}
			Intent nextintent = new Intent(LeaderActivity3.this,
					LeaderFinish.class);
			// Saved with commit() before startActivityForResult, so LeaderFinish sees them.
			// LeaderFinish reads all lead values once, in its findView.
			editor.putString("goalweight", goalweight.getValue()
					+ "");
			editor.putString("duration", duration.getValue()
					+ "");
			editor.putString("goalweightdot",
					goalweightdot.getValue() + "");
			editor.commit();
			startActivityForResult(nextintent, 1000);
			break;

		// Back also saves, so this page restores the selection when reopened. RESULT_OK lets
		// LeaderActivity2 refresh its pickers.
		case R.id.preBtn:
			editor.putString("goalweight",
					goalweight.getValue() + "");
			editor.putString("duration", duration.getValue()
					+ "");
			editor.putString("goalweightdot",
					goalweightdot.getValue() + "");
			editor.commit();
			setResult(RESULT_OK);
			finish();
			break;

		}
	}
}
