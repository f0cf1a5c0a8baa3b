/*
 * Keeps a company's country codes and descriptions in a local SQLite table and reads them back.
 * After construction, open must be called to set mDb; loadBulkData then streams a JSON array of
 * Country objects into the table in one transaction and reports the outcome to the sync history
 * service and, on failure, to preferences. getAll lists the rows ordered by description, and
 * getCRMTypeFromCode looks one country up by company and code and returns it as a CRMType.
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
import com.talrorel.mobileFoodPOS.Object.Country;

import java.io.IOException;

public class CountryDb {

	private static final String LOG_TAG = "CountryDb";
	/**
	 * Used only to flag the master sync as failed when loadBulkData hits an IOException.
	 */
	private MyPreferences myPreferences;
	private final Context mCtx;
	
	public static final String SQLITE_TABLE = "Country";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_CODE = "code";
	public static final String KEY_DESC = "description";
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
	
	/**
	 * With autoincrement, ids of deleted rows are not reused. The UNIQUE key on company, code and
	 * description makes INSERT OR REPLACE overwrite a country loaded again with the same three
	 * values, while a changed description for the same code adds a new row instead.
	 */
	private static final String DATABASE_CREATE = 
			"CREATE TABLE if not exists " + SQLITE_TABLE +
			" ("+
				KEY_ROWID + " integer PRIMARY KEY autoincrement,"+
				KEY_CMP + "," +
				KEY_CODE + "," +
				KEY_DESC + "," +
				KEY_TIMESTAMP + ", "+
				KEY_EXTRA1 + "," +
				KEY_EXTRA2 + "," +
				KEY_EXTRA3 + "," +
				KEY_EXTRA4 + "," +
				KEY_EXTRA5 + "," +
				KEY_EXTRA6 + "," +
				KEY_EXTRA7 + "," +
				KEY_EXTRA8 + "," +
				KEY_EXTRA9 + "," +
				KEY_EXTRA10 +
			", UNIQUE (" + KEY_CMP + "," + KEY_CODE + "," + KEY_DESC + "));"
			;
	
	/**
	 * Database helper class
	 */
	private MyDatabaseHelper3 mDbHelper;

	private SQLiteDatabase mDb;

	public CountryDb(Context ctx) {
		this.mCtx = ctx;
		myPreferences = new MyPreferences(ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to" + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}
	
	public CountryDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper3(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
	
	public boolean deleteAllItem() {
		int doneDelete = 0;
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		return doneDelete > 0;
	}
	
	/**
	 * Returns the rows of every company sorted by description in ascending order, positioned on
	 * the first row; the caller must close the cursor.
	 */
	public Cursor getAll(String code) throws SQLException {
		Cursor result =  mDb.rawQuery("Select * from "+SQLITE_TABLE + " ORDER BY "+ KEY_DESC +" ASC", null);
		if (result != null) {
			result.moveToFirst();
		}
		return result;
	}
	
	/**
	 * Returns True when the whole array was stored, and the empty string after an IOException, in
	 * which case endTransaction rolls back every row of this load. Only IOException is caught; a
	 * runtime exception from Gson, or from bindString on a null field, rolls back the same way but
	 * propagates to the caller.
	 */
	public String loadBulkData(JsonReader reader) {
		String lResult = "";
		Gson gson = new Gson();
		int lCount = 0;

		String sql = "INSERT OR REPLACE into "+SQLITE_TABLE+"("
								+KEY_CMP                   +","
								+KEY_CODE                   +","
								+KEY_DESC                   +","
								+KEY_EXTRA1                 +","
								+KEY_EXTRA2                 +","
								+KEY_EXTRA3                 +","
								+KEY_TIMESTAMP              
							+")"
							+" VALUES(?,?,?,?,?,?,?)";
		// Compiled once and rebound for each element, so the SQL is parsed only once per load.
		SQLiteStatement statement = mDb.compileStatement(sql);
		try {
			mDb.beginTransaction();
			reader.beginArray();
			while (reader.hasNext()) {
				// The count rises before the element is parsed, so if the third element fails the
				// Error record reports 3.
				lCount++;
				Country lCountry = gson.fromJson(reader, Country.class);
				statement.bindString(1, lCountry.getCompany());
				statement.bindString(2, lCountry.getCode());
				statement.bindString(3, lCountry.getDesc());
				statement.bindString(4, "");
				statement.bindString(5, "");
				statement.bindString(6, "");
				statement.bindString(7,S2kUtility.getCurrentTime());
				statement.execute();
			}
			mDb.setTransactionSuccessful();
			reader.endArray();
			lResult = "True";
			Log.v(LOG_TAG,"Done loading data.");
			S2kUtility.startWriteSyncHistoryService("Country", "End", lCount, false , mCtx);
		} catch (IOException e) {
			S2kUtility.startWriteSyncHistoryService("Country", "Error", lCount, false , mCtx);
			myPreferences.setMasterSyncSuccess(false);
			e.printStackTrace();
		} finally{
			// endTransaction commits only if setTransactionSuccessful ran; the statement is closed
			// afterward either way.
			mDb.endTransaction();
			statement.close();
		}
		return lResult;
	}
	
	/**
	 * Returns a new empty CRMType when no row matches or the query throws SQLException.
	 */
	public CRMType getCRMTypeFromCode(String _company, String _code) {
		CRMType crmType = new CRMType();
		Cursor cursor = null;
		String query = "SELECT * FROM "+SQLITE_TABLE+" WHERE "+KEY_CMP+"=? AND "+KEY_CODE+"=?";
		try {
			cursor = mDb.rawQuery(query, new String[] { String.valueOf(_company), String.valueOf(_code) });
			if (cursor.moveToFirst()) {
				crmType =  getCRMTypeFromCursor(cursor);
			}
		} catch(SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return crmType;
	}
	
	/**
	 * Maps a country row onto a CRMType, with code becoming the crm id and description the name;
	 * the cursor must already be on a row.
	 */
	public CRMType getCRMTypeFromCursor(Cursor _crmTypeCursor) {
		CRMType crmType = new CRMType();
		crmType.setCompany(_crmTypeCursor.getString(_crmTypeCursor.getColumnIndexOrThrow(KEY_CMP)));
		crmType.setCrmId(_crmTypeCursor.getString(_crmTypeCursor.getColumnIndexOrThrow(KEY_CODE)));
		crmType.setName(_crmTypeCursor.getString(_crmTypeCursor.getColumnIndexOrThrow(KEY_DESC)));
		return crmType;
	}
}
