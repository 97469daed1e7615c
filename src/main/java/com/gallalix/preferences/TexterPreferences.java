/*
 * Builds its screen wholly from the preferences xml, adding no listeners or code of its own.
 */
package com.gallalix.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.gallalix.app.R;

/**
 * The app's settings screen. The preferences write to the default SharedPreferences, which
 * TexterPreferenceManager reads.
 */
public class TexterPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework saves each preference as it changes.
		addPreferencesFromResource(R.xml.preferences);
	}
}
