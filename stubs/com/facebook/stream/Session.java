/*
 * Stand-in for the stream example's Session: a small replacement, not the original. It keeps the
 * signed-in Facebook client's token, user id and name in SharedPreferences, and holds the client
 * that waits for an auth callback.
 */
package com.facebook.stream;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

public class Session {

	private static final String PREFS = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String UID = "uid";
	private static final String NAME = "name";
	private static final String APP_ID = "app_id";

	// The client waiting for onActivityResult, if any.
	private static Facebook sAuthFb;

	private final Facebook mFb;
	private final String mUid;
	private final String mName;

	public Session(Facebook fb, String uid, String name) {
		mFb = fb;
		mUid = uid;
		mName = name;
	}

	public Facebook getFb() {
		return mFb;
	}

	public boolean save(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(TOKEN, mFb.getAccessToken())
				.putString(APP_ID, mFb.getAppId())
				.putString(UID, mUid)
				.putString(NAME, mName)
				.commit();
	}

	/**
	 * Returns null when no token was saved; otherwise a session whose client carries the saved
	 * token and uses the given context.
	 */
	public static Session restore(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(TOKEN, null);
		if (token == null) {
			return null;
		}
		Facebook fb = new Facebook(prefs.getString(APP_ID, null));
		fb.setAccessToken(token);
		fb.setContext(context);
		return new Session(fb, prefs.getString(UID, null), prefs.getString(NAME, null));
	}

	public static void clearSavedSession(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static void waitForAuthCallback(Facebook fb) {
		sAuthFb = fb;
	}

	/**
	 * Returns the waiting client and forgets it.
	 */
	public static Facebook wakeupForAuthCallback() {
		Facebook fb = sAuthFb;
		sAuthFb = null;
		return fb;
	}
}
