/*
 * Robolectric tests of what an incoming SMS triggers. receive broadcasts a message built by the
 * base class's smsReceived, runs the services the handling started and returns the next started
 * activity, or null when there is none. The tests check the popup's sender, text and quick reply,
 * and the notification. They also check that a disabled app, a ConversationList in front or a
 * flash message each hold the popup back.
 */
package com.gallalix.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.gallalix.TexterTest;
import com.gallalix.app.ConversationList;
import com.gallalix.app.R;
import com.gallalix.app.SmsPopupView;
import com.gallalix.preferences.TexterPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import android.telephony.SmsManager;

public class IncomingSmsTest extends TexterTest {

	private Intent receive(String from, String text, boolean flash) throws Exception {
		app.sendBroadcast(smsReceived(from, text, flash));
		runStartedServices();
		return shadowOf(app).getNextStartedActivity();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void smsOpensPopupWithSenderAndTextAndPostsNotification() throws Exception {
		// Adding the contact makes the popup and the notification show the name instead of the
		// number.
		addContact("Ann Smith", "5551234");
		Intent popup = receive("5551234", "See you at noon", false);
		assertEquals(SmsPopupView.class.getName(), popup.getComponent().getClassName());

		// The popup is built from the captured intent, so the sender and text reach it only
		// through that intent.
		SmsPopupView view = Robolectric.buildActivity(SmsPopupView.class, popup).setup().get();
		assertEquals("Ann Smith", ((TextView) view.findViewById(R.id.popupMessageFrom)).getText().toString());
		assertEquals("See you at noon", ((TextView) view.findViewById(R.id.popupMessageText)).getText().toString());
		assertTrue(SmsPopupView.isPopupVisible());

		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Ann Smith", shadowOf(n).getContentTitle().toString());
		assertEquals("See you at noon", shadowOf(n).getContentText().toString());
	}

	@Test
	public void quickReplyIsSentToTheSender() throws Exception {
		// The sender is not a contact; the reply still goes to its raw number, and the popup
		// finishes after sending.
		Intent popup = receive("5550001", "Call me", false);
		SmsPopupView view = Robolectric.buildActivity(SmsPopupView.class, popup).setup().get();
		((EditText) view.findViewById(R.id.popupreplyText)).setText("On my way");
		view.findViewById(R.id.popupSend).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("5550001", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("On my way", sms.getLastSentTextMessageParams().getText());
		assertTrue(view.isFinishing());
	}

	@Test
	public void appOffGivesNeitherPopupNorNotification() throws Exception {
		// With the app switched off, neither an activity nor a notification follows.
		TexterPreferenceManager.getInstance(app).getPreference().edit()
				.putBoolean(app.getString(R.string.pref_enabled_key), false).commit();
		assertNull(receive("5550002", "Hello", false));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void conversationListInFrontKeepsPopupClosedButNotifies() throws Exception {
		Robolectric.buildActivity(ConversationList.class).setup();
		// Clears any start left by building ConversationList, so the null below concerns the popup
		// only; a notification is still expected.
		shadowOf(app).clearNextStartedActivities();
		assertNull(receive("5550003", "Hello", false));
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
	}

	@Test
	public void flashMessageGivesNothing() throws Exception {
		assertNull(receive("5550004", "Flash", true));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}
}
