/*
 * Caches accounts-receivable payment history in an SQLite FTS4 virtual table and rebuilds it as
 * objects for display. The static onCreate and onUpgrade take a database from outside and create,
 * or drop and recreate, the table. An instance needs open() before any other call and close()
 * afterwards. loadBulkData turns a JSON payment list into rows in one transaction, storing each
 * payment's detail list as JSON text next to a search text built from check number, amount and
 * invoice numbers. getHeaderList reads one company and customer back, optionally filtered by that
 * search text, and places one flagged entry per detail after each payment.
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
import com.talrorel.mobileFoodPOS.Object.ARPaymentHistory;
import com.talrorel.mobileFoodPOS.Object.ARPaymentHistoryDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class ARPaymentHistoryDb {

	public static final String LOG_TAG = "ARPaymentHistoryDb";
	public static final String FTS_VIRTUAL_TABLE = "ARPaymentHistory";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_CHECK = "checkNo";
	public static final String KEY_CHECKDATE = "checkDate";
	public static final String KEY_CHECKAMT = "checkAmt";
	public static final String KEY_SEARCH = "search";
	public static final String KEY_TIMESTAMP = "timeStamp";
	public static final String KEY_PAYMENTDETAIL = "paymentDetail";

	/**
	 * Every column of an FTS4 table is untyped and full-text indexed, so MATCH can target any of
	 * them by name; the statement has no IF NOT EXISTS, so running it on a database that already
	 * has the table throws.
	 */
	private static final String DATABASE_CREATE =
		    "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE +
		    " USING fts4(" +
		    KEY_COMPANY + "," +
		    KEY_CUSTOMER + "," +
		    KEY_CHECK + "," +
		    KEY_CHECKDATE + "," +
		    KEY_CHECKAMT + "," +
		    KEY_SEARCH + "," +
		    KEY_PAYMENTDETAIL + "," +
		    KEY_TIMESTAMP +
		    ")";

	private SQLiteDatabase mDb;
	private final Context mCtx;
	private  MyDatabaseHelper mDbHelper;
	
	public ARPaymentHistoryDb(Context ctx)
	{
		this.mCtx = ctx;
	}
	
	public static void onCreate(SQLiteDatabase db) 
	{
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

	/**
	 * Dropping the table discards every stored payment; the version numbers are only logged and
	 * never change what is done.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) 
	{
        Log.v(LOG_TAG,"Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
       
        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(db);
    }
	
	
	/**
     * Opens a writable database through the shared helper.
     */
	public ARPaymentHistoryDb open() throws SQLException 
	{		
	    	// A new helper is built on each call and kept in mDbHelper so close() can release it;
	    	// mDb stays null until this runs, and every method but close() dereferences it.
	    	mDbHelper = new MyDatabaseHelper(mCtx);
	    	mDb = mDbHelper.getWritableDatabase();
	    	return this;		
    }
    public void close() 
    {		
        if (mDbHelper != null) {			
			mDbHelper.close();
		}
    }  
    
    public boolean deleteAllItems() {
		
		// A null where clause removes every row; the result is true only when at least one row was
		// deleted, so an already empty table gives false.
		int results = mDb.delete(FTS_VIRTUAL_TABLE,null,null);	
		Log.v(LOG_TAG, "delete payment header db "+Integer.toString(results));
		return results > 0;
	}
	    
    /**
     * Returns "true" once every payment is written, or "" when anything throws, in which case the
     * transaction is rolled back and no row from this call is kept.
     */
    public String loadBulkData(JSONObject response)
    {
    	String result="";
    	Gson gson = new Gson();
    	 //-- INSERT OR REPLACE 	
    	 
    	 String sql = "INSERT OR REPLACE into "+FTS_VIRTUAL_TABLE+"("+ KEY_COMPANY +","+KEY_CUSTOMER+","+KEY_CHECK +","
    			 +KEY_CHECKDATE +","+KEY_CHECKAMT +","+ KEY_SEARCH+","+KEY_PAYMENTDETAIL+", " +KEY_TIMESTAMP+
    			 ") VALUES(?,?,?,?,?,?,?,?)";   		
    	
    	 Log.v(LOG_TAG, "sql is "+sql);
    	 // Compiled once and rebound for every payment, so each bind below overwrites the previous
    	 // row's value.
    	 SQLiteStatement statement = mDb.compileStatement(sql);
    	 mDb.beginTransaction();
    	 
    	 try {
				Type listType  = new TypeToken<ArrayList<ARPaymentHistory>>(){}.getType();	 					
				// A missing key throws JSONException, which lands in the catch below and gives "".
				String json = response.getString("paymentHistoryList");					
				final ArrayList<ARPaymentHistory> paymentHistoryList = gson.fromJson(json, listType);
				for(final ARPaymentHistory payHistory: paymentHistoryList)
				{					
					// Example: check "1001", amount "250.00" and invoices "A1" and "A2" give the
					// search text "1001 250.00 A1 A2 ".
					String txt = payHistory.getCheck()+" "+ payHistory.getCheckAmount()+" ";
					// Android's bindString throws on a null value, so a payment with a null field
					// aborts and rolls back the whole batch.
					statement.bindString(1, payHistory.getCompany());
					statement.bindString(2, payHistory.getCustomer());
					statement.bindString(3, payHistory.getCheck());
					statement.bindString(4, payHistory.getCheckDate());
					statement.bindString(5, payHistory.getCheckAmount());
					ArrayList<ARPaymentHistoryDetail> detailList = payHistory.getDetaiList();
					for(ARPaymentHistoryDetail pDetail:detailList )
		    		{
						txt+= pDetail.getInvoice()+" ";
		    		}					
					// The details are kept as a JSON array in one column; getHeaderList parses
					// this text back into the list.
					String paymentDetail = new Gson().toJson(detailList);
					statement.bindString(6, txt);
					statement.bindString(7, paymentDetail);
					statement.bindString(8,S2kUtility.getCurrentTime());
										
					statement.execute();
				}				
				// Reached only after every row executed; endTransaction in the finally block
				// commits only when this was called, and rolls back otherwise.
				mDb.setTransactionSuccessful();
				result ="true";
			}
			catch (Exception e) 
			{									
				Log.w(LOG_TAG, e);				
				result = "";
			} 
			finally
			{
				mDb.endTransaction();
				statement.close();
			}
    	
    	return result;
    }
	
	/**
	 * Output example: a payment with two details yields the payment (dummy flag false) followed by
	 * two entries (dummy flag true) holding one detail each, before the next payment.
	 */
	public ArrayList<ARPaymentHistory> getHeaderList(String company, String customer, String search)
	{
		 ArrayList<ARPaymentHistory> paymentHistoryList = new ArrayList<ARPaymentHistory>();
		 String sql="";
		 String[] args = null;
		 // Double quotes are dropped, as an unbalanced one makes the match malformed.
		 search = search.replace("\"", "").trim();
		 if (!search.trim().isEmpty()) {			 
			 // The search column is matched with a trailing star, so "100" finds rows with any
			 // token starting with 100; several words are all required, and only the last one is a
			 // prefix.
			 sql = "SELECT * FROM " + FTS_VIRTUAL_TABLE + " WHERE "+KEY_COMPANY+"=? AND "+KEY_CUSTOMER+"=? AND "+KEY_SEARCH+" MATCH ?";
			 args = new String[] { company, customer, search + "*" };
		}
		else {
			 sql = "SELECT * FROM " + FTS_VIRTUAL_TABLE + " WHERE "+KEY_COMPANY+"=? AND "+KEY_CUSTOMER+"=?";
			 args = new String[] { company, customer };

		}
		Log.v(LOG_TAG, "query is "+sql);
		 Cursor cursor = mDb.rawQuery(sql, args);
		 if (cursor != null && cursor.getCount()>0){
			 cursor.moveToFirst();
			 do{
				 ARPaymentHistory payHistory = new ARPaymentHistory();
				 payHistory.setDummyHeader(false);
				 payHistory.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMPANY)));
				 payHistory.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSTOMER)));
				 payHistory.setCheck(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHECK)));
				 payHistory.setCheckDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHECKDATE)));
				 payHistory.setCheckAmount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHECKAMT)));
				 String paymentDetail = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PAYMENTDETAIL));
				 Gson gson = new Gson();
				 Type type = new TypeToken<ArrayList<ARPaymentHistoryDetail>>(){}.getType();						
				 ArrayList<ARPaymentHistoryDetail> detailList = gson.fromJson(paymentDetail, type );
				 payHistory.setDetaiList(detailList);
				 paymentHistoryList.add(payHistory);
				 
				 // add dummy header, set each detail in an object, to form a record with left and right cell
				 if (detailList.size()>0) {
					 for(ARPaymentHistoryDetail detail: detailList ){
						 final ARPaymentHistory tempPayHistory = new ARPaymentHistory();
						 tempPayHistory.setDummyHeader(true);
						 ArrayList<ARPaymentHistoryDetail> tempDetailList = new ArrayList<ARPaymentHistoryDetail>();
						 tempDetailList.add(detail);
						 tempPayHistory.setDetaiList(tempDetailList);
						 paymentHistoryList.add(tempPayHistory);
					 }
				 }
				 
			 }while(cursor.moveToNext());
		 }
		Log.v(LOG_TAG, "header list count "+cursor.getCount());
		cursor.close();
		 return paymentHistoryList;
	}
	
	/**
	 * The match needs both terms in their columns, e.g. company "01" and customer "500" give
	 * "company:01  customer:500"; the process argument plays no part.
	 */
	public void deleteExistData(String company,String customer, String process)
	{
		String sql = "DELETE FROM "+FTS_VIRTUAL_TABLE+" WHERE "+FTS_VIRTUAL_TABLE+" MATCH ?";
		mDb.execSQL(sql, new Object[] { "company:"+company+"  customer:"+customer });
	} 
}
