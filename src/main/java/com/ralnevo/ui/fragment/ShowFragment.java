/*
 * Hosts three child pages in a pager behind a row of tab labels: recommend at index 0, lastest at
 * 1 and punchin at 2. onCreateView finds the labels before building the page-change listener,
 * which needs the bottom line image, and the pager starts on page 0. Tab clicks mark their label
 * and move the pager. A static type set elsewhere makes onResume jump once to page 1 or 2.
 */
package com.ralnevo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.adapter.MyFragmentPagerAdapter;
import com.ralnevo.health.ui.view.UnScrollPager;
import com.ralnevo.health.utils.MyOnPageChangeListener;

import java.util.ArrayList;

public class ShowFragment extends BaseFragment {
	/** ViewPager */
	private UnScrollPager mPager;
	/** 页面 */
	private ArrayList<Fragment> fragmentsList;
	/** imageView横线 */
	private ImageView iv_bottom_line;
	/** textView */
	private TextView recommend, lastest, punchin;
	/** viewPager页面切换监听 */
	private MyOnPageChangeListener mypageChanger;
	public static int currIndex = 0;
	private RecommendFragment recommendFragment;
	/** 标记从哪个页面过来的 */
	public static String type = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获得视图
		View v = inflater.inflate(R.layout.show_fragment, container, false);
		// 初始化TextView组建
		initTextView(v);
		mypageChanger = new MyOnPageChangeListener("ShowFragment");
		// InitWidth uses iv_bottom_line, so initTextView must run first.
		mypageChanger.InitWidth(iv_bottom_line, getActivity());
		// 初始化viewPager
		initViewPager(v);
		return v;
	}

	@Override
	public void onResume() {
		// A type of "3" selects punchin (page 2) and "1" selects lastest (page 1); any other
		// value, including empty, leaves the current page as it is.
		super.onResume();
		// 根据来源标记切换到对应页面
		if (!TextUtils.isEmpty(type) && "3".equals(type)) {
			lastest.setSelected(false);
			recommend.setSelected(false);
			punchin.setSelected(true);
			mPager.setCurrentItem(2);
			// Clearing type makes the jump happen only once; a later resume keeps whatever page
			// the user chose.
			type = "";
		} else if (!TextUtils.isEmpty(type) && "1".equals(type)) {
			lastest.setSelected(true);
			recommend.setSelected(false);
			punchin.setSelected(false);
			mPager.setCurrentItem(1);
			type = "";
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		headerLayout.showTitle(R.string.show);
	}

	/** 初始化TextView */
	private void initTextView(View v) {
		lastest = (TextView) v.findViewById(R.id.lastest);
		recommend = (TextView) v.findViewById(R.id.recommend);
		punchin = (TextView) v.findViewById(R.id.punchin);
		iv_bottom_line = (ImageView) v.findViewById(R.id.iv_bottom_line);
		recommend.setOnClickListener(new MyOnClickListener(0));
		lastest.setOnClickListener(new MyOnClickListener(1));
		punchin.setOnClickListener(new MyOnClickListener(2));
	}

	/** 初始化viewPager */
	private void initViewPager(View v) {
		mPager = (UnScrollPager) v.findViewById(R.id.bnav_rg_enlargeroadmap_progress);
		mPager.setSlipping(false);
		fragmentsList = new ArrayList<Fragment>();
		LastestFragment lastestFragment = new LastestFragment();
		recommendFragment = new RecommendFragment();
		PunchinFragment punchinFragment = new PunchinFragment();
		// The add order sets the pager indices that MyOnClickListener and onResume rely on:
		// recommend 0, lastest 1, punchin 2.
		fragmentsList.add(recommendFragment);
		fragmentsList.add(lastestFragment);
		fragmentsList.add(punchinFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(mypageChanger);
		// The listener is attached after setCurrentItem(0), so it is called by hand here to place
		// the bottom line under page 0.
		mypageChanger.onPageSelected(0);
		recommend.setSelected(true);
		lastest.setSelected(false);
		punchin.setSelected(false);
	}

	/**
	 * 标签点击监听，切换ViewPager页面
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager index this label switches to. Values 0, 1 and 2 also choose which label is marked
		 * selected; any other value only moves the pager.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			if (index == 0) {// 推荐
				recommend.setSelected(true);
				lastest.setSelected(false);
				punchin.setSelected(false);
				if (recommendFragment != null) {
					// Calls the recommend page's onResume directly, so tapping its tab reruns that
					// page's resume work even when the page is already showing.
					recommendFragment.onResume();
				}
			} else if (index == 1) {// 最新
				recommend.setSelected(false);
				lastest.setSelected(true);
				punchin.setSelected(false);
			} else if (index == 2) {// 打卡
				lastest.setSelected(false);
				recommend.setSelected(false);
				punchin.setSelected(true);
			}
			mPager.setCurrentItem(index);
		}
	}

}
