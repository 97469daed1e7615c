package com.gallalix.messenger;

import android.util.Log;

import com.facebook.android.Facebook;
import com.facebook.stream.Session;
import com.gallalix.app.TexterApp;
import com.gallalix.common.TexterConstants;
import com.gallalix.data.ContactManager;
import com.gallalix.data.SocialContacts;
import com.gallalix.data.TexterDB;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts messages to Facebook walls through the Graph API, using the session restored when the
 * sender is created.
 */
public class FacebookSender {

    private Facebook mFacebook;
    private boolean mInit = false;

    /**
     * mInit is set only when a saved session exists. Otherwise mFacebook stays null and the list
     * overload returns at once.
     */
    public FacebookSender() {
        Session session = Session.restore(TexterApp.sTexterApp.getApplicationContext());

        if (session != null) {
            mFacebook = session.getFb();
            mInit = true;
        }

    }

    public boolean isFBInit() {
        return mInit;
    }

    public void sendMessage(String profile[], String message) {


        //contact names are mapped to graph ids, then each one gets a wall post

        Log.v("Texter", " " + profile.length);
        if (profile.length == 0 || mInit == false) {
            return;
        }

        ArrayList<SocialContacts> contacts = ContactManager.getFacebookContacts();
        HashMap<String, String> hash = new HashMap<String, String>();
        for (int i = 0; i < contacts.size(); i++) {

            // If two contacts share a name, the later one's id wins.
            hash.put(contacts.get(i).getName(), contacts.get(i).getID());
        }
        for (int i = 0; i < profile.length; i++) {
            String name = profile[i];
            // The "<FB>" tag is removed wherever it appears in the entry, so "Ann<FB>" looks up
            // "Ann".
            if (profile[i].indexOf("<FB>") > -1) {
                name = profile[i].replaceAll("<FB>", "");
            }
            String id = hash.get(name);

            // names without a known Facebook contact are skipped
            if (id != null) {
                sendMessage(id, message);
            }
        }
    }

    /**
     * Stores the message in TexterDB for later delivery instead of sending it. The database is
     * opened before the insert, and the rows get TYPE_FACEBOOK.
     */
    public void sendMessage(String profile[], String message, Calendar calendar) {

        if (profile.length == 0) {
            return;
        }

        TexterDB.getInstance().open();
        TexterDB.getInstance().insertSchedule(profile, message, null, calendar, TexterConstants.TYPE_FACEBOOK);

    }

    public void sendMessage(String profile, String message) {

        //profile is the graph id. just need to add the domain and hit the wall post
        final String baseUrl = "https://graph.facebook.com/";
        String postUrl = baseUrl + profile + "/feed";
        if (profile.indexOf("<FB>") > -1) {
            profile.replaceAll("<FB>", "");
        }
        Log.v("Texter", profile);

        try {

            ArrayList<NameValuePair> args = new ArrayList<NameValuePair>(4);

            // The token is decoded first because the form entity encodes it again.
            args.add(new BasicNameValuePair("access_token", URLDecoder
                    .decode(mFacebook.getAccessToken(), "UTF-8")));
            args.add(new BasicNameValuePair("message", message));
            HttpPost post = new HttpPost(postUrl);
            UrlEncodedFormEntity form = new UrlEncodedFormEntity(args);

            post.setEntity(form);
            DefaultHttpClient client = new DefaultHttpClient();
            // The response is never read; shutting the client down releases its connection. Any
            // failure is only logged.
            client.execute(post);
            client.getConnectionManager().shutdown();

        } catch (final IOException e) {
            Log.v("Texter", String.valueOf(e.getMessage()));
        } catch (Exception e) {
            Log.v("Texter", String.valueOf(e.getMessage()));

        }
    }
}
