package com.gallalix.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * The Class QuickListDB.
 */
public class QuickListDB {
	
	/** The db. */
	private SQLiteDatabase db;
	
	/** The Constant KEY_ID. */
	public static final String KEY_ID = "_id";

	/** The Constant KEY_TEXT. */
	public static final String KEY_TEXT = "library_text";

	/** The default quick texts. */
	private String mQuicktext[] = { "Hi", "Hello", "How are you?",
			"Good morning", "Good afternoon", "Goodnight", "I love you",
			"I miss you", "Where are you?", "I'm sorry", "Let's meet",
			"Happy Birthday!", "What's up?", "What are you doing?",
			"Sounds good", "Yes", "No", "Maybe", "Ok", "Thank you",
			"You're welcome", "XOXO", "I'm busy right now",
			"Have a nice weekend", "Have a great day" };
	
	/**
	 * Instantiates a new quick list db.
	 *
	 * @param _db the _db
	 */
	public QuickListDB(SQLiteDatabase _db) {

		// The Library table must already exist on this database, because the seeding below queries
		// and inserts into it straight away.
		db = _db;
		// This runs on every construction but inserts the defaults only while the table is empty,
		// so user edits are not duplicated.
		insertDefaultText();
	}

	/**
	 * Close.
	 */
	public void close() {
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Inserts Default Text in the Quick list
	 * if Library table is empty.
	 */
	private void insertDefaultText() {
		// A null cursor is treated the same as an empty table, and the defaults are inserted in
		// both cases.
		Cursor c = getAllTextItemsCursor();
		if (c == null || c.getCount() == 0) {
			for (String s : mQuicktext) {
				Log.v("QuickText ", " Insert --> " + s);
				insertText(s);
			}
		}
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Insert text in the DataBase.
	 *
	 * @param _text the _text
	 * @return the long
	 */
	public long insertText(String _text) {

		ContentValues newTaskValues = new ContentValues();

		newTaskValues.put(KEY_TEXT, _text);

		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert("Library", null, newTaskValues);
	}

	/**
	 * Remove text from the DataBase.
	 *
	 * @param _rowIndex the _row index
	 * @return true, if successful
	 */
	public boolean removeText(long _rowIndex) {

		return db.delete("Library", KEY_ID + "=" + _rowIndex, null) > 0;

	}

	/**
	 * Update text in the DataBase.
	 *
	 * @param _rowIndex the _row index
	 * @param _text the _text
	 * @return true, if successful
	 */
	public boolean updateText(long _rowIndex, String _text) {

		// Ids of zero or below are rejected without touching the database, and the method returns
		// false.
		if (_rowIndex <= 0) {

			return false;

		} else {

			ContentValues newValue = new ContentValues();
			newValue.put(KEY_TEXT, _text);
			return db.update("Library", newValue, KEY_ID + "=" + _rowIndex,
					null) > 0;

		}
	}

	/**
	 * Gets the all text items cursor.
	 *
	 * @return the all text items cursor
	 */
	public Cursor getAllTextItemsCursor() {

		return db.query("Library",
				new String[] { KEY_ID, KEY_TEXT }, null,
				null, null, null, null);
	}

	/**
	 * Gets a cursor on one text item.
	 *
	 * @param _rowIndex the _row index
	 * @return the cursor
	 * @throws SQLException the sQL exception
	 */
	public Cursor getCursorTextItem(long _rowIndex) throws SQLException {

		// On success the cursor is left positioned on its first row, and the caller owns it and
		// must close it.
		Cursor result = db.query(true, "Library",
				new String[] { KEY_ID, KEY_TEXT },
				KEY_ID + "=" + _rowIndex, null, null, null, null, null);
		if ((result.getCount() == 0) || !result.moveToFirst()) {

			result.close();
			throw new SQLException("No to do items found for row: " + _rowIndex);
		}

		return result;
	}

	/**
	 * Gets the item.
	 *
	 * @param _rowIndex the _row index
	 * @return the item
	 * @throws SQLException the sQL exception
	 */
	public String getItem(long _rowIndex) throws SQLException {

		Cursor cursor = db.query(true, "Library",
				new String[] { KEY_ID, KEY_TEXT },
				KEY_ID + "=" + _rowIndex, null, null, null, null, null);

		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			cursor.close();
			throw new SQLException("No to do item found for row: " + _rowIndex);
		}

		String text = cursor.getString(cursor.getColumnIndex("library_text"));
		cursor.close();

		return text;

	}

	/**
	 * Returns TRUE if text contains in DataBase, otherwise FALSE.
	 *
	 * @param text the text
	 * @return true, if successful
	 */
	public boolean checkLibraryData(String text) {
		boolean ret = false;
		Cursor c = null;
		int size = 0;
		try {
			// SQLite column names are case-insensitive, so this matches library_text; the value
			// must match exactly.
			String selection = "Library_Text = ?";
			c = db.query("Library", new String[] {
					KEY_ID, KEY_TEXT }, selection, new String[] { text }, null, null, null);

			size = c.getCount();

		} catch (Throwable e) {
			c.close();
			throw e;
		}
		ret = (size != 0) ? true : false;
		c.close();
		return ret;
	}

	/**
	 * Gets all the text from the Library into array.
	 *
	 * @return Array[Total text in DB] 
	 */
	public String[] getLibraryText() {
		Cursor cursor = null;
		String arr[] = null;
		try {

			cursor = getAllTextItemsCursor();

			if (cursor != null) {
				int i = 0;
				// The array is sized to the row count, so every slot is filled in query order; the
				// query has no ORDER BY.
				arr = new String[cursor.getCount()];
				while (cursor.moveToNext()) {
					arr[i++] = cursor.getString(cursor
							.getColumnIndex("library_text"));
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.v("QuickTextDB", e.getMessage());
		}
		// This is null if the query throws.
		return arr;
	}

}
