/*
 * Mirrors the department store for job titles: a SQLite table of records unique per company and
 * crmId, loaded from a JSON array and read back as CRMType objects. The static onCreate and
 * onUpgrade act on a database handed to them. Instance methods rely on open() having set mDb, and
 * close() releases that helper. loadBulkData inserts inside one transaction and records an End or
 * Error sync entry, getAll returns one company's rows ordered by name, and getCRMTypeFromCode maps
 * a single row through getCRMTypeFromCursor.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.Object.CRMType;

public class CRMJobTitleDb {

	public static final String KEY_CMP = "company";
	public static final String KEY_CRMID = "crmId";
	public static final String KEY_NAME = "name";
	public static final String KEY_TIMESTAMP = "timeStamp";

	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";
	public static final String KEY_EXTRA4 = "extra4";
	public static final String KEY_EXTRA5 = "extra5";
	public static final String KEY_EXTRA6 = "extra6";
	public static final String KEY_EXTRA7 = "extra7";
	public static final String KEY_EXTRA8 = "extra8";
	public static final String KEY_EXTRA9 = "extra9";
	public static final String KEY_EXTRA10 = "extra10";

	public static final String KEY_ROWID = "_id";

	private static final String LOG_TAG = "CRMJobTitleDb";

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists CRMJobTitle (_id integer PRIMARY KEY autoincrement," 
			+ KEY_CMP + "," 
			+ KEY_CRMID + "," 
			+ KEY_NAME + "," 
			+ KEY_TIMESTAMP + "," 
			+ " " + KEY_EXTRA1 + "," 
			+ KEY_EXTRA2 + "," 
			+ KEY_EXTRA3 + "," 
			+ KEY_EXTRA4 + "," 
			+ KEY_EXTRA5 + "," 
			+ KEY_EXTRA6 + "," 
			+ KEY_EXTRA7 + "," 
			+ KEY_EXTRA8 + "," 
			+ KEY_EXTRA9 + "," 
			+ KEY_EXTRA10 + ","			
			+ " UNIQUE (" + KEY_CMP + "," + KEY_CRMID + "));";

	public static final String SQLITE_TABLE = "CRMJobTitle";

	private final Context mCtx;

	private MyDatabaseHelper3 mDbHelper;
	/**
	 * Set by open(); calling any query, load or delete before open() dereferences null.
	 */
	private SQLiteDatabase mDb;

	private MyPreferences myPreferences;

	public CRMJobTitleDb(Context ctx) {
		this.mCtx = ctx;
		this.myPreferences = new MyPreferences(ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);

	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// Every upgrade discards all stored job titles and recreates an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public CRMJobTitleDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper3(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Skips closing when open() never created a helper.
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public boolean deleteAllItems() {

		int doneDelete = 0;
		// Passing null for the where clause removes all rows; a return of false means nothing was
		// there to delete.
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	public Cursor getAll(String company) throws SQLException {
		String selectQuery = "SELECT * from CRMJobTitle " + "WHERE " + KEY_CMP + "=?" + " "
				+ "ORDER BY " + KEY_NAME + " ASC";

		// A null company becomes the string "null" through String.valueOf and matches only that
		// literal value.
		Cursor mCursor = mDb.rawQuery(selectQuery, new String[] { String.valueOf(company) });

		if (mCursor != null) {
			// On an empty result moveToFirst returns false but the cursor is still returned; the
			// caller owns it and must close it.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// loads json data in to sqlite database
	public String loadBulkData(JsonReader jReader) {
		int counter = 0;
		String isDone = "";
		Gson gson = new Gson();
		// With INSERT OR REPLACE and the unique key, loading the same company and crmId twice
		// keeps one row holding the latest name.
		String database_query = "INSERT OR REPLACE into " + "CRMJobTitle" + "(" 
				+ KEY_CMP + "," 
				+ KEY_CRMID + "," 
				+ KEY_NAME + "," 
				+ KEY_EXTRA1 + "," 
				+ KEY_EXTRA2 + "," 
				+ KEY_EXTRA3 + ","
				+ KEY_TIMESTAMP + ")"
				+ " VALUES " + "(?,?,?,?,?,?,?)";

		SQLiteStatement stmt_insert = mDb.compileStatement(database_query);

		try {
			mDb.beginTransaction();

			jReader.beginArray();
			// counter includes the entry being parsed when a failure happens, and that number goes
			// into the Error record.
			while (jReader.hasNext()) {
				counter++;

				final CRMType entry = gson.fromJson(jReader, CRMType.class);

				stmt_insert.bindString(1, entry.getCompany());
				stmt_insert.bindString(2, entry.getCrmId());
				stmt_insert.bindString(3, entry.getName());
				stmt_insert.bindString(4, "");
				stmt_insert.bindString(5, "");
				stmt_insert.bindString(6, "");
				// The timestamp is taken per row from the current time, while the first three
				// extra columns are stored as empty strings.
				stmt_insert.bindString(7, S2kUtility.getCurrentTime());

				stmt_insert.execute();

			}

			// Only a run that inserted every entry gets here; otherwise endTransaction rolls back
			// all inserts from this call.
			mDb.setTransactionSuccessful();
			jReader.endArray();
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", counter, false, mCtx);
			isDone = "true";
			Log.v(LOG_TAG, "Done");

		} catch (Exception e) {
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", counter, false, mCtx);
			myPreferences.setMasterSyncSuccess(false);
		}

		finally {
			// Ends the transaction before closing the statement, in the reverse order of the
			// department store; both run on success and failure.
			mDb.endTransaction();
			stmt_insert.close();
		}
		return isDone;
	}
	
	public CRMType getCRMTypeFromCode(String cmp, String code) {
		Cursor cursor = null;
		// Returned unchanged, with empty fields, when there is no matching row or an SQLException
		// is caught.
		CRMType mCrmType = new CRMType();
		String selectQuery = "SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_CMP + "=? AND "
				+ KEY_CRMID + "=?";

		try {
			cursor = mDb.rawQuery(selectQuery, new String[] { String.valueOf(cmp), String.valueOf(code) });
			if (cursor.moveToFirst()) {

				mCrmType = getCRMTypeFromCursor(cursor);
			}
		} catch (SQLException e) {
			e.printStackTrace();

		} finally {
			// The check keeps close() from running when rawQuery threw before a cursor existed.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}
		return mCrmType;
	}

	public CRMType getCRMTypeFromCursor(Cursor c) {
		CRMType mType = new CRMType();
		// Reads the cursor's current row, so the caller must position it first; the other columns
		// are ignored.
		mType.setCompany(c.getString(c.getColumnIndexOrThrow(KEY_CMP)));
		mType.setCrmId(c.getString(c.getColumnIndexOrThrow(KEY_CRMID)));
		mType.setName(c.getString(c.getColumnIndexOrThrow(KEY_NAME)));
		
		return mType;
	}

}
