/*
 * Keeps a date picker and a time picker in one Calendar. Each picker's change listener writes its
 * fields into mCalendar, and updateDate and updateTime move a picker and then the Calendar, so get
 * reads what the pickers show. The Calendar starts at the moment of construction, and its seconds
 * and milliseconds keep that moment's values, as nothing here sets them.
 */
package com.gallalix.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.gallalix.app.R;

import java.util.Calendar;

/**
 * A date picker and a time picker (layout datetimepicker) over one Calendar, which both pickers'
 * change listeners keep in step.
 */
public class DateTimePicker extends RelativeLayout implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {

	private final Calendar mCalendar = Calendar.getInstance();
	private final DatePicker mDatePicker;
	private final TimePicker mTimePicker;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.datetimepicker, this, true);
		mDatePicker = (DatePicker) findViewById(R.id.DatePicker);
		mTimePicker = (TimePicker) findViewById(R.id.TimePicker);
		// DatePicker months run from 0, like Calendar.MONTH, so the fields pass through unchanged;
		// registering this as the listener here is what keeps later date changes in mCalendar.
		mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), this);
		mTimePicker.setOnTimeChangedListener(this);
		// Makes the time picker start at the same hour and minute as the Calendar.
		updateTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
	}

	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Sets only year, month and day; hour and minute stay as the time listener last set them.
		mCalendar.set(year, monthOfYear, dayOfMonth);
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mCalendar.set(Calendar.MINUTE, minute);
	}

	/**
	 * A field of the chosen date and time, as Calendar.get gives it.
	 */
	public int get(int field) {
		return mCalendar.get(field);
	}

	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
		// Called directly so mCalendar follows whether or not the picker fires its listener for a
		// change made in code.
		onDateChanged(mDatePicker, year, monthOfYear, dayOfMonth);
	}

	public void updateTime(int hourOfDay, int minute) {
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minute);
		onTimeChanged(mTimePicker, hourOfDay, minute);
	}

	public void setIs24HourView(boolean is24HourView) {
		mTimePicker.setIs24HourView(is24HourView);
	}

	public boolean is24HourView() {
		return mTimePicker.is24HourView();
	}

	/**
	 * Back to the current date and time.
	 */
	public void reset() {
		Calendar now = Calendar.getInstance();
		updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}
}
