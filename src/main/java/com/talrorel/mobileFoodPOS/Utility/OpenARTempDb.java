/*
 * Stages per-invoice payment amounts for a company and customer in the OpenARTemp table and
 * applies them to the OpenAR table. Rows are keyed by company, customer, invoice number, file
 * sequence and invoice date. submitOpenARPayment adds or overwrites one row, deleteOpenARPayment
 * removes one, and the two bulk deletes clear a customer's rows. updateCurrentAmt matches each
 * staged row to its OpenAR invoice by those five values, and getSelectedInvoices returns the
 * staged rows as a cursor. Every instance method uses mDb, so open must be called first and close
 * when done.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.talrorel.mobileFoodPOS.Object.OpenAR;
import com.talrorel.mobileFoodPOS.Object.Payment;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class OpenARTempDb {
    public static final String SQLITE_TABLE = "OpenARTemp";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_CUST = "customer";
    public static final String KEY_INVOICE = "invoiceNo";
    public static final String KEY_FILESEQ = "fileSeq";
    public static final String KEY_INVDATE = "invoiceDate";
    public static final String KEY_CURRAMT = "currAmount";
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

    private static final String LOG_TAG = "OpenARTempDb";
    /**
     * Locale.US symbols keep '.' as the decimal separator whatever the device locale, and the
     * constructor sets HALF_UP rounding, so 7.5 is written as "7.50" and 3 as "3.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));


    /**
     * Columns carry no declared type, so values keep the type they were bound with. The UNIQUE
     * constraint over the five key columns is what lets INSERT OR REPLACE overwrite an existing
     * row instead of adding a second one.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_CMP + "," +
                    KEY_CUST + "," +
                    KEY_INVOICE + "," +
                    KEY_FILESEQ + "," +
                    KEY_INVDATE + "," +
                    KEY_CURRAMT + "," +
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

                    " UNIQUE (" + KEY_CMP + "," + KEY_CUST + "," + KEY_INVOICE + "," + KEY_INVDATE + "," + KEY_FILESEQ + "));";
    private final Context mCtx;
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private MyPreferences myPreferences;


    public OpenARTempDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(ctx);
        df.setRoundingMode(RoundingMode.HALF_UP);
    }


    /**
     * The caller passes in the database, and IF NOT EXISTS means a repeated call leaves an
     * existing table and its rows in place.
     */
    public static void onCreate(SQLiteDatabase db) {
        android.util.Log.v(LOG_TAG, "enter into the onCreate OpenReceivableDb");
        android.util.Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the table and recreates it empty, so every staged amount is lost on upgrade, whatever
     * the two version numbers are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        android.util.Log.v(LOG_TAG, "Upgrading database from version " + oldVersion
                + " to " + newVersion
                + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    /**
     * Each call builds a new helper and replaces mDb; returning this lets a query be chained
     * straight after open().
     */
    public OpenARTempDb open() throws SQLException {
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
     * Binds the amount as a double, so updateCurrentAmt can read it back with getDouble. A row
     * with the same five key values is deleted and reinserted, so it gets a new _id and the latest
     * amount wins.
     */
    public void submitOpenARPayment(OpenAR openA) {

        SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE + "(" +
                KEY_CMP + "," +
                KEY_CUST + "," +
                KEY_INVOICE + "," +
                KEY_FILESEQ + "," +
                KEY_INVDATE + "," +
                KEY_CURRAMT + ") " +
                "VALUES(?,?,?,?,?,?)");
        try {
            // The single insert runs in its own transaction. If anything throws, the exception is
            // only logged, setTransactionSuccessful is skipped and endTransaction rolls the insert
            // back, so the caller sees no error. bindString throws on a null value, which lands in
            // the same catch.
            mDb.beginTransaction();

            stmt.bindString(1, openA.getCompany());
            stmt.bindString(2, openA.getCustomer());
            stmt.bindString(3, openA.getInv());
            stmt.bindString(4, openA.getFileSeq());
            stmt.bindString(5, openA.getInvDate());
            stmt.bindDouble(6, (openA.getCurrentAmount()));
            stmt.execute();

            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            android.util.Log.w(LOG_TAG, ex);
        } finally {
            // The finally block runs on both paths, releasing the compiled statement and closing
            // the transaction that beginTransaction opened.
            stmt.close();
            mDb.endTransaction();
        }
    }


    // Caps each selected invoice amount at the invoice's due amount; removes temp rows whose invoice no longer exists.
    public void updateCurrentAmt(String cmp, String cust) {

        String sql = "Select * from OpenARTemp WHERE company=? AND customer=?";
        Cursor pCursor = mDb.rawQuery(sql, new String[]{String.valueOf(cmp), String.valueOf(cust)});
        // The count check skips moveToFirst and the loop on an empty result; otherwise the
        // do-while would read a row that isn't there.
        if ((pCursor != null) && (pCursor.getCount() > 0)) {
            pCursor.moveToFirst();
            do {


                String invoiceNo = pCursor.getString(pCursor.getColumnIndexOrThrow(OpenARTempDb.KEY_INVOICE));
                String fileSeq = pCursor.getString(pCursor.getColumnIndexOrThrow(OpenARTempDb.KEY_FILESEQ));
                String invoiceDate = pCursor.getString(pCursor.getColumnIndexOrThrow(OpenARTempDb.KEY_INVDATE));
                Double currAmount = pCursor.getDouble(pCursor.getColumnIndexOrThrow(OpenARTempDb.KEY_CURRAMT));


                // Looks up the OpenAR invoice with the same five key values as the staged row; if
                // several match, the first is used.
                String sql4 = "SELECT dueAmount FROM OpenAR" +
                        " WHERE OpenAR.company=? AND OpenAR.customer=? AND OpenAR.invoiceNo=? AND OpenAR.fileSeq=? AND OpenAR.invoiceDate=? ";
                Cursor pCursor4 = mDb.rawQuery(sql4, new String[]{String.valueOf(cmp), String.valueOf(cust),
                        String.valueOf(invoiceNo), String.valueOf(fileSeq), String.valueOf(invoiceDate)});

                if ((pCursor4 != null) && (pCursor4.getCount() > 0)) {
                    pCursor4.moveToFirst();
                    Double dueAmt = pCursor4.getDouble(pCursor4.getColumnIndexOrThrow("dueAmount"));

                    // Writes the smaller of staged and due into OpenAR.selectedAmount. Staged
                    // 120.00 against due 100.00 selects "100.00", and staged 80.00 selects "80.00",
                    // in OpenARDb's "0.00" form; the temp row keeps its own staged amount.
                    if (dueAmt >= currAmount) {
                        final String ExecuteSQL2 = "UPDATE OpenAR SET selectedAmount=?" +
                                " WHERE OpenAR.company=? AND OpenAR.customer=? AND OpenAR.invoiceNo=? AND OpenAR.fileSeq=? AND OpenAR.invoiceDate=? ";
                        mDb.execSQL(ExecuteSQL2, new Object[]{df.format(currAmount), cmp, cust, invoiceNo, fileSeq, invoiceDate});
                    } else {
                        final String ExecuteSQL2 = "UPDATE OpenAR SET selectedAmount=?" +
                                " WHERE OpenAR.company=? AND OpenAR.customer=? AND OpenAR.invoiceNo=? AND OpenAR.fileSeq=? AND OpenAR.invoiceDate=? ";
                        mDb.execSQL(ExecuteSQL2, new Object[]{df.format(dueAmt), cmp, cust, invoiceNo, fileSeq, invoiceDate});
                    }
                } else {

                    // Matching on all five key columns removes only this staged row and keeps the
                    // customer's other staged rows.
                    final String ExecuteSQL3 = "DELETE" +
                            " FROM " + OpenARTempDb.SQLITE_TABLE +
                            " WHERE " + OpenARTempDb.KEY_CMP + "=?" + " AND " + OpenARTempDb.KEY_CUST + "=?" + " AND "
                            + OpenARTempDb.KEY_INVOICE + "=?" + " AND "
                            + OpenARTempDb.KEY_FILESEQ + "=?" + " AND " + OpenARTempDb.KEY_INVDATE + "=?";
                    mDb.execSQL(ExecuteSQL3, new Object[]{cmp, cust, invoiceNo, fileSeq, invoiceDate});
                }
                // The inner cursor is closed on each pass, whether the invoice was found or not,
                // so at most one lookup cursor is open at a time.
                if (pCursor4 != null) {
                    pCursor4.close();
                }
            } while (pCursor.moveToNext());

        }
        if (pCursor != null) {
            pCursor.close();
        }


    }

    /**
     * Deletes by company and customer only, so each payment clears every staged invoice of its
     * customer, not a single invoice. Payments that share a customer just repeat a delete that
     * finds nothing, and an empty list deletes nothing.
     */
    public void deleteRecord(ArrayList<Payment> listPayment) {
        for (Payment payment : listPayment) {
            final String ExecuteSQL4 = "DELETE" +
                    " FROM " + OpenARTempDb.SQLITE_TABLE +
                    " WHERE " + OpenARTempDb.KEY_CMP + "=?" + " AND " + OpenARTempDb.KEY_CUST + "=?";
            mDb.execSQL(ExecuteSQL4, new Object[]{payment.getCompany(), payment.getCustomer()});
        }
    }

    /**
     * Removes all staged rows for one company and customer, the same delete deleteRecord runs per
     * payment.
     */
    public void deleteCurrentRecord(String cmp, String cust) {

        final String ExecuteSQL4 = "DELETE" +
                " FROM " + OpenARTempDb.SQLITE_TABLE +
                " WHERE " + OpenARTempDb.KEY_CMP + "=?" + " AND " + OpenARTempDb.KEY_CUST + "=?";
        mDb.execSQL(ExecuteSQL4, new Object[]{cmp, cust});

    }


    /**
     * Matches the full five-column UNIQUE key, so it removes at most one row.
     */
    public void deleteOpenARPayment(OpenAR openA) {

        final String ExecuteSQL4 = "DELETE" +
                " FROM " + OpenARTempDb.SQLITE_TABLE +
                " WHERE " + OpenARTempDb.KEY_CMP + "=?" + " AND " + OpenARTempDb.KEY_CUST + "=?" + " AND "
                + OpenARTempDb.KEY_INVOICE + "=?" + " AND "
                + OpenARTempDb.KEY_FILESEQ + "=?" + " AND " + OpenARTempDb.KEY_INVDATE + "=?";
        mDb.execSQL(ExecuteSQL4, new Object[]{openA.getCompany(), openA.getCustomer(), openA.getInv(),
                openA.getFileSeq(), openA.getInvDate()});
    }


    public Cursor getSelectedInvoices(String company, String customer) {
        // Keeps a column named _id, the name Android's CursorAdapter requires.
        String getAllItemsQuery = "SELECT " + KEY_ROWID + " as _id" + "," + KEY_CMP + "," + KEY_CUST + "," + KEY_INVOICE + "," + KEY_FILESEQ + "," + KEY_INVDATE + "," + KEY_CURRAMT + " from " + OpenARTempDb.SQLITE_TABLE + " where " + OpenARTempDb.KEY_CMP + "=?" + " and " + OpenARTempDb.KEY_CUST + "=?";

        // Rows sort by invoice date ascending and, within one date, by invoice number descending.
        // Both compare the stored strings, so dates sort in date order only if their text order
        // matches it.
        String sortingOrder = " order by " + OpenARTempDb.KEY_INVDATE + " asc, "
                + OpenARTempDb.KEY_INVOICE + " desc ";
        getAllItemsQuery = getAllItemsQuery + sortingOrder;
        android.util.Log.v(LOG_TAG, getAllItemsQuery);
        Cursor pCur = mDb.rawQuery(getAllItemsQuery, new String[]{String.valueOf(company), String.valueOf(customer)});
        // The cursor is returned already on its first row, or past the end if it is empty; the
        // caller owns it and must close it.
        if (pCur != null) {
            pCur.moveToFirst();
        }


        return pCur;
    }


}
