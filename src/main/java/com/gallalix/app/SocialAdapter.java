package com.gallalix.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.preferences.TexterPreferenceManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base list adapter for one social feed. mType picks the icon and which stored refresh time and
 * count are read; subclasses fill in doRefreshActivity, startActivity and login.
 */
public class SocialAdapter extends BaseAdapter implements
		SharedPreferences.OnSharedPreferenceChangeListener 
{
	protected static final String LOG_TAG = "Texter";	
	protected boolean mLoggedIn = false;
	protected int mListSize;
	protected Context mContext;
	protected Timer mRefreshTimer;
	protected boolean mRunning = false;
	protected long mRefreshTime;
	protected String[] mStrings = new String[] { " Click here to login to Facebook and get the updates" };
	protected int mType;
	protected Activity mActivity;
	
	public static final int FACEBOOK_ADAPTER = 1;
	public static final int TWITTER_ADAPTER = 2;
	public static final int LINKEDIN_ADAPTER = 3;
	
	int mGalleryItemBackground;
	
	/**
	 * Social Adapter Constructor.
	 * @param context
	 * 			Current Context.
	 */
	public SocialAdapter(Context context, int type) {
		mContext = context;
		mType = type;
		long refreshTime = 0;
		mLoggedIn = false;
		
		// mStrings is a per-instance array, so this status text does not reach other adapters.
		mStrings[0] = " Please wait...";		
		switch (type) {
			case FACEBOOK_ADAPTER:
				refreshTime = TexterPreferenceManager.getInstance(mContext).getFBRefreshTime();
				mListSize = TexterPreferenceManager.getInstance(mContext).getFBCount();
				break;
			case TWITTER_ADAPTER:
				refreshTime = TexterPreferenceManager.getInstance(mContext).getTWRefreshTime();
				mListSize = TexterPreferenceManager.getInstance(mContext).getTWCount();
				break;
			// No refresh time is read for LinkedIn, so it stays 0 and startRefresh schedules
			// nothing.
			case LINKEDIN_ADAPTER:
				mListSize = TexterPreferenceManager.getInstance(mContext).getLICount();
				break;
		}
		
		// Refresh time is stored in minutes.
		refreshTime = refreshTime * 60 * 1000;
		
		// For example, a stored value of 5 becomes 5 * 60 * 1000 = 300000 ms. The product is
		// computed in long.
		mRefreshTime = refreshTime;
	}
	
	/**
	 * @param type the mType to set
	 */
	public void setType(int type) {
		mType = type;
	}

	/**
	 * @return the mType
	 */
	public int getType() {
		return mType;
	}

	/**
	 * Starts the refresh time.
	 */
	public void startRefresh() {
		// Cancel any earlier timer first so repeated calls never leave two schedules running. A
		// cancelled Timer cannot be reused, so a new one is created below.
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer.purge();
		}

		// A refresh time of 0 means no automatic refresh.
		if (mRefreshTime != 0) {
			mRefreshTimer = new Timer();
			// The first run comes one full period after start and then every period after that. It
			// runs on the Timer's own thread, not the UI thread.
			mRefreshTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					doRefreshActivity();
				}			
			}, mRefreshTime, mRefreshTime);
		}
	}

	/**
	 * @return the running flag
	 */
	protected boolean isRunning() {
		return mRunning;
	}

	/**
	 * Override this method with the relevant refresh code.
	 */
	public void doRefreshActivity() {

	}

	/**
	 * Stops the refresh timer.
	 */
	public void stopRefresh() {
		if (mRefreshTimer == null) {
			return;
		}
		// Nulling the field makes a second call return early.
		mRefreshTimer.cancel();
		mRefreshTimer.purge();
		mRefreshTimer = null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int index) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int index) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int index,
						View convertView, 
						ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.social_login, null);

		TextView text = (TextView) view.findViewById(R.id.socialStatus);
		text.setTextAppearance(mContext,
				android.R.style.TextAppearance_Medium);
		// mStrings has one entry, so only index 0 has text.
		text.setText("" + mStrings[index]);

		ImageView imgView = (ImageView) view
				.findViewById(R.id.socialImage);

		switch (mType) {
			case FACEBOOK_ADAPTER:
				imgView.setImageResource(R.drawable.facebook_social);
				break;
			case TWITTER_ADAPTER:
				imgView.setImageResource(R.drawable.twitter_social);
				break;
			case LINKEDIN_ADAPTER:
				imgView.setImageResource(R.drawable.linkedin_social);
				break;
		}

		return view;
	}

	/**
	 * Returns a scale that halves with each step of offset.
	 */
	public float getScale(
						boolean selected,
						int offset) {

		// Offset 0 gives 1.0, and offset 2 or -2 gives 0.25. The result is always above 0.
		return Math.max(0, 1.0f / (float) Math.pow(
						2,
						Math.abs(offset)));
	}
	
	/**
	 * Sets the current activity context.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Init and load any feed or data..
	 */
	public void startActivity() {
	}
	
	public void login() {		
	}

	/**
	 * Clear the resources and reset.
	 */
	public void logOut() {
		// Stop the timer first so no later scheduled refresh starts for a logged-out adapter.
		stopRefresh();
		mLoggedIn = false;		
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.content.SharedPreferences.OnSharedPreferenceChangeListener#
	 * onSharedPreferenceChanged
	 * (android.content.SharedPreferences, java.lang.String)
	 */
	public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences,
						String key) {

		long refreshTime = 0;
		// Each adapter reads its own network's values, as the constructor does.
		switch (mType) {
			case FACEBOOK_ADAPTER:
				refreshTime = TexterPreferenceManager.getInstance(mContext).getFBRefreshTime();
				mListSize = TexterPreferenceManager.getInstance(mContext).getFBCount();
				break;
			case TWITTER_ADAPTER:
				refreshTime = TexterPreferenceManager.getInstance(mContext).getTWRefreshTime();
				mListSize = TexterPreferenceManager.getInstance(mContext).getTWCount();
				break;
			case LINKEDIN_ADAPTER:
				mListSize = TexterPreferenceManager.getInstance(mContext).getLICount();
				break;
		}
		refreshTime = refreshTime * 60 * 1000;
		mRefreshTime = refreshTime;
		// A running timer is scheduled again with the new period.
		if (mRefreshTimer != null) {
			startRefresh();
		}
	}	
}
