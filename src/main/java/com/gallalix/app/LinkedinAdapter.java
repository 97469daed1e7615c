/*
 * Connects to LinkedIn through OAuth and fills a list adapter with network updates, while saving
 * the user's connections to a file. login fetches a request token and shows its authorization page
 * in LIDialog. LoginHandler.onComplete trades the returned verifier and the same request token for
 * an access token, saves it with LISession and calls afterLogin, which closes the dialog and runs
 * startActivity. startActivity and doRefreshActivity restore the saved session, rebuild mList from
 * the update feed and then post a redraw to the UI thread. Rows come from mList when it has
 * entries, and otherwise from the superclass, whose first string carries login prompts and error
 * messages.
 */
package com.gallalix.app;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.facebook.stream.FileIO;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.enumeration.NetworkUpdateType;
import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.Connections;
import com.google.code.linkedinapi.schema.Content;
import com.google.code.linkedinapi.schema.Network;
import com.google.code.linkedinapi.schema.NetworkUpdateReturnType;
import com.google.code.linkedinapi.schema.Person;
import com.google.code.linkedinapi.schema.Update;
import com.gallalix.data.ContactManager;
import com.gallalix.linkedin.LIDialog;
import com.gallalix.linkedin.LISession;
import com.gallalix.social.DialogListener;

