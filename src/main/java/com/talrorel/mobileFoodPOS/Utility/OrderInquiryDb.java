/*
 * Keeps a local full-text index of order headers and a table of per-key sync timestamps in the
 * database opened through MyDatabaseHelper2. open() must run before any query or write, because it
 * sets the shared mDb handle that every other instance method uses. loadBulkData streams a JSON
 * response, clears the company, customer and ship-to scope it names, and fills the FTS4 table in
 * one transaction. getOrderInfo then searches that table with an FTS MATCH. updateUserSync,
 * getUserSyncTimeStamp and the expiry pair record when each key and type was last synced and age
 * those records out.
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
import com.talrorel.mobileFoodPOS.Object.OrderInquiryHeader;

public class OrderInquiryDb {
    private static final String LOG_TAG = "OrderInquiryDb";
    /**
     * Null until open() runs; every query and write goes through it.
     */
    private SQLiteDatabase mDb;
    private MyDatabaseHelper2 mDbHelper;
    private final Context mCtx;
    public static final String KEY_ROWID = "_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_USERSYNCKEY = "userSyncKey";
    public static final String KEY_USERID = "userId";
    public static final String KEY_TIMESTAMP = "timeStamp";
    public static final String KEY_PONUMBER="poNumber";
    public static final String KEY_SHIPTONAME="shipToName";
    public static final String KEY_COMPANY="company";
    public static final String KEY_ORDERDATE="orderDate";
    public static final String KEY_PICKDATE="pickDate";
    public static final String KEY_SHIPDATE="shipDate";
    public static final String KEY_ORDNUMBER="ordNumber";
    public static final String KEY_CUSTOMER="customer";
    public static final String KEY_SHIPTO="shipto";
    public static final String KEY_BACKORDCODE = "backOrdCode";
    public static final String KEY_EXTRA1 ="extra1";
    public static final String KEY_EXTRA2 ="extra2";
    public static final String KEY_EXTRA3 ="extra3";
    public static final String KEY_TYPEDESC="typeDescription";
    public static final String KEY_STATUS="status";
    public static final String KEY_STATUSDESC="statusDescription";
    public static final String KEY_ORDERTYPE="orderType";
    public static final String KEY_ORDERTOTAL="orderTotal";
    public static final String KEY_INVOICENO="invoiceNumber";
    public static final String KEY_SEARCH="searchData";
    public static final String KEY_EXTRA4 ="extra4";
    public static final String KEY_EXTRA5 ="extra5";
    public static final String KEY_EXTRA6 ="extra6";
    public static final String KEY_EXTRA7 ="extra7";
    public static final String KEY_EXTRA8 ="extra8";
    public static final String KEY_EXTRA9 ="extra9";
    public static final String KEY_EXTRA10 ="extra10";
    public static final String FTS_VIRTUAL_TABLE = "OrderInquiry";
    public static final String SQLITE_TABLE = "UserSync";
    /**
     * Sync log holding one row per key and type, with the last sync time in epoch milliseconds.
     * The UNIQUE constraint is on the timestamp alone, so an INSERT OR REPLACE whose timestamp
     * equals an existing row's removes that row.
     */
    public static final String DATABASE_CREATE1 =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " ("+
                    KEY_ROWID + " integer PRIMARY KEY ," +
                    KEY_USERID + " TEXT," +
                    KEY_TYPE + " TEXT," +
                    KEY_USERSYNCKEY + " TEXT," +
                    KEY_TIMESTAMP + " INTEGER," +
                    " UNIQUE (" + KEY_TIMESTAMP +"));";
    /**
     * FTS4 columns have no declared types, so values are stored as bound. The extra columns are
     * never written by loadBulkData and stay null.
     */
    private static final String DATABASE_CREATE=
            "CREATE VIRTUAL TABLE "+ FTS_VIRTUAL_TABLE + " USING fts4("+
                    KEY_STATUS + "," + KEY_STATUSDESC+ "," +KEY_ORDERTYPE+","
                    +KEY_TYPEDESC+","+ KEY_COMPANY + "," + KEY_CUSTOMER + "," + KEY_SHIPTO + ","
                    + KEY_ORDNUMBER + ","+ KEY_BACKORDCODE + "," + KEY_PONUMBER + ","+ KEY_SHIPTONAME
                    +"," + KEY_ORDERDATE + ","
                    + KEY_PICKDATE + "," + KEY_SHIPDATE + "," + KEY_SEARCH + "," + KEY_ORDERTOTAL+","+KEY_INVOICENO+"," + KEY_EXTRA1 + ","
                    + KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_EXTRA4 + "," + KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7+","
                    + KEY_EXTRA8 +","+ KEY_EXTRA9 + "," + KEY_EXTRA10 +
                    ")";
    public OrderInquiryDb(Context ctx)
    {
        mCtx=ctx;
    }
    /**
     * The virtual-table statement lacks IF NOT EXISTS, so it must only run when OrderInquiry is
     * absent.
     */
    public static void onCreate(SQLiteDatabase database) {
        Log.v(LOG_TAG,DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE1);
    }

    /**
     * Drops both tables and recreates them, so every cached order header and sync timestamp is
     * lost on any version change; the version numbers are only logged.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS "+FTS_VIRTUAL_TABLE);
        database.execSQL("DROP TABLE IF EXISTS "+SQLITE_TABLE);
        onCreate(database);
    }
    /**
     * Builds a new helper on each call and keeps its writable database in mDb.
     */
    public OrderInquiryDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper2(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
    /**
     * Does nothing if open() was never called.
     */
    public void close() {
        if (mDbHelper!=null)
        {
            mDbHelper.close();
        }
    }
    /**
     * The result is true only when each table lost at least one row, so clearing an already empty
     * sync table returns false even though headers were deleted.
     */
    public boolean deleteAllItems() {

        int doneInt = mDb.delete(SQLITE_TABLE, null, null);
        int doneDocument=mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.v(LOG_TAG,"delete user sync "+Integer.toString(doneInt));
        Log.v(LOG_TAG,"delete inquiry "+Integer.toString(doneDocument));
        return doneInt > 0 &&
                doneDocument>0 ;
    }

    /**
     * Returns "true" when the whole response was read, "login" when it carried success false, and
     * "" when reading or inserting threw. The expected fields are success, company, customerId,
     * shiptoId and orderList; any other field is skipped.
     */
    public String loadBulkData(JsonReader reader)
    {
        String resultValue="";
        Gson gson = new Gson();
        // Compiled once and reused for every order. The 17 named columns line up with the 17
        // placeholders by position, so adding a column means updating both lists and the bind
        // indices below.
        SQLiteStatement insertStmt=mDb.compileStatement("INSERT OR REPLACE into "+FTS_VIRTUAL_TABLE+"("+KEY_STATUS + "," +
                KEY_STATUSDESC+","+KEY_COMPANY+","+KEY_CUSTOMER+","+KEY_SHIPTO+","+KEY_ORDNUMBER+","+KEY_BACKORDCODE+","+KEY_PONUMBER
                +","+KEY_SHIPTONAME+","+KEY_ORDERDATE+","+KEY_PICKDATE+","+KEY_SHIPDATE+","+KEY_ORDERTOTAL+","+KEY_ORDERTYPE+","
                +KEY_TYPEDESC+","+KEY_INVOICENO+","+ KEY_SEARCH+") "
                + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        try
        {
            // These values persist across fields so deletePreviousData can use them. company and
            // customerId must come before shiptoId in the JSON, or the delete runs with empty
            // strings for them.
            String company="";
            String customer="";
            String shipto="";
            Log.v(LOG_TAG,"Start");
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                if (name.equals("success"))
                {
                    // A false flag stops the loop at once. If more fields follow, endObject below
                    // throws and the catch leaves the result as "login". Either way the caller
                    // sees "login"; orders read before the flag stay stored.
                    boolean success = reader.nextBoolean();
                    if (!success)
                    {
                        resultValue = "login";
                        break;
                    }

                }else if (name.equals("company"))
                {
                    company=reader.nextString();
                }else if (name.equals("customerId"))
                {
                    customer=reader.nextString();
                }
                else if (name.equals("shiptoId"))
                {
                    shipto=reader.nextString();
                    // Clears the headers cached for this scope before the new list arrives, so
                    // orders missing from the new response do not linger.
                    deletePreviousData(company,customer,shipto);

                }else if (name.equals("orderList"))
                {
                    reader.beginArray();
                    // One transaction covers the whole list. If any item fails, endTransaction
                    // without setTransactionSuccessful rolls back every insert from this list, but
                    // the earlier scope delete ran outside it and stays.
                    mDb.beginTransaction();
                    try {
                    while (reader.hasNext()) {
                        // Gson reads one element straight from the stream, so the array is never
                        // held in memory at once.
                        OrderInquiryHeader item = gson.fromJson(reader, OrderInquiryHeader.class);
                        // Builds the free-text column that searches hit: order number, type, PO
                        // number, status, invoice number, and the order date rewritten from
                        // yyyyMMdd into a spelled-out weekday, month, day and year form.
                        String searchData=item.getOrderNo()+" "+item.getTypeDescription()+" "+item.getPoNumber()+" "+item.getStatusDescription()+" "
                                +item.getInvoiceNo()+" "+S2kUtility.convertDateWithFormat(String.valueOf(item.getOrderDate()),"yyyyMMdd",
                                                    "EEEE, MMM dd, yyyy" );
                        // bindString rejects null, so a null string field from the JSON throws
                        // here and aborts the whole list.
                        insertStmt.bindString(1,item.getStatus());
                        insertStmt.bindString(2, item.getStatusDescription());
                        insertStmt.bindString(3, item.getCompany());
                        insertStmt.bindString(4, item.getCustomer());
                        insertStmt.bindString(5, item.getShipto());
                        insertStmt.bindString(6, String.valueOf(item.getOrderNo()));
                        insertStmt.bindString(7, String.valueOf(item.getBackOrderCode()));
                        insertStmt.bindString(8, item.getPoNumber());
                        insertStmt.bindString(9, item.getShiptoName());
                        insertStmt.bindString(10, String.valueOf(item.getOrderDate()));
                        insertStmt.bindString(11, String.valueOf(item.getPickDate()));
                        insertStmt.bindString(12, String.valueOf(item.getShipDate()));
                        insertStmt.bindDouble(13, item.getOrderTotal());
                        insertStmt.bindString(14, item.getType());
                        insertStmt.bindString(15, item.getTypeDescription());
                        // Bound as a double, so the invoice number is stored as a real value, like
                        // the order total at 13.
                        insertStmt.bindDouble(16,item.getInvoiceNo());
                        insertStmt.bindString(17,searchData);
                        insertStmt.execute();

                    }
                    mDb.setTransactionSuccessful();
                    } finally {
                        mDb.endTransaction();
                    }
                    reader.endArray();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            // Any result other than "login" at this point means the object was read to its end.
            if (!resultValue.equals("login")) {
                resultValue="true";
            }
            Log.v(LOG_TAG,"Done");
        }catch (Exception e)
        {
            // Any failure, including malformed JSON or a rolled-back insert, is only logged, and
            // the method then returns the empty string.
            Log.w(LOG_TAG, e);
        }
        finally
        {
            // Runs on every path, including the login break and exceptions, so the compiled
            // statement is released.
            insertStmt.close();
        }
        return resultValue;
    }
    private void deletePreviousData(String company,String customer,String shipto)
    {
        // Builds an FTS query with column filters. For example, company 01, customer 500 and
        // ship-to 2 give "company:01 customer:500 shipto:2"; the terms are ANDed, so only rows
        // matching all three are deleted.
        String match="company:"+company +" customer:"+customer+" shipto:"+shipto;
        String sql= "DELETE FROM "+ FTS_VIRTUAL_TABLE+" WHERE "+FTS_VIRTUAL_TABLE+" MATCH ?";
        mDb.execSQL(sql, new Object[]{match});
        Log.v(LOG_TAG,"delete query "+sql);

    }
    /**
     * Returns the stored timestamp for the key and type, or -1 when no row matches or the query
     * throws. The first row the cursor returns wins.
     */
    public long getUserSyncTimeStamp(String orderId,String type)
    {
        long timeStamp=-1;
        String query="SELECT * FROM "+SQLITE_TABLE +
                " WHERE "+ KEY_USERSYNCKEY+"=? AND "+KEY_TYPE+"=?";
        Log.v(LOG_TAG, query);
        try {
            Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(orderId), String.valueOf(type)});

            if (cursor != null && cursor.moveToFirst()) {
                timeStamp = cursor.getLong(cursor.getColumnIndexOrThrow(OrderInquiryDb.KEY_TIMESTAMP));

            }
            if (cursor != null) {
                cursor.close();
            }
        }catch (SQLException e)
        {
            e.printStackTrace();
        }
        return timeStamp;
    }

    public void updateUserSync(String userId,String key,String type)
    {
        long timeStamp=getUserSyncTimeStamp(key,type);
        Log.v(LOG_TAG,"getUserSyncTimeStamp = "+timeStamp);
        if (timeStamp!=-1) {
            // The time is spliced in as a quoted literal; the column's INTEGER affinity stores it
            // as a number.
            String sql = "Update " + SQLITE_TABLE + " set " + OrderInquiryDb.KEY_TIMESTAMP + "='" + System.currentTimeMillis() +
                    "' WHERE " + OrderInquiryDb.KEY_USERSYNCKEY + "=? and "+KEY_TYPE+"=?";
            mDb.execSQL(sql, new Object[]{String.valueOf(key), String.valueOf(type)});
        }else
        {
            Log.v(LOG_TAG,"Insert updateUserSync "+key +" "+type);
            try {
                // userId is written only on this insert path; the update branch leaves it
                // unchanged.
                SQLiteStatement insertStmt = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE + "(" + KEY_USERID + ","
                        + KEY_TYPE + "," + KEY_USERSYNCKEY + "," + KEY_TIMESTAMP + ") "
                        + "VALUES(?,?,?,?)");
                insertStmt.bindString(1, userId);
                insertStmt.bindString(2, type);
                insertStmt.bindString(3, key);
                insertStmt.bindLong(4, System.currentTimeMillis());
                insertStmt.execute();
                insertStmt.close();
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
            }
        }
    }
    /**
     * Returns a cursor already moved to its first row, or past the end when nothing matches; the
     * caller must close it. A search text of "*" drops the free-text filter and lists every order
     * for the company and customer.
     */
    public Cursor getOrderInfo(String values,String company,String customer,String shipto,boolean isQuotes)
    {
        // Hyphens and both kinds of quote become spaces, which keeps them from being read as FTS
        // NOT or phrase syntax. For example, "12-34" becomes "12 34".
        values=values.trim().replaceAll("-"," ").trim().replaceAll("\"", " ")
                .trim().replaceAll("'"," ");
        // Only the first search word gets the searchData prefix. Later words, such as 34 in
        // "searchData:12 34", may match any column.
        String match="company:"+company +" customer:"+customer+
                (!values.trim().equalsIgnoreCase("*") ? " searchData:"+values : "");
        // Ship-to is filtered with exact equality on the column rather than through MATCH, and
        // only when it is non-blank. The args array then grows to fill the extra placeholder.
        boolean hasShipto=!shipto.trim().isEmpty();
        // docid is aliased to _id, the column name Android cursor adapters require. Quotes are
        // selected by orderType equal to the literal Q.
        String query="SELECT "+ FTS_VIRTUAL_TABLE+".docid as _id,status,statusDescription,orderType," +
                "typeDescription,company,customer,shipto,ordNumber,backOrdCode,poNumber,shipToName,orderDate," +
                "pickDate,shipDate,invoiceNumber,orderTotal FROM "+FTS_VIRTUAL_TABLE+" WHERE "+
                FTS_VIRTUAL_TABLE+" MATCH ?"
+(hasShipto ? " and shipto=?" : "")+ (isQuotes ? " and " +KEY_ORDERTYPE+"='Q'" : "");
        String[] args=hasShipto ? new String[]{match,shipto} : new String[]{match};
        Log.v(LOG_TAG,"query is "+query);
        Cursor cursor=mDb.rawQuery(query, args);
        if (cursor!=null)
        {
            cursor.moveToFirst();

        }
        return cursor;

    }
    /**
     * Returns a cursor over the keys of getOrderDetails sync rows last updated more than thirty
     * days ago, moved to its first row; the caller closes it.
     */
    public Cursor getExpiredUserSyncData()
    {
        long currentTime=System.currentTimeMillis();
        // 30 days × 86,400,000 ms per day = 2,592,000,000 ms. This exceeds int range, so the L
        // suffix is required.
        long thirtyDayMillis=2592000000L;
        String query="SELECT "+KEY_USERSYNCKEY +
                " FROM "+SQLITE_TABLE +" WHERE "+ KEY_TYPE+"='getOrderDetails' and "+KEY_TIMESTAMP+"<'"+(currentTime - thirtyDayMillis)
                +"'";
        Cursor cursor=mDb.rawQuery(query,null);
        if (cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * String.valueOf turns a null key into the text "null" rather than binding NULL.
     */
    public void deleteExpiredUserSyncData(String key,String type)
    {
        String sql="DELETE FROM "+SQLITE_TABLE+" WHERE "+KEY_USERSYNCKEY+"=? and "+KEY_TYPE+"=?";
       Log.v(LOG_TAG,"delete "+sql);
        mDb.execSQL(sql, new Object[]{String.valueOf(key), String.valueOf(type)});
    }

}
