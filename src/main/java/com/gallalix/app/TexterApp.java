package com.gallalix.app;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.gallalix.broadcast.BootReceiver;
import com.gallalix.broadcast.TexterAlarmReceiver;
import com.gallalix.common.TexterConstants;
import com.gallalix.data.TexterDB;

/**
 * The application. It opens the schedule database, fills the schedule cache and starts the
 * one-minute alarm when it is not set, so scheduled messages go out from the first launch, not only
 * after a reboot.
 */
public class TexterApp extends Application {

	public static TexterApp sTexterApp;

	public static TexterApp getApplication() {
		return sTexterApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sTexterApp = this;
		Log.v(TexterConstants.COMMON_TAG, "TexterApp onCreate");

		TexterDB.init(this);
		TexterDB.getInstance().open();
		TexterDB.ScheduleCache.invalidate();
		// A start that the alarm itself caused finds it set and leaves it as it is.
		if (PendingIntent.getBroadcast(this, 0, new Intent(this, TexterAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE) == null) {
			BootReceiver.startAlarm(this, null);
		}
	}
}
