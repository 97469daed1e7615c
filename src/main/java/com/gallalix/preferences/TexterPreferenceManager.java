/*
 * A process-wide reader of the app's settings. getInstance keeps one instance bound to the
 * application context, and each getter looks a key string up in resources and reads the default
 * SharedPreferences with a fallback. Nothing here writes a value.
 */
package com.gallalix.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.gallalix.app.R;

/**
 * Reads the app's settings from the default SharedPreferences, by the pref_*_key strings and with
 * the pref_*_default values. One instance per application.
 */
public class TexterPreferenceManager {

	private static TexterPreferenceManager mInstance;

	private final Context mContext;
	private final SharedPreferences mPrefs;

	private TexterPreferenceManager(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static synchronized TexterPreferenceManager getInstance(Context context) {
		// The application context keeps the singleton from holding an activity; a different
		// application context, as when a test starts a new application, replaces the instance.
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new TexterPreferenceManager(app);
		}
		return mInstance;
	}

	public SharedPreferences getPreference() {
		return mPrefs;
	}

	/**
	 * Nothing in this code buys or unlocks the paid edition, so every install is the free one.
	 */
	public boolean isFree() {
		return true;
	}

	public boolean isAppEnabled() {
		// Its default is fixed in code at true, unlike the other switches, whose defaults come
		// from pref_*_default strings.
		return mPrefs.getBoolean(mContext.getString(R.string.pref_enabled_key), true);
	}

	public boolean isNotifyEnabled() {
		return getBoolean(R.string.pref_notif_enabled_key, R.string.pref_notif_enabled_default);
	}

	public boolean isPopupEnabled() {
		return getBoolean(R.string.pref_popup_enabled_key, R.string.pref_popup_enabled_default);
	}

	public boolean isVibrateEnabled() {
		return getBoolean(R.string.pref_vibrate_key, R.string.pref_vibrate_default);
	}

	/**
	 * The chosen notification sound; by default the system's.
	 */
	public String getSoundURI() {
		return mPrefs.getString(mContext.getString(R.string.pref_notif_sound_key),
				Settings.System.DEFAULT_NOTIFICATION_URI.toString());
	}

	public int getRedValue() {
		return mPrefs.getInt(mContext.getString(R.string.pref_red_value_key), 0);
	}

	public int getGreenValue() {
		return mPrefs.getInt(mContext.getString(R.string.pref_green_value_key), 0);
	}

	public int getBlueValue() {
		return mPrefs.getInt(mContext.getString(R.string.pref_blue_value_key), 0);
	}

	/**
	 * The list rows' background, from the three colour values.
	 */
	public int getBGColor() {
		// With nothing stored all three are 0, so rows are black and getTextColor is white.
		return Color.rgb(getRedValue(), getGreenValue(), getBlueValue());
	}

	/**
	 * The inverse of the background, as SeekBarPreference's sample shows it.
	 */
	public int getTextColor() {
		// Example: red 200, green 100, blue 0 gives text 55, 155, 255.
		return Color.rgb(255 - getRedValue(), 255 - getGreenValue(), 255 - getBlueValue());
	}

	/**
	 * Minutes between refreshes; 0 is never.
	 */
	public long getFBRefreshTime() {
		// Stored as a string and parsed on each call; a value that is not a whole number throws
		// NumberFormatException.
		return Long.parseLong(mPrefs.getString(mContext.getString(R.string.pref_facebook_refresh_time_key), "0"));
	}

	public long getTWRefreshTime() {
		return Long.parseLong(mPrefs.getString(mContext.getString(R.string.pref_twitter_refresh_time_key), "0"));
	}

	public int getFBCount() {
		return getCount(R.string.pref_facebook_feed_key);
	}

	public int getTWCount() {
		return getCount(R.string.pref_twitter_tweets_key);
	}

	public int getLICount() {
		return getCount(R.string.pref_linkedin_updates_key);
	}

	private boolean getBoolean(int key, int def) {
		// Boolean.parseBoolean gives true only for "true" in any case, so any other default string
		// reads as false.
		return mPrefs.getBoolean(mContext.getString(key), Boolean.parseBoolean(mContext.getString(def)));
	}

	private int getCount(int key) {
		// Unset counts read as 10.
		return Integer.parseInt(mPrefs.getString(mContext.getString(key), "10"));
	}
}
