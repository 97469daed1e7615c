/*
 * Runs a repeating timer that, about once a minute, checks the shared schedule cache for times
 * that have just come due. For each due time it loads the matching messages from the database,
 * hands them to SmsMessageSender and then posts a notification. onStart schedules the timer,
 * onDestroy cancels it, and sendMessage is the only work the timer does. The mMessageSent flag
 * carries over between ticks so that the cache is reloaded on the tick after a send.
 */
package com.gallalix.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.gallalix.common.MessageUtils;
import com.gallalix.common.TexterNotification;
import com.gallalix.data.TexterDB;
import com.gallalix.messenger.SmsMessageSender;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class MessageService extends Service {
	
	/**
	 * Used both as the timer period and as the width of the due window in sendMessage.
	 */
	private static final long UPDATE_INTERVAL = 60000; // Update every minute
    private static final String LOG_TAG = "TexterService";   
    private Timer timer = new Timer(); 
    private boolean mMessageSent = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId){
    	Log.v(LOG_TAG, "OnStart");
        // Each call schedules a further repeating task on the same timer, starting with no delay.
        startService();       
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(LOG_TAG, "OnDestroy ");
        shutdownService();
    }
 
    private void startService() {
        timer.scheduleAtFixedRate(new TimerTask(){ 
           public void run() {
               sendMessage();
           }}, 0, UPDATE_INTERVAL);
        
        Log.v(getClass().getSimpleName(), 
        		"Timer started!!!");
    }
    
    private synchronized void sendMessage() {
    	
    	Log.i(getClass().getSimpleName(), "Texter Service running");
    	// A send on an earlier tick marks the cache as stale, so it is invalidated before it is
    	// read again.
    	if (mMessageSent) {
    		TexterDB.ScheduleCache.invalidate();
    		mMessageSent = false;
    	}
    	
    	if (TexterDB.ScheduleCache.mScheduleTimes.size() > 0) {
	        Iterator<Long> iterator = TexterDB.ScheduleCache.mScheduleTimes.keySet().iterator();
			while (iterator.hasNext()) {			
				Long idSchedule = iterator.next();
				Long currTime = Calendar.getInstance().getTimeInMillis();
				Long time = TexterDB.ScheduleCache.mScheduleTimes.get(idSchedule);
				
				Log.v(LOG_TAG, " current time = " + currTime +
						       " Db = " + time +
						       " difference = " + (currTime-time));
				
				// A time is due when it is at most UPDATE_INTERVAL in the past: a difference of
				// 30000 ms sends the messages, while a future time (negative difference) or one
				// 90000 ms old is skipped.
				if((currTime - time) >= 0 && (currTime - time) <= UPDATE_INTERVAL) {
					
					Cursor cursor = TexterDB.getInstance().getMessagesBySchedule(time);
					if (cursor != null) { 
						// The arrays are sized to the row count so that index i, advanced once per
						// row, keeps the id, destination and thread id of the same row at the same
						// position.
						String[] destination = new String[cursor.getCount()];
						long[] threadids = new long[cursor.getCount()];
				    	long[] ids = new long[cursor.getCount()];
						
						int i=0;
						String smessage = "";
						// Iterate over schedule id to get all sms to send
						while (cursor.moveToNext()) {						
							
							ids[i] = cursor.getLong(0);
							
							// Message
							destination[i] = cursor.getString(1);
							// Overwritten on each row, so the single text passed to the sender is
							// that of the last row read.
							smessage = cursor.getString(2);
							threadids[i] = cursor.getInt(3);
							
							Log.v(LOG_TAG, "Sending Message to " + cursor.getString(1) + " = " + smessage);
							i++;
						}
						
						cursor.close();
						
						SmsMessageSender message = new SmsMessageSender(destination, smessage, threadids, ids);
						message.sendMessage();
						// Makes the next tick invalidate the cache before checking it.
						mMessageSent = true;
						String formattedDate = MessageUtils.getFormattedDateTime(Calendar.getInstance(), this);
						TexterNotification.ShowSendMessageNotification(this, formattedDate);
					}
					
					Log.v(LOG_TAG, "Time to send message");
				}			
			}
    	}
    }
    
    private void shutdownService() {
        if (timer != null) timer.cancel();
        Log.i("TexterService", "Timer stopped!!!");
    }
    
}
