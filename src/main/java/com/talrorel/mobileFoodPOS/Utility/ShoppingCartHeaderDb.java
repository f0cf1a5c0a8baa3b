/*
 * Stores shopping cart headers in a SQLite FTS4 virtual table and converts rows to and from
 * ShoppingCartHeader objects. A caller builds an instance with a Context and calls open(), which
 * sets mDb to a writable database. It then uses the insert, query, update and delete methods, all
 * of which run through mDb, and finishes with close(). Most reads, updates and deletes select rows
 * by the same four keys: company, customer, shipto and userId. The static onCreate and onUpgrade
 * work on a database handle supplied by the caller and build or rebuild the table.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.ShoppingCartHeader;

//************************************************************************************//
//*******																	  *******//
//*******			Database to Store Current Shopping Cart Header			  *******//
//*******																	  *******//
//************************************************************************************//
public class ShoppingCartHeaderDb {

	/**
	 * Most Log calls in this class use this tag. checkShoppingCartHeader also logs under a
	 * separate tag, and resetShoppingCartHeader adds a suffix to this one.
	 */
	private static final String LOG_TAG = "ShoppingCartHeaderDb";
	
	
	/**
	 * Table name used by the create, the drop and every statement here. The KEY_ constants below
	 * are its column names, and every SELECT, INSERT and UPDATE string is built from them, so
	 * renaming a constant changes both the schema and each statement that uses it.
	 */
	public static final String FTS_VIRTUAL_TABLE = "ShoppingCartHeader";
	public static final String KEY_STATUS = "status";
	public static final String KEY_USER = "userId";
	public static final String KEY_CART = "cartId";
	public static final String KEY_CMP = "company";
	public static final String KEY_LOC = "location";
	public static final String KEY_STORE = "storeCode";
	public static final String KEY_CUST = "customer";
	public static final String KEY_SHIP = "shipto";
	public static final String KEY_S2KREF = "s2kReferenceId";
	public static final String KEY_S2KORD = "s2kOrderNo";
	public static final String KEY_SNAME = "shiptoName";
	public static final String KEY_SADDR1 = "shiptoAddress1";
	public static final String KEY_SADDR2 = "shiptoAddress2";
	public static final String KEY_SADDR3 = "shiptoAddress3";
	public static final String KEY_SCITY = "shiptoCity";
	public static final String KEY_SSTATE = "shiptoState";
	public static final String KEY_SZIP = "shiptoZip";
	public static final String KEY_SCOUNTRY = "shiptoCountry";
	public static final String KEY_SPHONE = "shiptoPhone";
	public static final String KEY_SADDRCHANGED = "shipAddressChanged";
	public static final String KEY_APPVERSION = "appVersion";
	public static final String KEY_APPOS = "appOS";
	/**
	 * This is the only column declared REAL. It is written with bindDouble and read with
	 * getDouble, while every other column is written and read as a string.
	 */
	public static final String KEY_DISCOUNTPCT = "discountPct";
	public static final String KEY_CHARGEFREIGHT = "chargeFreight";
	public static final String KEY_CHARGEHANDLING = "chargeHandling";
	public static final String KEY_FREIGHT = "freightAmt";
	public static final String KEY_HANDLING = "handlingAmt";
	public static final String KEY_MISCCHARGES = "miscCharges";
	public static final String KEY_SHIPVIA = "shipVia";
	public static final String KEY_LAT = "latitude";
	public static final String KEY_LONG = "longitude";
	public static final String KEY_TERMS = "terms";
	public static final String KEY_PO = "poNumber";
	public static final String KEY_CONTACTEMAIL = "contactEmail";
	public static final String KEY_REQUESTSHIPDATE = "requestedShipDate";
	public static final String KEY_SPECIALNOTE = "specialNote";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_COMMENT2 = "comment2";
	public static final String KEY_COMMENT3 = "comment3";	
	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";
	public static final String KEY_EXTRA4 = "extra4";
	public static final String KEY_EXTRA5 = "extra5";
	public static final String KEY_EXTRA6 = "extra6";
	
	
	
