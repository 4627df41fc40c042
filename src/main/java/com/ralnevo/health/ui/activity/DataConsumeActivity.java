/*
 * Shows a static page titled "热量解释" (calorie explanation) from a fixed layout.
 */
package com.ralnevo.health.ui.activity;

import android.os.Bundle;

import com.ralnevo.health.R;

/**
 * 热量解释页面
 */
public class DataConsumeActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_dataconsume);
        initActionBar("热量解释");
    }
}
