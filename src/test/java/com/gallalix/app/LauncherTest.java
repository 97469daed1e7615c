/*
 * Checks the conversation-list launcher and application start-up: one row per thread showing its
 * newest message under the contact name, the screen and extras each menu item opens, the favorites
 * round trip, and TexterApp.onCreate reopening TexterDB, filling ScheduleCache and setting a
 * repeating alarm. Activities are built with Robolectric, and started intents are read from the
 * shadow activity instead of launching anything.
 */
package com.gallalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.TexterTest;
import com.gallalix.broadcast.TexterAlarmReceiver;
import com.gallalix.common.TexterConstants;
import com.gallalix.common.TexterNotification;
import com.gallalix.data.TexterDB;
import com.gallalix.preferences.TexterPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity;

public class LauncherTest extends TexterTest {

	private String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void conversationListShowsEachThreadOnceNewestFirstUnderContactName() {
		addContact("Ann", "5556");
		addSms("5556", "first", 1000, TexterConstants.MESSAGE_TYPE_INBOX);
		addSms("5557", "from Bob", 2000, TexterConstants.MESSAGE_TYPE_INBOX);
		addSms("5556", "latest", 3000, TexterConstants.MESSAGE_TYPE_SENT);
		// A send notification is posted first, so the test can see that opening the list clears
		// it.
		TexterNotification.ShowSendMessageNotification(app, "now");
		ConversationList list = Robolectric.buildActivity(ConversationList.class).setup().get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		ListView lv = list.getListView();
		// Three texts in two threads give two rows. Ann's thread comes first because its newest
		// message, at 3000, is the latest overall, and the row shows that message although it was
		// sent, not received.
		assertEquals(2, lv.getAdapter().getCount());
		android.view.View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("Ann", text(first, R.id.from));
		assertEquals("latest", text(first, R.id.subject));
		// 5557 has no contact, so the bare number is shown as the sender.
		assertEquals("5557", text(lv.getAdapter().getView(1, null, lv), R.id.from));
		assertTrue(ConversationList.isVisible());

		// Tapping a thread opens compose in conversation mode, addressed to that thread's number.
		lv.performItemClick(first, 0, lv.getAdapter().getItemId(0));
		Intent compose = shadowOf(list).getNextStartedActivity();
		assertEquals(NewMessage.class.getName(), compose.getComponent().getClassName());
		assertEquals("5556", compose.getStringExtra("recepients"));
		assertEquals(TexterConstants.NEW_MESSAGE_CONVERSTATION, compose.getIntExtra("mode", 0));
	}

	@Test
	public void menuOpensEachScreenItNames() {
		ConversationList list = Robolectric.buildActivity(ConversationList.class).setup().get();
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		List<String> opened = new ArrayList<String>();
		ShadowActivity shadow = shadowOf(list);
		// Each item is selected in order and its started intent is summed up as short class name
		// plus the unsent flag or the show extra, so the expected string pins both the menu order
		// and each target.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			list.onOptionsItemSelected(item);
			Intent started = shadow.getNextStartedActivity();
			String extra = started.hasExtra("unsent") ? "+unsent" : started.hasExtra("show") ? "+" + started.getStringExtra("show") : "";
			opened.add(started.getComponent().getShortClassName() + extra);
		}
		assertEquals("[.NewMessage, .QueueList, .QueueList+unsent, .QuickList, .Favorites, .BrowseContacts, .Schedule, "
				+ ".SocialList+facebook, .SocialList+twitter, .SocialList+linkedin, " + TexterPreferences.class.getName() + "]",
				opened.toString());
	}

	@Test
	public void chosenFavoritesOpenANewMessageToThem() {
		ConversationList list = Robolectric.buildActivity(ConversationList.class).setup().get();
		// Item id Menu.FIRST + 4 starts the favorites picker for a result, and that result is then
		// fed back by hand.
		list.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.view.Menu.FIRST + 4));
		ShadowActivity.IntentForResult favorites = shadowOf(list).getNextStartedActivityForResult();
		shadowOf(list).receiveResult(favorites.intent, Activity.RESULT_OK,
				new Intent().putExtra("SelectedContacts", new String[] { "Ann <5556>", "Bob <5557>" }));
		// Every chosen contact is followed by a comma in the favorites extra, trailing one
		// included.
		assertEquals("Ann <5556>,Bob <5557>,", shadowOf(list).getNextStartedActivity().getStringExtra("favorites"));
		shadowOf(list).clearNextStartedActivities();

		// A lone "NONE" means nothing was chosen, so no screen opens.
		shadowOf(list).receiveResult(favorites.intent, Activity.RESULT_OK,
				new Intent().putExtra("SelectedContacts", new String[] { "NONE" }));
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void applicationStartOpensDatabaseFillsCacheAndSetsAlarm() throws Exception {
		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR, 1);
		TexterDB.getInstance().insertSchedule(new String[] { "5556" }, "stored", null, later, TexterConstants.TYPE_SMS);
		// The singleton, the schedule cache and the alarm shadow are all reset, so whatever exists
		// afterwards was done by onCreate itself.
		setStatic(TexterDB.class, "mTexterInstance", null);
		TexterDB.ScheduleCache.mScheduleTimes.clear();
		ShadowAlarmManager.reset();
		PendingIntent.getBroadcast(app, 0, new Intent(app, TexterAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE).cancel();

		((TexterApp) app).onCreate();
		assertTrue(TexterDB.getDB().isOpen());
		assertTrue(TexterDB.ScheduleCache.mScheduleTimes.containsValue(later.getTimeInMillis()));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm repeats every 60 × 1000 ms, one minute.
		assertEquals(60 * 1000, alarm.interval);
	}
}
