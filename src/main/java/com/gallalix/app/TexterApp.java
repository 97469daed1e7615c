package com.gallalix.app;

import android.app.Application;
import android.util.Log;

import com.gallalix.broadcast.BootReceiver;
import com.gallalix.common.TexterConstants;
import com.gallalix.data.TexterDB;

/**
 * The application. It opens the schedule database, fills the schedule cache and starts the
 * one-minute alarm, so scheduled messages go out from the first launch, not only after a reboot.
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
		BootReceiver.startAlarm(this, null);
	}
}
