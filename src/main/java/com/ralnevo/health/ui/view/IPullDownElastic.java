package com.ralnevo.health.ui.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Contract for the pull-down header. The four state ints are the only values changeElasticState is
 * meant to take, but plain int constants let any number through. The show methods take
 * View.VISIBLE or View.GONE, not a boolean.
 */
public interface IPullDownElastic {
	/*
	 * 列表界面四种状态
	 */
	// 显示“释放刷新”状态
	static final int RELEASE_To_REFRESH = 0;
	// 显示“下拉刷新”状态
	static final int PULL_To_REFRESH = 1;
	// 显示“正在刷新...”状态
	static final int REFRESHING = 2;
	// 显示刷新完成状态
    static final int DONE = 3;
	
	/**
	 * 管理下拉控件本身的状态<br>
	 * 分别为：RELEASE_To_REFRESH，PULL_To_REFRESH，REFRESHING，DONE
	 * @param state
	 * @param backParent 是否要求返回去刷新了
	 */
	public void changeElasticState(int state, boolean backParent);

	/**
	 *  弹性控件高度，松开刷新时会滚回这个高度，下拉回弹时也回到这个高度。
	 * @return 单位px
	 */
	public int getElasticHeight();
	
	/**
	 * 得到下拉控件本身
	 */
	public View getElasticLayout();
	
	/**
	 * 设置箭头提示文字
	 * @param pullTips
	 */
	public void setTips(String pullTips);
	
	/**
	 * 设置上次更新时间,
	 * 可以调用showLastUpdate(int)来显示这一行。
	 */
	public void setLastUpdateText(String lastupdate);
	
	/**
	 * 设置箭头是否可见
	 * @param iconVisible 传View.VISIBLE为可见，传View.GONE为不可见
	 */
	public void showArrow(int iconVisible);
	
	/**
	 * 设置进度条是否可见
	 * @param progressVisible 传View.VISIBLE为可见，传View.GONE为不可见
	 */
	public void showProgressBar(int progressVisible);
	
	/**
	 * 设置上次更新时间是否可见
	 * @param lastupdateVisible 传View.VISIBLE为可见，传View.GONE为不可见
	 */
	public void showLastUpdate(int lastupdateVisible);
	
	/**
	 * 按顺序执行动画。
	 * @param animation always new a new Animation.
	 */
	public void startAnimation(Animation animation);
	
	/**
	 * 清除动画效果。
	 */
	public void clearAnimation();
	
}
