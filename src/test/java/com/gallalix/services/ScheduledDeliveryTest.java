/*
 * Robolectric tests of scheduled SMS delivery. schedule stores a one-recipient row in TexterDB,
 * and ScheduleCache.invalidate follows so that later reads see it. Sending is driven by the alarm
 * set at application start, by sendWakefulWork on TexterService or by MessageService's timer; the
 * sent-result intent then marks the row sent or not sent. Further tests check that a second start
 * keeps the alarm, that boot sets a repeating one-minute alarm and that sendWakefulWork refuses
 * without the WAKE_LOCK permission.
 */
package com.gallalix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;

import com.gallalix.TexterTest;
import com.gallalix.app.TexterApp;
import com.gallalix.broadcast.TexterAlarmReceiver;
import com.gallalix.common.TexterConstants;
import com.gallalix.data.TexterDB;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;

public class ScheduledDeliveryTest extends TexterTest {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * The time is now plus the minutes less one second, so 0 gives a row that is already due while
	 * 60 stays an hour ahead.
	 */
	private void schedule(String to, String text, int minutesFromNow) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutesFromNow);
		c.add(Calendar.SECOND, -1);
		TexterDB.getInstance().insertSchedule(new String[] { to }, text, null, c, TexterConstants.TYPE_SMS);
	}

	@Test
	public void dueScheduleIsSentByTheAlarmAndMarkedSent() throws Exception {
		schedule("5556", "due now", 0);
		schedule("5557", "in an hour", 60);
		TexterDB.ScheduleCache.invalidate();

		// The alarm that the application's start set fires.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(TexterAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Firing the alarm's PendingIntent and running the started services sends only the due row
		// and posts one notification.
		alarm.operation.send();
		runStartedServices();

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5556", sms.getDestinationAddress());
		assertEquals("due now", sms.getText());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// Replaying the sent intent with RESULT_OK moves 5556 to STATUS_SCHEDULED_SENT, while 5557
		// stays STATUS_SCHEDULED. Column 1 of the cursor holds the recipient.
		sms.getSentIntent().send(app, Activity.RESULT_OK, null);
		runStartedServices();
		Cursor sent = TexterDB.getInstance().getMessages(TexterDB.Schedule.STATUS_SCHEDULED_SENT);
		assertEquals(1, sent.getCount());
		sent.moveToFirst();
		assertEquals("5556", sent.getString(1));
		sent.close();
		Cursor left = TexterDB.getInstance().getMessages(TexterDB.Schedule.STATUS_SCHEDULED);
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals("5557", left.getString(1));
		left.close();
	}

	@Test
	public void failedSendMarksTheRowNotSent() throws Exception {
		schedule("5558", "fails", 0);
		TexterDB.ScheduleCache.invalidate();
		WakefulIntentService.sendWakefulWork(app, TexterService.class);
		runStartedServices();
		// A generic-failure result marks the row STATUS_NOT_SENT and leaves one message of type 5
		// in the SMS provider.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		runStartedServices();
		assertEquals(1, TexterDB.getInstance().getMessages(TexterDB.Schedule.STATUS_NOT_SENT).getCount());
		assertEquals(1, app.getContentResolver().query(TexterConstants.SMS_CONTENT_URI, null, "type = 5", null, null).getCount());
	}

	@Test
	public void messageServiceTimerSendsTheDueSchedule() throws Exception {
		schedule("5559", "by the timer", 0);
		TexterDB.ScheduleCache.invalidate();
		MessageService service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1).get();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The timer sends on its own thread, so the test polls up to 50 times at 100 ms, about
		// five seconds, before onDestroy stops the service.
		for (int i = 0; i < 50 && sms.getLastSentTextMessageParams() == null; i++) {
			Thread.sleep(100);
		}
		service.onDestroy();
		assertEquals("5559", sms.getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void startCausedByTheAlarmLeavesItAsSet() {
		// peek leaves the alarm in place; after a minute passes, a second onCreate must keep its
		// trigger time rather than set a new one.
		ShadowAlarmManager.ScheduledAlarm set = alarms().peekNextScheduledAlarm();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		((TexterApp) app).onCreate();
		assertEquals(set.triggerAtTime, alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void bootSetsTheRepeatingAlarm() {
		// reset clears the alarm set at start, so the alarm read afterwards comes from the boot
		// broadcast: an elapsed-realtime wake-up repeating every 60 * 1000 ms.
		ShadowAlarmManager.reset();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idleAll();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(60 * 1000, alarm.interval);
		assertEquals(TexterAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void withoutWakeLockPermissionSendWakefulWorkRefuses() {
		// An empty requested-permission list makes sendWakefulWork throw with WAKE_LOCK in its
		// message before any service is started.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
		try {
			WakefulIntentService.sendWakefulWork(app, TexterService.class);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("WAKE_LOCK"));
		}
		assertEquals(null, shadowOf(app).getNextStartedService());
	}
}