	/**
	 * Run by onCreate. The statement declares 45 columns. The insert and select statements below
	 * use only the first 39, from status to comment3; extra1 to extra6 appear only in this create
	 * statement.
	 */
	private static final String DATABASE_CREATE =
			"CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE + " USING fts4(" +
					KEY_STATUS + " TEXT, " +
					KEY_USER + " TEXT, " +
					KEY_CART + " TEXT, " +
					KEY_CMP + " TEXT, " +
					KEY_LOC + " TEXT, " +
					KEY_STORE + " TEXT, " +
					KEY_CUST + " TEXT, " +
					KEY_SHIP + " TEXT, " +
					KEY_S2KREF + " TEXT, " +
					KEY_S2KORD + " TEXT, " +
					KEY_SNAME + " TEXT, " +
					KEY_SADDR1 + " TEXT, " +
					KEY_SADDR2 + " TEXT, " +
					KEY_SADDR3 + " TEXT, " +
					KEY_SCITY + " TEXT, " +
					KEY_SSTATE + " TEXT, " +
					KEY_SZIP + " TEXT, " +
					KEY_SCOUNTRY + " TEXT, " +
					KEY_SPHONE + " TEXT, " +
					KEY_SADDRCHANGED + " TEXT, " +
					KEY_APPVERSION + " TEXT, " +
					KEY_APPOS + " TEXT, " +
					KEY_DISCOUNTPCT + " REAL, " +
					KEY_CHARGEFREIGHT + " TEXT, " +
					KEY_CHARGEHANDLING + " TEXT, " +
					KEY_FREIGHT + " TEXT, " +
					KEY_HANDLING + " TEXT, " +
					KEY_MISCCHARGES + " TEXT, " +
					KEY_SHIPVIA + " TEXT, " +
					KEY_LAT + " TEXT, " +
					KEY_LONG + " TEXT, " +
					KEY_TERMS + " TEXT, " +
					KEY_PO + " TEXT, " +
					KEY_CONTACTEMAIL + " TEXT, " +
					KEY_REQUESTSHIPDATE + " TEXT, " +
					KEY_SPECIALNOTE + " TEXT, " + 
					KEY_COMMENT + " TEXT, " +
					KEY_COMMENT2 + " TEXT, " +
					KEY_COMMENT3 + " TEXT, " +
					KEY_EXTRA1 + " TEXT, " +
					KEY_EXTRA2 + " TEXT, " +
					KEY_EXTRA3 + " TEXT, " +
					KEY_EXTRA4 + " TEXT, " +
					KEY_EXTRA5 + " TEXT, " +
					KEY_EXTRA6 + " TEXT, " +
					" UNIQUE (userId,cartId));";
	
	private MyPreferences myPreferences = null;
	
	/**
	 * Kept so that open() can build a MyDatabaseHelper from it.
	 */
	private final Context mCtx;
	/**
	 * mDbHelper and mDb are null until open() assigns them. close() closes the helper but leaves
	 * mDb holding its old reference.
	 */
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;


	/**
	 * Stores the context and builds preferences but opens no database, so open() must be called
	 * before any query or write.
	 */
	public ShoppingCartHeaderDb (Context ctx){
		this.mCtx = ctx;
		myPreferences = new MyPreferences(ctx);
	}

	/**
	 * Logs the full CREATE statement at verbose level and then runs it on the given database.
	 * Because it is static and uses no instance state, it can run before any instance exists.
	 */
	public static void onCreate(SQLiteDatabase database){
		Log.v(LOG_TAG, DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE);
	}



	/**
	 * Does not migrate data. Whatever the two version numbers are, the table is dropped and
	 * rebuilt empty, so every stored header is lost. The version numbers appear only in the log
	 * message.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// IF EXISTS lets this succeed even when the table was never created, so onCreate below
		// always starts from a database without the table.
		db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
		onCreate(db);
	}
	
	    //--- opens the database ---
				public ShoppingCartHeaderDb open() throws SQLException {
						// mDb is taken from the helper's writable database, and any exception from
						// getWritableDatabase passes out of open(). Returning this allows
						// chaining, for example new ShoppingCartHeaderDb(ctx).open().dataExists().
						mDbHelper = new MyDatabaseHelper(mCtx);
					mDb = mDbHelper.getWritableDatabase();
					return this;
				}

				//--- closes the database---
				public void close() {
					// Makes close() harmless when open() was never called and mDbHelper is still
					// null.
					if (mDbHelper != null) {
						mDbHelper.close();
					}
				}
				
				// Method to completely wipe out the shopping cart header table
				public boolean deleteAllItems() {
					// A null where clause deletes every row, and delete returns how many rows it
					// removed. For example, a table with 3 rows gives true and an already empty
					// table gives false.
					int doneDelete = 0;
						doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
						Log.v(LOG_TAG,(Integer.toString(doneDelete)));
						return doneDelete > 0;
				}		
				
				//-------------------------------------------------------
				// Check if Shopping Cart Header Data Exists
				//-------------------------------------------------------
				public boolean dataExists() throws SQLException {
				    // Checks only whether some row has status exactly "open". Because the query
				    // uses the distinct flag and a single column, the cursor holds at most one
				    // row. Three open carts still give a count of 1, which is enough for true.
				    Cursor cursor = null;
				    boolean doesExist = false;
				    try {
				        cursor = mDb.query(true,
				        					FTS_VIRTUAL_TABLE,
                                            new String[] {KEY_STATUS},
                                            KEY_STATUS + "=?",
                                            new String[] {"open"},
                                            null,
                                            null,
                                            null,
                                            null
                                           );
				        
				        if (cursor != null && cursor.getCount() > 0) {
				            doesExist = true;
				        }
				    } catch (Exception e) {
				    	// Any failure in the query, such as a missing table, is printed and
				    	// swallowed. Despite its throws clause, the method then returns false
				    	// instead of throwing.
				    	e.printStackTrace();
				    } finally {
				        // Runs on both the normal and the failing path, so the cursor is closed
				        // either way.
				        if (cursor != null && !cursor.isClosed()){
				        	cursor.close();
				        }
				    }

				    return doesExist;
				}	
				
				// insert shopping cart header into database
				public void submitShoppingCartHeader(ShoppingCartHeader cartHeader){
					// Writes one header row with INSERT OR REPLACE inside a transaction. Any
					// exception, including one from compiling the statement, is logged as a
					// warning and not rethrown. Callers therefore cannot tell from this method
					// whether the row was written.
					try {
						mDb.beginTransaction();
						// The column names, the 39 "?" placeholders and the bind positions below
						// must stay in step. Adding a column means adding its name here, one more
						// "?" in VALUES, and a bind call at the next position.
						SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into "+FTS_VIRTUAL_TABLE
								+"("
								+KEY_STATUS
								+","+KEY_USER
								+","+KEY_CART
								+","+KEY_CMP
								+","+KEY_LOC
								+","+KEY_STORE
								+","+KEY_CUST
								+","+KEY_SHIP
								+","+KEY_S2KREF
								+","+KEY_S2KORD
								+","+KEY_SNAME
								+","+KEY_SADDR1
								+","+KEY_SADDR2
								+","+KEY_SADDR3
								+","+KEY_SCITY
								+","+KEY_SSTATE
								+","+KEY_SZIP
								+","+KEY_SCOUNTRY
								+","+KEY_SPHONE
								+","+KEY_SADDRCHANGED
								+","+KEY_APPVERSION
								+","+KEY_APPOS
								+","+KEY_DISCOUNTPCT
								+","+KEY_CHARGEFREIGHT
								+","+KEY_CHARGEHANDLING
								+","+KEY_FREIGHT
								+","+KEY_HANDLING
								+","+KEY_MISCCHARGES
								+","+KEY_SHIPVIA
								+","+KEY_LAT
								+","+KEY_LONG
								+","+KEY_TERMS
								+","+KEY_PO
								+","+KEY_CONTACTEMAIL
								+","+KEY_REQUESTSHIPDATE
								+","+KEY_SPECIALNOTE
								+","+KEY_COMMENT
								+","+KEY_COMMENT2
								+","+KEY_COMMENT3
								+")VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
						// Positions 1 to 39 follow the column list above in order. extra1 to
						// extra6 are not listed, so they stay NULL on every insert. A null
						// getter value is stored as "", the value a new header holds.
						bindText(stmt, 1, cartHeader.getStatus());
						bindText(stmt, 2, cartHeader.getUserId());
						bindText(stmt, 3, cartHeader.getCartId());
						bindText(stmt, 4, cartHeader.getCompany());
						bindText(stmt, 5, cartHeader.getLocation());
						bindText(stmt, 6, cartHeader.getStoreCode());
						bindText(stmt, 7, cartHeader.getCustomer());
						bindText(stmt, 8, cartHeader.getShipto());
						bindText(stmt, 9, cartHeader.getS2kReferenceId());
						bindText(stmt, 10, cartHeader.getS2kOrderNo());
						bindText(stmt, 11, cartHeader.getShiptoName());
						bindText(stmt, 12, cartHeader.getShiptoAddress1());
						bindText(stmt, 13, cartHeader.getShiptoAddress2());
						bindText(stmt, 14, cartHeader.getShiptoAddress3());
						bindText(stmt, 15, cartHeader.getShiptoCity());
						bindText(stmt, 16, cartHeader.getShiptoState());
						bindText(stmt, 17, cartHeader.getShiptoZip());
						bindText(stmt, 18, cartHeader.getShiptoCountry());
						bindText(stmt, 19, cartHeader.getShiptoPhone());
						bindText(stmt, 20, cartHeader.getShipAddressChanged());
						bindText(stmt, 21, cartHeader.getAppVersion());
						bindText(stmt, 22, cartHeader.getAppOS());
						// Position 23 is the REAL discount column, so the double is bound directly
						// instead of going through bindText.
						stmt.bindDouble(23, cartHeader.getDiscountPct());
						bindText(stmt, 24, cartHeader.getChargeFreight());
						bindText(stmt, 25, cartHeader.getChargeHandling());
						bindText(stmt, 26, cartHeader.getFreightAmt());
						bindText(stmt, 27, cartHeader.getHandlingAmt());
						bindText(stmt, 28, cartHeader.getMiscCharges());
						bindText(stmt, 29, cartHeader.getShipVia());
						bindText(stmt, 30, cartHeader.getLatitude());
						bindText(stmt, 31, cartHeader.getLongitude());
						bindText(stmt, 32, cartHeader.getTerms());
						bindText(stmt, 33, cartHeader.getPoNumber());
						bindText(stmt, 34, cartHeader.getContactEmail());
						bindText(stmt, 35, cartHeader.getRequestedShipDate());
						bindText(stmt, 36, cartHeader.getSpecialNote());
						bindText(stmt, 37, cartHeader.getComment());
						bindText(stmt, 38, cartHeader.getComment2());
						bindText(stmt, 39, cartHeader.getComment3());
						stmt.execute();

						// The transaction is marked successful only after execute() returns. If
						// any earlier step throws, this line is skipped and endTransaction
						// discards the insert.
						mDb.setTransactionSuccessful();
					}
					catch(Exception e) {
						Log.w(LOG_TAG, e);
					} finally {
						// Always runs, so mDb never stays inside the transaction begun above. It
						// commits when the transaction was marked successful and rolls back
						// otherwise.
						mDb.endTransaction();
					}
				}
				
				private static void bindText(SQLiteStatement stmt, int index, String value) {
					// SQLiteStatement.bindString throws IllegalArgumentException on a null value,
					// which is why null is turned into "" first.
					stmt.bindString(index, value == null ? "" : value);
				}
				
				// Get Shopping Cart Header Information
				public ShoppingCartHeader getShoppingCartHeader(String cmp, String cust, String ship, String userid){
					// Returned unchanged when no row matches. Callers therefore always get a
					// non-null header and must inspect its fields to tell a match from no match.
					ShoppingCartHeader p = new ShoppingCartHeader();

					// Selects exactly the 39 columns that getHeader looks up by name. Removing one
					// here makes getHeader throw IllegalArgumentException from
					// getColumnIndexOrThrow.
					String query = "SELECT " 
										+ KEY_STATUS
										+ ","+ KEY_USER
										+ ","+ KEY_CART
										+ ","+ KEY_CMP
										+ ","+ KEY_LOC
										+ ","+ KEY_STORE
										+ ","+ KEY_CUST
										+ ","+ KEY_SHIP
										+ ","+ KEY_S2KREF
										+ ","+ KEY_S2KORD
										+ ","+ KEY_SNAME
										+ ","+ KEY_SADDR1
										+ ","+ KEY_SADDR2
										+ ","+ KEY_SADDR3
										+ ","+ KEY_SCITY
										+ ","+ KEY_SSTATE
										+ ","+ KEY_SZIP
										+ ","+ KEY_SCOUNTRY
										+ ","+ KEY_SPHONE
										+ ","+ KEY_SADDRCHANGED
										+ ","+ KEY_APPVERSION
										+ ","+ KEY_APPOS
										+ ","+ KEY_DISCOUNTPCT
										+ ","+ KEY_CHARGEFREIGHT
										+ ","+ KEY_CHARGEHANDLING
										+ ","+ KEY_FREIGHT
										+ ","+ KEY_HANDLING
										+ ","+ KEY_MISCCHARGES
										+ ","+ KEY_SHIPVIA
										+ ","+ KEY_LAT
										+ ","+ KEY_LONG
										+ ","+ KEY_TERMS
										+ ","+ KEY_PO
										+ ","+ KEY_CONTACTEMAIL
										+ ","+ KEY_REQUESTSHIPDATE
										+ ","+ KEY_SPECIALNOTE
										+ ","+ KEY_COMMENT
										+ ","+ KEY_COMMENT2
										+ ","+ KEY_COMMENT3
										+ " FROM " + FTS_VIRTUAL_TABLE
										+ " WHERE " + KEY_CMP + "=?" + " AND " + KEY_CUST + "=?"
										+ " AND " + KEY_SHIP + "=? AND " + KEY_USER + "=?";
					Log.v(LOG_TAG, "query "+query);

					// String.valueOf turns a null argument into the text "null". A null key
					// therefore does not match SQL NULL; it matches only a row whose column holds
					// those four letters.
					Cursor cursor = mDb.rawQuery(query, new String[] {String.valueOf(cmp), String.valueOf(cust),
							String.valueOf(ship), String.valueOf(userid)});

					// The query has no ORDER BY, so if several rows match, moveToFirst takes
					// whichever row SQLite returns first.
					if(cursor != null){
						if(cursor.moveToFirst()){
							p = getHeader(cursor);
						}
						if(!cursor.isClosed()){
							cursor.close();
						}
					}
					return p;
				}
				


				/**
				 * Copies the cursor's current row into a new header without moving or closing the
				 * cursor. The caller positions it first (getShoppingCartHeader calls moveToFirst)
				 * and closes it afterwards. Columns are found by name, so their order in the
				 * cursor does not matter, but all 39 must be present. extra1 to extra6 are never
				 * read.
				 */
				public ShoppingCartHeader getHeader(Cursor cursor){
					ShoppingCartHeader p = new ShoppingCartHeader();
					p.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
					p.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER)));
					p.setCartId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CART)));
					p.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMP)));
					p.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOC)));
					p.setStoreCode(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STORE)));
					p.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUST)));
					p.setShipto(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIP)));
					p.setS2kReferenceId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_S2KREF)));
					p.setS2kOrderNo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_S2KORD)));
					p.setShiptoName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SNAME)));
					p.setShiptoAddress1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SADDR1)));
					p.setShiptoAddress2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SADDR2)));
					p.setShiptoAddress3(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SADDR3)));
					p.setShiptoCity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SCITY)));
					p.setShiptoState(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SSTATE)));
					p.setShiptoZip(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SZIP)));
					p.setShiptoCountry(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SCOUNTRY)));
					p.setShiptoPhone(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SPHONE)));
					p.setShipAddressChanged(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SADDRCHANGED)));
					p.setAppVersion(cursor.getString(cursor.getColumnIndexOrThrow(KEY_APPVERSION)));
					p.setAppOS(cursor.getString(cursor.getColumnIndexOrThrow(KEY_APPOS)));
					// The one numeric read, matching the bindDouble used when the row was
					// inserted.
					p.setDiscountPct(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_DISCOUNTPCT)));
					p.setChargeFreight(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHARGEFREIGHT)));
					p.setChargeHandling(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHARGEHANDLING)));
					p.setFreightAmt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FREIGHT)));
					p.setHandlingAmt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_HANDLING)));
					p.setMiscCharges(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MISCCHARGES)));
					p.setShipVia(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIPVIA)));
					p.setLatitude(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LAT)));
					p.setLongitude(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LONG)));
					p.setTerms(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TERMS)));
					p.setPoNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PO)));
					p.setContactEmail(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACTEMAIL)));
					p.setRequestedShipDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_REQUESTSHIPDATE)));
					p.setSpecialNote(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SPECIALNOTE)));
					p.setComment(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMMENT)));
					p.setComment2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMMENT2)));
					p.setComment3(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMMENT3)));
					return p;
				}
				
				
				/**
				 * Returns the s2kReferenceId of the first row matching the four keys, or the
				 * sentinel "nil" when no row matches. A header saved through
				 * submitShoppingCartHeader with a null reference holds "", because bindText
				 * converts null, so this returns "" and not "nil".
				 */
				public String checkShoppingCartHeader(String cmp, String cust, String ship, String userid){
					ShoppingCartHeader p = new ShoppingCartHeader();

					String query = "SELECT " 
										+ KEY_S2KREF
										+ " FROM " + FTS_VIRTUAL_TABLE
										+ " WHERE " + KEY_CMP + "=?" + " AND " + KEY_CUST + "=?"
										+ " AND " + KEY_SHIP + "=? AND " + KEY_USER + "=?";
					Log.v(LOG_TAG, "query "+query);

					Cursor cursor = mDb.rawQuery(query, new String[] {String.valueOf(cmp), String.valueOf(cust),
							String.valueOf(ship), String.valueOf(userid)});
					Log.v("SyncOrderHeader", "Found header");
					// Stays "nil" only when the cursor is null or moveToFirst finds no row.
					String checkS2kReferenceId = "nil";
					if(cursor != null){
						if(cursor.moveToFirst()){
							Log.v("SyncOrderHeader", "Found header");
							checkS2kReferenceId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_S2KREF));
							Log.v("SyncOrderHeader", "Found header"+checkS2kReferenceId);
						}
						if(!cursor.isClosed()){
							cursor.close();
						}
						Log.v("SyncOrderHeader", "Found header");
					}
					Log.v("SyncOrderHeader", "Found header"+checkS2kReferenceId);
					return checkS2kReferenceId;
				}
				
	// update s2k reference id
	public void updateS2kReferenceId(ShoppingCartHeader cartHeader){
		// UPDATE ORDERHEADER - currently in ShoppingCartHeader database
		String queryUpdateOrderHeader = "UPDATE " + ShoppingCartHeaderDb.FTS_VIRTUAL_TABLE + 
				" SET " + KEY_S2KREF + "=? " +
				" WHERE " + KEY_CMP + "=? " + 
				" AND " + KEY_CUST + "=? " + 
				" AND " + KEY_SHIP + "=? " + 
				" AND " + KEY_USER + "=? ";
		
		Log.v(LOG_TAG, queryUpdateOrderHeader);
		// Sets s2kReferenceId on every row that matches the header's four keys. If nothing
		// matches, nothing changes and no error is raised. The array must follow the placeholder
		// order: the new reference first, then company, customer, shipto and user.
		mDb.execSQL(queryUpdateOrderHeader, new Object[] {String.valueOf(cartHeader.getS2kReferenceId()),
				String.valueOf(cartHeader.getCompany()), String.valueOf(cartHeader.getCustomer()),
				String.valueOf(cartHeader.getShipto()), String.valueOf(cartHeader.getUserId())});
	}
	
	/**
	 * Performs the same update as the overload above. Here company, customer and shipto come from
	 * an Account and the user id is passed separately, so a caller without a ShoppingCartHeader
	 * can still set the reference.
	 */
	public void updateS2kReferenceId(String s2kReference, Account account, String user){
		
		// UPDATE ORDERHEADER - currently in ShoppingCartHeader database
		String queryUpdateOrderHeader = "UPDATE " + ShoppingCartHeaderDb.FTS_VIRTUAL_TABLE + 
				" SET " + KEY_S2KREF + "=? " +
				" WHERE " + KEY_CMP + "=? " + 
				" AND " + KEY_CUST + "=? " + 
				" AND " + KEY_SHIP + "=? " + 
				" AND " + KEY_USER + "=? ";
		
		Log.v(LOG_TAG, queryUpdateOrderHeader);
		mDb.execSQL(queryUpdateOrderHeader, new Object[] {String.valueOf(s2kReference),
				String.valueOf(account.getCompany()), String.valueOf(account.getCustomer()),
				String.valueOf(account.getShipto()), String.valueOf(user)});
	}
	
	
