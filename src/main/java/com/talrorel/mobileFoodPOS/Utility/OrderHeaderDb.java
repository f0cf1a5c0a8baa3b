/*
 * Stores order headers for a point-of-sale app in one SQLite FTS4 full-text table, and maps its
 * rows to and from OrderHeader objects. A caller first opens the instance, which gets a writable
 * database, then saves carts with submitOrder as "open" rows keyed by user and a timestamp cart
 * id. Reads find rows by docid, by full-text MATCH terms on company, customer, user or search
 * text, or by plain column equality. getOrders builds every open header into an Order with its
 * details and deposits from OrderDetailDb and DepositDb. theEnd and updateOrderStatus later change
 * status fields in place, and every instance method shares the one handle set by open.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.mobileFoodPOS.Object.Deposit;
import com.talrorel.mobileFoodPOS.Object.Order;
import com.talrorel.mobileFoodPOS.Object.OrderHeader;

import java.util.ArrayList;

public class OrderHeaderDb {
    /**
     * Column names of the FTS table, used both in DATABASE_CREATE and in every query string. A
     * renamed constant no longer matches the columns of a table that already exists, so such a
     * change needs the table rebuilt through onUpgrade.
     */
    public static final String KEY_CMP = "company";
    public static final String KEY_CUST = "customer";
    public static final String KEY_SHIP = "shipto";
    public static final String KEY_CART = "cartId";
    public static final String KEY_STATUS = "status";
    public static final String KEY_USER = "userId";

    public static final String KEY_PONUM = "poNumber";
    public static final String KEY_SPECIALNOTE = "specialNote";
    public static final String KEY_COMMENTS = "comments";
    public static final String KEY_COMMENT1 = "comment1";
    public static final String KEY_COMMENT2 = "comment2";
    public static final String KEY_SIGN = "signature";
    public static final String KEY_TOTAL = "orderTotal";
    public static final String KEY_TIME = "timeStamp";
    public static final String KEY_STIME = "syncTimeStamp";
    public static final String KEY_ORDNUM = "s2kOrderNumber";

    public static final String KEY_HANDCHARGE = "handCharges";
    public static final String KEY_MISCCHARGE = "miscCharges";
    public static final String KEY_FREIGHT = "freight";
    public static final String KEY_TAX = "tax";
    public static final String KEY_DISCOUNT = "discount";
    public static final String KEY_DISCOUNTPCT = "discountPct";
    public static final String KEY_SUBTOTAL = "subTotal";
    public static final String KEY_INVOICE = "invoiceNumber";
    public static final String KEY_REQUESTSHIPDATE = "requestedShipDate";

    public static final String KEY_SNAME = "shiptoname";
    public static final String KEY_SADDR1 = "shiptoaddress1";
    public static final String KEY_SADDR2 = "shiptoaddress2";
    public static final String KEY_SADDR3 = "shiptoaddress3";
    public static final String KEY_SCITY = "shiptocity";
    public static final String KEY_SSTATE = "shiptostate";
    public static final String KEY_SZIP = "shiptozip";
    public static final String KEY_SCOUNTRY = "shiptocountry";
    public static final String KEY_OVERRIDESHIPTO="overrideShipto";

    public static final String KEY_ORDERTYPE = "orderType";
    public static final String KEY_CONTACTNAME = "contactName";
    public static final String KEY_CONTACTPHONE = "contactPhone";
    public static final String KEY_CONTACTEMAIL = "contactEmail";

    public static final String KEY_OBNAME = "oBilltoname";
    public static final String KEY_OBADDR1 = "oBilltoaddr1";
    public static final String KEY_OBADDR2 = "oBilltoaddr2";
    public static final String KEY_OBADDR3 = "oBilltoaddr3";
    public static final String KEY_OBCITY = "oBilltocity";
    public static final String KEY_OBSTATE = "oBilltostate";
    public static final String KEY_OBZIP = "oBilltozip";
    public static final String KEY_OBCOUNTRY = "oBilltocountry";
    public static final String KEY_OBPHONE = "oBilltophone";
    public static final String KEY_OBEMAIL = "oBilltoemail";

    public static final String KEY_DAILYSUMMDATE = "dailySummaryDate";

    public static final String KEY_TAXID = "taxId";
    public static final String KEY_OBLATITUDE="oBilltoLatitdue";
    public static final String KEY_OBLONGITUDE="oBilltoLongitude";

    public static final String KEY_CARDHOLDERNAME = "cardHolderName";
    public static final String KEY_CARDHOLDERZIP = "cardHolderZip";
    public static final String KEY_CARDHOLDERADDR = "cardHolderAddr";

    public static final String KEY_SEARCH = "searchData";
    public static final String KEY_TOTALUNIT = "totalUnit";
    public static final String KEY_LOC = "location";
    public static final String KEY_SHIPVIA = "shipVia";
    public static final String KEY_ORDSTATUS = "orderStatus";
    public static final String KEY_S2KREFNO = "s2kRefernceNo";
    public static final String KEY_TERMS = "terms";

    public static final String KEY_STORE = "storeCode";
    public static final String KEY_DLVSHIP = "deliveryShipment";
    public static final String KEY_SEARCHSTR = "searchString";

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



    private static final String LOG_TAG = "OrderHeaderDb";
    /**
     * Context kept for opening the database helper, for opening OrderDetailDb and DepositDb, and
     * for reading the package version in getOrderHeader.
     */
    private final Context mCtx;

    /**
     * Name of the FTS table. As an FTS table it also carries the implicit docid column, which
     * getOrderHistoryIdWith, getOrders and getOrderHeaderWithDocid use as a row key.
     */
    public static final String FTS_VIRTUAL_TABLE = "OrderHeader";
    /**
     * FTS4 schema in which every column is full-text searchable with MATCH and no column has a
     * declared type. Inserts and the explicit selects name their columns, so the order here only
     * matters for SELECT *, as used by getHistoryList.
     */
    private static final String DATABASE_CREATE =
            "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE + " USING fts4 ("
                    + KEY_STATUS + ", "
                    + KEY_USER + ", "
                    + KEY_CART + ", "
                    + KEY_DAILYSUMMDATE + ", "
                    + KEY_CMP + ", "
                    + KEY_CUST + ", "
                    + KEY_SHIP + ", "

                    + KEY_PONUM + ", "
                    + KEY_SPECIALNOTE + ", "
                    + KEY_COMMENTS + ", "
                    + KEY_COMMENT1 + ", "
                    + KEY_COMMENT2 + ", "
                    + KEY_SIGN + ", "
                    + KEY_TIME + ", "
                    + KEY_STIME + ", "
                    + KEY_ORDNUM + ", "

                    + KEY_SNAME + ", "
                    + KEY_SADDR1 + ", "
                    + KEY_SADDR2 + ", "
                    + KEY_SADDR3 + ", "
                    + KEY_SCITY + ", "
                    + KEY_SSTATE + ", "
                    + KEY_SZIP + ", "
                    + KEY_SCOUNTRY + ", "
                    + KEY_OVERRIDESHIPTO + ", "
                    + KEY_SEARCH + ", "
                    + KEY_TOTAL + ", "

                    + KEY_TAX + ", "
                    + KEY_DISCOUNT + ", "
                    + KEY_DISCOUNTPCT + ", "
                    + KEY_MISCCHARGE + ", "
                    + KEY_FREIGHT + ", "
                    + KEY_HANDCHARGE + ", "
                    + KEY_SUBTOTAL + ", "

                    + KEY_TOTALUNIT + ", "
                    + KEY_ORDERTYPE + ", "
                    + KEY_CONTACTNAME + ", "
                    + KEY_CONTACTPHONE + ", "
                    + KEY_CONTACTEMAIL + ", "
                    + KEY_OBNAME + ", "
                    + KEY_OBADDR1 + ", "
                    + KEY_OBADDR2 + ", "
                    + KEY_OBADDR3 + ", "
                    + KEY_OBCITY + ", "
                    + KEY_OBSTATE + ", "
                    + KEY_OBZIP + ", "
                    + KEY_OBCOUNTRY + ", "
                    + KEY_OBPHONE + ", "
                    + KEY_OBEMAIL + ", "

                    + KEY_TAXID + ", "
                    + KEY_OBLATITUDE + ", "
                    + KEY_OBLONGITUDE + ", "
                    + KEY_REQUESTSHIPDATE + ", "

                    + KEY_CARDHOLDERNAME + ", "
                    + KEY_CARDHOLDERZIP + ", "
                    + KEY_CARDHOLDERADDR + ", "

                    + KEY_LOC + ", "
                    + KEY_SHIPVIA + ", "
                    + KEY_ORDSTATUS + ","

                    + KEY_STORE + ", "
                    + KEY_DLVSHIP + ", "
                    + KEY_S2KREFNO + ", "
                    + KEY_TERMS + ", "
                    + KEY_SEARCHSTR + ", "
                    + KEY_INVOICE + ", "

                    + KEY_EXTRA1 + ", "
                    + KEY_EXTRA2 + ", "
                    + KEY_EXTRA3 + ", "
                    + KEY_EXTRA4 + ", "
                    + KEY_EXTRA5 + ", "
                    + KEY_EXTRA6 + ", "
                    + KEY_EXTRA7 + ", "
                    + KEY_EXTRA8 + ", "
                    + KEY_EXTRA9 + ", "
                    + KEY_EXTRA10 + ", "

                    + " UNIQUE (" + KEY_USER + "," + KEY_CART + "));";


    private final MyPreferences myPreferences;

    /**
     * Only stores the context and builds the preferences object. No database work happens until
     * open is called.
     */
    public OrderHeaderDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(ctx);
    }


    /**
     * Creates the table from DATABASE_CREATE. It is static and takes the handle as an argument, so
     * it uses no instance state and works before any instance is opened.
     */
    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Rebuilds the table rather than migrating it: any version change drops the table and all of
     * its rows, then recreates the current schema. The two version numbers are only logged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(db);

    }

    /**
     * Handle set by open and shared by every query method. It stays null until open runs, so
     * calling any of those methods first throws NullPointerException.
     */
    private SQLiteDatabase mDb;
    private MyDatabaseHelper mDbHelper;

    /**
     * Creates a new helper on each call. Returning this lets a caller write new
     * OrderHeaderDb(ctx).open() in one expression.
     */
    public OrderHeaderDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper and, with it, the database. mDb keeps its old reference, so the query
     * methods are not usable again until open is called anew.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Deletes every row whatever its status. Returns true only when at least one row was removed,
     * so an already empty table gives false.
     */
    public boolean deleteAllItems() {
        int doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    /**
     * Reports whether at least one row has status "open". The distinct query returns at most one
     * row, since it selects only that one value. A failing query is printed and gives false, the
     * same as a table with no open rows.
     */
    public boolean dataExists() throws SQLException {

        boolean dataExists = false;
        Cursor cursor = null;
        try {

            // Arguments in order: distinct flag, table, selected columns, WHERE clause, its bound
            // value, then null groupBy, having, orderBy and limit.
            cursor = mDb.query(true, FTS_VIRTUAL_TABLE,
                    new String[]{KEY_STATUS},
                    KEY_STATUS + "=?", new String[]{"open"}, null,
                    null, null, null);

            if ((cursor != null) && (cursor.getCount() > 0)) {

                dataExists = true;

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths, so the cursor is closed whether the query succeeded or threw.
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return dataExists;
    }


    /**
     * Saves the header as an "open" row whose cart id is currentTimeStamp. Any failure is logged
     * and rolled back, and false is returned. The transfer flag is not read here.
     */
    public boolean submitOrder(OrderHeader oh, boolean transfer, String currentTimeStamp) {
        // The same pattern as theEnd uses for the sync time. The formatted text is stored in the
        // timeStamp column and also ends the search text built next.
        final String outPutFormat = "EEEE, MMM d, yyyy hh:mm aaa";
        String orgTimeStamp = S2kUtility.generateTimeWithInputFormat(outPutFormat);

        // Search text joins customer, ship-to name, order number and order time with spaces, and
        // getHistoryList searches this column. A null getter adds the word null to it, and an
        // empty order number only adds an extra space, which the tokenizer ignores.
        String searchString = oh.getCustomer() + " " + oh.getShiptoName()+" "+oh.getS2kOrderNo()+" "+orgTimeStamp;
        Log.v(LOG_TAG,"pw001 searchString "+searchString);

        // The cart id is passed in with the pattern yyyyMMdd.HH:mm:ss.SSSZ and rewritten as
        // yyyy/MM/dd. The result goes to dailySummaryDate, which getHistoryList compares by
        // equality.
        String convertedDate = S2kUtility.convertDateWithFormat(currentTimeStamp, "yyyyMMdd.HH:mm:ss.SSSZ", "yyyy/MM/dd");


        try {
            // The delete and the insert share one transaction, so a failed insert also restores
            // the row that was deleted.
            mDb.beginTransaction();

            // Removes any earlier row for this user and cart id first, so submitting the same cart
            // again replaces its header instead of adding a second row.
            mDb.delete(FTS_VIRTUAL_TABLE, KEY_USER + "=? AND " + KEY_CART + "=?",
                    new String[]{oh.getUserId(), currentTimeStamp});

            // Sixty-five named columns against sixty-five placeholders, six groups of ten plus
            // five. The bind indexes below follow this column order, so a new column needs a name
            // here, a placeholder and a bind at the matching index.
            SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE + "("
                    + KEY_STATUS                    // 1
                    + "," + KEY_USER                //2
                    + "," + KEY_CART                //3
                    + "," + KEY_CMP                 //4
                    + "," + KEY_CUST                //5
                    + "," + KEY_SHIP                //6
                    + "," + KEY_TOTAL               //7
                    + "," + KEY_PONUM               //8
                    + "," + KEY_SPECIALNOTE         //9

                    + "," + KEY_COMMENTS            //10
                    + "," + KEY_COMMENT1            //11
                    + "," + KEY_COMMENT2            //12
                    + "," + KEY_SIGN                //13
                    + "," + KEY_TIME                //14
                    + "," + KEY_STIME               //15
                    + "," + KEY_SNAME               //16
                    + "," + KEY_SADDR1              //17
                    + "," + KEY_SADDR2              //18
                    + "," + KEY_SADDR3              //19
                    + "," + KEY_SCITY               //20
                    + "," + KEY_SSTATE              //21
                    + "," + KEY_SZIP                //22
                    + "," + KEY_SCOUNTRY            //23
                    + "," + KEY_TAX                 //24
                    + "," + KEY_DISCOUNT            //25
                    + "," + KEY_SUBTOTAL            //26
                    + "," + KEY_INVOICE             //27
                    + "," + KEY_ORDERTYPE           //28
                    + "," + KEY_CONTACTNAME         //29
                    + "," + KEY_CONTACTPHONE        //30
                    + "," + KEY_CONTACTEMAIL        //31
                    + "," + KEY_ORDNUM              //32
                    + "," + KEY_OBNAME              //33
                    + "," + KEY_OBADDR1             //34
                    + "," + KEY_OBADDR2             //35
                    + "," + KEY_OBADDR3             //36
                    + "," + KEY_OBCITY              //37
                    + "," + KEY_OBSTATE             //38
                    + "," + KEY_OBZIP               //39
                    + "," + KEY_OBCOUNTRY           //40
                    + "," + KEY_OBPHONE             //41
                    + "," + KEY_OBEMAIL             //42
                    + "," + KEY_DAILYSUMMDATE       //43
                    + "," + KEY_REQUESTSHIPDATE     //44
                    + "," + KEY_OVERRIDESHIPTO      //45
                    + "," + KEY_DISCOUNTPCT         //46
                    + "," + KEY_TAXID               //47
                    + "," + KEY_OBLATITUDE          //48
                    + "," + KEY_OBLONGITUDE         //49
                    + "," + KEY_CARDHOLDERNAME      //50
                    + "," + KEY_CARDHOLDERZIP       //51
                    + "," + KEY_CARDHOLDERADDR      //52
                    + "," + KEY_LOC                 //53
                    + "," + KEY_SEARCH              //54
                    + "," + KEY_TOTALUNIT           //55
                    + "," + KEY_SHIPVIA             //56
                    + "," + KEY_ORDSTATUS           //57
                    + "," + KEY_STORE               //58
                    + "," + KEY_DLVSHIP             //59
                    + "," + KEY_MISCCHARGE          //60
                    + "," + KEY_FREIGHT             //61
                    + "," + KEY_HANDCHARGE          //62
                    + "," + KEY_S2KREFNO
                    + "," + KEY_TERMS
                    + "," + KEY_SEARCHSTR
                    + ")" + "VALUES(?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?)");


            // bindString throws IllegalArgumentException on a null value, so every getter bound
            // below must return non-null. Any null ends in the catch, the transaction rolls back
            // and the method returns false.
            stmt.bindString(1, "open");
            stmt.bindString(2, oh.getUserId());
            // The cart id is also the row key together with userId, and the creation time that
            // getHistoryList compares with its day cutoff.
            stmt.bindString(3, currentTimeStamp);
            stmt.bindString(4, oh.getCompany());
            stmt.bindString(5, oh.getCustomer());
            stmt.bindString(6, oh.getShipto());

            stmt.bindString(7, oh.getOrderTotal());
            stmt.bindString(8, oh.getPoNumber());
            stmt.bindString(9, oh.getSpecialNote());

            stmt.bindString(10, oh.getComments());
            stmt.bindString(11, oh.getComment1());
            stmt.bindString(12, oh.getComment2());
            stmt.bindString(13, oh.getSignature());
            stmt.bindString(14, orgTimeStamp);
            // The sync time starts empty, and theEnd fills it when the order is marked processed.
            stmt.bindString(15, "");

            stmt.bindString(16, oh.getShiptoName());
            stmt.bindString(17, oh.getShiptoAddress1());
            stmt.bindString(18, oh.getShiptoAddress2());
            stmt.bindString(19, oh.getShiptoAddress3());
            stmt.bindString(20, oh.getShiptoCity());
            stmt.bindString(21, oh.getShiptoState());
            stmt.bindString(22, oh.getShiptoZip());
            stmt.bindString(23, oh.getShiptoCountry());
            stmt.bindString(24, oh.getTax());
            stmt.bindString(25, oh.getDiscount());

            stmt.bindString(26, oh.getSubTotal());
            stmt.bindString(27, oh.getInvoiceNumber());
            stmt.bindString(28, oh.getOrderType());
            stmt.bindString(29, oh.getContactName());
            stmt.bindString(30, oh.getContactPhone());
            stmt.bindString(31, oh.getContactEmail());
            stmt.bindString(32, oh.getS2kOrderNo());

            stmt.bindString(33, oh.getoBillToName());
            stmt.bindString(34, oh.getoBillToAddr1());
            stmt.bindString(35, oh.getoBillToAddr2());
            stmt.bindString(36, oh.getoBillToAddr3());
            stmt.bindString(37, oh.getoBillToCity());
            stmt.bindString(38, oh.getoBillToState());
            stmt.bindString(39, oh.getoBillToZipcode());
            stmt.bindString(40, oh.getoBillToCountry());
            stmt.bindString(41, oh.getoBillToPhone());
            stmt.bindString(42, oh.getoBillToEmail());

            // The day derived above from the cart id, not from the order time bound at 14.
            stmt.bindString(43, convertedDate);
            stmt.bindString(44, oh.getRequestedShipDate());
            stmt.bindString(45, oh.getOvrrideShipTo());
            // The only numeric bind in the insert. getOrderHeader reads it back with getDouble.
            stmt.bindDouble(46, oh.getDiscountPct());
            stmt.bindString(47, oh.getTaxId());
            stmt.bindString(48,oh.getoBillToLatitude());
            stmt.bindString(49,oh.getoBillToLongitude());
            stmt.bindString(50,oh.getCardHolderName());
            stmt.bindString(51,oh.getCardHolderZip());
            stmt.bindString(52,oh.getCardHolderAddr());
            stmt.bindString(53,oh.getLocation());
            // searchData starts empty, and so does orderStatus at 57, which updateOrderStatus sets
            // later.
            stmt.bindString(54,"");
            stmt.bindString(55,oh.getTotalUnit());
            stmt.bindString(56,oh.getShipVia());
            stmt.bindString(57,"");
            stmt.bindString(58,oh.getStoreCode());
            // The boolean is stored as "T" or "F". getOrderHeader turns it back with a
            // case-insensitive test for "T".
            stmt.bindString(59,(oh.getDeliveryShipment()?"T":"F"));
            stmt.bindString(60,oh.getMiscCharges());
            stmt.bindString(61,oh.getFreight());
            stmt.bindString(62,oh.getHandCharges());
            // Columns 63 to 65 carry no index comment above. They are s2kRefernceNo, terms and
            // searchString, in that order.
            stmt.bindString(63,oh.getS2kReferenceId());
            stmt.bindString(64,oh.getTerms());
            stmt.bindString(65, searchString);
            stmt.execute();

            // Marks the transaction for commit. If an exception skips this line, endTransaction
            // rolls back both the delete and the insert.
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
            return false;
        } finally {
            // Ends the transaction on every path, committing only if it was marked successful.
            mDb.endTransaction();
        }

    }

    /**
     * Returns the docid of the first row whose order number and user equal the arguments as text.
     * Returns "" when no row matches or the query throws. String.valueOf turns a null argument
     * into the text "null", so a null only finds rows that store that word.
     */
    public String getOrderHistoryIdWith(String userId, String s2kOrderNo) {
        String query;
        String id = "";

        // docid is aliased to _id, and that alias is the name read back from the cursor below.
        query = "SELECT " + "docid as _id"
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "
                + KEY_ORDNUM + "=? AND "
                + KEY_USER + "=?";

        Log.v(LOG_TAG, query);
        Cursor cursor = null;
        try {
            // Arguments bind in placeholder order: order number first, then user.
            cursor = mDb.rawQuery(query, new String[]{String.valueOf(s2kOrderNo), String.valueOf(userId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Returns an open cursor over this user's rows that are still "open" or whose cart id is at or
     * after a cutoff built from numberofDays, newest cart id first. orderByColumn, sortBy and
     * status are not read. search and dailySummDate must be non-null, and a blank value drops its
     * filter. The caller owns the cursor and must close it.
     */
    public Cursor getHistoryList(String userId, String search, String orderByColumn, String sortBy, String status, int numberofDays, String dailySummDate) {
        // MATCH text: user "u7" with search "abc" gives "userId:u7 searchString:" followed by the
        // partial query for "abc" and a star, so both terms must match and the star makes the last
        // one a prefix search. A blank search leaves only the user term.
        String matchQuery = KEY_USER + ":" + userId
                + (!search.trim().isEmpty() ? " " + KEY_SEARCHSTR + ":" + S2kUtility.getPartialSearchQueryString(search.trim()) + "*" : "");
        boolean hasDailySummDate = !dailySummDate.trim().isEmpty();
        // The cart id cutoff is a text comparison spliced into the SQL, while the MATCH text and
        // the day go in as bound parameters. Date order holds only when the cutoff shares the cart
        // ids' leading yyyyMMdd layout.
        String query = " SELECT *"
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE (" + KEY_STATUS + "='open'" + " OR " + KEY_CART + " >='" + S2kUtility.getHistoryTimeStamp(numberofDays) + "')"
                + " AND "
                + FTS_VIRTUAL_TABLE + " MATCH ?"
                + (hasDailySummDate ? " and " + KEY_DAILYSUMMDATE + "=?" : "")
                + " order by " + KEY_CART + " DESC ";

        Log.v(LOG_TAG,"pw001 query = "+query);

        // The argument array grows to two entries only when the day placeholder was added to the
        // query.
        String[] args = hasDailySummDate ? new String[]{matchQuery, dailySummDate} : new String[]{matchQuery};
        Cursor mCursor = mDb.rawQuery(query, args);
        // Moves to the first row only when rows exist, so a caller can read the first row at once.
        // An empty result is still returned as a cursor, not as null.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }


    /**
     * Builds a header from the cursor's current row. The cursor must already be positioned and
     * must hold every column read here, or getColumnIndexOrThrow throws IllegalArgumentException.
     * dailySummaryDate, searchData and searchString are not read, so they need not be selected.
     */
    public OrderHeader getOrderHeader(Cursor cursor) {
        OrderHeader oh = new OrderHeader();


        oh.setStatus(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_STATUS)));

        oh.setOrderDate(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_TIME)));


        oh.setSyncTimeStamp(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_STIME)));

        oh.setOrderTotal(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_TOTAL)));

        oh.setUserId(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_USER)));

        oh.setPoNumber(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_PONUM)));

        oh.setSpecialNote(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SPECIALNOTE)));

        oh.setComments(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_COMMENTS)));

        oh.setComment1(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_COMMENT1)));

        oh.setComment2(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_COMMENT2)));

        oh.setSignature(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SIGN)));

        oh.setCartId(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CART)));

        oh.setCompany(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CMP)));

        oh.setCustomer(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CUST)));

        oh.setShipto(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SHIP)));

        oh.setShiptoName(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SNAME)));

        oh.setShiptoAddress1(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SADDR1)));

        oh.setShiptoAddress2(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SADDR2)));

        oh.setShiptoAddress3(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SADDR3)));

        oh.setShiptoCity(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SCITY)));

        oh.setShiptoState(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SSTATE)));

        oh.setShiptoZip(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SZIP)));

        oh.setShiptoCountry(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SCOUNTRY)));

        oh.setTax(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_TAX)));

        oh.setDiscount(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_DISCOUNT)));

        oh.setSubTotal(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SUBTOTAL)));

        oh.setInvoiceNumber(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_INVOICE)));

        oh.setOrderType(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_ORDERTYPE)));

        oh.setContactName(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CONTACTNAME)));

        oh.setContactPhone(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CONTACTPHONE)));

        oh.setContactEmail(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CONTACTEMAIL)));

        oh.setS2kOrderNo(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_ORDNUM)));

        oh.setoBillToName(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OBNAME)));

        oh.setoBillToAddr1(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OBADDR1)));

        oh.setoBillToAddr2(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OBADDR2)));

        oh.setoBillToAddr3(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OBADDR3)));

        oh.setoBillToCity(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OBCITY)));

        oh.setoBillToState(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OBSTATE)));

        oh.setoBillToZipcode(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OBZIP)));

        oh.setoBillToCountry(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OBCOUNTRY)));

        oh.setoBillToPhone(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OBPHONE)));

        oh.setoBillToEmail(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OBEMAIL)));

        oh.setRequestedShipDate(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_REQUESTSHIPDATE)));

        oh.setOvrrideShipTo(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OVERRIDESHIPTO)));

        oh.setDiscountPct(cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_DISCOUNTPCT)));

        oh.setTaxId(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_TAXID)));

        oh.setoBillToLatitude(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OBLATITUDE)));

        oh.setoBillToLongitude(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OBLONGITUDE)));

        oh.setTotalUnit(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_TOTALUNIT)));

        oh.setOrderStatus(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_ORDSTATUS)));

        oh.setStoreCode(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_STORE)));

        // A null deliveryShipment value would throw here, but submitOrder always stores "T" or
        // "F". For example, "t" and "T" give true, while "F" or any other text gives false.
        oh.setDeliveryShipment(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_DLVSHIP)).equalsIgnoreCase("T") ? true : false);

        oh.setMiscCharges(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_MISCCHARGE)));

        oh.setFreight(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_FREIGHT)));

        oh.setHandCharges(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_HANDCHARGE)));

        oh.setS2kReferenceId(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_S2KREFNO)));

        oh.setTerms(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_TERMS)));

        oh.setCardHolderName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CARDHOLDERNAME)));
        oh.setCardHolderZip(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CARDHOLDERZIP)));
        oh.setCardHolderAddr(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CARDHOLDERADDR)));
        oh.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOC)));
        oh.setShipVia(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIPVIA)));

        // Order source and app version are not stored in the table. They are set each time a
        // header is built from a row.
        oh.setOrderSource("Android");

        PackageInfo pInfo;
        // If the package lookup fails, the exception is printed, the app version stays unset and
        // the header is still returned.
        try {
            pInfo = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
            oh.setAppVersion(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return oh;
    }


    /**
     * Reads one header by docid using the explicit column list below, which must cover every
     * column getOrderHeader reads. If no row matches, it returns a new empty OrderHeader rather
     * than null.
     */
    public OrderHeader getOrderHeaderWithDocid(String docId) throws SQLException {
        OrderHeader oh = new OrderHeader();

        String query = "SELECT "
                + KEY_STATUS
                + "," + KEY_USER
                + "," + KEY_CART
                + "," + KEY_CMP
                + "," + KEY_CUST
                + "," + KEY_SHIP
                + "," + KEY_TOTAL
                + "," + KEY_PONUM
                + "," + KEY_SPECIALNOTE
                + "," + KEY_COMMENTS
                + "," + KEY_COMMENT1
                + "," + KEY_COMMENT2
                + "," + KEY_SIGN
                + "," + KEY_TIME
                + "," + KEY_STIME
                + "," + KEY_SNAME
                + "," + KEY_SADDR1
                + "," + KEY_SADDR2
                + "," + KEY_SADDR3
                + "," + KEY_SCITY
                + "," + KEY_SSTATE
                + "," + KEY_SZIP
                + "," + KEY_SCOUNTRY
                + "," + KEY_TAX
                + "," + KEY_DISCOUNT
                + "," + KEY_SUBTOTAL
                + "," + KEY_INVOICE
                + "," + KEY_ORDERTYPE
                + "," + KEY_CONTACTNAME
                + "," + KEY_CONTACTPHONE
                + "," + KEY_CONTACTEMAIL
                + "," + KEY_ORDNUM
                + "," + KEY_OBNAME
                + "," + KEY_OBADDR1
                + "," + KEY_OBADDR2
                + "," + KEY_OBADDR3
                + "," + KEY_OBCITY
                + "," + KEY_OBSTATE
                + "," + KEY_OBZIP
                + "," + KEY_OBCOUNTRY
                + "," + KEY_OBPHONE
                + "," + KEY_OBEMAIL
                + "," + KEY_DAILYSUMMDATE
                + "," + KEY_REQUESTSHIPDATE
                + ","+ KEY_OVERRIDESHIPTO
                + ","+ KEY_DISCOUNTPCT
                + ","+ KEY_TAXID
                + ","+ KEY_OBLATITUDE
                + ","+ KEY_OBLONGITUDE
                + ","+ KEY_CARDHOLDERNAME
                + ","+ KEY_CARDHOLDERZIP
                + ","+ KEY_CARDHOLDERADDR
                + ","+ KEY_LOC
                + ","+ KEY_SEARCH
                + ","+ KEY_TOTALUNIT
                + ","+ KEY_SHIPVIA
                + ","+ KEY_ORDSTATUS
                + ","+ KEY_STORE
                + ","+ KEY_DLVSHIP
                + ","+ KEY_MISCCHARGE
                + ","+ KEY_FREIGHT
                + ","+ KEY_HANDCHARGE
                + ","+ KEY_S2KREFNO
                + ","+ KEY_TERMS

                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE docid=?";

        // Unlike getOrderHistoryIdWith, this query has no try block, so a query error propagates
        // to the caller.
        Cursor mcursor = mDb.rawQuery(query, new String[]{String.valueOf(docId)});

        if (mcursor != null) {
            if (mcursor.moveToFirst()) {
                oh = getOrderHeader(mcursor);
            }
            // The cursor is closed after the first row is read, and also when there was no row.
            if ((mcursor != null) && (!mcursor.isClosed())) {
                mcursor.close();
            }
        }
        return oh;
    }


    /**
     * Finds one header using MATCH terms for company, customer and user, and plain equality for
     * cart id and ship-to. All five arguments are trimmed, so each must be non-null. When several
     * rows match, only the first is used, and when none match an empty header is returned.
     */
    public OrderHeader getOrderHeaderInfo(String company, String customer, String shipto,
                                          String cartId, String userId) throws SQLException {

        OrderHeader oh = new OrderHeader();

        String query = "SELECT "
                + KEY_STATUS
                + "," + KEY_USER
                + "," + KEY_CART
                + "," + KEY_CMP
                + "," + KEY_CUST
                + "," + KEY_SHIP
                + "," + KEY_TOTAL
                + "," + KEY_PONUM
                + "," + KEY_SPECIALNOTE
                + "," + KEY_COMMENTS
                + "," + KEY_COMMENT1
                + "," + KEY_COMMENT2
                + "," + KEY_SIGN
                + "," + KEY_TIME
                + "," + KEY_STIME
                + "," + KEY_SNAME
                + "," + KEY_SADDR1
                + "," + KEY_SADDR2
                + "," + KEY_SADDR3
                + "," + KEY_SCITY
                + "," + KEY_SSTATE
                + "," + KEY_SZIP
                + "," + KEY_SCOUNTRY
                + "," + KEY_TAX
                + "," + KEY_DISCOUNT
                + "," + KEY_SUBTOTAL
                + "," + KEY_INVOICE
                + "," + KEY_ORDERTYPE
                + "," + KEY_CONTACTNAME
                + "," + KEY_CONTACTPHONE
                + "," + KEY_CONTACTEMAIL
                + "," + KEY_ORDNUM
                + "," + KEY_OBNAME
                + "," + KEY_OBADDR1
                + "," + KEY_OBADDR2
                + "," + KEY_OBADDR3
                + "," + KEY_OBCITY
                + "," + KEY_OBSTATE
                + "," + KEY_OBZIP
                + "," + KEY_OBCOUNTRY
                + "," + KEY_OBPHONE
                + "," + KEY_OBEMAIL
                + "," + KEY_DAILYSUMMDATE
                + "," + KEY_REQUESTSHIPDATE
                + ","+ KEY_OVERRIDESHIPTO
                + ","+ KEY_DISCOUNTPCT
                + ","+ KEY_TAXID
                + ","+ KEY_OBLATITUDE
                + ","+ KEY_OBLONGITUDE
                + ","+ KEY_CARDHOLDERNAME
                + ","+ KEY_CARDHOLDERZIP
                + ","+ KEY_CARDHOLDERADDR
                + ","+ KEY_LOC
                + ","+ KEY_SEARCH
                + ","+ KEY_TOTALUNIT
                + ","+ KEY_SHIPVIA
                + ","+ KEY_ORDSTATUS
                + ","+ KEY_STORE
                + ","+ KEY_DLVSHIP
                + ","+ KEY_MISCCHARGE
                + ","+ KEY_FREIGHT
                + ","+ KEY_HANDCHARGE
                + ","+ KEY_S2KREFNO
                + ","+ KEY_TERMS
                + " FROM " + FTS_VIRTUAL_TABLE
                + " where " + FTS_VIRTUAL_TABLE
                + " MATCH ?" + " AND " + KEY_CART + "=?" + " AND " + KEY_SHIP + "=?";

        // Example: company "01", customer "C9" and user "u7" give "company:01 customer:C9
        // userId:u7", and all three terms must match. A value containing spaces or punctuation
        // splits into several terms.
        String matchQuery = KEY_CMP + ":" + company.trim() + " " + KEY_CUST + ":" + customer.trim() + " " +
                KEY_USER + ":" + userId.trim();

        Cursor mcursor = mDb.rawQuery(query, new String[]{matchQuery, cartId.trim(), shipto.trim()});

        if (mcursor != null) {
            if (mcursor.moveToFirst()) {
                oh = getOrderHeader(mcursor);
            }
            if ((mcursor != null) && (!mcursor.isClosed())) {
                mcursor.close();
            }
        }
        return oh;
    }


    /**
     * Collects every "open" row as an Order holding its header, its detail lines and its deposits,
     * all keyed by company, customer, ship-to and cart id. An exception partway through is
     * printed, and the orders built until then are returned.
     */
    public ArrayList<Order> getOrders() throws SQLException {
        ArrayList<Order> orderList = new ArrayList<Order>();
        // The status term is fixed, so it is written into the MATCH text directly instead of being
        // bound.
        String query = "SELECT " + "docid as _id "
                + " FROM " + FTS_VIRTUAL_TABLE
                + " where " + FTS_VIRTUAL_TABLE
                + " MATCH '" + KEY_STATUS + ":open'";
        Log.v(LOG_TAG, query);
        Cursor mcursor = null;

        // One detail database serves every row in the loop and is closed in the finally block,
        // even on error.
        OrderDetailDb odb = new OrderDetailDb(mCtx);
        odb.open();
        try {
            mcursor = mDb.rawQuery(query, null);
            if (mcursor.moveToFirst()) {
                do {
                    Order order = new Order();
                    // Each row is reloaded in full by docid through a second query on the same
                    // handle while this cursor stays open.
                    OrderHeader orderHeader = getOrderHeaderWithDocid(mcursor.getString(mcursor.getColumnIndexOrThrow("_id")));
                    order.setOrderHeader(orderHeader);
                    order.setOrderDetailList(odb.getOrderDetailsWithCartId(orderHeader.getCompany(), orderHeader.getCustomer(), orderHeader.getShipto(),
                            orderHeader.getCartId()));
                    order.setDepositList(getDepositList(orderHeader.getCompany(), orderHeader.getCustomer(), orderHeader.getShipto(), orderHeader.getCartId()));

                    orderList.add(order);
                } while (mcursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ((mcursor != null) && (!mcursor.isClosed())) {
                mcursor.close();
            }
            odb.close();
        }
        return orderList;
    }


    /**
     * Loads the deposits of one cart from a DepositDb that is opened for this call and closed
     * after the lookup. cartId must be non-null.
     */
    public ArrayList<Deposit> getDepositList(String company, String customer, String shipto, String cartId) {
        ArrayList<Deposit> depositList = new ArrayList<>();

        // A blank cart id is replaced by the fixed key "S2kShoppingCart" before the lookup. For
        // example, "  " becomes that key, while "abc" is passed on unchanged.
        if (cartId.trim().equals("")) {
            cartId = "S2kShoppingCart";
        }
        DepositDb depositDb = new DepositDb(mCtx);
        depositDb.open();
        depositList = depositDb.getDepositList(company, customer, shipto, cartId);
        depositDb.close();
        return depositList;
    }

    /**
     * Marks each given order as "processed". It records the order's order number, also added to
     * the search text, and one shared sync time taken before the loop. A null list does nothing.
     * Each update runs on its own, with no enclosing transaction.
     */
    public void theEnd(ArrayList<OrderHeader> orderHeaders) {

        // Same pattern as the order time in submitOrder, so both time columns hold text in one
        // layout.
        String syncTimeStamp = S2kUtility.generateTimeWithInputFormat("EEEE, MMM d, yyyy hh:mm aaa");

        if (orderHeaders != null) {
            for (OrderHeader oh : orderHeaders) {
                // Hyphens become spaces so the cart id reaches MATCH as plain word tokens, the
                // same pieces the default tokenizer stores for a hyphenated value.
                String scid = oh.getCartId().trim().replaceAll("-"," ");
                // Rows are found by MATCH on company and cart tokens, not by equality. The ||
                // keeps the existing search text and adds a space and the order number, so a
                // history search can later find the order by that number.
                String query = "UPDATE " + FTS_VIRTUAL_TABLE
                        + " SET " + KEY_STATUS + "='processed',"
                        + KEY_ORDNUM + "=?,"
                        + KEY_SEARCHSTR + "=" + KEY_SEARCHSTR + "||' '||?,"
                        + KEY_STIME + "=?"
                        + " where " + FTS_VIRTUAL_TABLE
                        + " Match ?";
                Log.v(LOG_TAG, "query " + query);
                // The trimmed order number is bound twice: once as the new column value and once
                // as the text appended to the search text. A null order number or company would
                // throw before or during this call.
                mDb.execSQL(query, new Object[]{oh.getS2kOrderNo().trim(), oh.getS2kOrderNo().trim(), syncTimeStamp,
                        KEY_CMP + ":" + oh.getCompany() + " " + KEY_CART + ":" + scid});
            }
        }


    }

    /**
     * Sets orderStatus on every row whose company and cart id equal the header's values, using
     * plain equality rather than MATCH. If no row matches, nothing changes, and the count of
     * changed rows is not reported.
     */
    public void updateOrderStatus(OrderHeader oh, String orderStatus) {
        String query = "UPDATE " + FTS_VIRTUAL_TABLE
                +" SET " + KEY_ORDSTATUS + "=?"
                +" WHERE "+KEY_CMP + "=?"
                +" AND "+KEY_CART + "=?";
        mDb.execSQL(query, new Object[]{orderStatus, oh.getCompany(), oh.getCartId()});
    }
}
