package com.ralnevo.health.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevo.health.R;
import com.ralnevo.health.ui.view.SettingBarPopupWindow;
import com.ralnevo.health.utils.Utils;

import io.rong.imkit.view.ActionBar;
import io.rong.imlib.RongIMClient;

public class GroupCourseActivity extends BaseActivity implements SettingBarPopupWindow.onSettingItemClickListener {
    /**
     * Same object as this, kept for the listeners' Intents and inflation.
     */
    Context ctx;
    ActionBar mActionBar;
    private SettingBarPopupWindow mBarPopupWindow;
    String courseid;
    String courseName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null intent returns before any layout is set.
        if (intent == null){
            Utils.toast("参数为空");
            return;
        }
        ctx = this;
        // initView runs first so mBarPopupWindow exists before the menu button can show it.
        initView();
        courseid = intent.getStringExtra("courseid");
        courseName = intent.getStringExtra("coursename");

        getIntent().setData(Uri.parse("rong://" + getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(RongIMClient.ConversationType.GROUP.getName().toLowerCase())
                .appendQueryParameter("targetId", courseid)
                .appendQueryParameter("title", courseName).build());

        setContentView(R.layout.activity_group_session);
        mActionBar = (ActionBar) findViewById(R.id.rc_actionbar);
        mActionBar.getTitleTextView().setText(courseName);
        mActionBar.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View courseView = findViewById(R.id.tv_course);
        courseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The course detail opens only when a course id was passed.
                if (!TextUtils.isEmpty(courseid)){
                    Intent intent = new Intent(ctx, MyCourseDetailActivity.class);
                    intent.putExtra("courseid", courseid);
                    startActivity(intent);
                }
            }
        });

        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated against the action bar for its layout params, but attached separately by
        // addView.
        View menuButton = inflater.inflate(R.layout.ui_item_image, mActionBar, false);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The y offset is the action bar height plus the status bar height, so the popup
                // sits just below the bar at the top right.
                int y = mActionBar.getHeight() + Utils.getStatusBarHeight(ctx);
                mBarPopupWindow.showAtLocation(mActionBar, Gravity.RIGHT | Gravity.TOP, 0, y);
            }
        });
        mActionBar.addView(menuButton);
    }

    @Override
    public void onPunchinClick() {
        Intent intent = new Intent(ctx, TrainPunchinActivity.class);
        // Both popup callbacks pass the course id read in onCreate.
        intent.putExtra("courseid", courseid);
        startActivity(intent);
    }

    @Override
    public void onSettingClick() {
        Intent intent = new Intent(ctx, TrainInfoActivity.class);
        intent.putExtra("courseid", courseid);
        startActivity(intent);
    }

    private void initView() {
        mBarPopupWindow = new SettingBarPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mBarPopupWindow.setOnSettingItemClickListener(this);
    }
}
