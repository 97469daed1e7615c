/*
 * Static helpers: picking the style by screen density, setting the custom title text, and turning
 * an SMS_RECEIVED intent into SmsMessage objects.
 */
package com.gallalix.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.gallalix.app.R;
import com.gallalix.widget.GeneralTitleLayout;

public class Utils {

	/**
	 * The free edition's style for the screen's density.
	 */
	public static int getTheme(Context context) {
		int density = context.getResources().getDisplayMetrics().densityDpi;
		// DENSITY_LOW is 120 and DENSITY_MEDIUM 160 dpi, so 120 gives FreeLowRes, 160 FreeMedRes,
		// and 240 FreeHighRes.
		if (density <= DisplayMetrics.DENSITY_LOW) {
			return R.style.FreeLowRes;
		} else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
			return R.style.FreeMedRes;
		}
		return R.style.FreeHighRes;
	}

	/**
	 * Puts the title into the GeneralTitleLayout of the general_title custom title.
	 */
	public static void setTitle(Activity activity, ViewGroup decorView, String title) {
		GeneralTitleLayout layout = (GeneralTitleLayout) decorView.findViewById(R.id.generalTitleLayout);
		// Null when the window has no general_title layout; the title is then left alone.
		if (layout != null) {
			layout.setTitle(title);
		}
	}

	/**
	 * The messages of an SMS_RECEIVED intent, from its "pdus" and "format"; null when it has none.
	 */
	public static SmsMessage[] getMessagesFromIntent(Intent intent) {
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus == null || pdus.length == 0) {
			return null;
		}
		String format = intent.getStringExtra("format");
		SmsMessage[] messages = new SmsMessage[pdus.length];
		for (int i = 0; i < pdus.length; i++) {
			// Each entry must be a byte array; the one format is used for every part.
			messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
		}
		return messages;
	}
}
