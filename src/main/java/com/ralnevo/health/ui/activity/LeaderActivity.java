/*
 * Runs the first guide step. onCreate shows the saved or default gender and birthday, and the two
 * gender labels toggle the choice held in gender. The next button writes both values to LEAD_DATA
 * before opening LeaderActivity2 for request 1000. When that step returns RESULT_OK, the page
 * rereads the preferences and shows whatever they then hold.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralnevo.health.R;

/**
 * First guide page of a new user: picks gender and birthday and keeps them in the LEAD_DATA
 * preferences, which the later guide pages read back.
 */
public class LeaderActivity extends EntryBaseActivity implements View.OnClickListener {
	private TextView manBtn, womanBtn;
	private DatePicker birthdayPicker;
	private SharedPreferences sp;
	private String gender;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lead_page1);
		manBtn = (TextView) findViewById(R.id.manBtn);
		womanBtn = (TextView) findViewById(R.id.womanBtn);
		birthdayPicker = (DatePicker) findViewById(R.id.birthdayPicker);
		manBtn.setOnClickListener(this);
		womanBtn.setOnClickListener(this);
		findViewById(R.id.nextbtn).setOnClickListener(this);
		sp = getSharedPreferences("LEAD_DATA", MODE_PRIVATE);
		showSaved();
	}

	/** 回到本页时按已存的值显示 */
	private void showSaved() {
		// With nothing stored, the defaults are gender "1" and 1990-01-01.
		setGender(sp.getString("gender", "1"));
		String[] birthday = sp.getString("birthday", "1990-01-01").split("-");
		// DatePicker months count from 0, so the stored month is lowered by one; for example
		// "1990-03-15" shows March 15.
		birthdayPicker.updateDate(Integer.valueOf(birthday[0]), Integer.valueOf(birthday[1]) - 1, Integer.valueOf(birthday[2]));
	}

	private void setGender(String value) {
		gender = value;
		manBtn.setSelected("1".equals(value));
		// Any value other than "1" selects the woman label.
		womanBtn.setSelected(!"1".equals(value));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			showSaved();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manBtn:
			setGender("1");
			break;
		case R.id.womanBtn:
			setGender("0");
			break;
		case R.id.nextbtn:
			// The month index is raised back to 1-12 and zero-padded: year 1990, index 2 and day 5
			// give "1990-03-05", the form showSaved splits. commit writes synchronously, so the
			// values are saved before the next screen starts.
			sp.edit().putString("gender", gender)
					.putString("birthday", String.format("%04d-%02d-%02d", birthdayPicker.getYear(),
							birthdayPicker.getMonth() + 1, birthdayPicker.getDayOfMonth()))
					.commit();
			startActivityForResult(new Intent(this, LeaderActivity2.class), 1000);
			break;
		}
	}
}