import java.util.ArrayList;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkedinAdapter extends SocialAdapter {
	
	public LinkedinAdapter(Context c)
	{
		super(c, LINKEDIN_ADAPTER);
		
	}
	
	/**
	 * Authorization page address of the current request token, set by login.
	 */
	public String authUrl = null;
										   
	private LoginHandler mLoginHandler;
	private LIDialog mLIDialog;

	/**
	 * Both are set by login and read again in onComplete, so the token exchange only works after
	 * login on the same adapter.
	 */
	private LinkedInOAuthService oauthService;
	private LinkedInRequestToken requestToken;
	
	/**
	 * Text of each update row, rebuilt on each fetch.
	 */
	private ArrayList<String> mList = new ArrayList<String>();

	@Override
	public int getCount()
	{
		// With updates, the row count is capped at mListSize: for 40 updates and a cap of 25 the
		// list shows 25 rows; with none, there is one row per entry of mStrings.
		return mList.size() > 0 ? (mList.size() > mListSize ? mListSize :  mList.size()) : mStrings.length;
	}
	
	@Override
	public Object getItem(int position) {
		return mStrings[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if(mList.size() > 0)
		{
			String status = mList.get(position);
			
			// Text holding "href" is shown as HTML in a WebView with JavaScript off; other text
			// goes in a TextView that turns web addresses into links. Each call builds a new view,
			// so convertView is not reused for these rows.
			if(status.contains("href"))
			{
				WebView web = new WebView(mContext);
				web.getSettings().setJavaScriptEnabled(false);
				web.loadData(status, "text/html","utf8");
				v = web;
			}
			else
			{
		        // A Buffer we use to build our Textview Content
		        SpannableStringBuilder buf = new SpannableStringBuilder();
		        buf.append(status);
		        buf.length();
	
		  		TextView feedRow =new TextView(mContext);
		        feedRow.setText(buf);
		        feedRow.setAutoLinkMask(Linkify.WEB_URLS);
		        feedRow.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
		        feedRow.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		        v = feedRow;
			}
		}
		else 
			v = super.getView(position, convertView, parent);

		return v;
	}

	@Override
	public void startActivity() {
		// Both fetches below run on the calling thread, and refresh then hides the progress
		// indicator on the UI thread.
		SocialList.showProgress(true);

		getUpdates();	
		getConnections();
		refresh();
	}
	
	private void getStreams()
	{
	
	}
	
	private void refresh()
	{
    	// notifyDataSetChanged has to run on the UI thread, so refresh posts it there, which lets
    	// it be called from any thread.
    	mActivity.runOnUiThread(new Runnable()
    	{
    	  public void run()
          {
    		  LinkedinAdapter.this.notifyDataSetChanged();
    		  SocialList.showProgress(false);
          }
        });
	}
	
	public void doRefreshActivity()
	{
		// A timed refresh fetches only the updates; the connections file is rewritten only by
		// startActivity.
		Log.v("Texter", "Refreshing in LI interval");
		getUpdates();	
		refresh();
	}
	
	public void login() {
		if (!mLoggedIn) {
			// The first message row shows progress while the request token is fetched.
			mStrings[0] = "Please wait...";
			notifyDataSetChanged();

			try {
				Log.v("Texter", "Retrieving request token from Google servers");

				oauthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(
					"YOUR_LINKEDIN_API_KEY", "YOUR_LINKEDIN_API_SECRET");
				// LinkedIn sends the user to this callback address after approval; onComplete
				// later reads the oauth_verifier query parameter from it.
				requestToken = oauthService.getOAuthRequestToken("x-oauthflow-linkedin://callback");

				authUrl = requestToken.getAuthorizationUrl();
				
				Log.v("LinkedIn", "Expiration time: " + requestToken.getExpirationTime());

				mLoginHandler = new LoginHandler();
				
				mLIDialog = new LIDialog(mActivity, authUrl, mLoginHandler);
				mLIDialog.show();
			} 
			catch (Exception e) 
			{
				// The row shows the failure in place of the wait message.
				mStrings[0] = "Error : " + e.getMessage();
				Log.v("Texter", mStrings[0]);
				notifyDataSetChanged();
			}  
		}
	}
	
	public void logOut()
	{
		// Stored contacts, the saved session and the rows are cleared before the superclass logs
		// out, then the first row goes back to the login prompt.
		ContactManager.clearLIContacts();
		LISession.clearSavedSession(mContext);
		mList.clear();

		super.logOut();
		mStrings[0] = " Click here to login to LinkedIn and get the updates";
		refresh();
	}
	
	private void afterLogin()
	{
		Log.v("Texter", "in after login");
		// The dialog is closed before the fetches, which run on this thread and can take a while.
		mLIDialog.dismiss();
		startActivity();

	}
	
	
	private void getConnections()
	{
		final Runnable r = new Runnable() 
		{
			public void run() 
			{
				// A null session means no saved login, so the login prompt replaces any fetch.
				LISession linkedinSession = LISession.restore(mContext);
	
				Person profile;
				if (linkedinSession != null) {
					try {
						Log.v("Texter", "session is not null");

							LinkedInApiClient client = linkedinSession.getClient();

							// Only the ID, first name and connections are asked for the current
							// user.
							profile = client.getProfileForCurrentUser(EnumSet.of(ProfileField.ID,
									ProfileField.FIRST_NAME, ProfileField.CONNECTIONS));
						
							Connections cons = profile.getConnections();
	
							
							int total = cons.getPersonList().size();
							
							// The array stays null when there are no connections, so no file is
							// written then and any earlier LIContacts.txt is left as is.
							JSONArray array = null;
							if(total > 0)
								array = new JSONArray();

							// for each person create a JSON Object								
							for (Person person : cons.getPersonList()) 
							{
								JSONObject per = new JSONObject();
								per.put("name", person.getFirstName() + " " + person.getLastName());
								per.put("id", person.getId());
								
								array.put(per);
							}
							
							if(array != null)
							{
								// write as JSON Object
								JSONObject main = new JSONObject();
								// The file holds {"data": [{"name": "Ann Lee", "id": ...}, ...]},
								// one object per connection with first and last name joined by a
								// space.
								main.put("data", array);
								FileIO.write(mActivity, main.toString(), "LIContacts.txt");
							}
						} 
						catch (Exception e)
						{
							Log.v("Texter", e.getMessage());

							// A failure puts its message in the first row instead of the list.
							mStrings[0] = e.getMessage();
						}
				}
				else
				{
					Log.v("Texter", "session is null");

					mStrings[0] = " Click here to login to LinkedIn and get the updates";
				}
			}
		};
		r.run();
	}
	
	private void getUpdates()
	{
		final Runnable r = new Runnable() {
	        public void run() {

	    		LISession linkedinSession = LISession.restore(mContext);
	    		
				// mRunning keeps a second fetch from starting while one is in progress; it is
				// reset after the try, so a failed fetch does not block later ones.
				if(linkedinSession != null && !isRunning()) 
				{
					mRunning = true;
					try {
						LinkedInApiClient client = linkedinSession.getClient();
	
						// Five kinds of update are requested; rows are built only for the four
						// return types handled in the switch below, and other types add nothing.
						Network network =  client.getNetworkUpdates(EnumSet.of(NetworkUpdateType.CONNECTION_UPDATE, 
								NetworkUpdateType.PICTURE_UPDATE, NetworkUpdateType.PROFILE_UPDATE, NetworkUpdateType.SHARED_ITEM, 
								NetworkUpdateType.STATUS_UPDATE), 1, 40);
	
						// Each fetch replaces the rows in mList with the updates it got.
						mList.clear();
						for (Update update : network.getUpdates().getUpdateList()) {
	
							String text;
							final NetworkUpdateReturnType updateType = update.getUpdateType();
	
							switch (updateType) 
							{
	    						case SHARED_ITEM:
	    							
	        						// Each update is built inside its own try. A share may lack its
	        						// title, comment or link, which are then left out; any other
	        						// missing field adds the exception message as a row, and the
	        						// loop moves on to the next update.
	        						try{								
	        							
	        							// Example: a share with title "Plan" and no comment or
	        							// link gives "Ann Lee has shared a message \n  Title :
	        							// Plan\n".
	        							String status = update.getUpdateContent().getPerson().getFirstName() + " " + update
	    									.getUpdateContent().getPerson().getLastName() + " has shared a message \n ";
								
	    						
	    								String comment = update.getUpdateContent().getPerson().getCurrentShare().getComment();
	    								Content content = update.getUpdateContent().getPerson().getCurrentShare().getContent();
	    								String title = content == null ? null : content.getTitle();
	    								String url = content == null ? null : content.getSubmittedUrl();
	    								
	    								if(title != null && title.length() > 0)
	    									status += " Title : " + title + "\n";
	    								
	    								if(comment != null && comment.length() > 0)
	        								status += " Comment : " + comment + "\n";
	
	    								if(url != null && url.length() > 0)
	        								status += " Link : " + url ;
	    		
	        							mList.add(status);
	    							}
	        						catch(Exception e)
	        						{
	        							mList.add(e.getMessage());
	        						}
	    							break;
								
								// when my connection updates, append this to mList
								case CONNECTION_ADDED_CONNECTIONS:

	        						try{
	        							
	    								// One row per newly listed person: for Ann Lee with new
	    								// connections Bob Roe and Cy Dee, the rows read "Ann Lee
	    								// is now connected to Bob Roe" and "Ann Lee is now
	    								// connected to Cy Dee"; a total of zero adds none.
	    								long connections = update.getUpdateContent().getPerson().getConnections().getTotal();
	
	    								String status;
	    								
		        						if(connections > 0)
		        						{
		    								for(Person p : update.getUpdateContent().getPerson().getConnections().getPersonList())
			    							{
			    								status = update.getUpdateContent().getPerson().getFirstName() + " "
			    									+ update.getUpdateContent().getPerson().getLastName() 
			    									+ " is now connected to " + p.getFirstName() + " " + p.getLastName();
	
			    								mList.add(status);
			    							}
		    							}
	         						}
	        						catch(Exception e)
	        						{
	        							mList.add(e.getMessage());
	        						}
									
									
									break;
	
								case STATUS_UPDATED:
								
	        						try{								
	
	        							// Name and current status are joined with spaces after a
	        							// leading " Current Status ".
	        							text = " Current Status " + update.getUpdateContent().getPerson().getFirstName() + " "
		    								+ update.getUpdateContent().getPerson().getLastName() 
		    								+ " "
		    								+ update.getUpdateContent().getPerson().getCurrentStatus();
	        							
		        						mList.add(text);
	    							}
	        						catch(Exception e)
	        						{
	        							mList.add(e.getMessage());
	        						}
									break;

								case NEW_CONNECTIONS:
									
	        						// This case has no try of its own, so a missing field ends the
	        						// whole loop through the outer catch, keeping the rows already
	        						// added.
	        						text = " New Connection " + update.getUpdateContent().getPerson().getFirstName() + " "
	        								+ update.getUpdateContent().getPerson().getLastName() ;
	        						
	        						mList.add(text);
	
									break;
								default:
									break;
								}
	
							}
						
						} 
					catch (Exception e) 
					{
						// The outer failure goes to the first message row; the service's message
						// is added only when it is longer than four characters.
						mStrings[0] = mContext.getResources().getString(R.string.social_error_string);
						if(e.getMessage() != null && e.getMessage().length() > 4)
							mStrings[0] += "\n LinkedIn reported: \n" + e.getMessage();
						Log.e("Texter", "Error ", e);
					}
	
					mRunning = false;
					
				}
	        }
		};
		r.run();
}

	class LoginHandler implements DialogListener 
	{

		/**
		 * The bundle's "URI" value is the callback address, whose oauth_verifier parameter
		 * completes the exchange.
		 */
		public void onComplete(Bundle values) {

			Log.v("Texter" , "in onComplete");

			String uri = values.getString("URI");
			Uri uri2 = Uri.parse(uri);
			String oauth_verifier = uri2.getQueryParameter("oauth_verifier");
	
			Log.v("Texter", " oauth_verifier  = " + oauth_verifier);

			try {
				Log.v("Texter", "Retrive Access token in after login");

				// Uses the request token from login; the access token is saved so later fetches
				// can restore the session through LISession.restore.
				LinkedInAccessToken accessToken = oauthService
						.getOAuthAccessToken(requestToken, oauth_verifier);

				Log.v("Texter", "Access token Retrieved !!!");
				
				LISession.save(mContext, accessToken);
				Log.v("Texter"," After client creation ");
				
				afterLogin();
			} catch (Exception e) {
				Log.v("Texter", "Error : " + e.getMessage());
				// The dialog closes and the row shows the failure.
				mLIDialog.dismiss();
				mStrings[0] = "Error : " + e.getMessage();
				refresh();
			}
		}

		@Override
		public void onFacebookError(FacebookError e) {
			
		}

		@Override
		public void onError(DialogError e) {
			
		}

		@Override
		public void onCancel() {
			Log.v("Texter" , "in onCancel");
		}		
	}
}
