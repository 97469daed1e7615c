/*
 * Runs incoming SMS broadcasts and SMS sent results on one background HandlerThread. A static
 * partial wake lock keeps the device awake from the moment a caller starts the service until that
 * start request is handled. Callers go through beginStartingService, which takes the lock and
 * starts the service; onStart packs the intent, its start id and its "result" extra into a
 * message; ServiceHandler dispatches by action; finishStartingService then stops the service and
 * releases the lock. Received SMS can raise a popup and a notification, while sent results move
 * the message between folders or are passed on to the system messaging app, then update TexterDB
 * and may show a toast.
 */
package com.gallalix.messenger;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gallalix.app.ConversationList;
import com.gallalix.app.R;
import com.gallalix.app.SmsPopupView;
import com.gallalix.common.TexterConstants;
import com.gallalix.common.TexterNotification;
import com.gallalix.common.Utils;
import com.gallalix.data.TexterDB;
import com.gallalix.preferences.TexterPreferenceManager;

import java.util.List;

public class SmsReceiverService extends Service {

    private static final String ACTION_MESSAGE_RECEIVED = "net.everythingandroid.smspopup.MESSAGE_RECEIVED";
    public static final String MESSAGE_SENT_ACTION = "com.android.mms.transaction.MESSAGE_SENT";
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private static final String ACTION_MMS_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";
    private static final String MMS_DATA_TYPE = "application/vnd.wap.mms-message";

    private static final String LOG_TAG = "Texter";

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    /**
     * Result code of the request being handled, copied from msg.arg2 by handleMessage before
     * dispatch and read by handleSmsSent.
     */
    private int mResultCode;
    /**
     * Shared by every instance and guarded by this lock object; the wake lock is created on the
     * first beginStartingService call and is released by finishStartingService.
     */
    private static final Object mStartingServiceSync = new Object();
    private static PowerManager.WakeLock mStartingService;
    /**
     * Application context, set in onCreate, used for system services, the popup activity and
     * building SmsMmsMessage.
     */
    private Context context;

    private static final int MESSAGE_RETRY_PAUSE = 1000;
    private static final int MESSAGE_RETRY = 8;

    @Override
    public void onCreate() {
      
    	// One background thread handles every start request in arrival order, so the handlers
    	// never run at the same time and can share mResultCode.
    	HandlerThread thread = new HandlerThread("Log.LOGTAG", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        context=this.getApplicationContext();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        Log.v(LOG_TAG, "Oncreate");
    }

    /**
     * Runs on the main thread and only queues work; arg1 keeps the start id so
     * finishStartingService can stop the service for exactly this request.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log.v(LOG_TAG, "OnStart");
        Message msg = mServiceHandler.obtainMessage();
        // The result extra travels with its own message, for handleSmsSent. A null intent gives 0.
        msg.arg2 = intent != null ? intent.getIntExtra("result", 0) : 0;
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        // Quitting ends the background thread and drops any start requests still waiting in its
        // queue.
        mServiceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
    	// The service is only started, never bound, so no binder is offered.
    	return null;
    }
    
    /**
     * Bound to the background looper; each message it receives is one start request.
     */
    private final class ServiceHandler extends Handler{

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	Log.v(LOG_TAG,"handlemessage:");
        	Log.v(LOG_TAG, msg.toString());
            int serviceId = msg.arg1;
            mResultCode = msg.arg2;
            // A restart of the service brings a null intent, which matches no action.
            Intent intent = msg.obj != null ? (Intent) msg.obj : new Intent();

            String action = intent.getAction();
            String type = intent.getType();
            

            if (ACTION_SMS_RECEIVED.equals(action)) {
            	handleSmsReceived(intent);
            } else if (ACTION_MMS_RECEIVED.equals(action) &&
                    MMS_DATA_TYPE.equals(type)) {
                handleMmsReceived(intent);
            } else if (MESSAGE_SENT_ACTION.equals(action)) {
                handleSmsSent(intent);
            } else if (ACTION_MESSAGE_RECEIVED.equals(action)){
                handleMessageReceived(intent);
            }
            // Runs after every action, including unknown ones, so each start request is paired
            // with a stop attempt and the wake lock can be released.
            SmsReceiverService.finishStartingService(SmsReceiverService.this, serviceId);
        }
    }
    
