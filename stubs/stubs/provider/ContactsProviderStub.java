/*
 * Stand-in for Android's contacts provider (authority "com.android.contacts"), which Robolectric
 * lacks. A plain SQLite-backed ContentProvider holding only phone rows, not the platform's.
 * Tests register it with
 *   Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
 * and add contacts by inserting display_name and data1 (the number) into Phone.CONTENT_URI.
 */
package stubs.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactsProviderStub extends ContentProvider {

	private static final String DB_NAME = "contacts_stub.db";
	private static final int PHONES = 1;
	private static final int PHONES_FILTER = 2;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// digits: the number with everything but digits removed, for the filter URI.
			db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " lookup TEXT, display_name TEXT, data1 TEXT, digits TEXT)");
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
		// Returns null for every URI, whereas the platform contacts provider reports a MIME type
		// for the URIs it serves.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (sMatcher.match(uri)) {
			case PHONES:
				break;
			case PHONES_FILTER:
				// Rows whose number has the same digits; exact match if the filter has none.
				String number = uri.getLastPathSegment();
				String digits = digitsOf(number);
				// Matches only on the number's digits, compared exactly after other characters are
				// stripped, whereas the platform's phone filter URI also matches names and
				// compares numbers more loosely.
				String cond = digits.length() > 0 ? "digits = ?" : "data1 = ?";
				selection = TextUtils.isEmpty(selection) ? cond : "(" + selection + ") AND " + cond;
				int n = selectionArgs == null ? 0 : selectionArgs.length;
				String[] all = new String[n + 1];
				if (n > 0) {
					System.arraycopy(selectionArgs, 0, all, 0, n);
				}
				all[n] = digits.length() > 0 ? digits : number;
				selectionArgs = all;
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// This SQLite has no LOCALIZED collation.
		if (sortOrder != null) {
			sortOrder = sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
		}
		return mHelper.getReadableDatabase().query("phones", projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	/**
	 * Adds a phone row (display_name, data1); a row without a lookup key gets one from its id.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sMatcher.match(uri) != PHONES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues v = new ContentValues(values);
		v.put("digits", digitsOf(v.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER)));
		SQLiteDatabase db = mHelper.getWritableDatabase();
		long id = db.insert("phones", null, v);
		if (id < 0) {
			return null;
		}
		if (v.getAsString(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY) == null) {
			ContentValues key = new ContentValues();
			key.put(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, "stub" + id);
			db.update("phones", key, "_id = ?", new String[] {Long.toString(id)});
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates always throw here, and so do deletes below, while the platform provider supports
		// both on data rows.
		throw new UnsupportedOperationException("The contacts stand-in does not update");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The contacts stand-in does not delete");
	}

	private static String digitsOf(String number) {
		return number == null ? "" : number.replaceAll("[^0-9]", "");
	}
}
