/*
 * Keeps one LinkedIn OAuth access token in static state, stores it in the private
 * "texter-linkedin-session" preferences, and builds an API client from it on request. save writes
 * the token pair. restore reads the pair back, rebuilds the static token and the shared instance,
 * and returns that instance. clearSavedSession wipes both the preferences and the statics.
 * getClient yields a client only after restore has set the token, so restore must run first.
 */
package com.gallalix.linkedin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;

public class LISession {

    static final String TAG = "Texter";
    /**
     * Set by every constructor call and by restore; getSession hands it out as is, so it may be
     * null.
     */
    private static LISession mSingleton;

    /**
     * Static, so all instances share one token; getClient and isAuthenticated both read it.
     */
    private static LinkedInAccessToken mAccessToken;

    public LISession() {
        mSingleton = this;
    }

    public LinkedInApiClient getClient() {
        LinkedInApiClient client = null;

        // Without a token this returns null, so callers must handle a null client.
        if (mAccessToken != null) {

            final LinkedInApiClientFactory factory = LinkedInApiClientFactory.newInstance("YOUR_API_KEY", "YOUR_SECRET_KEY");
            Log.v(TAG, " returning client from getclient");
            client = factory.createLinkedInApiClient(mAccessToken.getToken(), mAccessToken.getTokenSecret());
        } else {
            Log.v(TAG, " access token is null ");
        }

        return client;
    }

    /**
     * Writes only the preferences; the in-memory token stays unchanged until restore reads it
     * back. Returns commit's result, which is false when the write fails.
     */
    public static boolean save(Context context,
                               LinkedInAccessToken accessToken) {

        Log.v(TAG, "saving session");
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "texter-linkedin-session", Context.MODE_PRIVATE).edit();

        editor.putString("oauth_token", accessToken.getToken());
        editor.putString("oauth_token_secret", accessToken.getTokenSecret());


        return editor.commit();
    }

    public static LISession restore(Context context) {
        Log.v(TAG, "trying restore");
        SharedPreferences prefs = context.getSharedPreferences(
                "texter-linkedin-session", Context.MODE_PRIVATE);

        LISession session = null;
        // The existing instance is reused only when a token is already in memory; otherwise the
        // preferences are reread.
        if (mSingleton != null && isAuthenticated(prefs)) {
            session = mSingleton;
        } else {
            String token = prefs.getString("oauth_token", null);
            String tokenSecret = prefs.getString("oauth_token_secret",
                    null);


            // Both keys must be present; if either is missing, no session is built and null is
            // returned.
            if (token != null && tokenSecret != null) {
                try {
                    mAccessToken = new LinkedInAccessToken(token, tokenSecret);
                    session = new LISession();
                    mSingleton = session;
                } catch (Exception e) {

                    Log.e(TAG, " Linkedin error: ", e);
                }
            } else {
                Log.v(TAG, "either token or secret is null");
            }
        }
        return session;
    }

    public static void clearSavedSession(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("texter-linkedin-session",
                Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        // Clearing the statics as well means later restore calls find nothing and getClient
        // returns null.
        mSingleton = null;
        mAccessToken = null;
    }

    public static LISession getSession() {
        return mSingleton;
    }

    public static boolean isAuthenticated(SharedPreferences prefs) {
        // Decides from the in-memory token alone; the prefs argument is not read.
        return mAccessToken != null;
    }

}
