/*
 * Switches between a diary tab and a private tab inside the me_frag container, using the child
 * fragment manager. Each button click runs one transaction that hides the tabs that exist, then
 * adds the chosen tab the first time or shows it afterwards. The tags "diary" and "private" given
 * when adding are the ones onCreateView looks up.
 */
package com.ralnevo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnevo.health.R;

public class MeFragment extends BaseFragment implements View.OnClickListener {
	private ImageView btn_diary;
	private ImageView btn_private;

	private DailyFragment diaryFragment;
	private MyPageFragment myPageFragment;

	/**
	 * mFt holds the open transaction, so switchFra and the attach methods are called only between
	 * beginTransaction and commit.
	 */
	private FragmentManager mFm;
	private FragmentTransaction mFt;
	private boolean isFirst ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_me, container, false);
		mFm = getChildFragmentManager();
		// After a recreate the child manager has restored the tabs; they are taken back rather than
		// added again.
		diaryFragment = (DailyFragment) mFm.findFragmentByTag("diary");
		myPageFragment = (MyPageFragment) mFm.findFragmentByTag("private");
		initView(v);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The diary tab is selected each time the activity is created, including after a recreate.
		selectDiary();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView(View v) {
		btn_diary = (ImageView) v.findViewById(R.id.btn_diary);
		btn_private = (ImageView) v.findViewById(R.id.btn_private);
		btn_diary.setOnClickListener(this);
		btn_private.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_private:
			selectPrivate();
			break;
		case R.id.btn_diary:
			selectDiary();
			break;
		default:
			break;
		}

	}

	private void selectDiary() {
		btn_diary.setSelected(true);
		btn_private.setSelected(false);
		mFt = mFm.beginTransaction();
		switchFra();
		attachTabDiary();
		mFt.commit();
	}

	private void selectPrivate() {
		btn_diary.setSelected(false);
		btn_private.setSelected(true);
		mFt = mFm.beginTransaction();
		switchFra();
		attachTabPrivate();
		mFt.commit();
	}

	/**
	 * Hiding both first leaves the next tab shown as the only visible one.
	 */
	private void switchFra() {
		if (diaryFragment != null) {
			mFt.hide(diaryFragment);
		}
		if (myPageFragment != null) {
			mFt.hide(myPageFragment);
		}
	}

	private void attachTabDiary() {
		// A tab is created once and then only shown or hidden, so it is kept across switches.
		if (diaryFragment == null) {
			diaryFragment = new DailyFragment();
			mFt.add(R.id.me_frag, diaryFragment, "diary");
		} else {
			mFt.show(diaryFragment);
		}
	}

	private void attachTabPrivate() {
		if (myPageFragment == null) {
			myPageFragment = new MyPageFragment();
			mFt.add(R.id.me_frag, myPageFragment, "private");
		} else {
			mFt.show(myPageFragment);
		}
	}
	
}
