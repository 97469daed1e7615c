/*
 * Sends one text to several numbers. For each destination, sendMessage stores an outbox row first,
 * builds a broadcast PendingIntent around that row's uri and schedule row id, splits the text, and
 * hands the parts to SmsManager. moveMessageToFolder then changes a stored row's type by its uri.
 * The three arrays given to the constructor must be the same length, index i of each belonging to
 * one message.
 */
package com.gallalix.messenger;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import com.gallalix.app.TexterApp;
import com.gallalix.broadcast.SmsReceiver;
import com.gallalix.common.TexterConstants;

import java.util.ArrayList;

/**
 * Sends one text to several numbers. Each message is stored in the SMS provider's outbox, and its
 * sent result comes back to SmsReceiver as a MESSAGE_SENT_ACTION broadcast carrying the stored
 * message's uri and the schedule row id ("ROWID").
 */
public class SmsMessageSender {

	/**
	 * Shared by all senders and raised per message, so no two PendingIntents built here share a
	 * request code.
	 */
	private static int sRequestCode = 0;

	private final Context mContext;
	private final String[] mDests;
	private final String mMessageText;
	private final long[] mThreadIds;
	private final long[] mScheduleRowIds;

	/**
	 * threadIds and scheduleRowIds run parallel to destinations; a thread id of 0 leaves the
	 * provider to choose one.
	 */
	public SmsMessageSender(String[] destinations, String text, long[] threadIds, long[] scheduleRowIds) {
		// TexterApp.sTexterApp must be set before a sender is built.
		mContext = TexterApp.sTexterApp;
		mDests = destinations;
		mMessageText = text;
		mThreadIds = threadIds;
		mScheduleRowIds = scheduleRowIds;
	}

	public void sendMessage() {
		SmsManager smsManager = SmsManager.getDefault();
		for (int i = 0; i < mDests.length; i++) {
			// Stored before sending so its uri can travel in the sent intent; a failed insert
			// gives a null uri, which moveMessageToFolder ignores.
			Uri uri = addToOutbox(mDests[i], mThreadIds[i]);

			Intent sent = new Intent(SmsReceiverService.MESSAGE_SENT_ACTION, uri, mContext, SmsReceiver.class);
			sent.putExtra("ROWID", mScheduleRowIds[i]);
			// With FLAG_UPDATE_CURRENT, a request code of its own keeps this PendingIntent from
			// replacing another message's extras, and so its ROWID.
			PendingIntent sentIntent = PendingIntent.getBroadcast(mContext, sRequestCode++, sent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			ArrayList<String> parts = divideMessage(mMessageText);
			Log.v("Texter", "Sending " + parts.size() + " part(s) to " + mDests[i]);
			if (parts.size() == 1) {
				smsManager.sendTextMessage(mDests[i], null, parts.get(0), sentIntent, null);
			} else {
				// Only the last part reports, so the message is moved once, when it is all sent
				ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
				for (int j = 0; j < parts.size(); j++) {
					sentIntents.add(j == parts.size() - 1 ? sentIntent : null);
				}
				smsManager.sendMultipartTextMessage(mDests[i], null, parts, sentIntents, null);
			}
		}
	}

	/**
	 * Parts of at most 160 characters, 153 each once split (70 and 67 when the text is not plain
	 * ASCII). SmsManager.divideMessage is not used: it needs the phone's SMS service, which is
	 * not there on every host.
	 */
	private static ArrayList<String> divideMessage(String text) {
		// Example: 161 ASCII characters give parts of 153 and 8; 71 characters with one accented
		// letter give 67 and 4. Exactly 160, or 70, stays one part.
		boolean ascii = text.matches("\\p{ASCII}*");
		int single = ascii ? 160 : 70;
		int part = ascii ? 153 : 67;
		ArrayList<String> parts = new ArrayList<String>();
		if (text.length() <= single) {
			parts.add(text);
			return parts;
		}
		for (int i = 0; i < text.length(); i += part) {
			parts.add(text.substring(i, Math.min(text.length(), i + part)));
		}
		return parts;
	}

	private Uri addToOutbox(String address, long threadId) {
		ContentValues values = new ContentValues();
		values.put(TexterConstants.SMS.ADDRESS, address);
		values.put(TexterConstants.SMS.BODY, mMessageText);
		values.put(TexterConstants.SMS.DATE, System.currentTimeMillis());
		// Marked read, so an own message never counts among the unread.
		values.put(TexterConstants.SMS.READ, 1);
		values.put(TexterConstants.SMS.TYPE, TexterConstants.MESSAGE_TYPE_OUTBOX);
		if (threadId != 0) {
			values.put(TexterConstants.SMS.THREAD_ID, threadId);
		}
		return mContext.getContentResolver().insert(TexterConstants.SMS_CONTENT_OUTBOX, values);
	}

	/**
	 * Sets the stored message's type to folder (2 sent, 5 failed, 6 queued); a sent one is also
	 * marked read. True when a row was changed.
	 */
	public static boolean moveMessageToFolder(Context context, Uri uri, int folder) {
		if (uri == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(TexterConstants.SMS.TYPE, folder);
		if (folder == TexterConstants.MESSAGE_TYPE_SENT) {
			values.put(TexterConstants.SMS.READ, 1);
		}
		// A null uri, or a row that is gone, gives false.
		return context.getContentResolver().update(uri, values, null, null) > 0;
	}
}
