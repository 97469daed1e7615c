package com.gallalix.services;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.gallalix.common.TexterWakeLock;
import com.gallalix.data.TexterDB;

/**
 * WakefulIntentService acquires a static WakeLock and then delegates the work
 * to an IntentService. 
 *
 * You must request the
 * android.permission.WAKE_LOCK permission in order to use this class.
 */
public abstract class WakefulIntentService extends IntentService {
  
  public static void sendWakefulWork(Context ctxt, Intent i) {
	  
	// Fails fast when WAKE_LOCK is not granted, before any lock is taken.
	if (PackageManager.PERMISSION_DENIED ==
	  ctxt.getPackageManager().checkPermission(Manifest.permission.WAKE_LOCK,
	                                           ctxt.getPackageName())) {
		Log.v(LOG_TAG, "Permission denied");
	  throw new RuntimeException("Application requires the WAKE_LOCK permission!");
	}

	try {
		
		/*
		 * Start the service only if the cache size is > 0
		 */
		if(TexterDB.ScheduleCache.mScheduleTimes.size() > 0) {
			// The lock is taken before startService so the device stays awake until onHandleIntent
			// runs and releases it.
			TexterWakeLock.acquirePartial(ctxt);
			ctxt.startService(i);
		}

	}
	catch (Exception e) {
		// Failures while acquiring the lock or starting the service are only logged; the caller is
		// not told. No service runs to release the lock, so it is released here.
		Log.v(LOG_TAG, " Alarm Service Exception" + e.getMessage());
		TexterWakeLock.releasePartial();
	}
  }

  /**
   * Version of sendWakefulWork() when you want to specify the class
   * explicitly.
   *
   * @param ctxt Context to use to start the service
   * @param clsService class of the service to start
   */
  public static void sendWakefulWork(Context ctxt, Class clsService) {
    sendWakefulWork(ctxt, new Intent(ctxt, clsService));
  }
  
  private final static String LOG_TAG = "Texter";
  
  /**
   * Constructor takes the name to give to the
   * worker thread.
   *
   * @param name Thread name.
   */
  public WakefulIntentService(String name) {
    super(name);
  }
  
  /**
   * Will be called on a separate thread by {@link IntentService}
   * while still holding the wake lock.
   *
   * @param intent to be handled
   **/
  abstract protected void doWakefulWork(Intent intent);
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Covers starts that bypass sendWakefulWork, such as an intent redelivered after a process
    // restart.
    if (!TexterWakeLock.isHeldPartial())
    { // just in case
      TexterWakeLock.acquirePartial(this);
    }

    super.onStartCommand(intent, flags, startId);
    // If the process dies mid-work, the system restarts the service with the same intent.
    return(START_REDELIVER_INTENT);
  }

  @Override
  final protected void onHandleIntent(Intent intent) { 
    try {
      doWakefulWork(intent);
    }
    finally {
    	// Runs even when doWakefulWork throws.
    	TexterWakeLock.releasePartial();
    }
  }
}
