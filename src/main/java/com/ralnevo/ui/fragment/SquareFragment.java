/*
 * Switches between two child pages, MyFragment and AllFragment, inside R.id.fragment_area from two
 * tab labels. Each switch opens one transaction and hides whichever pages exist. It then adds the
 * chosen page on first use, or shows it and calls its onResume, and commits while allowing state
 * loss. The My page is chosen once the activity exists.
 */
package com.ralnevo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevo.health.R;

public class SquareFragment extends BaseFragment implements View.OnClickListener {

	public static int selectChildItem = 0;

	private TextView btn_my, btn_all;

	private FragmentManager mFm;
	/**
	 * Transaction shared by switchFragment and the attachTab methods. It is valid only between
	 * beginTransaction in selectMy or selectAll and the commit that follows.
	 */
	private FragmentTransaction mFt;

	private MyFragment myfragment;
	private AllFragment allfragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.square_fragment, container,
				false);
		mFm = this.getChildFragmentManager();

		initView(view);

		return view;

	}

	private void initView(View view) {
		btn_my = (TextView) view.findViewById(R.id.btn_my);
		btn_all = (TextView) view.findViewById(R.id.btn_all);

		btn_my.setSelected(true);
		// The selected label uses bg_container as its text colour and the other label uses
		// bg_under_line; onClick keeps this pairing.
		btn_my.setTextColor(getResources().getColor(R.color.bg_container));
		btn_all.setTextColor(getResources().getColor(R.color.bg_under_line));
		btn_all.setSelected(false);

		btn_my.setOnClickListener(this);
		btn_all.setOnClickListener(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		selectMy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my:

			btn_my.setSelected(true);
			btn_my.setTextColor(getResources().getColor(R.color.bg_container));
			btn_all.setSelected(false);
			btn_all.setTextColor(getResources().getColor(R.color.bg_under_line));
			selectMy();
			break;

		case R.id.btn_all:
			selectAll();
			btn_my.setSelected(false);
			btn_my.setTextColor(getResources().getColor(R.color.bg_under_line));
			btn_all.setSelected(true);
			btn_all.setTextColor(getResources().getColor(R.color.bg_container));
			break;

		default:
			break;
		}

	}

	private void selectMy() {

		mFt = mFm.beginTransaction();
		switchFragment();
		attachTabMy();
		// commitAllowingStateLoss does not throw if state was already saved, but this change may
		// then be lost on restore.
		mFt.commitAllowingStateLoss();
		btn_my.setSelected(true);
		btn_all.setSelected(false);
	}

	private void switchFragment() {
		if (myfragment != null) {
			mFt.hide(myfragment);
		}
		if (allfragment != null) {
			mFt.hide(allfragment);
		}
	}

	private void selectAll() {
		mFt = mFm.beginTransaction();
		switchFragment();
		attachTabAll();
		mFt.commitAllowingStateLoss();
	}

	private void attachTabMy() {
		if (myfragment == null) {
			myfragment = new MyFragment();
			mFt.add(R.id.fragment_area, myfragment);
		} else {
			mFt.show(myfragment);
			// A page that is shown again has its onResume called directly, so it refreshes each
			// time its tab is picked.
			myfragment.onResume();
		}
	}

	private void attachTabAll() {
		if (allfragment == null) {
			allfragment = new AllFragment();
			mFt.add(R.id.fragment_area, allfragment);
		} else {
			mFt.show(allfragment);
			allfragment.onResume();
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// selectChildItem goes back to 0 each time this page resumes.
		selectChildItem = 0;

	}

}