    /**
     * Reads the SmsMessage parts from the intent; without extras, or when Utils returns null,
     * nothing is shown, otherwise the parts become one SmsMmsMessage stamped with the current
     * time.
     */
    private void handleSmsReceived(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            SmsMessage[] messages = Utils.getMessagesFromIntent(intent);
            if (messages != null){
            SmsMmsMessage message = new SmsMmsMessage(context, messages,
                    System.currentTimeMillis());

                notifyMessageReceived(message);
            }
        }
    }
    /**
     * A class 0 SMS is dropped here. The popup needs all of: conversation list hidden, app
     * enabled, no call ringing or active, popup preference on and no popup already visible. The
     * notification needs only app enabled and the notify preference, so one message can produce
     * both.
     */
    private void notifyMessageReceived(SmsMmsMessage message) {
        // Don't notify if flash only
        if (message.getMessageType() == SmsMmsMessage.MESSAGE_TYPE_SMS &&
                message.getMessageClass() == SmsMessage.MessageClass.CLASS_0) {
            return;
        }

        TelephonyManager mTM = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean callIdle = (mTM.getCallState() == TelephonyManager.CALL_STATE_IDLE);
        boolean isApp = TexterPreferenceManager.getInstance(this).isAppEnabled();
        boolean showPop = TexterPreferenceManager.getInstance(this).isPopupEnabled();
        boolean showNotify = TexterPreferenceManager.getInstance(this).isNotifyEnabled();
        
        if (!ConversationList.isVisible() && isApp
                && callIdle && showPop && !SmsPopupView.isPopupVisible()) {
            // Show popup activity
            context.startActivity(message.getPopupIntent());
        } 
        if (isApp && showNotify) {
            // Update notifications
            TexterNotification.ShowMessageNotification(this, message);
        }
    }

    private void handleMmsReceived(Intent intent) {
    }
    
    private void handleMessageReceived(Intent intent) {
            intent.getExtras();
    }

    
    /**
     * If the system messaging app's SmsReceiver is installed, the intent is readdressed to it and
     * forwarded with the same result code, leaving the folder move to that app. Otherwise the
     * message at the intent's data URI is moved here: RESULT_OK goes to sent, radio-off or
     * no-service to queued, and any other code, such as a generic failure, to failed.
     */
    private void handleSmsSent(Intent intent) {
    	Log.v(LOG_TAG,"HandleSMSSent called");
    	PackageManager pm = this.getPackageManager();
        boolean forwardToSystemApp = true;
        // setClassName changes the incoming intent itself and returns it, so tempIntent and intent
        // are one object and the extras read below are still there.
        Intent tempIntent = intent.setClassName("com.android.mms", "com.android.mms.transaction.SmsReceiver");
        tempIntent.setAction("com.android.mms.transaction.MESSAGE_SENT");
        // An empty list means that receiver is not installed, which selects the local folder-move
        // path.
        List<ResolveInfo> receiverList = pm.queryBroadcastReceivers(tempIntent, 0);
        long rowid = 0;
        
        Intent sendNext = null;
        if (receiverList.size() > 0) {
            sendNext = tempIntent;
        }
        Bundle extras = intent.getExtras(); 
        // ROWID names the TexterDB row to update; a missing bundle or missing key gives 0.
        if (extras == null) rowid = 0;
        else rowid = extras.getLong("ROWID");
        
        if (sendNext == null){
        	forwardToSystemApp = false;
            Uri uri = intent.getData();
            Log.v(LOG_TAG,"id = " + rowid);

                if (mResultCode == Activity.RESULT_OK) {
                    SmsMessageSender.moveMessageToFolder(this, uri, TexterConstants.MESSAGE_TYPE_SENT);
                } else if (mResultCode == SmsManager.RESULT_ERROR_RADIO_OFF ||
                        mResultCode == SmsManager.RESULT_ERROR_NO_SERVICE) {
                    SmsMessageSender.moveMessageToFolder(this, uri, TexterConstants.MESSAGE_TYPE_QUEUED);
                } else {
                    SmsMessageSender.moveMessageToFolder(this, uri, TexterConstants.MESSAGE_TYPE_FAILED);
                }

        } 
        // TexterDB is updated on both paths. TOAST_HANDLER_MESSAGE_SENT shows nothing, and
        // TOAST_HANDLER_MESSAGE_FAILED shows the failure toast. Radio-off and no-service show no
        // toast.
        if(mResultCode == Activity.RESULT_OK) {
        	mToastHandler.sendEmptyMessage(TOAST_HANDLER_MESSAGE_SENT);
        	TexterDB.getInstance().updateStatus(rowid, TexterDB.Schedule.STATUS_SCHEDULED_SENT, 0);
        }else if(mResultCode == SmsManager.RESULT_ERROR_RADIO_OFF || 
        		mResultCode == SmsManager.RESULT_ERROR_NO_SERVICE){
        	TexterDB.getInstance().updateStatus(rowid, TexterDB.Schedule.STATUS_NOT_SENT, -1);
        } else {
        	mToastHandler.sendEmptyMessage(TOAST_HANDLER_MESSAGE_FAILED);
        	TexterDB.getInstance().updateStatus(rowid, TexterDB.Schedule.STATUS_NOT_SENT, mResultCode);
        }
        if (forwardToSystemApp) {
            try {
                // The broadcast hands the system receiver the same result code this service
                // received.
                PendingIntent.getBroadcast(this, 0, sendNext, 0).send(mResultCode);
            } catch (PendingIntent.CanceledException ex) {
                // We can't do much except log it...	
            	ex.printStackTrace();
            }
        }
    }
    
    
    /**
     * Created without a looper, so it is bound to the thread that constructs the service, the main
     * thread, and toasts requested from the background handler are shown there.
     */
    public Handler mToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {

                case TOAST_HANDLER_MESSAGE_SENT:
                    break;
                case TOAST_HANDLER_MESSAGE_SEND_LATER:
                    TexterNotification.showToast(SmsReceiverService.this, R.string.quickreply_failed_send_later);
                    break;
                case TOAST_HANDLER_MESSAGE_FAILED:
                    TexterNotification.showToast(SmsReceiverService.this, R.string.quickreply_failed);
                    break;
                }
            }
        }
    };
    private static final int TOAST_HANDLER_MESSAGE_SENT = 0;
    private static final int TOAST_HANDLER_MESSAGE_SEND_LATER = 1;
    private static final int TOAST_HANDLER_MESSAGE_FAILED = 2;

    
    /**
     * Takes the wake lock before starting the service so the device stays awake until the request
     * is handled. The lock is not reference counted, so any number of acquires is undone by one
     * release. All of this runs under mStartingServiceSync, which finishStartingService shares.
     */
    public static void beginStartingService(Context context, Intent intent) {
        synchronized (mStartingServiceSync) {
            if (mStartingService == null) {
                PowerManager pm =
                    (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                mStartingService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "Texter.SmsReceiverService");
                mStartingService.setReferenceCounted(false);
            }
            mStartingService.acquire();
            context.startService(intent);
            Log.v(LOG_TAG, "service started");
        }
    }

    /**
     * stopSelfResult returns true only when startId is the latest start, so the lock is released
     * only once no newer request is pending. For example, with starts 1 and 2 queued, finishing 1
     * keeps the lock and finishing 2 releases it. If the lock was never created, nothing is
     * released.
     */
    public static void finishStartingService(Service service, int startId) {
        synchronized (mStartingServiceSync) {
            if (mStartingService != null) {
                if (service.stopSelfResult(startId)) {
                    mStartingService.release();
                }
            }
        }
    }
}
