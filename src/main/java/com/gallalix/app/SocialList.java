/*
 * Shows Facebook, Twitter and LinkedIn updates as three pages of a ViewFlipper. All three pages
 * share one ListView, and its adapter is swapped to match the displayed page, which is tracked in
 * currentView. onCreate builds the three adapters, loads them on a background AsyncTask and picks
 * the first page from the "show" intent extra. Horizontal flings move the flipper and then resync
 * currentView and the adapter. Static fields hold the live instance and its progress views so the
 * static showProgress and logoutSocialApp can reach them, and onDestroy releases them.
 */
package com.gallalix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.android.Facebook;
import com.facebook.stream.Session;
import com.gallalix.common.Utils;
import com.gallalix.linkedin.LISession;
import com.gallalix.preferences.SocialPreferences;
import com.gallalix.preferences.TexterPreferenceManager;
import com.gallalix.twitter.TwitterSession;

/**
 * This Activity has a flipper view to selectively show
 * current social updates.
 */
public class SocialList extends Activity {
	
	/**
	 * Menu item ids, offset from Menu.FIRST and matched in onOptionsItemSelected.
	 */
	private static final int MENU_SETTINGS = Menu.FIRST;
	private static final int MENU_REFRESH = Menu.FIRST + 1;
	private static final int MENU_LOGOUT = Menu.FIRST + 2;
	
	/**
	 * Swipe limits in pixels and pixels per second. A fling that travels 150 px left at 300 px/s
	 * with 40 px of vertical drift passes all three and shows the next page; 300 px of drift fails
	 * the off-path check.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    /**
     * Page index: 0 Facebook, 1 Twitter, 2 LinkedIn. It equals the flipper's child index and
     * decides which adapter the row click, the settings menu and onStart act on.
     */
    private int currentView = 0;
    
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    
    private ViewFlipper viewFlipper;
    
    private FaceBookAdapter mFacebookAdapter;
    private static ProgressBar mFBProgress;
    private static RelativeLayout mProgressLayout;
    private static SocialList mInstance;
    
    private TwitterAdapter mTwitterAdapter;
    private LinkedinAdapter mLIAdapter;
    
    private ListView mListView;
    
    Context mContext;
    
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(
					Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Kept in a static so the static showProgress and logoutSocialApp can reach this activity.
		// Both do nothing until it is set, and again once it is destroyed.
		mInstance = this;
		
		// setTheme has to run before setContentView inflates any views, or the theme would not
		// apply to them.
		if (TexterPreferenceManager.getInstance(this).isFree())
		{
			setTheme(Utils.getTheme(this));
		}
		else
		{
			setTheme(R.style.Mattel);
		}
		
		// The window feature must be requested before setContentView, and the title layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.social_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.general_title);
		Utils.setTitle(this, (ViewGroup) getWindow().getDecorView(), "");
		((TextView) getWindow().getDecorView().findViewById(R.id.txtGenDummy)).setVisibility(View.GONE);
		
		//Shows a Progressing dialog while loading the list.
		final ProgressDialog dialog = new ProgressDialog(this);
		// The dialog is dismissed on the same thread at the end of onCreate.
		dialog.setMessage("Please wait while loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		
		viewFlipper = (ViewFlipper) this.findViewById(R.id.flipper);
		mListView = (ListView) findViewById(R.id.social_list);
		mFBProgress = (ProgressBar) findViewById(R.id.fbProgress);
		mProgressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

		// Gesture detection
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		
		// The adapters are created once and kept for the activity's life; a page switch only
		// changes which one mListView shows, so their loaded data is kept.
		mFacebookAdapter = new FaceBookAdapter(this);
		mTwitterAdapter = new TwitterAdapter(this);
		mLIAdapter = new LinkedinAdapter(this);
		
		mFacebookAdapter.setActivity(this);
		mTwitterAdapter.setActivity(this);
		mLIAdapter.setActivity(this);
		// Starts loading all three adapters off the UI thread (see SocialListHandler).
		new SocialListHandler().execute();
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(
									AdapterView<?> parent,
									View view, int position,
									long id) 
					{
						if (view != null) 
						{	
							// A click starts login only when the current page's adapter reports
							// exactly one row, as in the single message row that the base
							// adapter's getView draws.
							switch (currentView) {
								case 0:
									if (mFacebookAdapter.getCount() == 1)
										mFacebookAdapter.login();
									break;
								case 1:
									if (mTwitterAdapter.getCount() == 1)
											mTwitterAdapter.login();
		
									break;
								case 2:
									if (mLIAdapter.getCount() == 1)
										mLIAdapter.login();
									break;
							}
						}
					}
				});
		
