/*
 * Hands every broadcast it gets, unchanged apart from the added result, to SmsReceiverService
 * through its beginStartingService.
 */
package com.gallalix.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallalix.messenger.SmsReceiverService;

/**
 * Hands received messages and the sent results of our own messages to SmsReceiverService, with
 * the broadcast's result code as "result".
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Retargeting the same intent keeps its action, data uri and extras, such as the pdus or
		// ROWID, for the service.
		intent.setClass(context, SmsReceiverService.class);
		intent.putExtra("result", getResultCode());
		SmsReceiverService.beginStartingService(context, intent);
	}
}
