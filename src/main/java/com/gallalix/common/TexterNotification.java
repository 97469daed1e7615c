/*
 * Shows toasts and status-bar notifications. The incoming-message and scheduled-send notifications
 * are both posted under one id, the ticker string's resource id. A new one therefore replaces the
 * previous one, and clearNotifications removes whichever is showing. Both open ConversationList
 * when tapped; the incoming one also reads the sound and vibrate settings from
 * TexterPreferenceManager.
 */
package com.gallalix.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.Toast;

import com.gallalix.app.ConversationList;
import com.gallalix.app.R;
import com.gallalix.messenger.SmsMmsMessage;
import com.gallalix.preferences.TexterPreferenceManager;

public class TexterNotification {
	
	public static void manageNotifications() {
	}
	
	public static void showToast(Context context, int stringId) {
		
		// Resolves the string resource and delegates to the String overload, so both overloads
		// show the same short toast.
		showToast(context, context.getString(stringId));
		
		}
	
	public static void showToast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}
	
	public static void clearNotifications(Context context) {
		NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id as both notify calls below, so either notification is removed.
		mNM.cancel(R.string.incoming_message_ticker_text);
	}
	
	public static void ShowSendMessageNotification(Context context, String text) {
		NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence from = context.getString(R.string.schedule_nofitication_title);
		CharSequence message = context.getString(R.string.schedule_nofitication_text, text);
		PendingIntent launchPreferences =
				PendingIntent.getActivity(context, 0, new Intent(context,
						ConversationList.class), 0);
		Notification n = new Notification(R.drawable.notify_icon, message, System.currentTimeMillis());
		n.setLatestEventInfo(context, from, message, launchPreferences);
		n.vibrate = TexterConstants.RECEIVE_NOTIFICATION_VIBRATE;
		// |= keeps any defaults already set and adds sound and lights; the vibration is set here
		// no matter what the vibrate preference says.
		n.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		mNM.notify(R.string.incoming_message_ticker_text, n);
	
	}
	
	public static void ShowMessageNotification(Context context, SmsMmsMessage message) {
		// The count picks the text: 0 or 1 shows the sender and body; 3 unread shows the generic
		// title and notification_text formatted with 3.
		int unreadSmsCount = MessageUtils.getUnreadSmsCount(context, message.getTimestamp(), message.getMessageBody());
		Uri newMessageUri = Uri.parse(TexterPreferenceManager.getInstance(context).getSoundURI()); 
				
		CharSequence from;
		CharSequence notificationText;
		
		if (unreadSmsCount <= 1) {
			from = message.getContactName();
			notificationText = message.getMessageBody();
		} else {
			from = context.getString(R.string.notification_title);
			notificationText = context.getString(R.string.notification_text, unreadSmsCount);
		}
		
		NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(R.string.incoming_message_ticker_text);
		PendingIntent launchPreferences =
				PendingIntent.getActivity(context, 0, new Intent(context,
						ConversationList.class), 0);
		CharSequence text = context.getString(R.string.incoming_message_ticker_text, notificationText);
		Notification n = new Notification(R.drawable.notify_icon, text, System.currentTimeMillis());
		// Vibration is applied only when the preference is on; lights are always added.
		if(TexterPreferenceManager.getInstance(context).isVibrateEnabled() == true)
			n.vibrate = TexterConstants.RECEIVE_NOTIFICATION_VIBRATE;		
		n.defaults |= Notification.DEFAULT_LIGHTS;
		// Shows the unread count on the notification.
		n.number = unreadSmsCount;
		n.audioStreamType = AudioManager.USE_DEFAULT_STREAM_TYPE;
		// Plays the user-chosen sound URI on the default stream rather than adding DEFAULT_SOUND.
		n.sound = newMessageUri;
		n.setLatestEventInfo(context, from, notificationText, launchPreferences);
		mNM.notify(R.string.incoming_message_ticker_text, n);
	}
}
