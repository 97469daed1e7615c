/*
 * Schedules a wakeup alarm that fires now and then every minute, broadcasting to
 * TexterAlarmReceiver. onReceive only delegates to startAlarm, and other code can call startAlarm
 * directly. The last PendingIntent is kept in a static field so that a later call can cancel that
 * alarm first.
 */
package com.gallalix.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.gallalix.common.TexterConstants;

public class BootReceiver extends BroadcastReceiver {
	
	 /**
	  * Repeat interval in milliseconds: 60*1000 = 60000, one minute.
	  */
	 private static final int PERIOD = 60*1000 ;
	 private static PendingIntent mIntent;
	 

	  @Override
	  public void onReceive(Context context, Intent intent) {
		  Log.v(TexterConstants.COMMON_TAG, "BootReceiver OnReceive Called. starting alarm... ");
		  startAlarm(context, intent);	     
	  }
	  
	  public static void startAlarm(Context context, Intent intent) {
		  Log.v(TexterConstants.COMMON_TAG, "OnStartAlarm...");
		  AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		  		  
		  // mIntent is null in a fresh process, so no cancel happens then; setRepeating still
		  // replaces any alarm scheduled for an equal intent.
		  if(mIntent != null) {
			  mgr.cancel(mIntent);
		      Log.v(TexterConstants.COMMON_TAG, "cancel previous alarm");
		  }
		  
		  Intent i = new Intent(context, TexterAlarmReceiver.class);
		  mIntent =
				  PendingIntent.getBroadcast(context, 0, i, 0);

		  // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device;
		  // the first trigger is the current time.
		  mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				  SystemClock.elapsedRealtime(),
				  PERIOD, mIntent);
	  }

}
