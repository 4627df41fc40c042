/*
 * Hosts the course list and the club list as two child pages of a pager and keeps two tab labels
 * and a bottom indicator line in step with the selected page. The selected index lives in the
 * static SquareFragment.selectChildItem, 0 for courses and 1 for clubs. onCreateView, tab clicks
 * and onResume read or write it, then set the pager page, call the page-change listener directly
 * and flip the labels' selected state. onCreateView must run initView first, because the indicator
 * setup and the pager setup use the views it finds.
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

public class AllFragment extends BaseFragment implements View.OnClickListener {
	private ArrayList<Fragment> fragmentsList;
	private UnScrollPager mPager;
	private TextView course, club;
	private ImageView iv_bottom_line;
	public static int currIndex = 0;
	private FragmentManager mFm;
	/**
	 * Static flag; while it is false, onResume restores the page and tabs from
	 * SquareFragment.selectChildItem.
	 */
	public static boolean isBack = false;
	private MyOnPageChangeListener mypageChanger;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		initView(view);
		// Built after initView, because InitWidth needs iv_bottom_line, and before initViewPager,
		// which uses it.
		mypageChanger = new MyOnPageChangeListener("AllFragment");
		mypageChanger.InitWidth(iv_bottom_line, getActivity());
		initViewPager(view);
		return view;
	}

	private void initViewPager(View v) {
		mPager = (UnScrollPager) v.findViewById(R.id.bnav_rg_enlargeroadmap_progress);
		mPager.setSlipping(false);

		fragmentsList = new ArrayList<Fragment>();
		AllCourseFragment courseFragment = new AllCourseFragment();
		AllClubFragment allclubFragment = new AllClubFragment();

		fragmentsList.add(courseFragment);
		fragmentsList.add(allclubFragment);

		// Uses the child fragment manager, so the two pages belong to this fragment rather than to
		// the activity.
		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),
				fragmentsList));
		mPager.setCurrentItem(SquareFragment.selectChildItem);
		// The page-change listener is not registered yet, so it is called directly to put the
		// indicator on the starting page.
		mypageChanger.onPageSelected(SquareFragment.selectChildItem);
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
		club=(TextView) view.findViewById(R.id.club);
		iv_bottom_line = (ImageView) view.findViewById(R.id.iv_bottom_line);
		course.setOnClickListener(this);
		club.setOnClickListener(this);
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnav_rg_enlargeroadmap_carpos_image:
			// Storing the index lets onResume and a newly created view return to this tab.
			SquareFragment.selectChildItem = 0;
			mPager.setCurrentItem(0);
			mypageChanger.onPageSelected(0);
			course.setSelected(true);
			club.setSelected(false);
			break;

		case R.id.club:
			SquareFragment.selectChildItem = 1;
			mPager.setCurrentItem(1);
			mypageChanger.onPageSelected(1);
			course.setSelected(false);
			club.setSelected(true);

			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isBack) {
			mPager.setCurrentItem(SquareFragment.selectChildItem);
			mypageChanger.onPageSelected(SquareFragment.selectChildItem);
			// Any value other than 0 is shown as the club tab and stored back as 1.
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
