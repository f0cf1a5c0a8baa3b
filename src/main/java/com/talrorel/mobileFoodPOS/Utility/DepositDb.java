/*
 * Stores payment deposits in a local SQLite table and answers totals and lookups over them, with
 * each row keyed by company, customer, ship-to and cart. The static onCreate and onUpgrade build
 * the schema, while an instance must call open() before any query, since open() sets both the
 * database handle and the price format used for totals. submitPayment adds rows, and updateCart
 * moves rows from the default cart onto an order number. voidPayment, declinePayment and
 * cleanAcceptedCreditCardInfo set the void flag and blank card fields. The read methods sum or
 * return only the rows whose void flag fits their filter.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.mobileFoodPOS.Object.Deposit;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DepositDb {
	private static final String LOG_TAG = "DepositDb";

	/**
	 * Cart id for deposits not yet tied to an order; updateCart renames rows carrying it, and the
	 * gift-card and credit-card lookups search only this cart.
	 */
	public static final String DEFAULT_CART = "S2kShoppingCart";

	public static final String SQLITE_TABLE = "Deposit";
	public static final String SQLITE_INDEX = "DepositIndex";


	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_CUST = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_STATUS = "status";
	public static final String KEY_CART = "cart";
	public static final String KEY_PAYMENTTYPE = "paymentType";
	public static final String KEY_PAYMENTTYPEDISPLAY = "paymentTypeDisplay";
	public static final String KEY_TENDERAMT = "tenderAmt";
	public static final String KEY_CHECKNUMBER = "checkNumber"; // for check info or gift card number
	public static final String KEY_CARDTYPE = "cardType";
	public static final String KEY_CARDNUMBER = "cardNumber";
	public static final String KEY_EXPDATE = "expDate";
	public static final String KEY_CVV = "cvv";
	public static final String KEY_REFNO = "refNumber";
	public static final String KEY_DAILYSUMMDATE = "dailySummaryDate";
	public static final String KEY_LASTFOURDIGITS = "lastFourDigits"; // last four digits of card number
	public static final String KEY_OFFLINEPROCESS = "offlineProcess";
	/**
	 * Empty text means the payment stands; the read methods filter on this flag to leave voided or
	 * declined rows out.
	 */
	public static final String KEY_VOID = "void"; // Y = void , or D = declined
	public static final String KEY_FOROPENAR = "forOpenAR"; // "Y" = for open AR
	public static final String KEY_USERID = "userId";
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

	
	/**
	 * Every column but _id and tenderAmt is declared without a type. tenderAmt has REAL affinity
	 * so it can be summed as a number. The other columns keep whatever submitPayment binds, which
	 * is text.
	 */
	private static final String DATABASE_CREATE =
		"CREATE TABLE if not exists " + SQLITE_TABLE + " ("+
		KEY_ROWID + " integer PRIMARY KEY autoincrement," +
		KEY_CMP + "," +
		KEY_CUST + "," +
		KEY_SHIPTO + "," +
		KEY_STATUS + "," +
		KEY_CART + "," +
		KEY_PAYMENTTYPE + "," +
		KEY_PAYMENTTYPEDISPLAY + "," +
		KEY_TENDERAMT + " REAL," +
		KEY_CHECKNUMBER + "," +
		KEY_CARDTYPE + "," +
		KEY_CARDNUMBER + "," +
		KEY_EXPDATE + "," +
		KEY_REFNO + "," +
		KEY_DAILYSUMMDATE + "," +
		KEY_CVV + "," +
		KEY_LASTFOURDIGITS + "," +
		KEY_OFFLINEPROCESS + "," +
		KEY_VOID + "," +				
		KEY_FOROPENAR + "," +
		KEY_USERID + "," +
		KEY_EXTRA1 + ","+
		KEY_EXTRA2 + ","+
		KEY_EXTRA3 + ","+
		KEY_EXTRA4 + ","+
		KEY_EXTRA5 + ","+
		KEY_EXTRA6 + ","+
		KEY_EXTRA7 + ","+
		KEY_EXTRA8 + ","+
		KEY_EXTRA9 + ","+
		KEY_EXTRA10 +")";
	
	/**
	 * Plain CREATE INDEX has no IF NOT EXISTS, so running it while the index already exists
	 * throws; onUpgrade drops the index before calling onCreate for that reason.
	 */
	private static final String DATABASE_INDEX =
		"CREATE INDEX " + SQLITE_INDEX + " on " + SQLITE_TABLE + " (" +
		KEY_CMP + " ASC," +
		KEY_CUST + " ASC," +
		KEY_SHIPTO + " ASC," +
		KEY_CART + " ASC);";
	
		
	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_INDEX);
	}

	/**
	 * Any version change drops the index and then the table and rebuilds them empty, so every
	 * stored deposit is lost.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX);
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	/**
	 * Null until open() runs; every query method dereferences it, so calling one before open()
	 * throws NullPointerException.
	 */
	private SQLiteDatabase mDb;

	private final Context mCtx;
	
	private MyDatabaseHelper mDbHelper;
	private MyPreferences myPre;
	/**
	 * Set in open(), not in the constructor, and used by getPaidAmount and getGiftCardPaidAmount
	 * to round their sums.
	 */
	private DecimalFormat priceFormat;
	
	
	public DepositDb(Context ctx) {
		this.mCtx = ctx;
		this.myPre = new MyPreferences(ctx);
	}

	/**
	 * Must be called before any other instance method. It returns this so construction and opening
	 * can be chained.
	 */
	public DepositDb open() throws SQLException {
		priceFormat = new MyPreferences(mCtx).getPriceFormat();
		mDbHelper = new MyDatabaseHelper(mCtx);	 
		mDb = mDbHelper.getWritableDatabase();	
		return this;
	}

	public void close() {
		if (mDbHelper != null) mDbHelper.close();
	}

	/**
	 * Returns false when the table was already empty, since delete reports zero rows.
	 */
	public boolean deleteAllItems() {
		int doneDelete = 0;
		 doneDelete = mDb.delete(SQLITE_TABLE, null, null);
	        Log.v(LOG_TAG,Integer.toString(doneDelete));
	        return doneDelete > 0;
	}
	
	/**
	 * The table's only unique key is the autoincrement _id, which is not bound, so each call adds
	 * a new row rather than replacing one. status and void are always bound as empty text, so a
	 * new payment counts as standing. Any failure is logged and rethrown as SQLException;
	 * endTransaction in finally then rolls back because setTransactionSuccessful was not reached.
	 */
	public void submitPayment(Deposit deposit) {
		try {
			mDb.beginTransaction();
			String sql = "INSERT OR REPLACE INTO " + SQLITE_TABLE
					+ "(" + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIPTO + "," + KEY_STATUS
					+ "," + KEY_CART + "," + KEY_PAYMENTTYPE + "," + KEY_TENDERAMT 
					+ "," + KEY_CHECKNUMBER + "," + KEY_CARDTYPE + "," + KEY_CARDNUMBER 
					+ "," + KEY_EXPDATE + "," + KEY_REFNO + "," + KEY_DAILYSUMMDATE 
					+ "," + KEY_CVV + "," + KEY_LASTFOURDIGITS + "," + KEY_OFFLINEPROCESS
					+ "," + KEY_PAYMENTTYPEDISPLAY + "," + KEY_VOID 
					+ "," + KEY_FOROPENAR + "," + KEY_USERID +")"
				    + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement statement = mDb.compileStatement(sql);
			// Null fields become empty text, because bindString does not accept null; the
			// empty-text comparisons in the queries below rely on this.
			statement.bindString(1, textOrEmpty(deposit.getCompany()));
			statement.bindString(2, textOrEmpty(deposit.getCustomer()));
			statement.bindString(3, textOrEmpty(deposit.getShipto()));
			statement.bindString(4, "");
			statement.bindString(5, textOrEmpty(deposit.getCartId()));
			statement.bindString(6, textOrEmpty(deposit.getPaymentType()));
			statement.bindDouble(7,  deposit.getTenderAmt());
			statement.bindString(8, textOrEmpty(deposit.getCheckNumber()));
			statement.bindString(9, textOrEmpty(deposit.getCardType()));
			statement.bindString(10, textOrEmpty(deposit.getCardNumber()));
			statement.bindString(11, textOrEmpty(deposit.getExpDate()));
			statement.bindString(12, textOrEmpty(deposit.getRefNumber()));
			statement.bindString(13, textOrEmpty(deposit.getDailySummaryDate()));
			statement.bindString(14, textOrEmpty(deposit.getCvv()));
			statement.bindString(15, textOrEmpty(deposit.getLast4Digits()));
			statement.bindString(16, textOrEmpty(deposit.getOfflineProcess()));
			statement.bindString(17, textOrEmpty(deposit.getPaymentTypeDisplay()));
			statement.bindString(18, "");
			statement.bindString(19, deposit.isForOpenAR()?"Y":"");
			// Stamps the row with the user id from preferences rather than from the deposit.
			statement.bindString(20, myPre.getUserId());
			statement.execute();
			statement.close();
			mDb.setTransactionSuccessful();
	    } catch (Exception e) {
	      Log.w(LOG_TAG, e);
	      throw new SQLException("Unable to record payment", e);
	    } finally {
	      mDb.endTransaction();
	    }
		
	}
	
	private static String textOrEmpty(String value) {
		return value == null ? "" : value;
	}
	
	// Bind values as the text they would have had inlined in the query, "null" included
	private static String[] queryArgs(String... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}
	
	/**
	 * Adds up tenderAmt for every row of the given cart whose void flag is empty, so voided ('Y')
	 * and declined ('D') rows are both left out. An SQL error is printed and the sum so far is
	 * still returned, which is zero if nothing was read.
	 */
	public double getPaidAmount(String cmp, String cust, String shipto, String cart) {
		Cursor c = null;
		
		String query = "SELECT " + KEY_TENDERAMT + " FROM " + SQLITE_TABLE +
				" WHERE "  + KEY_CMP + " = ?" + 
				" and "   + KEY_CUST + " = ?" +
				" and "   + KEY_SHIPTO +  "= ?" +
				" and "   + KEY_CART +  "= ?" + 
				" and "   + KEY_VOID + "=''";
		Log.v(LOG_TAG,"query is " + query);
		double paid = 0.00;
		
		try {
			c = mDb.rawQuery(query, queryArgs(cmp, cust, shipto, cart));
			if (c != null && c.moveToFirst()) {
				do {
				   paid += c.getDouble(c.getColumnIndexOrThrow(KEY_TENDERAMT));
				} while (c.moveToNext());
				
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}			
		}
		
		Log.v(LOG_TAG,"paid amt " + paid);
		// Formats the sum and parses it back, so floating drift is cut to the format's precision.
		// With a two-decimal format, 10.1 + 20.2 = 30.299999999999997 comes back as 30.30.
		double formattedPaid = S2kUtility.safeDoubleValue(priceFormat.format(paid));
		Log.v(LOG_TAG,"formatted paid amt " + formattedPaid);
		return formattedPaid;
		
	}
	
	/**
	 * Sums one gift card's tenders in the default cart only. It excludes rows flagged 'Y' but not
	 * rows flagged 'D', so declined rows still count toward this total, unlike in getPaidAmount.
	 * The card number is matched in the checkNumber column.
	 */
	public double getGiftCardPaidAmount(String cmp, String cust, String shipto, String giftCardNum) {
		Cursor c = null;
		
		String query = "SELECT " + KEY_TENDERAMT + " FROM " + SQLITE_TABLE +
				" WHERE "  + KEY_CMP + " = ?" + 
				" and "   + KEY_CUST + " = ?" +
				" and "   + KEY_SHIPTO +  "= ?" +
				" and "   + KEY_PAYMENTTYPE +  "='GiftCard'" +
				" and "   + KEY_CHECKNUMBER +  "=?" +
				" and "   + KEY_VOID + "<>'Y'" +
				" and "   + KEY_CART + "='" + DepositDb.DEFAULT_CART + "'";
		double paid = 0.00;
		
		try {
			c = mDb.rawQuery(query, queryArgs(cmp, cust, shipto, giftCardNum));
			if (c != null && c.moveToFirst()) {
				do {
				   paid += c.getDouble(c.getColumnIndexOrThrow(KEY_TENDERAMT));
				} while (c.moveToNext());
				
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		Log.v(LOG_TAG,"paid amt " + paid);
		double formattedPaid = S2kUtility.safeDoubleValue(priceFormat.format(paid));
		Log.v(LOG_TAG,"formatted paid amt " + formattedPaid);
		return formattedPaid;
		
	}
	
	/**
	 * True when the default cart holds at least one 'CCard' row whose void flag is empty, which
	 * means it is neither voided nor declined.
	 */
	public boolean hasNonDeclinedCreditCardPayment(String cmp, String cust, String shipto) {
		Cursor c = null;
		
		String query = "SELECT * FROM " + SQLITE_TABLE +
				" WHERE "  + KEY_CMP + " = ?" + 
				" and "   + KEY_CUST + " = ?" +
				" and "   + KEY_SHIPTO +  "= ?" +
				" and "   + KEY_CART + "='" + DEFAULT_CART + "'" +
				" and "   + KEY_VOID + "=''" +
				" and "   + KEY_PAYMENTTYPE + "='CCard'";
		
		boolean hasNonDeclined = false;
		
		try {
			c = mDb.rawQuery(query, queryArgs(cmp, cust, shipto));
			Log.v(LOG_TAG,"query is " + query);
			if (c != null && c.getCount() > 0) hasNonDeclined = true;			
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return hasNonDeclined;
		
	}
	
	/**
	 * Uses the same filter as hasNonDeclinedCreditCardPayment but returns the first matching row
	 * as a Deposit. It returns null when no row matches; the query has no ORDER BY, so with
	 * several matches, which one comes first is not fixed.
	 */
	public Deposit getNonDeclinedCreditCardPayment(String cmp, String cust, String shipto) {
		Cursor c = null;
		
		String query = "SELECT * FROM " + SQLITE_TABLE +
				" WHERE "  + KEY_CMP + " = ?" + 
				" and "   + KEY_CUST + " = ?" +
				" and "   + KEY_SHIPTO +  "= ?" +
				" and "   + KEY_CART + "='" + DEFAULT_CART + "'" +
				" and "   + KEY_VOID + "=''" +
				" and "   + KEY_PAYMENTTYPE + "='CCard'";
		
		Deposit deposit = null;
		
		try {
			c = mDb.rawQuery(query, queryArgs(cmp, cust, shipto));
			if (c.moveToFirst()) {
				deposit = getDepositFromCursor(c);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return deposit;
		
	}
	
	/**
	 * Reassigns every default-cart row of this customer and ship-to to the trimmed order number.
	 * It always returns true, even when no row matched, and a null orderNumber throws on trim().
	 */
	public boolean updateCart(String cmp, String cust, String shipto, String orderNumber) {
		String query = "UPDATE " + SQLITE_TABLE + " set " +
			KEY_CART + "=? where "+ 
			KEY_CMP +  "=?" + 
			" and " + KEY_CUST + "=?" +
			" and " + KEY_SHIPTO + "=?" +
			" and " + KEY_CART + "='" +  DEFAULT_CART + "'"; 
		
		Log.v(LOG_TAG,"query " + query);
		mDb.execSQL(query, queryArgs(orderNumber.trim(), cmp, cust, shipto));
		
		return true;
	}
	
	/**
	 * Deletes every row of the given cart, whatever its void flag.
	 */
	public void emptyDeposit(String cmp, String cust, String shipto, String cart){
		String query = "DELETE FROM " + SQLITE_TABLE + " where "+ 
			KEY_CMP +  "=?" + 
			" and " + KEY_CUST + "=?" +
			" and " + KEY_SHIPTO + "=?" +
			" and " + KEY_CART + "=?"; 
		Log.v(LOG_TAG,"query " + query);
		mDb.execSQL(query, queryArgs(cmp, cust, shipto, cart));
	}
	
	/**
	 * Returns an open cursor already moved to its first row when there is one; the caller owns it
	 * and must close it. It returns null if the query throws SQLException. _id is selected last so
	 * getDepositFromCursor can read it.
	 */
	public Cursor getDepositCursor(String cmp, String cust, String shipto, String cart){ 
		Cursor cursor = null;
		String query = "SELECT " + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIPTO + 
				"," + KEY_STATUS+ "," + KEY_CART + "," + KEY_PAYMENTTYPE + 
				"," + KEY_TENDERAMT + "," + KEY_CHECKNUMBER + 
				"," + KEY_CARDTYPE + "," + KEY_CARDNUMBER + 
				"," + KEY_EXPDATE + "," + KEY_REFNO + 
				"," + KEY_DAILYSUMMDATE + "," + KEY_CVV + 
				"," + KEY_LASTFOURDIGITS + "," + KEY_OFFLINEPROCESS +
				"," + KEY_PAYMENTTYPEDISPLAY +  "," + KEY_VOID + "," + KEY_FOROPENAR;
		query += "," + KEY_ROWID +
				" FROM " + SQLITE_TABLE +
				" WHERE " + KEY_CMP + "=?" +
				" and "   + KEY_CUST + "=?" +
				" and "   + KEY_SHIPTO + "=?" +
				" and "   + KEY_CART + "=?";
		Log.v(LOG_TAG,"query is " + query);
		try {
			cursor = mDb.rawQuery(query, queryArgs(cmp, cust, shipto, cart));
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
			}	
			
		} catch (SQLException e) {
			e.printStackTrace();
			
		}
		return cursor;	
	}
	
	/**
	 * Returns an empty list, never null, when there are no rows or the query failed. The cursor is
	 * closed here once all rows are copied.
	 */
	public ArrayList<Deposit> getDepositList(String cmp, String cust, String shipto, String cart) {
		ArrayList<Deposit> list = new ArrayList<Deposit>();
		Cursor cursor = getDepositCursor(cmp, cust, shipto, cart);
		if (cursor != null  && cursor.getCount() > 0) {
			Deposit deposit = null;
			cursor.moveToFirst();
			do {
				deposit = getDepositFromCursor(cursor);
				list.add(deposit);
			} while (cursor.moveToNext());
		}
		if (cursor != null) cursor.close();
		
		return list;
	}
	
	/**
	 * Reads the row the cursor currently points at. Any missing column makes getColumnIndexOrThrow
	 * throw IllegalArgumentException, so the cursor must come from a query selecting all these
	 * columns, _id included. userId, dailySummaryDate and offlineProcess are not copied back.
	 */
	public Deposit getDepositFromCursor(Cursor cursor) {
		Deposit deposit = new Deposit();
		deposit.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMP)));
		deposit.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUST)));
		deposit.setShipto(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIPTO)));
		deposit.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
		deposit.setCartId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CART)));
		deposit.setPaymentType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PAYMENTTYPE)));
		deposit.setTenderAmt(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_TENDERAMT)));
		deposit.setCheckNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHECKNUMBER)));
		deposit.setCardType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CARDTYPE)));
		deposit.setCardNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CARDNUMBER)));
		deposit.setExpDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EXPDATE)));
		deposit.setRefNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_REFNO)));
		deposit.setCvv(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CVV)));
		deposit.setLast4Digits(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LASTFOURDIGITS)));
		deposit.setPaymentTypeDisplay(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PAYMENTTYPEDISPLAY)));		
		deposit.setVoidStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_VOID)));
		// equalsIgnoreCase is called on the stored text. submitPayment always writes "Y" or "", so
		// rows it inserted are never null here.
		deposit.setForOpenAR(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FOROPENAR)).equalsIgnoreCase("Y"));
		deposit.setRowId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROWID)));
		return deposit;
	}
	
	/**
	 * Flags the row as voided and blanks card number, CVV and expiry date. The row stays in place
	 * but drops out of every total.
	 */
	public void voidPayment(String rowId) {
		String query = "UPDATE " + SQLITE_TABLE + " SET " +
				KEY_VOID + "='Y', " + 
				KEY_CARDNUMBER + "='', " + KEY_CVV + "='', " + KEY_EXPDATE + "='" +
				"' WHERE " +
				KEY_ROWID + "=?";
		Log.v(LOG_TAG,"query " + query);
		mDb.execSQL(query, queryArgs(rowId));
	}
	
	/**
	 * Same blanking as voidPayment, but flags 'D'. getPaidAmount and the credit-card lookups skip
	 * such rows, while getGiftCardPaidAmount still counts them.
	 */
	public void declinePayment(String rowId) {
		String query = "UPDATE " + SQLITE_TABLE + " SET " +
				KEY_VOID + "='D', " + 
				KEY_CARDNUMBER + "='', " + KEY_CVV + "='', " + KEY_EXPDATE + "='" +
				"' WHERE " +
				KEY_ROWID + "=?";
		
		Log.v(LOG_TAG,"query " + query);
		mDb.execSQL(query, queryArgs(rowId));
	}
	
	/**
	 * Blanks the card fields but leaves the void flag empty, so the payment still counts toward
	 * totals and lookups.
	 */
	public void cleanAcceptedCreditCardInfo(String rowId) {
		String query = "UPDATE " + SQLITE_TABLE + " SET " +
				KEY_CARDNUMBER + "='', " + KEY_CVV + "='', " + KEY_EXPDATE + "='" +
				"' WHERE " +
				KEY_ROWID + "=?";
		Log.v(LOG_TAG,"query " + query);
		mDb.execSQL(query, queryArgs(rowId));
	}
	
}
