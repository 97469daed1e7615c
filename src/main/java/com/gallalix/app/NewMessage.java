package com.gallalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalix.common.DateTimePicker;
import com.gallalix.common.MessageUtils;
import com.gallalix.common.TexterConstants;
import com.gallalix.common.Utils;
import com.gallalix.data.QuickListDB;
import com.gallalix.data.TexterDB;
import com.gallalix.messenger.FacebookSender;
import com.gallalix.messenger.LinkedinSender;
import com.gallalix.messenger.SmsMessageSender;
import com.gallalix.messenger.TwitterSender;
import com.gallalix.preferences.TexterPreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The compose screen. Recipients are comma-separated: numbers, "Name <number>" and social names
 * tagged <FB>, <TW> or <LI>. Without a chosen time the message goes out now, with one it is
 * scheduled.
 */
public class NewMessage extends Activity implements View.OnClickListener {

	private static final int PICK_CONTACTS = 1;

	private static final String[] RESULT_KEYS = { TexterConstants.SELECTED_PHONE_CONTACTS,
			TexterConstants.SELECTED_FAV_CONTACTS, TexterConstants.SELECTED_FB_CONTACTS,
			TexterConstants.SELECTED_TW_CONTACTS, TexterConstants.SELECTED_LI_CONTACTS };

	private EditText mTo;
	private EditText mMessage;
	private TextView mScheduleText;
	private final Calendar mCalendar = Calendar.getInstance();
	private boolean mScheduled = false;
	private int mMode;
	private long mOldSchedule;
	private long mThreadId;

	/**
	 * The intent for a new message; a non-zero thread id marks it as a reply in that conversation.
	 */
	public static Intent createIntent(Context context, long threadId) {
		Intent intent = new Intent(context, NewMessage.class);
		if (threadId > 0) {
			intent.putExtra("thread_id", threadId);
		}
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TexterPreferenceManager.getInstance(this).isFree()) {
			setTheme(Utils.getTheme(this));
		} else {
			setTheme(R.style.Mattel);
		}
		setContentView(R.layout.newmessage);
		setTitle(R.string.new_message_title);

