/*
 * Drives the NewMessage compose screen under Robolectric and checks what leaves it: texts handed
 * to SmsManager, rows written to the SMS provider and to TexterDB's schedule tables, alerts for
 * bad input, and a LinkedIn mailbox request. The private helpers build the activity, fill the To
 * and message fields, press Send and then drain pending work with idleAll, so each test asserts on
 * settled state. Provider rows are counted by a raw SQL selection on type and address, and count
 * closes every cursor it is given. The contact tabs and the quick-text library are exercised by
 * feeding their results back into a compose screen.
 */
package com.gallalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.TexterTest;
import com.gallalix.common.DateTimePicker;
import com.gallalix.common.TexterConstants;
import com.gallalix.data.TexterDB;
import com.gallalix.linkedin.LISession;
import com.gallalix.messenger.SmsReceiverService;

import java.lang.reflect.Field;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

public class ComposeTest extends TexterTest {

	/**
	 * Runs the full create/start/resume lifecycle, so views exist and can be clicked as soon as
	 * this returns.
	 */
	private NewMessage open(Intent intent) {
		return Robolectric.buildActivity(NewMessage.class, intent).setup().get();
	}

	/**
	 * A null argument leaves that field as the intent filled it, which lets the edit tests keep
	 * the recipients passed in extras. idleAll after the click lets posted sending and database
	 * work finish before any assertion runs.
	 */
	private NewMessage send(Intent intent, String to, String text) {
		NewMessage a = open(intent);
		if (to != null) ((EditText) a.findViewById(R.id.txtTo)).setText(to);
		if (text != null) ((EditText) a.findViewById(R.id.txtMessage)).setText(text);
		a.findViewById(R.id.btnSend).performClick();
		idleAll();
		return a;
	}

	/**
	 * Closes the cursor after reading its size, so callers can count inline without leaving
	 * cursors open across tests.
	 */
	private int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * selection is raw SQL against the SMS content URI with no selection arguments, for example
	 * "type = 4 AND address = '5556'".
	 */
	private int countSms(String selection) {
		return count(app.getContentResolver().query(TexterConstants.SMS_CONTENT_URI, null, selection, null, null));
	}

	/**
	 * Seconds and milliseconds are zeroed because the picker only sets minutes; 10:42:37.512 plus
	 * 5 minutes gives 10:47:00.000, which then matches the stored schedule time exactly.
	 */
	private static Calendar minutesAhead(int minutes) {
		Calendar t = Calendar.getInstance();
		t.add(Calendar.MINUTE, minutes);
		t.set(Calendar.SECOND, 0);
		t.set(Calendar.MILLISECOND, 0);
		return t;
	}

	@Test
	public void messageToTwoNumbersIsSentStoredAndMovedToSent() throws Exception {
		// One bare number and one in "Name <number>" form; only the parsed numbers reach the
		// provider and SmsManager.
		NewMessage a = send(new Intent(app, NewMessage.class), "5556, Ann <5557>", "hello");
		assertTrue(a.isFinishing());
		// Only the last send is recorded, and it is the second recipient, 5557; both messages
		// first land as outbox rows of type 4.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5557", sms.getDestinationAddress());
		assertEquals("hello", sms.getText());
		assertEquals(2, countSms("type = 4"));

		// Firing 5557's sent PendingIntent with RESULT_OK reports success for that message alone,
		// so it moves to the sent type 2 while 5556, whose intent never fires, stays at type 4.
		sms.getSentIntent().send(app, Activity.RESULT_OK, null);
		runStartedServices();
		assertEquals(1, countSms("type = 2 AND address = '5557'"));
		assertEquals(1, countSms("type = 4 AND address = '5556'"));
	}

