/*
 * Loads every social category from one xml, strips the screen to the one chosen by mode, and, with
 * login set, appends a log-out entry whose click calls SocialList.logoutSocialApp for that mode
 * and closes the screen.
 */
package com.gallalix.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.gallalix.app.R;
import com.gallalix.app.SocialList;

/**
 * Settings of one social network. Extras: "mode" (0 Facebook, 1 Twitter, 2 LinkedIn) picks the
 * category shown; "login" 1 adds a log-out entry.
 */
public class SocialPreferences extends PreferenceActivity {

	private int mMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.social_preferences);
		mMode = getIntent().getIntExtra("mode", 0);

		// The xml holds the categories in "mode" order; only the one for mode stays.
		PreferenceScreen screen = getPreferenceScreen();
		// Removing from the end keeps lower indexes valid; for three categories and mode 1, index
		// 2 and then 0 go, leaving the chosen one at index 0, where the log-out entry is added
		// below.
		for (int i = screen.getPreferenceCount() - 1; i >= 0; i--) {
			if (i != mMode) {
				screen.removePreference(screen.getPreference(i));
			}
		}

		if (getIntent().getIntExtra("login", 0) == 1) {
			Preference logout = new Preference(this);
			logout.setTitle(R.string.logout);
			logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					SocialList.logoutSocialApp(mMode);
					finish();
					return true;
				}
			});
			((PreferenceCategory) screen.getPreference(0)).addPreference(logout);
		}
	}
}
