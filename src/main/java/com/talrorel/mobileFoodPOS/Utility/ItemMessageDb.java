/*
 * Caches item messages keyed by company, location, item and sequence, and serves the unexpired
 * ones for an item. loadBulkData reads a JSON array of messages from the reader and upserts them
 * in a single transaction. getItemMessage filters by today's date and orders location-specific
 * messages ahead of general ones. Like the other instance methods, both need open() to have set
 * mDb first.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.Object.ItemMessages;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ItemMessageDb {
    private static final String LOG_TAG = "ItemMessageDb";
    public static final String SQLITE_TABLE = "ItemMessage";
    private final Context mCtx;
    public static final String KEY_ROWID = "_id",
            KEY_CMP = "company",
            KEY_LOCATION = "location",
            KEY_ITEM = "item",
            KEY_MSG = "message",
            KEY_SEQ = "seq",
            KEY_EXPDATE = "expDate",
            KEY_TIMESTAMP = "timeStamp",
            KEY_EXTRA1 = "extra1",
            KEY_EXTRA2 = "extra2",
            KEY_EXTRA3 = "extra3",
            KEY_EXTRA4 = "extra4",
            KEY_EXTRA5 = "extra5",
            KEY_EXTRA6 = "extra6",
            KEY_EXTRA7 = "extra7",
            KEY_EXTRA8 = "extra8",
            KEY_EXTRA9 = "extra9",
            KEY_EXTRA10 = "extra10";
    /**
     * Only seq and expDate have a declared type. INTEGER affinity converts text bound to them into
     * a number when it looks like an integer, and the date comparison in getItemMessage relies on
     * this. The UNIQUE key turns a repeated message for the same company, location, item and seq
     * into a replacement.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists ItemMessage (_id integer PRIMARY KEY autoincrement," +
                    "company," +
                    "location," +
                    "item," +
                    "seq INTEGER," +
                    "message," +
                    "expDate INTEGER," +
                    "timeStamp," +
                    " extra1," +
                    "extra2," +
                    "extra3," +
                    "extra4," +
                    "extra5," +
                    "extra6," +
                    "extra7," +
                    "extra8," +
                    "extra9," +
                    "extra10," +
                    " UNIQUE (company,location,item,seq));";
    private SQLiteDatabase mDb;
    private MyDatabaseHelper mDbHelper;
    private MyPreferences myPreferences;


    public ItemMessageDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(ctx);
    }

    public static void onCreate(SQLiteDatabase database) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
                + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS ItemMessage");
        onCreate(database);
    }

    public ItemMessageDb open() throws SQLException {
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
     * Returns true only when at least one row was deleted.
     */
    public boolean deleteAllItem() {

        int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        return doneDelete > 0;

    }

    /**
     * The returned cursor is already moved to its first row, so a caller reads that row before
     * calling moveToNext. The caller must close the cursor itself.
     */
    public Cursor getAll(String q) throws SQLException {
        Cursor mCursor =
                mDb.rawQuery("Select * from ItemMessage", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;

    }


    /**
     * Expects the reader at the start of an array; returns "True" when the whole array is stored
     * and "" otherwise. Only IOException and IllegalStateException are caught, but the finally
     * block ends the transaction on any exit. Without setTransactionSuccessful, every row of this
     * call is rolled back.
     */
    public String loadBulkData(JsonReader reader) {
        String success = "";
        ItemMessages itemMessages;
        Gson gson = new Gson();

        SQLiteStatement statement = mDb.compileStatement("INSERT OR REPLACE into " +
                "ItemMessage(" +
                "company," +
                "location," +
                "item," +
                "seq," +
                "message," +
                "expDate, " +
                "timeStamp) " +
                "VALUES ( ?,?,?,?,?,?,?)");

        int count = 0;
        mDb.beginTransaction();
        try {
            reader.beginArray();

            while (reader.hasNext()) {
                // Counted before parsing, so the count in an Error report includes the element
                // that failed.
                count++;
                itemMessages = gson.fromJson(reader, ItemMessages.class);
                statement.bindString(1, itemMessages.getCompany());
                statement.bindString(2, itemMessages.getLocation());
                statement.bindString(3, itemMessages.getItem());
                // seq and expDate are bound as text and become integers through column affinity
                // when they hold only digits.
                statement.bindString(4, itemMessages.getSeq());
                statement.bindString(5, itemMessages.getMessage());
                statement.bindString(6, itemMessages.getExpDate());
                statement.bindString(7, S2kUtility.getCurrentTime());

                statement.execute();
            }
            reader.endArray();
            mDb.setTransactionSuccessful();
            success = "True";
            Log.v(LOG_TAG, "Done");
            // Only End is recorded for this table, once the commit has been marked successful.
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", count, false, mCtx);
        } catch (IOException | IllegalStateException w) {
            Log.v(LOG_TAG, "pw001 ItemMessage failed");
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", count, false, mCtx);
            myPreferences.setProductSyncSuccess(false);
            w.printStackTrace();
        } finally {
            mDb.endTransaction();
            statement.close();
        }
        return success;
    }

    /**
     * Returns the unexpired messages of an item for the company, taking both
     * location-specific and location-independent ('') messages.
     */
    public ArrayList<String> getItemMessage(String company, String location,
                                            String item) {
        // The date is inlined as a quoted yyyyMMdd literal. Against the INTEGER column it is
        // compared as a number, and the test is strict, so a message whose expDate equals today is
        // excluded. location DESC puts any non-empty location before '', so for location A its own
        // messages come before the general ones, each group sorted by seq.
        String query = "SELECT message from ItemMessage " +
                "where company=? " +
                "and item=? " +
                "and location in('', ?) " +
                "and '" + getCurrentTime("yyyyMMdd") + "' < expDate order by location DESC " +
                ",seq";
        ArrayList<String> data = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // String.valueOf turns a null argument into the text "null" rather than SQL NULL.
            cursor = mDb.rawQuery(query, new String[]{
                    String.valueOf(company), String.valueOf(item), String.valueOf(location)});
            Log.v(LOG_TAG, query + " Count " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    data.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MSG)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure returns what was collected so far, which may be an empty list.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return data;

    }

    /**
     * Formats the device's current time with the given pattern. Locale.US keeps the digits ASCII
     * whatever the device locale is.
     */
    private String getCurrentTime(String formatString) {
        long now = System.currentTimeMillis();

        SimpleDateFormat completeDateFormatter = new SimpleDateFormat(
                formatString, Locale.US);
        return completeDateFormatter.format(now);
    }

}
