/*
 * A gallery shows items from either a Facebook or a Twitter adapter, and an int code picks which
 * one. createAdapters must run before changeAdapter or a click, because both use the adapter
 * fields. addViews adds the gallery to this layout and makes this class its click listener.
 * changeAdapter is the only method that changes currentAdapter. getSocialAdpater maps that code to
 * the matching adapter.
 */
package com.gallalix.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.gallalix.app.FaceBookAdapter;
import com.gallalix.app.SocialAdapter;
import com.gallalix.app.TwitterAdapter;

public class GalleryLayout extends LinearLayout implements AdapterView.OnItemClickListener {
	
	private  GalleryWidget mGallery;
	private FaceBookAdapter mFacebookAdapter;
	private TwitterAdapter mTwitterAdapter;
	/**
	 * Starts at 0. Only changeAdapter changes it.
	 */
	private int currentAdapter;
	public static final String APP_ID="YOUR_FACEBOOK_APP_ID";

	public GalleryLayout(Context context) {
		super(context);
		createChild(context);
	}
	public GalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        createChild(context);
    }
	
	public void createChild(Context context) {
		mGallery = new GalleryWidget(context);
		// A negative spacing makes neighbouring items overlap by 25 pixels. The animation duration
		// is in milliseconds.
		mGallery.setSpacing(-25);
		mGallery.setAnimationDuration(1000);
		
	}
	
	public void addViews() {
		mGallery.setOnItemClickListener(this);
		addView(mGallery);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click on an adapter that holds exactly one item starts that adapter's login. Clicks at
		// any other count do nothing.
		if(currentAdapter==SocialAdapter.FACEBOOK_ADAPTER){
			Log.v("Texter","current adapter is FB");
			if(mFacebookAdapter.getCount()==1)
				mFacebookAdapter.login();	
		}
		if(currentAdapter==SocialAdapter.TWITTER_ADAPTER){
			Log.v("Texter","current adapter is TW");
			if(mTwitterAdapter.getCount()==1){
				Log.v("Texter"," login called...");
				mTwitterAdapter.login();
			}
				
		}
		
	}
	
	public SocialAdapter getSocialAdpater(){
		// FACEBOOK_ADAPTER selects the Facebook adapter and TWITTER_ADAPTER the Twitter one; any
		// other code, including the initial 0, falls back to Facebook.
		switch (currentAdapter) {
		case SocialAdapter.FACEBOOK_ADAPTER:
			return mFacebookAdapter;
		
		case SocialAdapter.TWITTER_ADAPTER:
			return mTwitterAdapter;
		
		default:
			break;
		}
		return mFacebookAdapter;
	}
	
	public void changeAdapter(int i){
		// Passing the current code again does nothing, so the gallery is not reset.
		if(currentAdapter != i){
			// This must be set first, because the three calls below use getSocialAdpater, which
			// reads it. For example, switching to TWITTER_ADAPTER calls setType on the Twitter
			// adapter, puts that adapter on the gallery and then refreshes it.
			currentAdapter = i;
			getSocialAdpater().setType(i);
			mGallery.setAdapter(getSocialAdpater());
			getSocialAdpater().notifyDataSetChanged();
		}
		
	}
	
	public void createAdapters(Activity act){
		Log.v("Texter", "createAdapters");
		mFacebookAdapter= new FaceBookAdapter(act);
		mTwitterAdapter= new TwitterAdapter(act);
		Log.v("Texter", "setActivity");
		mFacebookAdapter.setActivity(act);
		mTwitterAdapter.setActivity(act);
		Log.v("Texter", "startActivity");
		// Both adapters receive the activity and are started, the Facebook one first.
		mFacebookAdapter.startActivity();
		mTwitterAdapter.startActivity();
	}
	
}
