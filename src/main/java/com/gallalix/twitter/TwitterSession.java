/*
 * Keeps a single process-wide Twitter session in a static field and persists its OAuth token and
 * secret in private shared preferences. save writes the token pair from an OAuthConsumer. restore
 * either returns the held session after checking it against Twitter or rebuilds one from the
 * stored pair. clearSavedSession wipes both the preferences and the held session, and creating a
 * session also makes it the one getSession returns.
 */
package com.gallalix.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import oauth.signpost.OAuthConsumer;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;

public class TwitterSession {

	private Twitter mTwitter;

	public TwitterSession(Twitter twitter) {
		mTwitter = twitter;
		mSingleton = this;
	}

	public Twitter getTwitter() {
		return mTwitter;
	}

	static final String TAG = "Texter";

	private static TwitterSession mSingleton;

	public boolean save(Context context, OAuthConsumer consumer) {

		Log.v(TAG, "saving session");

		SharedPreferences.Editor editor = context.getSharedPreferences(
				"texter-twitter-session", Context.MODE_PRIVATE).edit();

		editor.putString("oauth_token", consumer.getToken());
		editor.putString("oauth_token_secret",
				consumer.getTokenSecret());

		// On a failed commit false is returned, though the static field was already set to this
		// instance by the constructor.
		if (!editor.commit()) {
			return false;
		}

		mSingleton = this;
		return true;
	}

	public static TwitterSession restore(Context context ) {
		Log.v(TAG, "trying restore");

		SharedPreferences pref = context.getSharedPreferences(
				"texter-twitter-session", Context.MODE_PRIVATE);

		TwitterSession twitterSession = null;

		// With a held session, the stored pair is checked by a network call; if that check fails,
		// null is returned and the held session is kept.
		if (mSingleton != null) {
			if (isAuthenticated(pref)) {
				twitterSession = mSingleton;
			}
		} else {
			String token = pref.getString("oauth_token", null);
			String secret = pref.getString("oauth_token_secret", null);
			// A session is rebuilt only when both token and secret are stored; otherwise null is
			// returned.
			if ((token != null) && (secret != null)) {
				Log.v(TAG, "getting access tokens from pref");

				// get the access token
				AccessToken access = new AccessToken(token, secret);

				// set up active twitter session
				Twitter twitter = new TwitterFactory().getInstance();

				// set the consumer credentials
				twitter.setOAuthConsumer(
						"YOUR_TWITTER_CONSUMER_KEY",
						"YOUR_TWITTER_CONSUMER_SECRET");

				// inject the access token
				twitter.setOAuthAccessToken(access);

				// all set
				Log.v(TAG, "creating twitter session");
				
				twitterSession = new TwitterSession(twitter);
				mSingleton = twitterSession;
				}
			else {
				Log.v(TAG, "either token or secret is null");
			}
		}

		return twitterSession;
	}

	public static void clearSavedSession(Context context) {

		SharedPreferences.Editor edit = context.getSharedPreferences(
				"texter-twitter-session", Context.MODE_PRIVATE).edit();
		edit.clear();
		// The commit result is not checked, and the held session is dropped regardless.
		edit.commit();

		mSingleton = null;
	}

	public static TwitterSession getSession() {
		return mSingleton;
	}

	/**
	 * check with twitter if the user is authenticated
	 * using oauth credentials
	 */
	public static boolean isAuthenticated(SharedPreferences pref) {
		String token = pref.getString("oauth_token", "");
		String secret = pref.getString("oauth_token_secret", "");

		// Create a twitter instance with the stored credentials
		AccessToken access = new AccessToken(token, secret);
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(
				"YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");
		
		twitter.setOAuthAccessToken(access);
			
		// Authentication is judged by whether getAccountSettings returns: a TwitterException gives
		// false, while any other exception propagates to the caller.
		try {
			twitter.getAccountSettings();
			return true;
		} catch (TwitterException e) {
			return false;
		}
	}

}
