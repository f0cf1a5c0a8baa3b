/*
 * Keeps a local copy of customer accounts in an SQLite FTS4 virtual table named Account and reads
 * it back as Account objects. A caller constructs the class and then calls open, which must come
 * before any load or query because every data method uses the handle that open sets. loadBulkData
 * streams a server JSON reply: it clears the table, inserts every account inside one transaction,
 * and passes any bid section to BidDb, recording progress in preferences and sync history. The
 * read methods build each Account through getAccount, which also queries the Bid table to attach
 * the customer's price groups. The static onCreate and onUpgrade build or rebuild the table on a
 * database handed in by the caller.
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
import com.talrorel.mobileFoodPOS.Object.Account;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * This class which populate the values into Account table
 *
 */
public class AccountDb {
	/**
	 * Column names of the Account table. The insert in loadBulkData and the reads in getAccount
	 * address columns only through these constants, so each name must match its spelling in
	 * DATABASE_CREATE.
	 */
	public static final String KEY_STATUS = "status";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_SALESREP = "salesrep";
	public static final String KEY_CNAME = "cname";
	public static final String KEY_CADDR1 = "caddress1";
	public static final String KEY_CADDR2 = "caddress2";
	public static final String KEY_CADDR3 = "caddress3";
	public static final String KEY_CCITY = "ccity";
	public static final String KEY_CSTATE = "cstate";
	public static final String KEY_CZIP = "czip";
	public static final String KEY_CCOUNTRY = "ccountry";
	public static final String KEY_SNAME = "sname";
	public static final String KEY_SADDR1 = "saddress1";
	public static final String KEY_SADDR2 = "saddress2";
	public static final String KEY_SADDR3 = "saddress3";
	public static final String KEY_SCITY = "scity";
	public static final String KEY_SSTATE = "sstate";
	public static final String KEY_SZIP = "szip";
	public static final String KEY_SCOUNTRY = "scountry";
	public static final String KEY_TERMS = "terms";
	public static final String KEY_LOC = "location";
	public static final String KEY_PRICECLS = "priceclass";
	public static final String KEY_PRCGROUP = "prcgroup";
	public static final String KEY_PRCMATRIX = "prcmatrix";
	public static final String KEY_CRCD = "crcd";
	public static final String KEY_CURR = "curr";
	public static final String KEY_AGE1 = "age1";
	public static final String KEY_AGE2 = "age2";
	public static final String KEY_AGE3 = "age3";
	public static final String KEY_AGE4 = "age4";
	public static final String KEY_BALDUE = "baldue";
	public static final String KEY_FUTURE = "future";
	public static final String KEY_POMN = "pomn";
	public static final String KEY_TERMSDESC = "termsDesc";
	public static final String KEY_EXCLTERMS = "exclTerms";
	public static final String KEY_PROMOFLAG = "promoFlag";
	public static final String KEY_BESTPRICE = "bestPrice";
	public static final String KEY_CHRGFRT = "chrgFrt";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_TAXPERCENT = "taxPercent";
	public static final String KEY_ORDDISCOUNT = "ordDiscount";
	public static final String KEY_STATETAXPERC = "stateTaxPercent";
	public static final String KEY_COUNTYTAXPERC = "countyTaxPercent";
	public static final String KEY_LOCAL1TAXPERC = "local1TaxPercent";
	public static final String KEY_LOCAL2TAXPERC = "local2TaxPercent";
	public static final String KEY_ORDGUIDE = "orderGuide";
	public static final String KEY_CREDITLIMIT = "creditLimit";
	public static final String KEY_CREDITCHECK = "creditCheck";
	public static final String KEY_OPENORDAMT = "openOrdAmt";
	public static final String KEY_PASTDUEHOLDDAYS = "pastDueHoldDays";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_ACCTDOCID = "accountDocid";
	public static final String KEY_SALESINFO = "salesInfo";
	public static final String KEY_CHARGEHANDLING = "chargeHandling";
	public static final String KEY_TIMESTAMP = "timeStamp";

