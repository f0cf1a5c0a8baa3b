/*
 * Holds per-item tax settings in a local SQLite table and answers which tax sequence applies to an
 * item. After open() supplies the writable database, getTaxSeqWithCompany() looks up the row for a
 * company, location, item and state, and deleteAllItems() empties the table.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ProductTaxDb {

	private static final String LOG_TAG = "ProductTaxDb";

	public static final String TABLE = "ProductTax";

	public static final String KEY_CMP = "company";
	public static final String KEY_LOC = "location";
	public static final String KEY_ITEM = "item";
	public static final String KEY_STATE = "state";
	public static final String KEY_COUNTY = "county";
	public static final String KEY_LOCAL1 = "local1";
	public static final String KEY_LOCAL2 = "local2";
	public static final String KEY_TAXSEQ = "taxSeq";
	public static final String KEY_CHARGETAX = "chargeTax";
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

	/**
	 * The primary key column is named id rather than _id. The UNIQUE key over company, location,
	 * item and state means a lookup on all four values matches at most one row.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS ProductTax(" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			KEY_CMP + " TEXT, " +
			KEY_LOC + " TEXT, " +
			KEY_ITEM + " TEXT, " +
			KEY_STATE + " TEXT, " +
			KEY_COUNTY + " TEXT, " +
			KEY_LOCAL1 + " TEXT, " +
			KEY_LOCAL2 + " TEXT, " +
			KEY_TAXSEQ + " INTEGER, " +
			KEY_CHARGETAX + " TEXT, " + 	
			KEY_TIMESTAMP+", " +
			KEY_EXTRA1+" TEXT, " +
			KEY_EXTRA2+" TEXT, " +
			KEY_EXTRA3+" TEXT, " +
			KEY_EXTRA4+" TEXT, " +
			KEY_EXTRA5+" TEXT, " +
			KEY_EXTRA6+" TEXT, " +
			KEY_EXTRA7+" TEXT, " +
			KEY_EXTRA8+" TEXT, " +
			KEY_EXTRA9+" TEXT, " +
			KEY_EXTRA10+" TEXT, " + 
			"UNIQUE (" + KEY_CMP + ", " +	KEY_LOC + ", " +	KEY_ITEM + ", "
					+ KEY_STATE +"))";

	private final Context mCtx;
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public ProductTaxDb(Context ctx) {
		this.mCtx = ctx;
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops and recreates the table empty on any version change; the versions are only logged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", " + "which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Must run before deleteAllItems() or getTaxSeqWithCompany(), both of which use mDb directly.
	 */
	public ProductTaxDb open() throws SQLException {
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
	 * Returns true only when the delete reports removed rows, so an empty table gives false.
	 */
	public boolean deleteAllItems(){
		int del = mDb.delete(TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(del));
		return del > 0;
	}


	/**
	 * Returns the row's taxSeq when chargeTax is "Y" in any case, and -1 for any other or null
	 * chargeTax. It returns 0 both when no row matches and when the query throws, so a caller sees
	 * the same 0 for a missing row as for a stored sequence of 0.
	 */
	public int getTaxSeqWithCompany(String company, String location,String item,String state){

		String sql ="SELECT "+KEY_CHARGETAX+", "+KEY_TAXSEQ+" FROM "+TABLE+
				" WHERE "+KEY_CMP+"=?"+
				" AND "+KEY_LOC+"=?"+
				" AND "+KEY_ITEM+"=?"+
				" AND "+KEY_STATE+"=?";						

		Log.v(LOG_TAG, sql);
		int taxSeq = 0;


		Cursor c = null;

		try {
			// String.valueOf turns a null argument into the text "null", so a null parameter is
			// matched against that literal instead of failing the query.
			c = mDb.rawQuery(sql, new String[] { String.valueOf(company), String.valueOf(location),
					String.valueOf(item), String.valueOf(state) });
			// Only the first row is read; the unique key leaves no second row when all four values
			// are non-null.
			if (c.moveToFirst()) {
				String chargetax = c.getString(c.getColumnIndexOrThrow(KEY_CHARGETAX));
				// Only items flagged "Y" are taxed; others report -1
				if(chargetax!=null && chargetax.equalsIgnoreCase("Y")){
					taxSeq = c.getInt(c.getColumnIndexOrThrow(KEY_TAXSEQ));	
				}else{
					taxSeq = -1;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c!=null && !c.isClosed()){
				c.close();
			}
		}


		return taxSeq;
	}




}
