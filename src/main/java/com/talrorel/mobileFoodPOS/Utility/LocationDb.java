/*
 * Stores location records in the Location table of the shared SQLite database and bulk-loads them
 * from a JSON array. MyDatabaseHelper calls the static onCreate and onUpgrade to build or rebuild
 * the table. An instance must call open before deleteAllItems or loadBulkData, since both use the
 * mDb handle that open sets, and close releases the helper afterwards. Each bulk load also reports
 * its row count and outcome to the sync history service.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.Object.Location;

import java.io.IOException;

public class LocationDb {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_CODE = "locationCode";
    public static final String KEY_DESC = "locationDesc";
    /**
     * Holds "Y" for a truck location and an empty string otherwise, as written by loadBulkData.
     */
    public static final String KEY_ISTRUCK = "isTruck";
    /**
     * The ten extra columns are not named in the loadBulkData insert, so rows loaded there leave
     * them null.
     */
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

    private static final String LOG_TAG = "LocationDb";

    public static final String SQLITE_TABLE = "Location";

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;
    private MyPreferences myPre;

    /**
     * The UNIQUE pair (company, locationCode) lets INSERT OR REPLACE in loadBulkData overwrite an
     * existing location: loading code A1 for company 01 twice leaves one row, holding the later
     * description and timestamp under a newly assigned _id.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists Location (" +
                    "_id integer PRIMARY KEY autoincrement," +
                    "company TEXT, " +
                    "locationCode TEXT, " +
                    "locationDesc TEXT, " +
                    "isTruck TEXT, " +
                    "timeStamp TEXT, " +
                    "extra1 TEXT, " +
                    "extra2 TEXT, " +
                    "extra3 TEXT, " +
                    "extra4 TEXT, " +
                    "extra5 TEXT, " +
                    "extra6 TEXT, " +
                    "extra7 TEXT, " +
                    "extra8 TEXT, " +
                    "extra9 TEXT, " +
                    "extra10 TEXT, " +
                    " UNIQUE (company,locationCode));";

    public LocationDb(Context context) {
        this.mCtx = context;
        myPre = new MyPreferences(this.mCtx);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Every stored location is lost on any version change, and the table comes back empty.
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    // Open
    public LocationDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        // getWritableDatabase creates or upgrades the database file on first use, which is when
        // the static onCreate or onUpgrade above run.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    // Close
    public void close() {
        // mDbHelper is set only in open, so calling close before open does nothing.
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    // Delete all items
    public boolean deleteAllItems() {
        // A null where clause deletes every row and returns the count, so an already empty table
        // yields false.
        int doneDelete = mDb.delete(SQLITE_TABLE, null , null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    public String loadBulkData(JsonReader reader) {
        // Stays empty unless the whole array is read, so callers get "True" only when the load
        // finished.
        String result = "";
        Gson gson = new Gson();
        // Compiled once and rebound for each element, so the loop does no SQL parsing per row.
        SQLiteStatement statement = mDb
                .compileStatement("INSERT OR REPLACE into "
                        + SQLITE_TABLE
                        + " (company,locationCode,locationDesc,isTruck,timeStamp) VALUES (?,?,?,?,?)");

        int rows = 0;
        try {
            rows = 0;
            // All inserts share one transaction: they commit together once it is marked
            // successful, and endTransaction in finally rolls them all back otherwise.
            mDb.beginTransaction();
            reader.beginArray();
            Log.v(LOG_TAG, "Start");
            while (reader.hasNext()) {
                // Counted before parsing, so after a failure rows includes the element that was
                // being read.
                rows++;
                // Gson consumes exactly one array element from the shared reader per call, leaving
                // it positioned for the next hasNext.
                Location location = gson.fromJson(reader, Location.class);
                // bindString rejects null, so a location missing its company, code or name ends
                // the load with an exception.
                statement.bindString(1, location.getCompany());
                statement.bindString(2, location.getCode());
                statement.bindString(3, location.getName());
                statement.bindString(4, location.getTruck()? "Y" : "");
                statement.bindString(5, S2kUtility.getCurrentTime());
                statement.execute();
            }
            mDb.setTransactionSuccessful();
            reader.endArray();
            result = "True";
            Log.v(LOG_TAG, "Done");
            S2kUtility.startWriteSyncHistoryService("Location", "End", rows, false, this.mCtx);
        } catch (IOException e) {
            Log.v(LOG_TAG, "failed");
            Log.w(LOG_TAG, "e.");
            S2kUtility.startWriteSyncHistoryService("Location", "Error", rows, false, this.mCtx);
            myPre.setInventorySyncSuccess(false);
            e.printStackTrace();
        } finally {
            // Runs on every path; without a prior setTransactionSuccessful this undoes all
            // inserts.
            mDb.endTransaction();
            statement.close();
        }
        return result;
    }
}