	@Test
	public void queuedSentResultsEachFileTheirOwnMessageAndARestartStops() throws Exception {
		send(new Intent(app, NewMessage.class), "5556, 5557", "hello");
		SmsReceiverService service = Robolectric.buildService(SmsReceiverService.class).create().get();
		// mServiceLooper is private, so reflection is the only way to reach the worker looper and
		// pause it.
		Field field = SmsReceiverService.class.getDeclaredField("mServiceLooper");
		field.setAccessible(true);
		Looper worker = (Looper) field.get(service);
		// Both results arrive before the worker handles the first; then a restart brings no intent.
		shadowOf(worker).pause();
		int[] results = { Activity.RESULT_OK, SmsManager.RESULT_ERROR_GENERIC_FAILURE };
		for (int i = 0; i < 2; i++) {
			// Ids 1 and 2 are the two outbox rows the send just wrote, 5556 first; message 1 gets
			// RESULT_OK and message 2 a generic failure.
			Uri uri = Uri.withAppendedPath(TexterConstants.SMS_CONTENT_URI, String.valueOf(i + 1));
			service.onStart(new Intent(SmsReceiverService.MESSAGE_SENT_ACTION, uri).putExtra("result", results[i]), i + 1);
		}
		// Start id 3 with a null intent is the restart; the service must cope with it and still
		// stop itself once the queued results are handled.
		service.onStart(null, 3);
		shadowOf(worker).unPause();
		idleAll();
		// Each queued result updated only its own row: 5556 to type 2 and 5557 to the failed type
		// 5.
		assertEquals(1, countSms("type = 2 AND address = '5556'"));
		assertEquals(1, countSms("type = 5 AND address = '5557'"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void messageWithTimeIsScheduledNotSent() {
		NewMessage a = open(new Intent(app, NewMessage.class));
		// Opens the date/time dialog; once a time five minutes out is set, txtSchedule is filled
		// and Send stores the message instead of sending it.
		a.findViewById(R.id.btnSchedule).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		DateTimePicker picker = (DateTimePicker) dialog.findViewById(R.id.dateTimePicker);
		Calendar t = minutesAhead(5);
		picker.updateDate(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH));
		picker.updateTime(t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE));
		dialog.findViewById(R.id.setDateTime).performClick();
		assertFalse(((TextView) a.findViewById(R.id.txtSchedule)).getText().toString().isEmpty());
		((EditText) a.findViewById(R.id.txtTo)).setText("5556, Bob<TW>");
		((EditText) a.findViewById(R.id.txtMessage)).setText("later");
		a.findViewById(R.id.btnSend).performClick();

		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// Both recipients share one schedule time. Column 1 holds the address and column 4 the
		// channel type, and the <TW> suffix marks the Twitter recipient.
		Cursor rows = TexterDB.getInstance().getMessagesBySchedule(t.getTimeInMillis());
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertEquals("5556", rows.getString(1));
		assertEquals(TexterConstants.TYPE_SMS, rows.getInt(4));
		rows.moveToNext();
		assertEquals("Bob<TW>", rows.getString(1));
		assertEquals(TexterConstants.TYPE_TWITTER, rows.getInt(4));
		rows.close();
		// ScheduleCache must learn the new time as well, not only the database.
		assertTrue(TexterDB.ScheduleCache.mScheduleTimes.containsValue(t.getTimeInMillis()));
	}

	@Test
	public void editReplacesTheScheduleAndCopyAddsOne() {
		Calendar t = minutesAhead(10);
		TexterDB db = TexterDB.getInstance();
		// Seeds one schedule with two recipients; mode 2 with the same schedule time edits that
		// schedule.
		db.insertSchedule(new String[] { "5556", "5557" }, "old", null, t, TexterConstants.TYPE_SMS);
		Intent edit = new Intent(app, NewMessage.class).putExtra("recepients", db.getRecepientsBySchedule(t.getTimeInMillis()))
				.putExtra("message", "old").putExtra("schedule", t.getTimeInMillis()).putExtra("mode", 2);
		send(edit, null, "new");
		// After the edit, getMessages(3) still returns one row, now holding "new" in column 2, and
		// time t still has both recipient rows.
		Cursor c = db.getMessages(3);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("new", c.getString(2));
		c.close();
		assertEquals(2, count(db.getMessagesBySchedule(t.getTimeInMillis())));

		Calendar later = minutesAhead(20);
		// The same intent is reused with mode 3 and a later time; this adds a second message, and
		// the original time keeps its two rows.
		send(edit.putExtra("mode", 3).putExtra("schedule", later.getTimeInMillis()), null, "copy");
		assertEquals(2, count(db.getMessages(3)));
		assertEquals(2, count(db.getMessagesBySchedule(t.getTimeInMillis())));
	}

	@Test
	public void eachCheckShowsItsAlertAndSendsNothing() {
		// Each case is To, message and a past-time flag: an empty To, a blank message, then a
		// schedule 120000 ms (two minutes) ago. Each must raise the alert at the same index in
		// alerts.
		String[][] cases = { { "", "x", null }, { "5556", " ", null }, { "5556", "x", "past" } };
		int[] alerts = { R.string.alert_enter_phone_no, R.string.alert_enter_message, R.string.alert_time_not_correct };
		for (int i = 0; i < cases.length; i++) {
			Intent intent = new Intent(app, NewMessage.class);
			if (cases[i][2] != null) intent.putExtra("schedule", System.currentTimeMillis() - 120000);
			NewMessage a = send(intent, cases[i][0], cases[i][1]);
			// A rejected send leaves the screen open.
			assertFalse(a.isFinishing());
			assertEquals(app.getString(alerts[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals(0, count(TexterDB.getInstance().getMessages(3)));
	}

	@Test
	public void linkedInMessageIsPostedToTheMailbox() throws Exception {
		// A saved token pair makes the session count as logged in, and the contact file maps the
		// name Ann to id li-7 for the recipient "Ann<LI>".
		app.getSharedPreferences("texter-linkedin-session", 0).edit().putString("oauth_token", "t").putString("oauth_token_secret", "s").commit();
		java.io.FileOutputStream os = app.openFileOutput(TexterConstants.LI_CONTACT_FILE, 0);
		os.write("{\"data\":[{\"name\":\"Ann\",\"id\":\"li-7\"}]}".getBytes());
		os.close();
		// LinkedIn's host is reached through a proxy on this machine, which keeps the request.
		List<String> requests = proxy("/mailbox", "");
		try {
			send(new Intent(app, NewMessage.class), "Ann<LI>", "hello from Texter");
		} finally {
			// Cleared in finally so the saved session cannot carry into other tests even if the
			// send throws.
			LISession.clearSavedSession(app);
		}
		// The recorded request must be a POST to the people mailbox endpoint and carry both the
		// recipient id and the text.
		String request = requests.get(0);
		assertTrue(request, request.startsWith("POST http://api.linkedin.com/v1/people/~/mailbox"));
		assertTrue(request, request.contains("li-7") && request.contains("hello from Texter"));
	}

	@Test
	public void quickTextGoesIntoTheMessage() {
		NewMessage a = open(new Intent(app, NewMessage.class));
		a.findViewById(R.id.btnLibrary).performClick();
		// Item 2 of the library list is "How are you?", and choosing it replaces the message text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("How are you?", ((EditText) a.findViewById(R.id.txtMessage)).getText().toString());
	}

	@Test
	public void tabsReturnCheckedContactsNotUnchecked() throws Exception {
		addContact("Ann", "5556");
		addContact("Bob", "5557");
		TabContacts tabs = Robolectric.buildActivity(TabContacts.class).setup().get();
		// mode 0 runs the phone picker as a TabContacts tab; setting the parent routes its result
		// through the tab host.
		ListActivity phone = Robolectric.buildActivity(ScheduleContacts.class, new Intent().putExtra("mode", 0)).setup().get();
		shadowOf(phone).setParent(tabs);
		ListView lv = phone.getListView();
		// Measure and layout make the ListView create child rows, so getChildAt returns real
		// views.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		((CheckBox) lv.getChildAt(0).findViewById(R.id.cbSelect)).setChecked(true);
		CheckBox bob = (CheckBox) lv.getChildAt(1).findViewById(R.id.cbSelect);
		// Checking and then unchecking Bob must remove him from the selection again.
		bob.setChecked(true);
		bob.setChecked(false);

		java.io.FileOutputStream os = app.openFileOutput(TexterConstants.TW_CONTACT_FILE, 0);
		os.write("{\"data\":[{\"name\":\"Zed\",\"id\":\"1\"},{\"name\":\"Amy\",\"id\":\"2\"}]}".getBytes());
		os.close();
		ListActivity twitter = Robolectric.buildActivity(TabContacts.SocialTab.class,
				new Intent().putExtra("type", TexterConstants.TWITTER_CONTACTS)).setup().get();
		shadowOf(twitter).setParent(tabs);
		ListView tw = twitter.getListView();
		tw.measure(0, 0);
		tw.layout(0, 0, 480, 800);
		// Row 0 is Amy although the file lists Zed first, so the social list is shown sorted by
		// name.
		tw.performItemClick(tw.getChildAt(0), 0, 0);
		// Back on the child tab sets the tab host's result with both selections.
		twitter.onBackPressed();

		Intent result = shadowOf(tabs).getResultIntent();
		// Phone picks come back as "Name <number>" and Twitter picks as "Name<TW>".
		assertEquals("[Ann <5556>]", java.util.Arrays.toString(result.getStringArrayExtra(TexterConstants.SELECTED_PHONE_CONTACTS)));
		assertEquals("[Amy<TW>]", java.util.Arrays.toString(result.getStringArrayExtra(TexterConstants.SELECTED_TW_CONTACTS)));

		NewMessage compose = open(new Intent(app, NewMessage.class));
		compose.findViewById(R.id.btnAddress).performClick();
		Intent started = shadowOf(compose).getNextStartedActivityForResult().intent;
		// The tab result fed back to compose is joined with ", " into the To field.
		shadowOf(compose).receiveResult(started, Activity.RESULT_OK, result);
		assertEquals("Ann <5556>, Amy<TW>", ((EditText) compose.findViewById(R.id.txtTo)).getText().toString());
	}
}
