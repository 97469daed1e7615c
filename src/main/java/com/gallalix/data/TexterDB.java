/*
 * Keeps messages scheduled for later sending, plus a text library and a favorites list, in the
 * SQLite database texter.db, created and versioned through the nested SQLiteOpenHelper. One shared
 * instance is made by init and fetched with getInstance. The query methods call open themselves;
 * insertSchedule, deleteSchedule, updateStatus and the favorites writes use mdb directly, so open
 * must already have run. insertSchedule writes one row per recipient, and all of them share one
 * schedule time. That time is what getMessagesBySchedule, getRecepientsBySchedule and
 * deleteScheduleByTime select on, while ScheduleCache keeps one id per distinct pending time in
 * memory.
 */
package com.gallalix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;
import android.util.Log;

import com.gallalix.common.TexterConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * This class is used to saving messages which are scheduled to be sent later.
 */
public class TexterDB {

	private static final String LOG_TAG = "Texter";
	
	private final Context mContext;

	
	private static final String DATABASE_NAME = "texter.db";
	private static final int DATABASE_VERSION = 1;

	public static final String SCHEDULE_TABLE = "Schedule";

	public static final String FAVORITE_TABLE = "Favorites";
	public static final String LIBRARY_TABLE = "Library";

	public static final boolean GROUP_THREAD = false;

	private static TexterDB mTexterInstance = null;

	/**
	 * Tracks whether mdb came from getWritableDatabase and has not been closed since, so repeated
	 * open calls reuse the same handle.
	 */
	private boolean mIsOpen = false;
	
	private static final String LIBRARY_DB = " CREATE TABLE " + LIBRARY_TABLE
	+ "(_id Integer Primary KEY,library_text TEXT);";

	private static final String FAVORITES_DB = " CREATE TABLE "
			+ FAVORITE_TABLE + "(_id Integer Primary KEY,"
			+ "number TEXT);";

	/**
	 * Column order here matches the Schedule.COLUMN_* indices 0 to 10, which hold only for a
	 * cursor over every column in this order.
	 */
	private static final String SMS_SEND_DB = " CREATE TABLE " + SCHEDULE_TABLE
			+ "(_id Integer Primary KEY,SID INTEGER ,SEND_TYPE INTEGER, "
			+ "SCHEDULE_TIME INTEGER , BEGIN_SEND_TIME INTEGER ,"
			+ "END_SEND_TIME INTEGER,MESSAGE TEXT, MESSAGE_TO TEXT ,"
			+ "THREAD_ID INTEGER , STATUS INTEGER,"
			+ "ERROR_CODE INTEGER);";
				
	private DatabaseHelper mDBHelper;
		
	/**
	 * Creates all three tables when the file is first made; any version change drops and rebuilds
	 * them.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SMS_SEND_DB);
			db.execSQL(LIBRARY_DB);
			db.execSQL(FAVORITES_DB);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			Log.w(LOG_TAG, "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");

			// Dropping before onCreate loses every stored schedule, library text and favorite on a
			// version change.
			db.execSQL("DROP TABLE IF EXISTS "	+ SCHEDULE_TABLE + " ");
			db.execSQL("DROP TABLE IF EXISTS " + LIBRARY_TABLE + " ");

			db.execSQL("DROP TABLE IF EXISTS " + FAVORITE_TABLE + " ");

			onCreate(db);
		
		
		}
	
	}

	private SQLiteDatabase mdb;

	
	/**
	 * Only builds the helper; mdb stays null until open is called.
	 */
	public TexterDB(Context ctx) {
		
		mContext = ctx;
		mDBHelper = new DatabaseHelper(mContext);
	}

	/**
	 * Inits the.
	 * 
	 * @param context
	 *            the context
	 */
	public static void init(Context context) {
		// The first context given wins; later calls leave the existing instance untouched.
		if (mTexterInstance == null) {
			mTexterInstance = new TexterDB(context);
		}
	}

