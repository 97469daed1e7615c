/*
 * On each alarm broadcast, passes the work to TexterService through
 * WakefulIntentService.sendWakefulWork and does nothing else itself.
 */
package com.gallalix.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallalix.services.TexterService;
import com.gallalix.services.WakefulIntentService;

public class TexterAlarmReceiver extends  BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
   	 	WakefulIntentService.sendWakefulWork(context, TexterService.class);
	}
}
