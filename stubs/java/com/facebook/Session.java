/*
 * Stand-in for the Facebook SDK 3.x Session (not the real SDK); only what FBlogin and UserPage call.
 * The sign-in always goes through: openForRead opens the session at once with an access token (the
 * cached one, or a new one) and posts the state change to the callbacks on the main looper. The
 * token cache is a SharedPreferences file of the app: a new Session finds a cached token
 * (CREATED_TOKEN_LOADED) until closeAndClearTokenInformation clears it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity activity;
		private StatusCallback callback;
		private List<String> permissions;
		private SessionDefaultAudience defaultAudience;
		private SessionLoginBehavior loginBehavior;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			this.defaultAudience = defaultAudience;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			this.loginBehavior = loginBehavior;
			return this;
		}
	}

	private static final String CACHE = "com.facebook.stand_in.token_cache";
	private static final String TOKEN = "token";
	private static final String SAVED = "com.facebook.stand_in.session_token";

	private static Session activeSession;

	private final SharedPreferences cache;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SessionState state;
	private String accessToken;

	public Session(Context context) {
		this(context, null);
	}

	private Session(Context context, String token) {
		cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
		accessToken = token != null ? token : cache.getString(TOKEN, null);
		state = accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Gives null when the bundle holds no saved session; the caching strategy is not used. */
	public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
			StatusCallback callback, Bundle bundle) {
		if (bundle == null || !bundle.containsKey(SAVED)) {
			return null;
		}
		Session session = new Session(context, bundle.getString(SAVED));
		session.addCallback(callback);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && bundle != null) {
			// Only the token is saved, not the whole session as the SDK saves it.
			bundle.putString(SAVED, session.accessToken);
		}
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public final boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public final void openForRead(OpenRequest openRequest) {
		if (isOpened() || isClosed()) {
			throw new UnsupportedOperationException("Session: an opened or closed session cannot be opened again.");
		}
		addCallback(openRequest.callback);
		if (accessToken == null) {
			accessToken = UUID.randomUUID().toString().replace("-", "");
		}
		cache.edit().putString(TOKEN, accessToken).commit();
		// Goes straight to OPENED, with no OPENING state and no login screen; the permissions,
		// audience and login behaviour are not used.
		setState(SessionState.OPENED);
	}

	/** The login already finished in openForRead, so every result counts as handled. */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return true;
	}

	public final void close() {
		if (!isClosed()) {
			setState(SessionState.CLOSED);
		}
	}

	public final void closeAndClearTokenInformation() {
		cache.edit().remove(TOKEN).commit();
		accessToken = null;
		close();
	}

	private void setState(final SessionState newState) {
		state = newState;
		final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
		handler.post(new Runnable() {
			public void run() {
				for (StatusCallback callback : targets) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}
}
