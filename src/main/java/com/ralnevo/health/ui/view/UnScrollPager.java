package com.ralnevo.health.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @类名：UnScrollPager
 * @内容摘要：滑动切换的
 */
public class UnScrollPager extends ViewPager {

	// flag to judge that this ViewPager is unScroll or Scroll
	private boolean isSlipping = true;

	public UnScrollPager(Context context) {
		super(context);
	}

	public UnScrollPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// here it is important to override the two methods below to prevent
	// scroll the left or right
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false when paging is off means the pager neither intercepts nor consumes
		// swipes, so touches go to the child views.
		if (!isSlipping)
			return false;
		else
			return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isSlipping)
			return false;
		else
			return super.onTouchEvent(event);
	}

	// set the iSlipping value to control the UnScrollPager scroll or unscroll
	public void setSlipping(boolean isSlipping) {
		// Read on the next touch event; the current page is left as it is.
		this.isSlipping = isSlipping;
	}

}
