/*
 * Keeps a device-side copy of a customer's open receivable invoices in an SQLite full-text table
 * and tracks how much of each invoice is picked for payment. Server data comes in as JSON or as a
 * list and is bulk-inserted inside a transaction, with amounts written as two-decimal text and
 * dates also stored in a long readable form. Callers then read rows per company and customer,
 * optionally narrowed by age code and a prefix search, store a selected amount per invoice, total
 * those amounts, and post payments by moving each selected amount from due to paid. Every instance
 * method other than close needs open() to have set the shared database handle first, while the
 * static onCreate and onUpgrade take the database as a parameter.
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
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OpenAR;

import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class OpenARDb {
	
	/**
	 * Column names used by the queries below, and they must match the names in DATABASE_CREATE;
	 * rowid is the implicit key that every SQLite table has, including this virtual one.
	 */
	public static final String KEY_ROWID = "rowid";
	public static final String KEY_CMP = "company";
	public static final String KEY_CUST = "customer";
	public static final String KEY_INVOICE = "invoiceNo";
	public static final String KEY_FILESEQ = "fileSeq";
	public static final String KEY_INVTYPE = "invoiceType";
	public static final String KEY_INVDATE = "invoiceDate";
	public static final String KEY_INVAMT = "invoiceAmount";
	public static final String KEY_PAIDAMT = "paidAmount";
    public static final String KEY_DUEAMT = "dueAmount";
    public static final String KEY_AMOUNT = "selectedAmount";
    public static final String KEY_ORDER = "orderNumber";
    public static final String KEY_BOCD = "backorder";
    public static final String KEY_PONUM = "poNumber";
    public static final String KEY_DUEDATE = "dueDate";
    public static final String KEY_TERM = "terms";
    public static final String KEY_INVDATEL = "invoiceDateLong";
    public static final String KEY_DUEDATEL = "dueDateLong";
    public static final String KEY_AGECODE = "ageCode";
    public static final String KEY_TRANSTYPE = "transType";
    public static final String KEY_SEARCH = "searchData";
    public static final String KEY_TIMESTAMP = "timeStamp";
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
	
	private static final String LOG_TAG = "OpenARDb";
	
	/**
	 * An fts3 virtual table declares no column types, so every value stays as it was bound (here
	 * always text) and amount comparisons in the WHERE clauses are text comparisons. The statement
	 * hard-codes the table name rather than using FTS_VIRTUAL_TABLE.
	 */
	private static final String DATABASE_CREATE =
		"CREATE VIRTUAL TABLE OpenAR USING fts3(company,customer,invoiceNo,fileSeq,invoiceType,invoiceDate,invoiceAmount,paidAmount,dueAmount,selectedAmount," +
	     		"orderNumber,backorder,poNumber,dueDate,terms,invoiceDateLong,dueDateLong,ageCode,transType,searchData,timeStamp,"+
	     		" extra1,extra2,extra3,extra4,extra5,extra6,extra7,extra8,extra9,extra10)";
	
		public static final String FTS_VIRTUAL_TABLE = "OpenAR";

		/**
		 * Builds the empty table on the database it is given.
		 */
		public static void onCreate(SQLiteDatabase db) {
			Log.v(LOG_TAG,"enter into the onCreate OpenReceivableDb");
			Log.v(LOG_TAG,DATABASE_CREATE);
			db.execSQL(DATABASE_CREATE);
		}
		
		@SuppressWarnings("unused")
		public static void onUpgrade(SQLiteDatabase db, int version, int newVersion) {
			Log.v(LOG_TAG,"Upgrading database from version " + version + " to "+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS "+ FTS_VIRTUAL_TABLE);
			OpenARDb.onCreate(db);
		}
	
		private final Context mCtx;
	    /**
	     * Amounts are stored as text in this pattern, with a point in every locale, so zero is
	     * always written as "0.00". Queries compare selectedAmount to the literal '0.00', so
	     * changing the pattern changes which rows count as selected. With HALF_UP, 12.345 is
	     * written as "12.35".
	     */
	    private DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		/**
		 * The helper and the handle stay null until open() runs; every query method reads mDb
		 * directly.
		 */
		private MyDatabaseHelper mDbHelper;
		private SQLiteDatabase mDb;
		private MyPreferences myPreferences;
		
		public OpenARDb(Context ctx) {
			mCtx = ctx;
			myPreferences = new MyPreferences(ctx);
			// Sets rounding only on the shared field formatter; getPaymentTotal creates its own
			// formatter and keeps that formatter's default mode.
			df.setRoundingMode(RoundingMode.HALF_UP);
		}
		
		/**
		 * Opens or creates the database through the helper and returns this, so a call can be
		 * chained straight after the constructor.
		 */
		public OpenARDb open() throws SQLException {
			mDbHelper = new MyDatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();
			return this;
		}
		
		/**
		 * Safe to call before open(), because it closes the helper only when one exists.
		 */
		public void close() {	
			if(mDbHelper != null){
			mDbHelper.close();
			}
		}
		
		/**
		 * Returns true when the table holds at least one row for any customer. A failed query is
		 * logged and counted as no data instead of being thrown.
		 */
		public boolean dataExists() throws SQLException {
			boolean exists = false;
			Cursor mCursor = null;
			try {
				
				
				// A distinct query on customer alone is enough here, because only the row count is
				// checked.
				mCursor = mDb.query(true, FTS_VIRTUAL_TABLE, new String[]{KEY_CUST}, null, 
						null, null, null, null, null);
			
				if (mCursor != null && (mCursor.getCount() > 0)) {
					exists = true;
				} 
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally{
			
			if(mCursor!=null && !mCursor.isClosed())	
				mCursor.close();
			}
			return exists;
		}
		
		/**
		 * Deletes every row for every customer and returns true only when at least one row was
		 * removed, so an already empty table gives false.
		 */
		public boolean deleteAllItems(){
			int doneDelete;
			doneDelete = mDb.delete(FTS_VIRTUAL_TABLE,null,null);
			Log.v(LOG_TAG,Integer.toString(doneDelete));
			return doneDelete>0;
		}

		/**
		 * Reads the JSON array under "openARList" into OpenAR objects and inserts them all in one
		 * transaction. It returns "true" on success and an empty string on any failure, in which
		 * case no rows from this call are kept.
		 */
		public String loadBulkData(JSONObject api){
			Gson gson = new Gson();
			String success="";
       	 	Type type;
       	 	String searchable="";
			
			String strInsert = "INSERT OR REPLACE into OpenAR(company,customer,invoiceNo,fileSeq," +
			"invoiceType,invoiceDate,invoiceAmount,paidAmount,dueAmount,selectedAmount," +
			"orderNumber,backorder,poNumber,dueDate,terms,invoiceDateLong,dueDateLong,ageCode,transType,searchData, timeStamp) VALUES " +
			"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// One statement is compiled and then rebound for each row, which avoids parsing the
			// SQL again for every invoice.
			SQLiteStatement mInsertStatement = mDb.compileStatement(strInsert);
			try{
				
				ArrayList<com.talrorel.mobileFoodPOS.Object.OpenAR> openARList;
				type = new TypeToken<ArrayList<OpenAR>>(){}.getType();
				openARList = gson.fromJson(api.getString("openARList"), type);
			
				// The transaction begins only after the JSON has parsed, so a parse failure leaves
				// the table untouched.
				mDb.beginTransaction();
		               
				
				for(OpenAR o: openARList){
		        	   
		        	   // Joins the invoice, PO and order numbers into the single text column that
		        	   // getItems searches with MATCH; for example "1001", "" and "77" become
		        	   // "1001  77", and trim only removes spaces at the ends.
		        	   searchable = o.getInv()+" "+o.getCuspo()+" "+o.getOrderNo();
		        	   		        	   
			           // bindString rejects null, so a missing field in any record throws, and the
			           // whole batch is then rolled back by the finally block.
			           mInsertStatement.bindString(1, o.getCompany());
			           mInsertStatement.bindString(2, o.getCustomer());
			           mInsertStatement.bindString(3, o.getInv());
			           mInsertStatement.bindString(4, o.getFileSeq());
			           mInsertStatement.bindString(5, o.getRecType());
			           mInsertStatement.bindString(6, o.getInvDate());
			           mInsertStatement.bindString(7, df.format(o.getInvAmt()));
			           mInsertStatement.bindString(8, df.format(o.getPaidAmt()));
			           mInsertStatement.bindString(9, df.format(o.getDueAmount()));
			           // Every loaded invoice starts unselected, written as "0.00", which is the
			           // exact text the selected-amount filters compare against.
			           mInsertStatement.bindString(10, df.format(0.00).toString()); //  selectedAmount
			           mInsertStatement.bindString(11, o.getOrderNo()); // orderNumber
			           mInsertStatement.bindString(12, o.getBckOrd()); // backorder
			           mInsertStatement.bindString(13, o.getCuspo()); // poNumber
			           mInsertStatement.bindString(14, o.getDueDate()); // dueDate
			           mInsertStatement.bindString(15, o.getTerms());  // terms
			           // Stores the readable form of each date next to the raw value; a date that
			           // does not parse as yyyyMMdd is stored as an empty string.
			           mInsertStatement.bindString(16, convertDate(o.getInvDate()));  // invoiceDateLong
			           mInsertStatement.bindString(17, convertDate(o.getDueDate()));  // dueDateLong
			           mInsertStatement.bindString(18, o.getAgeCode()); // ageCode
			           mInsertStatement.bindString(19, o.getTransType()); // transType
			           mInsertStatement.bindString(20, searchable.trim()); // search
			           mInsertStatement.bindString(21, S2kUtility.getCurrentTime()); // timeStamp
			          		           
			           mInsertStatement.execute();
			           		           
		           }
		           // Marks the batch as committed before ending it; the finally block ends the
		           // transaction only when this point was never reached, and ending it there
		           // without the mark rolls back.
		           mDb.setTransactionSuccessful();
		           mDb.endTransaction();
		           success = "true";
	
			}catch(Exception e){
				Log.w(LOG_TAG, e);
			}finally{
				if (mDb.inTransaction()) {
					mDb.endTransaction();
				}
				mInsertStatement.close();
			}
			
			return success;
	}
		
		/**
		 * Returns a cursor over one account's invoices, with rowid aliased to _id, optionally
		 * filtered by exact age code, by a prefix search on searchData, and to rows with a nonzero
		 * selected amount. The cursor is left on its first row and the caller must close it.
		 */
		public Cursor getItems(Account account,String filter,String agecode,
				Boolean checkExisting) throws SQLException {			
			
			Cursor mCursor = null;
			// Hyphens and both kinds of quote are replaced with spaces because they have meaning
			// in FTS query syntax; for example "AB-12" becomes "AB 12".
			filter = filter.trim().replaceAll("-", " ");
			filter = filter.trim().replaceAll("\"", " ");
			filter = filter.trim().replaceAll("'", " ");
			
			String strquery1 = "";
			String strquery2 = "";
			String strquery3 = "";
			String strquery4 = "";
			ArrayList<String> args = new ArrayList<String>();
						
			if (!agecode.trim().equalsIgnoreCase("")){
				strquery2 = " and ageCode = ?";
			}
			
			if (!filter.trim().equalsIgnoreCase("")){
				// With the "*" added below, "AB 12" is sent as "AB 12*", which matches rows that
				// contain the token AB and also a token starting with 12.
				strquery3 = " and searchData MATCH ?";
			}
			
			if (checkExisting){
				// Compares the text against "0.00", the form the shared formatter writes for zero,
				// so only rows given a nonzero amount through payNow pass.
				strquery4 = " AND selectedAmount <> '0.00' ";
			}
			
				
	         	StringBuilder sb = new StringBuilder();
	         	sb.append("SELECT");
	         	sb.append(" rowid as _id,");
	         	sb.append("company,");
	         	sb.append("customer,");
	         	sb.append("invoiceNo,");
	         	sb.append("fileSeq,");
	         	sb.append("invoiceType,");
	         	sb.append("invoiceDate,");
	         	sb.append("invoiceAmount,");
	         	sb.append("paidAmount,");
	         	sb.append("dueAmount,");
	         	sb.append("selectedAmount,");
	         	sb.append("orderNumber,");
	         	sb.append("backorder,");
	         	sb.append("poNumber,");
	         	sb.append("dueDate,");
	         	sb.append("invoiceDateLong,");
	         	sb.append("dueDateLong,");
	         	sb.append("transType,");
	         	sb.append("terms");
				sb.append(" from OpenAR where company=? and customer=?");
				
				// Arguments follow the order of the placeholders in the query
				args.add(account.getCompany().trim());
				args.add(account.getCustomer().trim());
				if (!strquery2.equals("")){
					args.add(agecode);
				}
				if (!strquery3.equals("")){
					args.add(filter + "*");
				}
				
				// Clauses are appended in the same order as their arguments were added above,
				// which keeps each placeholder bound to the right value.
				strquery1 = strquery2+strquery3+strquery4;
				
				String query = sb.toString();
				// The invoice date is stored as raw text, so ascending order is date order only
				// while it keeps the yyyyMMdd form that convertDate expects.
				query += strquery1 +" order by invoiceDate ASC, invoiceNo DESC ";
				Log.v(LOG_TAG,query);
				
				mCursor = mDb.rawQuery(query,args.toArray(new String[args.size()]));
				
	         if (mCursor != null) {
	        	 mCursor.moveToFirst();
	         }

	         return mCursor;		
	}
		
		/**
		 * Posts each invoice's current amount: paid goes up by it, due goes down by it, and the
		 * selection is cleared. For example, paid 40.00, due 60.00 and current 25.00 become
		 * "65.00", "35.00" and "0.00". Rows are matched on company, customer, invoice, date and
		 * file sequence, all trimmed.
		 */
		public void updateInvoices(ArrayList<OpenAR> openARs) throws SQLException {
			for(OpenAR o: openARs){
				String strUpdate = "UPDATE OpenAR set paidAmount=?, dueAmount=?, selectedAmount='0.00' "
						+ " where company=? and customer=? and invoiceNo=? and invoiceDate=? and fileSeq=?";
				Log.v(LOG_TAG,strUpdate);
				mDb.execSQL(strUpdate, new Object[]{
						df.format(o.getPaidAmt().doubleValue() + o.getCurrentAmount().doubleValue()),
						df.format(o.getDueAmount().doubleValue() - o.getCurrentAmount().doubleValue()),
						o.getCompany().trim(),
						o.getCustomer().trim(),
						o.getInv().trim(),
						o.getInvDate().trim(),
						o.getFileSeq().trim()});
			}
		}
		
		/**
		 * Looks up one invoice by its five-part key and returns the first match, or a blank OpenAR
		 * when no row matches, so callers get a non-null object either way.
		 */
		public OpenAR getInfo(Account account,String invoiceNumber, String fileSeq,String invoiceDate) throws SQLException {
			Cursor mCursor = null;
			OpenAR o = new OpenAR();

			mCursor = mDb.query(true, FTS_VIRTUAL_TABLE, new String[]{KEY_CMP,
					KEY_CUST, KEY_INVOICE, KEY_FILESEQ,
					KEY_INVTYPE, KEY_INVDATE, KEY_INVAMT, KEY_PAIDAMT, KEY_DUEAMT, 
					KEY_AMOUNT, KEY_ORDER, KEY_BOCD, KEY_PONUM, 
					KEY_DUEDATE, KEY_INVDATEL, KEY_DUEDATEL,KEY_TRANSTYPE,KEY_TERM
					},
					KEY_CMP + " = ? and "+
					KEY_CUST + " = ? and "+
					KEY_INVOICE + " = ? and "+
					KEY_INVDATE + " = ? and "+
					KEY_FILESEQ + " = ?",
					new String[]{account.getCompany().trim(), account.getCustomer().trim(),
					invoiceNumber.trim(), invoiceDate.trim(), fileSeq.trim()},
					null, null, null, null);

			try {
				if (mCursor != null && mCursor.moveToFirst()) {
					o = getDetail(mCursor);
				}
			} finally {
				if (mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
			}
			return o;
		}
		
		/**
		 * Copies the current cursor row into a new OpenAR. The cursor must already sit on a row
		 * and must include every column read here, or getColumnIndexOrThrow throws; ageCode is not
		 * read.
		 */
		public OpenAR getDetail(Cursor c){
			OpenAR o = new OpenAR();
			
			o.setCompany(c.getString(c.getColumnIndexOrThrow(KEY_CMP)));
			o.setCustomer(c.getString(c.getColumnIndexOrThrow(KEY_CUST)));
			o.setInv(c.getString(c.getColumnIndexOrThrow(KEY_INVOICE)));
			o.setInvDate(c.getString(c.getColumnIndexOrThrow(KEY_INVDATE)));
			o.setFileSeq(c.getString(c.getColumnIndexOrThrow(KEY_FILESEQ)));
			o.setRecType(c.getString(c.getColumnIndexOrThrow(KEY_INVTYPE)));
			// Amounts are stored as text, and getDouble converts them back to numbers when they
			// are read.
			o.setInvAmt((c.getDouble(c.getColumnIndexOrThrow(KEY_INVAMT))));
			o.setPaidAmt((c.getDouble(c.getColumnIndexOrThrow(KEY_PAIDAMT))));
			o.setDueAmount((c.getDouble(c.getColumnIndexOrThrow(KEY_DUEAMT))));
			o.setCurrentAmount((c.getDouble(c.getColumnIndexOrThrow(KEY_AMOUNT))));
			o.setOrderNo(c.getString(c.getColumnIndexOrThrow(KEY_ORDER)));
			o.setBckOrd(c.getString(c.getColumnIndexOrThrow(KEY_BOCD)));
			o.setCuspo(c.getString(c.getColumnIndexOrThrow(KEY_PONUM)));
			o.setDueDate(c.getString(c.getColumnIndexOrThrow(KEY_DUEDATE)));
			o.setTerms(c.getString(c.getColumnIndexOrThrow(KEY_TERM)));			
			o.setInvDateLong(c.getString(c.getColumnIndexOrThrow(KEY_INVDATEL)));
			o.setDueDateLong(c.getString(c.getColumnIndexOrThrow(KEY_DUEDATEL)));			
			o.setTransType(c.getString(c.getColumnIndexOrThrow(KEY_TRANSTYPE)));
			
			return o;
		}
		
		/**
		 * Saves the object's current amount as the invoice's selected amount; a zero amount is
		 * written as "0.00", which removes the invoice from the selected set. The key values are
		 * used exactly as given, without trimming, and the number of changed rows is only logged.
		 */
		public void payNow(OpenAR o){
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_AMOUNT, df.format(o.getCurrentAmount()));
			int doneUpdate = mDb.update(FTS_VIRTUAL_TABLE,initialValues,KEY_CMP+"=? and "
					+KEY_CUST+"=? and "+KEY_INVOICE+"=? and "+KEY_INVDATE+"=? and "+KEY_FILESEQ+"=?",
					new String[]{o.getCompany(),o.getCustomer(),o.getInv(),o.getInvDate(),o.getFileSeq()});
			Log.v(LOG_TAG,Integer.toString(doneUpdate));
		}
		
		/**
		 * Sums the selected amounts for one account and returns the sum as two-decimal text, for
		 * example 12.50 and 7.25 give "19.75". With no selected rows, or on an error, the result
		 * is "0.00".
		 */
		public String getPaymentTotal(Account account) {
			Double total = 0.00;
			DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
			
			Cursor mCursor = null;
			
			try {
				// Because the query is distinct over invoice, date, file sequence and amount, two
				// rows that agree on all four are counted once.
				mCursor = mDb.query(true, FTS_VIRTUAL_TABLE, new String[]{
					KEY_INVOICE,KEY_INVDATE,KEY_FILESEQ,
					KEY_AMOUNT
					},
					KEY_CMP + " = ? and "+
					KEY_CUST + " = ? and "+
					KEY_AMOUNT + " <> '0.00'",
					new String[]{account.getCompany().trim(), account.getCustomer().trim()},
					null, null, null, null);
	
				if (mCursor.moveToFirst()) {
		
					do {
						Double dAmount = mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_AMOUNT));
						total = total + dAmount;
					} while (mCursor.moveToNext());
				}
			} catch (Exception e) {
				Log.w(LOG_TAG, e);
			} finally {
				
				if (mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
			}
			return df.format(total);
		}

		/**
		 * Returns every selected invoice for the account, in no stated order. Any error is printed
		 * and whatever was gathered up to that point is returned, which can be an empty list.
		 */
		public ArrayList<OpenAR> getDetails(Account account) throws SQLException {
			ArrayList<OpenAR> openARs = new ArrayList<OpenAR>();
			Cursor mCursor = null;
			
			try{
			mCursor = mDb.query(true, FTS_VIRTUAL_TABLE, new String[]{KEY_CMP,
					KEY_CUST, KEY_INVOICE, KEY_FILESEQ,
					KEY_INVTYPE, KEY_INVDATE, KEY_INVAMT, KEY_PAIDAMT, KEY_DUEAMT, 
					KEY_AMOUNT, KEY_ORDER, KEY_BOCD, KEY_PONUM, 
					KEY_DUEDATE, KEY_INVDATEL, KEY_DUEDATEL,KEY_TRANSTYPE,KEY_TERM
					},
					KEY_CMP + " = ? and "+
					KEY_CUST + " = ? and "+
					KEY_AMOUNT + " <> '0.00'",
					new String[]{account.getCompany().trim(), account.getCustomer().trim()},
					null, null, null, null);

			if (mCursor.moveToFirst()) {
				do{
					 openARs.add(getDetail(mCursor));
				 } while (mCursor.moveToNext());
			}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				
			if (mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
			}
			return openARs;
		}
		
		/**
		 * Returns all of the account's invoices, with no age, search or selection filter, in the
		 * order getItems uses. Errors give a partial or empty list instead of an exception.
		 */
		public ArrayList<OpenAR> getOpenARList(Account account) throws SQLException {
			ArrayList<OpenAR> openARs = new ArrayList<OpenAR>();
			Cursor mCursor = null;
			
			try{
				
				mCursor = getItems(account, "", "", false);
				
				// getItems has already moved to the first row, and moving there again is harmless
				// and keeps the loop the same as in the other readers.
				if (mCursor.moveToFirst()) {
					
					do{
						OpenAR openAR = new OpenAR();

						openAR = getDetail(mCursor);
						openARs.add(openAR);
					} while (mCursor.moveToNext());
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				
				if (mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
			}
			return openARs;
		}
		
    	/**
    	 * Turns a yyyyMMdd date into a weekday, month, day and year form in US English. Input that
    	 * does not parse gives an empty string, and a null input is not handled by the catch.
    	 */
    	private String convertDate(String date){
    		Date d = null;
    		SimpleDateFormat dt2 = null;
    		String sDate = "";
    		SimpleDateFormat dt = new SimpleDateFormat("yyyyMMdd", Locale.US); 
    		try {
				d = dt.parse(date);
	    		dt2 = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
	    		sDate=(dt2.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
				sDate = "";
			}
    		
    		return sDate;
    	}
		
	 	/**
	 	 * Replaces all rows for the account named by o with the given list in one transaction, so
	 	 * readers never see the account half refreshed. It returns false and keeps the old rows
	 	 * when any step fails.
	 	 */
	 	public boolean syncCustOpenARUpdateData(ArrayList<OpenAR> openAR,OpenAR o) {
	 		boolean isSuccessful = false;
         	 
	 		// This delete runs inside the transaction below, so a failed insert also restores the
	 		// deleted rows.
	 		String strDelete ="DELETE FROM OpenAR where company=? and customer=?";
	 		
	 		// Unlike loadBulkData, this insert leaves timeStamp unset and fills extra1 to extra3
	 		// with empty strings.
	 		String strInsert = "INSERT OR REPLACE into OpenAR(company,customer,invoiceNo,fileSeq," +
								"invoiceType,invoiceDate,invoiceAmount,paidAmount,dueAmount,selectedAmount," +
								"orderNumber,backorder,poNumber,dueDate,terms,invoiceDateLong,dueDateLong,ageCode,transType,searchData," +
								"extra1,extra2,extra3) VALUES" +
								"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	         SQLiteStatement mInsertStatement = mDb.compileStatement(strInsert);
		        	   try{
			               mDb.beginTransaction();
			               // The delete uses o's trimmed company and customer, while the inserted
			               // rows use the list's own values without trimming.
			               mDb.execSQL(strDelete, new Object[]{o.getCompany().trim(), o.getCustomer().trim()});
			               
			               for(OpenAR oa: openAR){
				        	   	String strSearchable = oa.getInv()+" "+oa.getCuspo()+" "+oa.getOrderNo();

					           mInsertStatement.bindString(1, oa.getCompany());
					           mInsertStatement.bindString(2, oa.getCustomer());
					           mInsertStatement.bindString(3, oa.getInv());
					           mInsertStatement.bindString(4, oa.getFileSeq());
					           mInsertStatement.bindString(5, oa.getRecType());
					           mInsertStatement.bindString(6, oa.getInvDate());
					           mInsertStatement.bindString(7, df.format(oa.getInvAmt()));
					           mInsertStatement.bindString(8, df.format(oa.getPaidAmt()));
					           mInsertStatement.bindString(9, df.format(oa.getDueAmount()));
					           mInsertStatement.bindString(10, df.format(0.00).toString()); //  selectedAmount
					           mInsertStatement.bindString(11, oa.getOrderNo()); // orderNumber
					           mInsertStatement.bindString(12, oa.getBckOrd()); // backorder
					           mInsertStatement.bindString(13, oa.getCuspo()); // poNumber
					           mInsertStatement.bindString(14, oa.getDueDate()); // dueDate
					           mInsertStatement.bindString(15, oa.getTerms());  // terms
					           mInsertStatement.bindString(16, convertDate(oa.getInvDate()));  // invoiceDateLong
					           mInsertStatement.bindString(17, convertDate(oa.getDueDate()));  // dueDateLong
					           mInsertStatement.bindString(18, oa.getAgeCode()); // ageCode
					           mInsertStatement.bindString(19, oa.getTransType()); // transType
					           mInsertStatement.bindString(20, strSearchable.trim()); // search
					           mInsertStatement.bindString(21, ""); // extra1; placeholder
					           mInsertStatement.bindString(22, ""); // extra2; placeholder
					           mInsertStatement.bindString(23, ""); // extra3; placeholder
					           
					           mInsertStatement.execute();
				           }
			               mDb.setTransactionSuccessful();
			               isSuccessful = true;
		        	   }catch (Exception e){
		        		   Log.w(LOG_TAG, e);
					       isSuccessful = false;
						}
				        finally{
				                // Always ends the transaction; when setTransactionSuccessful was
				                // not reached, ending it rolls back both the delete and any
				                // inserts.
				                mDb.endTransaction();
				                mInsertStatement.close();
				            }

		   return isSuccessful;
	 	}
	 	
	 	/**
	 	 * Deletes rows through a column-scoped full-text match, where both the company and the
	 	 * customer term have to match. This matches by tokens rather than by the whole-field
	 	 * equality used in the other methods.
	 	 */
	 	public void deleteExistData(String company, String customer){
	 		
	 		String query = "DELETE FROM "+FTS_VIRTUAL_TABLE+" WHERE "+FTS_VIRTUAL_TABLE+" MATCH ?";
             
	 		mDb.execSQL(query, new Object[]{KEY_CMP+":"+company+"  "+KEY_CUST+":"+customer});
	 	}
	 	
}
