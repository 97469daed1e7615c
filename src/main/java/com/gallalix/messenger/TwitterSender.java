/*
 * Sends Twitter direct messages through a session restored from saved state, or stores them as
 * scheduled TexterDB entries for later sending.
 */
package com.gallalix.messenger;

import android.util.Log;

import com.gallalix.app.TexterApp;
import com.gallalix.common.TexterConstants;
import com.gallalix.data.ContactManager;
import com.gallalix.data.SocialContacts;
import com.gallalix.data.TexterDB;
import com.gallalix.twitter.TwitterSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import twitter4j.Twitter;

public class TwitterSender {
	private Twitter mTwitter;
	private boolean mInit = false;
	public TwitterSender (){
		// When no session is restored, mInit stays false and mTwitter stays unset.
		TwitterSession session = TwitterSession.restore(TexterApp.getApplication().getBaseContext());
		if (session != null){
		mTwitter = session.getTwitter();
		mInit = true;
		}
	}
	public boolean isTWInit(){
		return mInit;
	}
	/**
	 * Builds a name-to-id table of the Twitter contacts, where a later contact with a duplicate
	 * name replaces the earlier one. Every "<TW>" marker is removed from a profile before lookup,
	 * so "<TW>alice" is looked up as "alice".
	 */
	public void sendMessage(String[] profile, String message){
		if (profile.length == 0)return;
		ArrayList<SocialContacts> contacts = ContactManager.getTWContacts();
		HashMap<String, String> hash = new HashMap<String, String>();
		for (int i=0; i<contacts.size(); i++) {
		hash.put(contacts.get(i).getName(), contacts.get(i).getID());
		}
		for (int i=0; i<profile.length;i++){
			String name = profile[i];
			if (profile[i].indexOf("<TW>")> -1)name = profile[i].replaceAll("<TW>", "");
			String id = hash.get(name);
			sendMessage(id,message);
		}
	}
	/**
	 * Nothing is sent now: the profiles, text and time go into the schedule table with the Twitter
	 * type.
	 */
	public void sendMessage(String[] profile, String message,Calendar calendar) {
		if (profile.length == 0)return;
		TexterDB.getInstance().open();
		TexterDB.getInstance().insertSchedule(profile, message, null,calendar, TexterConstants.TYPE_TWITTER);
	}
	/**
	 * Any failure is logged and swallowed, so callers get no error.
	 */
	public void sendMessage(String profile, String message){
		try {
			mTwitter.sendDirectMessage(profile, message);
		} catch (Exception e) {
			Log.v("Texter", String.valueOf(e.getMessage()));
		}
	}
}