	public static final String KEY_DFTACCT = "defaultAccount";
	public static final String KEY_ACCESSID = "accessId";
	public static final String KEY_ACCTTYPE = "accountType";
	public static final String KEY_LICENCE = "licence";
	public static final String KEY_COUNTY = "county";
	public static final String KEY_LOCAL1 = "local1";
	public static final String KEY_LOCAL2 = "local2";
	public static final String KEY_SHIPVIA = "shipVia";
	public static final String KEY_LAT = "latitude";
	public static final String KEY_LNG = "longitude";
	public static final String KEY_RESTRICTORDGUIDE = "restrictOrderGuide";
	public static final String KEY_CREATETRANSFER = "createTransfer";
	public static final String KEY_INTERLOC = "interLocation";
	public static final String KEY_NEWACCTID = "newAccountId";
	public static final String KEY_OEMSG = "oeMessage";
	public static final String KEY_CUSTCLASS = "custClass";
	/**
	 * extra1 to extra9 exist in the table but are neither bound by loadBulkData nor read by
	 * getAccount, so they stay null in every row this class inserts.
	 */
	public static final String KEY_EXTRA1= "extra1";
	public static final String KEY_EXTRA2= "extra2";
	public static final String KEY_EXTRA3= "extra3";
	public static final String KEY_EXTRA4= "extra4";
	public static final String KEY_EXTRA5= "extra5";
	public static final String KEY_EXTRA6= "extra6";
	public static final String KEY_EXTRA7= "extra7";
	public static final String KEY_EXTRA8= "extra8";
	public static final String KEY_EXTRA9= "extra9";


	public static final String KEY_DOCID = "docid";
	/**
	 * Filled in loadBulkData with customer-shipto followed by the ship-to name, city, state and
	 * zip; the column-limited match in getAccountList does not search it.
	 */
	public static final String KEY_SEARCH = "searchData";

	private static final String LOG_TAG = "AccountDb";

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE =
			"CREATE VIRTUAL TABLE Account USING fts4(status, company, customer, shipto," +
					" salesrep, cname, caddress1, caddress2, caddress3, ccity, cstate, czip," +
					" ccountry, sname, saddress1, saddress2, saddress3, scity, sstate, " +
					"szip, scountry, terms, location, priceclass, prcgroup, prcmatrix, " +
					"crcd, curr, age1, age2, age3, age4, baldue, future, pomn, " +
					"termsDesc, exclTerms, promoFlag, bestPrice, chrgFrt, phone, taxPercent, " +
					"ordDiscount, stateTaxPercent, countyTaxPercent, local1TaxPercent, local2TaxPercent, " +
					"orderGuide, creditLimit, creditCheck, openOrdAmt, pastDueHoldDays, " +
					"email, accountDocid, defaultAccount, accessId, accountType, " +
					"licence, county, local1, local2, shipVia, latitude, longitude, restrictOrderGuide, createTransfer, interLocation, newAccountId, oeMessage, salesInfo, chargeHandling, " +
					"timeStamp, custClass, "+KEY_EXTRA1+", "+KEY_EXTRA2+", "+
					KEY_EXTRA3+", "+KEY_EXTRA4+", "+KEY_EXTRA5+", "+KEY_EXTRA6+", "+KEY_EXTRA7+", "+KEY_EXTRA8+", "+KEY_EXTRA9+", "+
					"searchData)";

	/**
	 * Used by every statement in this class, while DATABASE_CREATE spells the name out itself, so
	 * both must change together.
	 */
	public static final String FTS_VIRTUAL_TABLE = "Account";

