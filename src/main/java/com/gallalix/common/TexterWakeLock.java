/*
 * Keeps at most one full wake lock (screen bright, turns the screen on) and one partial wake lock
 * (CPU only) in static fields. Each lock is created on acquire and dropped on release. Every
 * method is synchronized on the class, so threads cannot race on the fields. Acquiring a lock
 * already held does nothing, and one release frees it.
 */
package com.gallalix.common;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;

public class TexterWakeLock {
	/*
	 * Most simple use cases:
	 * 
	 * 1) App wants CPU but dont care if the user is still there:
	 * 
	 * TexterWakeLock.acquirePartial(context);
	 * ... CPU stuff ...
	 * TexterWakeLock.releasePartial();
	 * 
	 * 
	 * 2) App wants to make user visible action, cares that user is away:
	 * TexterWakeLock.acquireFull(context);
	 * ... visible stuff ...
	 * TexterWakeLock.releaseFull();
	 * 
	 */
	
    private static String LOG_TAG = "TexterWakeLock";
    
    /**
     * Both locks use this tag.
     */
    private static final String LOCK_NAME_STATIC = "com.gallalix.common.TexterWakeLock";

    // Created wake locks are not reference-counted
    private static WakeLock mWakeLock = null;
    private static WakeLock mPartialWakeLock = null;
    
    private static final String PREFS_TIMEOUT_DEFAULT = "30";
    private static final boolean PREFS_SCREENON_DEFAULT = true;
    private static final boolean PREFS_DIMSCREEN_DEFAULT = false;
    
    public static synchronized void acquireFull(Context c) {
    	if (mWakeLock == null) {
    		PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
    		PreferenceManager.getDefaultSharedPreferences(c);
    		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire instead of only keeping it on
    		// if it is already lit.
    		int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;

    		mWakeLock = pm.newWakeLock(flags, LOCK_NAME_STATIC);
    		// Not reference-counted, so a single release frees the lock however many times acquire
    		// ran on it.
    		mWakeLock.setReferenceCounted(false);
    		mWakeLock.acquire();
    	}
    }
    
    public static synchronized void acquirePartial(Context c) {
    	if (mPartialWakeLock == null) {
    		PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
    		mPartialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
    		mPartialWakeLock.setReferenceCounted(false);
    		mPartialWakeLock.acquire();
    	}
    }
    
    public static synchronized void releaseFull() {
    	if (null != mWakeLock) {
    		mWakeLock.release();
    		// Nulling the field lets the next acquireFull build a fresh lock and makes a second
    		// releaseFull do nothing.
    		mWakeLock = null;
    	}
    }

	
    public static synchronized void releasePartial() {
    	if (null != mPartialWakeLock) {
    		mPartialWakeLock.release();
    		mPartialWakeLock = null;
    	}
    }

    /**
     * Releases both locks; a lock that is not held is skipped.
     */
    public static synchronized void releaseAll() {
    	releaseFull();
    	releasePartial();
    }
    
    public static synchronized boolean isHeldPartial() {
    	// Returns false when no lock object exists; otherwise asks the lock itself.
    	return (null != mPartialWakeLock) ? mPartialWakeLock.isHeld() : false;
    }
    
    public static synchronized boolean isHeldFull() {
       	return (null != mWakeLock) ? mWakeLock.isHeld() : false;
    }
}
