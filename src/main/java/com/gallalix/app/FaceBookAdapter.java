/*
 * Supplies rows for a social feed list from a Facebook news feed, falling back to the base
 * adapter's placeholder strings while no posts are loaded. startActivity restores a saved Session,
 * shows any cached feed from Facebook.txt, and then requests "me/home" and "me/friends". The
 * stream response is cached to file and its "data" array replaces mPosts before refresh redraws on
 * the UI thread. login runs the authorization dialog; on success the user's id and name are
 * fetched and saved as a Session before the feeds are requested. State shared across these paths
 * is mPosts, the message in mStrings[0], and the base class flags mLoggedIn and mRunning.
 */
package com.gallalix.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.stream.AsyncRequestListener;
import com.facebook.stream.FileIO;
import com.facebook.stream.Session;
import com.facebook.stream.StreamRenderer;
import com.gallalix.data.ContactManager;
import com.gallalix.social.DialogListener;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookAdapter extends SocialAdapter{
	
	/**
	 * Permissions requested from the authorization dialog in login.
	 */
	private static String[] PERMISSIONS =
        new String[] {"offline_access","read_stream","publish_stream"};
	public static final int FACEBOOK_ADAPTER = 1;
	public static final int TWITTER_ADAPTER = 2;
	public static final int LINKEDIN_ADAPTER = 3;
	/**
	 * The constructor passes FACEBOOK_ADAPTER to the base class; setType can overwrite this field
	 * later.
	 */
	private int mType = FACEBOOK_ADAPTER;
	
	JSONArray mPosts;
    Activity mActivity;

    @Override
	public void setType(int type) {
		mType = type;
	}


	@Override
	public int getType() {
		return mType;
	}


	int mGalleryItemBackground;
   
    public FaceBookAdapter(Context c) {    	
    	super(c,FACEBOOK_ADAPTER);    	
        // The placeholder row shows this message, and the progress indicator stays on until
        // refresh hides it.
        mStrings[0] = "Please wait...";
        SocialList.showProgress(true);
    }

    public int getCount() {
        if (mPosts == null) {
            return mStrings.length;
        } else {
            // The count is capped at mListSize: 40 posts with mListSize 25 give 25 rows.
            return (mPosts.length() > mListSize)? mListSize: mPosts.length();
        }
        
    }

    public Object getItem(int position) {
        if (mPosts != null) {
            try {
                return mPosts.getJSONObject(position);
            } catch (JSONException e) {

            }
        }
        // Without posts, or when the index has no JSON object, the position itself is returned.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Post rows are always inflated fresh and ignore convertView, because each one holds its own
     * WebView showing one post rendered to HTML.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (mPosts != null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            try {  
                view = inflater.inflate(R.layout.facebook_gallery, parent, false);
                WebView web = (WebView) view.findViewById(R.id.facebookWeb);
                String post = StreamRenderer.renderSinglePost(mPosts.getJSONObject(position));
                web.loadDataWithBaseURL("http://nada", post, "text/html", "utf8", "");
                web.getSettings().setJavaScriptEnabled(true);
                TextView t = (TextView)view.findViewById(R.id.facebookTitle);
                t.setVisibility(View.GONE);
            } catch (JSONException e) {
                Log.e("Texter", "getView Error:" + e.getMessage());
                // The row shows the error in its title instead of the post.
                view = inflater.inflate(R.layout.facebook_gallery, parent, false);
                ((TextView) view.findViewById(R.id.facebookTitle)).setText("Error : " + e.getMessage());
            }
        } else {
            // With no posts, the base class draws the placeholder message rows.
            view = super.getView(position, convertView, parent);
        }
        return view;
    }
    
    @Override
    public void setActivity(Activity a) {
        mActivity = a;
    }
    @Override
    public void startActivity() {
    	if(mActivity != null){    	
	        try {
	            Session session = Session.restore(mActivity);
	            if (session != null && session.getFb() != null) {
	                // A cached feed is shown at once, before the network request completes.
	                String raw = FileIO.read(mActivity, "Facebook.txt");
	                if (raw != null) {
	                    JSONObject response = new JSONObject(raw);
	
	                    mPosts = response.getJSONArray("data");
	                    
	                }
	                getStreams();
	                startRefresh();
	            }
	            // The login prompt is set even after a restore, but it only shows while mPosts is
	            // null.
	            mStrings[0] = "Click here to login to Facebook and get the newsfeeds"; 
	            refresh();
	        } catch (IOException exc) {
	        	Log.e("Texter", exc.getMessage());
	        } catch (JSONException e) {
	            Log.e("Texter", e.getMessage());
	        }
    	}
    }


    /**
     * The work runs synchronously on the caller's thread via r.run(). The requests are
     * asynchronous, so mRunning is already false again before any response arrives; it only covers
     * the time spent issuing them.
     */
    private void getStreams() {
        Runnable r = new Runnable() {

            public void run() {
            	
            	if(!isRunning()){
                    mRunning = true;
                    Log.v("Texter", "In Get Streams");
                    Session session = Session.restore(mActivity);
                    if (session != null) {
                    	mLoggedIn = true;
                        SocialList.showProgress(true);
                        Facebook fb = session.getFb();
                        // The stream and friend requests run independently, and their listeners
                        // handle the results.
                        new AsyncFacebookRunner(fb).request("me/home",
                                new StreamRequestListener());  
                        new AsyncFacebookRunner(fb).request("me/friends",
                                new ContactsRequestListener());
                    }else{
                    	SocialList.showProgress(false);
                    }
                    mRunning = false;
            	}
                
            }
            
        };
        r.run();
    }
    
    private void refresh() {
        // Request callbacks can arrive off the UI thread, so the redraw and hiding the progress
        // indicator are posted to the activity's UI thread.
        mActivity.runOnUiThread(new Runnable() {

            public void run() {
                Log.v("Texter", "In Refresh");
                FaceBookAdapter.this.notifyDataSetChanged(); 
                SocialList.showProgress(false);
            }
        });
    }

    private class AppLoginListener implements DialogListener {
        private Facebook fb;

        public AppLoginListener(Facebook fb) {
            this.fb = fb;
        }

        public void onCancel() {
            Log.d("Texter", "login canceled");
        }

        public void onComplete(Bundle values) {
            Log.v("FacebookAdapter", "onComplete called");           
            
            // After the dialog succeeds, the user's id and name are fetched and saved as the
            // Session that startActivity and getStreams later restore.
            new AsyncFacebookRunner(fb).request("me", new AsyncRequestListener() {
                public void onComplete(JSONObject response) {
                    String uid = response.optString("id");
                    String name = response.optString("name");     
                    Log.v("Texter", "setting session data :" + uid + " " + name);
                    new Session(fb, uid, name).save(mActivity);                    
                    mLoggedIn = true;
                    getStreams();
                }
            });
        }

        public void onError(DialogError e) {
            Log.d("Texter", "dialog error: " + e);
            // The error text replaces the placeholder row, and the adapter is marked logged out so
            // the next login call tries again.
            mStrings[0] = "Error : " + e.getMessage();
            mLoggedIn = false;
            refresh();
        }

        public void onFacebookError(FacebookError e) {
            Log.d("Texter", "facebook error: " + e);
            mStrings[0] = "Error : " + e.getMessage();
            mLoggedIn = false;
            refresh();
        }
    }

    public class StreamRequestListener extends AsyncRequestListener {

        public void onComplete(JSONObject response) {
            try {
                try {
                    // A failed write is only logged; the posts are still taken from the response.
                    FileIO.write(mActivity, response.toString(), "Facebook.txt");
                } catch (IOException exc) {
                	Log.e("Texter", exc.getMessage());
                }
                // If "data" is missing, mPosts keeps its previous value and the error text shows
                // only while mPosts is null.
                mPosts = response.getJSONArray("data");
            } catch (JSONException e) {
                Log.e("Texter", "JSON Error:" + e.getMessage());
                mStrings[0] = "Error : " + e.getMessage();
            }
            
            refresh();
        }
    }
    
    public class ContactsRequestListener extends AsyncRequestListener {

        public void onComplete(JSONObject response) {
            try {
                try {
                    // The friends response is only cached to FBContacts.txt here and is not
                    // parsed.
                    FileIO.write(mActivity, response.toString(), "FBContacts.txt");
                } catch (IOException exc) {
                	Log.e("Texter", exc.getMessage());
                }
                
            } catch (Exception e) {
                Log.w("Texter", "JSON Error in getting contacts response");
            }
          
        }
    }


	public void login() {
		// Does nothing while logged in; otherwise it shows the wait message and opens the
		// authorization dialog.
		if(!mLoggedIn){
			mStrings[0] = "Please wait...";
			this.notifyDataSetChanged();
            
	      Activity activity = mActivity;
	      int activityCode = -1;
	      Log.v("FacebookAdapter", "Trying logging in");
	      Facebook fb = new Facebook("YOUR_FACEBOOK_APP_ID");        
	      Session.waitForAuthCallback(fb);
	      fb.authorize(activity, PERMISSIONS, activityCode, new AppLoginListener(fb));
		}
		
	}


	@Override
	public void logOut() {
		super.logOut();
		// Clearing mPosts makes the rows fall back to the login prompt.
		mPosts = null;
		mStrings[0] = "Click here to login to Facebook and get the newsfeeds";
		refresh();
		ContactManager.clearFBContacts();
	}
	
	@Override
	public void doRefreshActivity() {
		// A refresh re-requests both the stream and the friend list through the same guarded path.
		getStreams();		
	}
    
}