	/**
	 * Creates the Account FTS4 virtual table.
	 * @param db
     */
	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops the table and recreates it empty for any version change; accounts come back only when
	 * the next loadBulkData runs.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
								 int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
		onCreate(db);
	}

	/**
	 * Context shared with MyDatabaseHelper, MyPreferences, BidDb and the sync history service.
	 */
	private final Context mCtx;

	private MyDatabaseHelper mDbHelper;

	/**
	 * Writable handle set by open; it stays null until then, so any query, insert or delete made
	 * before open fails with a NullPointerException.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Stores the server start time and the success flag of the last account sync.
	 */
	private MyPreferences myPre;

	private DecimalFormat df;

	/**
	 * Only sets up preferences and a number format; no database is opened here, so open must
	 * follow before any data method.
	 */
	public AccountDb(Context ctx) {
		this.mCtx = ctx;
		myPre = new MyPreferences(mCtx);
		df = new DecimalFormat("0.00");
	}




	/**
	 * Open the Account database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 *
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public AccountDb open() throws SQLException {
		Log.v(LOG_TAG, "open");
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Calling this before open does nothing, because the helper is still null.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}


	/**
	 * Removes every row of the Account table; the deleted count is only logged, and the method
	 * returns false whether or not anything was removed.
	 */
	public boolean deleteAllItems() {
		int doneDelete = 0;
		doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
		Log.v(LOG_TAG, "delete table " + FTS_VIRTUAL_TABLE + Integer.toString(doneDelete));
		return false;
	}



	/**
	 * Consumes one JSON object from jreader, handling its fields in arrival order. The result is
	 * "true" after a normal finish, "login" when the reply's success field is false, and an empty
	 * string when an exception stops the load before either is set. The table is cleared only when
	 * a true success field is read, so the field order of the reply decides whether inserted rows
	 * survive.
	 */
	public String loadBulkData(JsonReader jreader) {
		String result = "";
		Gson gson = new Gson();
		int count = 0;
		// BidDb gets its own connection for the bidList section and is closed in the finally block
		// on every path.
		BidDb bidDb = new BidDb(mCtx);
		bidDb.open();
		// One compiled statement is reused for every account. It names 74 columns, with status and
		// searchData first, and the number of placeholders must equal that list; the extra columns
		// and the row id are left out. Since no row id is bound, REPLACE never matches an existing
		// row, so repeated accounts are avoided only by the clear that runs before the inserts.
		SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE + "(" +
				KEY_STATUS +"," + KEY_SEARCH+","+
				KEY_COMPANY +"," + KEY_CUSTOMER +"," + KEY_SHIPTO +"," + KEY_SALESREP +"," +
				KEY_CNAME +"," + KEY_CADDR1 +"," + KEY_CADDR2 +"," + KEY_CADDR3 +"," + KEY_CCITY +"," + KEY_CSTATE +"," + KEY_CZIP +"," + KEY_CCOUNTRY +"," +
				KEY_SNAME +"," + KEY_SADDR1 +"," + KEY_SADDR2 +"," + KEY_SADDR3 +"," + KEY_SCITY +"," + KEY_SSTATE +"," + KEY_SZIP +"," + KEY_SCOUNTRY +"," +
				KEY_TERMS +"," + KEY_LOC + "," + KEY_PRICECLS +"," + KEY_PRCGROUP +"," + KEY_PRCMATRIX +"," + KEY_CRCD +"," + KEY_CURR +"," +
				KEY_AGE1 +"," + KEY_AGE2 +"," + KEY_AGE3 +"," + KEY_AGE4 +"," + KEY_BALDUE +"," + KEY_FUTURE + "," + KEY_POMN + "," + KEY_TERMSDESC + "," + KEY_EXCLTERMS + "," +
				KEY_PROMOFLAG + "," + KEY_BESTPRICE + "," + KEY_CHRGFRT + "," + KEY_PHONE + "," + KEY_TAXPERCENT + "," + KEY_ORDDISCOUNT + "," + KEY_STATETAXPERC + "," + KEY_COUNTYTAXPERC +
				"," + KEY_LOCAL1TAXPERC + "," + KEY_LOCAL2TAXPERC + "," + KEY_ORDGUIDE + "," + KEY_CREDITLIMIT + "," + KEY_CREDITCHECK + "," + KEY_OPENORDAMT +
				"," + KEY_PASTDUEHOLDDAYS + "," + KEY_EMAIL + "," + KEY_ACCTDOCID + "," + KEY_DFTACCT + "," + KEY_ACCESSID + "," + KEY_ACCTTYPE + "," + KEY_LICENCE +
				 "," + KEY_COUNTY + "," + KEY_LOCAL1 + "," + KEY_LOCAL2 + "," +KEY_SHIPVIA + "," +KEY_LAT + "," +KEY_LNG + "," +KEY_RESTRICTORDGUIDE + "," +KEY_CREATETRANSFER+ "," +
				KEY_INTERLOC + "," +KEY_NEWACCTID + "," +KEY_OEMSG + "," +KEY_SALESINFO + "," +KEY_CHARGEHANDLING + "," + KEY_TIMESTAMP+","+KEY_CUSTCLASS+") VALUES (" +
						"?,?,?,?,?,?,?,?,?,?," +
						"?,?,?,?,?,?,?,?,?,?," +
						"?,?,?,?,?,?,?,?,?,?," +
						"?,?,?,?,?,?,?,?,?,?," +
						"?,?,?,?,?,?,?,?,?,?," +
						"?,?,?,?,?,?,?,?,?,?," +
						"?,?,?,?,?,?,?,?,?,?," +
						"?,?,?,?)");

		try {
			Log.v(LOG_TAG, "Start");
			jreader.beginObject();
			while (jreader.hasNext()) {
				String name = jreader.nextName();

				if (name.equals("success")) {
					boolean reply = jreader.nextBoolean();
					// A false reply stops the loop at once with "login", before any clearing or
					// inserting.
					if (!reply) {
						result = "login";
						break;
					} else {
						// The clear runs outside the insert transaction, so if the account list
						// later fails and rolls back, the table stays empty rather than returning
						// to its old rows.
						deleteAllItems();
					}
				} else if (name.equals("startTime")) {
					String serverTime = jreader.nextString();
					// The server's start time is saved unparsed in preferences.
					myPre.setSyncAccountsServerDate(serverTime);
				} else if (name.equals("accountsList")) {
					// Logged with count still zero; the End entry below carries the number of
					// accounts read.
					S2kUtility.startWriteSyncHistoryService("Account","Start",count,false,mCtx);
					jreader.beginArray();
					// All inserts share one transaction, committed only after the whole array is
					// read; an exception leaves it open for the catch block to end, which rolls
					// the inserts back.
					mDb.beginTransaction();
					while (jreader.hasNext()) {
						count++;
						// Gson reads exactly one array element from the stream, leaving the reader
						// positioned on the next element.
						Account i = gson.fromJson(jreader, Account.class);
						// For example, customer "100", shipto "2", sname "Cafe A", scity "Dallas",
						// sstate "TX" and szip "75001" give "100-2 Cafe A Dallas TX 75001"; a null
						// part would appear as the text "null".
						String searchData = i.getCustomer() + "-" + i.getShipto() + " " + i.getSname() + " " + i.getScity() + " " + i.getSstate() + " " + i.getSzip();
						// Each string bound here must be non-null, because Android's bindString
						// rejects null with an IllegalArgumentException, which ends the whole load
						// in the catch block. Bind positions follow the column list of the
						// compiled statement, not the column order of DATABASE_CREATE.
						stmt.bindString(1, i.getStatus());
						stmt.bindString(2, searchData);
						stmt.bindString(3, i.getCompany());
						stmt.bindString(4, i.getCustomer());
						stmt.bindString(5, i.getShipto());
						stmt.bindString(6, i.getSalesrep());

						stmt.bindString(7, i.getCname());
						stmt.bindString(8, i.getCaddress1());
						stmt.bindString(9, i.getCaddress2());
						stmt.bindString(10, i.getCaddress3());
						stmt.bindString(11, i.getCcity());
						stmt.bindString(12, i.getCstate());
						stmt.bindString(13, i.getCzip());
						stmt.bindString(14, i.getCcountry());

						stmt.bindString(15, i.getSname());
						stmt.bindString(16, i.getSaddress1());
						stmt.bindString(17, i.getSaddress2());
						stmt.bindString(18, i.getSaddress3());
						stmt.bindString(19, i.getScity());
						stmt.bindString(20, i.getSstate());
						stmt.bindString(21, i.getSzip());
						stmt.bindString(22, i.getScountry());

						stmt.bindString(23, i.getTerms());
						stmt.bindString(24, i.getLocation());
						stmt.bindString(25, i.getPriceclass());
						stmt.bindString(26, i.getPrcgroup());
						stmt.bindString(27, i.getPrcmatix());
						stmt.bindString(28, i.getCrcd());

						// Balance and ageing amounts are bound as doubles and read back with
						// getDouble in getAccount.
						stmt.bindDouble(29, i.getCurr());
						stmt.bindDouble(30, i.getAge1());
						stmt.bindDouble(31, i.getAge2());
						stmt.bindDouble(32, i.getAge3());
						stmt.bindDouble(33, i.getAge4());
						stmt.bindDouble(34, i.getBaldue());
						stmt.bindDouble(35, i.getFuture());
						stmt.bindString(36, i.getPomn());

						stmt.bindString(37, i.getTermsDesc());
						stmt.bindString(38, i.getExclTerms());
						stmt.bindString(39, i.getPromoFlag());
						stmt.bindString(40, i.getBestPrice());
						stmt.bindString(41, i.getChrgFrt());
						stmt.bindString(42, i.getPhone());
						stmt.bindDouble(43, i.getTaxPercent());
						stmt.bindDouble(44, i.getOrdDiscount());
						stmt.bindDouble(45, i.getStateTaxPercent());
						stmt.bindDouble(46, i.getCountyTaxPercent());
						stmt.bindDouble(47, i.getLoc1taxPercent());
						stmt.bindDouble(48, i.getLoc2taxPercent());
						stmt.bindString(49, i.getOrderGuide());
						stmt.bindDouble(50, i.getCreditLimit());
						// Booleans are stored as "Y" or an empty string; getAccount turns them
						// back with a case-insensitive comparison to "Y".
						stmt.bindString(51, i.isCreditCheck()?"Y":"");
						stmt.bindDouble(52, i.getOpenOrdAmt());
						// pastDueHoldDays is bound as a long and read back with getInt.
						stmt.bindLong(53, i.getPastDueHoldDays());
						stmt.bindString(54, i.getEmail());
						// The account's docid goes into the accountDocid column.
						stmt.bindString(55, i.getDocid());
						stmt.bindString(56, i.isDefaultAccount()?"Y":"");
						stmt.bindString(57, i.getAccessId());
						stmt.bindString(58, i.getAccountType());
						stmt.bindString(59, i.getLicence());
						stmt.bindString(60, i.getCounty());
						stmt.bindString(61, i.getLocal1());
						stmt.bindString(62, i.getLocal2());
						stmt.bindString(63, i.getShipVia());
						stmt.bindString(64, i.getLatitude());
						stmt.bindString(65, i.getLongitude());
						stmt.bindString(66, i.isRestrictOrderGuide()?"Y":"");
						stmt.bindString(67, i.isCreateTransfer()?"Y":"");
						stmt.bindString(68, i.getInterLocation());
						stmt.bindString(69, i.getNewAccountId());
						stmt.bindString(70, i.getOeMessage());
						stmt.bindString(71, i.getSalesInfo());
						stmt.bindString(72, i.getChargeHandling());

						// timeStamp records when this device inserted the row, not a value sent by
						// the server.
						stmt.bindString(73, S2kUtility.getCurrentTime());
						stmt.bindString(74, i.getCustClass());

						stmt.executeInsert();
					}
					// Committed before the array end is read, so a later failure finds no open
					// transaction in the catch block and the inserted rows stay.
					mDb.setTransactionSuccessful();
					mDb.endTransaction();
					jreader.endArray();
					S2kUtility.startWriteSyncHistoryService("Account","End",count,false,mCtx);
					// Success is recorded as soon as the accounts are committed; if a later field
					// fails, the catch block sets it back to false.
					myPre.setAccountSyncSuccess(true);
				} else if (name.equals("bidList")) {
					// Bid rows are replaced wholesale, and BidDb consumes the bidList value from
					// the same reader so parsing continues after it.
					bidDb.deleteAllItem();
					bidDb.loadBulkData(jreader);
				} else {
					// Unknown fields are skipped so the reader stays aligned with the next name in
					// the object.
					jreader.skipValue();
				}
			}

			// The reader is closed only on this normal path; an exception skips both calls.
			jreader.endObject();
			jreader.close();
			// A "login" result set before the break is kept; any other normal finish becomes
			// "true".
			if (!"login".equals(result)) {
				result = "true";
			}
			Log.v(LOG_TAG, "Done");
		} catch (Exception ex) {
			Log.w(LOG_TAG, ex);
			// Ending without setTransactionSuccessful rolls back any inserts made from the failed
			// array.
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
			S2kUtility.startWriteSyncHistoryService("Account","Error",count,false,mCtx);
			myPre.setAccountSyncSuccess(false);
		} finally {
			// The statement and BidDb are released on every path, including the early break on a
			// false success field.
			stmt.close();
			bidDb.close();
		}
		return result;
	}

	/**
	 * Updates the order discount of the given account.
	 *
     */
	public void updateDiscountPct(Account a) {
		// The discount is written into the SQL text in Java's decimal form of a double, so 5.0
		// gives ordDiscount=5.0, while the three key values are bound. Every row with that
		// company, customer and ship-to is changed, and none when nothing matches.
		String query = "UPDATE "+FTS_VIRTUAL_TABLE+" SET "+KEY_ORDDISCOUNT+"="+a.getOrdDiscount()+
				" WHERE "+KEY_COMPANY+"=? AND "+KEY_CUSTOMER+"=? AND "+KEY_SHIPTO+"=?";
		Log.v(LOG_TAG,"update discount query "+query);
		mDb.execSQL(query, new Object[]{a.getCompany(), a.getCustomer(), a.getShipto()});
	}

	/**
	 * With a keyword of at least 3 trimmed characters, this runs a full-text prefix search limited
	 * to company; a shorter one lists every account of the company. Rows are built by getAccount,
	 * so each result also carries its bid list.
	 */
	public ArrayList<Account> getAccountList(String company, String keyword) {
		String selection = "";
		String xByPass = "";
		ArrayList<Account> m = new ArrayList<>();
		ArrayList<String> args = new ArrayList<>();
		// keyword must be non-null. A keyword such as " ab " trims to two characters, so no MATCH
		// is added and every account of the company is listed without ordering.
		if(keyword.trim().length() >= 3) {
			selection = " "+FTS_VIRTUAL_TABLE+" MATCH ?";
			// Double quotes are dropped, as an unbalanced one makes the match malformed. Each word
			// is a prefix match in three columns. For example, "abc" gives "customer:abc* OR
			// cname:abc* OR caddress1:abc*". OR binds tighter than the space between words, so
			// every word must match.
			String match = "";
			for (String word : keyword.replace("\"", "").trim().split("\\s+")) {
				match += KEY_CUSTOMER+":"+word+"* OR "+KEY_CNAME+":"+word+"* OR "+KEY_CADDR1+":"+word+"* ";
			}
			args.add(match.trim());
			// offsets() begins with the column index of its first listed match, and the first two
			// characters are compared as text. With status at index 0, customer is 2, cname 5 and
			// caddress1 6, so a row starting "2 ..." sorts before one starting "5 ...".
			xByPass = " ORDER BY SUBSTR(OFFSETS("+FTS_VIRTUAL_TABLE+"),1,2)";
		}
		// Company is always filtered: with no MATCH the clause is just company=?, otherwise it is
		// joined with AND. The args order follows the placeholders, the match string first when
		// present and then company.
		String queryConj =  (selection.isEmpty() ? " " : " AND ")+KEY_COMPANY+"=?";
		args.add(String.valueOf(company));
		String query = "SELECT * FROM " + FTS_VIRTUAL_TABLE + " WHERE " +
				selection + queryConj + xByPass
				;
		Cursor c = mDb.rawQuery(query, args.toArray(new String[0]));

		try {
			Log.v(LOG_TAG, "getOfflineProductList query = " + query);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					// getAccount runs one Bid query per row, so each listed account adds one extra
					// query.
					m.add(this.getAccount(c));

				} while (c.moveToNext());
			}
		} catch (SQLException error) {
			error.printStackTrace();
		} finally {
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
		return m;
	}

	/**
	 * Returns the first row matching all three keys, or a new empty Account when none match, so
	 * the result is never null. String.valueOf turns a null key into the text "null", which then
	 * matches no ordinary row.
	 */
	public Account getAccountWith(String company, String customer, String shipto) {
		Account a = new Account();
		String where = " WHERE "+KEY_COMPANY+"=? AND "+KEY_CUSTOMER+"=? AND "+KEY_SHIPTO+"=?";
		String query = "SELECT * FROM " + FTS_VIRTUAL_TABLE + where;
		Cursor c = mDb.rawQuery(query, new String[]{String.valueOf(company), String.valueOf(customer), String.valueOf(shipto)});
		try {
			Log.v(LOG_TAG, "getOfflineProductList query = " + query);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				a = this.getAccount(c);
			}
		} catch (SQLException error) {
			error.printStackTrace();
		} finally {
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
		return a;
	}

	/**
	 * Reads the row at the cursor's current position by column name, so the cursor must already be
	 * positioned and include every named column, as SELECT * does. The extra and searchData
	 * columns are not read.
	 */
	public Account getAccount(Cursor c) {
		Account ret = new Account();
		ret.setStatus(c.getString(c.getColumnIndexOrThrow(KEY_STATUS)));
		ret.setCompany(c.getString(c.getColumnIndexOrThrow(KEY_COMPANY)));
		ret.setCustomer(c.getString(c.getColumnIndexOrThrow(KEY_CUSTOMER)));
		ret.setShipto(c.getString(c.getColumnIndexOrThrow(KEY_SHIPTO)));
		ret.setSalesrep(c.getString(c.getColumnIndexOrThrow(KEY_SALESREP)));

		ret.setCname(c.getString(c.getColumnIndexOrThrow(KEY_CNAME)));
		ret.setCaddress1(c.getString(c.getColumnIndexOrThrow(KEY_CADDR1)));
		ret.setCaddress2(c.getString(c.getColumnIndexOrThrow(KEY_CADDR2)));
		ret.setCaddress3(c.getString(c.getColumnIndexOrThrow(KEY_CADDR3)));
		ret.setCcity(c.getString(c.getColumnIndexOrThrow(KEY_CCITY)));
		ret.setCstate(c.getString(c.getColumnIndexOrThrow(KEY_CSTATE)));
		ret.setCzip(c.getString(c.getColumnIndexOrThrow(KEY_CZIP)));
		ret.setCcountry(c.getString(c.getColumnIndexOrThrow(KEY_CCOUNTRY)));

		ret.setSname(c.getString(c.getColumnIndexOrThrow(KEY_SNAME)));
		ret.setSaddress1(c.getString(c.getColumnIndexOrThrow(KEY_SADDR1)));
		ret.setSaddress2(c.getString(c.getColumnIndexOrThrow(KEY_SADDR2)));
		ret.setSaddress3(c.getString(c.getColumnIndexOrThrow(KEY_SADDR3)));
		ret.setScity(c.getString(c.getColumnIndexOrThrow(KEY_SCITY)));
		ret.setSstate(c.getString(c.getColumnIndexOrThrow(KEY_SSTATE)));
		ret.setSzip(c.getString(c.getColumnIndexOrThrow(KEY_SZIP)));
		ret.setScountry(c.getString(c.getColumnIndexOrThrow(KEY_SCOUNTRY)));

		ret.setTerms(c.getString(c.getColumnIndexOrThrow(KEY_TERMS)));
		ret.setLocation(c.getString(c.getColumnIndexOrThrow(KEY_LOC)));
		ret.setPriceclass(c.getString(c.getColumnIndexOrThrow(KEY_PRICECLS)));
		ret.setPrcgroup(c.getString(c.getColumnIndexOrThrow(KEY_PRCGROUP)));
		ret.setPrcmatix(c.getString(c.getColumnIndexOrThrow(KEY_PRCMATRIX)));
		ret.setCrcd(c.getString(c.getColumnIndexOrThrow(KEY_CRCD)));

		ret.setCurr(c.getDouble(c.getColumnIndexOrThrow(KEY_CURR)));
		ret.setAge1(c.getDouble(c.getColumnIndexOrThrow(KEY_AGE1)));
		ret.setAge2(c.getDouble(c.getColumnIndexOrThrow(KEY_AGE2)));
		ret.setAge3(c.getDouble(c.getColumnIndexOrThrow(KEY_AGE3)));
		ret.setAge4(c.getDouble(c.getColumnIndexOrThrow(KEY_AGE4)));
		ret.setBaldue(c.getDouble(c.getColumnIndexOrThrow(KEY_BALDUE)));
		ret.setFuture(c.getDouble(c.getColumnIndexOrThrow(KEY_FUTURE)));
		ret.setPomn(c.getString(c.getColumnIndexOrThrow(KEY_POMN)));
		ret.setTermsDesc(c.getString(c.getColumnIndexOrThrow(KEY_TERMSDESC)));
		ret.setExclTerms(c.getString(c.getColumnIndexOrThrow(KEY_EXCLTERMS)));
		ret.setPromoFlag(c.getString(c.getColumnIndexOrThrow(KEY_PROMOFLAG)));
		ret.setBestPrice(c.getString(c.getColumnIndexOrThrow(KEY_BESTPRICE)));
		ret.setChrgFrt(c.getString(c.getColumnIndexOrThrow(KEY_CHRGFRT)));
		ret.setPhone(c.getString(c.getColumnIndexOrThrow(KEY_PHONE)));
		ret.setTaxPercent(c.getDouble(c.getColumnIndexOrThrow(KEY_TAXPERCENT)));
		ret.setOrdDiscount(c.getDouble(c.getColumnIndexOrThrow(KEY_ORDDISCOUNT)));
		ret.setStateTaxPercent(c.getDouble(c.getColumnIndexOrThrow(KEY_STATETAXPERC)));
		ret.setCountyTaxPercent(c.getDouble(c.getColumnIndexOrThrow(KEY_COUNTYTAXPERC)));
		ret.setLoc1taxPercent(c.getDouble(c.getColumnIndexOrThrow(KEY_LOCAL1TAXPERC)));
		ret.setLoc2taxPercent(c.getDouble(c.getColumnIndexOrThrow(KEY_LOCAL2TAXPERC)));
		ret.setOrderGuide(c.getString(c.getColumnIndexOrThrow(KEY_ORDGUIDE)));
		ret.setCreditLimit(c.getDouble(c.getColumnIndexOrThrow(KEY_CREDITLIMIT)));
		ret.setCreditCheck(c.getString(c.getColumnIndexOrThrow(KEY_CREDITCHECK)).equalsIgnoreCase("Y"));
		ret.setOpenOrdAmt(c.getDouble(c.getColumnIndexOrThrow(KEY_OPENORDAMT)));
		ret.setPastDueHoldDays(c.getInt(c.getColumnIndexOrThrow(KEY_PASTDUEHOLDDAYS)));
		ret.setEmail(c.getString(c.getColumnIndexOrThrow(KEY_EMAIL)));
		ret.setDocid(c.getString(c.getColumnIndexOrThrow(KEY_ACCTDOCID)));
		ret.setDefaultAccount(c.getString(c.getColumnIndexOrThrow(KEY_DFTACCT)).equalsIgnoreCase("Y"));
		ret.setAccessId(c.getString(c.getColumnIndexOrThrow(KEY_ACCESSID)));
		ret.setAccountType(c.getString(c.getColumnIndexOrThrow(KEY_ACCTTYPE)));
		ret.setLicence(c.getString(c.getColumnIndexOrThrow(KEY_LICENCE)));
		ret.setCounty(c.getString(c.getColumnIndexOrThrow(KEY_COUNTY)));
		ret.setLocal1(c.getString(c.getColumnIndexOrThrow(KEY_LOCAL1)));
		ret.setLocal2(c.getString(c.getColumnIndexOrThrow(KEY_LOCAL2)));
		ret.setShipVia(c.getString(c.getColumnIndexOrThrow(KEY_SHIPVIA)));
		ret.setLatitude(c.getString(c.getColumnIndexOrThrow(KEY_LAT)));
		ret.setLongitude(c.getString(c.getColumnIndexOrThrow(KEY_LNG)));
		ret.setRestrictOrderGuide(c.getString(c.getColumnIndexOrThrow(KEY_RESTRICTORDGUIDE)).equalsIgnoreCase("Y"));
		ret.setCreateTransfer(c.getString(c.getColumnIndexOrThrow(KEY_CREATETRANSFER)).equalsIgnoreCase("Y"));
		ret.setInterLocation(c.getString(c.getColumnIndexOrThrow(KEY_INTERLOC)));
		ret.setNewAccountId(c.getString(c.getColumnIndexOrThrow(KEY_NEWACCTID)));
		ret.setOeMessage(c.getString(c.getColumnIndexOrThrow(KEY_OEMSG)));
		ret.setSalesInfo(c.getString(c.getColumnIndexOrThrow(KEY_SALESINFO)));
		ret.setChargeHandling(c.getString(c.getColumnIndexOrThrow(KEY_CHARGEHANDLING)));
		// The bid list is fetched with this row's company, customer and price group through mDb,
		// so the Bid table must live in the same database.
		ret.setBidList(getBidList(ret.getCompany(),ret.getCustomer(),ret.getPrcgroup()));
		ret.setCustClass(c.getString(c.getColumnIndexOrThrow(KEY_CUSTCLASS)));

		return ret;
	}

	/**
	 * To receive the bid list in particular customer, followed by the current price group
	 * @param company
	 * @param customer
	 * @param currentPriceGroup
     * @return
	 */
	private ArrayList<String> getBidList(String company, String customer, String currentPriceGroup) {
		// Price groups come back ordered by seq, with the account's own group appended last. For
		// example, Bid rows P1 at seq 1 and P2 at seq 2 with current group STD give [P1, P2, STD];
		// if the query throws, the current group is not appended.
		ArrayList<String> bidList = new ArrayList<String>();
		String query = "SELECT prcgroup FROM Bid WHERE company = ? and customer = ? order by seq ASC";
		Cursor bidCursor = null;

		try {
			bidCursor = mDb.rawQuery(query, new String[]{String.valueOf(company), String.valueOf(customer)});
			if (bidCursor != null && bidCursor.getCount() > 0) {
				bidCursor.moveToFirst();
				do {
					// The column is looked up through KEY_PRCGROUP, which matches the prcgroup
					// name selected from Bid.
					String priceGroup = bidCursor.getString(bidCursor.getColumnIndexOrThrow(KEY_PRCGROUP));
					bidList.add(priceGroup);
				} while (bidCursor.moveToNext());
			}
			// Added even when the customer has no Bid rows, so a successful query always yields at
			// least the current group.
			bidList.add(currentPriceGroup);
		} catch (Exception e) {
			// return whatever was read so far
		} finally {
			if(bidCursor != null && !bidCursor.isClosed()){
				bidCursor.close();
			}
		}
		return bidList;
	}
}