	/**
	 * Gets the single instance of TexterDB.
	 * 
	 * @return single instance of TexterDB
	 */
	public static TexterDB getInstance() {
		
		if (mTexterInstance != null) {
			// Reopens only a handle that was opened once and later closed; before the first open,
			// mdb is null and the instance is returned unopened.
			if (mTexterInstance.mdb != null && !mTexterInstance.mdb.isOpen()) {
				mTexterInstance.open();
			}
			return mTexterInstance;
		} else {
			// Null until init has run, so getDB would then throw a NullPointerException.
			return null;
		}
	}
	
	/**
	 * Gets the database.
	 * 
	 * @return the database
	 */
	public static SQLiteDatabase getDB() {
		return getInstance().mdb;
	}

	/**
	 * Opens the database.
	 * 
	 * @throws SQLException
	 *             If the database cannot be opened for writing
	 */
	public void open() throws SQLException {
		if (!mIsOpen) {
			mdb = mDBHelper.getWritableDatabase();
			Log.v(LOG_TAG, "Database Open");
			mIsOpen = true;
		}
	}

	/**
	 * Close.
	 */
	public void close() {
		Log.v(LOG_TAG, "Database Close");
		if (mIsOpen) {
			// Closing the helper closes mdb but keeps the reference, which lets getInstance notice
			// the closed handle and reopen it.
			mDBHelper.close();
			mIsOpen = false;
		}
	}

	/**
	 * Insert test data.
	 */
	public void insertTestData() {
		// Adds three batches for the same four recipients at now plus 5, 10 and 11 minutes, since
		// c is moved forward between calls; each batch uses its formatted time as the message
		// text, giving twelve rows.
		String[] add = { "5556", "5557", "5558", "5559" };
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 5);
		CharSequence s = DateFormat.format("dd/MM/yyyy hh:mm:ss",
				c);

		insertSchedule(add, s.toString(), new long[] { 1, 2, 3, 4 }, c,
				TexterConstants.TYPE_SMS);

		c.add(Calendar.MINUTE, 5);

		insertSchedule(add, DateFormat.format("dd/MM/yyyy hh:mm:ss", c)
				.toString(), new long[] { 1, 2, 3, 4 }, c, TexterConstants.TYPE_SMS);

		c.add(Calendar.MINUTE, 1);

