package com.ralnevo.health.ui.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Label setters take the text shown for each pull state; the drawable and typeface setters apply
 * to the whole layout.
 */
public interface ILoadingLayout {
	
	public void setPullLabel(CharSequence pullLabel);
	
	public void setRefreshingLabel(CharSequence refreshingLabel);
	
	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setLastUpdatedLabel(CharSequence label);
	
	/**
	 * Set Loading Drawable to be used in this Layout.
	 * 
	 * @param drawable - Drawable to display
	 */
	public void setLoadingDrawable(Drawable drawable);
	
	/**
	 * Set Typeface of Text Views in this Layout.
	 * 
	 * @param tf - New Typeface to use.
	 */
	public void setTextTypeface(Typeface tf);

}
