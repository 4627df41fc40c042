/*
 * Holds the personal-center tabs, a course page and a club page, in an UnScrollPager, with two
 * text tabs and a bottom line moved by a MyOnPageChangeListener. The chosen tab lives in the
 * static SquareFragment.selectChildItem: onCreateView and onResume read it, and tab clicks write
 * it, so it outlives this fragment's views.
 */
package com.ralnevo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

/**
 * @ClassName: MyFragment
 * @Description: 个人中心
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

	private TextView course, club;
	public static int currIndex = 0;
	private UnScrollPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private FragmentManager mFm;
	private ImageView iv_bottom_line;
	/**
	 * Moves the bottom line; its onPageSelected is also called by hand each time the page is set
	 * from code.
	 */
	private MyOnPageChangeListener mypageChanger;
	/**
	 * When true, onResume leaves the tabs as they are instead of restoring them from
	 * selectChildItem.
	 */
	public static boolean isBack = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must come first because initViewPager marks the course and club tabs, and the
		// listener must exist before initViewPager calls onPageSelected on it.
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		initView(view);
		mypageChanger = new MyOnPageChangeListener("MyFragment");
		mypageChanger.InitWidth(iv_bottom_line, getActivity());
		initViewPager(view);
		return view;
	}

	private void initViewPager(View v) {
		mPager = (UnScrollPager) v.findViewById(R.id.bnav_rg_enlargeroadmap_progress);
		mPager.setSlipping(false);
		fragmentsList = new ArrayList<Fragment>();
		MyCourseFragment courseFragment = new MyCourseFragment();
		MyClubFragment clubFragment = new MyClubFragment();
		fragmentsList.add(courseFragment);
		fragmentsList.add(clubFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
		mPager.setCurrentItem(SquareFragment.selectChildItem);
		mypageChanger.onPageSelected(SquareFragment.selectChildItem);
		// Both branches attach the same listener; only which tab is highlighted differs.
		if (SquareFragment.selectChildItem == 0) {
			course.setSelected(true);
			club.setSelected(false);
			mPager.setOnPageChangeListener(mypageChanger);
		} else {
			course.setSelected(false);
			club.setSelected(true);
			mPager.setOnPageChangeListener(mypageChanger);
		}
	}

	private void initView(View view) {
		course = (TextView) view.findViewById(R.id.bnav_rg_enlargeroadmap_carpos_image);
		club = (TextView) view.findViewById(R.id.club);
		iv_bottom_line = (ImageView) view.findViewById(R.id.iv_bottom_line);
		course.setOnClickListener(this);
		club.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each click stores its index in the shared static first, so a later onResume shows the
		// same page.
		switch (view.getId()) {
		case R.id.bnav_rg_enlargeroadmap_carpos_image:
			SquareFragment.selectChildItem = 0;
			mypageChanger.onPageSelected(SquareFragment.selectChildItem);
			mPager.setCurrentItem(0);
			course.setSelected(true);
			club.setSelected(false);
			break;
		case R.id.club:
			SquareFragment.selectChildItem = 1;
			mypageChanger.onPageSelected(SquareFragment.selectChildItem);
			mPager.setCurrentItem(1);
			course.setSelected(false);
			club.setSelected(true);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isBack) {
			mPager.setCurrentItem(SquareFragment.selectChildItem);
			mypageChanger.onPageSelected(SquareFragment.selectChildItem);
			// Any value other than 0 shows the club tab and is stored back as 1; for example 2
			// becomes 1.
			if (SquareFragment.selectChildItem == 0) {
				SquareFragment.selectChildItem = 0;
				course.setSelected(true);
				club.setSelected(false);
			} else {
				SquareFragment.selectChildItem = 1;
				course.setSelected(false);
				club.setSelected(true);
			}
		}
	}

}
