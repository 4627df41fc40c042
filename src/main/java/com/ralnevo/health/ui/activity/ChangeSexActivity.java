/*
 * Returns the picked gender at once: each of the two labels calls backWithGender with its code,
 * which sets the result and finishes.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnevo.health.R;

/**
 * 修改性别：UserInfoActivity 以 startActivityForResult 打开，选择后以 RESULT_OK 返回 "gender"，
 * "1" 男，"0" 女
 */
public class ChangeSexActivity extends BaseActivity implements View.OnClickListener {

	private TextView man;
	private TextView woman;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_sex);
		findView();
	}

	private void findView() {
		initActionBar("性别");
		man = (TextView) findViewById(R.id.man);
		woman = (TextView) findViewById(R.id.woman);
		man.setOnClickListener(this);
		woman.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.man:
			backWithGender("1");
			break;
		case R.id.woman:
			backWithGender("0");
			break;
		default:
			break;
		}
	}

	/**
	 * Leaving by the back or home button sets no result, so the caller gets RESULT_CANCELED and
	 * keeps its old value.
	 */
	private void backWithGender(String gender) {
		Intent data = new Intent();
		data.putExtra("gender", gender);
		setResult(RESULT_OK, data);
		finish();
	}
}
