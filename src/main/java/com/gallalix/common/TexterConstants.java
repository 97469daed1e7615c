/*
 * Shared constants for the app. They cover message box codes, compose modes and extra keys, and
 * file names. They also hold OAuth settings for each social service, vibration patterns, transport
 * type bit flags, status codes, cursor column positions and names, and SMS/MMS content provider
 * URIs. Only the callback URLs and the inbox URI are built from other constants; all the rest are
 * literals.
 */
package com.gallalix.common;

import android.net.Uri;

public class TexterConstants {

	private static final int CACHE_SIZE  = 50;
	private static final int DEFAULT_PIECE_SIZE  = 1024*4;
	
	/**
	 * Box codes 1 to 6 match the platform SMS provider's type column values; 0 selects every box.
	 */
	public static final int MESSAGE_TYPE_ALL    = 0;
	public static final int MESSAGE_TYPE_INBOX  = 1;
	public static final int MESSAGE_TYPE_SENT   = 2;
	public static final int MESSAGE_TYPE_DRAFT  = 3;
	public static final int MESSAGE_TYPE_OUTBOX = 4;
	public static final int MESSAGE_TYPE_FAILED = 5;  // for failed outgoing messages
	public static final int MESSAGE_TYPE_QUEUED = 6;  // for messages to send later
	
	/**
	 * Codes 1 to 4 for the ways a new-message screen is opened; they only need to be distinct.
	 */
	public static final int NEW_MESSAGE_COMPOSE = 1;
	public static final int NEW_MESSAGE_EDIT = 2;
	public static final int NEW_MESSAGE_COPY = 3;
	public static final int NEW_MESSAGE_CONVERSTATION = 4;
	
	public static final String TEXT_CONTACTS = "TextContacts";
	
	/**
	 * Each key is a distinct string, so the selections from every source can travel in one bundle
	 * without colliding.
	 */
	public static final String SELECTED_PHONE_CONTACTS = "SelectedContacts";
	public static final String SELECTED_TW_CONTACTS = "SelectedTWContacts";
	public static final String SELECTED_FB_CONTACTS = "SelectedFBContacts";
	public static final String SELECTED_LI_CONTACTS = "SelectedLIContacts";
	public static final String SELECTED_FAV_CONTACTS = "SelectedFAVContacts";
	/**
	 * Log tag that BootReceiver and other classes write under.
	 */
	public static final String COMMON_TAG = "Texter";
	
	public static final String TEXTER_PUBLISHER_ID = "YOUR_PUBLISHER_ID";
	
	/**
	 * Bare file names with no directory, so they resolve against whatever base the caller opens
	 * them in.
	 */
	public static final String FB_CACHE_FILE = "Facebook.txt";
	public static final String FB_CONTACT_FILE = "FBContacts.txt";
	public static final String TW_CONTACT_FILE = "TWContacts.txt";
	public static final String LI_CONTACT_FILE = "LIContacts.txt";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	 
	/**
	 * Contact source codes: Facebook 1, Twitter 2, LinkedIn 3, so their numeric order differs from
	 * the declaration order.
	 */
	public static final int TWITTER_CONTACTS = 2;
	public static final int FACEBOOK_CONTACTS = 1;
	public static final int LINKEDIN_CONTACTS = 3;
	
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final String TWITTER_REQUEST_URL = "http://api.twitter.com/oauth/request_token";
	public static final String TWITTER_ACCESS_URL = "http://api.twitter.com/oauth/access_token";
	public static final String TWITTER_AUTHORIZE_URL = "http://api.twitter.com/oauth/authorize";
	public static final String TWITTER_OAUTH_CALLBACK_SCHEME = "x-oauthflow-twitter";
	public static final String TWITTER_OAUTH_CALLBACK_HOST = "callback";
	/**
	 * Derived from the scheme and host constants joined by "://", so changing either one changes
	 * the callback URL too.
	 */
	public static final String TWITTER_OAUTH_CALLBACK_URL = TWITTER_OAUTH_CALLBACK_SCHEME + "://"
	+ TWITTER_OAUTH_CALLBACK_HOST;
	/**
	 * Preference key for the Twitter session; LinkedIn has its own key at 225, so both sessions
	 * can be stored side by side.
	 */
	public static final String TWITTER_PREF_KEY = "texter-twitter-session";

	
	public static final String LINKEDIN_KEY = "YOUR_LINKEDIN_KEY";
    public static final String LINKEDIN_SECRET = "YOUR_LINKEDIN_SECRET"; 
    public static final String LINKEDIN_REQUEST_URL = "https://api.linkedin.com/uas/oauth/requestToken";
    public static final String LINKEDIN_ACCESS_URL = "https://api.linkedin.com/uas/oauth/accessToken";
    public static final String LINKEDIN_AUTHORIZE_URL = "https://www.linkedin.com/uas/oauth/authorize";
    public static final String LINKEDIN_OAUTH_CALLBACK_SCHEME = "x-oauthflow-linkedin";
	public static final String LINKEDIN_OAUTH_CALLBACK_HOST = "callback";
	/**
	 * Built the same way as the Twitter callback, from the LinkedIn scheme and host.
	 */
	public static final String LINKEDIN_OAUTH_CALLBACK_URL = LINKEDIN_OAUTH_CALLBACK_SCHEME + "://"
	+ LINKEDIN_OAUTH_CALLBACK_HOST;
	public static final String LINKEDIN_PREF_KEY = "texter-linkedin-session";
	
