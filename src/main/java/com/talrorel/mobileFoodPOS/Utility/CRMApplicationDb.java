/*
 * Keeps the CRMApplication table of CRMType records in the SQLite database reached through
 * MyDatabaseHelper3. The static onCreate and onUpgrade build or rebuild the table. An instance
 * must call open before any query, so that mDb is set, and then close. loadBulkData replaces rows
 * from a streamed JSON array inside one transaction, getAll lists a company's applications by
 * name, and getCRMTypeFromCode maps one matching row through getCRMTypeFromCursor.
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

public class CRMApplicationDb {
	private static final String LOG_TAG = "CRMApplicationDb";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_CRMID = "crmId";
	public static final String KEY_NAME = "name";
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
	public static final String KEY_TIMESTAMP = "timeStamp";

	public static final String SQLITE_TABLE = "CRMApplication";

	private final Context mCtx;
	private MyPreferences myPreferences;

	/**
	 * The company and crmId pair is unique, so loading the same pair twice leaves one row. None of
	 * the columns has a declared type.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
			+ SQLITE_TABLE
			+ " ("
			+ KEY_ROWID
			+ " integer PRIMARY KEY autoincrement,"
			+ KEY_CMP
			+ ","
			+ KEY_CRMID
			+ ","
			+ KEY_NAME
			+ ","
			+ KEY_TIMESTAMP
			+ ","
			+ " "
			+ KEY_EXTRA1
			+ ","
			+ KEY_EXTRA2
			+ ","
			+ KEY_EXTRA3
			+ ","
			+ KEY_EXTRA4
			+ ","
			+ KEY_EXTRA5
			+ ","
			+ KEY_EXTRA6
			+ ","
			+ KEY_EXTRA7
			+ ","
			+ KEY_EXTRA8
			+ ","
			+ KEY_EXTRA9
			+ "," + KEY_EXTRA10 + ", UNIQUE (" + KEY_CMP + "," + KEY_CRMID
			+ "));";

	public CRMApplicationDb(Context ctx) {
		this.mCtx = ctx;
		myPreferences = new MyPreferences(mCtx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);

		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");

		// Dropping first is needed because CREATE TABLE if not exists would keep the existing
		// table; every stored application is lost.
		database.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(database);
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new instance
	 * of the database. If it cannot be created, throw an exception to signal
	 * the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public CRMApplicationDb open() throws SQLException {
		// A new helper is created on every call; mDb is null until open has run.
		mDbHelper = new MyDatabaseHelper3(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	private SQLiteDatabase mDb;

	private MyDatabaseHelper3 mDbHelper;

	/**
	 * delete all info from the database. Power tool: Use responsibly.
	 * 
	 */
	public boolean deleteAllItems() {
		int doneDelete = 0;
		// Deletes every row. The logged count is zero on an empty table, in which case false is
		// returned.
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));

		return doneDelete > 0;
	}

	public Cursor getAll(String company) throws SQLException {
		// Sorting by name keeps the order stable even though a row replaced by loadBulkData
		// receives a new _id.
		String query = "SELECT * from " + SQLITE_TABLE + " WHERE " + KEY_CMP
				+ "=? ORDER BY " + KEY_NAME + " ASC";

		// A null company becomes the text "null" through String.valueOf. The returned cursor
		// already sits on its first row when one exists, and the caller owns it and must close it.
		Cursor cursor = mDb.rawQuery(query,
				new String[] { String.valueOf(company) });
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public String loadBulkData(JsonReader reader) {
		String ret = "";
		int tcount = 0;

		Gson gson = new Gson();

		// extra4 to extra10 are not listed, so a row rewritten by REPLACE has them set back to
		// null.
		SQLiteStatement insert = mDb
				.compileStatement("INSERT OR REPLACE into "
						+ SQLITE_TABLE
						+ "("
						+ KEY_CMP
						+ ","
						+ KEY_CRMID
						+ ","
						+ KEY_NAME
						+ ","
						+ KEY_EXTRA1
						+ ","
						+ KEY_EXTRA2
						+ ","
						+ KEY_EXTRA3
						+ ", "
						+ KEY_TIMESTAMP
						+ ") VALUES (?,?,?,?,?,?,?)");

		try {

			mDb.beginTransaction();
			reader.beginArray();
			while (reader.hasNext()) {
				tcount++;
				CRMType crmType = gson.fromJson(reader, CRMType.class);

				insert.bindString(1, crmType.getCompany());
				insert.bindString(2, crmType.getCrmId());
				insert.bindString(3, crmType.getName());
				// The three extras are bound as empty strings. The time from
				// S2kUtility.getCurrentTime is taken per row, not once per load.
				insert.bindString(4, "");
				insert.bindString(5, "");
				insert.bindString(6, "");
				insert.bindString(7, S2kUtility.getCurrentTime());
				insert.execute();
			}

			mDb.setTransactionSuccessful();
			reader.endArray();
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", tcount, false,
					mCtx);

			ret = "true";
			Log.v(LOG_TAG, "Done");
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", tcount, false,
					mCtx);

			myPreferences.setMasterSyncSuccess(false);

		} finally {
			insert.close();
			mDb.endTransaction();
		}

		// The empty string means the load failed and nothing was kept; "true" means it committed.
		return ret;
	}

	public CRMType getCRMTypeFromCode(String cmp, String crmid) {
		Cursor cursor = null;
		// An empty CRMType is the fallback, so a caller gets a non-null object with unset fields
		// when no row matches.
		CRMType type = new CRMType();
		String query = "SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_CMP
				+ "=? AND " + KEY_CRMID + "=?";
		try {
			cursor = mDb.rawQuery(query, new String[] { String.valueOf(cmp),
					String.valueOf(crmid) });

			if (cursor.moveToFirst()) {

				type = getCRMTypeFromCursor(cursor);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return type;
	}

	/**
	 * Uses whatever row the cursor currently points at. getColumnIndexOrThrow throws
	 * IllegalArgumentException if company, crmId or name is missing from the cursor.
	 */
	public CRMType getCRMTypeFromCursor(Cursor cursor) {
		CRMType type = new CRMType();
		type.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMP)));
		type.setCrmId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CRMID)));
		type.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
		return type;
	}

}
