/*
 * Keeps a local SQLite copy of customer price rules in the CustPrice table and refills it from a
 * streamed JSON response. Callers call open first so that mDb is set, then loadBulkData or
 * deleteAllItems, then close. The static onCreate and onUpgrade work on a database passed in from
 * outside and build or rebuild the table and its index there. loadBulkData empties the table when
 * the response reports success, inserts every array element inside one transaction, and records
 * the outcome through S2kUtility sync history and, on failure, a preference flag.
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

public class CustomerPriceListDb {

    public static final String SQLITE_TABLE = "CustPrice";

    /**
     * Dates get INTEGER affinity, quantities and amounts REAL, and the other columns are declared
     * without a type; extra4 to extra10 are never written by this class.
     */
    public static final String KEY_ROWID = "_id",
            KEY_CMP = "company",
            KEY_PMATRIX = "priceMatrix",
            KEY_PGROUP = "priceGroup",
            KEY_CUST = "customer",
            KEY_FDATE = "fromDate",
            KEY_TDATE = "toDate",
            KEY_LOC = "location",
            KEY_ITEM = "itemNumber",
            KEY_UOM = "uom",
            KEY_SQTY = "startQuantity",
            KEY_PRICE = "price",
            KEY_PCLASS = "priceClass",
            KEY_CURRENCY = "currenyCode",
            KEY_DISCRATE = "discountRate",
            KEY_DISCBASE = "discountBase",
            KEY_MARKUP = "markup",
            KEY_MARKUPON = "markupOn",
            KEY_MARKUPTYPE = "markupType",
            KEY_TIMESTAMP = "timeStamp",
            KEY_EXTRA1 = "extra1", KEY_EXTRA2 = "extra2", KEY_EXTRA3 = "extra3", KEY_EXTRA4 = "extra4", KEY_EXTRA5 = "extra5",
            KEY_EXTRA6 = "extra6", KEY_EXTRA7 = "extra7", KEY_EXTRA8 = "extra8", KEY_EXTRA9 = "extra9", KEY_EXTRA10 = "extra10";

    public static final String SQLITE_INDEX1 = "CustPriceIndex";

    /**
     * Database creation SQL statement
     */
    private static final String DATABASE_CREATE = "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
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
            KEY_MARKUPTYPE + "," +
            KEY_TIMESTAMP + ", " +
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
            "UNIQUE (" + KEY_CMP + "," + KEY_PMATRIX + "," + KEY_CURRENCY + "," +
            KEY_PGROUP + "," + KEY_CUST + ","  + KEY_FDATE + "," + KEY_LOC + "," +
            KEY_ITEM + "," + KEY_UOM + "," + KEY_SQTY + ")" +
            ");";

    /**
     * Leads with company, price matrix, currency, item, uom and start quantity, so lookups that
     * fix those values first can use it.
     */
    private static final String DATABASE_INDEX1 = "CREATE INDEX " + SQLITE_INDEX1 +
            " on " + SQLITE_TABLE + " (" +
            KEY_CMP + " ASC," +
            KEY_PMATRIX + " ASC," +
            KEY_CURRENCY + " ASC," +
            KEY_ITEM + " ASC," +
            KEY_UOM + " ASC," +
            KEY_SQTY + " ASC," +
            KEY_FDATE + " ASC," +
            KEY_TDATE + " ASC," +
            KEY_LOC + " ASC," +
            KEY_CUST + " ASC," +
            KEY_PGROUP + " ASC" +
            ");";

    private static final String LOG_TAG = "CustomerPriceListDb";

    /**
     * Set by open; every data method dereferences mDb, so calling one before open throws
     * NullPointerException.
     */
    private MyDatabaseHelper1 mDbHelper;
    private SQLiteDatabase mDb;
    private MyPreferences myPreferences;

    private final Context mCtx;

    /**
     * Touches no database; only the preferences object is created here.
     */
    public CustomerPriceListDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(ctx);
    }
    public static void onCreate(SQLiteDatabase db) {

        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_INDEX1);
    }

    /**
     * Drops the index and then the table, discarding every row, and calls onCreate to rebuild both
     * empty; the version numbers are only logged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);

    }

    /**
     * Opens the writable database.
     *
     * @return this (self reference, allowing this to be chained in an
     * initialization call)
     *
     * @throws android.database.SQLException if the database could be neither opened or created
     */
    public CustomerPriceListDb open() throws SQLException {

        // Each call builds a fresh helper and fetches its writable database; close later closes
        // whichever helper this field holds.
        mDbHelper = new MyDatabaseHelper1(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Lets close run when open was never called and no helper exists yet.
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Delete all rows of the table
     *
     * @return true if deleted, false otherwise
     */
    public boolean deleteAllItems() {

        int doneDelete = 0;
        // A null where clause deletes every row and delete returns the count, so an already empty
        // table yields false.
        doneDelete = mDb.delete(SQLITE_TABLE,  null, null);
        Log.v(LOG_TAG,Integer.toString(doneDelete));
        return doneDelete > 0;

    }

    /**
     * Load price list data from the given JSON reader
     */
    public String loadBulkData(JsonReader jsonReader) {

        String returnResult = "";
        Gson gson = new Gson();

        // Binds 22 placeholders in the listed column order. Because of the table's UNIQUE key, OR
        // REPLACE makes a row with the same company, price matrix, currency, price group,
        // customer, from date, location, item, uom and start quantity overwrite the older one; two
        // rows differing only in price or toDate leave just the later row.
        SQLiteStatement stmtInsert = mDb.compileStatement( "INSERT OR REPLACE into CustPrice(" +
                "company,priceMatrix,priceGroup,customer," +
                "fromDate,toDate,location,itemNumber,uom,startQuantity," +
                "price,priceClass,currenyCode,discountRate,discountBase," +
                "markup,markupOn,markupType," +
                "extra1,extra2,extra3,timeStamp"+
                ") " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        // Counts array elements started, including one that fails mid-bind, and is passed to sync
        // history on both completion and error.
        int processCount = 0;

        try {

            Log.v(LOG_TAG, "Start");

            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // The success flag must precede custPriceList in the object: false stops reading
                // and yields "login", true empties the table, and if it came after the list it
                // would wipe the rows just inserted.
                if (name.equals("success")) {
                    boolean bSuccess = jsonReader.nextBoolean();
                    if (!bSuccess) {
                        returnResult = "login";
                        break;
                    } else {

                        /* Empty CustPrice table before insert */
                        deleteAllItems();

                    }
                } else if (name.equals("custPriceList")) {

                    jsonReader.beginArray();

                    // One transaction covers the whole array, so the rows are committed together
                    // or not at all.
                    mDb.beginTransaction();

                    while (jsonReader.hasNext()) {
                        processCount++;
                        // Gson consumes exactly one array element from the shared reader, leaving
                        // it positioned at the next element.
                        CustPriceList p = gson.fromJson(jsonReader, CustPriceList.class);

                        // SQLiteStatement.bindString throws IllegalArgumentException on a null
                        // value, so any missing string field aborts the load through the catch
                        // block.
                        stmtInsert.bindString(1, p.getCompany());
                        stmtInsert.bindString(2, p.getPrcmatrix());
                        stmtInsert.bindString(3, p.getPrcgroup());
                        stmtInsert.bindString(4, p.getCust());
                        stmtInsert.bindLong(5, p.getFromDate());
                        stmtInsert.bindLong(6, p.getToDate());
                        stmtInsert.bindString(7, p.getLoc());
                        stmtInsert.bindString(8, p.getItem());
                        stmtInsert.bindString(9, p.getUom());
                        stmtInsert.bindDouble(10, p.getSqty());

                        stmtInsert.bindDouble(11, p.getPrice());
                        stmtInsert.bindString(12, p.getPriceclass());
                        stmtInsert.bindString(13, p.getCrcd());
                        stmtInsert.bindDouble(14, p.getDiscRate());
                        stmtInsert.bindString(15, p.getDiscBased());

                        stmtInsert.bindDouble(16, p.getMarkup());
                        stmtInsert.bindString(17, p.getMarkupOn());
                        stmtInsert.bindString(18, p.getMarkupType());

                        // extra1 to extra3 are written as empty strings and timeStamp as the load
                        // time from S2kUtility.
                        stmtInsert.bindString(19, "");
                        stmtInsert.bindString(20, "");
                        stmtInsert.bindString(21, "");
                        stmtInsert.bindString(22, S2kUtility.getCurrentTime());

                        stmtInsert.execute();

                    }

                    // Only marks the transaction; the commit happens in the finally block's
                    // endTransaction.
                    mDb.setTransactionSuccessful();
                    jsonReader.endArray();
                    S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", processCount, false, mCtx);

                } else {
                    // Unknown top-level names are skipped whole, so extra fields in the response
                    // do not break parsing.
                    jsonReader.skipValue();
                }

            }

            jsonReader.endObject();

            jsonReader.close();
            // "true" is set only when the object was read to its end and success was not false.
            if (!"login".equals(returnResult)) {
                returnResult = "true";
            }
            Log.v(LOG_TAG, "Done");
        }
        catch (Exception e) {
            // Any exception, including JSON format errors and bind failures, lands here;
            // returnResult keeps its prior value, normally the empty string, and the price sync
            // flag is cleared.
            Log.w(LOG_TAG, e);
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", processCount, false, mCtx);
            myPreferences.setPriceSyncSuccess(false);
        }

        finally {
            // The transaction is only open if the price list array was reached
            if (mDb.inTransaction()) {
                // Without a prior setTransactionSuccessful this rolls back every row inserted from
                // the array.
                mDb.endTransaction();
            }
            // The compiled statement is released on every path, including the break taken for
            // "login".
            stmtInsert.close();
        }

        return returnResult;

    }
}