	public static final String TYPE_DISCRIMINATOR_COLUMN = "transport_type";
	
	public static final String PROGRESS_STATUS_ACTION = "com.android.mms.PROGRESS_STATUS";
	
	/**
	 * Vibrate arrays alternate wait and vibrate in milliseconds: wait 100, vibrate 250, wait 100,
	 * vibrate 500. They are public and not final, so a change made anywhere affects every later
	 * notification that uses them.
	 */
	public static long[] RECEIVE_NOTIFICATION_VIBRATE =  { 100, 250, 100, 500};
	public static long[] SCHEDULED_NOTIFICATION_VIBRATE =  { 100, 250, 100, 500};
	
	// These defines are used with the PROGRESS_STATUS_ACTION intent.
	public static final int PROGRESS_COMPLETE = 100;
	/**
	 * Negative values cannot collide with a progress percentage from 0 to PROGRESS_COMPLETE.
	 */
	public static final int PROGRESS_ABORT = -2;
	public static final int PROGRESS_START = -1;
	
	// Here are a set of "type" values to augment TYPE_DISCRIMINATOR_COLUMN
	public static final int TYPE_SMS		= 1;
	/**
	 * Each type is a distinct power of two (1, 2, 4, 8, 16, 256), so types can be OR-ed into one
	 * int: SMS|FACEBOOK = 5, and 5 & TYPE_FACEBOOK is nonzero.
	 */
	public static final int TYPE_MMS		= 2;
	public static final int TYPE_FACEBOOK	= 4;
	public static final int TYPE_TWITTER	= 8;
	public static final int TYPE_LINKEDIN	= 16;
	public static final int TYPE_STATUS		= 256;
	
	// Message status values.
	public static final int STATUS_NONE = -1;
	/**
	 * Status codes: -1 none, 0 complete, 64 pending, 128 failed.
	 */
	public static final int STATUS_COMPLETE = 0;
	public static final int STATUS_PENDING = 64;
	public static final int STATUS_FAILED = 128;
	
	
	
	/**
	 * Contains all MMS messages.
	 */
	public static final Uri MMS_CONTENT_URI = Uri.parse("content://mms/");
	/**
	 * Appends the "inbox" path segment to the MMS root URI.
	 */
	public static final Uri MMS_INBOX_CONTENT_URI = Uri.withAppendedPath(MMS_CONTENT_URI, "inbox");
	
	/**
	 * Column indexes and names for SMS/MMS messages.
	 */
	public class SMS {

