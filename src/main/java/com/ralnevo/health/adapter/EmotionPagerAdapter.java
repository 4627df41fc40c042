/*
 * Pages a given list of emotion views, with all behaviour inherited.
 */
package com.ralnevo.health.adapter;

import android.view.View;

import java.util.List;

public class EmotionPagerAdapter extends BasePagerAdapter {
	public EmotionPagerAdapter(List<View> views) {
		super(views);
	}
}
