/*
 * Caches a customer's AR history in an SQLite FTS4 virtual table and serves it back for full-text
 * search. The static onCreate and onUpgrade create or rebuild the table on a given database. An
 * instance must call open() before any other method, because that is where mDb is set, and close()
 * when done. loadBulkData parses a JSON payload, deletes the stored rows for the preference
 * company and the payload's customer, and inserts the new rows in one transaction.
 * getARHistoryList returns a cursor of matching rows, newest first, and getARHistoryDetail turns
 * the cursor's current row into an ARHistory.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.ARHistory;
import com.talrorel.mobileFoodPOS.Object.OpenAR;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class ARHistoryDb
{
    /**
     * The same name serves as the table and as the left side of MATCH, where an unqualified term
     * searches every column.
     */
    public static final String FTS_VIRTUAL_TABLE = "ARHistory";
    public static void onCreate(SQLiteDatabase db)
    {
        Log.v(LOG_TAG,DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Upgrading drops the table outright, so all cached history is lost until loadBulkData runs
     * again for each customer.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(db);
    }

    private static final String LOG_TAG = "ARHistoryDb";
    public static final String KEY_COMPANY = "company";
    public static final String KEY_CUSTOMER = "customer";
    public static final String KEY_INV = "invoice";
    public static final String KEY_FILESEQ = "fileSeq";
    public static final String KEY_INVDATE = "invDate";
    public static final String KEY_RECTYPE = "recType";
    public static final String KEY_INVAMT = "invAmt";
    public static final String KEY_PAIDAMT = "paidAmt";
    public static final String KEY_TAXAMT = "taxAmount";
    public static final String KEY_CUSPO = "cuspo";
    public static final String KEY_PAYDATE = "payDate";
    public static final String KEY_ORDERNO = "orderNo";
    public static final String KEY_BACKORD = "bckOrd";
    public static final String KEY_TRANSTYPE = "transType";
    public static final String KEY_SEARCH = "search";
    public static final String KEY_TIMESTAMP= "timeStamp";

    /**
     * All sixteen columns are full-text indexed and the table has no key besides the implicit
     * docid. An insert that supplies no docid has nothing to conflict with, so stale rows must be
     * removed by deletePreviousData before reloading.
     */
    private static final String DATABASE_CREATE = "CREATE VIRTUAL TABLE "+ FTS_VIRTUAL_TABLE + " USING fts4("+KEY_COMPANY+","+KEY_CUSTOMER+","+KEY_INV+","+KEY_FILESEQ+","
            +KEY_INVDATE +","+KEY_RECTYPE+","+KEY_INVAMT+","+KEY_PAIDAMT+","+KEY_TAXAMT+","+KEY_CUSPO+","
            +KEY_PAYDATE+","+KEY_ORDERNO+","+KEY_BACKORD+","+KEY_TRANSTYPE+","+KEY_SEARCH+","+KEY_TIMESTAMP+")";

    private MyDatabaseHelper mDbHelper;
    /**
     * Null until open() runs; every query and load method dereferences it.
     */
    private SQLiteDatabase mDb;
    private final Context mCtx;

    /**
     * Supplies the company used when clearing old rows in loadBulkData.
     */
    private MyPreferences myPre;

    public ARHistoryDb(Context ctx)
    {
        this.mCtx = ctx;
        myPre = new MyPreferences(mCtx);
    }

    /**
     * Builds a new helper on each call and holds the writable database until close().
     */
    public ARHistoryDb open() throws SQLException
    {
        Log.v(LOG_TAG,"open");
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper also closes mDb. The call does nothing if open() never ran.
     */
    public void close()
    {
        if (mDbHelper != null)
            mDbHelper.close();
    }

    /**
     * Removes rows for every company and customer, not just one. The deleted count is only logged.
     */
    public boolean deleteAllItems()
    {
        int i = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.v(LOG_TAG, "delete ar history " + Integer.toString(i));
        return false;
    }

    /**
     * PURPOSE: To store the AR history of a customer in the Db.
     * Deletes the stored rows for the company and customer, then inserts all rows from ARHistoryList.
     * @param json All info is found in this jsonobject.
     * @return "true" on success, an empty string on failure.
     */
    public String loadBulkData(JSONObject json)
    {
        Gson gson= new Gson();
        // Stays empty unless the whole load, including the commit, completes.
        String returnResult = "";
        // Rows are inserted through one compiled statement, rebound for each row.
        String sql = "INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE + "(" + KEY_COMPANY + "," + KEY_CUSTOMER + ","
                + KEY_INV + "," + KEY_FILESEQ + "," + KEY_INVDATE + "," + KEY_RECTYPE + "," + KEY_INVAMT + ","
                + KEY_PAIDAMT +","+KEY_TAXAMT+","+ KEY_CUSPO + "," + KEY_PAYDATE + "," + KEY_ORDERNO + ","
                + KEY_BACKORD + "," + KEY_TRANSTYPE + "," +KEY_SEARCH + "," +KEY_TIMESTAMP+") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // Compiled once and rebound for each row, then closed in the outer finally whether or not
        // the load succeeded.
        SQLiteStatement statement = mDb.compileStatement(sql);

        try
        {
            String tempStr = "";

            // getString throws if the key is missing. The catch below then logs it and the method
            // returns an empty string.
            tempStr = json.getString("openARInfo");
            OpenAR openarObj = gson.fromJson(tempStr, OpenAR.class);
            // A TypeToken carries the generic element type that Gson cannot recover from
            // ArrayList.class alone.
            Type listType = new TypeToken<ArrayList<ARHistory>>(){}.getType();

            tempStr = json.getString("ARHistoryList");
            // If the JSON is the literal null, Gson returns null and the loop below throws. The
            // exception is caught and the method returns an empty string.
            ArrayList<ARHistory> ARHistoryList = gson.fromJson(tempStr,listType);

            //prepare
            String custNo = openarObj.getCustomer();

            //delete
            deletePreviousData(myPre.getCompany(), custNo);

            //insert
            mDb.beginTransaction();
            // Only the inserts are inside this transaction. The delete above has already taken
            // effect on its own.
            try
            {

            // An empty list commits nothing, and the method still returns "true" after clearing
            // the customer's old rows.
            for (ARHistory ar : ARHistoryList)
            {
                // The search column holds the invoice number, then the invoice date reformatted
                // from yyyyMMdd into a weekday name, month abbreviation, day and year. This lets a
                // search by weekday or month word find the row.
                StringBuffer searchPredicate = new StringBuffer();
                searchPredicate.append(ar.getInv()).append(" ").append(S2kUtility.convertDateWithFormat(String.valueOf(ar.getInvDate()), "yyyyMMdd", "EEEE, MMM d, yyyy"));
                // Android's bindString rejects null. A null field in any row aborts the loop,
                // rolls back every insert and yields an empty result.
                statement.bindString(1,ar.getCompany());
                statement.bindString(2,ar.getCustomer());
                statement.bindString(3,ar.getInv());
                statement.bindString(4,ar.getFileSeq());
                statement.bindString(5,ar.getInvDate());
                statement.bindString(6,ar.getRecType());
                statement.bindDouble(7,ar.getInvAmt());
                statement.bindDouble(8,ar.getPaidAmt());
                statement.bindDouble(9,ar.getTaxAmount());
                statement.bindString(10,ar.getCuspo());
                statement.bindString(11,ar.getPayDate());
                statement.bindString(12,ar.getOrderNo());
                statement.bindString(13,ar.getBckOrd());
                statement.bindString(14,ar.getTransType());
                statement.bindString(15,searchPredicate.toString());
                // Taken per row, so rows in one load may carry slightly different timestamps.
                statement.bindString(16,S2kUtility.getCurrentTime());

                // All sixteen parameters are rebound before each execute, so no value leaks from
                // the previous row.
                statement.execute();
            }

            // Reached only if every row executed. Otherwise endTransaction rolls back all inserts
            // of this load.
            mDb.setTransactionSuccessful();
            }
            finally
            {
                mDb.endTransaction();
            }
            // Set only after the transaction has ended successfully.
            returnResult = "true";
        }
        catch (Exception ex)
        {
            // Any parsing, binding or SQL error is logged and swallowed, so callers detect failure
            // only through the empty return value.
            Log.w(LOG_TAG,ex);
        }
        finally
        {
            statement.close();
        }

        return returnResult;
    }

    /**
     * PURPOSE: To get a Cursor containing all items from searchText
     * @param searchText what to be searched; "*" returns all items of the customer.
     * @param company the company to search in.
     * @param customer the customer to search in.
     * @return Cursor containing searched data.
     */
    public Cursor getARHistoryList(String searchText, String company, String customer)
    {
        // characters that break the full-text match are replaced with spaces
        searchText = searchText.trim().replaceAll("-", " ");
        // replaceAll takes a regex, but a double quote and a single quote are plain characters in
        // it. For example, the input 12-34 becomes 12 34, which FTS treats as two terms that must
        // both match.
        searchText = searchText.trim().replaceAll("\"", " ");
        searchText = searchText.trim().replaceAll("'", " ");

        Cursor mCursor = null;
        String query = "";
        String matchExpr = "";

        // With company 01, customer C100 and search text 12 34, the expression is company:01
        // customer:C100 search:12 34*. Space-separated terms are ANDed, and the column filter
        // covers only the term right after it, so 34* prefix-matches any column.
        if (!searchText.trim().equalsIgnoreCase("*")) {
            matchExpr = KEY_COMPANY + ":" + company +
                    " " + KEY_CUSTOMER + ":" + customer +" "+ KEY_SEARCH + ":" + searchText+"*";
        } else {
            matchExpr = KEY_COMPANY + ":" + company +
                    " " + KEY_CUSTOMER + ":" + customer;
        }

        // docid is aliased to _id because Android cursor adapters require an _id column. The
        // search and timeStamp columns are not selected.
        query = "SELECT docid as _id,company,customer,invoice,fileSeq,invDate,recType,invAmt,paidAmt,taxAmount,cuspo," +
                "payDate,orderNo,bckOrd,transType FROM "+FTS_VIRTUAL_TABLE+" WHERE "+FTS_VIRTUAL_TABLE+" MATCH ?";

        // invDate is stored as yyyyMMdd text, so a descending text sort puts the newest invoices
        // first.
        query += " ORDER BY "+ KEY_INVDATE+" DESC";

        //log everything
        Log.v(LOG_TAG, "query is " + query + " [" + matchExpr + "]");

        // The match expression is bound as a parameter, so it cannot alter the SQL statement,
        // though FTS still parses its operators. The caller owns the returned cursor and must
        // close it.
        mCursor = mDb.rawQuery(query, new String[] { matchExpr });

        // The cursor is left on the first row when rows exist, so getARHistoryDetail can read it
        // straight away.
        if ((mCursor != null) && (mCursor.getCount() > 0))
        {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Reads whatever row the cursor is on, so the caller must position it first.
     * getColumnIndexOrThrow throws if the cursor lacks any of these columns, and every one of them
     * is in the select list of getARHistoryList.
     */
    public ARHistory getARHistoryDetail(Cursor cur)
    {
        ARHistory ah = new ARHistory();

        ah.setCompany(cur.getString(cur.getColumnIndexOrThrow(KEY_COMPANY)));
        ah.setCustomer(cur.getString(cur.getColumnIndexOrThrow(KEY_CUSTOMER)));
        ah.setInv(cur.getString(cur.getColumnIndexOrThrow(KEY_INV)));
        ah.setFileSeq(cur.getString(cur.getColumnIndexOrThrow(KEY_FILESEQ)));
        ah.setInvDate(cur.getString(cur.getColumnIndexOrThrow(KEY_INVDATE)));
        ah.setRecType(cur.getString(cur.getColumnIndexOrThrow(KEY_RECTYPE)));
        ah.setInvAmt(cur.getDouble(cur.getColumnIndexOrThrow(KEY_INVAMT)));
        ah.setPaidAmt(cur.getDouble(cur.getColumnIndexOrThrow(KEY_PAIDAMT)));
        ah.setTaxAmount(cur.getDouble(cur.getColumnIndexOrThrow(KEY_TAXAMT)));
        ah.setCuspo(cur.getString(cur.getColumnIndexOrThrow(KEY_CUSPO)));
        ah.setPayDate(cur.getString(cur.getColumnIndexOrThrow(KEY_PAYDATE)));
        ah.setOrderNo(cur.getString(cur.getColumnIndexOrThrow(KEY_ORDERNO)));
        ah.setBckOrd(cur.getString(cur.getColumnIndexOrThrow(KEY_BACKORD)));
        ah.setTransType(cur.getString(cur.getColumnIndexOrThrow(KEY_TRANSTYPE)));

        return ah;
    }

    private void deletePreviousData(String comp, String custNo)
    {
        // Selects every row whose company column contains the company token and whose customer
        // column contains the customer token.
        String matchExpr = KEY_COMPANY + ":" + comp + " " + KEY_CUSTOMER + ":" + custNo;
        String querystr = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE " +FTS_VIRTUAL_TABLE + " MATCH ?";
        // The match expression goes in as a bind argument rather than being spliced into the SQL
        // text.
        mDb.execSQL(querystr, new Object[] { matchExpr });
        Log.v(LOG_TAG, "delete query "+ querystr + " [" + matchExpr + "]");
    }
}
