/*
 * Stores mobile payment headers in an SQLite full-text (fts3) table and maps rows to and from
 * Payment objects. open() must run before any query or write, because it sets the shared database
 * handle that every instance method uses, and close() releases the helper afterwards.
 * submitPayment writes each row with an empty status. getPayments, getPayment and dataExists read
 * the rows whose status is still empty, with getDetail turning each cursor row into a Payment.
 * theEnd then stamps those rows "P" with a sync time. The history and daily-summary queries return
 * rows that are either still pending or whose batch id falls inside a day window.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.OpenAR;
import com.talrorel.mobileFoodPOS.Object.Payment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Each instance wraps one database connection taken from its own helper, so every instance needs
 * its own open() and close() pair.
 */
public class OpenARPaymentHeaderDb {

    /*----- Constants ----*/
    private static final String LOG_TAG="OpenARPaymentHeaderDb";
    /**
     * Backs an fts3 virtual table, so columns carry no types or constraints and every value is
     * written and read as text. Rows are addressed by the implicit docid, which the queries expose
     * as _id.
     */
    public static final String FTS_VIRTUAL_TABLE = "MobilePaymentHeader";

    public static final String KEY_ROWID="rowid";
    /**
     * Holds an empty string when submitPayment writes the row and "P" once theEnd has processed
     * it; the pending queries filter on the empty value.
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_USER = "userId";
    /**
     * Filled with the submit time in yyyyMMdd.HH:mm:ss.SSSZ form. Together with company and
     * customer it is the key that getPayment, theEnd and update mode use to find a row.
     */
    public static final String KEY_BATCH = "batchId";
    public static final String KEY_CMP="company";
    public static final String KEY_CUST="customer";
    public static final String KEY_SHIP="shipto";
    public static final String KEY_COMMENTS ="comments";
    public static final String KEY_SIGN ="signature";
    /**
     * Written in a long readable form ("EEEE, MMM d, yyyy hh:mm aaa"), so it is for display, not
     * for sorting; batchId is what the queries order by.
     */
    public static final String KEY_TIME ="timeStamp";
    /**
     * Left empty on insert and set only by theEnd, in the same readable format as the payment
     * time.
     */
    public static final String KEY_STIME ="syncTimeStamp";
    public static final String KEY_PAYTYPE ="paymentType";
    public static final String KEY_CARDTYPE ="cardType";
    public static final String KEY_CARDNUM ="cardNumber";
    public static final String KEY_EXPDATE ="expiryDate";
    public static final String KEY_CHECKNUM ="checkNumber";
    /**
     * Holds a JSON array of OpenAR objects, which getDetail and the daily summary parse back with
     * Gson.
     */
    public static final String KEY_DETAILS ="detailInformation";
    public static final String KEY_TOTAL = "paymentTotal";
    /**
     * Set to the submit day as yyyy/MM/dd. The history and daily-summary filters compare it by
     * exact string equality, so callers must pass the same format.
     */
    public static final String KEY_DATE="date";
    public static final String KEY_SEARCH="searchData";
    public static final String KEY_OVERPAYMENTREF="overPaymentRef";
    public static final String KEY_EXTRA1="extra1";
    public static final String KEY_EXTRA2="extra2";
    public static final String KEY_EXTRA3="extra3";
    public static final String KEY_EXTRA4="extra4";
    public static final String KEY_EXTRA5="extra5";
    public static final String KEY_EXTRA6="extra6";
    public static final String KEY_EXTRA7="extra7";
    public static final String KEY_EXTRA8="extra8";
    public static final String KEY_EXTRA9="extra9";
    public static final String KEY_EXTRA10="extra10";


    /**
     * Database creation sql statement
     */
    private static final String DATABASE_CREATE
            = ""
            +"CREATE VIRTUAL TABLE "+FTS_VIRTUAL_TABLE+" USING fts3("
                +KEY_STATUS+","
                +KEY_USER+","
                +KEY_BATCH+","
                +KEY_CMP+","
                +KEY_CUST+","
                +KEY_SHIP+","
                +KEY_TOTAL+","
                +KEY_COMMENTS+","
                +KEY_SIGN+","
                +KEY_TIME+","
                +KEY_STIME+","
                +KEY_PAYTYPE+","
                +KEY_CARDTYPE+","
                +KEY_CARDNUM+","
                +KEY_EXPDATE+","
                +KEY_CHECKNUM+","
                +KEY_DETAILS+","
                +KEY_DATE+","
                +KEY_SEARCH+","
                +KEY_OVERPAYMENTREF+","
            
