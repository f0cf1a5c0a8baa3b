/*
 * Replaces the OrderGuide table, and through OrderGuidesListDb the OrderGuides table, from one
 * JSON object streamed through Gson's JsonReader. loadBulkData walks the object's keys in order. A
 * true "success" clears OrderGuide, "orderGuides" clears the guide list and hands the same reader
 * to OrderGuidesListDb.loadBulkData, "orderguideItems" inserts each element, and any other key is
 * skipped. A false "success" stops at once with "login"; a full read returns "True" and logs an
 * "End" sync-history entry. open must be called before any method that uses mDb.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.Object.OrderGuide;

import java.io.IOException;

public class OrderGuideDb {
    public static final String SQLITE_TABLE = "OrderGuide";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_GUIDE = "guide";
    public static final String KEY_ITEM = "item";
    public static final String KEY_SEQ = "seq";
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

    private static final String LOG_TAG = "OrderGuideDb";


    /**
     * The UNIQUE key is company, guide, item and seq, so one item can sit in a guide several times
     * under different seq values, and INSERT OR REPLACE overwrites a repeat of all four.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_CMP + "," +
                    KEY_GUIDE + "," +
                    KEY_ITEM + "," +
                    KEY_SEQ + "," +
                    KEY_EXTRA1 + "," +
                    KEY_EXTRA2 + "," +
                    KEY_EXTRA3 + "," +
                    KEY_EXTRA4 + "," +
                    KEY_EXTRA5 + "," +
                    KEY_EXTRA6 + "," +
                    KEY_EXTRA7 + "," +
                    KEY_EXTRA8 + "," +
                    KEY_EXTRA9 + "," +
                    KEY_EXTRA10 + "," +
                    " UNIQUE (" + KEY_CMP + "," + KEY_GUIDE + "," + KEY_ITEM + "," + KEY_SEQ + "));";
    private final Context mCtx;
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private MyPreferences myPreferences;


    public OrderGuideDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(ctx);
    }


    public static void onCreate(SQLiteDatabase db) {

        android.util.Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        android.util.Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to" + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);


    }

    public OrderGuideDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    //delete all
    public boolean deleteAllItem() {
        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        return doneDelete > 0;
    }

    public String loadBulkData(JsonReader reader) {
        String returnString = "";
        int itemCount=0;

        final Gson gson = new Gson();
        // Opened here and closed in finally, so the guide list table is ready when its key is read
        // and is released on every exit, including the early "login" return.
        final OrderGuidesListDb orderGuidesListDb = new OrderGuidesListDb(mCtx);
        orderGuidesListDb.open();

        // Holds the most recently parsed element; each loop pass overwrites it.
        final OrderGuide[] orderGuide = {null};

        SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE + "(" + KEY_CMP + "," + KEY_GUIDE + "," + KEY_ITEM + "," + KEY_SEQ + "," + KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + ") " + "VALUES(?,?,?,?,?,?,?)");
        // Records whether beginTransaction ran, because finally may call endTransaction only for a
        // transaction that was begun; a response without "orderguideItems" never opens one.
        boolean transactionStarted = false;
        try {
            android.util.Log.v(LOG_TAG, "Start");
            reader.beginObject();
            while (reader.hasNext()) {
                String nextName=reader.nextName();
                if (nextName.equals("success")) {
                    boolean success = reader.nextBoolean();
                    if(!success){
                        returnString = "login";
                        return returnString;
                    }
                    // Runs outside the item transaction, so the clear stands even if the item
                    // array later fails and rolls back. It also requires "success" to come before
                    // "orderguideItems" in the stream, or the items just inserted would be
                    // deleted.
                    deleteAllItems();
                } else if (nextName.equals("orderGuides")) {
                    orderGuidesListDb.deleteAllItem();
                    // The nested loader reads the array that follows this key and leaves the
                    // reader just after it; its return value is ignored here.
                    orderGuidesListDb.loadBulkData(reader);
                }else if (nextName.equals("orderguideItems")) {
                    mDb.beginTransaction();
                    transactionStarted = true;
                    reader.beginArray();
                    while (reader.hasNext()) {
                        itemCount++;
                        // Gson reads one array element straight from the reader. A null field
                        // makes bindString throw IllegalArgumentException, which the IOException
                        // catch does not handle, though finally still ends the transaction without
                        // commit and closes everything.
                        orderGuide[0] = gson.fromJson(reader, OrderGuide.class);
                        stmt.bindString(1,orderGuide[0].getCompany());
                        stmt.bindString(2,orderGuide[0].getGuide());
                        stmt.bindString(3,orderGuide[0].getItem());
                        stmt.bindString(4,orderGuide[0].getSeq());
                        stmt.bindString(5,"");
                        stmt.bindString(6,"");
                        stmt.bindString(7,"");
                        stmt.execute();



                    }
                    // Marked successful only after the whole array is inserted; an IOException
                    // partway skips this, so endTransaction in finally discards every item row
                    // from this load.
                    mDb.setTransactionSuccessful();
                    reader.endArray();
            }else{
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            returnString = "True";
            android.util.Log.v(LOG_TAG, "Done loading data." );
            S2kUtility.startWriteSyncHistoryService("OrderGuide", "End", itemCount, false, mCtx);

        } catch (IOException e) {
            android.util.Log.w(LOG_TAG, e);
            S2kUtility.startWriteSyncHistoryService("OrderGuide", "Error", itemCount, false, mCtx);
            myPreferences.setProductSyncSuccess(false);
            e.printStackTrace();

        } finally {
            if (transactionStarted) {
                mDb.endTransaction();
            }
            stmt.close();
            orderGuidesListDb.close();
        }
        return returnString;
    }
    public boolean deleteAllItems() {
        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        android.util.Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

}
