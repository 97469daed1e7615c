/*
 * Exercises the remaining screens one at a time under Robolectric: the quick-text list, contact
 * browsing and favorites, the schedule queue, the date/time dialog, the schedule flow into the
 * contact tabs, the scheduler's grouped list and the gallery of social adapters. Rows are read by
 * rendering each adapter position with getView and taking a TextView's text, so assertions see
 * what the user would see without needing layout. Context-menu actions are driven by menu items
 * whose menu info points at a chosen list row. Results between screens are passed by hand through
 * the shadow activities.
 */
package com.gallalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.TexterTest;
import com.gallalix.common.DateTimeDialog;
import com.gallalix.common.DateTimePicker;
import com.gallalix.common.TexterConstants;
import com.gallalix.data.Contact;
import com.gallalix.data.TexterDB;
import com.gallalix.widget.GalleryLayout;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends TexterTest {

	/** A context-menu choice made on a list row. */
	private static RoboMenuItem contextItem(int id, final ListView list, final int position) {
		// Only getMenuInfo is overridden; it builds the info on request from the row's current
		// adapter id, which an onContextItemSelected handler reads to find the row.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(list, position, list.getAdapter().getItemId(position));
			}
		};
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Every position is rendered with no recycled view, so each row is fresh; the result is the
	 * text of the given view id in adapter order.
	 */
	private static List<String> rows(ListView list, int id) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(text(adapter.getView(i, null, list), id));
		}
		return names;
	}

	@Test
	public void quickListAddsEditsAndDeletesTexts() {
		ActivityController<QuickList> controller = Robolectric.buildActivity(QuickList.class).setup();
		QuickList q = controller.get();
		ListView list = (ListView) q.findViewById(R.id.quickListView);
		// The list starts with 25 built-in texts.
		assertEquals(25, list.getAdapter().getCount());
		EditText field = (EditText) q.findViewById(R.id.quickEditText);

		// Menu.FIRST readies the entry field; filling it and pressing quickAdd appends the text as
		// row 25.
		q.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
		field.setText("See you soon");
		q.findViewById(R.id.quickAdd).performClick();
		assertEquals(26, list.getAdapter().getCount());
		assertEquals("See you soon", rows(list, R.id.quick_text).get(25));

		// Context item Menu.FIRST + 2 on row 0 loads "Hi" for editing, and the next quickAdd
		// replaces that row in place, so the count stays at 26.
		q.onContextItemSelected(contextItem(Menu.FIRST + 2, list, 0));
		assertEquals("Hi", field.getText().toString());
		field.setText("Hi there");
		q.findViewById(R.id.quickAdd).performClick();
		List<String> texts = rows(list, R.id.quick_text);
		assertEquals("Hi there", texts.get(0));
		assertEquals("Hello", texts.get(1));
		assertEquals(26, texts.size());

		// Context item Menu.FIRST + 1 on row 1 deletes "Hello", bringing the count back to 25.
		q.onContextItemSelected(contextItem(Menu.FIRST + 1, list, 1));
		texts = rows(list, R.id.quick_text);
		assertEquals(25, texts.size());
		assertFalse(texts.contains("Hello"));

		// The options menu's Delete removes the row selected with the keypad.
		list.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		// Layout after setSelection applies the selection before Delete reads it, so row 1, "How
		// are you?", is removed and the count drops to 24.
		list.setSelection(1);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		q.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		texts = rows(list, R.id.quick_text);
		assertEquals(24, texts.size());
		assertEquals("Hi there", texts.get(0));
		assertFalse(texts.contains("How are you?"));

		// A rotation keeps the entry field as the user left it.
		q.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
		field.setText("Back soon");
		field.setSelection(4);
		// recreate destroys and rebuilds the activity, so the field must be looked up again; its
		// text and cursor position 4 must both come back.
		field = (EditText) controller.recreate().get().findViewById(R.id.quickEditText);
		assertEquals("Back soon", field.getText().toString());
		assertEquals(4, field.getSelectionStart());
	}

	@Test
	public void browseContactsFiltersSavesFavouritesAndOpensNewMessage() {
		addContact("Ann", "5551");
		addContact("Bob", "5553");
		addContact("Andy", "5552");
		BrowseContacts b = Robolectric.buildActivity(BrowseContacts.class).setup().get();
		ListView list = (ListView) b.findViewById(R.id.browseContactslist);
		// Contacts are listed by name, not in the order they were added.
		assertEquals(Arrays.asList("Andy", "Ann", "Bob"), rows(list, R.id.text_name));

		((EditText) b.findViewById(R.id.listFilter)).setText("an");
		idleAll();
		assertEquals(Arrays.asList("Andy", "Ann"), rows(list, R.id.text_name));
		((EditText) b.findViewById(R.id.listFilter)).setText("");
		idleAll();

		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.star)).setChecked(true);
		((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.star)).setChecked(true);
		b.findViewById(R.id.btnBrowseContacts).performClick();
		assertEquals(Arrays.asList("5551", "5553"), TexterDB.getInstance().getFavorites());

		View ann = list.getAdapter().getView(1, null, list);
		// Tapping Ann opens compose with "Ann <5551>," in the favorites extra.
		list.performItemClick(ann, 1, 1);
		Intent compose = shadowOf(b).getNextStartedActivity();
		assertEquals(NewMessage.class.getName(), compose.getComponent().getClassName());
		assertEquals("Ann <5551>,", compose.getStringExtra("favorites"));

		// A new screen must show the saved stars, since unticking both and saving leaves no
		// favorites.
		BrowseContacts again = Robolectric.buildActivity(BrowseContacts.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.browseContactslist);
		((CheckBox) list2.getAdapter().getView(1, null, list2).findViewById(R.id.star)).setChecked(false);
		((CheckBox) list2.getAdapter().getView(2, null, list2).findViewById(R.id.star)).setChecked(false);
		again.findViewById(R.id.btnBrowseContacts).performClick();
		assertTrue(TexterDB.getInstance().getFavorites().isEmpty());
	}

	@Test
	public void favoritesReturnsCheckedOnesOrNone() {
		Favorites empty = Robolectric.buildActivity(Favorites.class).setup().get();
		ListView list = (ListView) empty.findViewById(R.id.favlist);
		// With no favorites a placeholder row is shown, and back returns [NONE].
		assertTrue(rows(list, R.id.fav_name).get(0).startsWith("No Favorites Found"));
		empty.onBackPressed();
		assertEquals("[NONE]", Arrays.toString(shadowOf(empty).getResultIntent().getStringArrayExtra("SelectedContacts")));

		addContact("Ann", "5551");
		addContact("Bob", "5553");
		TexterDB.getInstance().insertFavorites(new ArrayList<String>(Arrays.asList("5553", "5551")));
		Favorites f = Robolectric.buildActivity(Favorites.class).setup().get();
		list = (ListView) f.findViewById(R.id.favlist);
		// Rows follow the order the favorites were stored in, Bob then Ann, not alphabetical
		// order.
		assertEquals(Arrays.asList("Bob", "Ann"), rows(list, R.id.fav_name));
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.favSelect)).setChecked(true);
		// Ann's row scrolls back into Bob's recycled, unticked one.
		list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		// The tick belongs to the adapter, not to the view, so Ann is still returned after her row
		// was rebuilt from Bob's unticked view.
		f.findViewById(R.id.btnfavsend).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		assertEquals("[Ann <5551>]", Arrays.toString(shadowOf(f).getResultIntent().getStringArrayExtra("SelectedContacts")));
	}

	@Test
	public void queueListEditsCopiesShowsAndDeletesSchedules() {
		QueueList none = Robolectric.buildActivity(QueueList.class).setup().get();
		// With nothing scheduled, the adapter holds a placeholder string instead of cursor rows.
		assertTrue(((String) none.getListAdapter().getItem(0)).startsWith("No Schedule found"));

		Calendar first = Calendar.getInstance();
		first.add(Calendar.HOUR, 1);
		Calendar second = Calendar.getInstance();
		second.add(Calendar.HOUR, 2);
		TexterDB db = TexterDB.getInstance();
		// Two schedules one and two hours out; the first has two recipients.
		db.insertSchedule(new String[] { "5556", "5557" }, "first", null, first, TexterConstants.TYPE_SMS);
		db.insertSchedule(new String[] { "5558" }, "second", null, second, TexterConstants.TYPE_SMS);
		QueueList q = Robolectric.buildActivity(QueueList.class).setup().get();
		ListView list = q.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// The title line must be laid out with a nonzero height, not only carry its text.
		TextView titleLine = (TextView) q.getWindow().getDecorView().findViewById(R.id.txtGenDummy);
		assertEquals(app.getString(R.string.outbox_schedule_title), titleLine.getText().toString());
		assertTrue(titleLine.getHeight() > 0);
		assertEquals("first", text(list.getAdapter().getView(0, null, list), R.id.outbox_message));

		// Context ids 1, 2, 3 and 0 act as edit, copy, details and delete. Edit passes mode 2, the
		// recipients joined with ';' and the schedule time, and copy passes mode 3.
		q.onContextItemSelected(contextItem(1, list, 0));
		Intent edit = shadowOf(q).getNextStartedActivity();
		assertEquals(2, edit.getIntExtra("mode", 0));
		assertEquals("5556;5557", edit.getStringExtra("recepients"));
		assertEquals(first.getTimeInMillis(), edit.getLongExtra("schedule", 0));
		q.onContextItemSelected(contextItem(2, list, 1));
		assertEquals(3, shadowOf(q).getNextStartedActivity().getIntExtra("mode", 0));

		q.onContextItemSelected(contextItem(3, list, 0));
		String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(details.contains("5556;5557") && details.contains("first"));

		// Delete asks first; the list only shrinks after the positive button is pressed and
		// idleAll has run.
		q.onContextItemSelected(contextItem(0, list, 0));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, list.getAdapter().getCount());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleAll();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("second", text(list.getAdapter().getView(0, null, list), R.id.outbox_message));

		// Option item 4 opens a blank compose screen.
		q.onOptionsItemSelected(new RoboMenuItem(4));
		assertEquals(NewMessage.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());

		// After updateStatus sets STATUS_NOT_SENT, the list opened with the unsent extra shows
		// exactly one row.
		db.updateStatus(3, TexterDB.Schedule.STATUS_NOT_SENT, 1);
		QueueList unsent = Robolectric.buildActivity(QueueList.class, new Intent(app, QueueList.class).putExtra("unsent", true)).setup().get();
		assertEquals(1, unsent.getListView().getAdapter().getCount());
	}

	@Test
	public void queueListManagesOnlyItsLiveCursorAndThePlaceholderHasNoActions() {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.HOUR, 1);
		TexterDB.getInstance().insertSchedule(new String[] { "5556" }, "only", null, time, TexterConstants.TYPE_SMS);
		ActivityController<QueueList> controller = Robolectric.buildActivity(QueueList.class).setup();
		// After a pause and resume the activity must hold exactly one managed cursor, still open,
		// so resuming does not add a second one.
		QueueList q = controller.pause().resume().get();
		List<Cursor> managed = shadowOf(q).getManagedCursors();
		assertEquals(1, managed.size());
		assertFalse(managed.get(0).isClosed());

		ListView list = q.getListView();
		q.onContextItemSelected(contextItem(0, list, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleAll();
		// Deleting the only row swaps in the placeholder. The details action on it must then show
		// no dialog, and the placeholder leaves no managed cursor behind.
		assertTrue(((String) list.getAdapter().getItem(0)).startsWith("No Schedule found"));
		ShadowAlertDialog.reset();
		q.onContextItemSelected(contextItem(3, list, 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(q).getManagedCursors().isEmpty());
	}

	@Test
	public void dateTimeDialogGivesNoonAsTwelveAndASetAfterACancel() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DateTimeDialog.showDateTimeDialog(a);
		// Cancelling the first dialog must not keep the second one from working.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelDialog).performClick();
		DateTimeDialog.showDateTimeDialog(a);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DateTimePicker) dialog.findViewById(R.id.dateTimePicker)).updateTime(12, 5);
		dialog.findViewById(R.id.setDateTime).performClick();
		// mTime is built as hour:minute without zero padding, and noon stays 12 with PM.
		assertEquals("12:5 PM", DateTimeDialog.mTime);
		// The static fields hold the last choice only until the next call clears them.
		assertTrue(DateTimeDialog.mRet);
		// Until the next dialog's set, nothing is chosen: no earlier call's result stays.
		assertFalse(DateTimeDialog.showDateTimeDialog(a));
		assertEquals("", DateTimeDialog.mTime);
		assertFalse(DateTimeDialog.mRet);
	}

	@Test
	public void scheduleShowsTheChosenTimeAndGoesOnToTheContacts() {
		Schedule s = Robolectric.buildActivity(Schedule.class).setup().get();
		TextView field = (TextView) s.findViewById(R.id.txtdateTime);
		// Tapping the field opens the date/time dialog.
		field.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		DateTimePicker picker = (DateTimePicker) dialog.findViewById(R.id.dateTimePicker);
		picker.updateDate(2027, 0, 5);
		// The 12-hour clock shows the noon hour as 12.
		picker.updateTime(12, 5);
		dialog.findViewById(R.id.setDateTime).performClick();
		// The month is shown counting from 1 (month 0 reads 1) and minutes are not padded, so
		// 2027, 0, 5 at 12:05 reads "2027/1/5 12:5 PM".
		assertEquals("2027/1/5 12:5 PM", field.getText().toString());
		field.performClick();
		dialog = ShadowDialog.getLatestDialog();
		picker = (DateTimePicker) dialog.findViewById(R.id.dateTimePicker);
		// A second pick changes only the time, and the date stays as it was.
		picker.updateTime(9, 30);
		dialog.findViewById(R.id.setDateTime).performClick();
		assertTrue(field.getText().toString().startsWith("2027/1/5 "));

		// Next opens TabContacts for a result; the returned phone picks go on to compose, and this
		// screen finishes.
		s.findViewById(R.id.nextButton).performClick();
		Intent tabs = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(TabContacts.class.getName(), tabs.getComponent().getClassName());
		Intent picks = new Intent().putExtra(TexterConstants.SELECTED_PHONE_CONTACTS, new String[] { "Ann <5551>", "Bob <5553>" });
		shadowOf(s).receiveResult(tabs, Activity.RESULT_OK, picks);
		Intent message = shadowOf(s).getNextStartedActivity();
		assertTrue(s.isFinishing());
		Calendar chosen = Calendar.getInstance();
		chosen.clear();
		chosen.set(2027, 0, 5, 9, 30);
		// clear() zeroes seconds and milliseconds, so the extra must equal 5 January 2027, 09:30
		// local time exactly, the last time set.
		assertEquals(chosen.getTimeInMillis(), message.getLongExtra("schedule", 0));
		NewMessage compose = Robolectric.buildActivity(NewMessage.class, message).setup().get();
		// Compose joins the picked contacts with ", " into the To field.
		assertEquals("Ann <5551>, Bob <5553>", text(compose.getWindow().getDecorView(), R.id.txtTo));

		// With no time chosen the message opens unscheduled.
		Schedule noTime = Robolectric.buildActivity(Schedule.class).setup().get();
		noTime.findViewById(R.id.nextButton).performClick();
		shadowOf(noTime).receiveResult(shadowOf(noTime).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picks);
		assertFalse(shadowOf(noTime).getNextStartedActivity().hasExtra("schedule"));
	}

	@Test
	public void scheduleContactsAloneReturnsCheckedAsTextContacts() {
		addContact("Ann", "5551");
		addContact("Bob", "5553");
		// mode 1 runs the picker on its own, returning its picks under "TextContacts".
		ScheduleContacts none = Robolectric.buildActivity(ScheduleContacts.class, new Intent().putExtra("mode", 1)).setup().get();
		none.onBackPressed();
		// Back with nothing ticked returns [NONE].
		assertEquals("[NONE]", Arrays.toString(shadowOf(none).getResultIntent().getStringArrayExtra("TextContacts")));

		ScheduleContacts s = Robolectric.buildActivity(ScheduleContacts.class, new Intent().putExtra("mode", 1)).setup().get();
		ListView list = s.getListView();
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cbSelect)).setChecked(true);
		CheckBox bob = (CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cbSelect);
		bob.setChecked(true);
		bob.setChecked(false);
		// Bob's unticked view is reused for Ann's row; the result must still hold only Ann,
		// written as "Name - number".
		list.getAdapter().getView(0, (View) bob.getParent(), list);
		s.onBackPressed();
		assertEquals("[Ann - 5551]", Arrays.toString(shadowOf(s).getResultIntent().getStringArrayExtra("TextContacts")));
	}

	@Test
	public void schedulerShowsFourGroupsWithThePhoneBookFirst() {
		addContact("Ann", "5551");
		Scheduler s = Robolectric.buildActivity(Scheduler.class).setup().get();
		ExpandableListAdapter adapter = s.getExpandableListAdapter();
		// Four groups, with the phone book first and LinkedIn last; the phone group holds the one
		// contact added.
		assertEquals(4, adapter.getGroupCount());
		assertEquals("Phone Book", adapter.getGroup(0));
		assertEquals("LinkedIn", adapter.getGroup(3));
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals("Ann", ((Contact) adapter.getChild(0, 0)).getName());
	}

	@Test
	public void galleryLayoutSwitchesAdaptersAndLogsInFromTheLoginRow() throws Exception {
		// Graph JSON for me, the home feed and friends is written under files/graph; the three
		// home posts are what the list shows after login.
		File graph = new File(app.getFilesDir(), "graph");
		graph.mkdirs();
		write(new File(graph, "me.json"), "{\"id\":\"42\",\"name\":\"Me\"}");
		write(new File(graph, "me_home.json"), "{\"data\":[{\"from\":{\"name\":\"Ann\"},\"message\":\"Hi\"},{\"from\":{\"name\":\"Bob\"},\"message\":\"Yo\"},{\"from\":{\"name\":\"Cy\"},\"message\":\"Hey\"}]}");
		write(new File(graph, "me_friends.json"), "{\"data\":[]}");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GalleryLayout gallery = new GalleryLayout(activity);
		gallery.createAdapters(activity);
		gallery.addViews();
		// After addViews the first child is the AdapterView whose adapter changeAdapter swaps.
		AdapterView<?> view = (AdapterView<?>) gallery.getChildAt(0);

		// Index 2 selects the Twitter adapter and index 1 the Facebook one; before login each
		// holds a single row.
		gallery.changeAdapter(2);
		assertTrue(view.getAdapter() instanceof TwitterAdapter);
		assertEquals(1, view.getAdapter().getCount());
		gallery.changeAdapter(1);
		assertTrue(view.getAdapter() instanceof FaceBookAdapter);
		assertEquals(1, view.getAdapter().getCount());

		// Clicking row 0, the login row, logs in, and after idleAll the Facebook adapter holds the
		// three home posts.
		gallery.onItemClick(view, null, 0, 0);
		idleAll();
		assertEquals(3, view.getAdapter().getCount());
	}

	/**
	 * Overwrites the file with the text in the platform's default charset.
	 */
	private static void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}
}
