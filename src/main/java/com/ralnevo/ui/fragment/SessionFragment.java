package com.ralnevo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevo.health.R;

import io.rong.imkit.RongIM;

public class SessionFragment extends BaseFragment {

	private static SessionFragment session;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获得视图
		return inflater.inflate(R.layout.frament_session, container,
				false);
	}

	/**
	 * Public and empty, as the framework makes the page anew when it restores the screen. The
	 * first getInstance call creates the shared instance and later calls return it, until it is
	 * destroyed with the screen that held it.
	 */
	public SessionFragment() {

	}

	/** 获得instance */
	public static SessionFragment getInstance() {
		if (session == null) {
			session = new SessionFragment();
		}
		return session;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (session == this) {
			session = null;
		}
	}

	/** 获得数据 */
	private void getData(View view) {
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().startConversationList(this.getActivity());
		}
	}
}
