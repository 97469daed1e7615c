/*
 * Shows a dialog of three sliders, one each for red, green and blue from 0 to 255, with a sample
 * text whose background is the chosen color and whose text is its inverse. Values are loaded from
 * TexterPreferenceManager when the dialog view is built and updated live as the sliders move. They
 * are written back to shared preferences only when the dialog closes with a positive result;
 * cancelling discards them, since the next dialog reloads the stored values.
 */
package com.gallalix.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallalix.app.R;

/**
 * Preference with {@link SeekBar}s for picking a color.
 */
public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    //Default values for defaults
    private static final int DEFAULT_CURRENT_VALUE = 50;
    /**
     * Top of each slider range, matching the 0 to 255 range of a color channel.
     */
    private static final int DEFAULT_MAX_VALUE = 255;
    private static final int DEFAULT_MIN_VALUE = 0;

    private SeekBar mSeekRed;
    private SeekBar mSeekGreen;
    private SeekBar mSeekBlue;
    private TextView mRedText;
    private TextView mGreenText;
    private TextView mBlueText;
    private TextView mSampleText;
    /**
     * Working values for the open dialog, written to preferences only on positive close.
     */
    private int mCurrentRed, mCurrentBlue, mCurrentGreen;

    /**
     * @param context The Context this is associated with.
     * @param attrs The attributes of the XML tag that is inflating the preference.
     */
    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each slider's progress is set before its listener is attached, so onProgressChanged, which
     * uses mSampleText, does not fire before that view is looked up.
     */
    @Override
    protected View onCreateDialogView() {
        mCurrentRed = TexterPreferenceManager.getInstance(getContext()).getRedValue();
        mCurrentGreen = TexterPreferenceManager.getInstance(getContext()).getGreenValue();
        mCurrentBlue = TexterPreferenceManager.getInstance(getContext()).getBlueValue();

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_slider, null);

        mSeekRed = (SeekBar) view.findViewById(R.id.seek_red);
        mSeekRed.setMax(DEFAULT_MAX_VALUE);
        mSeekRed.setProgress(mCurrentRed);
        mSeekRed.setOnSeekBarChangeListener(this);
        mRedText = (TextView) view.findViewById(R.id.current_red);
        mRedText.setText(" Red Value = " + Integer.toString(mCurrentRed));

        mSeekGreen = (SeekBar) view.findViewById(R.id.seek_green);
        mSeekGreen.setMax(DEFAULT_MAX_VALUE);
        mSeekGreen.setProgress(mCurrentGreen);
        mSeekGreen.setOnSeekBarChangeListener(this);
        mGreenText = (TextView) view.findViewById(R.id.current_green);
        mGreenText.setText(" Green Value = " + Integer.toString(mCurrentGreen));

        mSeekBlue = (SeekBar) view.findViewById(R.id.seek_blue);
        mSeekBlue.setMax(DEFAULT_MAX_VALUE);
        mSeekBlue.setProgress(mCurrentBlue);
        mSeekBlue.setOnSeekBarChangeListener(this);
        mBlueText = (TextView) view.findViewById(R.id.current_blue);
        mBlueText.setText(" Blue Value = " + Integer.toString(mCurrentBlue));

        mSampleText = (TextView) view.findViewById(R.id.color_sample);
        mSampleText.setBackgroundColor(Color.rgb(mCurrentRed, mCurrentGreen, mCurrentBlue));
        // The inverse color keeps the text readable on the sample; for example red 200, green 100,
        // blue 50 gives text 55, 155, 205.
        mSampleText.setTextColor(Color.rgb(255 - mCurrentRed, 255 - mCurrentGreen, 255 - mCurrentBlue));

        return view;
    }

    /**
     * Writes all three channels in one commit under keys taken from string resources, then
     * notifyChanged lets the preference screen refresh.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            Log.v("Texter", "Committing Pref values");
            SharedPreferences.Editor editor = TexterPreferenceManager.
                    getInstance(getContext()).getPreference().edit();
            editor.putInt(getContext().getString(R.string.pref_red_value_key), mCurrentRed);
            editor.putInt(getContext().getString(R.string.pref_green_value_key), mCurrentGreen);
            editor.putInt(getContext().getString(R.string.pref_blue_value_key), mCurrentBlue);

            editor.commit();

            notifyChanged();
        }
    }

    /**
     * Tells the sliders apart by view id, stores the moved channel, updates its label, and
     * recolors the sample from all three current values.
     */
    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        switch (seek.getId()) {
            case R.id.seek_red:
                mCurrentRed = value;
                mRedText.setText(" Red Value = " + Integer.toString(mCurrentRed));
                break;
            case R.id.seek_green:
                mCurrentGreen = value;
                mGreenText.setText(" Green Value = " + Integer.toString(mCurrentGreen));
                break;
            case R.id.seek_blue:
                mCurrentBlue = value;
                mBlueText.setText(" Blue Value = " + Integer.toString(mCurrentBlue));
                break;
        }
        mSampleText.setBackgroundColor(Color.rgb(mCurrentRed, mCurrentGreen, mCurrentBlue));
        mSampleText.setTextColor(Color.rgb(255 - mCurrentRed, 255 - mCurrentGreen, 255 - mCurrentBlue));
    }

    /**
     * Tracking callbacks are required by the listener interface and have no work here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seek) {}

    @Override
    public void onStopTrackingTouch(SeekBar seek) {}

}
