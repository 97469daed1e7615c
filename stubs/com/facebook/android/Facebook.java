/*
 * Stand-in for the Facebook Android client's Facebook class. It is not the real library: sign-in
 * opens no dialog and talks to no server; authorize makes a local access token at once.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gallalix.social.DialogListener;

public class Facebook {

	public static final String TOKEN = "access_token";

	private final String mAppId;
	private String mAccessToken;
	// Where AsyncFacebookRunner finds the graph files; set by authorize or Session.restore.
	private Context mContext;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Completes at once: makes a token from the app id and the time, keeps the activity as this
	 * client's context and hands the token to listener.onComplete under "access_token".
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		mContext = activity;
		mAccessToken = mAppId + "|" + System.currentTimeMillis();
		Log.v("Texter", "stand-in authorize, token " + mAccessToken);
		Bundle values = new Bundle();
		values.putString(TOKEN, mAccessToken);
		listener.onComplete(values);
	}

	/**
	 * Nothing waits for an activity result here, since authorize has already completed.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		Log.v("Texter", "stand-in authorizeCallback " + requestCode + " " + resultCode);
	}

	/**
	 * Clears the access token.
	 */
	public void logout(Context context) {
		// Ignores the context and calls no service; the real logout also sends a request to the
		// service, returns its reply and may throw IOException.
		mAccessToken = null;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String getAppId() {
		return mAppId;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}
}