		insertSchedule(add, DateFormat.format("dd/MM/yyyy hh:mm:ss", c)
				.toString(), new long[] { 1, 2, 3, 4 }, c, TexterConstants.TYPE_SMS);

	}

	/**
	 * Insert schedule into the database
	 * 
	 * @param to
	 *            list of recepients
	 * @param message
	 *            text to be send
	 * @param threadId
	 *            list of thread ids
	 * @param c
	 *            schedule time
	 * @param type
	 *            message type, SMS or MMS
	 * 
	 * @return 0 if the records are inserted, 1 if an error occurred
	 */
	public long insertSchedule(String[] to, String message, long[] threadId,
			Calendar c, int type) {
		// This millisecond value is the only link between the rows of one batch, so later lookups
		// must pass exactly the same number.
		long time = c.getTimeInMillis();
		int retVal = 0;
		try {
		
			// One ContentValues serves every recipient; each pass overwrites only TO and
			// THREAD_ID, so the message, time, status and type repeat on every row.
			ContentValues initialValues = new ContentValues();
			initialValues.put(Schedule.MESSAGE, message);
			initialValues.put(Schedule.SCHEDULE, time);
			initialValues.put(Schedule.STATUS, Schedule.STATUS_SCHEDULED);
			initialValues.put(Schedule.TYPE, type);
		
			Log.v(LOG_TAG, "start insert routine. Scheduled time = " + DateFormat.format("dd/MM/yyyy hh:mm",c).toString());
			for (int i = 0; i < to.length; i++) {
				initialValues.put(Schedule.TO, to[i]);

				// threadId is read in step with to, so it needs at least to.length entries; a
				// shorter array throws, the catch returns 1, and rows already inserted stay in the
				// table.
				if (threadId != null ) {
					initialValues.put(Schedule.THREAD_ID, threadId[i]);
				} else {
					initialValues.put(Schedule.THREAD_ID, 0);
				}
				
				Log.v("TexterDB", "Scheduled to = "+to[i]);
				// db.insert reports failure by returning -1 rather than throwing, and that value
				// is not checked, so such a failure still leaves retVal at 0.
				mdb.insert(SCHEDULE_TABLE, null, initialValues);
			}
		} catch (Exception dbinsert) {
			retVal = 1;
			Log.e(LOG_TAG, dbinsert.getMessage());
		}
		return retVal;
		
	}   
	/**
	 * Delete schedule.
	 * 
	 * @param rowId
	 *            the row id
	 * 
	 * @return true if the record is deleted successfully, otherwise false
	 */
	public boolean deleteSchedule(long rowId) {

		
		boolean afftectedRows = false;
		// A rowId of 0 matches every row with a positive _id, which removes all schedule rows
		// whose ids were assigned automatically.
		if(rowId == 0){  
			afftectedRows = mdb.delete(SCHEDULE_TABLE, Schedule.ID + ">" + rowId, null)  > 0;
		}else{
			afftectedRows = mdb.delete(SCHEDULE_TABLE, Schedule.ID + "=" + rowId, null)  > 0;
	
		}
		
			
		return afftectedRows;
	}

	/**
	 * The value is compared with SCHEDULE_TIME, so every recipient row sharing that time is
	 * removed.
	 */
	public boolean deleteScheduleByTime(long time) {

		return mdb.delete(SCHEDULE_TABLE, Schedule.SCHEDULE + "="
				+ time, null) > 0;
	}

	public boolean insertFavorites(ArrayList<String> list) {
		// Clears every favorite first, so the stored list becomes exactly the given list.
		mdb.delete(FAVORITE_TABLE, " _id > 0 ", null);
		for (String str : list) {
			Log.v(LOG_TAG, " Inserting favorite:- " + str);
			ContentValues initialValues = new ContentValues();
			initialValues.put("number", str);
			mdb.insert(FAVORITE_TABLE, null, initialValues);
		}
		
		
		// The result is false in every case, including after the inserts.
		return false;
	}
	
	public boolean clearFavorites(){
		 // True only when at least one row was deleted; an empty table gives false.
		 return mdb.delete(FAVORITE_TABLE, " _id > 0 ", null) > 0;
	}

	public ArrayList<String> getFavorites() {
	
		open();
		try {

			Cursor c = mdb.query(FAVORITE_TABLE, new String[] { "_id",
					"number" }, null, null, null, null, null);
			if(c != null){
				ArrayList<String> list = new ArrayList<String>();
				while (c.moveToNext()) {
					// Column 1 is number from the projection; duplicates are skipped with a linear
					// search, so the list keeps first-seen order.
					if(!list.contains(c.getString(1)))
						list.add(c.getString(1));
				}
				c.close();
				return list;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error : ", e);
		}
		// Null means the query threw; an empty table gives an empty list.
		return null;
	}

	/**
	 * Only rows still in STATUS_SCHEDULED are returned, ascending by time, so the rows of one
	 * batch come out next to each other. The cursor is null if the query throws, and the caller
	 * must close it.
	 */
	public synchronized Cursor getAllSchedules() {
		
		open();
		Cursor c = null;
		try {

			String selection = Schedule.STATUS + " = "
					+ Schedule.STATUS_SCHEDULED;

			String orderby = Schedule.SCHEDULE + " ASC ";

			c = mdb.query(SCHEDULE_TABLE, new String[] { Schedule.ID,
					Schedule.SCHEDULE }, selection, null, null, null, orderby);
			
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
			Log.v(LOG_TAG, e.getMessage());
		}
		return c;
	}
	/**
	 * Gets the message by schedule.
	 * 
	 * @param time
	 *            the time
	 * 
	 * @return the messages by schedule
	 * 
	 * @throws SQLException
	 *             the sQL exception
	 */
	public synchronized Cursor getMessagesBySchedule(long time) throws SQLException {
		open();
		Cursor c = null;
	
		try {
		// Matches rows of every status at this exact time; ordering by the same column leaves the
		// rows in whatever order SQLite returns.
		String selection = Schedule.SCHEDULE + " = " + time;

		
		String orderby = Schedule.SCHEDULE + " ASC ";

		c = mdb.query(SCHEDULE_TABLE, new String[] { Schedule.ID,
				Schedule.TO, Schedule.MESSAGE, 
				Schedule.THREAD_ID,
				Schedule.TYPE,
				Schedule.SCHEDULE }, selection,
				null, null, null, orderby);
		
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
			Log.v(LOG_TAG, e.getMessage());
		}
		return c;
	}

	/**
	 * Gets the recepients by schedule.
	 * 
	 * @param schedule
	 *            the schedule
	 * 
	 * @return the recepients by schedule
	 */
	public String getRecepientsBySchedule(long schedule) {
		String ret = "";
		
		// A null cursor from a failed query gives an empty string.
		Cursor c = getMessagesBySchedule(schedule);

		if (c != null) {
			while (c.moveToNext()) {
				// For recipients 5556 and 5557 this builds "5556;5557;", and the trim below turns
				// it into "5556;5557".
				ret += c.getString(c.getColumnIndex(Schedule.TO)) + ";";
			}
			// TO remove trailing ; from the recepients list
			if (ret.length() > 0) {
				ret = ret.substring(0, ret.length() - 1);
			}
			c.close();
			return ret;
		}
		return ret;
	}

	/**
	 * Update time.
	 * 
	 * @param rowID
	 *            the row id
	 * @param c
	 *            the c
	 * 
	 * @return true, if successful
	 */
	public boolean updateTime(long rowID, Calendar c) {

		return true;
	}

	/**
	 * Update status.
	 * 
	 * @param rowID
	 *            the row id
	 * @param Status
	 *            the status
	 * @param errorCode
	 *            the error code
	 * 
	 * @return true, if successful
	 */
	public boolean updateStatus(long rowID, int Status, int errorCode) {
		
		Log.v(LOG_TAG, "update called");
		ContentValues args = new ContentValues();
		args.put(Schedule.STATUS, Status);
		args.put(Schedule.ERROR_CODE, errorCode);
		
		 // True only if a row with this id exists; with rowID 0 nothing matches.
		 return mdb.update(SCHEDULE_TABLE, args, Schedule.ID + "=" + rowID, null)>0;
	}

	public boolean updateMessage(long[] rowId, String Message) {

		return true;
	}

	public boolean updateSchedule(long[] rowId, String[] dests, Calendar c,
			String message) {
		ContentValues args = new ContentValues();

		return true;
	}

	
	public Cursor getMessages(int status) {
		
		Cursor c = null;
		open();
		try {
			
			String selection = Schedule.STATUS + " = "+status;
			String orderby = Schedule.SCHEDULE + " ASC ";

			// Grouping by SCHEDULE_TIME gives one row per distinct time, so a batch sent to four
			// recipients comes back as a single row, whose non-grouped columns SQLite chooses.
			c = mdb.query(SCHEDULE_TABLE, new String[] { Schedule.ID,
					Schedule.TO, Schedule.MESSAGE, Schedule.THREAD_ID,
					Schedule.TYPE, Schedule.SCHEDULE, Schedule.ERROR_CODE }, selection, null,
					Schedule.SCHEDULE, null, orderby);
		} catch (Exception e) {
			Log.v(LOG_TAG, e.getMessage());
		}
		return c;
	}

	/**
	 * Inner, non-static class whose constants name the schedule columns and its status codes 1 to
	 * 3.
	 */
	public class Schedule {
	
		public static final int STATUS_NOT_SENT = 1;		   
		public static final int STATUS_SCHEDULED_SENT = 2;		   
		public static final int STATUS_SCHEDULED = 3;
		
		public static final String ID = "_id";
		/**
		 * Schedule ID
		 */
		public static final String SID = "SID INTEGER";
		
		public static final String SCHEDULE = "SCHEDULE_TIME";
		
		public static final String STATUS = "STATUS";
		
		public static final String TYPE = "SEND_TYPE";
		
		public static final String TO = "MESSAGE_TO";
		
		public static final String MESSAGE = "MESSAGE";

		public static final String THREAD_ID = "THREAD_ID";
		
		public static final String SEND_TIME = "BEGIN_SEND_TIME";
		
		public static final String END_TIME = "END_SEND_TIME";
		
		public static final String ERROR_CODE = "ERROR_CODE";  
		
		public static final int COLUMN_ID = 0;
		
		public static final int COLUMN_SID = 1;
		
		public static final int COLUMN_TYPE = 2;
		
		public static final int COLUMN_SCHEDULE = 3;
		
		public static final int COLUMN_SEND_TIME = 4;
		
		public static final int COLUMN_END_TIME = 5;
		
		public static final int COLUMN_MESSAGE = 6;
		
		public static final int COLUMN_TO = 7;
		
		public static final int COLUMN_THREAD_ID = 8;
		
		public static final int COLUMN_STATUS = 9;

		public static final int COLUMN_ERROR_CODE = 10;
		
		private Calendar mSchedule;
		
		private int mID;

		/**
		 * Maps each pending row id to its time, one entry per recipient row, with no merging by
		 * time; an empty map is returned if the query fails.
		 */
		public synchronized HashMap<Integer, Long> getSchedules(){
			TexterDB db = TexterDB.getInstance();
			HashMap<Integer, Long> arr = new HashMap<Integer, Long>();
			Cursor cursor = db.getAllSchedules();
			if(cursor != null){
				while (cursor.moveToNext()) {
					Integer key = cursor.getInt(0);
					// getAllSchedules returns only _id and SCHEDULE_TIME
					Long val = cursor.getLong(1);
					arr.put(key, val);
				}
				cursor.close();
				return arr;
			}else{
				return arr;
			}
		}
	}
	

	public static class ScheduleCache {

		/**
		 * Shared across threads and instances; holds row id to schedule time for only the first id
		 * of each distinct pending time.
		 */
		public final static HashMap<Long, Long> mScheduleTimes = new HashMap<Long, Long>();
		
		/**
		 * Built on the first invalidate and reused afterwards, so every rebuild runs the same
		 * Runnable.
		 */
		private static Thread mWorkerThread = null;

		void dump() {
			// Locks this instance only; invalidate creates a new one for each dump.
			synchronized (this) {
				Log.d("ScheduleCache", "**** Contact cache dump ****");
				for (Long key : mScheduleTimes.keySet()) {
					Long time = mScheduleTimes.get(key);
					// Each entry is logged twice, at debug and at verbose level.
					Log.d(LOG_TAG, key + " ==> " + time.toString());
					Log.v(LOG_TAG, key + " ==> " + time.toString());
				}
			}
		}

		/**
		 * Rebuilds the cache of scheduled message ids and their schedule
		 * times, keeping one entry per distinct schedule time.
		 */
		public static void invalidate() {
				// The Runnable clears the map and reloads it from getAllSchedules on each run.
				if (mWorkerThread == null) {
					mWorkerThread = new Thread(new Runnable() {
						public void run() {
							ScheduleCache.mScheduleTimes.clear();
							TexterDB db = TexterDB.getInstance();
							Cursor cursor = db.getAllSchedules();
							if (cursor != null) {
								long previousTime = 0;
								while (cursor.moveToNext()) {
									Long key = cursor.getLong(0);
									Long val = cursor.getLong(1);
									// Relies on the ascending order: rows (7,1000), (8,1000),
									// (9,2000) give {7=1000, 9=2000}. Because previousTime starts
									// at 0, the first row is always kept unless its time is 0.
									if (previousTime != val)
										ScheduleCache.mScheduleTimes.put(key, val);
									previousTime = val;
								}
								cursor.close();
							}
						}
					});

			}

			// Calling run instead of start executes the rebuild on the calling thread, so the map
			// is complete before dump reads it.
			mWorkerThread.run();
			ScheduleCache s = new ScheduleCache();
			s.dump();
		}
	}

}
