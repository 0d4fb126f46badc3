/* Stand-in for the Taiwan Mobile SSO login data (not the real SDK): return code ("0" = signed in) and user id. */
package com.twm.android.ssoutil;

public class LoginData {
	private final String retCode;
	private final String uid;

	public LoginData(String retCode, String uid) {
		this.retCode = retCode;
		this.uid = uid;
	}

	public String getRetCode() {
		return retCode;
	}

	public String getUid() {
		return uid;
	}
}
