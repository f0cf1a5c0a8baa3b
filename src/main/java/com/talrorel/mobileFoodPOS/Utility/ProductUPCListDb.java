/*
 * Stores product rows keyed by company, item and unit of measure, each with a UPC code and a load
 * time, and bulk-loads them from a JSON stream. The static onCreate and onUpgrade build or rebuild
 * the table on a database passed in. An instance must call open before deleteAllItem or
 * loadBulkData, since both use the database open obtains, and close afterwards. loadBulkData
 * streams records one at a time through a single compiled INSERT OR REPLACE inside one
 * transaction, then reports the outcome to a sync-history service and, on failure, to the
 * preferences.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.Object.ProductUPC;

import java.io.IOException;

public class ProductUPCListDb {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_COMPANY = "company";
    public static final String KEY_ITEM = "item";
    public static final String KEY_UOM = "uom";
    public static final String KEY_UPC = "upc";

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

    private static final String LOG_TAG = "ProductUPCListDb";
    public  static final String SQLITE_TABLE = "ProductUPCList";

    /**
     * Only _id has a declared type; the other columns have none, so SQLite keeps each value as it
     * was bound. The UNIQUE key on company, item and uom is what lets the INSERT OR REPLACE in
     * loadBulkData overwrite a product's earlier row instead of adding a second one.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +

                    KEY_COMPANY + "," +
                    KEY_ITEM + "," +
                    KEY_UOM + "," +
                    KEY_UPC + "," +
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
                    KEY_COMPANY + "," +
                    KEY_ITEM + "," +
                    KEY_UOM + ")"+");";

    private final Context mCtx;
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private MyPreferences myPreferences;

    public ProductUPCListDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(ctx);
    }
    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }
    /**
     * The table and every stored product are dropped and the table is rebuilt empty, so products
     * come back only through a fresh load.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version"
                + oldVersion + "to" + newVersion
                + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS "+ SQLITE_TABLE);
        onCreate(db);
    }
    /**
     * Builds a new helper on each call and keeps its writable database in mDb; deleteAllItem and
     * loadBulkData dereference mDb, so they fail with a NullPointerException if open was never
     * called.
     */
    public ProductUPCListDb open() throws SQLException{
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
    /**
     * Only the helper is closed; if open was never called, this does nothing.
     */
    public void close(){
        if(mDbHelper != null){
            mDbHelper.close();
        }
    }
    public boolean deleteAllItem () {

        // A null where-clause deletes every row; on an already empty table the count is 0, so this
        // returns false.
        int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        return doneDelete > 0;

    }

    /**
     * Expects a top-level JSON array of ProductUPC objects. Returns "True" when the whole array
     * loads and "" after an IOException or a record with a null field.
     */
    public String loadBulkData(JsonReader reader){

        String successful = "";
        int count = 0;
        Gson gson = new Gson();
        // Only the four product fields and the time are written; _id comes from SQLite and extra1
        // to extra10 stay null. Loading the same company, item and uom twice leaves one row, with
        // a new _id.
        final String INSERT_PRODUCT = "INSERT OR REPLACE into " + SQLITE_TABLE +
                "("+KEY_COMPANY+","+
                KEY_ITEM+","+
                KEY_UOM+","+
                KEY_UPC+", "+
                KEY_TIMESTAMP+")" + " VALUES " +
                "(?,?,?,?,?)";
        // Compile the INSERT statement into SQLite. With this object, we can continue to re-use it
        // to insert each new record into the SQLite
        SQLiteStatement insert = mDb.compileStatement(INSERT_PRODUCT);

        try {
            //start a database transaction here
            mDb.beginTransaction();
            // Parse each Json node
            reader.beginArray();
            // Iterate through the jsonData array
            while (reader.hasNext()) {

                // Counted before parsing, so a failure's count includes the failed record: three
                // good records and a bad fourth report 4 in the Error entry.
                count++;
                ProductUPC productUpc = gson.fromJson(reader, ProductUPC.class);

                // Bind each field to it's position in the Insert Statement, index starts with 1
                insert.bindString(1,productUpc.getCompany());
                insert.bindString(2,productUpc.getItem());
                insert.bindString(3,productUpc.getUom());
                insert.bindString(4,productUpc.getUpc());
                // Each row is stamped with the time of the load, not a time taken from the feed.
                insert.bindString(5, S2kUtility.getCurrentTime());

                insert.execute();

            }
            // Success is marked only after the loop, so an exception in any record leaves it
            // unmarked and endTransaction in finally rolls back every row inserted so far.
            mDb.setTransactionSuccessful();
            reader.endArray();
            successful = "True";
            Log.v(LOG_TAG,"Done");
            S2kUtility.startWriteSyncHistoryService("ProductUPCList","End",count,false, this.mCtx);

        } catch (IOException | IllegalArgumentException ex ) {
            S2kUtility.startWriteSyncHistoryService("ProductUPCList","Error",count,false, this.mCtx);
            // A failed load clears the product sync flag; the success path never sets it.
            myPreferences.setProductSyncSuccess(false);
            ex.printStackTrace();
        } finally {
            // Runs on every path, including exceptions not caught above, committing if marked and
            // rolling back otherwise; the statement reused for every record is closed here too.
            mDb.endTransaction();
            insert.close();
        }
        return successful;
    }
}
