/*
 * Caches one serialized order-detail string per detail key in a plain SQLite table, in the
 * database that MyDatabaseHelper2 opens. open() must be called first to set mDb. loadBulkData then
 * replaces the entry for a key, and getInquiryDetailInfo reads it back, returning an empty string
 * when none is stored.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class OrderInquiryDetailDb {
    private static final String LOG_TAG = "OrderInquiryDetailDb";
    private SQLiteDatabase mDb;
    private MyDatabaseHelper2 mDbHelper;
    private final Context mCtx;
    public static final String KEY_ORDERDETAIL = "orderDetail";
    public static final String KEY_DETAILKEY="detailKey";
    public static final String KEY_EXTRA1 ="extra1";
    public static final String KEY_EXTRA2 ="extra2";
    public static final String KEY_EXTRA3 ="extra3";
    public static final String KEY_EXTRA4 ="extra4";
    public static final String KEY_EXTRA5 ="extra5";
    public static final String KEY_EXTRA6 ="extra6";
    public static final String KEY_EXTRA7 ="extra7";
    public static final String KEY_EXTRA8 ="extra8";
    public static final String KEY_EXTRA9 ="extra9";
    public static final String KEY_EXTRA10 ="extra10";
    public static final String SQLITE_TABLE = "OrderInquiryDetail";
    /**
     * The columns carry no declared types, and only orderDetail and detailKey are ever written.
     * The UNIQUE detailKey keeps at most one cached detail per key.
     */
    public static final String DATABASE_CREATE=
            "CREATE TABLE if not exists " + SQLITE_TABLE + " ("+
                    KEY_ORDERDETAIL + "," + KEY_DETAILKEY +"," + KEY_EXTRA1 + ","
                    + KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_EXTRA4 + "," + KEY_EXTRA5 + "," + KEY_EXTRA6 + ","
                    + KEY_EXTRA7+","+ KEY_EXTRA8 +","+ KEY_EXTRA9 + "," + KEY_EXTRA10  +"," +
                    " UNIQUE (" + KEY_DETAILKEY +"));";

    public OrderInquiryDetailDb(Context ctx)
    {
        mCtx=ctx;
    }
    public static void onCreate(SQLiteDatabase database) {
        Log.v(LOG_TAG,DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS "+SQLITE_TABLE);
        onCreate(database);
    }
    public OrderInquiryDetailDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper2(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
    public void close() {
        if (mDbHelper!=null)
        {
            mDbHelper.close();
        }
    }
    /**
     * True only when at least one row was removed, so an already empty table gives false.
     */
    public boolean deleteAllItems() {

        int doneOrderDetail=mDb.delete(SQLITE_TABLE, null, null);

        Log.v(LOG_TAG,"delete order inquiry detail "+Integer.toString(doneOrderDetail));

        return doneOrderDetail>0 ;
    }
    /**
     * The row for the key is deleted before the insert, so the cache holds only the latest data
     * for it. Returns "true" whenever it does not throw; bindString throws on a null data or key.
     */
    public String loadBulkData(String data,String detailKey)
    {
        deleteExpiredOrderInquiryDetailData(detailKey);
        SQLiteStatement insertStmt=mDb.compileStatement("INSERT OR REPLACE into "+SQLITE_TABLE+"("+
                KEY_ORDERDETAIL + "," +
                KEY_DETAILKEY  +") "
                + "VALUES(?,?)");

        try {
            insertStmt.bindString(1,data);
            insertStmt.bindString(2,detailKey);

            insertStmt.execute();
        } finally {
            insertStmt.close();
        }

        Log.v(LOG_TAG,"Done");
        return "true";
    }

    /**
     * Returns the stored string for the key, or "" when no row exists. The finally block closes
     * the cursor on both paths.
     */
    public String getInquiryDetailInfo(String detailKey)
    {
        String sql="SELECT "+KEY_ORDERDETAIL + " FROM " +SQLITE_TABLE +
                " WHERE "+KEY_DETAILKEY + "=?";
        Cursor cursor=mDb.rawQuery(sql,new String[]{String.valueOf(detailKey)});
        try {
        if (cursor!=null && cursor.getCount()>0)
            cursor.moveToFirst();
        Log.v(LOG_TAG,"count for detail "+Integer.toString(cursor.getCount()));
        if (cursor.getCount()!=0) {
           return cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDERDETAIL));
        }
        else
            return "";
        } finally {
            if (cursor!=null)
                cursor.close();
        }
    }
    /**
     * Removes the cached detail for one key; a key with no row deletes nothing.
     */
    public void deleteExpiredOrderInquiryDetailData(String key)
    {
        String sql="DELETE FROM "+SQLITE_TABLE+" WHERE "+KEY_DETAILKEY+"=?";
        mDb.execSQL(sql, new Object[]{String.valueOf(key)});
    }

}
