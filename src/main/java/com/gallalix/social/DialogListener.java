/*
 * Callback interface for log-in dialogs; in LIDialog a callback URL arrives in onComplete under
 * "URI" and a cancel in onCancel, and the two error methods are never called there.
 */
package com.gallalix.social;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;

/**
 * Callback of a log-in dialog: the Facebook one and LIDialog, which serves LinkedIn and Twitter.
 */
public interface DialogListener {

	/**
	 * Called when the dialog completes; values holds what the dialog gathered.
	 */
	void onComplete(Bundle values);

	void onFacebookError(FacebookError e);

	void onError(DialogError e);

	void onCancel();
}
