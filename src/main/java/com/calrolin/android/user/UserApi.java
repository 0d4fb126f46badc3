/*
 * Builds and sends the user account requests. Each call adds its own fields to the caller's
 * Params, then goes through postRequest, which puts the base API url in front of the path and
 * chooses POST or GET. Replies arrive through the caller's StringCallback.
 */
package com.calrolin.android.user;

import com.calrolin.android.Settings;
import com.calrolin.android.model.Params;
import com.calrolin.android.model.User;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.HttpUtil.StringCallback;

/**
 * 用户接口: requests to the user API, relative to Settings.getBaseApiUrl().
 */
public class UserApi {

	/**
	 * The only type value that selects POST in postRequest; every other value sends a GET.
	 */
	private static final int POST = 1;

	public static void loginByPassword(String username, String password,
			Params params, StringCallback callback) {
		// Adds to the caller's Params in place, so params must not be null, and reusing one Params
		// for a second call carries these fields along.
		params.addParameter("username", username);
		params.addParameter("password", password);
		postRequest(POST, "/user/login", params, callback);
	}

	public static void registerUser(String username, String password,
			String email, Params params, StringCallback callback) {
		params.addParameter("username", username);
		params.addParameter("password", password);
		params.addParameter("email", email);
		postRequest(POST, "/user/register", params, callback);
	}

	/**
	 * The body "false" means the saved login is no longer valid.
	 */
	public static void checkUserValid(User user, Params params,
			StringCallback callback) {
		params.addParameter("uid", user.getUid());
		params.addParameter("loginkey", user.getLoginkey());
		postRequest(POST, "/user/checkuser", params, callback);
	}

	public static void fbLogin(String token, Params params,
			StringCallback callback) {
		params.addParameter("token", token);
		postRequest(POST, "/user/fblogin", params, callback);
	}

	public static void keyLogin(String loginkey, Params params,
			StringCallback callback) {
		// This is the only call here that accepts a null Params and makes its own.
		if (params == null)
			params = new Params();
		params.addParameter("loginkey", loginkey);
		postRequest(POST, "/user/keylogin", params, callback);
	}

	/**
	 * type 1 = POST, otherwise GET; path starts with "/"; callback may be null.
	 */
	public static void postRequest(int type, String path, Params params,
			StringCallback callback) {
		// For example, the base url followed by "/user/login" is the login endpoint; the path is
		// appended with no separator added.
		String url = Settings.getBaseApiUrl() + path;
		if (type == POST) {
			HttpUtil.post(url, params, callback);
		} else {
			HttpUtil.get(url, params, callback);
		}
	}
}