                +KEY_EXTRA1+","
                +KEY_EXTRA2+","
                +KEY_EXTRA3+","
                +KEY_EXTRA4+","
                +KEY_EXTRA5+","
                +KEY_EXTRA6+","
                +KEY_EXTRA7+","
                +KEY_EXTRA8+","
                +KEY_EXTRA9+","
                +KEY_EXTRA10
              +");";


    /*--- Members ---*/
    private final Context mCtx;
    /**
     * Stays null until open() is called; close() checks for that.
     */
    private MyDatabaseHelper mDbHelper;
    /**
     * Set by open(); instance methods that query or write read it directly, so calling them before
     * open() fails.
     */
    private SQLiteDatabase mDb;
    /**
     * Only keeps the context; no database is opened until open().
     */
    public OpenARPaymentHeaderDb(Context ctx)
    {
        this.mCtx=ctx;
    }

    /**
     * Creates the payment header table.
     *
     * @param db The database.
     */
    public static void onCreate(SQLiteDatabase db) {
        // The create statement is logged in full before it runs, to help trace schema problems.
        Log.v(LOG_TAG,  DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the payment header table and creates it again, destroying all old data.
     *
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Dropping before onCreate is required, because the create statement has no IF NOT EXISTS
        // clause and would fail on an existing table.
        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(db);
    }

    /* opening the db for reading and writing using the sql helper */
    public OpenARPaymentHeaderDb open() throws SQLException
    {
        // Returns the same instance so a caller can chain, for example new
        // OpenARPaymentHeaderDb(ctx).open().
        mDbHelper=new MyDatabaseHelper(mCtx);
        mDb=mDbHelper.getWritableDatabase();
        return this;
    }

    /* close helper */
    public void close()
    {
        // Safe to call before open(), because it skips the close when no helper exists.
        if(mDbHelper!=null)
            mDbHelper.close();
    }

    /**
     * Removes every row. Returns true only when at least one row was deleted, so an already empty
     * table gives false.
     */
    public boolean deleteAllItems()
    {
        int delete=mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(delete));
        return delete>0;
    }

