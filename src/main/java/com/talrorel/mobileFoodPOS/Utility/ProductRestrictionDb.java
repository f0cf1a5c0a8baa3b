/*
 * Keeps a local SQLite table of product restrictions per company and customer, and fills it from a
 * streamed JSON array. After open() supplies the writable database in mDb, loadBulkData() inserts
 * each array element through one prepared statement inside a single transaction. deleteAllItem()
 * empties the table, and close() releases the helper.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.Object.ItemRestriction;

import java.io.IOException;

public class ProductRestrictionDb{

	private static final String LOG_TAG = "ProductRestrictionDb";

	public static final String SQLITE_TABLE = "ProductRestriction";


	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_DIV = "div";
	public static final String KEY_CLS = "cls";
	public static final String KEY_ITEM = "item";
	public static final String KEY_DIVCLASS = "divClass";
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
	public static final String KEY_TIMESTAMP = "timeStamp";

	/**
	 * The UNIQUE key over company, customer, div, cls and item lets INSERT OR REPLACE overwrite a
	 * matching row. Because SQLite treats NULLs as distinct in a unique key, an element with a
	 * NULL in any of these columns is always added as a new row.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " ("+
					KEY_ROWID+" integer PRIMARY KEY autoincrement,"+
					KEY_COMPANY+","+
					KEY_CUSTOMER+","+
					KEY_DIV+","+
					KEY_CLS+","+
					KEY_ITEM + ","+
					KEY_DIVCLASS+","+
					KEY_TIMESTAMP+", "+
					KEY_EXTRA1+","+
					KEY_EXTRA2+","+
					KEY_EXTRA3+","+
					KEY_EXTRA4+","+
					KEY_EXTRA5+","+
					KEY_EXTRA6+","+
					KEY_EXTRA7+","+
					KEY_EXTRA8+","+
					KEY_EXTRA9+","+
					KEY_EXTRA10+", UNIQUE ("+
					KEY_COMPANY+","+
					KEY_CUSTOMER+","+
					KEY_DIV+","+
					KEY_CLS+","+
					KEY_ITEM+"));";

	private final Context mCtx;

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private MyPreferences myPreferences;

	public ProductRestrictionDb(Context ctx) {
		this.mCtx = ctx;
		myPreferences = new MyPreferences(ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops the table on any version change and recreates it empty; the versions are only logged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
				+ newVersion + ", " + "which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	/**
	 * Must run before deleteAllItem() or loadBulkData(), which use mDb directly; each call makes a
	 * new helper.
	 */
	public ProductRestrictionDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * True only when the delete reports more than zero rows, so an already empty table gives
	 * false.
	 */
	public boolean deleteAllItem(){
		int del = mDb.delete(SQLITE_TABLE, null, null);
		return del > 0;
	}

	/**
	 * Expects the stream to start with a JSON array, not an object. Returns "True" when every
	 * element was stored, and "" when an IOException stops reading. Other exceptions, such as Gson
	 * parse errors, are not caught here and reach the caller after the finally block has rolled
	 * the batch back.
	 */
	public String loadBulkData(JsonReader stream){
		String mReturn = "";
		Gson gson = new Gson();
		int count = 0;

		String sql = "INSERT OR REPLACE into " + SQLITE_TABLE + "("
				+ KEY_COMPANY + ","
				+ KEY_CUSTOMER + ","
				+ KEY_DIV + ","
				+ KEY_CLS + ","
				+ KEY_ITEM + ","
				+ KEY_DIVCLASS + ", "+ KEY_TIMESTAMP +") VALUES (?,?,?,?,?,?,?)";

		SQLiteStatement stmt = mDb.compileStatement(sql);

		try {
			mDb.beginTransaction();
			stream.beginArray();
			Log.v(LOG_TAG, "Start");
			while (stream.hasNext()) {
				// count rises before each element is parsed, so a failure on the fifth element is
				// logged with 5.
				count +=1;
				ItemRestriction restriction = gson.fromJson(stream, ItemRestriction.class);
				// bindObjectToProgram binds a null as SQL NULL instead of throwing, so missing
				// fields are stored as NULL.
				DatabaseUtils.bindObjectToProgram(stmt, 1, restriction.getCompany());
				DatabaseUtils.bindObjectToProgram(stmt, 2, restriction.getCustomer());
				DatabaseUtils.bindObjectToProgram(stmt, 3, restriction.getDiv());
				DatabaseUtils.bindObjectToProgram(stmt, 4, restriction.getClss());
				DatabaseUtils.bindObjectToProgram(stmt, 5, restriction.getItem());
				// divClass is the plain concatenation of div and cls: "A1" and "07" give "A107",
				// and a null part becomes the text "null".
				stmt.bindString(6, restriction.getDiv()+restriction.getClss());
				stmt.bindString(7, S2kUtility.getCurrentTime());
				stmt.execute();
			}
			// Only marks the batch for commit. The commit happens in endTransaction() in the
			// finally block, which rolls back instead when this line was not reached.
			mDb.setTransactionSuccessful();
			stream.endArray();
			mReturn = "True";
			Log.v(LOG_TAG, "Done");
			S2kUtility.startWriteSyncHistoryService("ProductRestriction", "End", count, false, mCtx);
		} catch (IOException e) {
			Log.v(LOG_TAG, "failed");
			Log.v(LOG_TAG, "pw001 ProductRestriction failed");
			S2kUtility.startWriteSyncHistoryService("ProductRestriction", "Error", count, false, mCtx);
			myPreferences.setProductSyncSuccess(false);
			e.printStackTrace();
		} finally {
			stmt.close();
			mDb.endTransaction();
		}

		return mReturn;	
	}
}
