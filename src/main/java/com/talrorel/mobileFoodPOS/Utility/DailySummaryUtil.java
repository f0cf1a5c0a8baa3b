/*
 * Builds per-day activity summaries for the current user from the local order, payment and deposit
 * tables. After openDatabase, dailySummaryListConstructor walks back over 15 dates, and for each
 * one addToSummaryListByDate runs aggregate queries through the three get*HistoryResult methods
 * and fills a DailySummary. Results accumulate in summaryArrayList, read through
 * getSummaryArrayList, and the user id from preferences filters every query.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talrorel.mobileFoodPOS.Object.DailySummary;
import com.talrorel.mobileFoodPOS.Object.DailySummaryResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DailySummaryUtil {

    private MyPreferences myPre;
    private Context myContext;

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Dates are matched as text, so stored dailySummaryDate and date values must use this same
     * yyyy/MM/dd pattern to be found.
     */
    private SimpleDateFormat df;

    /**
     * Never cleared, so each call of dailySummaryListConstructor appends a further set of entries.
     */
    private ArrayList<DailySummary> summaryArrayList= new ArrayList<>();

    public DailySummaryUtil(Context context) {

        myPre = new MyPreferences(context);
        myContext=context;
        df = new SimpleDateFormat("yyyy/MM/dd");

    }

    /**Database***/
    public void openDatabase() throws SQLException {

        // Must run before dailySummaryListConstructor or any get*HistoryResult method, since they
        // all query mDb.
        mDbHelper = new MyDatabaseHelper(myContext);
        mDb = mDbHelper.getWritableDatabase();

    }
    public void closeDatabase() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Adds at most 15 entries, newest first, because days with nothing to show are dropped.
     */
    public void dailySummaryListConstructor() {


        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date());

        // Today and the 14 days before it, one day back per step
        for(int i =0; i<=14; i++){

            // Skipping the shift when i is 0 keeps today as the first date; after the last step
            // the calendar sits 14 days back.
            if (i > 0) calendar1.add(Calendar.DATE, -1);
            addToSummaryListByDate(df.format(calendar1.getTime()));

        }

    }

    public ArrayList<DailySummary> getSummaryArrayList() {
        return summaryArrayList;
    }

    /**
     * Each result is applied only when its count is above zero, so fields for absent kinds keep
     * whatever defaults DailySummary has.
     */
    private void addToSummaryListByDate(String dateString) {

        DailySummary dailySummary = new DailySummary();

        // Turns true only for orders, quotes, returns or a Cash, Check or CCard payment; a day
        // with only deposits, or only payments of another type, is left out.
        boolean showList=false;

        DailySummaryResult orderResult=getOrderHistoryResult("O",dateString);
        if(orderResult.getExist()){
            dailySummary.setOrderCount(orderResult.getCount());
            dailySummary.setOrderAmount(orderResult.getTotal());
            showList=true;
        }

        DailySummaryResult quoteResult=getOrderHistoryResult("Q",dateString);
        if(quoteResult.getExist()){
            dailySummary.setQuoteCount(quoteResult.getCount());
            dailySummary.setQuoteAmount(quoteResult.getTotal());
            showList=true;
        }

        DailySummaryResult returnResult=getOrderHistoryResult("R",dateString);
        if(returnResult.getExist()){
            dailySummary.setReturnCount(returnResult.getCount());
            dailySummary.setReturnAmount(returnResult.getTotal());
            showList=true;
        }

        DailySummaryResult paymentCashResult=getPaymentHistoryResult("Cash",dateString);
        if(paymentCashResult.getExist()){
            dailySummary.setCashAmount(paymentCashResult.getTotal());
            showList=true;
        }
        DailySummaryResult paymentCheckResult=getPaymentHistoryResult("Check",dateString);
        if(paymentCheckResult.getExist()){
            dailySummary.setCheckAmount(paymentCheckResult.getTotal());
            showList=true;
        }
        DailySummaryResult paymentCreditCardResult=getPaymentHistoryResult("CCard",dateString);
        if(paymentCreditCardResult.getExist()){
            dailySummary.setCreditCardAmount(paymentCreditCardResult.getTotal());
            showList=true;
        }
        // An empty type drops the paymentType filter, giving the count and total over all payment
        // types for the day.
        DailySummaryResult paymentResult=getPaymentHistoryResult("",dateString);
        if(paymentResult.getExist()){
            dailySummary.setPaymentCount(paymentResult.getCount());
            dailySummary.setPaymentTotalAmount(paymentResult.getTotal());
        }

        DailySummaryResult depositCashResult=getDepositHistoryResult("Cash",dateString);
        if(depositCashResult.getExist()){
            dailySummary.setCashDeposit(depositCashResult.getTotal());
        }
        DailySummaryResult depositCheckResult=getDepositHistoryResult("Check",dateString);
        if(depositCheckResult.getExist()){
            dailySummary.setCheckDeposit(depositCheckResult.getTotal());
        }
        DailySummaryResult depositCreditCardResult=getDepositHistoryResult("CCard",dateString);
        if(depositCreditCardResult.getExist()){
            dailySummary.setCreditCardDeposit(depositCreditCardResult.getTotal());
        }

        // Date and user id are set even when the entry is later dropped.
        dailySummary.setDate(dateString);
        dailySummary.setUserId(myPre.getUserId());

        if(showList){
            summaryArrayList.add(dailySummary);
        }

    }

    public DailySummaryResult getOrderHistoryResult(String orderType, String dateString) {

        DailySummaryResult dailySummaryResult = new DailySummaryResult();
        int count=0;
        double orderTotal=0;

        // count(*) returns one row even when nothing matches, and sum is NULL then, so the count
        // value, not the cursor's row count, decides whether exist is set.
        String srchSQL="Select count(*) as count, sum (orderTotal) as sum from OrderHeader where userId=? and orderType=? and dailySummaryDate=?";
        Cursor mCursor = mDb.rawQuery(srchSQL, new String[]{String.valueOf(myPre.getUserId()), String.valueOf(orderType), String.valueOf(dateString)});

        if(mCursor!=null && mCursor.getCount()>0) {

            mCursor.moveToFirst();
            count=mCursor.getInt(0);
            orderTotal=mCursor.getDouble(1);

            // Three matching rows totalling 45.5, for example, give exist true, count 3 and total
            // 45.5; zero rows leave the result untouched.
            if(count>0) {
                dailySummaryResult.setExist(true);
                dailySummaryResult.setCount(count);
                dailySummaryResult.setTotal(orderTotal);
            }

        }
        if(mCursor!=null) mCursor.close();

        return dailySummaryResult;

    }

    /**
     * Filters on the date column rather than dailySummaryDate, unlike the order and deposit
     * queries.
     */
    public DailySummaryResult getPaymentHistoryResult(String paymentType, String dateString) {

        DailySummaryResult dailySummaryResult = new DailySummaryResult();

        int count=0;
        double paymentTotal=0;

        String paymentTypeStr="";
        String[] selectionArgs = new String[]{String.valueOf(myPre.getUserId()), String.valueOf(dateString)};
        if(!paymentType.isEmpty()) {
            paymentTypeStr=" and paymentType=?";
            // The type becomes the third argument, matching the placeholder order of the extended
            // query; for "Cash" the SQL ends with " and paymentType=?".
            selectionArgs = new String[]{selectionArgs[0], selectionArgs[1], paymentType};
        }

        String srchSQL="Select count(*) as count, sum (paymentTotal) as sum from MobilePaymentHeader where userId=? and date=?"+paymentTypeStr;
        Cursor mCursor = mDb.rawQuery(srchSQL, selectionArgs);

        if(mCursor!=null && mCursor.getCount()>0) {

            mCursor.moveToFirst();
            count=mCursor.getInt(0);
            paymentTotal=mCursor.getDouble(1);

            if(count>0) {
                dailySummaryResult.setExist(true);
                dailySummaryResult.setCount(count);
                dailySummaryResult.setTotal(paymentTotal);
            }

        }
        if(mCursor!=null) mCursor.close();

        return dailySummaryResult;

    }

    public DailySummaryResult getDepositHistoryResult(String paymentType, String dateString) {

        DailySummaryResult dailySummaryResult = new DailySummaryResult();

        int count=0;
        double depositTotal=0;

        // Only rows whose void column equals the empty string are summed; in SQL a NULL void does
        // not match either, so such rows are left out too.
        String srchSQL="Select count(*) as count, sum (tenderAmt) as sum from Deposit where userId=? and dailySummaryDate=? and paymentType=? and void=''";
        Cursor mCursor = mDb.rawQuery(srchSQL, new String[]{String.valueOf(myPre.getUserId()), String.valueOf(dateString), String.valueOf(paymentType)});

        if(mCursor!=null && mCursor.getCount()>0) {

            mCursor.moveToFirst();
            count=mCursor.getInt(0);
            depositTotal=mCursor.getDouble(1);

            if(count>0) {
                dailySummaryResult.setExist(true);
                dailySummaryResult.setCount(count);
                dailySummaryResult.setTotal(depositTotal);
            }

        }
        if(mCursor!=null) mCursor.close();

        return dailySummaryResult;

    }

}