		mTo = (EditText) findViewById(R.id.txtTo);
		mMessage = (EditText) findViewById(R.id.txtMessage);
		mScheduleText = (TextView) findViewById(R.id.txtSchedule);
		findViewById(R.id.btnAddress).setOnClickListener(this);
		findViewById(R.id.btnLibrary).setOnClickListener(this);
		findViewById(R.id.btnSchedule).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);

		Intent intent = getIntent();
		mMode = intent.getIntExtra("mode", TexterConstants.NEW_MESSAGE_COMPOSE);
		mThreadId = intent.getLongExtra("thread_id", 0);
		if (intent.hasExtra("favorites")) {
			mTo.setText(intent.getStringExtra("favorites"));
		}
		if (intent.hasExtra("recepients")) {
			mTo.setText(intent.getStringExtra("recepients").replace(";", ", "));
		}
		if (intent.hasExtra("message")) {
			mMessage.setText(intent.getStringExtra("message"));
		}
		if (intent.hasExtra("schedule")) {
			mOldSchedule = intent.getLongExtra("schedule", 0);
			mCalendar.setTimeInMillis(mOldSchedule);
			mScheduled = true;
			mScheduleText.setText(MessageUtils.getFormattedDateTime(mCalendar, this));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddress:
			startActivityForResult(new Intent(this, TabContacts.class), PICK_CONTACTS);
			break;
		case R.id.btnLibrary:
			showQuickText();
			break;
		case R.id.btnSchedule:
			showDateTimeDialog();
			break;
		case R.id.btnSend:
			send();
			break;
		}
	}

	/**
	 * Adds the contacts picked on the tabs to the recipient field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_CONTACTS || resultCode != RESULT_OK || data == null) {
			return;
		}
		mTo.setText(addPicks(mTo.getText().toString(), data));
	}

	/**
	 * The recipient text with the contacts that TabContacts returned added to it, comma-separated.
	 */
	static String addPicks(String recipients, Intent data) {
		StringBuilder to = new StringBuilder(recipients.trim());
		for (String key : RESULT_KEYS) {
			String[] contacts = data.getStringArrayExtra(key);
			if (contacts == null) {
				continue;
			}
			for (String contact : contacts) {
				if (to.length() > 0 && to.charAt(to.length() - 1) != ',') {
					to.append(',');
				}
				to.append(' ').append(contact);
			}
		}
		return to.toString().trim();
	}

	private void showQuickText() {
		final String[] texts = new QuickListDB(TexterDB.getDB()).getLibraryText();
		new AlertDialog.Builder(this).setTitle(R.string.quick_text_title)
				.setItems(texts, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mMessage.append(texts[which]);
					}
				}).show();
	}

	/**
	 * Built here rather than through DateTimeDialog, whose result is only known after the dialog
	 * returns; the set button copies the picker into mCalendar and shows it.
	 */
	private void showDateTimeDialog() {
		final Dialog dialog = new Dialog(this);
		final RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
		final DateTimePicker picker = (DateTimePicker) view.findViewById(R.id.dateTimePicker);
		String timeS = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
		picker.setIs24HourView(timeS != null && !timeS.equals("12"));
		picker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		picker.updateTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));

		view.findViewById(R.id.setDateTime).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCalendar.set(picker.get(Calendar.YEAR), picker.get(Calendar.MONTH), picker.get(Calendar.DAY_OF_MONTH),
						picker.get(Calendar.HOUR_OF_DAY), picker.get(Calendar.MINUTE), 0);
				mCalendar.set(Calendar.MILLISECOND, 0);
				mScheduled = true;
				mScheduleText.setText(MessageUtils.getFormattedDateTime(mCalendar, NewMessage.this));
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cancelDialog).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		view.findViewById(R.id.resetDateTime).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				picker.reset();
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
	}

	private void alert(int message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * Sorts the recipients by kind, checks the fields and sends or schedules the message.
	 */
	private void send() {
		ArrayList<String> numbers = new ArrayList<String>();
		ArrayList<String> fb = new ArrayList<String>();
		ArrayList<String> tw = new ArrayList<String>();
		ArrayList<String> li = new ArrayList<String>();
		for (String entry : mTo.getText().toString().split(",")) {
			entry = entry.trim();
			if (entry.length() == 0) {
				continue;
			} else if (entry.endsWith("<FB>")) {
				fb.add(entry);
			} else if (entry.endsWith("<TW>")) {
				tw.add(entry);
			} else if (entry.endsWith("<LI>")) {
				li.add(entry);
			} else if (entry.indexOf('<') > -1 && entry.indexOf('>') > entry.indexOf('<')) {
				numbers.add(entry.substring(entry.indexOf('<') + 1, entry.indexOf('>')).trim());
			} else {
				numbers.add(entry);
			}
		}
		String text = mMessage.getText().toString();

		if (numbers.size() + fb.size() + tw.size() + li.size() == 0) {
			alert(R.string.alert_enter_phone_no);
			return;
		}
		if (text.trim().length() == 0) {
			alert(R.string.alert_enter_message);
			return;
		}
		if (mScheduled && mCalendar.getTimeInMillis() < System.currentTimeMillis()) {
			alert(R.string.alert_time_not_correct);
			return;
		}

		String[] dests = numbers.toArray(new String[numbers.size()]);
		if (!mScheduled) {
			Log.v("Texter", "Sending to " + mTo.getText());
			if (dests.length > 0) {
				// A reply in a conversation keeps its thread when it goes to that number alone
				long[] threadIds = new long[dests.length];
				if (dests.length == 1) {
					threadIds[0] = mThreadId;
				}
				new SmsMessageSender(dests, text, threadIds, new long[dests.length]).sendMessage();
			}
			if (fb.size() > 0) {
				new FacebookSender().sendMessage(fb.toArray(new String[fb.size()]), text);
			}
			if (tw.size() > 0) {
				new TwitterSender().sendMessage(tw.toArray(new String[tw.size()]), text);
			}
			if (li.size() > 0) {
				new LinkedinSender().sendMessage(li.toArray(new String[li.size()]), text);
			}
			Toast.makeText(this, R.string.toast_sending, Toast.LENGTH_SHORT).show();
		} else {
			Log.v("Texter", "Scheduling to " + mTo.getText());
			TexterDB db = TexterDB.getInstance();
			// An edit replaces its schedule; a copy leaves the old one in place
			if (mMode == TexterConstants.NEW_MESSAGE_EDIT) {
				db.deleteScheduleByTime(mOldSchedule);
			}
			if (dests.length > 0) {
				db.insertSchedule(dests, text, null, mCalendar, TexterConstants.TYPE_SMS);
			}
			if (fb.size() > 0) {
				new FacebookSender().sendMessage(fb.toArray(new String[fb.size()]), text, mCalendar);
			}
			if (tw.size() > 0) {
				new TwitterSender().sendMessage(tw.toArray(new String[tw.size()]), text, mCalendar);
			}
			if (li.size() > 0) {
				new LinkedinSender().sendMessage(li.toArray(new String[li.size()]), text, mCalendar);
			}
			TexterDB.ScheduleCache.invalidate();
			Toast.makeText(this, R.string.scheduled_toast_text, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