		/**
		 * Basic columns index.
		 */
		public static final int STATUS_NONE = -1;
		/**
		 * Cursor positions: SMS fields take 0 to 10 and MMS fields 11 to 20. The query projection
		 * must list its columns in exactly this order, or reads by these indices return the wrong
		 * fields.
		 */
		public static final int COLUMN_MSG_TYPE = 0;
		public static final int COLUMN_ID = 1;
		public static final int COLUMN_THREAD_ID = 2;
		public static final int COLUMN_SMS_ADDRESS = 3;
		public static final int COLUMN_SMS_BODY = 4;
		public static final int COLUMN_SMS_DATE = 5;
		public static final int COLUMN_SMS_READ = 6;
		public static final int COLUMN_SMS_TYPE = 7;
		public static final int COLUMN_SMS_STATUS = 8;
		public static final int COLUMN_SMS_LOCKED = 9;
		
		public static final int COLUMN_SMS_ERROR_CODE = 10;
		
		/**
		 * Extra columns index for MMS messages.
		 */
		public static final int COLUMN_MMS_SUBJECT = 11;
		public static final int COLUMN_MMS_SUBJECT_CHARSET = 12;
		public static final int COLUMN_MMS_DATE = 13;
		public static final int COLUMN_MMS_READ = 14;
		public static final int COLUMN_MMS_MESSAGE_TYPE = 15;
		public static final int COLUMN_MMS_MESSAGE_BOX = 16;
		public static final int COLUMN_MMS_DELIVERY_REPORT = 17;
		public static final int COLUMN_MMS_READ_REPORT = 18;
		public static final int COLUMN_MMS_ERROR_TYPE = 19;
		public static final int COLUMN_MMS_LOCKED = 20;

		/**
		 * Basic columns name for SMS.
		 */
		public static final String ID = "_id";
		/**
		 * Column names of the platform SMS table, for use in projections, selections and sort
		 * orders.
		 */
		public static final String THREAD_ID = "thread_id";
		public static final String ADDRESS = "address";
		public static final String PERSON_ID = "person";
		public static final String DATE = "date";
		public static final String PROTOCOL = "protocol";
		public static final String READ = "read";
		public static final String STATUS = "status";
		public static final String TYPE = "type";
		public static final String REPLY_PATH_PRESENT = "reply_path_present";
		public static final String SUBJECT = "subject";
		public static final String BODY = "body";
		public static final String SERVICE_CENTER = "service_center";
		
		public static final String LOCKED = "locked";
		/**
		 * Extra columns name for MMS message.
		 */
        public static final String ERROR_CODE = "error_code";	
			
	}

	/**
	 * Contains all SMS/MMS messages.
	 */
	public static final Uri MMSSMS_CONTENT_URI = Uri.parse("content://mms-sms/");
	public static final Uri MMSSMS_CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");
	/**
	 * SMS provider root plus one URI per box, matching the box codes above.
	 */
	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms/");
	public static final Uri SMS_CONVERSATION_URI = Uri.parse("content://sms/conversations");
	public static final Uri SMS_CONTENT_INBOX = Uri.parse("content://sms/inbox");
	public static final Uri SMS_CONTENT_SENT = Uri.parse("content://sms/sent");
	public static final Uri SMS_CONTENT_DRAFT = Uri.parse("content://sms/draft");
	public static final Uri SMS_CONTENT_OUTBOX = Uri.parse("content://sms/outbox");
	
	/**
	 * Contains all messages with the same peer number.
	 */
	public static final Uri CONTENT_FILTER_BYPHONE_URI = Uri
			.parse("content://mms-sms/messages/byphone");

	/**
	 * Contains all undelivered messages.
	 */
	public static final Uri CONTENT_UNDELIVERED_URI = Uri.parse("content://mms-sms/undelivered");

	/**
	 * Contains all draft messages.
	 */
	public static final Uri CONTENT_DRAFT_URI = Uri.parse("content://mms-sms/draft");
	
	/**
	 * Contains all locked messages.
	 */
	public static final Uri CONTENT_LOCKED_URI = Uri.parse("content://mms-sms/locked");
	
	public static final Uri THREAD_ID_CONTENT_URI = Uri.parse("content://mms-sms/threadID");

	/**
	 * Contains the results from searching messages/threads.
	 */
	public static final Uri SEARCH_URI = Uri.parse("content://mms-sms/search");

	
	
}
