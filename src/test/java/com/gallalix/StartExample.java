/*
 * Runs the app's launcher against seeded providers and prints each conversation row. It adds two
 * contacts and four SMS, builds ConversationList through its full start-up, then renders every
 * adapter row and reads its from, subject and date views.
 */
package com.gallalix;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.app.ConversationList;
import com.gallalix.app.R;
import com.gallalix.common.TexterConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: Robolectric starts the application (TexterApp) as Android does; the
 * stand-in providers get a few contacts and messages, the launcher opens, and its rows are printed.
 */
public class StartExample extends TexterTest {

	@Test
	public void start() {
		addContact("Ann Smith", "5551234");
		addContact("Bob Jones", "5555678");
		long now = System.currentTimeMillis();
		// Dates are one hour, half an hour, ten minutes and two hours back; 5559999 has no
		// contact, so Contact.get names it by the number.
		addSms("5551234", "Lunch at noon?", now - 3600000, TexterConstants.MESSAGE_TYPE_INBOX);
		addSms("5555678", "The train is late", now - 1800000, TexterConstants.MESSAGE_TYPE_INBOX);
		addSms("5551234", "Yes, see you there", now - 600000, TexterConstants.MESSAGE_TYPE_SENT);
		addSms("5559999", "Your code is 1234", now - 7200000, TexterConstants.MESSAGE_TYPE_INBOX);

		ConversationList screen = Robolectric.buildActivity(ConversationList.class).setup().get();
		ListView list = screen.getListView();
		System.out.println("Conversations (" + list.getAdapter().getCount() + "):");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + text(row, R.id.from) + " | " + text(row, R.id.subject) + " | " + text(row, R.id.date));
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
