/*
 * Shows a friend's diary through DailyFragment: isMine answers false, and getFriendId reads the
 * "friendid" argument, or null when the fragment has no arguments.
 */
package com.ralnevo.ui.fragment;

/**
 * @ClassName: FriendDailyFragment
 * @Description: 好友主页--日记：只读的 DailyFragment，数据来自参数 friendid 指定的好友
 */
public class FriendDailyFragment extends DailyFragment {

	public FriendDailyFragment() {
	}

	@Override
	protected boolean isMine() {
		return false;
	}

	@Override
	protected String getFriendId() {
		if (getArguments() == null) {
			return null;
		}
		return getArguments().getString("friendid");
	}
}
