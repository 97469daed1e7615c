package com.gallalix.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.gallalix.app.TexterApp;
import com.gallalix.common.TexterConstants;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactManager {
	
	/**
	 * The lookup key column used to identify Android phone contacts.
	 */
	public static final String CONTACT_ID = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY;
	
	/**
	 * The display name column used for Android contacts.
	 */
	public static final String CONTACT_DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
	
	public static final String CONTACT_PHONE_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
	
	public static final Uri CONTACT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	
	
	/**
	 * The number to look up is appended to this URI as a path segment.
	 */
	public static final Uri CONTACT_FILTER_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI;
	
	/*
	 * Context of the current state
	 */
	Context mContext = null;
	public ContactManager(Context context) {
		mContext = context;
	}
	
	/**
	 * Contacts keep the display-name order of the query, one entry per phone number row.
	 */
	public static ArrayList getPhoneContacts(Context context) {
		ArrayList<Contact> contactslist = new ArrayList<Contact>(); 
		Cursor cursor = loadPhoneContacts(context);
		
		while(cursor.moveToNext()) {
			Contact newContact = new Contact();
			
			//pulls the contact id, name, and phone number from the cursor.
			newContact.setID(cursor.getString(cursor.getColumnIndex(CONTACT_ID)));
			newContact.setName(cursor.getString(cursor.getColumnIndexOrThrow(CONTACT_DISPLAY_NAME)));
			newContact.setNumber(cursor.getString(cursor.getColumnIndexOrThrow(CONTACT_PHONE_NUMBER)));
			contactslist.add(newContact);
		}
		cursor.close(); 
		return contactslist;
	}
	
	private static Cursor loadPhoneContacts(Context context)
	{
		Uri uri = CONTACT_URI;
		String projection[] = {CONTACT_ID, CONTACT_DISPLAY_NAME, CONTACT_PHONE_NUMBER};
		String selection = null;
		String selectionArgs[] = null;
		// COLLATE LOCALIZED orders names by the device locale rather than by raw character codes.
		String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		
		return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
	}
	
	public static Contact getContactById(Context context, String identifier) {
		return null;
	}
	
	public static Contact getContactByPhone(Context context, String number) {
		//Get the contact that matches the address
		Uri contactSearch = Uri.withAppendedPath(CONTACT_FILTER_URI, Uri.encode(number));
		String projection[] = {CONTACT_ID, CONTACT_DISPLAY_NAME, CONTACT_PHONE_NUMBER};
		Contact tempContact = null;
		
		Cursor cursor = context.getContentResolver().query(contactSearch, projection, null, null, null);
		// Only the first matching row is used. The result is null when nothing matches or the
		// query returns no cursor.
		if(cursor != null && cursor.moveToNext()) {
			tempContact = new Contact();
			tempContact.setID(cursor.getString(cursor.getColumnIndex(CONTACT_ID)));
			tempContact.setName(cursor.getString(cursor.getColumnIndexOrThrow(CONTACT_DISPLAY_NAME)));
			tempContact.setNumber(cursor.getString(cursor.getColumnIndexOrThrow(CONTACT_PHONE_NUMBER)));
		}
		if(cursor != null) {
			cursor.close();
		}
		return tempContact;
	}
	
	public static ArrayList getFacebookContacts() {
		ArrayList<SocialContacts> list = new ArrayList<SocialContacts>();
		
		try {
			
			//Gets the cached contact data
			String result = readFromCache("FBContacts.txt");  
			
			//If something was returned from the cache
			if(result != null) {
				//Writes the result into a JSON object 
				Log.v("Texter", result); 
				// An empty or malformed file throws JSONException here. A missing "data" array, or
				// an entry without "name" or "id", also throws and stops the whole parse.
				JSONObject json = new JSONObject(result); 
				//Creates an array with only the data from the json 
				JSONArray d = json.getJSONArray("data");
				
				//Iterates through all the data in the array and builds a contact from each entry
				for(int i = 0; i < d.length(); i++) {
					JSONObject temp = d.getJSONObject(i); 
					// Each source passes its own contact code as the third argument.
					SocialContacts contact = new SocialContacts(temp.getString("name"), temp.getString("id"), TexterConstants.FACEBOOK_CONTACTS); 
					
					list.add(contact); 
				}
				
				// Sort list by name.
				Collections.sort(list, new ListComparator());

				// The list is sorted only on this success path.
				return list; 
			}
		}
		catch(IOException ex) 
		{
			Log.e("FacebookContacts", ex.getMessage()); 
		}
		catch(JSONException jse) 
		{
			Log.e("FacebookContacts", jse.getMessage());
		}
		
		// Reached after a caught exception. Entries already added before a JSON error are returned
		// unsorted.
		return list; 
	}
	
	public static ArrayList<SocialContacts> getTWContacts() {
		ArrayList<SocialContacts> list = new ArrayList<SocialContacts>();
		
		try {
			
			//Gets the cached contact data
			String result = readFromCache("TWContacts.txt");  
			
			Log.v("Texter", " After cacheing"); 
			//If something was returned from the cache
			if(result != null) {
				//Writes the result into a JSON object 
				Log.v("Texter", result); 

				JSONObject json = new JSONObject(result); 
				//Creates an array with only the data from the json 
				JSONArray d = json.getJSONArray("data");
				
				//Iterates through all the data in the array and builds a contact from each entry
				for(int i = 0; i < d.length(); i++) {
					JSONObject temp = d.getJSONObject(i); 
					SocialContacts contact = new SocialContacts(temp.getString("name"), temp.getString("id"), TexterConstants.TWITTER_CONTACTS); 
					
					list.add(contact); 
				}
				
				// Sort list by name.
				Collections.sort(list, new ListComparator());

				return list; 
			}
		}
		catch(IOException ex) 
		{
			Log.e("FacebookContacts", ex.getMessage()); 
		}
		catch(JSONException jse) 
		{
			Log.e("FacebookContacts", jse.getMessage());
		}
		
		return list; 
	}
	
	public static ArrayList<SocialContacts> getLIContacts() {
		ArrayList<SocialContacts> list = new ArrayList<SocialContacts>();
		
		try {
			
			//Gets the cached contact data
			String result = readFromCache("LIContacts.txt");  
			
			Log.v("Texter", " After caching"); 
			//If something was returned from the cache
			if(result != null) {
				//Writes the result into a JSON object 
				Log.v("Texter", result); 
				JSONObject json = new JSONObject(result); 
				//Creates an array with only the data from the json 
				JSONArray d = json.getJSONArray("data");
				
				//Iterates through all the data in the array and builds a contact from each entry
				for(int i = 0; i < d.length(); i++) {
					JSONObject temp = d.getJSONObject(i); 
					SocialContacts contact = new SocialContacts(temp.getString("name"), temp.getString("id"), TexterConstants.LINKEDIN_CONTACTS); 
					
					list.add(contact); 
				}
				
				// Sort list by name.
				Collections.sort(list, new ListComparator());

				return list; 
			}
		}
		catch(IOException ex) 
		{
			Log.e("Texter", ex.getMessage()); 
		}
		catch(JSONException jse) 
		{
			Log.e("Texter", jse.getMessage());
		}
		
		return list; 
	}

	
	public static String readFromCache(String cacheFileName) throws IOException
	{
		// Opens a file in the app's private storage. A missing file raises FileNotFoundException,
		// an IOException, which the get*Contacts callers log before returning an empty list.
		FileInputStream is = TexterApp.sTexterApp.getApplicationContext().openFileInput(cacheFileName);
		
		//Converts the stream to a string
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder s = new StringBuilder(); 
		String str = null; 
		// readLine drops line terminators, so lines are joined with nothing between them. Reading
		// stops as soon as ready() reports no input available without blocking.
		while(br.ready())
		{
			str = br.readLine(); 
			s.append(str); 
		}
		String result = s.toString(); 
		br.close();
		
		return result; 
	}
	
	/**
	 * Deleting a file that is not there raises no error. The next getTWContacts then returns an
	 * empty list.
	 */
	public static void clearTWContacts() {
		//Clears the cache of the json
		TexterApp.sTexterApp.getApplicationContext().deleteFile("TWContacts.txt"); 
	}
	
	public static void clearLIContacts() {
		//Clears the cache of the json
		TexterApp.sTexterApp.getApplicationContext().deleteFile("LIContacts.txt"); 
	}
	
	public static void clearFBContacts() {
		//Clears the cache of the json
		TexterApp.sTexterApp.getApplicationContext().deleteFile("FBContacts.txt"); 
	}

	
	// Comparator class used for sorting contact lists by name.
	static class ListComparator implements Comparator<SocialContacts> {
				
		@Override
		public int compare(SocialContacts one, SocialContacts two) {
			String s = one.getName();
			String t = two.getName();
			// Uses the default locale's collation rules, so the order of the social lists follows
			// that locale as the phone list's does.
			return Collator.getInstance().compare(s, t);
		}
	}
	
}