    /**
     * True when at least one row still has an empty status, meaning it was submitted but not yet
     * marked by theEnd. Any exception is printed and reported as false.
     */
    public boolean dataExists() throws SQLException
    {
        Cursor mCursor=null;
        boolean dataExists=false;
        try
        {
            // Uses distinct on the status column alone, so the cursor holds at most one row. Only
            // whether that row exists matters.
            mCursor=
                    mDb.query(true, FTS_VIRTUAL_TABLE, new String[]
                                    {
                                        KEY_STATUS
                                    },
                            KEY_STATUS+"=?",new String[]
                                    {
                                        ""
                                    },
                            null, null, null, null);

            if(mCursor!=null && mCursor.getCount()>0)
            {
                dataExists=true;

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(mCursor!=null && !mCursor.isClosed()){mCursor.close();}
        }

        return dataExists;
    }

    /**
     * Collects every pending (empty-status) row as a Payment through getDetail. On an exception,
     * the trace is printed and the rows read so far are returned.
     */
    public ArrayList<Payment> getPayments() throws SQLException
    {
        ArrayList<Payment> list=new ArrayList<>();
        Cursor mCursor=null;
        String qry="SELECT docid as _id,"
                +KEY_STATUS+","
                +KEY_USER+","
                +KEY_BATCH+","
                +KEY_CMP+","
                +KEY_CUST+","
                +KEY_SHIP+","
                +KEY_TOTAL+","
                +KEY_COMMENTS+","
                +KEY_SIGN+","
                +KEY_TIME+","
                +KEY_STIME+","
                +KEY_PAYTYPE+","
                +KEY_CARDTYPE+","
                +KEY_CARDNUM+","
                +KEY_EXPDATE+","
                +KEY_CHECKNUM+","
                +KEY_OVERPAYMENTREF+","
                +KEY_DETAILS

                +" from "+FTS_VIRTUAL_TABLE
                +" where "

                +KEY_STATUS+"=''"
                ;

        Log.v(LOG_TAG,qry);

        try
        {
            mCursor=mDb.rawQuery(qry, null);
            // moveToFirst returns false on an empty result, so no rows gives an empty list rather
            // than a cursor error.
            if (mCursor.moveToFirst())
            {
                do
                {
                    list.add(getDetail(mCursor));
                }while(mCursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(mCursor!=null && !mCursor.isClosed()){mCursor.close();}
        }
        return list;
    }

    /**
     * Looks up one row by company, customer and batch id. It returns the first match, or a freshly
     * constructed Payment when nothing matches or the query throws, so callers cannot use null to
     * detect absence.
     */
    public Payment getPayment(String company, String customer, String batchId) throws SQLException
    {
        Cursor mCursor=null;
        Payment p=new Payment();
        String qry="SELECT docid as _id,"
                +KEY_STATUS+","
                +KEY_USER+","
                +KEY_BATCH+","
                +KEY_CMP+","
                +KEY_CUST+","
                +KEY_SHIP+","
                +KEY_TOTAL+","
                +KEY_COMMENTS+","
                +KEY_SIGN+","
                +KEY_TIME+","
                +KEY_STIME+","
                +KEY_PAYTYPE+","
                +KEY_CARDTYPE+","
                +KEY_CARDNUM+","
                +KEY_EXPDATE+","
                +KEY_CHECKNUM+","
                +KEY_OVERPAYMENTREF+","
                +KEY_DETAILS

                +" from "+FTS_VIRTUAL_TABLE
                +" where "
                +KEY_CMP+"=? "
                +"and "
                +KEY_CUST+"=? "
                +"and "
                +KEY_BATCH+"=?"
                ;

        Log.v(LOG_TAG,qry);

        try
        {
            // String.valueOf turns a null argument into the text "null", which then only matches
            // rows that literally hold that word.
            mCursor=mDb.rawQuery(qry, new String[]{
                    String.valueOf(company),
                    String.valueOf(customer),
                    String.valueOf(batchId)
            });
            if (mCursor.moveToFirst())
            {
                p=getDetail(mCursor);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(mCursor!=null && !mCursor.isClosed()){mCursor.close();}
        }
        return p;
    }

    /**
     * Expects the cursor to sit on a row that has every column read below; getColumnIndexOrThrow
     * throws IllegalArgumentException for any that are missing. The date and search columns are
     * not required.
     */
    public Payment getDetail(Cursor row)
    {
        Payment p=new Payment();
        p.setStatus(row.getString(row.getColumnIndexOrThrow(KEY_STATUS)));
        p.setUserId(row.getString(row.getColumnIndexOrThrow(KEY_USER)));
        p.setBatchId(row.getString(row.getColumnIndexOrThrow(KEY_BATCH)));
        // The stored submit time is what becomes the payment date.
        p.setPaymentDate(row.getString(row.getColumnIndexOrThrow(KEY_TIME)));
        p.setSyncTimeStamp(row.getString(row.getColumnIndexOrThrow(KEY_STIME)));
        p.setCompany(row.getString(row.getColumnIndexOrThrow(KEY_CMP)));
        p.setCustomer(row.getString(row.getColumnIndexOrThrow(KEY_CUST)));
        p.setShipto(row.getString(row.getColumnIndexOrThrow(KEY_SHIP)));
        p.setComments(row.getString(row.getColumnIndexOrThrow(KEY_COMMENTS)));
        p.setSignature(row.getString(row.getColumnIndexOrThrow(KEY_SIGN)));
        p.setPaymentType(row.getString(row.getColumnIndexOrThrow(KEY_PAYTYPE)));
        p.setCardType(row.getString(row.getColumnIndexOrThrow(KEY_CARDTYPE)));
        p.setCardNumber(row.getString(row.getColumnIndexOrThrow(KEY_CARDNUM)));
        p.setExpiryDate(row.getString(row.getColumnIndexOrThrow(KEY_EXPDATE)));
        p.setCheckNumber(row.getString(row.getColumnIndexOrThrow(KEY_CHECKNUM)));
        p.setPaymentTotal(row.getString(row.getColumnIndexOrThrow(KEY_TOTAL)));
        p.setOverPaymentRef(row.getString(row.getColumnIndexOrThrow(KEY_OVERPAYMENTREF)));
        String details=row.getString(row.getColumnIndexOrThrow(OpenARPaymentHeaderDb.KEY_DETAILS));
        Gson gSon=new Gson();
        // Gson returns null for a null details string, so the OpenAR list can be null rather than
        // empty.
        ArrayList<OpenAR> list=gSon.fromJson(details, new TypeToken<ArrayList<OpenAR>>(){}.getType());
        p.setOpenARList(list);

        return p;
    }

    /**
     * Returns an open cursor already moved to its first row; the caller owns it and must close it.
     * Rows belong to the given user and are newest batch first.
     */
    public Cursor getPaymentHistory(String user, int limit, String company, String customer, String ship, String date) throws SQLException
    {
        Cursor mCursor=null;
        // The cutoff is formatted like batchId, so plain string comparison acts as a time
        // comparison. For example, limit 7 subtracts 7×86,400,000 = 604,800,000 ms from now, and
        // any batch id at or after that instant passes.
        String dateLimit=getHistoryTime("yyyyMMdd.HH:mm:ss.SSSZ", limit);
        String where="";
        ArrayList<String> whereArgs=new ArrayList<>();
        // A null customer adds no company, customer or ship filter at all; ship narrows results
        // only when a customer is also given.
        if(customer!=null)
        {
            if(ship!=null)
            {
                where=" and "+FTS_VIRTUAL_TABLE+"."+KEY_CMP+"=? "
                     +" and "+FTS_VIRTUAL_TABLE+"."+KEY_CUST+"=? "
                     +" and "+FTS_VIRTUAL_TABLE+"."+KEY_SHIP+"=? ";
                whereArgs.add(String.valueOf(company));
                whereArgs.add(customer);
                whereArgs.add(ship);
            }
            else
            {
                where=" and "+FTS_VIRTUAL_TABLE+"."+KEY_CMP+"=? "
                        +" and "+FTS_VIRTUAL_TABLE+"."+KEY_CUST+"=? ";
                whereArgs.add(String.valueOf(company));
                whereArgs.add(customer);
            }
        }
        // date must not be null, since it is trimmed here. A blank date adds no date filter.
        if(!date.trim().isEmpty())
        {
            where+=" and "+FTS_VIRTUAL_TABLE+"."+KEY_DATE+"=? ";
            whereArgs.add(date);
        }
        // Table-qualified columns are aliased back to their plain key names so
        // getColumnIndexOrThrow can find them by the KEY_ constants.
        String qry="SELECT "+FTS_VIRTUAL_TABLE+".docid as _id,"

                +FTS_VIRTUAL_TABLE+"."+KEY_STATUS+" as "+KEY_STATUS+","
                +KEY_USER+","
                +KEY_COMMENTS+","
                +KEY_SIGN+","
                +KEY_TIME+","
                +KEY_STIME+","
                +KEY_TOTAL+","
                +KEY_PAYTYPE+","
                +KEY_CARDTYPE+","
                +KEY_CARDNUM+","
                +KEY_EXPDATE+","
                +KEY_CHECKNUM+","
                +KEY_DETAILS+","
                +KEY_OVERPAYMENTREF+","
                +FTS_VIRTUAL_TABLE+"."+KEY_BATCH+" as "+KEY_BATCH+","
                +FTS_VIRTUAL_TABLE+"."+KEY_CMP+" as "+KEY_CMP+","
                +FTS_VIRTUAL_TABLE+"."+KEY_CUST+" as "+KEY_CUST+","
                +FTS_VIRTUAL_TABLE+"."+KEY_SHIP+" as "+KEY_SHIP

                +" from "+FTS_VIRTUAL_TABLE
                +" where ("
                +FTS_VIRTUAL_TABLE+"."+KEY_STATUS+""+"='' or "
                + "batchId>='"+dateLimit+"') "
                +"and "+KEY_USER+"=? "
                +where
                +" order by batchId desc"
                ;

        Log.v(LOG_TAG, qry);

        // the user argument comes first in the query, followed by the filter arguments
        ArrayList<String> args=new ArrayList<>();
        // The order must match the placeholders: user first, then company, customer and ship when
        // present, then date.
        args.add(String.valueOf(user));
        args.addAll(whereArgs);

        mCursor=mDb.rawQuery(qry, args.toArray(new String[0]));
        if(mCursor!=null)
        {
            // The move result is ignored, so an empty result still returns a cursor the caller
            // must check.
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Marks each listed payment as processed by setting status "P" and the sync time, matching
     * rows on company, customer and batch id. All rows get the same timestamp, taken once before
     * the loop. The returned string is the unchanged empty qry.
     */
    public String theEnd(ArrayList<Payment> list)
    {
        String qry="";
        String stimeStamp=getCurrentTime("EEEE, MMM d, yyyy hh:mm aaa");

        for(Payment p:list)
        {
            ContentValues args = new ContentValues();
            args.put(KEY_STATUS, "P");
            args.put(KEY_STIME, stimeStamp);
            int itemsUpdated= mDb.update(
                    FTS_VIRTUAL_TABLE,
                    args,
                    KEY_CMP+"=? and "+KEY_CUST+"=? and "+KEY_BATCH+"=?",
                    new String[]{
                            p.getCompany(),
                            p.getCustomer(),
                            p.getBatchId()
                    }
            );
            // A count of zero means no stored row matched that payment's key; it is only logged.
            Log.v(LOG_TAG, "update number of line " + Integer.toString(itemsUpdated));
        }

        return qry;
    }

    /**
     * Writes a payment and returns its batch id, or an empty string if anything throws. In update
     * mode the payment's existing batch id is reused and the old row is replaced; otherwise a new
     * id is made from the current time.
     */
    public String submitPayment(Payment p, boolean updateMode)
    {
        String batchId="";

        String timeStamp=getCurrentTime("EEEE, MMM d, yyyy hh:mm aaa");
        if(!updateMode)
        {
            // The id includes milliseconds and the zone offset, so two submits in the same second
            // still get distinct ids as long as they are at least one millisecond apart.
            batchId=getCurrentTime("yyyyMMdd.HH:mm:ss.SSSZ");
        }
        else
        {
            batchId=p.getBatchId();
        }

        SQLiteStatement insertStmt=null;
        String INSERT="INSERT OR REPLACE into "+FTS_VIRTUAL_TABLE+"("
                +KEY_STATUS+","
                +KEY_USER+","
                +KEY_BATCH+","
                +KEY_CMP+","
                +KEY_CUST+","
                +KEY_SHIP+","
                +KEY_TOTAL+","
                +KEY_COMMENTS+","
                +KEY_SIGN+","
                +KEY_TIME+","
                +KEY_STIME+","
                +KEY_PAYTYPE+","
                +KEY_CARDTYPE+","
                +KEY_CARDNUM+","
                +KEY_EXPDATE+","
                +KEY_CHECKNUM+","
                +KEY_DETAILS+","
                +KEY_DATE+","
                +KEY_SEARCH+","
                +KEY_OVERPAYMENTREF+") "
                +"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
                ;


        try
        {
            // The transaction makes the update-mode delete and the insert succeed or fail
            // together.
            mDb.beginTransaction();
            if(updateMode)
            {
                // No docid is bound in the insert, so an fts3 INSERT OR REPLACE always adds a new
                // row. Deleting the matching row first is what keeps update mode from leaving a
                // duplicate.
                mDb.delete(FTS_VIRTUAL_TABLE,
                        KEY_CMP+"=? and "+KEY_CUST+"=? and "+KEY_BATCH+"=?",
                        new String[]{
                                p.getCompany().trim(),
                                p.getCustomer().trim(),
                                batchId.trim()
                        });
            }
            insertStmt=mDb.compileStatement(INSERT);

            // An empty status marks the row as pending for getPayments and dataExists.
            insertStmt.bindString(1, "");
            // Every trimmed field must be non-null, since trim on a null getter result throws and
            // sends control to the catch.
            insertStmt.bindString(2, p.getUserId().trim());
            insertStmt.bindString(3, batchId.trim());
            insertStmt.bindString(4, p.getCompany().trim());
            insertStmt.bindString(5, p.getCustomer().trim());
            insertStmt.bindString(6, p.getShipto().trim());
            insertStmt.bindString(7, p.getPaymentTotal().trim());
            insertStmt.bindString(8, p.getComments().trim());
            insertStmt.bindString(9, p.getSignature().trim());
            insertStmt.bindString(10, timeStamp.trim());
            insertStmt.bindString(11, "");
            insertStmt.bindString(12, p.getPaymentType().trim());
            insertStmt.bindString(13, p.getCardType().trim());
            insertStmt.bindString(14, p.getCardNumber().trim());
            insertStmt.bindString(15, p.getExpiryDate().trim());
            insertStmt.bindString(16, p.getCheckNumber().trim());
            insertStmt.bindString(17, p.getDetailInformation().trim());
            // Stores the submit day so the daily summary can select by exact date.
            insertStmt.bindString(18, getCurrentTime("yyyy/MM/dd"));
            insertStmt.bindString(19, "");
            insertStmt.bindString(20, p.getOverPaymentRef());


            insertStmt.execute();

            mDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // setTransactionSuccessful was never reached, so endTransaction rolls back any delete,
            // and the caller sees failure as an empty id.
            batchId="";
            Log.w(LOG_TAG, e);
        }
        finally
        {
            if(insertStmt!=null){insertStmt.close();}
            mDb.endTransaction();
        }
        return batchId;
    }

    private String getCurrentTime(String pattern)
    {
        // Locale.US keeps day and month names and digits in English regardless of the device
        // language, so stored strings compare consistently.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        return sdf.format(System.currentTimeMillis());
    }

    private String getHistoryTime(String pattern, int days)
    {
        // The 24L literal forces long arithmetic, so large day counts cannot overflow int before
        // being subtracted.
        long time=days*24L*60L*60L*1000L;//the # of days set
        long history=System.currentTimeMillis()-time;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        return sdf.format(history);
    }

    /**
     * Returns the user's payments for one exact date and payment type, with the same
     * pending-or-recent window as the history query. Only company, total, customer, ship, OpenAR
     * list and overpayment ref are filled in. An exception from the query itself is not caught
     * here.
     */
    public ArrayList<Payment> getPaymentListForDailySummaryPrinting(String user, String date, String paymentType, int limit)
    {
        ArrayList<Payment> list=new ArrayList<>();
        Cursor mCursor=null;
        String dateLimit=getHistoryTime("yyyyMMdd.HH:mm:ss.SSSZ", limit);
        String qry="SELECT "+FTS_VIRTUAL_TABLE+".docid as _id,"

                +FTS_VIRTUAL_TABLE+"."+KEY_STATUS+" as "+KEY_STATUS+","
                +KEY_USER+","
                +KEY_COMMENTS+","
                +KEY_SIGN+","
                +KEY_TIME+","
                +KEY_STIME+","
                +KEY_TOTAL+","
                +KEY_PAYTYPE+","
                +KEY_CARDTYPE+","
                +KEY_CARDNUM+","
                +KEY_EXPDATE+","
                +KEY_CHECKNUM+","
                +KEY_DETAILS+","
                +KEY_OVERPAYMENTREF+","
                +FTS_VIRTUAL_TABLE+"."+KEY_BATCH+" as "+KEY_BATCH+","
                +FTS_VIRTUAL_TABLE+"."+KEY_CMP+" as "+KEY_CMP+","
                +FTS_VIRTUAL_TABLE+"."+KEY_CUST+" as "+KEY_CUST+","
                +FTS_VIRTUAL_TABLE+"."+KEY_SHIP+" as "+KEY_SHIP

                +" FROM "+FTS_VIRTUAL_TABLE
                +" where ("
                +FTS_VIRTUAL_TABLE+"."+KEY_STATUS+""+"='' or batchId>='"+dateLimit+"') "
                +"and "+KEY_USER+"=?"
                +" and "+KEY_DATE+"=?"
                +" AND "+KEY_PAYTYPE+"=?"
                +" order by batchId desc";

        mCursor=mDb.rawQuery(qry, new String[]{
                String.valueOf(user),
                String.valueOf(date),
                String.valueOf(paymentType)
        });
        try {
        // The count check guards the do-while, which would otherwise read from an empty cursor.
        if(mCursor!=null && mCursor.getCount()>0) {
            mCursor.moveToFirst();
            do
            {
                Payment p=new Payment();
                p.setCompany(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CMP)));
                p.setPaymentTotal(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TOTAL)));
                p.setCustomer(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CUST)));
                p.setShipto(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SHIP)));
                String details=mCursor.getString(mCursor.getColumnIndexOrThrow(OpenARPaymentHeaderDb.KEY_DETAILS));
                Gson gSon=new Gson();
                // A null details value yields a null OpenAR list, as in getDetail.
                ArrayList<OpenAR> open=gSon.fromJson(details, new TypeToken<ArrayList<OpenAR>>(){}.getType());
                p.setOpenARList(open);
                p.setOverPaymentRef(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OVERPAYMENTREF)));
                list.add(p);
            }while(mCursor.moveToNext());

        }
        } finally {
            // The cursor is closed even when reading a column throws, and that exception still
            // reaches the caller.
            if(mCursor!=null && !mCursor.isClosed()){mCursor.close();}
        }

        return list;
    }
}
