package com.zenvono.pay.entity;

import com.calrolin.android.model.User;

/**
 * The zenvono side's view of the logged-in user: wraps UserCore's User.
 */
public class UserInfo {

	private final User user;

	public UserInfo(User user) {
		// The User is held, not copied, so the getters read its current values each time.
		this.user = user;
	}

	public String getUid() {
		return user.getUid();
	}

	public String getLoginkey() {
		return user.getLoginkey();
	}
}
