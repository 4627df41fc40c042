/*
 * Shows one picture full-screen with text tags overlaid and closes when the picture is tapped.
 * findView must run before fillData because it stores the display width in screenWidth, which
 * fillData uses both to size the views and to place the tags. The picture URL is
 * ConstUtil.qiniu_picUrl plus the "picUrl" extra, and nothing is loaded or tagged when that extra
 * is empty.
 */
package com.ralnevo.health.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.PictureTagLayout2;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.List;
import java.util.Map;

public class ShowBigPicActivity extends Activity implements View.OnClickListener {
	private RoundCornerSmartImageView punchPicture;
	private PictureTagLayout2 layout_tag_image;
	/**
	 * Static, so it is shared by all instances and overwritten on each onCreate.
	 */
	static int screenWidth = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_bigpic);
		findView();
		fillData();
	}

	private void findView() {
		layout_tag_image = (PictureTagLayout2) findViewById(R.id.layout_tag_image);
		punchPicture = (RoundCornerSmartImageView) findViewById(R.id.punchPicture);
		punchPicture.setOnClickListener(this);
		// 获得屏幕的宽度
		WindowManager wm = (WindowManager) getSystemService(this.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
	}

	private void fillData() {
		String picUrl = getIntent().getStringExtra("picUrl");
		String type = getIntent().getStringExtra("type");
		if (!TextUtils.isEmpty(picUrl)) {
			// Without a "type" extra, the picture and the tag layout are forced to a square as
			// wide as the screen, e.g. 1080 x 1080 px. The same params object is given to both
			// views. With a "type" extra, the layout's own size is kept.
			if(TextUtils.isEmpty(type)){
				ViewGroup.LayoutParams params = punchPicture.getLayoutParams();
				params.width = screenWidth;
				params.height = screenWidth;
				punchPicture.setLayoutParams(params);
				layout_tag_image.setLayoutParams(params);
			}
			punchPicture.setImageUrl(ConstUtil.qiniu_picUrl + picUrl,
					ImageCacheManager.getInstance().getImageLoader());

			String picTag = getIntent().getStringExtra("picTag");
			if (!TextUtils.isEmpty(picTag)) {
				// picTag is read as a JSON array of objects with tagX, tagY and tagText fields. An
				// empty array adds nothing.
				List<Map<String, String>> pictagAry = (List<Map<String, String>>) JSONArray
						.parse(picTag);
				if (pictagAry != null && pictagAry.size() > 0) {
					for (int i = 0; i < pictagAry.size(); i++) {
						// 标签属性
						Map<String, String> map = pictagAry.get(i);
						double widthX = Double.parseDouble(StringTrimUtil
								.stringTrimUtil(map.get("tagX")));// 标签x坐标

						double heightY = Double.parseDouble(StringTrimUtil
								.stringTrimUtil(map.get("tagY")));// 标签y坐标

						// Both coordinates are fractions scaled by the screen width, not the
						// height: with a width of 1080, a tagX of "0.25" and a tagY of "0.5" put
						// the tag at (270, 540). A value parseDouble cannot read throws
						// NumberFormatException.
						layout_tag_image.addItem(screenWidth * widthX,
								screenWidth * heightY,
								StringTrimUtil
										.stringTrimUtil(map.get("tagText")));
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.punchPicture:
			finish();
			// Applied right after finish so the closing uses the viewer's own exit animations.
			overridePendingTransition(R.anim.imageviewer_page_state,
					R.anim.imageviewer_sacle_close);
			break;
		}
	}
}
