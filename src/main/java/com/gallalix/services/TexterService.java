/*
 * Sends the scheduled messages whose time falls within the last minute, on each intent it handles.
 * Due times come from the shared schedule cache and message rows from the database. Rows are
 * grouped by contact type, and each non-empty group goes to its own sender: SMS and MMS go to
 * SmsMessageSender together with ids and thread ids, while Facebook, Twitter and LinkedIn get
 * recipients only. The work runs through doWakefulWork, so the base class holds the wake lock for
 * its duration. After a send the cache is invalidated and a notification is shown.
 */
package com.gallalix.services;

import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;

import com.gallalix.common.MessageUtils;
import com.gallalix.common.TexterConstants;
import com.gallalix.common.TexterNotification;
import com.gallalix.data.TexterDB;
import com.gallalix.messenger.FacebookSender;
import com.gallalix.messenger.LinkedinSender;
import com.gallalix.messenger.SmsMessageSender;
import com.gallalix.messenger.TwitterSender;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * TexterService sends the scheduled messages whose time has come,
 * using the schedule cache.
 * 
 */
public class TexterService extends WakefulIntentService {

	private static final String LOG_TAG = "Texter";
	private boolean mMessageSent = false;

	public TexterService() {
		super("TexterService");
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		// Any exception from sending is caught and logged here so that it does not leave this
		// method; the base class still releases the wake lock afterwards.
		try {
			sendMessage();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception appending to log file", e);
		}
	}

	private synchronized void sendMessage() {

		Log.i(LOG_TAG, "Checking the cache for pending messages at: "
				+ DateFormat.format("dd/MM/yyyy hh:mm", Calendar.getInstance()));
		// Covers a send made on an earlier intent handled by this instance; the cache is also
		// invalidated straight after each send below.
		if (mMessageSent) {
			TexterDB.ScheduleCache.invalidate();
			mMessageSent = false;
		}

		if (TexterDB.ScheduleCache.mScheduleTimes.size() > 0) {
			Iterator<Long> iterator = TexterDB.ScheduleCache.mScheduleTimes.keySet()
					.iterator();
			while (iterator.hasNext()) {
				Long idSchedule = iterator.next();
				Long currTime = Calendar.getInstance().getTimeInMillis();
				Long time = TexterDB.ScheduleCache.mScheduleTimes.get(idSchedule);

				Log.v(LOG_TAG, " current time = " + currTime + " Db = " + time
						+ " difference = " + (currTime - time));

				// A schedule time is due when it lies between 0 and 60000 ms before now,
				// inclusive; a time 90000 ms old is skipped.
				if ((currTime - time) >= 0 && (currTime - time) <= 60000) {

					Cursor cursor = TexterDB.getInstance()
							.getMessagesBySchedule(time);
					if (cursor != null) {
						ArrayList<String> fb = new ArrayList<String>();
						ArrayList<String> sms = new ArrayList<String>();
						ArrayList<String> tw = new ArrayList<String>();
						ArrayList<String> li = new ArrayList<String>();
						ArrayList<Long> ids = new ArrayList<Long>();
						ArrayList<Long> threads = new ArrayList<Long>();

						// A one-element array is handed to toArray. With exactly one SMS recipient
						// it is filled and returned; with more recipients, a new array of the
						// right size is allocated.
						String[] destination = new String[] { "" };
						String smessage = "";
						// Iterate over schedule id to get all sms to send
						while (cursor.moveToNext()) {

							// Message
							smessage = cursor.getString(2);
							// Column 4 holds the contact type
							switch (cursor.getInt(4)) {
							// Facebook rows go to FacebookSender, SMS and MMS to SmsMessageSender,
							// Twitter to TwitterSender and LinkedIn to LinkedinSender. Any other
							// value, including a sum of these, is skipped.
							case TexterConstants.TYPE_FACEBOOK:
								fb.add(cursor.getString(1));
								break;
							case TexterConstants.TYPE_SMS:
							case TexterConstants.TYPE_MMS:
								ids.add(cursor.getLong(0));
								sms.add(cursor.getString(1));
								threads.add(cursor.getLong(3));
								break;
							case TexterConstants.TYPE_TWITTER:
								tw.add(cursor.getString(1));
								break;
							case TexterConstants.TYPE_LINKEDIN:
								li.add(cursor.getString(1));
								break;
							}

							Log.v(LOG_TAG,
									"Sending Message to "
											+ cursor.getString(1) + " = "
											+ smessage);
						}

						cursor.close();

						// ids and threads are added together for each SMS or MMS row, so both have
						// the same size, and threads.size() bounds both copies.
						long[] longids = new long[threads.size()];
						long[] longthreads = new long[threads.size()];

						for (int i = 0; i < threads.size(); i++) {
							longids[i] = ids.get(i);
							longthreads[i] = threads.get(i);
						}

						// Every sender gets smessage, which holds the text of the last row read.
						if (sms.size() > 0) {
							SmsMessageSender smsmessages = new SmsMessageSender(
									sms.toArray(destination), smessage,
									longthreads, longids);
							smsmessages.sendMessage();
						}

						if (fb.size() > 0) {
							String[] recipients = new String[fb.size()];
							FacebookSender fbsender = new FacebookSender();
							fbsender.sendMessage(fb.toArray(recipients),
									smessage);
						}

						if (tw.size() > 0) {
							String[] recipients = new String[tw.size()];
							TwitterSender twsender = new TwitterSender();
							twsender.sendMessage(tw.toArray(recipients),
									smessage);
						}

						if (li.size() > 0) {
							String[] recipients = new String[li.size()];
							LinkedinSender lisender = new LinkedinSender();
							lisender.sendMessage(li.toArray(recipients),
									smessage);
						}

						mMessageSent = true;
						String formattedDate = MessageUtils
								.getFormattedDateTime(Calendar.getInstance(),
										this);
						TexterNotification.ShowSendMessageNotification(this,
								formattedDate);
						TexterDB.ScheduleCache.invalidate();
					}
				}
			}
		}
	}
}