//****************************************************************************************//
// Updates the Shipping Method in the Header
//****************************************************************************************//	
	public void updateShipViaInfo(String method,String freightAmt,String handlingAmt,ShoppingCartHeader cartHeader){
		
		// Changes only freightAmt, handlingAmt and shipVia on matching rows. The chargeFreight and
		// chargeHandling flags and miscCharges keep their values.
		String updateShipVia = "UPDATE " + ShoppingCartHeaderDb.FTS_VIRTUAL_TABLE
				+ " SET " + KEY_FREIGHT + "=?, " + KEY_HANDLING + "=?, " + KEY_SHIPVIA + "=?"
				 + " WHERE " + KEY_CMP + "=? "
				 + " AND " + KEY_CUST + "=? "
				 + " AND " + KEY_SHIP + "=? "
				 + " AND " + KEY_USER + "=? ";
		// Values bind in SET order (freight, handling, method) and then the four keys. The method
		// parameter comes first in the signature but binds third.
		mDb.execSQL(updateShipVia, new Object[] {String.valueOf(freightAmt), String.valueOf(handlingAmt),
				String.valueOf(method), String.valueOf(cartHeader.getCompany()),
				String.valueOf(cartHeader.getCustomer()), String.valueOf(cartHeader.getShipto()),
				String.valueOf(cartHeader.getUserId())});
	}
	
	
