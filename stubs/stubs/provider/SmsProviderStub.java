/*
 * Stand-in for Android's SMS provider (authority "sms") and the parts of the MMS-SMS provider
 * (authority "mms-sms") that the app uses; Robolectric has neither. A plain SQLite-backed
 * ContentProvider, not the platform's. Tests register it under both authorities:
 *   Robolectric.setupContentProvider(SmsProviderStub.class, "sms");
 *   Robolectric.setupContentProvider(SmsProviderStub.class, "mms-sms");
 * Both instances open the same database file, so they see the same messages.
 */
package stubs.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsProviderStub extends ContentProvider {

	private static final String DB_NAME = "sms_stub.db";
	private static final Uri SMS_URI = Uri.parse("content://sms");

	private static final String[] SMS_COLUMNS = {"_id", "thread_id", "address", "person", "date",
			"read", "status", "type", "body", "subject", "service_center", "locked", "error_code",
			"protocol", "seen"};

	// Message type of each folder URI, content://sms/<folder>.
	private static final Map<String, Integer> FOLDERS = new HashMap<String, Integer>();
	static {
		FOLDERS.put("inbox", 1);
		FOLDERS.put("sent", 2);
		FOLDERS.put("draft", 3);
		FOLDERS.put("outbox", 4);
		FOLDERS.put("failed", 5);
		FOLDERS.put("queued", 6);
	}

	// The newest message of each thread, with _id being the thread id.
	private static final String CONVERSATIONS;
	static {
		StringBuilder sb = new StringBuilder("SELECT s.thread_id AS _id");
		for (String col : SMS_COLUMNS) {
			if (!col.equals("_id")) {
				sb.append(", s.").append(col).append(" AS ").append(col);
			}
		}
		sb.append(" FROM sms s WHERE s._id = (SELECT t._id FROM sms t"
				+ " WHERE t.thread_id = s.thread_id ORDER BY t.date DESC, t._id DESC LIMIT 1)");
		CONVERSATIONS = sb.toString();
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " thread_id INTEGER, address TEXT, person INTEGER, date INTEGER,"
					+ " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
					+ " body TEXT, subject TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
					+ " error_code INTEGER DEFAULT 0, protocol INTEGER, seen INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " address TEXT UNIQUE)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private DbHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new DbHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, whereas the platform SMS provider reports a MIME type for
		// its URIs.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if ("mms-sms".equals(uri.getAuthority())) {
			if ("conversations".equals(uri.getLastPathSegment())) {
				return db.query("(" + CONVERSATIONS + ")", projection, selection, selectionArgs,
						null, null, TextUtils.isEmpty(sortOrder) ? "date DESC" : sortOrder);
			}
			if ("threadID".equals(uri.getLastPathSegment())) {
				MatrixCursor c = new MatrixCursor(new String[] {"_id"});
				// Only the first recipient parameter is read and addresses are compared as exact
				// strings, whereas the platform resolves one thread for all recipients and treats
				// equivalent phone numbers as the same address.
				c.addRow(new Object[] {threadFor(db, uri.getQueryParameter("recipient"))});
				return c;
			}
			// Only the conversations and threadID paths are served under mms-sms; every other path
			// the platform MMS-SMS provider accepts throws here.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String[] filter = smsFilter(uri);
		return db.query("sms", projection, where(selection, filter), args(selectionArgs, filter),
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> seg = pathOfSms(uri);
		Integer folderType = seg.isEmpty() ? null : FOLDERS.get(seg.get(0));
		if (seg.size() > 1 || (!seg.isEmpty() && folderType == null)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
		if (!v.containsKey("type")) {
			v.put("type", folderType != null ? folderType : 1);
		}
		if (!v.containsKey("date")) {
			v.put("date", System.currentTimeMillis());
		}
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Long thread = v.getAsLong("thread_id");
		if (thread == null || thread == 0) {
			v.put("thread_id", threadFor(db, v.getAsString("address")));
		}
		long id = db.insert("sms", null, v);
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(SMS_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] filter = smsFilter(uri);
		int count = mHelper.getWritableDatabase().update("sms", values, where(selection, filter),
				args(selectionArgs, filter));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] filter = smsFilter(uri);
		int count = mHelper.getWritableDatabase().delete("sms", where(selection, filter),
				args(selectionArgs, filter));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static List<String> pathOfSms(Uri uri) {
		if (!"sms".equals(uri.getAuthority())) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return uri.getPathSegments();
	}

	/**
	 * The column and value that an sms URI selects by itself: the type for a folder, the _id for
	 * content://sms/<id>; null for content://sms.
	 */
	private static String[] smsFilter(Uri uri) {
		List<String> seg = pathOfSms(uri);
		if (seg.isEmpty()) {
			return null;
		}
		if (seg.size() == 1) {
			Integer type = FOLDERS.get(seg.get(0));
			if (type != null) {
				return new String[] {"type", type.toString()};
			}
			if (TextUtils.isDigitsOnly(seg.get(0))) {
				return new String[] {"_id", seg.get(0)};
			}
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	private static String where(String selection, String[] filter) {
		if (filter == null) {
			return selection;
		}
		String cond = filter[0] + " = ?";
		return TextUtils.isEmpty(selection) ? cond : "(" + selection + ") AND " + cond;
	}

	private static String[] args(String[] selectionArgs, String[] filter) {
		if (filter == null) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[n + 1];
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, all, 0, n);
		}
		all[n] = filter[1];
		return all;
	}

	/**
	 * The thread of an address, created if it has none yet.
	 */
	private static long threadFor(SQLiteDatabase db, String address) {
		if (address == null) {
			address = "";
		}
		Cursor c = db.query("threads", new String[] {"_id"}, "address = ?",
				new String[] {address}, null, null, null);
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put("address", address);
		return db.insert("threads", null, v);
	}
}
