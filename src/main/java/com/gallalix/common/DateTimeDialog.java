/*
 * Builds and shows a date-and-time picker dialog. Its set button writes the chosen date and time
 * as text into the public static fields; cancel closes the dialog without writing them. The 12- or
 * 24-hour mode follows the system TIME_12_24 setting. Callers must read mDate, mTime and mRet
 * after the dialog closes, not rely on the return value.
 */
package com.gallalix.common;

import java.util.Calendar;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.gallalix.app.R;

/**
 * Results are kept in static fields. The dialog shows asynchronously, so each call clears them and
 * returns false; the set button fills them in later.
 */
public class DateTimeDialog {
	
 	public static String mDate = "";
 	public static String mTime = "";
 	public static boolean mRet = true;
 	
 	public static boolean showDateTimeDialog(Context context) {
 		
 		// Clearing here means a caller who reads the fields before set is pressed sees empty
 		// strings and false, never a previous dialog's values.
 		mDate = "";
 		mTime = "";
 		mRet = false;
 		final Dialog mDateTimeDialog = new Dialog(context); 
 		final RelativeLayout mDateTimeDialogView = (RelativeLayout)mDateTimeDialog.getLayoutInflater().inflate(R.layout.date_time_dialog, null);
 		final DateTimePicker mDateTimePicker = (DateTimePicker)mDateTimeDialogView.findViewById(R.id.dateTimePicker);
 		// Any stored setting other than "12" keeps 24-hour mode; null, meaning the setting was
 		// never written, falls back to 12-hour.
 		boolean is24Hour = true;
 		String timeS = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
		if (timeS == null || timeS.equals("12")) {
			is24Hour = false;
		}
		
		Button setDate = (Button)mDateTimeDialogView.findViewById(R.id.setDateTime);
		setDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Calendar months are zero-based, hence the +1; no part is zero-padded, so 5 March
				// 2012 gives "2012/3/5".
				mDate = new StringBuilder().append(mDateTimePicker.get(Calendar.YEAR))
				.append("/")
				.append(mDateTimePicker.get(Calendar.MONTH)+1)
	            .append("/")
	            .append(mDateTimePicker.get(Calendar.DATE)).toString();
				
				if (mDateTimePicker.is24HourView()) {
					// Minutes are not padded either, so 09:05 yields "9:5".
					mTime = new StringBuilder().append(mDateTimePicker.get(Calendar.HOUR_OF_DAY))
					.append(":")
					.append(mDateTimePicker.get(Calendar.MINUTE)).toString();
				} else {
					// Calendar.HOUR is 0 in the noon and midnight hours, which a 12-hour clock shows as 12.
					mTime = new StringBuilder().append(mDateTimePicker.get(Calendar.HOUR) == 0 ? 12 : mDateTimePicker.get(Calendar.HOUR))
					.append(":")
					.append(mDateTimePicker.get(Calendar.MINUTE))
	                .append(" ")
	                .append(((mDateTimePicker.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM")).toString();
				}
				
				mRet = true;
				mDateTimeDialog.dismiss();
			}
		});
 		
 		Button cancelDate = (Button)mDateTimeDialogView.findViewById(R.id.cancelDialog);
 		cancelDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cancel, unlike dismiss, also runs any cancel listener; mRet stays false until a
				// later dialog's set.
				mDateTimeDialog.cancel();
				mRet = false;
			}
		});
 		
 		Button resetDate = (Button)mDateTimeDialogView.findViewById(R.id.resetDateTime);
 		resetDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 mDateTimePicker.reset();
			}
		});
 		
 		// Applied before show, so the set button's is24HourView check sees the mode taken from the
 		// system setting.
 		mDateTimePicker.setIs24HourView(is24Hour);
 		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		mDateTimeDialog.setContentView(mDateTimeDialogView);
 		mDateTimeDialog.show();
   
 		// show() does not wait for the user, so this returns the false written at the top.
 		return mRet;
 	}
}
