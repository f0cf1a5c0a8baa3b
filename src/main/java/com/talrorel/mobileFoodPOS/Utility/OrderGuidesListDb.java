/*
 * Stores order-guide headers (company, customer, guide, type, description) in the OrderGuides
 * table. loadBulkData fills it inside one transaction from a JSON array, reading from a reader
 * already positioned at that array. getOrderGuidesList reads back the rows for the company and
 * customer of the account stored in preferences. open must be called before any method that uses
 * mDb.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.Object.OrderGuidesList;

import java.io.IOException;
import java.util.ArrayList;

public class OrderGuidesListDb {
    public static final String SQLITE_TABLE = "OrderGuides";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_CUST = "customer";
    public static final String KEY_GUIDE = "guide";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DESC = "description";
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

    private static final String LOG_TAG = "OrderGuideListDb";


    /**
     * The UNIQUE key is company, guide and customer, so one guide code is kept once per customer.
     * Two array elements sharing all three leave one row with the later element's type and
     * description, because INSERT OR REPLACE deletes the earlier row.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_CMP + "," +
                    KEY_CUST + "," +
                    KEY_GUIDE + "," +
                    KEY_TYPE + "," +
                    KEY_DESC + "," +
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
                    " UNIQUE (" + KEY_CMP + "," + KEY_GUIDE + "," + KEY_CUST+ "));";
    private final Context mCtx;
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private MyPreferences myPreferences;



    public OrderGuidesListDb(Context ctx) {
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

    public OrderGuidesListDb open() throws SQLException {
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

    /**
     * Expects the reader to sit on the start of an array, not an object, and never closes it, so a
     * caller reading a larger object can carry on after the array. Returns "True" on success and
     * the empty string after a read error.
     */
    public String loadBulkData(JsonReader reader) {
        String returnString = "";
        int itemCount=0;

        final Gson gson = new Gson();

        // Holds the latest parsed element; each pass overwrites it.
        final OrderGuidesList[] orderGuidesList = {null};

        SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE + "(" + KEY_CMP + "," + KEY_CUST + "," + KEY_GUIDE + "," + KEY_TYPE + "," + KEY_DESC + "," + KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + ") " + "VALUES(?,?,?,?,?,?,?,?)");
        // The transaction opens before the try, so the finally block always has one to end.
        mDb.beginTransaction();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                itemCount++;
                    // Gson consumes one element from the reader per pass. bindString throws
                    // IllegalArgumentException on a null field, which is not caught here, but
                    // finally still ends the transaction without commit.
                    orderGuidesList[0] = gson.fromJson(reader, OrderGuidesList.class);
                    stmt.bindString(1,orderGuidesList[0].getCompany());
                    stmt.bindString(2,orderGuidesList[0].getCustomer());
                    stmt.bindString(3,orderGuidesList[0].getGuide());
                    stmt.bindString(4,orderGuidesList[0].getType());
                    stmt.bindString(5,orderGuidesList[0].getDescription());
                    // The first three extra columns are stored as empty strings; the other seven
                    // are not in the insert and stay null.
                    stmt.bindString(6,"");
                    stmt.bindString(7,"");
                    stmt.bindString(8,"");
                    stmt.execute();



            }
            // Committed only after every element is inserted, so an IOException partway leaves
            // none of this call's rows in the table.
            mDb.setTransactionSuccessful();
            reader.endArray();
            returnString = "True";
            android.util.Log.v(LOG_TAG, "Done");
            S2kUtility.startWriteSyncHistoryService("OrderGuides", "End", itemCount, false, mCtx);
        } catch (IOException e) {
            S2kUtility.startWriteSyncHistoryService("OrderGuides", "Error", itemCount, false, mCtx);
            myPreferences.setProductSyncSuccess(false);
            e.printStackTrace();

        } finally {
            mDb.endTransaction();
            stmt.close();
        }
        return returnString;
    }
    /**
     * Runs the same delete as deleteAllItem and also logs the number of rows removed.
     */
    public boolean deleteAllItems() {
        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        android.util.Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    /**
     * Takes the company and customer from the stored account, so the list covers that one customer
     * only. The rows come back in whatever order SQLite returns, since the query has no ORDER BY.
     */
    public ArrayList<OrderGuidesList> getOrderGuidesList() {
        myPreferences.getCompany();
        ArrayList<OrderGuidesList> list = new ArrayList<OrderGuidesList>();

        String sql = "SELECT " + SQLITE_TABLE + "." + KEY_CMP + "," + SQLITE_TABLE + "." + KEY_CUST + "," + SQLITE_TABLE + "." + KEY_GUIDE + "," + SQLITE_TABLE + "." + KEY_TYPE + "," + SQLITE_TABLE + "." + KEY_DESC +
                " FROM " + SQLITE_TABLE + " WHERE "+ SQLITE_TABLE + "."+ KEY_CMP +"=?" +" AND "+ SQLITE_TABLE + "."+ KEY_CUST +"=?" ;

        android.util.Log.v(LOG_TAG, "query is " + sql);
        OrderGuidesList orderGuidesList;
        try {
            Cursor pCursor = mDb.rawQuery(sql, new String[]{String.valueOf(myPreferences.getAccount().getCompany()),
                    String.valueOf(myPreferences.getAccount().getCustomer())});
            // An empty result or a SQLException leaves the returned list empty rather than null.
            if ((pCursor != null) && (pCursor.getCount() > 0)) {
                pCursor.moveToFirst();
                do {
                    orderGuidesList = new OrderGuidesList();

                    orderGuidesList.setCompany(pCursor.getString(pCursor.getColumnIndexOrThrow(OrderGuidesListDb.KEY_CMP)));
                    orderGuidesList.setCustomer(pCursor.getString(pCursor.getColumnIndexOrThrow(OrderGuidesListDb.KEY_CUST)));
                    orderGuidesList.setGuide(pCursor.getString(pCursor.getColumnIndexOrThrow(OrderGuidesListDb.KEY_GUIDE)));
                    orderGuidesList.setType(pCursor.getString(pCursor.getColumnIndexOrThrow(OrderGuidesListDb.KEY_TYPE)));
                    orderGuidesList.setDescription(pCursor.getString(pCursor.getColumnIndexOrThrow(OrderGuidesListDb.KEY_DESC)));

                    list.add(orderGuidesList);

                } while (pCursor.moveToNext());
            }
            if (pCursor != null) {
                pCursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
