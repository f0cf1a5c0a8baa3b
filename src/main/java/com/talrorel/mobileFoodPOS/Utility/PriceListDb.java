/*
 * Keeps a local SQLite table of item list prices and fills it from a streamed JSON sync response.
 * A caller constructs the object, then calls open() to obtain the writable database that
 * deleteAllItems() and loadBulkData() share through mDb, and finally calls close(). loadBulkData()
 * handles the response's top-level keys in the order they arrive. It inserts each "priceList"
 * element through one prepared statement inside one transaction, and records sync state in
 * MyPreferences. The partialPriceListSync flag, read once from a string resource, decides whether
 * clearing the table drops and rebuilds it or just deletes its rows.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import java.io.IOException;
import com.talrorel.mobileFoodPOS.Object.PriceList;
import com.talrorel.mobileFoodPOS.R;

public class PriceListDb {

	private static final String LOG_TAG = "PriceListDb";

	public static final String SQLITE_TABLE = "PriceList";
	public static final String SQLITE_INDEX1 = "PriceListIndex";

	public static final String KEY_CMP = "company";
	public static final String KEY_PMATRIX = "priceMatrix";
	public static final String KEY_LOC = "location";
	public static final String KEY_ITEM = "itemNumber";
	public static final String KEY_LISTPRICE = "listprice";
	public static final String KEY_LISTPRICE1 = "listprice1";
	public static final String KEY_LISTPRICE2 = "listprice2";
	public static final String KEY_LISTPRICE3 = "listprice3";
	public static final String KEY_LISTPRICE4 = "listprice4";
	public static final String KEY_LISTPRICE5 = "listprice5";
	public static final String KEY_LISTPRICE6 = "listprice6";
	public static final String KEY_LISTPRICE7 = "listprice7";
	public static final String KEY_LISTPRICE8 = "listprice8";
	public static final String KEY_LISTPRICE9 = "listprice9";
	public static final String KEY_LISTPRICE10 = "listprice10";
	public static final String KEY_CURRENCY = "currenyCode";
	public static final String KEY_EXCHRATE = "exchangeRate";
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
	public static final String KEY_TIMESTAMP ="timeStamp";
	private boolean partialPriceListSync = false;

	/**
	 * The UNIQUE key over company, price matrix, location, item and currency lets the INSERT OR
	 * REPLACE in loadBulkData() overwrite a price instead of adding a second row. A row arriving
	 * with the same five values replaces the old row as a whole and gets a new _id.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " ("+
					KEY_ROWID+" integer PRIMARY KEY autoincrement,"+
					KEY_CMP+","+
					KEY_PMATRIX+","+
					KEY_LOC+","+
					KEY_ITEM+","+
					KEY_LISTPRICE+" REAL ,"+
					KEY_LISTPRICE1+" REAL ,"+
					KEY_LISTPRICE2+" REAL ,"+
					KEY_LISTPRICE3+" REAL ,"+
					KEY_LISTPRICE4+" REAL ,"+
					KEY_LISTPRICE5+" REAL ,"+
					KEY_LISTPRICE6+" REAL ,"+
					KEY_LISTPRICE7+" REAL ,"+
					KEY_LISTPRICE8+" REAL ,"+
					KEY_LISTPRICE9+" REAL ,"+
					KEY_LISTPRICE10+" REAL ,"+
					KEY_CURRENCY + ","+
					KEY_EXCHRATE+" REAL ,"+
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
					KEY_CMP+","+
					KEY_PMATRIX+","+
					KEY_LOC+","+
					KEY_ITEM+","+
					KEY_CURRENCY+"));";

	/**
	 * Covers the same five columns as the unique key, and onCreate() builds it right after the
	 * table, so every path that rebuilds the table also restores the index.
	 */
	private static final String DATABASE_INDEX1 =
			"CREATE INDEX "+SQLITE_INDEX1+" on "+SQLITE_TABLE+" ("+
					KEY_CMP+" ASC,"+
					KEY_PMATRIX+" ASC,"+
					KEY_LOC+" ASC,"+
					KEY_ITEM+" ASC,"+
					KEY_CURRENCY+" ASC);";

	private final Context mCtx;
	private MyDatabaseHelper1 mDbHelper;
	private SQLiteDatabase mDb;
	private MyPreferences myPreferences;

	public PriceListDb(Context ctx) {
		this.mCtx = ctx;
		myPreferences = new MyPreferences(ctx);
		// Any resource value other than "true", ignoring case and surrounding spaces, leaves
		// partial sync off: " TRUE " turns it on, while "yes" does not.
		partialPriceListSync = ctx.getResources().getString(R.string.partialPriceListSync).trim().equalsIgnoreCase("true");
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG,DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_INDEX1);
	}

	/**
	 * Discards all price data on any version change by dropping the index and table and letting
	 * onCreate() rebuild them empty; the version numbers are only logged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", " + "which will destroy all old data");
		db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	/**
	 * Must run before deleteAllItems() or loadBulkData(), which use mDb directly; each call makes
	 * a new helper and replaces any earlier one.
	 */
	public PriceListDb open() throws SQLException {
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
	 * With partial sync on, the table and index are dropped and recreated, and true is returned
	 * whatever the table held. Otherwise all rows are deleted, and the result is true only when
	 * the delete reports more than zero rows, so an empty table gives false.
	 */
	public boolean deleteAllItems(){
		boolean mReturn = false;
		if(partialPriceListSync) {
			mDb.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
			mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
			onCreate(mDb);
			return true;
		} else {
			int del = mDb.delete(SQLITE_TABLE, null, null);
			Log.v(LOG_TAG, Integer.toString(del));
			mReturn = del > 0;
			return mReturn;
		}
	}

	/**
	 * Returns "true" after the whole object is read, "login" as soon as a "success" key holds
	 * false, and "" when any exception is caught. Keys are acted on in arrival order, so a
	 * "syncDate" of 0 clears only what is stored at that moment. If it came after "priceList", it
	 * would also wipe the rows just inserted.
	 */
	public String loadBulkData(JsonReader stream){
		String mReturn = "";
		Gson gson = new Gson();
		int count = 0;

		String sql = "INSERT OR REPLACE into " + SQLITE_TABLE + "("
				+ KEY_CMP + ","
				+ KEY_PMATRIX + ","
				+ KEY_LOC + ","
				+ KEY_ITEM + ","
				+ KEY_LISTPRICE + ","
				+ KEY_LISTPRICE1 + ","
				+ KEY_LISTPRICE2 + ","
				+ KEY_LISTPRICE3 + ","
				+ KEY_LISTPRICE4 + ","
				+ KEY_LISTPRICE5 + ","
				+ KEY_LISTPRICE6 + ","
				+ KEY_LISTPRICE7 + ","
				+ KEY_LISTPRICE8 + ","
				+ KEY_LISTPRICE9 + ","
				+ KEY_LISTPRICE10 + ","
				+ KEY_CURRENCY + ","
				+ KEY_EXCHRATE + ","
				+ KEY_EXTRA1 + ","
				+ KEY_EXTRA2 + ","
				+ KEY_EXTRA3 + ", " + KEY_TIMESTAMP +") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// Compiled once and rebound for every element; the finally block closes it on every exit,
		// including the early "login" return.
		SQLiteStatement stmt = mDb.compileStatement(sql);

		try {
			Log.v(LOG_TAG, "Start");
			stream.beginObject();
			while (stream.hasNext()) {
				String name = stream.nextName();
				if (!name.equals("success")) {
					if (name.equals("syncDate")) {
						long days = stream.nextLong();
						// A zero value empties the table before later keys are processed, so a
						// following priceList becomes a full reload rather than a merge.
						if (days == 0) {
							deleteAllItems();
						}
					}else if (name.equals("startTime")) {
						String pserverTime = stream.nextString();
						myPreferences.setSyncPriceServerDate(pserverTime);
					}else if (name.equals("priceList")) {
						stream.beginArray();
						// All inserts of the array share this one transaction. It is marked
						// successful only after the last element, so a failure midway leaves it
						// unmarked and every row of this batch is rolled back.
						mDb.beginTransaction();
						while (stream.hasNext()) {
							// count rises before the element is parsed, so when the third element
							// fails, the error history records 3.
							count +=1;
							PriceList priceList = gson.fromJson(stream, PriceList.class);
							// bindString throws IllegalArgumentException for a null value, so an
							// element missing company, matrix, location, item or currency aborts
							// the whole batch through the catch block.
							stmt.bindString(1, priceList.getCompany());
							stmt.bindString(2, priceList.getPrcmatrix());
							stmt.bindString(3, priceList.getLocation());
							stmt.bindString(4, priceList.getItem());
							stmt.bindDouble(5, priceList.getListprice());		
							stmt.bindDouble(6, priceList.getListprice1());	
							stmt.bindDouble(7, priceList.getListprice2());	
							stmt.bindDouble(8, priceList.getListprice3());	
							stmt.bindDouble(9, priceList.getListprice4());	
							stmt.bindDouble(10, priceList.getListprice5());	
							stmt.bindDouble(11, priceList.getListprice6());	
							stmt.bindDouble(12, priceList.getListprice7());	
							stmt.bindDouble(13, priceList.getListprice8());	
							stmt.bindDouble(14, priceList.getListprice9());	
							stmt.bindDouble(15, priceList.getListprice10());			
							stmt.bindString(16, priceList.getCurrcd());	
							stmt.bindDouble(17, priceList.getCnvf());	
							// Extras 1 to 3 are stored as empty strings rather than NULL. Extras 4
							// to 10 are not in the insert, so a replaced row loses whatever they
							// held before.
							stmt.bindString(18, "");	
							stmt.bindString(19, "");		
							stmt.bindString(20, "");	
							stmt.bindString(21, S2kUtility.getCurrentTime());
							stmt.execute();	
						}
						mDb.setTransactionSuccessful();
						stream.endArray();
						S2kUtility.startWriteSyncHistoryService("PriceList", "End", count, false, mCtx);
					}else if (name.equals("done")) {
						boolean done = stream.nextBoolean();
						myPreferences.setDoneSyncListPrice(done);
					} else {
						stream.skipValue();
					}
				}else{
					// A false "success" stops parsing at once, without reading further keys.
					if(!stream.nextBoolean()){
						mReturn = "login";
						return mReturn;
					}
				}
			}
			stream.endObject();
			stream.close();
			mReturn = "true";	
			Log.v(LOG_TAG, "Done");
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService("PriceList", "Error", count, false, mCtx);
			myPreferences.setPriceSyncSuccess(false);
		}finally {
			// The priceList transaction is never ended inside the loop. This call commits it when
			// it was marked successful and rolls it back otherwise.
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
			stmt.close();
			try {
				stream.close();
			} catch (IOException e) {
				Log.w(LOG_TAG, e);
			}
		}	


		return mReturn;	
	}



}
