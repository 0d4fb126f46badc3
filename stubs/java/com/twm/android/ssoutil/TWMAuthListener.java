/* Stand-in for the Taiwan Mobile SSO listener (not the real SDK). */
package com.twm.android.ssoutil;

public interface TWMAuthListener {
	void onError(int code, String message, Throwable error);

	void onComplete(LoginData loginData);

	void onLogout(int code);
}
