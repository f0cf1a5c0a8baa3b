/*
 * Persists shopping-cart and return-cart lines for a company, customer and ship-to in one SQLite
 * FTS4 table, and maps rows to and from OrderDetail objects. Callers build the object, call open()
 * to get the writable database held in mDb, and call close() when done; every data method works
 * through mDb, so open() must come first. Lines enter through addToCart or addToReturnCart and are
 * changed by the update methods. They leave either softly, as status 'D' with zero quantities and
 * syncStatus 'Pending' so the deletion can still be sent, or through a hard DELETE. List queries
 * select only docids and then reload each row in full through getOrderDetailWithDocId and
 * getDetail, while sync relies on syncStatus, the server line number and the row's timeStamp.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.Object.ProductDetail;
import com.talrorel.mobileFoodPOS.Object.ProductPromo;
import com.talrorel.mobileFoodPOS.Object.ProductUOM;
import com.talrorel.mobileFoodPOS.Object.ShoppingCartDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance holds one database handle in mDb, and no method is declared synchronized, so
 * concurrent callers share that handle with no locking of their own.
 */
public class OrderDetailDb {
	/**
	 * Tag used for every Log call in this class, including the full SQL text of most queries.
	 */
	private static final String LOG_TAG = "OrderDetailDb";

    //DB Fields
    public static final String KEY_ROWID = "rowid";
    /**
     * docid is the FTS alias of the hidden integer rowid, which SQLite assigns on insert; every
     * lookup, update and delete by docid in this class addresses that integer.
     */
    public static final String KEY_DOCID = "docid";
    /**
     * Holds "A" for active lines, as set by addToCart and updateCart, or "D" for soft-deleted
     * lines, which the cart list queries exclude with status <> 'D'.
     */
    public static final String KEY_STATUS = "status";

    public static final String KEY_CMP = "company";
    public static final String KEY_CUST = "customer";
    public static final String KEY_SHIP = "shipto";
    public static final String KEY_DEPT = "department";
    public static final String KEY_LOC = "location";
    public static final String KEY_ITEM = "itemNumber";
    public static final String KEY_DESC1 = "description1";
    public static final String KEY_DESC2 = "description2";
    public static final String KEY_DESC3 = "description3";
    public static final String KEY_SMALLIMG = "smallImage";
    public static final String KEY_LARGEIMG = "largeImage";

    /**
     * Unit of measure; getItemDocid and getReturnsItemDocid use it together with the item number
     * to find an existing line.
     */
    public static final String KEY_UOM = "uom";
    public static final String KEY_UOMCNV = "uomCnv";
    public static final String KEY_WEBID = "webid";
    public static final String KEY_PACKDESC = "packDesc";
    public static final String KEY_LOTCTRL = "lotControlled";
    public static final String KEY_SERIALIZED = "serialized";
    public static final String KEY_INNERPACK = "innerPack";
    public static final String KEY_MASTERPACK = "masterPack";
    public static final String KEY_PRICECODE = "priceCode";
    public static final String KEY_PRICE = "price";
    public static final String KEY_LINEPRICE = "linePrice";
    public static final String KEY_LINEDISCOUNT = "lineDiscount";
    public static final String KEY_PRICESOURCE = "priceSource";
    /**
     * Holds the product's unit-of-measure list as Gson JSON, or "" when the list was null at
     * insert time.
     */
    public static final String KEY_UOMLIST = "uomList";
    /**
     * Stored as "Y" or "" and never "N"; getDetail treats any case of "Y" as true and anything
     * else as false.
     */
    public static final String KEY_NEEDTOSYNCPRICE = "needToSyncPrice";

    public static final String KEY_CUSTITEM = "customerItem";
    /**
     * Compared with the literal 'S2kShoppingCart' by deleteCartLevelPromos, and reset to '' by
     * updateCart whenever a line is edited.
     */
    public static final String KEY_XREFDOCID = "xRefDocId";

    public static final String KEY_OVERRIDEPRICE = "overridePrice";
    /**
     * Stored as "Y" or "N"; getDetail reads it with a case-sensitive equals("Y").
     */
    public static final String KEY_OVERRIDEPRICEFlAG = "overridePriceFlag";
    public static final String KEY_ALLOWRETURN = "allowReturn";
    public static final String KEY_AVAILABILITY = "availability";
    /**
     * Filled from the docid of the OrderDetail given to the insert methods; getDetail does not
     * read this column back.
     */
    public static final String KEY_PRODDOCID = "prodDocid";

    public static final String KEY_QTY = "quantity";
    public static final String KEY_SHIPQTY = "shipQuantity";
    public static final String KEY_BOQTY = "boQuantity";

    /**
     * Holds DEFAULT_CART or DEFAULT_RETRURN_CART on insert, or whatever value updateCartId later
     * writes.
     */
    public static final String KEY_CART = "cartId";
    /**
     * Last-modified time: set on insert and refreshed by updateCart and markDeleteItemInCart.
     * updateLineNoAndStatus compares it against the time the server echoes back.
     */
    public static final String KEY_TIMESTAMP = "timeStamp";
    /**
     * Space-separated item number and descriptions, written only so that getOrderDetailList can
     * prefix-search them through MATCH.
     */
    public static final String KEY_SEARCH = "searchData";

    public static final String KEY_TAXABLE = "taxable";
    public static final String KEY_COST = "cost";
    public static final String KEY_WEIGHTTYPE = "weightType";
    public static final String KEY_STDWEIGHT = "stdWeight";
    public static final String KEY_CAPTUREDWEIGHT = "capturedWeight";
    public static final String KEY_CAPTUREDQTY = "capturedQty";
    public static final String KEY_UNITPRICE = "unitPrice";
    public static final String KEY_PICKUP = "pickup";

    public static final String KEY_ORDERNO = "orderNo";
    public static final String KEY_BACKORDERNO = "backOrdNo";
    public static final String KEY_DIVNAME = "divisionName";
    public static final String KEY_MFGNAME = "manufacturerName";
    public static final String KEY_RETURNREASONCODE = "creditReasonCode";

    /**
     * Set once by addToCart and never updated, so ordering by it keeps the order in which lines
     * were first added even after edits.
     */
    public static final String KEY_INSERTTIMESTAMP = "insertTimeStamp";

    public static final String KEY_GENERALCOMMENTS = "generalComments";
    public static final String KEY_INTERNALCOMMENTS = "internalComments";
    public static final String KEY_PROMOITEM = "promoItem";
    public static final String KEY_PROMOTYPE = "promoType";
    public static final String KEY_PROMOCODE = "promoCode";
    /**
     * Empty until the server assigns a line number, either through updateLineNoAndStatus or
     * through addToCart called with fromSyncAccount true.
     */
    public static final String KEY_LINENUMBER = "lineNo";
    public static final String KEY_DETAILLINESERIALLIST = "detailLineSerialNoList";
    /**
     * "Pending" marks a local change that is not yet confirmed; "" means the server is in step
     * with the row.
     */
    public static final String KEY_SYNCSTATUS = "syncStatus";
    public static final String KEY_S2KREFID = "s2kReferenceId";
    public static final String KEY_PRODUCTPROMOS = "productPromos";

    /**
     * Identifies which returnable line a return-cart row refers to; deleteReturnItemIfExist
     * matches on it together with item and UOM.
     */
    public static final String KEY_RETURNKEY = "returnKey";
    public static final String KEY_RETURNQTYLIMIT = "returnQtyLimit";

    public static final String KEY_STDUOM = "stdUom";

    public static final String KEY_EXTRA2 = "extra2";
    public static final String KEY_EXTRA3 = "extra3";
    public static final String KEY_EXTRA4 = "extra4";
    public static final String KEY_EXTRA5 = "extra5";
    public static final String KEY_EXTRA6 = "extra6";

    /**
     * Name of the FTS table; it also appears on the left of every MATCH clause in this class.
     */
    public static final String FTS_VIRTUAL_TABLE = "OrderDetail";
    /**
     * FTS4 keeps no column affinity, so the declared types only document intent, and numeric
     * columns are read back through Cursor.getDouble conversion.
     */
    private static final String DATABASE_CREATE =
            "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE
                    + " USING fts4(status TEXT, company TEXT, customer TEXT, shipto TEXT, department TEXT, location TEXT, " +
                    "itemNumber TEXT, description1 TEXT, description2 TEXT, description3 TEXT, " +
                    "smallImage TEXT, largeImage TEXT, uom TEXT, uomCnv REAL, webid TEXT, " +
                    "packDesc TEXT, lotControlled TEXT, serialized TEXT, innerPack TEXT, masterPack TEXT, " +
                    "priceCode TEXT, price REAL, linePrice REAL, lineDiscount REAL, priceSource TEXT, " +
                    "overridePrice REAL, overridePriceFlag TEXT, allowReturn TEXT, " +
                    "availability REAL, prodDocid TEXT, " +
                    "quantity REAL, shipQuantity REAL, boQuantity REAL, uomList TEXT, " +
                    "taxable TEXT, cost REAL, weightType TEXT, stdWeight REAL, capturedWeight REAL, capturedQty REAL, unitPrice REAL, " +
                    "cartId TEXT, timeStamp TEXT, searchData TEXT, pickup TEXT, customerItem TEXT, productPromos TEXT, promoItem TEXT, xRefDocId TEXT, promoType TEXT, promoCode TEXT, " +
                    "lineNo TEXT, detailLineSerialNoList TEXT, generalComments TEXT, internalComments TEXT, "+
                    "s2kReferenceId TEXT, syncStatus TEXT, needToSyncPrice TEXT, returnKey TEXT, returnQtyLimit TEXT, " +
                    "divisionName TEXT, manufacturerName TEXT, creditReasonCode TEXT, orderNo TEXT, backOrdNo TEXT, "+
                    "insertTimeStamp TEXT, stdUom TEXT, " +
                    "extra2 TEXT, extra3 TEXT, extra4 TEXT, extra5 TEXT, extra6 TEXT, " +
                    " UNIQUE (company,customer,shipto,department,itemNumber))";


    /**
     * Cart id written by addToCart; the cart list queries filter on it by equality and the
     * match-based queries filter on it as a single FTS token.
     */
    public static final String DEFAULT_CART = "S2kShoppingCart";
    /**
     * Cart id written by addToReturnCart. With the default tokenizer it is one token distinct from
     * DEFAULT_CART, so MATCH on either id does not pick up the other cart's rows.
     */
    public static final String DEFAULT_RETRURN_CART = "RETURNS2kShoppingCart";

