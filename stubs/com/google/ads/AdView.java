/*
 * Stand-in for the ad service's banner view. It is not the real library and loads nothing: it
 * shows the word "Ad" on a plain background, as tall as its AdSize.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight((int) (adSize.getHeight() * activity.getResources().getDisplayMetrics().density));
	}

	/**
	 * Does nothing: no ad is fetched.
	 */
	public void loadAd(AdRequest request) {
	}
}
