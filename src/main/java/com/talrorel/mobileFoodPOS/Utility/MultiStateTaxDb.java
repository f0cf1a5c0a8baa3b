/*
 * Keeps per-company tax rates in the MultiStateTax table, keyed by state, tax sequence, county and
 * two local levels, and looks up a state-level rate. MyDatabaseHelper calls the static onCreate
 * and onUpgrade. An instance must call open before deleteAllItems or getStateTaxRateWithCompany,
 * because open sets both the database handle and the preferences object, and close releases the
 * helper.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MultiStateTaxDb {

    public static final String KEY_CMP = "company";
    public static final String KEY_STATE = "state";
    public static final String KEY_TAXSEQ = "taxSeq";
    public static final String KEY_COUNTY = "county";
    public static final String KEY_LOCAL1 = "local1";
    public static final String KEY_LOCAL2 = "local2";
    public static final String KEY_TAXRATE = "taxRate";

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

    private static final String LOG_TAG = "MultiStateTaxDb";

    public static final String TABLE = "MultiStateTax";

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    private MyPreferences myPre;

    /**
     * Uniqueness spans all six key columns, so two rows may share company, state and taxSeq when
     * county or a local level differs.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    KEY_CMP + " TEXT, " +
                    KEY_STATE + " TEXT, " +
                    KEY_TAXSEQ + " INTEGER, " +
                    KEY_COUNTY + " TEXT, " +
                    KEY_LOCAL1 + " TEXT, " +
                    KEY_LOCAL2 + " TEXT, " +
                    KEY_TAXRATE + " REAL, " +
                    KEY_TIMESTAMP + " TEXT, " +
                    KEY_EXTRA1 + " TEXT, " +
                    KEY_EXTRA2 + " TEXT, " +
                    KEY_EXTRA3 + " TEXT, " +
                    KEY_EXTRA4 + " TEXT, " +
                    KEY_EXTRA5 + " TEXT, " +
                    KEY_EXTRA6 + " TEXT, " +
                    KEY_EXTRA7 + " TEXT, " +
                    KEY_EXTRA8 + " TEXT, " +
                    KEY_EXTRA9 + " TEXT, " +
                    KEY_EXTRA10 + " TEXT, " +
                    "UNIQUE (" + KEY_CMP + ", " + KEY_STATE + ", " + KEY_TAXSEQ + ", " + KEY_COUNTY + ", " + KEY_LOCAL1 + ", " + KEY_LOCAL2 + "))";

    public MultiStateTaxDb(Context context) {
        this.mCtx = context;
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Any version change discards every stored rate and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    // Open
    public MultiStateTaxDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        myPre = new MyPreferences(mCtx);

        return this;
    }

    // Close
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    // Delete all items
    public boolean deleteAllItems() {
        // Removes every row; false means there was nothing to delete.
        int doneDelete = mDb.delete(TABLE, null , null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    /**
     * Returns the taxRate of the first row matching company, state and taxSeq, or 0.0 when none
     * matches or the query fails. County and local columns are not filtered, and with no ORDER BY,
     * the first of several matching rows is whichever SQLite returns first.
     */
    public double getStateTaxRateWithCompany(String company, String state, int taxSeq) {
        Cursor cursor = null;
        double taxRate = 0.0;

        // company and state are bound as parameters while the int taxSeq is concatenated: for
        // company "01", state "OH" and taxSeq 2, the text ends in taxSeq=2 and the arguments are
        // {"01", "OH"}.
        String sqlStatement = "SELECT " + KEY_TAXRATE + " FROM " + TABLE + " WHERE " + KEY_CMP + "=?" +
                " AND " + KEY_STATE + "=? AND " + KEY_TAXSEQ + "=" + taxSeq;
        Log.v(LOG_TAG, sqlStatement);
        try {
            cursor = mDb.rawQuery(sqlStatement, new String[]{company, state});
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the column is absent, and the catch below turns
                // that into the 0.0 default.
                taxRate = cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_TAXRATE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on every path, and skips the close when rawQuery threw and cursor
            // is still null.
            if (cursor!= null && !cursor.isClosed())
                cursor.close();
        }

        return taxRate;

    }

}
