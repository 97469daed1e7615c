/*
 * Helpers over dates and the SMS inbox: one formats a Calendar by the phone's date and time
 * settings, the other counts unread inbox rows through the content resolver.
 */
package com.gallalix.common;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import java.util.Calendar;

public class MessageUtils {

	/**
	 * The date and the time in the formats chosen in the phone's settings, e.g. "31/12/2011 18:30".
	 */
	public static String getFormattedDateTime(Calendar calendar, Context context) {
		java.util.Date date = calendar.getTime();
		return DateFormat.getDateFormat(context).format(date) + " "
				+ DateFormat.getTimeFormat(context).format(date);
	}

	/**
	 * Unread SMS in the inbox. The message just received is counted too when the provider does
	 * not hold it yet (no unread row with its body).
	 */
	public static int getUnreadSmsCount(Context context, long timestamp, String body) {
		String selection = TexterConstants.SMS.READ + " = 0";
		int count = 0;
		Cursor cursor = context.getContentResolver().query(TexterConstants.SMS_CONTENT_INBOX,
				new String[] { TexterConstants.SMS.ID }, selection, null, null);
		// A null cursor counts as no unread rows.
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}

		boolean stored = false;
		// Worked numbers: 3 unread rows, one with the same body, give 3; none with that body gives
		// 4; no unread rows skips this query and gives 1. The body must match exactly.
		if (count > 0) {
			cursor = context.getContentResolver().query(TexterConstants.SMS_CONTENT_INBOX,
					new String[] { TexterConstants.SMS.ID },
					selection + " AND " + TexterConstants.SMS.BODY + " = ?",
					new String[] { body }, null);
			if (cursor != null) {
				stored = cursor.getCount() > 0;
				cursor.close();
			}
		}
		if (!stored) count++;
		return count;
	}
}
