/*
 * Drives Facebook login through the SDK's Session API, all in static methods and state.
 * openSession creates the active session or restores one from saved state, and opens it at once
 * when a cached token was loaded. login opens a session for reading with the email permission. The
 * shared SessionStatusCallback sends the access token to UserCore once the session is open, and
 * then finishes the UserPage kept in currentActivity. statusCallback is created in openSession, so
 * openSession must run before login opens a session or registerCallback attaches it.
 */
package com.calrolin.android.user;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.LogUtil;

import java.util.Arrays;

/**
 * Facebook帐号登陆
 */
public class FBlogin {
	/**
	 * Created lazily by openSession and handed to every open request and to registerCallback.
	 */
	private static Session.StatusCallback statusCallback;

	private FBlogin() {
		// 防止实例化
	}

	public static void openSession(Activity activity, Bundle savedInstanceState) {
		if (statusCallback == null)
			statusCallback = new SessionStatusCallback();

		Session session = Session.getActiveSession();
		// An already active session is left as it is; only a missing one is restored or created.
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(activity, null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(activity);
			}

			Session.setActiveSession(session);
			// CREATED_TOKEN_LOADED means a cached token was found, so the session is opened
			// without asking the user.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				// When the app id in the meta data equals the configured id, SSO is suppressed;
				// otherwise SSO is tried with a fallback.
				session.openForRead(new Session.OpenRequest(activity).setCallback(statusCallback)//
						.setPermissions(Arrays.asList("email"))//
						.setLoginBehavior(
								isOfficialAppId(activity) ? SessionLoginBehavior.SUPPRESS_SSO : SessionLoginBehavior.SSO_WITH_FALLBACK));
			}
		}
	}

	/**
	 * Held statically so the login callback can reach the page that started login; cleared once
	 * that page has finished the login.
	 */
	private static Activity currentActivity = null;

	public static void login(Activity activity) {
		// Saved before any open request so the callback can finish this page.
		currentActivity = activity;
		Session session = Session.getActiveSession();

		if (session == null) {
			FBlogin.openSession(activity, null);
			session = Session.getActiveSession();
		}

		// An opened or closed session is replaced with a fresh active session before opening; any
		// other state is opened as it is.
		if (session.isOpened() || session.isClosed()) {
			session = new Session(activity);
			Session.setActiveSession(session);
			session.openForRead(new Session.OpenRequest(activity).setCallback(statusCallback)//
					.setPermissions(Arrays.asList("email"))//
					.setDefaultAudience(SessionDefaultAudience.ONLY_ME)//
					.setLoginBehavior(
							isOfficialAppId(activity) ? SessionLoginBehavior.SUPPRESS_SSO : SessionLoginBehavior.SSO_WITH_FALLBACK));
		} else {
			session.openForRead(new Session.OpenRequest(activity).setCallback(statusCallback)//
					.setPermissions(Arrays.asList("email"))//
					.setDefaultAudience(SessionDefaultAudience.ONLY_ME)//
					.setLoginBehavior(
							isOfficialAppId(activity) ? SessionLoginBehavior.SUPPRESS_SSO : SessionLoginBehavior.SSO_WITH_FALLBACK));
		}
	}

	protected static void closeSession() {
		Session session = Session.getActiveSession();

		// Clearing the token info as well means the next openSession finds no cached token and
		// does not reopen silently.
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
			session.close();
		}
	}

	public static void logout(Activity activity) {
		Session session = Session.getActiveSession();

		// Makes sure an active session exists before closeSession reads it.
		if (session == null) {
			FBlogin.openSession(activity, null);
		}
		FBlogin.closeSession();
	}

	public static void registerCallback() {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().addCallback(statusCallback);
		}
	}

	/**
	 * Whatever is saved here is what openSession can restore from savedInstanceState.
	 */
	public static void saveSession(Bundle outState) {
		Session.saveSession(Session.getActiveSession(), outState);
	}

	// 状态改变回调函数
	private static class SessionStatusCallback implements Session.StatusCallback {
		public void call(final Session session, SessionState state, Exception exception) {
			LogUtil.verbose("session:" + state);

			// Other states are only logged.
			if (session.isOpened()) {
				UserCore.doLoginByToken(session.getAccessToken(), new UserCore.TokenCallback() {
					@Override
					public void onDone() {
						AnalyticsUtil.sendFeatureEvent("登录", "Facebook账户");
						UserCore.accountType = UserCore.TYPE_FACEBOOK;
						// The page must be a UserPage; clearing the field keeps a later state
						// change from finishing it again.
						if (currentActivity != null) {
							((UserPage) currentActivity).finishLogin();
							currentActivity = null;
						}
					}
				});
			}
		}
	}

	// 判断是否为指定的Facebook应用ID
	private static boolean isOfficialAppId(Activity activity) {
		return "YOUR_FACEBOOK_APP_ID".equals(Cutil.getMetaData(activity, "com.facebook.sdk.ApplicationId"));
	}

}
