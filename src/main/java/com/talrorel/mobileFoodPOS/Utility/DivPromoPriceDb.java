/*
 * Keeps a local SQLite table of division-level promotional prices and refills it from a streamed
 * JSON sync response. The static onCreate and onUpgrade take a database handle from outside. The
 * instance methods need open() to set mDb first, and close() afterwards. loadBulkData reads the
 * response object and wipes the table when the success flag is true. It then inserts each list
 * entry through one compiled statement inside a transaction, reports the outcome as a string and
 * logs sync history.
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

public  class DivPromoPriceDb {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_CRCD = "currencyCode";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_PGROUP = "prcGroup";
	public static final String KEY_PMATRIX = "prcMatrix";
	public static final String KEY_FROMDATE= "fromDate";
	public static final String KEY_TODATE = "toDate";
	public static final String KEY_LOC = "location";
	public static final String KEY_DIV = "div";
	public static final String KEY_CLS = "cls";
	public static final String KEY_SQTY = "sqty";
	public static final String KEY_PRICE = "price";
	public static final String KEY_PRICECLASS = "priceClass";
	public static final String KEY_DISCRATE = "discountRate";
	public static final String KEY_DISCBASED = "discountBased";
	public static final String KEY_MARKUP = "markup";
	public static final String KEY_MARKUPON = "markupOn";
	public static final String KEY_MARKUPTYPE = "markupType";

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

	public static final String SQLITE_TABLE = "PromoDivPrice";
	public static final String SQLITE_INDEX1 = "PromoDivPriceIndex";
	/**
	 * The UNIQUE key leaves out toDate, price and the rate columns. Under INSERT OR REPLACE, an
	 * incoming row that matches an existing one on all ten key columns replaces it, so two
	 * promotions differing only in toDate cannot both be stored.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
					KEY_ROWID + " integer PRIMARY KEY autoincrement," +
					KEY_COMPANY + "," +
					KEY_PMATRIX + "," +
					KEY_PGROUP +  "," +
					KEY_CUSTOMER + "," +
					KEY_FROMDATE  + " INTEGER," +
					KEY_TODATE + " INTEGER," +
					KEY_LOC +  "," +
					KEY_DIV +  "," +
					KEY_CLS + "," +
					KEY_SQTY + " REAL," +
					KEY_PRICE + " REAL," +
					KEY_PRICECLASS + "," +
					KEY_CRCD + "," +
					KEY_DISCRATE + " REAL," +
					KEY_DISCBASED + ","+
					KEY_MARKUP + " REAL," +
					KEY_MARKUPON + "," +
					KEY_MARKUPTYPE + "," +
					KEY_TIMESTAMP + ", " +KEY_EXTRA1 + "," +
					KEY_EXTRA2 + "," +
					KEY_EXTRA3 + "," +
					KEY_EXTRA4 + "," +
					KEY_EXTRA5 + "," +
					KEY_EXTRA6 + "," +
					KEY_EXTRA7 + "," +
					KEY_EXTRA8 + "," +
					KEY_EXTRA9 + "," +
					KEY_EXTRA10 + "," +
					" UNIQUE (" + KEY_COMPANY + "," + KEY_PMATRIX + "," + KEY_CRCD + "," +
					KEY_PGROUP + "," + KEY_CUSTOMER + "," + KEY_FROMDATE + "," + KEY_LOC + "," +
					KEY_DIV + "," + KEY_CLS + "," + KEY_SQTY  + "));";
	/**
	 * The index leads with company, price matrix and currency. It is created without IF NOT
	 * EXISTS, so onCreate fails if the index already exists; onUpgrade drops it before calling
	 * onCreate.
	 */
	private static final String DATABASE_INDEX1 =
			"CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE + " (" +
					KEY_COMPANY + " ASC," + KEY_PMATRIX + " ASC," +  KEY_CRCD + " ASC," +
					KEY_DIV + " ASC," + KEY_CLS + " ASC," + KEY_SQTY + " ASC," +
					KEY_FROMDATE + " ASC," + KEY_TODATE + " ASC," + KEY_LOC + " ASC," +
					KEY_CUSTOMER + " ASC," + KEY_PGROUP + " ASC" + ");";
	
	private  final Context mCtx;
	private static final String LOG_TAG = "DivPromoPriceDb";
	private MyDatabaseHelper1 mDbHelper;

	private SQLiteDatabase mDb;
	private MyPreferences myPreferences;


	/**
	 * Only stores the context and builds preferences; mDb stays null until open() is called.
	 */
	public DivPromoPriceDb(Context context) {

		this.mCtx = context;
		myPreferences = new MyPreferences(mCtx);
	}

	public static void onCreate(SQLiteDatabase db){
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_INDEX1);
	}

	/**
	 * Drops the index before the table and rebuilds both, so every stored price row is lost
	 * whenever this runs.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		Log.v(LOG_TAG, "Upgrading database from version " + 
				oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
			db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
			onCreate(db);
	}

	public DivPromoPriceDb open() throws SQLException {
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
     * Returns true only when at least one row was removed, so an already empty table yields false.
     */
    public boolean deleteAllItems() {
        int doneDelete = 0;

        doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));

        return doneDelete > 0;

    }

    public String loadBulkData(JsonReader reader) {
		String success = "" ;
        Gson gson = new Gson();

		// Placeholder numbers follow this column list, not the CREATE TABLE order. Numbers 1 to 18
		// run from company to markupType, 19 to 21 are the three extras and 22 is the timestamp. A
		// new column needs this list, the VALUES count and the bind indexes changed together.
		SQLiteStatement st = mDb.compileStatement("INSERT OR REPLACE into " +
				SQLITE_TABLE + "(" +
				KEY_COMPANY + "," + KEY_PMATRIX + "," + KEY_PGROUP + "," + KEY_CUSTOMER + "," +
				KEY_FROMDATE + "," + KEY_TODATE + "," + KEY_LOC  + "," + KEY_DIV + "," +
				KEY_CLS + "," + KEY_SQTY + "," + KEY_PRICE + "," + KEY_PRICECLASS + "," +
				KEY_CRCD + "," + KEY_DISCRATE + "," + KEY_DISCBASED + "," + KEY_MARKUP + "," +
				KEY_MARKUPON + "," + KEY_MARKUPTYPE + "," + KEY_EXTRA1 + "," + KEY_EXTRA2 + "," +
				KEY_EXTRA3 + "," + KEY_TIMESTAMP +

				") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		CustDivPriceList custDivPriceList = null;
		int count = 0;
		try {
			Log.v(LOG_TAG, "Start");
			reader.beginObject();

			while (reader.hasNext()) {

				String type = reader.nextName();
				// The success field must arrive before divPromoPriceList, or this wipe would
				// delete the rows just inserted. The delete runs outside the insert transaction,
				// so a later rollback does not restore the old rows.
				if(type.equals("success")){

					// A failed "success" flag means the session is no longer valid
					if (reader.nextBoolean()) {
						deleteAllItems();
					} else {
						success = "login";
						// The break leaves the field loop with success already set to login, which
						// the check after endObject keeps.
						break;
					}
				}
				else if (type.equals("divPromoPriceList")) {

					reader.beginArray();
					// The transaction covers only the array inserts. If any entry fails to parse
					// or insert, finally ends it without setTransactionSuccessful, and every row
					// of this list is rolled back.
					mDb.beginTransaction();
					while (reader.hasNext()) {
						// The count is raised before parsing, so on error the logged count
						// includes the failing entry; a failure on the third entry logs 3.
						count = count + 1;
						custDivPriceList = gson.fromJson(reader, CustDivPriceList.class);

						st.bindString(1,	custDivPriceList.getCompany());
						st.bindString(2,	custDivPriceList.getPrcmatrix());
						st.bindString(3,	custDivPriceList.getPrcgroup());
						st.bindString(4,	custDivPriceList.getCust());
						st.bindLong(5,	(custDivPriceList.getFromDate()));
						st.bindLong(6,	(custDivPriceList.getToDate()));
						st.bindString(7,	custDivPriceList.getLoc());
						st.bindString(8,	custDivPriceList.getDiv());
						st.bindString(9,	custDivPriceList.getCls());
						st.bindDouble(10,	(custDivPriceList.getSqty()));
						st.bindDouble(11,	(custDivPriceList.getPrice()));
						st.bindString(12,	custDivPriceList.getPriceclass());
						st.bindString(13,	custDivPriceList.getCrcd());
						st.bindDouble(14,	(custDivPriceList.getDiscRate()));
						st.bindString(15,	custDivPriceList.getDiscBased());
						st.bindDouble(16,	(custDivPriceList.getMarkup()));
						st.bindString(17,	custDivPriceList.getMarkupOn());
						st.bindString(18,	custDivPriceList.getMarkupType());
						st.bindString(19,	"");
						st.bindString(20,	"");
						st.bindString(21,	"");
						st.bindString(22, S2kUtility.getCurrentTime());

						st.execute();
					}
					mDb.setTransactionSuccessful();
					reader.endArray();
					// Logs completion with the entry count; the commit itself happens later, when
					// finally calls endTransaction.
					S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End",count,false,mCtx);
				}
				else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
			// A full parse yields true unless the flag set login. An exception skips this, leaving
			// whatever was set before it, usually the empty string.
			if (!"login".equals(success)) {
				success = "true";
			}
			Log.v(LOG_TAG, "Done");

        } catch (Exception ex) {
			Log.w(LOG_TAG, ex);
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"Error",count,false,mCtx);
			myPreferences.setPriceSyncSuccess(false);
		}finally {


			   // The transaction is ended only if one is open, since a login break or a missing
			   // list never starts one.
			   st.close();
			   if (mDb.inTransaction()) {
				   mDb.endTransaction();
			   }

		}

		return success;
    }

}
