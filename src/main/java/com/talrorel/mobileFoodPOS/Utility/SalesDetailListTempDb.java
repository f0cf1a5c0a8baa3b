/*
 * Defines a second SQLite table keyed by company, customer, ship-to, item and product doc id, with
 * an invoice date and extra columns, plus its index. It offers only schema creation, upgrade and
 * reset; none of this code reads or writes rows. open() must be called before deleteAllItems,
 * since mDb is set only there.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SalesDetailListTempDb {
	private static final String LOG_TAG = "SalesDetailListTempDb";
	public static final String SQLITE_TABLE = "SalesDetailListTemp";
	public static final String SQLITE_INDEX1 = "SalesDetailListTempIndex";
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_CUST = "customer";
	public static final String KEY_SHIPTO = "shipTo";
	public static final String KEY_ITEM = "item";
	public static final String KEY_INVDATE = "invoiceDate";
	public static final String KEY_PRODUCTDOCID = "productDocId";
	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";
	public static final String KEY_EXTRA4 = "extra4";
	public static final String KEY_EXTRA5 = "extra5";
	public static final String KEY_EXTRA6 = "extra6";
	public static final String KEY_EXTRA7 = "extra7";
	public static final String KEY_EXTRA8 = "extra8";
	public static final String KEY_EXTRA9 = "extra9";
	public static final String KEY_EXTRA10 = "extra10";	public static final String KEY_TIMESTAMP = "timeStamp";

	 
	/**
	 * The UNIQUE key spans five columns, so the same item can appear once per productDocId for a
	 * given company, customer and ship-to.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
					KEY_ROWID + " integer PRIMARY KEY autoincrement," +
					
					KEY_INVDATE + " INTEGER," +
					KEY_PRODUCTDOCID + "," +
					KEY_CMP + "," +
					KEY_CUST + "," +
					KEY_SHIPTO + "," +
					KEY_ITEM + "," +
					KEY_EXTRA1 + "," +
					KEY_EXTRA2 + "," +
					KEY_EXTRA3 + "," +
					KEY_EXTRA4 + "," +
					KEY_EXTRA5 + "," +
					KEY_EXTRA6 + "," +
					KEY_EXTRA7 + "," +
					KEY_EXTRA8 + "," +
					KEY_EXTRA9 + "," +
					KEY_EXTRA10 + ", " +
					"UNIQUE (" +KEY_CMP + "," +KEY_CUST + "," + KEY_SHIPTO +"," + KEY_ITEM +","+KEY_PRODUCTDOCID+"));";
 
	private static final String DATABASE_INDEX1 = "CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE + " (" +
					KEY_CMP +" ASC" +","+
					KEY_CUST +" ASC" +","+
					KEY_SHIPTO +" ASC" +","+
					KEY_ITEM +" ASC" +","+
					KEY_INVDATE +" ASC);";
	
	private MyDatabaseHelper1 mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	
	public SalesDetailListTempDb(Context ctx){
		this.mCtx = ctx;
	}
	
	/**
	 * Creates the index here with plain CREATE INDEX, so a second call fails unless the index was
	 * dropped first, as onUpgrade and deleteAllItems do.
	 */
	public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);

        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_INDEX1);
    }

	/**
	 * Empties the table instead of dropping it, so the old column layout stays; CREATE TABLE if
	 * not exists then does nothing.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DELETE FROM " + SQLITE_TABLE);
        db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
        
        onCreate(db);
    }
	
	public SalesDetailListTempDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper1(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
	
	public void close() {
		if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

	/**
	 * Does the same reset as onUpgrade on the open connection and always returns true.
	 */
	public boolean deleteAllItems() {
		mDb.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
		mDb.execSQL("DELETE FROM " + SQLITE_TABLE);
		onCreate(mDb);
		return true;
	}
}
