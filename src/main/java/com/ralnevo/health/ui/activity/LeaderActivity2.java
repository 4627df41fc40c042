/*
 * Second lead-in step: three NumberPickers collect height and weight, which are stored as strings
 * in the "LEAD_DATA" preferences before the flow moves on to LeaderActivity3. Values already saved
 * there are loaded into the pickers when the page is built. They are loaded again when
 * LeaderActivity3 returns RESULT_OK for request code 1000. The saved gender picks a man or woman
 * image. Weight is split into a whole part and one decimal digit, so 65.3 is kept as "65" and "3".
 * Each button saves all three picker values before it leaves the page.
 */
package com.ralnevo.health.ui.activity;

import android.app.Activity;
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

public class LeaderActivity2 extends Activity implements View.OnClickListener {
	private NumberPicker heightPicker;// 身高
	private NumberPicker weightPicker;// 体重
	/**
	 * Holds the digit after the decimal point, 0..9; LeaderFinish joins it to the whole part, so
	 * 65 and 3 give 65.3.
	 */
	private NumberPicker weightdotPicker;// 体重小数点
	private TextView preBtn, nextbtn;
	private ImageView yourheight_img;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Values last read from preferences; used only to seed the pickers.
	 */
	private String height, weight, weightdot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lead_page2);
		findView();
	}

	private void findView() {
		yourheight_img = (ImageView) findViewById(R.id.yourheight_img);
		preBtn = (TextView) findViewById(R.id.preBtn);
		nextbtn = (TextView) findViewById(R.id.nextbtn);
		heightPicker = (NumberPicker) findViewById(R.id.heightSpinner);
		// Range 90..250, with 170 shown when nothing has been saved yet.
		heightPicker.setMaxValue(250);
		heightPicker.setMinValue(90);
		heightPicker.setValue(170);// 设置初始值
		heightPicker.setFocusable(true);
		heightPicker.setFocusableInTouchMode(true);

		weightPicker = (NumberPicker) findViewById(R.id.weightSpinner);
		weightPicker.setMaxValue(400);
		weightPicker.setMinValue(0);
		weightPicker.setValue(50);
		weightPicker.setFocusable(true);
		weightPicker.setFocusableInTouchMode(true);

		weightdotPicker = (NumberPicker) findViewById(R.id.weightdot);
		weightdotPicker.setMaxValue(9);
		weightdotPicker.setMinValue(0);
		weightdotPicker.setValue(0);
		weightdotPicker.setFocusable(true);
		weightdotPicker.setFocusableInTouchMode(true);

		preBtn.setOnClickListener(this);
		nextbtn.setOnClickListener(this);
		// This file is shared with the later lead pages.
		sp = getSharedPreferences("LEAD_DATA", MODE_PRIVATE);
		editor = sp.edit();

		// Only a stored "1" selects the man image; an empty or any other value shows the woman
		// image.
		String gender = sp.getString("gender", "");
		height = sp.getString("height", "");
		weight = sp.getString("weight", "");
		weightdot = sp.getString("weightdot", "");
		if (!TextUtils.isEmpty(gender) && "1".equals(gender)) {
			yourheight_img.setImageResource(R.drawable.lead_youheight_man);
		} else {
			yourheight_img.setImageResource(R.drawable.lead_youheight_woman);
		}
		// Saved values replace the defaults set above; they were written from getValue(), so
		// Integer.valueOf parses them.
		if (!TextUtils.isEmpty(height)) {
			heightPicker.setValue(Integer.valueOf(height));
		}
		if (!TextUtils.isEmpty(weight)) {
			weightPicker.setValue(Integer.valueOf(weight));
		}
		if (!TextUtils.isEmpty(weightdot)) {
			weightdotPicker.setValue(Integer.valueOf(weightdot));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 is the request code used when starting LeaderActivity3, whose back button saves and
		// returns RESULT_OK, so this reloads the shared preferences.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			// Unlike findView, a missing gender defaults to "1" here, so the man image is shown.
			String gender = sp.getString("gender", "1");
			weight = sp.getString("weight", "");
			height = sp.getString("height", "");
			if (!TextUtils.isEmpty(weight)) {
				weightPicker.setValue(Integer.valueOf(weight));
			}

			if (!TextUtils.isEmpty(height)) {
				heightPicker.setValue(Integer.valueOf(height));
			}
			if (!TextUtils.isEmpty(gender) && "1".equals(gender)) {
				yourheight_img
						.setImageResource(R.drawable.lead_youheight_man);
			} else {
				yourheight_img
						.setImageResource(R.drawable.lead_youheight_woman);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preBtn:
			// Saving on back means findView restores this choice when the page is opened again.
			editor.putString("height",
					heightPicker.getValue() + "");
			editor.putString("weight",
					weightPicker.getValue() + "");
			editor.putString("weightdot",
					weightdotPicker.getValue() + "");
			// commit() writes synchronously, so the next page reading "LEAD_DATA" in its onCreate
			// sees these values.
			editor.commit();
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.nextbtn:
			if ((TextUtils.isEmpty(weightPicker.getValue()
					+ ""))) {
				MessageUtils.showToast("请输入您的体重");
				return;
			}
			String rex = "^[0-9]+\\.{0,1}[0-9]{0,1}$";
			if (!(weightPicker.getValue()
					+ "").matches(rex)) {
				MessageUtils.showToast("请输入正确的体重");
				return;
			}

			if ((TextUtils.isEmpty(heightPicker.getValue()
					+ ""))) {
				MessageUtils.showToast("请输入您的高度");
				return;
			}
			Intent nextintent = new Intent(LeaderActivity2.this,
					LeaderActivity3.class);
			editor.putString("height",
					heightPicker.getValue() + "");
			editor.putString("weight",
					weightPicker.getValue() + "");
			editor.putString("weightdot",
					weightdotPicker.getValue() + "");
			editor.commit();
			// Request code 1000 routes the return through onActivityResult above.
			startActivityForResult(nextintent, 1000);
			break;

		default:
			break;
		}

	}

}
