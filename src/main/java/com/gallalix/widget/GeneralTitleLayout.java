/*
 * Fills this layout with one child, chosen by the preference manager's isFree flag. When it is
 * true, the child is a banner ad that loads at once. Otherwise it is a medium-text title. setTitle
 * only has an effect in the title case.
 */
package com.gallalix.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.gallalix.preferences.TexterPreferenceManager;

public class GeneralTitleLayout extends LinearLayout{
	TextView mTitle;
	
	public GeneralTitleLayout(	
			Context context, AttributeSet attrs) { 
		super(context, attrs);
		init(context);
	}
	public GeneralTitleLayout(Context context) {
		super(context);
		init(context);
	}
	private void init(Context context){
		// In this branch the context is cast to Activity, so inflating the layout from a context
		// that is not an activity fails here.
		if(TexterPreferenceManager.getInstance(context).isFree()){
			AdView adView = new AdView((Activity) context, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			addView(adView);
			// addView has already given the child default LinearLayout params, so this cast works.
			// The child then takes the full width and only its content height.
			LayoutParams params = (LayoutParams) adView.getLayoutParams();
			params.height = LayoutParams.WRAP_CONTENT;
			params.width = LayoutParams.FILL_PARENT;
			adView.setLayoutParams(params);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		}
		else{
			mTitle = new TextView(context);
			mTitle.setTextAppearance(context,  android.R.style.TextAppearance_Medium);
			mTitle.setText("");
			addView(mTitle);
			LayoutParams params = (LayoutParams) mTitle.getLayoutParams();
			params.height = LayoutParams.WRAP_CONTENT;
			params.width = LayoutParams.FILL_PARENT;
			mTitle.setLayoutParams(params);
		}
	}
	
	public void setTitle(String title){
		// mTitle stays null when the ad branch ran, so the title text is then ignored.
		if(mTitle!=null)
			mTitle.setText(title);
	}

}
