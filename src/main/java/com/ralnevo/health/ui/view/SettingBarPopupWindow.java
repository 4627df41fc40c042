/*
 * Shows a popup of two tappable text rows inflated from the tool_setting layout and turns each tap
 * into a callback on a caller-supplied listener. initViews looks up the two rows and initEvents
 * registers this class as their click handler, so initViews has to run first or initEvents
 * dereferences null fields.
 */
package com.ralnevo.health.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralnevo.health.R;

public class SettingBarPopupWindow extends BasePopupWindow implements View.OnClickListener {
	private onSettingItemClickListener mOnSettingItemClickListener;

	private TextView tv_stu_punchin;
	private TextView tv_setting;

	public SettingBarPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.tool_setting, null), width, height);
	}

	@Override
	public void initViews() {
		tv_stu_punchin = (TextView) findViewById(R.id.tv_stu_punchin);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
	}

	@Override
	public void initEvents() {
		tv_stu_punchin.setOnClickListener(this);
		tv_setting.setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	@Override
	public void onClick(View v) {
		// Only the two registered row ids reach here; each one forwards to the matching listener
		// method when a listener is set.
		switch (v.getId()) {
			case R.id.tv_stu_punchin:
                if (mOnSettingItemClickListener != null) {
                    mOnSettingItemClickListener.onPunchinClick();
                }
                break;
			case R.id.tv_setting:
				if (mOnSettingItemClickListener != null) {
					mOnSettingItemClickListener.onSettingClick();
				}
				break;
		}
        // Runs after either branch, so every tap closes the popup whether or not a listener
        // exists.
        dismiss();
	}

	public interface onSettingItemClickListener {
        public void onPunchinClick();
        public void onSettingClick();
	}

    /**
     * Sets the onSettingItemClickListener. Passing null only stops
     * callbacks; clicks still dismiss the popup.
     */
    public void setOnSettingItemClickListener(onSettingItemClickListener listener) {
        this.mOnSettingItemClickListener = listener;
    }
}