    /**
     * Context from the constructor, used to build both the preferences wrapper and the database
     * helper.
     */
    private final Context mCtx;
    /**
     * Null until open() runs; close() checks for that so that calling it before open() does
     * nothing.
     */
    private MyDatabaseHelper mDbHelper;
    /**
     * Writable handle assigned by open(); every query method dereferences it, so each one requires
     * open() to have been called first.
     */
    private SQLiteDatabase mDb;
    /**
     * Source of the user id that getDetail stamps onto every OrderDetail it builds, since the
     * table has no user column.
     */
    private MyPreferences myPre;

    /**
     * Table-creation hook, static so the shared database helper can call it and log the exact DDL
     * it runs.
     */
    public static void onCreate(SQLiteDatabase db) {
        Log.d(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Upgrade by drop and recreate: every stored cart and return line is lost, whatever the old
     * and new version numbers are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(db);
    }

    /**
     * Prepares only the context and preferences; no database is opened until open() is called.
     */
    public OrderDetailDb(Context context) {
        mCtx = context;

        myPre = new MyPreferences(mCtx);
    }

    /**
     * Returns this so that construction and opening can be chained; any SQLException from
     * getWritableDatabase reaches the caller.
     */
    public OrderDetailDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper, which closes the handle it gave out, but mDb keeps its reference, so
     * further calls need a new open().
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Deletes every row of every cart, customer and company; returns true only when at least one
     * row was removed, so an already empty table gives false.
     */
    public boolean deleteAllItems() {
        int doneDelete = 0;
        doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    /**
     * Lists active lines of the default cart for one company, customer and ship-to, ordered by
     * item number descending, as fully loaded OrderDetail objects.
     */
    public List<OrderDetail> getShoppingList(String company, String customer, String shipTo) {
        List<OrderDetail> shoppingList = new ArrayList<OrderDetail>();
        // The three identifiers are compared by exact equality here, not through MATCH, so a value
        // must equal the stored string in full.
        String query = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+
                KEY_CMP + "='"+company+"' "+
                " AND "+KEY_CUST + "='"+customer+"' "+
                " AND "+KEY_SHIP + "='"+shipTo+"' "+
                " AND "+KEY_CART + "='"+DEFAULT_CART+"' "+
                " AND "+KEY_STATUS + "<>'D' "+
                " ORDER BY "+KEY_ITEM +" DESC";
        Log.v(LOG_TAG, "query " + query);
        Cursor cursor = mDb.rawQuery(query, null);
        // An empty result skips the loop and returns an empty list, never null.
        if (cursor != null && cursor.getCount() > 0) {
            Log.v(LOG_TAG, "get shoppintList size = " + cursor.getCount());
            cursor.moveToFirst();
            do {
                // One further query per row: each docid is reloaded through
                // getOrderDetailWithDocId, and a row that has vanished meanwhile yields null and
                // is skipped.
                OrderDetail orderDetail = getOrderDetailWithDocId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID)));
                if (orderDetail!=null)
                    shoppingList.add(orderDetail);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return shoppingList;
    }

    /**
     * Same filter as the three-argument version; sortByTime picks between last-modified time and
     * item number, both descending.
     */
    public List<OrderDetail> getShoppingList(String company, String customer, String shipTo,Boolean sortByTime) {
        List<OrderDetail> shoppingList = new ArrayList<OrderDetail>();
        String query = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+
                KEY_CMP + "='"+company+"' "+
                " AND "+KEY_CUST + "='"+customer+"' "+
                " AND "+KEY_SHIP + "='"+shipTo+"' "+
                " AND "+KEY_CART + "='"+DEFAULT_CART+"' "+
                " AND "+KEY_STATUS + "<>'D' ";
        // A null Boolean throws NullPointerException on unboxing; true orders by timeStamp, which
        // updateCart and markDeleteItemInCart refresh, so edited lines rise to the top.
        if (sortByTime)
            query += " ORDER BY "+KEY_TIMESTAMP +" DESC";
        else
            query += " ORDER BY "+KEY_ITEM +" DESC";

        Log.v(LOG_TAG, "query " + query);
        Cursor cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            Log.v(LOG_TAG, "get shoppintList size = " + cursor.getCount());
            cursor.moveToFirst();
            do {
                OrderDetail orderDetail = getOrderDetailWithDocId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID)));
                if (orderDetail!=null)
                    shoppingList.add(orderDetail);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return shoppingList;
    }

    /**
     * Same filter as the other variants, with the order chosen by a case-insensitive keyword; a
     * null sortBy throws NullPointerException at the first comparison.
     */
    public List<OrderDetail> getShoppingList(String company, String customer, String shipTo,String sortBy) {
        List<OrderDetail> shoppingList = new ArrayList<OrderDetail>();
        String query = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+
                KEY_CMP + "='"+company+"' "+
                " AND "+KEY_CUST + "='"+customer+"' "+
                " AND "+KEY_SHIP + "='"+shipTo+"' "+
                " AND "+KEY_CART + "='"+DEFAULT_CART+"' "+
                " AND "+KEY_STATUS + "<>'D' ";

        // "lasttoFirst" and "asOrdered" sort on insertTimeStamp, which edits do not touch, so
        // "asOrdered" keeps the order in which items were first added.
        if(sortBy.equalsIgnoreCase("lasttoFirst")) {
            query += " ORDER BY "+KEY_INSERTTIMESTAMP +" DESC";
        } else if(sortBy.equalsIgnoreCase("asOrdered")) {
            query += " ORDER BY "+KEY_INSERTTIMESTAMP +" ASC";
        } else if(sortBy.equalsIgnoreCase("itemDsc")) {
            query += " ORDER BY "+KEY_ITEM +" DESC";
        } else if(sortBy.equalsIgnoreCase("itemAsc")) {
            query += " ORDER BY "+KEY_ITEM +" ASC";
        } else if(sortBy.equalsIgnoreCase("productNameDsc")) {
            query += " ORDER BY "+KEY_DESC1 +" DESC";
        } else if(sortBy.equalsIgnoreCase("productNameAsc")) {
            query += " ORDER BY "+KEY_DESC1 +" ASC";
        }

        // A keyword outside the six handled ones leaves the query without ORDER BY, so rows come
        // back in whatever order SQLite produces.
        Log.v(LOG_TAG, "query " + query);
        Cursor cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            Log.v(LOG_TAG, "get shoppintList size = " + cursor.getCount());
            cursor.moveToFirst();
            do {
                OrderDetail orderDetail = getOrderDetailWithDocId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID)));
                if (orderDetail!=null)
                    shoppingList.add(orderDetail);

            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return shoppingList;
    }

    /**
     * Returns true only when the default cart for this company, customer and ship-to has no line
     * with status other than 'D'; soft-deleted lines count as empty.
     */
    public boolean isShoppingCartEmpty(String company, String customer, String shipTo) {
        boolean empty = false;
        String query = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+
                KEY_CMP + "='"+company+"' "+
                " AND "+KEY_CUST + "='"+customer+"' "+
                " AND "+KEY_SHIP + "='"+shipTo+"' "+
                " AND "+KEY_CART + "='"+DEFAULT_CART+"' "+
                " AND "+KEY_STATUS + "<>'D' "+
                " ORDER BY "+KEY_ITEM +" DESC";
        Log.v(LOG_TAG, "query " + query);
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            // The cursor is closed here on the empty path and again by the finally block on every
            // other path; the isClosed check stops a second close.
            if (cursor!=null && cursor.getCount() == 0) {
                empty = true;
                cursor.close();
            }
        } catch (SQLException e) {
            // A failed query reports the cart as not empty, so callers never treat an error as
            // permission to act on an empty cart.
            empty = false;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return empty;
    }



    /**
     * Soft-deletes every line of the default cart for this company, customer and ship-to through
     * markDeleteItemInCart, so the deletions can be synced before rows are purged.
     */
    public boolean emptyShoppingCart(String company, String customer, String shipTo) {
        boolean empty = false;
        int delSize = 0;
        // Aliasing docid to _id only renames the result column; the loop below reads it back under
        // "_id".
        String query = "SELECT " + KEY_DOCID + " as _id "
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+
                KEY_CMP + "='"+company+"' "+
                " AND "+KEY_CUST + "='"+customer+"' "+
                " AND "+KEY_SHIP + "='"+shipTo+"' "+
                " AND "+KEY_CART + "='"+DEFAULT_CART+"' ";
        Log.v(LOG_TAG, "query " + query);
        Cursor cursor = mDb.rawQuery(query, null);
        // This select has no status filter, so lines that are already 'D' are marked again and get
        // a fresh timeStamp.
        if (cursor != null && cursor.getCount() > 0) {
            delSize = cursor.getCount();
            cursor.moveToFirst();
            do {
                markDeleteItemInCart(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                // The counter drops for each row whatever markDeleteItemInCart returns, so it
                // always reaches zero once the loop finishes.
                delSize--;
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        // An empty cart also leaves delSize at 0, so the method returns true both for "nothing to
        // delete" and "all marked".
        if (delSize==0)
            empty = true;
        return empty;
    }

    /**
     * Returns the docid of an active, non-zero-quantity default-cart line with the same item and
     * UOM, or "" when there is none; with several matches the first row wins.
     */
    public String getItemDocid(OrderDetail orderDetail) {
        String docId = "";
        // The MATCH narrows by tokens, for example "company:01 customer:C5 shipto:S1
        // itemNumber:A100 cartId:S2kShoppingCart  uom:EA", and the equality tests then require the
        // exact item and UOM strings.
        String query = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+ OrderDetailDb.FTS_VIRTUAL_TABLE+" MATCH '"+
                getCartMatchString(orderDetail.getCompany(),orderDetail.getCustomer(),
                        orderDetail.getShipto(),orderDetail.getItemNumber(),
                        OrderDetailDb.DEFAULT_CART,"")+
                " "+OrderDetailDb.KEY_UOM+":"+orderDetail.getUom()+
                "' and "+OrderDetailDb.KEY_ITEM +"='"+orderDetail.getItemNumber()+"' " +
                "and "+ OrderDetailDb.KEY_UOM +"='"+orderDetail.getUom()+"' " +
                "and "+OrderDetailDb.KEY_QTY +"<>"+0.00+" " +
                "and "+OrderDetailDb.KEY_STATUS +" != 'D'";
        Log.v(LOG_TAG, "query = " + query);
        Cursor cursor = mDb.rawQuery(query, null);
        // Only the first row is read; callers receive a single docid even if duplicates exist.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            docId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID));
        }
        if (cursor != null)
            cursor.close();

        return docId;
    }

    /**
     * Return-cart counterpart of getItemDocid; it has no status filter, so a soft-deleted return
     * line with non-zero quantity can still be found.
     */
    public String getReturnsItemDocid(OrderDetail orderDetail) {
        String docId = "";
        // Item numbers that contain "-" are left out of the match expression by
        // getCartMatchString, so for them only the equality test on itemNumber narrows by item.
        String query = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+ OrderDetailDb.FTS_VIRTUAL_TABLE+" MATCH '"+
                getCartMatchString(orderDetail.getCompany(),orderDetail.getCustomer(),
                        orderDetail.getShipto(),orderDetail.getItemNumber(),
                        OrderDetailDb.DEFAULT_RETRURN_CART,"")+
                " "+OrderDetailDb.KEY_UOM+":"+orderDetail.getUom()+
                "' and "+OrderDetailDb.KEY_ITEM +"='"+orderDetail.getItemNumber()+"' " +
                "and "+ OrderDetailDb.KEY_UOM +"='"+orderDetail.getUom()+"' " +
                "and "+OrderDetailDb.KEY_QTY +"<>"+0.00;

        Log.v(LOG_TAG, "query = " + query);
        Cursor cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            docId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID));
        }
        if (cursor != null)
            cursor.close();

        return docId;
    }

    /**
     * Loads one line in full by docid, or returns null when no row has that docid.
     */
    public OrderDetail getOrderDetailWithDocId(String docId) {
        OrderDetail orderDetail = null;

        // Lists every column that getDetail reads; getColumnIndexOrThrow fails there if a column
        // is dropped from this select, so the two must change together.
        String query = "SELECT " +
                KEY_DOCID + ", " +
                KEY_STATUS + ", " +
                KEY_CMP + ", " +
                KEY_CUST + ", " +
                KEY_SHIP + ", " +
                KEY_DEPT + ", " +
                KEY_LOC + ", " +
                KEY_ITEM + ", " +
                KEY_DESC1 + ", " +
                KEY_DESC2 + ", " +
                KEY_DESC3 + ", " +
                KEY_UOM + ", " +
                KEY_UOMCNV + ", " +
                KEY_WEBID + ", " +
                KEY_PACKDESC + ", " +
                KEY_LOTCTRL + ", " +
                KEY_SERIALIZED + ", " +
                KEY_INNERPACK + ", " +
                KEY_MASTERPACK + ", " +
                KEY_PRICECODE + ", " +
                KEY_PRICE + ", " +
                KEY_LINEPRICE + ", " +
                KEY_LINEDISCOUNT+ ", "+
                KEY_PRICESOURCE +", "+
                KEY_OVERRIDEPRICE +", "+
                KEY_OVERRIDEPRICEFlAG + ", " +
                KEY_ALLOWRETURN + ", " +
                KEY_AVAILABILITY + ", " +
                KEY_PRODDOCID + ", " +
                KEY_QTY + ", " +
                KEY_SHIPQTY + ", " +
                KEY_BOQTY + ", " +
                KEY_UOMLIST + ", " +
                KEY_TAXABLE + ", " +
                KEY_COST + ", " +
                KEY_WEIGHTTYPE + ", " +
                KEY_STDWEIGHT + ", " +
                KEY_CAPTUREDWEIGHT + ", " +
                KEY_CAPTUREDQTY + ", " +
                KEY_UNITPRICE + ", " +
                KEY_CART + ", " +
                KEY_TIMESTAMP + ", " +
                KEY_SEARCH + ", " +
                KEY_PICKUP + ", " +
                KEY_CUSTITEM + ", " +
                KEY_PRODUCTPROMOS + ", " +
                KEY_PROMOITEM + ", " +
                KEY_XREFDOCID + ", " +
                KEY_PROMOTYPE+", "+
                KEY_PROMOCODE +", "+
                KEY_LINENUMBER +", "+
                KEY_DETAILLINESERIALLIST +", "+
                KEY_GENERALCOMMENTS +", "+
                KEY_INTERNALCOMMENTS +", "+
                KEY_SMALLIMG+", "+
                KEY_LARGEIMG +", "+
                KEY_S2KREFID +", "+
                KEY_NEEDTOSYNCPRICE +", "+
                KEY_SYNCSTATUS +","+
                KEY_RETURNKEY+","+
                KEY_RETURNQTYLIMIT+","+
                KEY_DIVNAME+", "+
                KEY_MFGNAME+", "+
                KEY_RETURNREASONCODE+", "+
                KEY_ORDERNO+", "+
                KEY_BACKORDERNO+", "+
                KEY_STDUOM +

                " FROM " + FTS_VIRTUAL_TABLE +
                " WHERE "+KEY_DOCID+" = '"+docId+"'";

        Log.v(LOG_TAG, query);
        Cursor cursor = mDb.rawQuery(query, null);
        // getDetail has already set the docid from the cursor; it is set again from the argument
        // that was used in the lookup.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            orderDetail = getDetail(cursor);
            orderDetail.setDocid(docId);
            cursor.close();
        }

        return orderDetail;
    }

    /**
     * Sets the stored availability of one line; the number is written straight into the SQL text,
     * so a double such as 12.5 becomes availability=12.5.
     */
    public void updateAvailQty(double qty,String docId) {
        String query = "UPDATE "+ FTS_VIRTUAL_TABLE+" SET "+
                KEY_AVAILABILITY +"="+qty+
                " WHERE "+KEY_DOCID +"='"+docId+"'";
        Log.v(LOG_TAG,query);

        mDb.execSQL(query);
    }

    /**
     * Overwrites the five pricing fields of one line by docid; quantity, timeStamp and syncStatus
     * are left as they are.
     */
    public void updatePrice(OrderDetail orderDetail,String docId) {
        String query = "UPDATE "+ FTS_VIRTUAL_TABLE+" SET "+
                KEY_PRICE+"=?, "+
                KEY_LINEPRICE+"=? " +
                ", "+KEY_LINEDISCOUNT+"=? "+
                ", "+KEY_PRICECODE+"=? "+
                ", "+KEY_PRICESOURCE+"=?"+
                " WHERE "+KEY_DOCID +"=?";
        Log.v(LOG_TAG,query);

        // Every value is bound as text through String.valueOf, so a null price code or price
        // source is stored as the four-letter text "null".
        mDb.execSQL(query, new Object[]{
                String.valueOf(orderDetail.getPrice()),
                String.valueOf(orderDetail.getLinePrice()),
                String.valueOf(orderDetail.getLineDiscount()),
                String.valueOf(orderDetail.getPriceCode()),
                String.valueOf(orderDetail.getPriceSource()),
                String.valueOf(docId)});
    }

    /**
     * Writes the standard UOM and weight by docid; the weight is quoted, so it is stored as text,
     * which getDetail still reads through getDouble.
     */
    public void updateStdWt(OrderDetail orderDetail,String docId) {
        String query = "UPDATE "+ FTS_VIRTUAL_TABLE+" SET "+
                KEY_STDUOM +"='"+orderDetail.getStdUom()+"', "+
                KEY_STDWEIGHT+"='"+orderDetail.getStdWeight()+"'"+
                " WHERE "+KEY_DOCID +"='"+docId+"'";
        Log.v(LOG_TAG,query);

        mDb.execSQL(query);
    }

    /**
     * Maps the current cursor row onto a new OrderDetail; the cursor must already be positioned
     * and must include every column read below.
     */
    private OrderDetail getDetail(Cursor cursor) {
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setDocid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID)));
        orderDetail.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
        orderDetail.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMP)));
        orderDetail.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUST)));
        orderDetail.setShipto(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIP)));
        orderDetail.setDepartment(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DEPT)));
        orderDetail.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOC)));
        orderDetail.setItemNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM)));
        orderDetail.setDesc1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC1)));
        orderDetail.setDesc2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC2)));
        orderDetail.setDesc3(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC3)));
        orderDetail.setUom(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UOM)));
        orderDetail.setUomCnv(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_UOMCNV)));
        orderDetail.setWebid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_WEBID)));
        orderDetail.setPkgDesc(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PACKDESC)));
        orderDetail.setLotControlled(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOTCTRL)));
        orderDetail.setSerialized(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERIALIZED)));
        orderDetail.setInnerPack(cursor.getString(cursor.getColumnIndexOrThrow(KEY_INNERPACK)));
        orderDetail.setMasterPack(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MASTERPACK)));
        orderDetail.setPriceCode(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICECODE)));
        orderDetail.setPrice(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_PRICE)));
        orderDetail.setLinePrice(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LINEPRICE)));
        orderDetail.setLineDiscount(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LINEDISCOUNT)));
        orderDetail.setPriceSource(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICESOURCE)));
        orderDetail.setOverridePrice(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_OVERRIDEPRICE)));
        // Exact, case-sensitive test: only "Y" gives true, and a null column value throws
        // NullPointerException here.
        if (cursor.getString(cursor.getColumnIndexOrThrow(KEY_OVERRIDEPRICEFlAG)).equals("Y"))
            orderDetail.setOverridePriceFlag(true);
        else
            orderDetail.setOverridePriceFlag(false);
        orderDetail.setAllowReturn(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOWRETURN)));
        orderDetail.setAvailability(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_AVAILABILITY)));
        orderDetail.setQuantity(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_QTY)));
        orderDetail.setShipQuantity(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_SHIPQTY)));
        orderDetail.setBoQuantity(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_BOQTY)));
        orderDetail.setTaxable(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAXABLE)));
        orderDetail.setCost(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_COST)));
        orderDetail.setWeightType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_WEIGHTTYPE)));
        orderDetail.setStdWeight(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_STDWEIGHT)));
        orderDetail.setCapturedWeight(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_CAPTUREDWEIGHT)));
        orderDetail.setCapturedQty(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_CAPTUREDQTY)));
        orderDetail.setUnitPrice(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_UNITPRICE)));
        orderDetail.setCartId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CART)));
        orderDetail.setTimeStamp(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIMESTAMP)));
        orderDetail.setPickup(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PICKUP)));
        orderDetail.setCustomerItemNo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSTITEM)));
        orderDetail.setPromoItem(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PROMOITEM)));
        orderDetail.setxRefDocId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_XREFDOCID)));
        orderDetail.setPromoType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PROMOTYPE)));
        orderDetail.setPromoCode(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PROMOCODE)));
        orderDetail.setLineNo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LINENUMBER)));
        orderDetail.setGeneralComments(cursor.getString(cursor.getColumnIndexOrThrow(KEY_GENERALCOMMENTS)));
        orderDetail.setInternalComments(cursor.getString(cursor.getColumnIndexOrThrow(KEY_INTERNALCOMMENTS)));
        orderDetail.setSmallImage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SMALLIMG)));
        orderDetail.setLargeImage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LARGEIMG)));
        orderDetail.setS2kRefernceId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_S2KREFID)));
        orderDetail.setSyncStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SYNCSTATUS)));
        // Rows inserted with a null list hold "", which Gson turns back into null, so callers can
        // receive a null UOM list, serial list or promo.
        orderDetail.setUomList(getUomListFromJson(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UOMLIST))));
        orderDetail.setDetailLineSerialNoList(getDetailSerialNoListFromJson(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DETAILLINESERIALLIST))));
        orderDetail.setProductPromos(getProductPromoFromJson(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCTPROMOS))));
        // The sync id carries the last-modified timeStamp out with the line; updateLineNoAndStatus
        // later compares it with the stored value to tell whether the line changed meanwhile.
        orderDetail.setSyncId(orderDetail.getTimeStamp());
        // Case-insensitive, unlike the override flag: "Y" or "y" gives true, "" gives false, and
        // null throws NullPointerException.
        orderDetail.setNeedSyncPrice(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NEEDTOSYNCPRICE)).equalsIgnoreCase("Y")? true:false);
        // The user id comes from preferences at read time and is not stored in the row.
        orderDetail.setUserId(myPre.getUserId());

        orderDetail.setReturnKey(cursor.getString(cursor.getColumnIndexOrThrow(KEY_RETURNKEY)));
        // returnQtyLimit is declared TEXT but is written with bindDouble by addToReturnCart and
        // read here as a double.
        orderDetail.setReturnQtyLimit(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_RETURNQTYLIMIT)));
        orderDetail.setDivisionName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIVNAME)));
        orderDetail.setManufacturerName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MFGNAME)));
        orderDetail.setReturnReasonCode(cursor.getString(cursor.getColumnIndexOrThrow(KEY_RETURNREASONCODE)));
        orderDetail.setOrderNo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDERNO)));
        orderDetail.setBackOrdNo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BACKORDERNO)));
        orderDetail.setStdUom(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STDUOM)));

        return orderDetail;
    }

    /**
     * Shortcut for a local add: the line starts with an empty line number and syncStatus
     * "Pending".
     */
    public String addToCart(OrderDetail orderDetail) {
        return addToCart(orderDetail,false);
    }

    /**
     * Inserts one line into the default cart and returns its new docid as a string; zero or
     * negative quantity returns "" without writing anything.
     */
    public String addToCart(OrderDetail orderDetail,Boolean fromSyncAccount) {
        String rowId = "";
        // Item number and descriptions separated by spaces, for example "A100 Chicken Breast", so
        // that each word becomes a searchable token.
        String searchData = orderDetail.getItemNumber() +" "+orderDetail.getDesc1() +" "
                +orderDetail.getDesc2();
        // Lines with no quantity are never stored; updateCart soft-deletes instead when a quantity
        // drops to zero.
        if (orderDetail.getQuantity()<=0.0)
            return rowId;
        try {
            // The single insert runs in its own transaction; endTransaction in finally rolls it
            // back whenever setTransactionSuccessful was not reached.
            mDb.beginTransaction();
            // The 65 columns listed here must stay in the same order as the 65 placeholders and
            // the bind indexes below; one shift stores every later value in the wrong column.
            SQLiteStatement statement = mDb.compileStatement("INSERT OR REPLACE into " +
                    FTS_VIRTUAL_TABLE + "(" +
                    KEY_STATUS+", "+
                    KEY_CMP + ", "+
                    KEY_CUST + ", "+
                    KEY_SHIP + ", "+
                    KEY_DEPT + ", "+
                    KEY_LOC + ", "+
                    KEY_ITEM + ", "+
                    KEY_DESC1 + ", "+
                    KEY_DESC2 + ", "+
                    KEY_DESC3 + ", "+

                    KEY_UOM + ", "+
                    KEY_UOMCNV + ", "+
                    KEY_WEBID + ", "+
                    KEY_PACKDESC + ", "+
                    KEY_LOTCTRL + ", "+
                    KEY_SERIALIZED + ", "+
                    KEY_INNERPACK + ", "+
                    KEY_MASTERPACK + ", " +
                    KEY_PRICECODE + ", "+
                    KEY_PRICE + ", " +
                    KEY_LINEPRICE + ", "+
                    KEY_LINEDISCOUNT + ", "+

                    KEY_AVAILABILITY + ", "+
                    KEY_PRODDOCID + ", "+
                    KEY_PRICESOURCE + ", "+
                    KEY_UOMLIST +", "+
                    KEY_QTY + ", "+
                    KEY_SHIPQTY + ", "+
                    KEY_BOQTY + ", "+
                    KEY_TAXABLE + ", "+
                    KEY_OVERRIDEPRICE + ", "+
                    KEY_OVERRIDEPRICEFlAG + ", "+
                    KEY_ALLOWRETURN + ", "+
                    KEY_COST + ", "+
                    KEY_WEIGHTTYPE + ", "+
                    KEY_STDWEIGHT + ", "+
                    KEY_UNITPRICE + ", "+
                    KEY_CAPTUREDWEIGHT + ", "+
                    KEY_CAPTUREDQTY + ", " +
                    KEY_CART + ", "+
                    KEY_TIMESTAMP + ", "+
                    KEY_SEARCH + ", "+
                    KEY_PICKUP + ", "+
                    KEY_CUSTITEM + ", "+
                    KEY_PRODUCTPROMOS + ", "+
                    KEY_PROMOITEM + ", "+
                    KEY_XREFDOCID + ", "+
                    KEY_PROMOTYPE + ", "+
                    KEY_PROMOCODE + ", "+
                    KEY_LINENUMBER +", "+
                    KEY_DETAILLINESERIALLIST +", "+
                    KEY_S2KREFID + ", "+
                    KEY_SYNCSTATUS +", "+
                    KEY_GENERALCOMMENTS +", "+
                    KEY_INTERNALCOMMENTS +", "+
                    KEY_SMALLIMG+", "+
                    KEY_LARGEIMG +", "+
                    KEY_NEEDTOSYNCPRICE +", "+
                    KEY_DIVNAME +
                    ", "+ KEY_MFGNAME +
                    ", "+ KEY_RETURNREASONCODE +
                    ", "+ KEY_ORDERNO +
                    ", "+ KEY_BACKORDERNO +
                    ", "+ KEY_INSERTTIMESTAMP +
                    ", "+ KEY_STDUOM +
                    ")"+
                    "VALUES(?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?)");

            // bindString rejects null with IllegalArgumentException, which this catch does not
            // handle, so every string getter bound below must return non-null.
            statement.bindString(1, "A");
            statement.bindString(2, orderDetail.getCompany());
            statement.bindString(3, orderDetail.getCustomer());
            statement.bindString(4, orderDetail.getShipto());
            statement.bindString(5, orderDetail.getDepartment());
            statement.bindString(6, orderDetail.getLocation());
            statement.bindString(7, orderDetail.getItemNumber());
            statement.bindString(8, orderDetail.getDesc1());
            statement.bindString(9, orderDetail.getDesc2());
            statement.bindString(10, orderDetail.getDesc3());
            statement.bindString(11, orderDetail.getUom());
            statement.bindDouble(12, orderDetail.getUomCnv());
            statement.bindString(13, orderDetail.getWebid());
            statement.bindString(14, orderDetail.getPkgDesc());
            statement.bindString(15, orderDetail.getLotControlled());
            statement.bindString(16, orderDetail.getSerialized());
            statement.bindString(17, orderDetail.getInnerPack());
            statement.bindString(18, orderDetail.getMasterPack());
            statement.bindString(19, orderDetail.getPriceCode());
            statement.bindDouble(20, orderDetail.getPrice());
            statement.bindDouble(21, orderDetail.getLinePrice());
            statement.bindDouble(22, orderDetail.getLineDiscount());

            statement.bindDouble(23, orderDetail.getAvailability());
            // The object's docid is stored in prodDocid; the row's own docid is assigned by SQLite
            // and returned from executeInsert.
            statement.bindString(24, orderDetail.getDocid());
            statement.bindString(25, orderDetail.getPriceSource());
            // A null UOM list is stored as ""; the same rule applies to the promos at 45 and the
            // serial list at 51.
            if (orderDetail.getUomList() != null)
                statement.bindString(26, getUomListJson(orderDetail.getUomList()));
            else
                statement.bindString(26, "");
            statement.bindDouble(27, orderDetail.getQuantity());
            statement.bindDouble(28, orderDetail.getShipQuantity());
            statement.bindDouble(29, orderDetail.getBoQuantity());
            statement.bindString(30, orderDetail.getTaxable());
            statement.bindDouble(31, orderDetail.getOverridePrice());
            statement.bindString(32, orderDetail.getOverridePriceFlag() ? "Y" : "N");
            statement.bindString(33, orderDetail.getAllowReturn());
            statement.bindDouble(34, orderDetail.getCost());
            statement.bindString(35, orderDetail.getWeightType());
            statement.bindDouble(36, orderDetail.getStdWeight());
            statement.bindDouble(37, orderDetail.getUnitPrice());
            statement.bindDouble(38, orderDetail.getCapturedWeight());
            statement.bindDouble(39, orderDetail.getCapturedQty());
            // The cart id is always DEFAULT_CART here, whatever cartId the object carries.
            statement.bindString(40, DEFAULT_CART);
            // timeStamp and insertTimeStamp both start as the current time, from two separate
            // calls, so they can differ by whatever time passes between them.
            statement.bindString(41, S2kUtility.getCurrentTime());
            statement.bindString(42, searchData);
            statement.bindString(43, orderDetail.getPickup());

            statement.bindString(44, orderDetail.getCustomerItemNo());
            if (orderDetail.getProductPromos()!=null)
                statement.bindString(45, getProductPromoJson(orderDetail.getProductPromos()));
            else
                statement.bindString(45, "");
            statement.bindString(46, orderDetail.getPromoItem().equalsIgnoreCase("Y") ? "Y" : "N");
            statement.bindString(47, orderDetail.getxRefDocId());
            statement.bindString(48, orderDetail.getPromoType());
            statement.bindString(49, orderDetail.getPromoCode());
            // Only server-sourced lines keep their line number; local adds start with "", which
            // lets deleteOrderDetailWithStatusD purge them if they are deleted before syncing.
            if (fromSyncAccount)
                statement.bindString(50, orderDetail.getLineNo());
            else
                statement.bindString(50, "");
            if (orderDetail.getDetailLineSerialNoList()!=null)
                statement.bindString(51, getDetailSerialNoListJson(orderDetail.getDetailLineSerialNoList()));
            else
                statement.bindString(51, "");
            statement.bindString(52, orderDetail.getS2kRefernceId());
            // Server-sourced lines start in step ("") and local ones start "Pending", which
            // getUnsyncedOrderDetails picks up.
            if (fromSyncAccount)
                statement.bindString(53, "");
            else
                statement.bindString(53, "Pending");
            statement.bindString(54, orderDetail.getGeneralComments());
            statement.bindString(55, orderDetail.getInternalComments());
            statement.bindString(56, orderDetail.getSmallImage());
            statement.bindString(57, orderDetail.getLargeImage());
            // Writes "Y" or "", matching updateNeedToSyncPriceFlag and updateCart.
            statement.bindString(58, orderDetail.isNeedSyncPrice() ? "Y" : "");
            statement.bindString(59, orderDetail.getDivisionName());
            statement.bindString(60, orderDetail.getManufacturerName());
            statement.bindString(61, orderDetail.getReturnReasonCode());
            statement.bindString(62, orderDetail.getOrderNo());
            statement.bindString(63, orderDetail.getBackOrdNo());
            // Index 64 is insertTimeStamp, the column used by the "lasttoFirst" and "asOrdered"
            // sorts.
            statement.bindString(64, S2kUtility.getCurrentTime());
            statement.bindString(65, orderDetail.getStdUom());

            // On a SQLException the stack trace is printed, the transaction rolls back and the
            // method returns "".
            rowId = Long.toString(statement.executeInsert());
            mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }

        return rowId;
    }

    /**
     * Loads lines fetched from the server into the local default cart, one insert per line, in
     * list order.
     */
    public void addOrderDetailToCartFromSyncAccount(ArrayList<ShoppingCartDetail> shoppingCartDetails, String docId) {
        for (ShoppingCartDetail shoppingCartDetail : shoppingCartDetails) {
            // The weight-item conversion and UOM are copied into stdWeight and stdUom first, so
            // the mapped OrderDetail carries them into addToCart.
            shoppingCartDetail.setStdWeight(shoppingCartDetail.getForWeightItemConv());
            shoppingCartDetail.setStdUom(shoppingCartDetail.getForWeightItemUOM());
            OrderDetail orderDetail = S2kUtility.mappingShoppingCartDetailToOrderDetail(shoppingCartDetail);
            // Passing true keeps the server line number and an empty syncStatus; lines with zero
            // quantity are still skipped by addToCart.
            addToCart(orderDetail,true);
        }
    }

    /**
     * Hard-deletes soft-deleted lines that never got a server line number; deleted lines that the
     * server knows about stay so their deletion can be synced.
     */
    public boolean deleteOrderDetailWithStatusD() {
        try {
            Log.v(LOG_TAG,"DELETE FROM " + FTS_VIRTUAL_TABLE +" WHERE "+ KEY_STATUS +" = 'D' AND "+KEY_LINENUMBER+" = ''");
            // Applies to every company, customer and cart, not only the current one.
            mDb.execSQL("DELETE FROM " + FTS_VIRTUAL_TABLE +" WHERE "+ KEY_STATUS +" = 'D' AND "+KEY_LINENUMBER+" = ''");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Returns docids of default-cart lines marked "Pending" for this company, customer and
     * ship-to, after purging unsynced soft-deletes.
     */
    public List<String> getUnsyncedOrderDetailDocIds(String company, String customer, String shipTo) {

        List<String> shoppingList = new ArrayList<String>();

        // Built before the purge, for example "company:01 customer:C5 shipto:S1
        // cartId:S2kShoppingCart ", whose trailing space lets the syncStatus term follow directly.
        String searchClause = getCartMatchString(company, customer, shipTo, "", DEFAULT_CART, "");
        // The purge runs first so that lines added and deleted locally before any sync are not
        // returned, and its result is ignored.
        deleteOrderDetailWithStatusD();

        // The MATCH only requires a shipto token to occur, while the equality test requires the
        // whole ship-to value, including '' when shipTo is empty.
        String selectStatement = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+FTS_VIRTUAL_TABLE+" MATCH '"
                + searchClause +KEY_SYNCSTATUS+":Pending'"
                + " AND "+KEY_SHIP + "='"+shipTo+"'";
        Log.v(LOG_TAG, "query " + selectStatement);
        Cursor cursor = mDb.rawQuery(selectStatement, null);
        if (cursor != null && cursor.getCount() > 0) {
            Log.v(LOG_TAG, "UNSYNCED ORDER DETAIL SIZE = " + cursor.getCount());
            cursor.moveToFirst();
            do {
                String detailId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID));
                shoppingList.add(detailId);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return shoppingList;
    }

    /**
     * Like getUnsyncedOrderDetailDocIds but with no purge and full objects; soft-deleted pending
     * lines are included, so their deletions can be sent.
     */
    public List<OrderDetail> getUnsyncedOrderDetails(String company, String customer, String shipTo) {
        List<OrderDetail> shoppingList = new ArrayList<OrderDetail>();

        // With an empty company, customer or ship-to that term is dropped from the match, and the
        // remaining terms still must all match.
        String selectStatement = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+FTS_VIRTUAL_TABLE+" MATCH '"
                +getCartMatchString(company, customer, shipTo, "", DEFAULT_CART, "")+KEY_SYNCSTATUS+":Pending'"
                + " AND "+KEY_SHIP + "='"+shipTo+"'";
        Log.v(LOG_TAG, "query " + selectStatement);
        Cursor cursor = mDb.rawQuery(selectStatement, null);
        if (cursor != null && cursor.getCount() > 0) {
            Log.v(LOG_TAG, "UNSYNCED ORDER DETAIL SIZE = " + cursor.getCount());
            cursor.moveToFirst();
            do {
                OrderDetail orderDetail = getOrderDetailWithDocId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID)));
                Log.v(LOG_TAG, "getShoppintList orderDetail = " + orderDetail.getItemNumber());
                if (orderDetail!=null) {
                    shoppingList.add(orderDetail);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return shoppingList;
    }


    /**
     * Returns docids of lines in an arbitrary cart; the cart is compared by exact equality and not
     * as a match token.
     */
    public ArrayList<String> getOrderDocIdsWithCartId(String company, String customer, String shipTo, String dispCartId){

        ArrayList<String> orderDetails = new ArrayList<String>();

        // getCartMatchString gets an empty cart id, so the match covers only company, customer and
        // ship-to.
        String selectStatement = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+FTS_VIRTUAL_TABLE+" MATCH '"
                +getCartMatchString(company, customer, shipTo, "", "", "")+"'"
                + " AND "+KEY_CART + "='"+dispCartId+"'"
                + " AND "+KEY_SHIP + "='"+shipTo+"'";
        Log.v(LOG_TAG, "query " + selectStatement);
        Cursor cursor = mDb.rawQuery(selectStatement, null);
        if (cursor != null && cursor.getCount() > 0) {
            Log.v(LOG_TAG, "getUnsyncedOrderDetails SIZE = " + cursor.getCount());
            cursor.moveToFirst();
            do {
                String detailId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID));
                orderDetails.add(detailId);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return orderDetails;

    }

    /**
     * Same selection as getOrderDocIdsWithCartId, returning fully loaded OrderDetail objects
     * instead of docids.
     */
    public ArrayList<OrderDetail> getOrderDetailsWithCartId(String company, String customer, String shipTo, String dispCartId){

        ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();

        String selectStatement = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+FTS_VIRTUAL_TABLE+" MATCH '"
                +getCartMatchString(company, customer, shipTo, "", "", "")+"'"
                + " AND "+KEY_CART + "='"+dispCartId+"'"
                + " AND "+KEY_SHIP + "='"+shipTo+"'";
        Log.v(LOG_TAG, "query " + selectStatement);
        Cursor cursor = mDb.rawQuery(selectStatement, null);
        if (cursor != null && cursor.getCount() > 0) {
            Log.v(LOG_TAG, "getUnsyncedOrderDetails SIZE = " + cursor.getCount());
            cursor.moveToFirst();
            do {
                OrderDetail orderDetail = getOrderDetailWithDocId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID)));
                Log.v(LOG_TAG, "getShoppintList orderDetail = " + orderDetail);
                if (orderDetail!=null) {
                   orderDetails.add(orderDetail);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return orderDetails;

    }

    /**
     * Writes only the need-to-sync-price flag, as "Y" or "", leaving syncStatus and timeStamp
     * unchanged; failures are printed, not reported.
     */
    public void updateNeedToSyncPriceFlag(OrderDetail orderDetail) {
        String query = "UPDATE "+ FTS_VIRTUAL_TABLE+" SET "+
                KEY_NEEDTOSYNCPRICE+"='"+(orderDetail.isNeedSyncPrice()?"Y":"")+"'" +
                " WHERE "+KEY_DOCID +"='"+orderDetail.getDocid()+"'";
        Log.v(LOG_TAG,"update NeedToSyncPrice " + query);

        try {
            mDb.execSQL(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves quantity, pricing override and comment edits, or soft-deletes when the quantity is
     * zero or below; the markDelete argument is not read.
     */
    public boolean updateCart(OrderDetail orderDetail,boolean markDelete) {
        Log.v(LOG_TAG,"update Cart qty /docId " + orderDetail.getQuantity() + "/" +orderDetail.getDocid());

        // The passed object's status is changed to match what is written, so callers see "D" or
        // "A" afterwards.
        if (orderDetail.getQuantity()<=0.0) {
            orderDetail.setStatus("D");
            return markDeleteItemInCart(orderDetail.getDocid());
        } else {
            // An edit always reactivates the line, even one that was 'D'.
            orderDetail.setStatus("A");

            // Every edit clears xRefDocId, marks the line Pending and refreshes timeStamp, so it
            // is resent on the next sync and no longer matched by deleteCartLevelPromos.
            String query = "UPDATE "+ FTS_VIRTUAL_TABLE +" SET "+
                    KEY_QTY +"="+orderDetail.getQuantity()+", "+
                    KEY_SHIPQTY+"="+orderDetail.getShipQuantity()+", "+
                    KEY_BOQTY +"="+orderDetail.getBoQuantity()+", "+
                    KEY_OVERRIDEPRICE +"="+orderDetail.getOverridePrice()+", "+
                    KEY_OVERRIDEPRICEFlAG +"='"+(orderDetail.getOverridePriceFlag()?"Y":"N")+"', "+
                    KEY_XREFDOCID +"='', "+
                    KEY_SYNCSTATUS +"='"+"Pending"+"', "+
                    KEY_STATUS +"='"+orderDetail.getStatus()+"', "+
                    KEY_TIMESTAMP+"='"+S2kUtility.getCurrentTime()+"', "+
                    KEY_GENERALCOMMENTS +"=?, "+
                    KEY_INTERNALCOMMENTS +"=?,"+
                    KEY_NEEDTOSYNCPRICE +"='"+(orderDetail.isNeedSyncPrice()?"Y":"")+"'" +
                    " WHERE "+KEY_DOCID +"='"+orderDetail.getDocid()+"'";

            Log.v(LOG_TAG,"updateCart "+ query);


            // Returns false only on SQLException; an unknown docid updates no rows and still
            // returns true.
            try {
                // comments are free text, so they are bound instead of concatenated
                mDb.execSQL(query, new Object[]{String.valueOf(orderDetail.getGeneralComments()),
                        String.valueOf(orderDetail.getInternalComments())});
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }

    }

    /**
     * Moves all lines of one cart to another cart id for a company, customer and ship-to; true
     * means no SQL error, not that any rows moved.
     */
    public boolean updateCartId(String company, String customer, String shipTo, String fromDocId, String toDocId) {
        String query = "UPDATE "+ FTS_VIRTUAL_TABLE+" SET "+
                KEY_CART+"='"+toDocId+"'"+
                " WHERE "+
                KEY_CMP + "='"+company+"' "+
                " AND "+KEY_CUST + "='"+customer+"' "+
                " AND "+KEY_SHIP + "='"+shipTo+"' "+
                " AND "+KEY_CART + "='"+getCartIdForQuery(fromDocId)+"' ";

        Log.v(LOG_TAG,query);

        try {
            mDb.execSQL(query);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Applies a server reprice to local default-cart lines: a server status of "D" removes the
     * matching local rows, and any other status overwrites pricing by docid.
     */
    public void onlineCartReprice(ArrayList<ShoppingCartDetail> shoppingCartDetails) {
        for (ShoppingCartDetail orderDetail : shoppingCartDetails) {
            // The clause pairs the FTS match with exact ship-to, line number and item tests, so
            // only the line the server identified is hit.
            String query = FTS_VIRTUAL_TABLE +" MATCH ?" +
                    " and "+KEY_SHIP+"=? " +
                    "and "+OrderDetailDb.KEY_LINENUMBER+"=? " +
                    "and "+OrderDetailDb.KEY_ITEM+"=?";
            Object[] whereArgs = new Object[]{
                    getCartMatchString(orderDetail.getCompany(),orderDetail.getCustomer(),
                            orderDetail.getShipto(),orderDetail.getItemNumber(),
                            DEFAULT_CART,""),
                    String.valueOf(orderDetail.getShipto()),
                    String.valueOf(orderDetail.getLineNo()),
                    String.valueOf(orderDetail.getItemNumber())};
            // Status is trimmed and compared case-insensitively, so " d" also deletes; a null
            // status throws NullPointerException.
            if (orderDetail.getStatus().trim().equalsIgnoreCase("D")) {
                String deleteSQl = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE " + query;
                Log.v(LOG_TAG,deleteSQl);
                mDb.execSQL(deleteSQl, whereArgs);

            } else {
                // This update is keyed by docid alone; the match clause and its arguments above
                // are used only by the delete branch.
                String updateSql = "UPDATE "+ FTS_VIRTUAL_TABLE + " SET "+
                        OrderDetailDb.KEY_PRICE+"=? " +
                        ", "+ OrderDetailDb.KEY_LINEPRICE+"=? " +
                        ", "+OrderDetailDb.KEY_LINEDISCOUNT+"=? "+
                        ", "+OrderDetailDb.KEY_TAXABLE+"=? "+
                        ", "+OrderDetailDb.KEY_PRICECODE+"=? "+
                        ", "+OrderDetailDb.KEY_PRICESOURCE+"=?"+
                        " WHERE "+OrderDetailDb.KEY_DOCID +" = ?";
                Log.v(LOG_TAG,updateSql);
                // Unit price from the server goes into linePrice and its discount into
                // lineDiscount; every value is bound as text through String.valueOf.
                mDb.execSQL(updateSql, new Object[]{
                        String.valueOf(orderDetail.getPrice()),
                        String.valueOf(orderDetail.getUnitPrice()),
                        String.valueOf(orderDetail.getDiscount()),
                        String.valueOf(orderDetail.getTaxable()),
                        String.valueOf(orderDetail.getPriceCode()),
                        String.valueOf(orderDetail.getPriceSource()),
                        String.valueOf(orderDetail.getDocid())});
            }
        }
    }


    /**
     * Soft delete: the row stays with zero quantities and a Pending status so the next sync can
     * send the deletion; returns false only on SQLException.
     */
    public boolean markDeleteItemInCart(String docId) {
        // A fresh timeStamp makes a server confirmation carrying the older time fail the
        // comparison in updateLineNoAndStatus, so the deletion is not dropped before it is sent.
        String query = "UPDATE "+ FTS_VIRTUAL_TABLE+ " SET "+
                KEY_STATUS +"='D' " +
                ", "+KEY_QTY+"=0.0 " +
                ", "+KEY_SHIPQTY+"=0.0 " +
                ", "+KEY_BOQTY+"=0.0 " +
                ", "+KEY_SYNCSTATUS+"='Pending' " +
                ", "+KEY_TIMESTAMP+"='"+S2kUtility.getCurrentTime()+"'" +
                " WHERE "+KEY_DOCID +" = '"+docId+"'";
        Log.v(LOG_TAG,"markDeleteItemInCart = " + query);
        try {
            mDb.execSQL(query);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * Hard-deletes one row by docid; true means no SQL error, even when no row had that docid.
     */
    public boolean deleteOrderDetail(OrderDetail orderDetail) {
        // The docid is placed unquoted, so it is compared as a number against the integer rowid
        // alias, and a non-numeric value makes the statement fail and return false.
        String deleteSQl = "DELETE FROM " + FTS_VIRTUAL_TABLE+" WHERE "+ KEY_DOCID+"="+orderDetail.getDocid();
        Log.v(LOG_TAG,deleteSQl);
        try {
            mDb.execSQL(deleteSQl);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes every row whose xRefDocId is the literal 'S2kShoppingCart', across all companies and
     * customers.
     */
    public boolean deleteCartLevelPromos() {
        String deleteSQl = "DELETE FROM " + FTS_VIRTUAL_TABLE+" WHERE "+ KEY_XREFDOCID+"='S2kShoppingCart'";
        Log.v(LOG_TAG,deleteSQl);
        try {
            mDb.execSQL(deleteSQl);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns the stored serial-number JSON back into a list; malformed text or "" gives null.
     */
    private ArrayList<String> getDetailSerialNoListFromJson(String json) {
        ArrayList<String> detailSerialNoList = null;
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
        try {
            // The anonymous TypeToken keeps the ArrayList<String> element type, which Gson needs
            // to build a typed list.
            detailSerialNoList = gson.fromJson(json,listType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
        return detailSerialNoList;
    }

    /**
     * Serializes the serial-number list for storage; the catch yields "" if serialization ever
     * throws that exception.
     */
    private String getDetailSerialNoListJson(ArrayList<String> detailSerialNoList) {
        String json;

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
        try {
            json = gson.toJson(detailSerialNoList, listType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return "";
        }

        return json;
    }

    /**
     * Parses the stored UOM JSON into ProductUOM objects; "" or malformed JSON gives null, which
     * getDetail passes on unchanged.
     */
    private ArrayList<ProductUOM> getUomListFromJson(String json) {
        ArrayList<ProductUOM> uomList = null;
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<ProductUOM>>(){}.getType();
        try {
            uomList = gson.fromJson(json,listType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
        return uomList;
    }

    /**
     * Serializes a UOM list for addToCart, addToReturnCart and updateUomList, with the same ""
     * fallback.
     */
    private String getUomListJson(ArrayList<ProductUOM> uomList) {
        String json;

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<ProductUOM>>(){}.getType();
        try {
            json = gson.toJson(uomList, listType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return "";
        }

        return json;
    }

    /**
     * Reads the single ProductPromo object stored for a line; "" or malformed JSON gives null.
     */
    private ProductPromo getProductPromoFromJson(String json) {
        ProductPromo productPromo = null;
        Gson gson = new Gson();

        try {
            productPromo = gson.fromJson(json,ProductPromo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
        return productPromo;
    }

    /**
     * Serializes one ProductPromo for storage, returning "" if that exception is thrown.
     */
    private String getProductPromoJson(ProductPromo productPromo) {
        String json;

        Gson gson = new Gson();
        try {
            json = gson.toJson(productPromo, ProductPromo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return "";
        }

        return json;
    }

    // Builds an FTS MATCH expression from the non-empty fields, each term followed by a space
    private String getCartMatchString(String company, String customer, String shipTo,
                                      String itemNumber, String cartId, String dept) {
        // Example: ("01","C5","S1","","S2kShoppingCart","") gives "company:01 customer:C5
        // shipto:S1 cartId:S2kShoppingCart ". FTS joins space-separated terms with AND, and a null
        // argument throws NullPointerException.
        StringBuilder query = new StringBuilder();
        if (!company.isEmpty())
            query.append(KEY_CMP+":"+ company+" ");
        if (!customer.isEmpty())
            query.append(KEY_CUST+":"+ customer+" ");
        if (!shipTo.isEmpty())
            query.append(KEY_SHIP+":"+ shipTo+" ");
        // An item number containing "-" is left out, so callers that need it add an exact
        // itemNumber equality test to the outer WHERE.
        if (!itemNumber.isEmpty()&& !itemNumber.contains("-"))
            query.append(KEY_ITEM+":"+ itemNumber+" ");
        if (!cartId.isEmpty())
            query.append(KEY_CART+":"+ cartId+" ");
        if (!dept.isEmpty())
            query.append(KEY_DEPT+":"+ dept+" ");
        // The trailing space after each term lets callers append further column:value terms
        // directly.
        return new String(query);
    }

    /**
     * Records the server line number for a local row, then clears its Pending status or removes it
     * when the server echoed the same timeStamp the row still holds.
     */
    public void updateLineNoAndStatus(String s2kRefId, String localDocId, String SYNCtimeStamp) {
        String query = "Update "+FTS_VIRTUAL_TABLE+" SET "+
                KEY_LINENUMBER+"=?"+
                " WHERE "+KEY_DOCID+"="+localDocId;
        Log.v(LOG_TAG,"updateLineNoAndStatus");
        Log.v(LOG_TAG,"sql1 " + query);
        // The line number is set unconditionally before the timestamp check, so even a row edited
        // since sending keeps its server line number.
        mDb.execSQL(query, new Object[]{String.valueOf(s2kRefId)});
        // localDocId is placed unquoted here and in the statements below, so it is compared
        // numerically with the rowid alias.
        String sql2 = "SELECT "+KEY_TIMESTAMP +", "+KEY_SYNCSTATUS+", " + KEY_STATUS +
                " FROM "+FTS_VIRTUAL_TABLE+
                " WHERE "+KEY_DOCID+"="+localDocId;
        Log.v(LOG_TAG,"pw000 sql2 " + sql2);
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql2, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String rTimeStamp = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIMESTAMP));
                String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SYNCSTATUS));
                String oStatus = cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS));

                Log.v(LOG_TAG, "pw000 localTimeStamp "+ rTimeStamp+" remoteTimeStamp "+SYNCtimeStamp +" syncStatus="+syncStatus);
                // Example: a line sent with timeStamp T1 and edited at T2 holds T2, the comparison
                // fails, and the line stays Pending for the next sync; only an unchanged line is
                // confirmed.
                if (SYNCtimeStamp.equals(rTimeStamp)) {
                    String sql3 = "";
                    // Confirms a pending active line by clearing syncStatus.
                    if (syncStatus.equalsIgnoreCase("Pending"))
                        sql3 = "UPDATE " + FTS_VIRTUAL_TABLE + " SET " +
                            KEY_SYNCSTATUS + "=''" +
                            " WHERE " + KEY_DOCID + "=" + localDocId;

                    // Runs after the Pending branch and replaces its statement, so a confirmed
                    // soft-deleted line is removed outright instead of merely cleared.
                    if (oStatus.equalsIgnoreCase("D"))
                        sql3 = "DELETE FROM " + FTS_VIRTUAL_TABLE +
                            " WHERE " + KEY_DOCID + "=" + localDocId;
                    // sql3 stays empty when the line was neither Pending nor 'D', and nothing
                    // runs.
                    if (!sql3.trim().isEmpty()) {
                        mDb.execSQL(sql3);
                        Log.v(LOG_TAG,"pw000 sql3 executed " + sql3);
                    }


                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Replaces both comment fields of one line; timeStamp and syncStatus are not touched, so this
     * edit alone does not mark the line Pending.
     */
    public boolean updateProductComments(String generalComments, String internalComments, String docId) {
        String query = "UPDATE "+ FTS_VIRTUAL_TABLE+" SET "+
                KEY_GENERALCOMMENTS+"=? "+
                ", "+ KEY_INTERNALCOMMENTS+"=?"+
                " WHERE "+KEY_DOCID +" = '"+docId+"'";
        Log.v(LOG_TAG,query);
        // String.valueOf turns a null comment into the text "null"; true means no SQL error
        // occurred.
        try {
            // comments are free text, so they are bound instead of concatenated
            mDb.execSQL(query, new Object[]{String.valueOf(generalComments), String.valueOf(internalComments)});
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Turns a cart id into the form used for lookup: every "-" and every backslash becomes a
     * space, and an empty id is returned as is.
     */
    private String getCartIdForQuery(String cartId) {
        // The regex "\\\\" in Java source is the pattern \\, which matches one literal backslash.
        if (cartId.length()>0)
            cartId = cartId.replaceAll("-"," ").replaceAll("\\\\", " ");
        return cartId;
    }

    /**
     * Searches one cart's lines by text typed by the user; the cart and identity terms come from
     * S2kUtility.getCartQueryString and searchData adds a prefix term.
     */
    public ArrayList<OrderDetail> getOrderDetailList(String company, String customer, String shipTo, String cartId,String searchName) {
        ArrayList<OrderDetail> orderDetailsList = new ArrayList<OrderDetail>();
        // Item and department are passed empty, so only company, customer, ship-to and cart narrow
        // the match.
        String queryString = S2kUtility.getCartQueryString(company,customer,shipTo,"",cartId,"");
        // the match expression contains typed search text, so it is bound as an argument
        String matchExpression = queryString
                + (!searchName.trim().isEmpty()?" " +  KEY_SEARCH + ":" + searchName.trim() + "*" : "");
        // Ship-to is also tested by exact equality, because the MATCH term only requires its token
        // to be present.
        String query = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+FTS_VIRTUAL_TABLE+" MATCH ?"
                + " and "+ KEY_SHIP + "='" + shipTo + "'";
        Log.v(LOG_TAG, "query " + query + " match " + matchExpression);
        // Example: searchName " chick " adds "searchData:chick*", matching searchData words that
        // start with "chick"; with several words only the first is tied to searchData and the
        // later ones match any column.
        Cursor cursor = mDb.rawQuery(query, new String[]{matchExpression});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                OrderDetail orderDetail = getOrderDetailWithDocId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID)));
                if (orderDetail!=null)
                    orderDetailsList.add(orderDetail);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return orderDetailsList;
    }

    /**
     * Replaces a line's stored UOM list with the product's current list; a null product list
     * serializes to the JSON text null, which reads back as null.
     */
    public void updateUomList(OrderDetail orderDetail, ProductDetail productDetail) {
        String query = "UPDATE "+ FTS_VIRTUAL_TABLE+" SET "+
                KEY_UOMLIST+"='"+getUomListJson(productDetail.getUomList())+"'" +
                " WHERE "+KEY_DOCID +"='"+orderDetail.getDocid()+"'";
        Log.v(LOG_TAG,"updateUomList " + query);

        try {
            mDb.execSQL(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts one line into the return cart and returns its docid as a string, or "" on
     * SQLException; unlike addToCart there is no quantity check.
     */
    public String addToReturnCart(OrderDetail orderDetail) {
        String rowId = "";
        // The three parts are joined with no separator, so "A1", "Bolt" and "Zinc" give
        // "A1BoltZinc".
        String searchData = orderDetail.getItemNumber() +orderDetail.getDesc1() +orderDetail.getDesc2();

        try {
            mDb.beginTransaction();
            // Plain INSERT with 66 columns, including returnKey and returnQtyLimit but not
            // insertTimeStamp; the placeholders and bind indexes must stay in step with this list.
            SQLiteStatement statement = mDb.compileStatement("INSERT into " +
                    FTS_VIRTUAL_TABLE + "(" +
                    KEY_STATUS+", "+
                    KEY_CMP + ", "+
                    KEY_CUST + ", "+
                    KEY_SHIP + ", "+
                    KEY_DEPT + ", "+
                    KEY_LOC + ", "+
                    KEY_ITEM + ", "+
                    KEY_DESC1 + ", "+
                    KEY_DESC2 + ", "+
                    KEY_DESC3 + ", "+

                    KEY_UOM + ", "+
                    KEY_UOMCNV + ", "+
                    KEY_WEBID + ", "+
                    KEY_PACKDESC + ", "+
                    KEY_LOTCTRL + ", "+
                    KEY_SERIALIZED + ", "+
                    KEY_INNERPACK + ", "+
                    KEY_MASTERPACK + ", " +
                    KEY_PRICECODE + ", "+
                    KEY_PRICE + ", " +
                    KEY_LINEPRICE + ", "+
                    KEY_LINEDISCOUNT + ", "+

                    KEY_AVAILABILITY + ", "+
                    KEY_PRODDOCID + ", "+
                    KEY_PRICESOURCE + ", "+
                    KEY_UOMLIST +", "+
                    KEY_QTY + ", "+
                    KEY_SHIPQTY + ", "+
                    KEY_BOQTY + ", "+
                    KEY_TAXABLE + ", "+
                    KEY_OVERRIDEPRICE + ", "+
                    KEY_OVERRIDEPRICEFlAG + ", "+
                    KEY_ALLOWRETURN + ", "+
                    KEY_COST + ", "+
                    KEY_WEIGHTTYPE + ", "+
                    KEY_STDWEIGHT + ", "+
                    KEY_UNITPRICE + ", "+
                    KEY_CAPTUREDWEIGHT + ", "+
                    KEY_CAPTUREDQTY + ", " +
                    KEY_CART + ", "+
                    KEY_TIMESTAMP + ", "+
                    KEY_SEARCH + ", "+
                    KEY_PICKUP + ", "+
                    KEY_CUSTITEM + ", "+
                    KEY_PRODUCTPROMOS + ", "+
                    KEY_PROMOITEM + ", "+
                    KEY_XREFDOCID + ", "+
                    KEY_PROMOTYPE + ", "+
                    KEY_PROMOCODE + ", "+
                    KEY_LINENUMBER +", "+
                    KEY_DETAILLINESERIALLIST +", "+
                    KEY_S2KREFID + ", "+
                    KEY_SYNCSTATUS +", "+
                    KEY_GENERALCOMMENTS +", "+
                    KEY_INTERNALCOMMENTS +", "+
                    KEY_SMALLIMG+", "+
                    KEY_LARGEIMG +", "+
                    KEY_NEEDTOSYNCPRICE +", "+
                    KEY_RETURNKEY +", "+
                    KEY_RETURNQTYLIMIT +", "+
                    KEY_DIVNAME +
                    ", "+ KEY_MFGNAME +
                    ", "+ KEY_RETURNREASONCODE +
                    ", "+ KEY_ORDERNO +
                    ", "+ KEY_BACKORDERNO +

                    ", "+ KEY_STDUOM +
                    ")"+
                    "VALUES(?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?)");

            // Status comes from the object as given, where addToCart always forces "A".
            statement.bindString(1, orderDetail.getStatus());
            statement.bindString(2, orderDetail.getCompany());
            statement.bindString(3, orderDetail.getCustomer());
            statement.bindString(4, orderDetail.getShipto());
            statement.bindString(5, orderDetail.getDepartment());
            statement.bindString(6, orderDetail.getLocation());
            statement.bindString(7, orderDetail.getItemNumber());
            statement.bindString(8, orderDetail.getDesc1());
            statement.bindString(9, orderDetail.getDesc2());
            statement.bindString(10, orderDetail.getDesc3());
            statement.bindString(11, orderDetail.getUom());
            statement.bindDouble(12, orderDetail.getUomCnv());
            statement.bindString(13, orderDetail.getWebid());
            statement.bindString(14, orderDetail.getPkgDesc());
            statement.bindString(15, orderDetail.getLotControlled());
            statement.bindString(16, orderDetail.getSerialized());
            statement.bindString(17, orderDetail.getInnerPack());
            statement.bindString(18, orderDetail.getMasterPack());
            statement.bindString(19, orderDetail.getPriceCode());
            statement.bindDouble(20, orderDetail.getPrice());
            statement.bindDouble(21, orderDetail.getLinePrice());
            statement.bindDouble(22, orderDetail.getLineDiscount());

            statement.bindDouble(23, orderDetail.getAvailability());
            statement.bindString(24, orderDetail.getDocid());
            statement.bindString(25, orderDetail.getPriceSource());
            if (orderDetail.getUomList() != null)
                statement.bindString(26, getUomListJson(orderDetail.getUomList()));
            else
                statement.bindString(26, "");
            statement.bindDouble(27, orderDetail.getQuantity());
            statement.bindDouble(28, orderDetail.getShipQuantity());
            statement.bindDouble(29, orderDetail.getBoQuantity());
            statement.bindString(30, orderDetail.getTaxable());
            statement.bindDouble(31, orderDetail.getOverridePrice());
            statement.bindString(32, orderDetail.getOverridePriceFlag() ? "Y" : "N");
            statement.bindString(33, orderDetail.getAllowReturn());
            statement.bindDouble(34, orderDetail.getCost());
            statement.bindString(35, orderDetail.getWeightType());
            statement.bindDouble(36, orderDetail.getStdWeight());
            statement.bindDouble(37, orderDetail.getUnitPrice());
            statement.bindDouble(38, orderDetail.getCapturedWeight());
            statement.bindDouble(39, orderDetail.getCapturedQty());
            // The return cart id keeps these rows out of every default-cart query.
            statement.bindString(40, DEFAULT_RETRURN_CART);
            statement.bindString(41, S2kUtility.getCurrentTime());
            statement.bindString(42, searchData);
            statement.bindString(43, orderDetail.getPickup());

            statement.bindString(44, orderDetail.getCustomerItemNo());
            if (orderDetail.getProductPromos()!=null)
                statement.bindString(45, getProductPromoJson(orderDetail.getProductPromos()));
            else
                statement.bindString(45, "");
            statement.bindString(46, orderDetail.getPromoItem().equalsIgnoreCase("Y") ? "Y" : "N");
            statement.bindString(47, orderDetail.getxRefDocId());
            statement.bindString(48, orderDetail.getPromoType());
            statement.bindString(49, orderDetail.getPromoCode());
            // The line number is always kept, and the status below is always "Pending", whatever
            // the line's source.
            statement.bindString(50, orderDetail.getLineNo());
            if (orderDetail.getDetailLineSerialNoList()!=null)
                statement.bindString(51, getDetailSerialNoListJson(orderDetail.getDetailLineSerialNoList()));
            else
                statement.bindString(51, "");
            statement.bindString(52, orderDetail.getS2kRefernceId());
            // Return lines always start unsynced, unlike addToCart, which leaves server-sourced
            // lines in step.
            statement.bindString(53, "Pending");
            statement.bindString(54, orderDetail.getGeneralComments());
            statement.bindString(55, orderDetail.getInternalComments());
            statement.bindString(56, orderDetail.getSmallImage());
            statement.bindString(57, orderDetail.getLargeImage());
            statement.bindString(58, orderDetail.isNeedSyncPrice() ? "Y" : "");
            // Index 59 onward differ from addToCart: returnKey and returnQtyLimit take the slots
            // that addToCart uses for division name and the following fields.
            statement.bindString(59, orderDetail.getReturnKey());
            statement.bindDouble(60, orderDetail.getReturnQtyLimit());
            statement.bindString(61, orderDetail.getDivisionName());
            statement.bindString(62, orderDetail.getManufacturerName());
            statement.bindString(63, orderDetail.getReturnReasonCode());
            statement.bindString(64, orderDetail.getOrderNo());
            statement.bindString(65, orderDetail.getBackOrdNo());

            statement.bindString(66, orderDetail.getStdUom());

            // The transaction is committed only after the insert succeeds; endTransaction in
            // finally rolls back otherwise.
            rowId = Long.toString(statement.executeInsert());
            mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }

        return rowId;
    }

    /**
     * Active return-cart lines for one company, customer and ship-to, ordered by item number
     * descending and fully loaded.
     */
    public List<OrderDetail> getReturnShoppingList(String company, String customer, String shipTo) {
        List<OrderDetail> shoppingList = new ArrayList<OrderDetail>();
        String query = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+
                KEY_CMP + "='"+company+"' "+
                " AND "+KEY_CUST + "='"+customer+"' "+
                " AND "+KEY_SHIP + "='"+shipTo+"' "+
                " AND "+KEY_CART + "='"+DEFAULT_RETRURN_CART+"' "+
                " AND "+KEY_STATUS + "<>'D' "+
                " ORDER BY "+KEY_ITEM +" DESC";
        Log.v(LOG_TAG, "query " + query);
        Cursor cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            Log.v(LOG_TAG, "get return shoppintList size = " + cursor.getCount());
            cursor.moveToFirst();
            do {
                OrderDetail orderDetail = getOrderDetailWithDocId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID)));
                if (orderDetail!=null)
                    shoppingList.add(orderDetail);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return shoppingList;
    }

    /**
     * Return-cart list with a choice of last-modified time or item number, both descending; a null
     * sortByTime throws on unboxing.
     */
    public List<OrderDetail> getReturnShoppingList(String company, String customer, String shipTo,Boolean sortByTime) {
        List<OrderDetail> shoppingList = new ArrayList<OrderDetail>();
        String query = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+
                KEY_CMP + "='"+company+"' "+
                " AND "+KEY_CUST + "='"+customer+"' "+
                " AND "+KEY_SHIP + "='"+shipTo+"' "+
                " AND "+KEY_CART + "='"+DEFAULT_RETRURN_CART+"' "+
                " AND "+KEY_STATUS + "<>'D' ";
        if (sortByTime)
            query += " ORDER BY "+KEY_TIMESTAMP +" DESC";
        else
            query += " ORDER BY "+KEY_ITEM +" DESC";

        Log.v(LOG_TAG, "query " + query);
        Cursor cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            Log.v(LOG_TAG, "get return shoppintList size = " + cursor.getCount());
            cursor.moveToFirst();
            do {
                OrderDetail orderDetail = getOrderDetailWithDocId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID)));
                if (orderDetail!=null)
                    shoppingList.add(orderDetail);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return shoppingList;
    }

    /**
     * Hard-deletes every return line for this company, customer and ship-to, with no soft delete
     * and no sync marker, unlike emptyShoppingCart.
     */
    public void emptyReturnShoppingCart(String cmp,String cust,String shipTo) {
        String sql = "DELETE FROM "+FTS_VIRTUAL_TABLE+
                " WHERE "+KEY_CMP +"='"+cmp+"' " +
                " AND " + KEY_CUST +"='"+cust+"' " +
                " AND " + KEY_SHIP +"='"+shipTo+"' " +
                " AND " + KEY_CART +"='"+DEFAULT_RETRURN_CART+"' ";
        Log.v(LOG_TAG,"query " + sql);
        mDb.execSQL(sql);
    }

    /**
     * Removes the first return-cart line with the same item, UOM and return key and a non-zero
     * quantity, if there is one; nothing happens otherwise.
     */
    public void deleteReturnItemIfExist(String company, String customer, String shipTo,
                                        String itemNumber, String uom,
                                        String returnKey) {
        String docId = "";
        String query = "SELECT " + KEY_DOCID
                + " FROM " + FTS_VIRTUAL_TABLE
                + " WHERE "+ OrderDetailDb.FTS_VIRTUAL_TABLE+" MATCH '"+
                getCartMatchString(company,customer,
                        shipTo,itemNumber,
                        OrderDetailDb.DEFAULT_RETRURN_CART,"")+
                " "+OrderDetailDb.KEY_UOM+":"+uom+
                "' and "+OrderDetailDb.KEY_ITEM +"='"+itemNumber+"' " +
                "and "+ OrderDetailDb.KEY_UOM +"='"+uom+"' " +
                "and "+OrderDetailDb.KEY_RETURNKEY +"='"+returnKey+"' " +
                "and "+OrderDetailDb.KEY_QTY +"<>"+0.00;

        Log.v(LOG_TAG, "query = " + query);
        Cursor cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            docId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID));
        }
        if (cursor != null)
            cursor.close();

        // An empty docid means no match, so no delete is issued.
        if (!docId.trim().isEmpty()) {
            String deleteQuery = "DELETE FROM " + FTS_VIRTUAL_TABLE +
                    " WHERE " + KEY_DOCID + "='" + docId + "'";
            mDb.execSQL(deleteQuery);
        }
    }

    /**
     * Writes server return pricing back by docid, including overridePrice, which the default-cart
     * reprice does not touch; timeStamp and syncStatus stay unchanged.
     */
    public void onlineReturnReprice(ArrayList<OrderDetail> orderDetailListForReternItemReprice) {
        for (OrderDetail orderDetail : orderDetailListForReternItemReprice) {
            String query =  "UPDATE "+FTS_VIRTUAL_TABLE +
                    " set "+
                    OrderDetailDb.KEY_PRICE+"=?"+
                    ","+OrderDetailDb.KEY_OVERRIDEPRICE + "=?"+
                    " " +
                    ", "+ OrderDetailDb.KEY_LINEPRICE+"=? " +
                    ", "+OrderDetailDb.KEY_LINEDISCOUNT+"=? "+
                    ", "+OrderDetailDb.KEY_TAXABLE+"=? "+
                    ", "+OrderDetailDb.KEY_PRICECODE+"=? "+
                    ", "+OrderDetailDb.KEY_PRICESOURCE+"=?"+
                    " where "+OrderDetailDb.KEY_DOCID +" = ?";
            // All eight values are bound as text through String.valueOf; a docid with no row
            // updates nothing and raises no error.
            mDb.execSQL(query, new Object[]{
                    String.valueOf(orderDetail.getPrice()),
                    String.valueOf(orderDetail.getOverridePrice()),
                    String.valueOf(orderDetail.getLinePrice()),
                    String.valueOf(orderDetail.getLineDiscount()),
                    String.valueOf(orderDetail.getTaxable()),
                    String.valueOf(orderDetail.getPriceCode()),
                    String.valueOf(orderDetail.getPriceSource()),
                    String.valueOf(orderDetail.getDocid())});
        }
    }
}