//****************************************************************************************//
// Updates the Discount Percentage
//****************************************************************************************//	
	public void updateDiscountPct(double pct, ShoppingCartHeader cartHeader){
			
		// UPDATE ORDERHEADER - currently in ShoppingCartHeader database
		String updateDiscountPct = "UPDATE " + ShoppingCartHeaderDb.FTS_VIRTUAL_TABLE + 
				" SET " + KEY_DISCOUNTPCT + "=" + pct +
				" WHERE " + KEY_CMP + "=? " + 
				" AND " + KEY_CUST + "=? " + 
				" AND " + KEY_SHIP + "=? " + 
				" AND " + KEY_USER + "=? ";
		
		// Only the four keys are bound, because pct is written into the SQL text by Java's
		// double-to-string conversion. For example, pct 12.5 gives "SET discountPct=12.5", and pct
		// 0 gives "discountPct=0.0".
		Log.v(LOG_TAG, updateDiscountPct);
		mDb.execSQL(updateDiscountPct, new Object[] {String.valueOf(cartHeader.getCompany()),
				String.valueOf(cartHeader.getCustomer()), String.valueOf(cartHeader.getShipto()),
				String.valueOf(cartHeader.getUserId())});
	}
	
	
//****************************************************************************************//
// Updates the PO Number, Contact Email, Requested Ship Date, Special Note & Comments
//****************************************************************************************//	
	public void updatePoNumberAndEmail(String po, String email,String reqShipDate,String specialNotes,
			String comments,String comments2,String comments3,
				ShoppingCartHeader cartHeader){

			
			// UPDATE ORDERHEADER - currently in ShoppingCartHeader database
			String queryUpdateOrderHeader = "UPDATE " + ShoppingCartHeaderDb.FTS_VIRTUAL_TABLE + 
					" SET " + KEY_PO + "=?, " + 
							  KEY_CONTACTEMAIL + "=?, " +
							  KEY_REQUESTSHIPDATE + "=?, " +
							  KEY_SPECIALNOTE + "=?, " +
							  KEY_COMMENT + "=?, " +
							  KEY_COMMENT2 + "=?, " +
							  KEY_COMMENT3 + "=?"+
					" WHERE " + KEY_CMP + "=? " + 
					" AND " + KEY_CUST + "=? " + 
					" AND " + KEY_SHIP + "=? " + 
					" AND " + KEY_USER + "=? ";
			
			// Eleven values: the seven new field values in SET order, then company, customer,
			// shipto and user. Each goes through String.valueOf, so a null argument is stored as
			// the text "null" rather than as "" or NULL.
			mDb.execSQL(queryUpdateOrderHeader, new Object[] {String.valueOf(po), String.valueOf(email),
					String.valueOf(reqShipDate), String.valueOf(specialNotes), String.valueOf(comments),
					String.valueOf(comments2), String.valueOf(comments3),
					String.valueOf(cartHeader.getCompany()), String.valueOf(cartHeader.getCustomer()),
					String.valueOf(cartHeader.getShipto()), String.valueOf(cartHeader.getUserId())});
		}


	/**
	 * Blanks the PO number, contact email, s2kReferenceId, s2kOrderNo, freight, handling, misc
	 * charges, requested ship date, special note and three comments to "". It also sets cartId
	 * back to the literal "S2kShoppingCart" for the rows matching the header's four keys. Status,
	 * ship-to address, discount, shipVia, terms, charge flags and location fields keep their
	 * values.
	 */
	public void resetShoppingCartHeader(ShoppingCartHeader cartHeader){
			
		// UPDATE ORDERHEADER - currently in ShoppingCartHeader database
		String queryUpdateOrderHeader = "UPDATE " + ShoppingCartHeaderDb.FTS_VIRTUAL_TABLE + 
				" SET " + KEY_PO + "='', " + 
						  KEY_CONTACTEMAIL + "='', " +
						  KEY_S2KREF + "='', " +
						  KEY_CART + "='S2kShoppingCart', " +
						  KEY_FREIGHT + "='', " +
						  KEY_HANDLING + "='', " +
						  KEY_MISCCHARGES + "='', " +
						  KEY_S2KORD + "='', " +
						  KEY_REQUESTSHIPDATE + "='', " +
						  KEY_SPECIALNOTE + "='', " +
						  KEY_COMMENT + "='', " +
						  KEY_COMMENT2 + "='', " +
						  KEY_COMMENT3 + "=''" +
				" WHERE " + KEY_CMP + "=? " + 
				" AND " + KEY_CUST + "=? " + 
				" AND " + KEY_SHIP + "=? " + 
				" AND " + KEY_USER + "=? ";
		
		Log.v(LOG_TAG + "-IS", queryUpdateOrderHeader);
		mDb.execSQL(queryUpdateOrderHeader, new Object[] {String.valueOf(cartHeader.getCompany()),
				String.valueOf(cartHeader.getCustomer()), String.valueOf(cartHeader.getShipto()),
				String.valueOf(cartHeader.getUserId())});
	}
	
	
	
	// Delete the shopping cart header for this company, customer, ship-to and user
		public void deleteShoppingCartHeader(String cmp, String cust, String ship, String userid) {
				
			// Deletes every header row matching all four keys; if none match, nothing happens.
			// Unlike deleteExistOpenShoppingCart, it leaves OrderDetail rows untouched.
			String query = "DELETE FROM " + ShoppingCartHeaderDb.FTS_VIRTUAL_TABLE + " WHERE " + KEY_CMP + "=?"
					+ " " + " AND " + KEY_CUST + "=? " + " AND " + KEY_SHIP + "=? " + " AND "
					+ KEY_USER + "=? ";Log.v(LOG_TAG, "query "+query);

					mDb.execSQL(query, new Object[] {String.valueOf(cmp), String.valueOf(cust),
							String.valueOf(ship), String.valueOf(userid)});
		}
		
		
		// Delete the Existing Open Shopping Cart
		public void deleteExistOpenShoppingCart(String cmp, String cust, String ship,
				String userid){

				// Delete the Order Header with this customer 
				String query = "DELETE FROM " + ShoppingCartHeaderDb.FTS_VIRTUAL_TABLE
						+ " WHERE " + KEY_CMP + "=? " + " AND " + KEY_CUST + "=? "
						+ " AND " + KEY_SHIP + "=? " + " AND " + KEY_USER + "=? ";Log.v(LOG_TAG, "query "+query);

						// First step: removes the header rows for these four keys, exactly as
						// deleteShoppingCartHeader does.
						mDb.execSQL(query, new Object[] {String.valueOf(cmp), String.valueOf(cust),
								String.valueOf(ship), String.valueOf(userid)});
						
				// Delete any unsubmitted order detail items that are being currently stored
				// in the mobile device
				String qItem = "DELETE FROM OrderDetail WHERE "
								+ "OrderDetail.company=? "
								+ " AND OrderDetail.customer=? "
								+ " AND OrderDetail.shipto=? "
								+ " AND OrderDetail.cartId='S2kShoppingCart' ";Log.v(LOG_TAG, "query2 "+qItem);


						// Second step: removes OrderDetail rows, in the same database, with the
						// same company, customer and shipto whose cartId is "S2kShoppingCart", the
						// value resetShoppingCartHeader writes. This step does not filter by user,
						// so matching detail rows of other users go too. The two deletes share no
						// transaction, so if this one throws, the header rows are already gone.
						mDb.execSQL(qItem, new Object[] {String.valueOf(cmp), String.valueOf(cust),
								String.valueOf(ship)});
		}	
}
