package com.gallalix.app;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.facebook.stream.FileIO;
import com.gallalix.common.TexterConstants;
import com.gallalix.data.ContactManager;
import com.gallalix.linkedin.LIDialog;
import com.gallalix.social.DialogListener;
import com.gallalix.twitter.TwitterSession;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.PagableResponseList;
import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.http.AccessToken;

/**
 * The Twitter feed: the home timeline of the saved TwitterSession, one row per tweet. Without a
 * session its one row asks for a log-in, which goes through OAuth in an LIDialog.
 */
public class TwitterAdapter extends SocialAdapter {

	private static final String LOGIN_TEXT = " Click here to login to Twitter and get the updates";

	// Replaced only on the UI thread (see refresh), so the list never changes under the ListView.
	private List<Status> mTweets = new ArrayList<Status>();

	private OAuthConsumer mConsumer;
	private OAuthProvider mProvider;
	private LIDialog mDialog;

	public TwitterAdapter(Context c) {
		super(c, TWITTER_ADAPTER);
	}

	@Override
	public int getCount() {
		// Tweets capped at mListSize, or the one status row.
		return mTweets.size() > 0 ? Math.min(mTweets.size(), mListSize) : mStrings.length;
	}

	@Override
	public Object getItem(int position) {
		return mTweets.size() > 0 ? mTweets.get(position) : mStrings[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mTweets.size() == 0) {
			return super.getView(position, convertView, parent);
		}
		Status status = mTweets.get(position);
		View view = LayoutInflater.from(mContext).inflate(R.layout.twitter_list_item, parent, false);
		((TextView) view.findViewById(R.id.twitter_contact)).setText(status.getUser().getScreenName());
		((TextView) view.findViewById(R.id.twitter_text)).setText(status.getText());
		return view;
	}

	/**
	 * Loads the timeline and the friends when a session is saved; runs the network calls on the
	 * calling thread.
	 */
	@Override
	public void startActivity() {
		SocialList.showProgress(true);
		TwitterSession session = TwitterSession.restore(mContext);
		List<Status> tweets = null;
		if (session != null) {
			mLoggedIn = true;
			tweets = getTimeline(session.getTwitter());
			getFriends(session.getTwitter());
			startRefresh();
		} else {
			mStrings[0] = LOGIN_TEXT;
		}
		refresh(tweets);
	}

	@Override
	public void doRefreshActivity() {
		Log.v("Texter", "Refreshing in TW interval");
		TwitterSession session = TwitterSession.restore(mContext);
		refresh(session != null ? getTimeline(session.getTwitter()) : null);
	}

	/**
	 * Returns the home timeline, or null after an error (shown in the status row) or while
	 * another fetch runs.
	 */
	@SuppressWarnings("unchecked")
	private List<Status> getTimeline(Twitter twitter) {
		if (isRunning()) {
			return null;
		}
		mRunning = true;
		List<Status> tweets = null;
		try {
			tweets = twitter.getHomeTimeline(new Paging(1, mListSize));
		} catch (Exception e) {
			showError(e);
		}
		mRunning = false;
		return tweets;
	}

	/**
	 * Writes every friend to TWContacts.txt as {"data":[{"name":...,"id":screen name}]}, the id
	 * being what TwitterSender passes to sendDirectMessage.
	 */
	private void getFriends(Twitter twitter) {
		try {
			JSONArray array = new JSONArray();
			// The 2.1.12 jar is of an old class version, so javac sees its lists as raw types.
			PagableResponseList friends;
			long cursor = -1;
			do {
				friends = twitter.getFriendsStatuses(cursor);
				for (Object item : friends) {
					User user = (User) item;
					JSONObject friend = new JSONObject();
					friend.put("name", user.getName());
					friend.put("id", user.getScreenName());
					array.put(friend);
				}
				cursor = friends.getNextCursor();
			} while (friends.hasNext());

			JSONObject main = new JSONObject();
			main.put("data", array);
			FileIO.write(mContext, main.toString(), TexterConstants.TW_CONTACT_FILE);
		} catch (Exception e) {
			showError(e);
		}
	}

	private void showError(Exception e) {
		Log.e("Texter", "Error ", e);
		mStrings[0] = mContext.getResources().getString(R.string.social_error_string);
		if (e.getMessage() != null) {
			mStrings[0] += "\n Twitter reported: \n" + e.getMessage();
		}
	}

	/**
	 * On the UI thread: takes the new tweets (null keeps the current ones) and redraws.
	 */
	private void refresh(final List<Status> tweets) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (tweets != null) {
					mTweets = tweets;
				}
				TwitterAdapter.this.notifyDataSetChanged();
				SocialList.showProgress(false);
			}
		});
	}

	@Override
	public void login() {
		if (!mLoggedIn) {
			mStrings[0] = "Please wait...";
			notifyDataSetChanged();
			try {
				mConsumer = new DefaultOAuthConsumer(TexterConstants.TWITTER_CONSUMER_KEY,
						TexterConstants.TWITTER_CONSUMER_SECRET);
				mProvider = new DefaultOAuthProvider(TexterConstants.TWITTER_REQUEST_URL,
						TexterConstants.TWITTER_ACCESS_URL, TexterConstants.TWITTER_AUTHORIZE_URL);
				String authUrl = mProvider.retrieveRequestToken(mConsumer,
						TexterConstants.TWITTER_OAUTH_CALLBACK_URL);

				mDialog = new LIDialog(mActivity, authUrl, new LoginHandler());
				mDialog.show();
			} catch (Exception e) {
				showError(e);
				refresh(null);
			}
		}
	}

	/**
	 * Drops the cached contacts and the tweets and brings back the log-in row. The saved session
	 * is cleared by SocialList.logoutSocialApp.
	 */
	@Override
	public void logOut() {
		ContactManager.clearTWContacts();
		super.logOut();
		mStrings[0] = LOGIN_TEXT;
		refresh(new ArrayList<Status>());
	}

	class LoginHandler implements DialogListener {

		public void onComplete(Bundle values) {
			mDialog.dismiss();
			String verifier = Uri.parse(values.getString("URI")).getQueryParameter("oauth_verifier");
			try {
				mProvider.retrieveAccessToken(mConsumer, verifier);

				Twitter twitter = new TwitterFactory().getInstance();
				twitter.setOAuthConsumer(TexterConstants.TWITTER_CONSUMER_KEY,
						TexterConstants.TWITTER_CONSUMER_SECRET);
				twitter.setOAuthAccessToken(new AccessToken(mConsumer.getToken(),
						mConsumer.getTokenSecret()));
				new TwitterSession(twitter).save(mContext, mConsumer);

				startActivity();
			} catch (Exception e) {
				showError(e);
				refresh(null);
			}
		}

		public void onFacebookError(FacebookError e) {
		}

		public void onError(DialogError e) {
		}

		public void onCancel() {
			Log.v("Texter", "Twitter login canceled");
			mStrings[0] = LOGIN_TEXT;
			notifyDataSetChanged();
		}
	}
}
