/*
 * Lets the user choose a date and time in a dialog built around DateTimePicker, then pick contacts
 * through TabContacts, and passes both to NewMessage. mDate and mTime hold the formatted text
 * shown in the field, and mCalendar holds the chosen moment. An empty mDate means no time was
 * chosen, either because none was set or because the dialog was cancelled; in that case
 * onActivityResult sends no schedule extra.
 */
package com.gallalix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.common.DateTimePicker;

import java.util.Calendar;

public class Schedule extends Activity implements View.OnClickListener {

	public static final int PICK_CONTACT = 1;
	private TextView 		mDateTime = null;
	private Button			mNext = null;
	private String			mDate = "";
	private String			mTime = "";
    /**
     * Starts as the moment the activity was created and is overwritten by each Set in the dialog.
     */
    final Calendar 			mCalendar = Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		
		mDateTime = (TextView)findViewById(R.id.txtdateTime);
		mNext = (Button)findViewById(R.id.nextButton);
		
		mDateTime.setFocusable(true);
		// TYPE_NULL keeps the soft keyboard away, so the field only opens the picker dialog on
		// click or focus.
		mDateTime.setInputType(InputType.TYPE_NULL);
		mDateTime.setOnClickListener(this);
		mDateTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
			    if (hasFocus) {
			    	showDateTimeDialog();
			    	// show() does not block, so mDate here still comes from an earlier pick; the
			    	// Set handler writes the new value itself.
			    	if (mDate.length() != 0) {
			    		mDateTime.setText(mDate + " " + mTime);
			    	}
			    }
			}
		});
		mNext.setOnClickListener(this);
	}
	
    public void onClick(View v) {
		if (v.getId() == mDateTime.getId()) {
			showDateTimeDialog();
			if (mDate.length() != 0) {
				mDateTime.setText(mDate + " " + mTime);
				mDateTime.invalidate();
			}
		} else if (v.getId() == mNext.getId()) {
			Intent intent = new Intent(this, TabContacts.class);
			// The request code lets onActivityResult recognise the contact picker's answer.
			startActivityForResult(intent, PICK_CONTACT);
		}
	}
	
	public void showDateTimeDialog() {
		final Dialog mDateTimeDialog = new Dialog(this);
        final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
        final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.dateTimePicker);
        final String timeS = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
        // A null setting or "12" selects the 12-hour view; any other value selects 24-hour.
        final boolean is24Hour = (timeS == null || timeS.equals("12")) ? false :true;
        final Button dateTimeSet = (Button) mDateTimeDialogView.findViewById(R.id.setDateTime);
        dateTimeSet.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Calendar months are zero-based, so 1 is added: MONTH 0 is written as 1.
				mDate = mDateTimePicker.get(Calendar.YEAR) + "/" +
                (mDateTimePicker.get(Calendar.MONTH) + 1) +
                "/" + mDateTimePicker.get(Calendar.DAY_OF_MONTH);
				if (mDateTimePicker.is24HourView())
                    mTime = mDateTimePicker.get(Calendar.HOUR_OF_DAY) + ":" +
                    mDateTimePicker.get(Calendar.MINUTE);
            else
                mTime = (mDateTimePicker.get(Calendar.HOUR) == 0 ? 12 : mDateTimePicker.get(Calendar.HOUR)) + ":" +
                mDateTimePicker.get(Calendar.MINUTE) + " "
                + ((mDateTimePicker.get(Calendar.AM_PM) == Calendar.AM)?"AM":"PM");
				mDateTime.setText(mDate + " " + mTime);
				// HOUR_OF_DAY is used whatever the view, so the stored time is the same in 12- and
				// 24-hour mode; seconds are set to 0 here.
				mCalendar.set(mDateTimePicker.get(Calendar.YEAR), mDateTimePicker.get(Calendar.MONTH),
						mDateTimePicker.get(Calendar.DAY_OF_MONTH), mDateTimePicker.get(Calendar.HOUR_OF_DAY),
						mDateTimePicker.get(Calendar.MINUTE), 0);
				// Zeroing milliseconds makes getTimeInMillis an exact whole minute.
				mCalendar.set(Calendar.MILLISECOND, 0);
				mDateTimeDialog.dismiss();
			}
		});
        
        Button cancel = (Button) mDateTimeDialogView.findViewById(R.id.cancelDialog);
        cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Clearing mDate makes a later contact pick go on without a schedule time.
				mDate = "";
				mDateTimeDialog.cancel();
			}
		});
        
        Button reset = (Button) mDateTimeDialogView.findViewById(R.id.resetDateTime);
        reset.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mDateTimePicker.reset();
			}
		});
        
        // The picker starts from mCalendar: the time the activity was created, or the last time set.
        mDateTimePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        mDateTimePicker.updateTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
        mDateTimePicker.setIs24HourView(is24Hour);
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        mDateTimeDialog.show();
	}
	
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
      super.onActivityResult(reqCode, resultCode, data);
      // The picked contacts go to NewMessage, with the chosen time when one was set.
      if (reqCode == PICK_CONTACT && resultCode == RESULT_OK) {
        // The picked contacts are turned into the favorites extra by NewMessage.addPicks from the
        // returned intent.
        Intent intent = new Intent(this, NewMessage.class).putExtra("favorites", NewMessage.addPicks("", data));
        if (mDate.length() != 0)
          intent.putExtra("schedule", mCalendar.getTimeInMillis());
        startActivity(intent);
        // Finishing removes this screen, so going back from NewMessage does not return here.
        finish();
      }
    }
}
