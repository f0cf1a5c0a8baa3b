/*
 * Stores customer and division price rows in a local SQLite table, with an index over its lookup
 * columns. The static onCreate and onUpgrade build or rebuild table and index on the database they
 * are given. An instance must call open before anything else, since that sets mDb. loadBulkData
 * reads a JSON response object: a true "success" field opens a transaction and clears the table,
 * and the following "custDivPriceList" array is upserted row by row and committed, so the old
 * prices are replaced by the new list as one unit.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.Object.CustDivPriceList;

public class CustomerDivPriceListDb {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_PMATRIX = "priceMatrix";
	public static final String KEY_PGROUP = "priceGroup";
	
	public static final String KEY_CUST = "customer";
	public static final String KEY_FDATE = "fromDate";
	public static final String KEY_TDATE = "toDate";
	
	public static final String KEY_LOC = "location";
	public static final String KEY_DIV = "div";
	public static final String KEY_CLS = "cls";
	
	public static final String KEY_SQTY = "startQuantity";
	public static final String KEY_PRICE = "price";
	public static final String KEY_PCLASS = "priceClass";
	
	public static final String KEY_CURRENCY = "currenyCode";
	
	public static final String KEY_DISCRATE = "discountRate";
	public static final String KEY_DISCBASE = "discountBase";
	public static final String KEY_MARKUP = "markup";
	public static final String KEY_MARKUPON = "markupOn";
	public static final String KEY_MARKUPTYPE = "markupType";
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
	
	private final Context mCtx;
	private MyDatabaseHelper1 mDbHelper;
	private SQLiteDatabase mDb;
	
	public static final String SQLITE_TABLE = "CustDivPrice";
	public static final String SQLITE_INDEX1 = "CustDivPriceIndex";
	private static final String LOG_TAG = "CustomerDivPriceListDb";
	
	private MyPreferences myPreferences;
	/**
	 * The index leads with company, priceMatrix and currency, so SQLite can use it for queries
	 * that filter on that leading set; it is dropped and recreated together with the table.
	 */
	private static final String DATABASE_INDEX1 =
			"CREATE INDEX "+SQLITE_INDEX1+ " on "+ SQLITE_TABLE	+ " ("+
					KEY_CMP			+ " ASC,"+ 				// 1
					KEY_PMATRIX		+ " ASC,"+				// 2
					KEY_CURRENCY	+ " ASC,"+				// 3
					KEY_DIV			+ " ASC,"+				// 4
					KEY_CLS			+ " ASC,"+				// 5
					KEY_SQTY		+ " ASC,"+				// 6
					KEY_FDATE		+ " ASC,"+				// 7
					KEY_TDATE		+ " ASC,"+				// 8
					KEY_LOC			+ " ASC,"+				// 9
					KEY_CUST		+ " ASC,"+				// 10
					KEY_PGROUP		+ " ASC"+				// 11
					");";
	/**
	 * The date columns get INTEGER affinity and the quantity, price, discount rate and markup
	 * columns REAL. The UNIQUE key leaves out toDate, price and the other value columns. So an
	 * incoming row with the same company, matrix, currency, group, customer, fromDate, location,
	 * div, cls and start quantity replaces the stored one: a changed toDate overwrites the row
	 * instead of adding a second one.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists "+SQLITE_TABLE	+" ("+
					KEY_ROWID		+" integer PRIMARY KEY autoincrement,"+
					KEY_CMP			+","+					//2
					KEY_PMATRIX		+","+					//3
					KEY_PGROUP		+","+					//4
					KEY_CUST		+","+					//5
					KEY_FDATE		+" INTEGER,"+			//6
					KEY_TDATE		+" INTEGER,"+			//7
					KEY_LOC			+","+					//8
					KEY_DIV			+","+					//9
					KEY_CLS			+","+					//10
					KEY_SQTY		+" REAL,"+				//11
					KEY_PRICE		+" REAL,"+				//12
					KEY_PCLASS		+","+					//13
					KEY_CURRENCY	+","+					//14
					KEY_DISCRATE	+" REAL,"+				//15
					KEY_DISCBASE	+","+					//16
					KEY_MARKUP		+" REAL,"+				//17
					KEY_MARKUPON	+","+					//18
					KEY_MARKUPTYPE	+","+					//19
					KEY_TIMESTAMP	+", "+					//20
					KEY_EXTRA1		+","+					//21
					KEY_EXTRA2		+","+					//22
					KEY_EXTRA3		+","+					//23
					KEY_EXTRA4		+","+					//24
					KEY_EXTRA5		+","+					//25
					KEY_EXTRA6		+","+					//26
					KEY_EXTRA7		+","+					//27
					KEY_EXTRA8		+","+					//28
					KEY_EXTRA9		+","+					//29
					KEY_EXTRA10		+","+		//30
					" UNIQUE ("+
					KEY_CMP			+","+
					KEY_PMATRIX		+","+
					KEY_CURRENCY	+","+
					KEY_PGROUP		+","+
					KEY_CUST		+","+
					KEY_FDATE		+","+
					KEY_LOC			+","+
					KEY_DIV			+","+
					KEY_CLS			+","+
					KEY_SQTY+")"+
					");";
	public CustomerDivPriceListDb(Context ctx){
		this.mCtx = ctx;
		myPreferences = new MyPreferences(ctx);
	}
	public static void onCreate(SQLiteDatabase db) 
	{
		Log.v(LOG_TAG,DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_INDEX1);
	}
	/**
	 * Drops the index before the table and recreates both, losing every stored price whatever the
	 * versions.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP INDEX IF EXISTS " +SQLITE_INDEX1);
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}
	/**
	 * Must be called before any other instance method; mDb is null until then.
	 */
	public CustomerDivPriceListDb open() throws SQLException 
	{
		mDbHelper = new MyDatabaseHelper1(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	public void close() 
	{
		if (mDbHelper != null) 
		{
			mDbHelper.close();
		}
	}
	/**
	 * Returns true only when rows were removed; an already empty table gives false.
	 */
	public boolean deleteAllItems()
	{
		int doneDelete = mDb.delete(SQLITE_TABLE, null , null);
		Log.v(LOG_TAG,Integer.toString(doneDelete));
		if (doneDelete > 0)
			return true;
		else
			return false;
	}
	/**
	 * Returns "login" when the response's success field is false, "true" after the whole object is
	 * read, and "" if an exception is thrown before either is set. On an exception it logs an
	 * Error sync entry and clears the price sync flag. The open transaction is then ended without
	 * a commit, unless setTransactionSuccessful had already run.
	 */
	public String loadBulkData(JsonReader reader){
		String msg = "";
		int count = 0;
		Gson gson = new Gson();
		SQLiteStatement statement = mDb.compileStatement(	"INSERT OR REPLACE into CustDivPrice"+
				"(company,priceMatrix,priceGroup,customer,fromDate,toDate,"+
				"location,div,cls,startQuantity,price,priceClass,currenyCode,"+
				"discountRate,discountBase,markup,markupOn,markupType,"+
				"extra1,extra2,extra3,timeStamp)"+
				" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"); 
		try {
			Log.v(LOG_TAG,"Start");
			reader.beginObject();
			while(reader.hasNext()){
				String name = reader.nextName();
				// The success field must come before the list: setTransactionSuccessful below
				// needs the transaction begun here, and a false flag means nothing is deleted or
				// inserted.
				if(name.equals("success")){
					if(!reader.nextBoolean()){
						msg = "login";
						// Stops reading the response; msg stays "login" even if a later step
						// throws.
						break;
					}
					else{
						// The delete runs inside the transaction that the list commits, so a
						// failed list load keeps the earlier prices.
						mDb.beginTransaction();
						deleteAllItems();
					}
				}else if(name.equals("custDivPriceList")){
					reader.beginArray();
					while(reader.hasNext()){
						count++;
						// Each element is parsed straight from the stream, so the array is never
						// held in memory whole.
						CustDivPriceList custDivPriceList = gson.fromJson(reader, CustDivPriceList.class);
						
						// bindString throws on null, so any missing text field aborts the load and
						// rolls back the delete too.
						statement.bindString(1, custDivPriceList.getCompany());
						statement.bindString(2, custDivPriceList.getPrcmatrix());
						statement.bindString(3, custDivPriceList.getPrcgroup());
						
						statement.bindString(4, custDivPriceList.getCust());
						// Dates are bound as longs into the INTEGER columns.
						statement.bindLong(5, custDivPriceList.getFromDate());
						statement.bindLong(6, custDivPriceList.getToDate());
						
						statement.bindString(7, custDivPriceList.getLoc());
						statement.bindString(8, custDivPriceList.getDiv());
						statement.bindString(9, custDivPriceList.getCls());
						
						statement.bindDouble(10, custDivPriceList.getSqty());
						statement.bindDouble(11, custDivPriceList.getPrice());
						statement.bindString(12, custDivPriceList.getPriceclass());
						
						statement.bindString(13, custDivPriceList.getCrcd());
						
						statement.bindDouble(14, custDivPriceList.getDiscRate());
						statement.bindString(15, custDivPriceList.getDiscBased());
						
						statement.bindDouble(16, custDivPriceList.getMarkup());
						statement.bindString(17, custDivPriceList.getMarkupOn());
						statement.bindString(18, custDivPriceList.getMarkupType());
						
						// extra1 to extra3 are written as empty strings and timeStamp gets
						// S2kUtility.getCurrentTime(); extra4 to extra10 are left null.
						statement.bindString(19, "");
						statement.bindString(20, "");
						statement.bindString(21, "");
						
						statement.bindString(22, S2kUtility.getCurrentTime());
						statement.execute();
					}
					// Marks the delete and all inserts for commit once every element is stored;
					// the endTransaction in finally carries it out.
					mDb.setTransactionSuccessful();
					reader.endArray();
					S2kUtility.startWriteSyncHistoryService("CustDivPrice", "End", count, false, mCtx);
				}else{
					// Fields other than these two are skipped, so extra fields in the response do
					// not break the load.
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
			// Keeps "login" when the success flag was false.
			if (!"login".equals(msg))
				msg = "true";
			Log.v(LOG_TAG,"Done");
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService("CustDivPrice", "Error", count, false, mCtx);
			myPreferences.setPriceSyncSuccess(false);
		}finally {
			// A transaction is open only after a true success flag, hence the inTransaction check.
			if (mDb.inTransaction())
				mDb.endTransaction();
			statement.close();
		}
		return msg;		
	}
}
