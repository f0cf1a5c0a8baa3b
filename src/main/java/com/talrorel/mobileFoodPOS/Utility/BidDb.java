/*
 * Manages the Bid table in the SQLite database reached through MyDatabaseHelper. The static
 * onCreate and onUpgrade build or rebuild the table. An instance must call open first, which sets
 * mDb for deleteAllItem and loadBulkData, and then call close. loadBulkData streams a JSON array
 * of Bid objects into the table in one transaction and reports the outcome through S2kUtility's
 * sync history and MyPreferences.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.Object.Bid;

import java.io.IOException;

public class BidDb {
	private static final String LOG_TAG = "BidDb";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_CUST = "customer";
	public static final String KEY_SEQ = "seq";

	public static final String KEY_STATUS = "status";
	public static final String KEY_PRICEGRP = "prcgroup";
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

	public static final String SQLITE_TABLE = "Bid";

	private final Context mCtx;
	private MyPreferences myPreferences;
	/**
	 * Columns other than _id have no declared type. The UNIQUE constraint on company, customer and
	 * prcgroup is what lets INSERT OR REPLACE in loadBulkData overwrite a matching bid instead of
	 * adding a second row.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
			+ SQLITE_TABLE
			+ " (" + KEY_ROWID + " integer PRIMARY KEY autoincrement,status,company,customer,"
			+ "prcgroup,seq,"
			+ "extra1,extra2,extra3,extra4,extra5,extra6,extra7,extra8,extra9,extra10,"
			+ " UNIQUE (company,customer,prcgroup));";

	public BidDb(Context ctx) {
		this.mCtx = ctx;
		myPreferences = new MyPreferences(mCtx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);

		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
				+ newVersion + ", which will destroy all old data");

		// The drop must come before onCreate, because CREATE TABLE if not exists would otherwise
		// keep the old table as it was; every stored bid is lost.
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
	public BidDb open() throws SQLException {
		// A new helper is made on each call, and mDb stays null until this runs.
		mDbHelper = new MyDatabaseHelper(mCtx);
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

	private MyDatabaseHelper mDbHelper;

	/**
	 * delete all info from the database. Power tool: Use responsibly.
	 * 
	 */
	public boolean deleteAllItem() {
		int doneDelete = 0;
		// A null where clause deletes every row and returns how many were removed, so an already
		// empty table gives false.
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);

		return doneDelete > 0;
	}

	public String loadBulkData(JsonReader reader) {
		String ret = "";
		int tcount = 0;

		Gson gson = new Gson();

		// On a clash, REPLACE deletes the old row and inserts a new one. A bid with the same
		// company, customer and prcgroup therefore gets a new _id, and its extra columns go back
		// to null.
		SQLiteStatement insert = mDb
				.compileStatement("INSERT OR REPLACE into "
						+ SQLITE_TABLE
						+ "(status,company,customer,prcgroup,seq) VALUES(?,?,?,?,?)");

		try {

			// All rows share one transaction. endTransaction in finally commits only if
			// setTransactionSuccessful was reached; otherwise every row from this call is rolled
			// back.
			mDb.beginTransaction();
			reader.beginArray();
			while (reader.hasNext()) {
				// tcount counts elements started, so if the third element fails, the Error entry
				// reports 3 even though no row is kept.
				tcount++;
				Bid bid = gson.fromJson(reader, Bid.class);
				insert.bindString(1, bid.getStatus());
				insert.bindString(2, bid.getCompany());
				insert.bindString(3, bid.getCustomer());
				insert.bindString(4, bid.getPrcgroup());
				insert.bindLong(5, bid.getSeq());

				insert.execute();
			}

			mDb.setTransactionSuccessful();
			reader.endArray();
			ret = "True";
			Log.v(LOG_TAG, "Done loading data.");
			S2kUtility.startWriteSyncHistoryService("Bid", "End", tcount, false, mCtx);
		} catch (IOException e) {
			Log.w(LOG_TAG, "e.");
			S2kUtility.startWriteSyncHistoryService("Bid", "Error", tcount, false, mCtx);

			myPreferences.setMasterSyncSuccess(false);
			e.printStackTrace();
		} finally {
			insert.close();
			mDb.endTransaction();
		}

		// Returns "True" on success and the empty string after an IOException.
		return ret;
	}

}
