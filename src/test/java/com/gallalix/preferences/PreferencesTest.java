/*
 * Robolectric tests of the preferences screen. pickColour opens the SeekBarPreference dialog, sets
 * red 200, green 100 and blue 50, and closes it with the given button. A confirmed colour must be
 * stored as three ints and paint BrowseContacts rows, while a cancelled one stores nothing.
 * Switching the popup checkbox off must keep an incoming SMS from starting any activity.
 */
package com.gallalix.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallalix.TexterTest;
import com.gallalix.app.BrowseContacts;
import com.gallalix.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PreferencesTest extends TexterTest {

	private TexterPreferences screen() {
		return Robolectric.buildActivity(TexterPreferences.class).setup().get();
	}

	/** Opens the colour dialog, moves the three bars and closes it with the given button. */
	private void pickColour(int button) {
		TexterPreferences screen = screen();
		SeekBarPreference colour = (SeekBarPreference) screen.findPreference(app.getString(R.string.pref_custom_val));
		// performClick on the enclosing screen shows the dialog, and getDialog is read after it,
		// once the dialog exists.
		colour.performClick(screen.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog) colour.getDialog();
		((SeekBar) dialog.findViewById(R.id.seek_red)).setProgress(200);
		((SeekBar) dialog.findViewById(R.id.seek_green)).setProgress(100);
		((SeekBar) dialog.findViewById(R.id.seek_blue)).setProgress(50);
		dialog.getButton(button).performClick();
		idleAll();
	}

	@Test
	public void confirmedColourStoresValuesAndColoursContactRows() {
		addContact("Ann", "5551000");
		pickColour(DialogInterface.BUTTON_POSITIVE);
		SharedPreferences prefs = TexterPreferenceManager.getInstance(app).getPreference();
		assertEquals(200, prefs.getInt(app.getString(R.string.pref_red_value_key), -1));
		assertEquals(100, prefs.getInt(app.getString(R.string.pref_green_value_key), -1));
		assertEquals(50, prefs.getInt(app.getString(R.string.pref_blue_value_key), -1));

		BrowseContacts contacts = Robolectric.buildActivity(BrowseContacts.class).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.browseContactslist);
		View row = list.getAdapter().getView(0, null, list);
		// The row background is the stored colour, and the name text is its per-channel
		// complement, 255 minus each value: 255 - 200 = 55, 255 - 100 = 155, 255 - 50 = 205.
		assertEquals(Color.rgb(200, 100, 50), ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(Color.rgb(55, 155, 205), ((TextView) row.findViewById(R.id.text_name)).getCurrentTextColor());
	}

	@Test
	public void cancelledColourStoresNothing() {
		pickColour(DialogInterface.BUTTON_NEGATIVE);
		SharedPreferences prefs = TexterPreferenceManager.getInstance(app).getPreference();
		assertFalse(prefs.contains(app.getString(R.string.pref_red_value_key)));
	}

	@Test
	public void popupSwitchedOffKeepsIncomingSmsFromOpeningIt() throws Exception {
		CheckBoxPreference popup = (CheckBoxPreference) screen().findPreference(app.getString(R.string.pref_popup_enabled_key));
		// setChecked persists the value through the preference, so the receiver sees the popup
		// switched off without the screen being closed.
		popup.setChecked(false);
		app.sendBroadcast(smsReceived("5551001", "Hello", false));
		runStartedServices();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
