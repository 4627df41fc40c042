/*
 * Shows the notify-setting layout under a titled action bar and stores the courseid extra from the
 * intent in a public field.
 */
package com.ralnevo.health.ui.activity;

import android.os.Bundle;

import com.ralnevo.health.R;

public class GroupSettingActivity extends BaseActivity {

    public String courseid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_setting);
        initActionBar("营设置");
        courseid = getIntent().getStringExtra("courseid");
    }
}