		// See which tab to show..
		final String show = getIntent().getStringExtra("show");
		
		// The "show" extra must be present, or this throws NullPointerException. An unknown value
		// sets no adapter and leaves currentView at 0.
		if (show.equals("facebook")) {
			viewFlipper.setDisplayedChild(0);
			mListView.setAdapter(mFacebookAdapter);
			currentView = 0;
		} else if (show.equals("twitter")) {
			viewFlipper.setDisplayedChild(1);
			mListView.setAdapter(mTwitterAdapter);
			currentView = 1;
		} else if (show.equals("linkedin")) {
			viewFlipper.setDisplayedChild(2);
			mListView.setAdapter(mLIAdapter);
			currentView = 2;
		}
		
		dialog.dismiss();
		showProgress(false);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(
						MotionEvent event) {
		// Touches that reach the activity go to the gesture detector, so flings anywhere on the
		// screen flip pages.
		return gestureDetector.onTouchEvent(event);
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(
						MotionEvent e1, 
						MotionEvent e2,
						float velocityX, 
						float velocityY) {
			try {
				// Gestures that drift too far vertically are treated as scrolls, not page swipes.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Swiping right to left slides content leftward to the next page; the opposite
					// direction uses the right-slide animations and showPrevious.
					viewFlipper.setInAnimation(slideLeftIn);
					viewFlipper.setOutAnimation(slideLeftOut);
					
					viewFlipper.showNext();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					
					viewFlipper.setInAnimation(slideRightIn);
					viewFlipper.setOutAnimation(slideRightOut);
					
					viewFlipper.showPrevious();
				}
				
				// The flipper wraps around, so a right-to-left swipe from LinkedIn (2) shows
				// Facebook (0); the check then sets currentView to 0 and attaches
				// mFacebookAdapter.
				int viewIndex = viewFlipper.getDisplayedChild();
				if (currentView != viewIndex) {
					currentView = viewIndex;
					switch (viewIndex) {
						case 0:
							mListView.setAdapter(mFacebookAdapter);
							break;
						case 1:
							mListView.setAdapter(mTwitterAdapter);
							break;
						case 2:
							mListView.setAdapter(mLIAdapter);
							break;
					}
				}
			} catch (Exception e) {
				// nothing
			}
			// The fling is never reported as consumed. Any exception above, such as a null start
			// event, is swallowed and leaves the page unchanged.
			return false;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(
					int requestCode, 
					int resultCode,
					Intent data) {
		
		// The Facebook login flow returns here. wakeupForAuthCallback gives the pending Facebook
		// object, or null if none is waiting, and the result is handed back to it.
		Log.v("FacebookAdapter", "onActivityResult");
		Facebook fb = Session.wakeupForAuthCallback();
		if (fb != null) {
			fb.authorizeCallback(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The work is posted with runOnUiThread, so any thread may call this. true shows the layout
	 * and an indeterminate bar; false hides only the layout. It does nothing while mInstance or
	 * mFBProgress is null.
	 */
	public static void showProgress(final boolean flag) {
		if (mInstance != null) {
			if (mFBProgress != null) 
			{
				mInstance.runOnUiThread(new Runnable() {
					public void run() {
						if (flag) {
							mProgressLayout.setVisibility(View.VISIBLE);
							mFBProgress.setVisibility(View.VISIBLE);
							mFBProgress.setIndeterminate(flag);
						} else {
							mProgressLayout.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(
					Menu menu) {
		
		// Only Settings and Refresh are added to the menu.
		menu.add(0, MENU_SETTINGS, 0, R.string.menuSettings)
				.setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_REFRESH, 0, R.string.menuRefresh).setIcon(
				R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(
					Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(
					MenuItem item) {
		
		switch (item.getItemId()) {
			case MENU_SETTINGS:
				// Opens preferences for the current page. "mode" is the page index, and "login" is
				// 1 when that network's saved session can be restored, otherwise 0.
				Intent intent = new Intent(this, SocialPreferences.class);
				switch (currentView) {
					case 0:
						intent.putExtra("mode", 0);
						if (Session.restore(this) != null) 
						{
							intent.putExtra("login",
									1);
						} else 
						{
							intent.putExtra("login",
									0);
						}
						break;
					case 1:
						intent.putExtra("mode", 1);
						if (TwitterSession.restore(this) != null)
						{
							intent.putExtra("login",
									1);
						} else
						{
							intent.putExtra("login",
									0);
						}
						break;
					case 2:
						intent.putExtra("mode", 2);
						if (LISession.restore(this) != null)
						{
							intent.putExtra("login",
									1);
						} else
						{
							intent.putExtra("login",
									0);
						}
						break;
				}
				
				startActivity(intent);
				break;
				
			case MENU_REFRESH:
				((SocialAdapter) mListView.getAdapter()).doRefreshActivity();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * appToLogout uses the page indices; any other value does nothing, and exceptions are
	 * swallowed. Facebook is checked with Session.restore, while Twitter and LinkedIn are checked
	 * through their current getSession, and only a found session leads to the adapter's logOut.
	 */
	public static void logoutSocialApp(int appToLogout) {
		if (mInstance != null) {
			try {
				if (appToLogout == 0) {
					// Facebook
					Session session = Session.restore(mInstance);
					if (session != null) 
					{
						Facebook fb = session.getFb();
						// A failed logout is logged; the saved session and the adapter are still
						// cleared.
						try {
							fb.logout(mInstance);
						} catch (Exception e) {
							Log.e("Texter", "Facebook logout error", e);
						}
						Session.clearSavedSession(mInstance);
						mInstance.mFacebookAdapter.logOut();
					}
				}
				
				if (appToLogout == 1) {
					// Twitter
					TwitterSession twsession = TwitterSession.getSession();
					if (twsession != null) 
					{
						TwitterSession.clearSavedSession(mInstance);
						mInstance.mTwitterAdapter.logOut();
					}
				}
				if (appToLogout == 2) {
					// Linkedin
					LISession lisession = LISession.getSession();
					if (lisession != null) 
					{
						mInstance.mLIAdapter.logOut();
					}
				}
			} catch (Exception e) 
			{
			}
		}
	}
	
	@SuppressWarnings("unused")
	private static void loginSocialApp(int appToLogin) {
		
	}
	
	/**
	 * doInBackground runs on a worker thread. Each Runnable is called directly with run(), so the
	 * three startActivity calls run one after another on that thread, and an exception in one
	 * skips the ones after it.
	 */
	private final class SocialListHandler extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(
						Void... params) {
			
			Log.v("Texter", " Async social list start ");
			
			try {
				Runnable loadFacebookAdapter = new Runnable() {
					public void run() {
						mFacebookAdapter.startActivity();
					}
				};
				loadFacebookAdapter.run();
				
				Runnable loadTwitterAdapter = new Runnable() {
					public void run() {
						mTwitterAdapter.startActivity();
					}
				};
				loadTwitterAdapter.run();
				
				Runnable loadLinkedinAdapter = new Runnable() {
					public void run() {
						mLIAdapter.startActivity();
					}
				};
				loadLinkedinAdapter.run();
			} catch (Exception e) {
				Log.e("Texter", "Error:", e);
			}
			return null;
		}
	}
	
	/**
	 * Only the visible adapter is told to redraw each time the activity becomes visible again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		switch (currentView) {
			case 0:
				mFacebookAdapter.notifyDataSetChanged();
				break;
			case 1:
				mTwitterAdapter.notifyDataSetChanged();
				break;
			case 2:
				mLIAdapter.notifyDataSetChanged();
				break;
		}
	}	
	
	@Override
	protected void onDestroy() {
		// The identity check means a destroyed older instance cannot clear the statics that a
		// newer instance has already set.
		super.onDestroy();
		// The statics would otherwise keep this destroyed activity and its views alive.
		if (mInstance == this) {
			mInstance = null;
			mFBProgress = null;
			mProgressLayout = null;
		}
	}
}
