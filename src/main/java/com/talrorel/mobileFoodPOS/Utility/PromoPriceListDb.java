/*
 * Stores promotional price rows keyed by company, price matrix, currency, group, customer, start
 * date, location, item, unit and starting quantity, and refreshes them from a JSON response
 * object. The static onCreate and onUpgrade build or rebuild the table and a lookup index on a
 * database passed in. An instance must call open before deleteAllItems or loadBulkData, and close
 * afterwards. loadBulkData walks the response's members: a false success flag ends with a login
 * result, a true one empties the table, and the promoPriceList array is inserted row by row in one
 * transaction through a reused compiled statement.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.Object.CustPriceList;

public class PromoPriceListDb {

	public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_PMATRIX = "priceMatrix";
    public static final String KEY_PGROUP = "priceGroup";
    public static final String KEY_CUST = "customer";
    public static final String KEY_FDATE = "fromDate";
    public static final String KEY_TDATE = "toDate";
    public static final String KEY_LOC = "location";
    public static final String KEY_ITEM = "itemNumber";
    public static final String KEY_UOM = "uom";
    public static final String KEY_SQTY = "startQuantity";
    public static final String KEY_PRICE = "price";
    public static final String KEY_PCLASS = "priceClass";
    public static final String KEY_CURRENCY = "currenyCode";
    public static final String KEY_DISCRATE = "discountRate";
    public static final String KEY_DISCBASE = "discountBase";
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

    private static final String LOG_TAG = "PromoPriceListDb";
    public  static final String SQLITE_TABLE = "PromoPrice";
    public  static final String SQLITE_INDEX1 = "PromoPriceIndex";

    /**
     * Dates are declared INTEGER and quantity, price, rate and markup REAL, so those values get
     * numeric affinity; the other columns have no type. The ten-column UNIQUE key leaves out
     * toDate, price and the remaining terms, so a feed row matching an existing row on all ten
     * replaces it with its new price and end date.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +

                    KEY_CMP + "," +
                    KEY_PMATRIX + "," +
                    KEY_PGROUP + "," +
                    KEY_CUST + "," +
                    KEY_FDATE + " INTEGER," +
                    KEY_TDATE + " INTEGER," +
                    KEY_LOC + "," +
                    KEY_ITEM + "," +
                    KEY_UOM + "," +
                    KEY_SQTY + " REAL," +
                    KEY_PRICE + " REAL," +
                    KEY_PCLASS + "," +
                    KEY_CURRENCY + "," +
                    KEY_DISCRATE + " REAL," +
                    KEY_DISCBASE + "," +
                    KEY_MARKUP + " REAL," +
                    KEY_MARKUPON + "," +
                    KEY_MARKUPTYPE + ","+
                    KEY_TIMESTAMP+ ", " +
                    KEY_EXTRA1 + "," +
                    KEY_EXTRA2 + "," +
                    KEY_EXTRA3 + "," +
                    KEY_EXTRA4 + "," +
                    KEY_EXTRA5 + "," +
                    KEY_EXTRA6 + "," +
                    KEY_EXTRA7 + "," +
                    KEY_EXTRA8 + "," +
                    KEY_EXTRA9 + "," +
                    KEY_EXTRA10 + ", "+
                    "UNIQUE ("+
                    KEY_CMP + "," +
                    KEY_PMATRIX + "," +
                    KEY_CURRENCY + "," +
                    KEY_PGROUP + "," +
                    KEY_CUST + "," +
                    KEY_FDATE + "," +
                    KEY_LOC + "," +
                    KEY_ITEM + "," +
                    KEY_UOM + "," +
                    KEY_SQTY + ")"+");";

    /**
     * Leads with company, matrix, currency, item, uom and quantity, then dates, location, customer
     * and group, so queries filtering on a leading run of these columns can use it.
     */
    private static final String DATABASE_INDEX1="CREATE INDEX "+SQLITE_INDEX1+
            " on "+SQLITE_TABLE+" ("+ KEY_CMP+" ASC,"+KEY_PMATRIX+" ASC,"+KEY_CURRENCY+
            " ASC,"+KEY_ITEM+" ASC,"+KEY_UOM+" ASC,"+KEY_SQTY+" ASC,"+KEY_FDATE+" ASC,"+
            KEY_TDATE+" ASC,"+KEY_LOC+" ASC,"+KEY_CUST+" ASC,"+KEY_PGROUP+" ASC);";

    private final Context mCtx;
    private MyDatabaseHelper1 mDbHelper;
    private SQLiteDatabase mDb;
    private MyPreferences myPreferences;

    public PromoPriceListDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(ctx);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
        // The index is created after the table it refers to.
        db.execSQL(DATABASE_INDEX1);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Both index and table are rebuilt empty, so every promo price is gone until the next
        // load.
        db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public PromoPriceListDb open() throws SQLException {
        // Builds a new helper on each call; deleteAllItems and loadBulkData dereference mDb, so
        // open must run first.
        mDbHelper = new MyDatabaseHelper1(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deleteAllItems() {

        // Deletes every row and logs how many; returns false when the table was already empty.
        int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    public String loadBulkData(JsonReader reader) {
        String successful = "";
        int count = 0;
        // Records whether beginTransaction ran, because the array may be absent or the failure may
        // come before it, and endTransaction may only follow a transaction that was begun.
        boolean transactionStarted = false;
        Gson gson = new Gson();

        // Twenty-two placeholders: eighteen feed fields, extra1 to extra3, and the load time;
        // extra4 to extra10 are not listed and stay null.
        final String INSERT_PRICELIST = "INSERT OR REPLACE into "+SQLITE_TABLE+
                "("+KEY_CMP+","+
                KEY_PMATRIX+","+
                KEY_PGROUP+","+
                KEY_CUST+","+
                KEY_FDATE+","+
                KEY_TDATE+","+
                KEY_LOC+","+
                KEY_ITEM+","+
                KEY_UOM+","+
                KEY_SQTY+","+
                KEY_PRICE+","+
                KEY_PCLASS+","+
                KEY_CURRENCY+","+
                KEY_DISCRATE+","+
                KEY_DISCBASE+","+
                KEY_MARKUP+","+
                KEY_MARKUPON+","+
                KEY_MARKUPTYPE+","+
                KEY_EXTRA1+","+
                KEY_EXTRA2+","+
                KEY_EXTRA3+","+
                KEY_TIMESTAMP+")" + " VALUES " +
                "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // Compile the INSERT statement into SQLite. With this object, we can continue to re-use it
        // to insert each new record into the SQLite
        SQLiteStatement insert = mDb.compileStatement(INSERT_PRICELIST);

        try {
            // Parse each Json node
            Log.v(LOG_TAG,"Start");
            // The response must be a JSON object; members are read in stream order, and any name
            // other than success or promoPriceList is skipped together with its value.
            reader.beginObject();

            while (reader.hasNext()) {
                String key = reader.nextName();
                // success must come before promoPriceList: a true flag deletes every row, outside
                // any transaction, so read later it would erase the rows just loaded, and read
                // first its delete stands even if the list then fails.
                if (key.equals("success")) {
                    boolean value = reader.nextBoolean();
                    // A false flag sets "login" and leaves the loop before anything is deleted or
                    // loaded; the catch never resets the result, so "login" is still returned if
                    // the stream fails afterwards.
                    if (!value){//first check for successful login
                        successful = "login";
                        break;
                    }

                    // successful login, clear the table
                    deleteAllItems();

                }else if (key.equals("promoPriceList")) {

                    reader.beginArray();
                    // The transaction begins once the array is open, so an empty list commits
                    // nothing, still writes an End entry with count 0, and leaves the table empty
                    // after the earlier delete.
                    mDb.beginTransaction();
                    transactionStarted = true;
                    while (reader.hasNext()) {
                        // Counted before parsing, so with three good records and a bad fourth the
                        // Error entry reports 4.
                        count++;
                        CustPriceList custPriceList = gson.fromJson(reader, CustPriceList.class);

                        // Bind each field to it's position in the Insert Statement, index starts with 1
                        insert.bindString(1, custPriceList.getCompany());
                        // bindString rejects null with IllegalArgumentException, so a record
                        // lacking any text field aborts the whole load through the catch below.
                        insert.bindString(2, custPriceList.getPrcmatrix());
                        insert.bindString(3, custPriceList.getPrcgroup());
                        insert.bindString(4, custPriceList.getCust());
                        insert.bindLong(5, custPriceList.getFromDate());
                        insert.bindLong(6, custPriceList.getToDate());
                        insert.bindString(7, custPriceList.getLoc());
                        insert.bindString(8, custPriceList.getItem());
                        insert.bindString(9, custPriceList.getUom());
                        insert.bindDouble(10, custPriceList.getSqty());
                        insert.bindDouble(11, custPriceList.getPrice());
                        insert.bindString(12, custPriceList.getPriceclass());
                        insert.bindString(13, custPriceList.getCrcd());
                        insert.bindDouble(14, custPriceList.getDiscRate());
                        insert.bindString(15, custPriceList.getDiscBased());
                        insert.bindDouble(16, custPriceList.getMarkup());
                        insert.bindString(17, custPriceList.getMarkupOn());
                        insert.bindString(18, custPriceList.getMarkupType());
                        // Extra1 to extra3 are stored as empty strings rather than null.
                        insert.bindString(19, "");
                        insert.bindString(20, "");
                        insert.bindString(21, "");
                        insert.bindString(22, S2kUtility.getCurrentTime());

                        insert.execute();

                    }
                    // Marked only after every record binds and executes; an exception earlier
                    // leaves it unmarked, so endTransaction in finally rolls back all rows
                    // inserted so far.
                    mDb.setTransactionSuccessful();
                    reader.endArray();
                    S2kUtility.startWriteSyncHistoryService("PromoPrice", "End", count, false, this.mCtx);

                }else{
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            // Any run reaching here without a false flag returns "true", even one whose response
            // had no promoPriceList member and so loaded nothing.
            if (!"login".equals(successful)) {
                successful = "true";
            }
            Log.v(LOG_TAG,"Done");
        } catch (Exception ex ) {
            Log.w(LOG_TAG,ex);
            S2kUtility.startWriteSyncHistoryService("PromoPrice","Error",count,false, this.mCtx);
            myPreferences.setPriceSyncSuccess(false);
        } finally {
            if (transactionStarted) {
                mDb.endTransaction();
            }
            // The compiled statement is closed on every path, whether or not a transaction was
            // begun.
            insert.close();
        }
        return successful;
    }
}
