/*
 * Keeps the product catalog in an SQLite FTS4 table, fills it from a streamed JSON sync response,
 * searches it for order entry and works out the price of an order line. loadBulkData walks the
 * top-level sync object. It hands three side lists to their own local databases, writes product
 * rows inside one transaction, and afterwards prunes rows by status. getOfflineProductList joins
 * products to Inventory, and optionally to promotion, shopping-list or order-guide rows, then maps
 * each row through getOrderDetail. getPrice tries a chain of price tables in a fixed order (item
 * promo, customer item prices per bid, division promo, customer division prices, then list price),
 * and each table row becomes an ItemPrice through getCustomPrice. open() must run before any query
 * or load method, because all of them use the database handle it sets.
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
import com.talrorel.mobileFoodPOS.Object.AppPreference;
import com.talrorel.mobileFoodPOS.Object.InventoryInfo;
import com.talrorel.mobileFoodPOS.Object.ItemPrice;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.Object.ProductDetail;
import com.talrorel.mobileFoodPOS.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * One instance owns one writable database handle, opened by open(), which every query, load and
 * pricing method reuses; close() releases it through the helper.
 */
public class ProductDb {

    /**
     * Column names of the Product FTS table. loadBulkData binds values in this column order and
     * getProductDetail(Cursor) reads them back by these names. Renaming one means changing the
     * create statement, the insert column list, the bind index and the reader together.
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_CMP = "company";
    public static final String KEY_ITEM = "item";
    public static final String KEY_DESC1 = "desc1";
    public static final String KEY_DESC2 = "desc2";
    public static final String KEY_DESC3 = "desc3";
    public static final String KEY_LONGDESC = "longDescription";
    public static final String KEY_UOM = "uom";
    public static final String KEY_UOMCNV = "uomCnv";
    public static final String KEY_PKGDESC = "pkgdesc";
    public static final String KEY_DEPT = "department";
    public static final String KEY_PBOOK = "priceBook";
    public static final String KEY_PBDESC = "priceBookDesc";
    public static final String KEY_TAXABLE = "taxable";
    public static final String KEY_INDEXSTRING = "indexString";
    public static final String KEY_DIV = "division";
    public static final String KEY_ITEMCLS = "itemClass";
    public static final String KEY_SUBCLS = "subClass";
    public static final String KEY_SUBSUBCLS = "subSubClass";
    public static final String KEY_DIVNAME = "divisionName";
    public static final String KEY_ITEMCLSNAME = "itemClassName";
    public static final String KEY_SUBCLSNAME = "subClassName";
    public static final String KEY_SUBSUBCLSNAME = "subSubClassName";
    public static final String KEY_INNERPACK = "innerPack";
    public static final String KEY_MASTERPACK = "masterPack";
    public static final String KEY_SERIALIZED = "serialized";
    public static final String KEY_UPC = "upc";
    public static final String KEY_EAN = "ean";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_LENGTH = "length";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_MFG = "manufacturer";
    public static final String KEY_MFGNAME = "manufacturerName";
    public static final String KEY_MFGSTOCK = "manufacturerStockNo";
    public static final String KEY_STYLE = "style";
    public static final String KEY_SIZE = "size";
    public static final String KEY_COLOR = "color";
    public static final String KEY_CWERRFLG = "cwErrFlg";
    public static final String KEY_UOMLIST = "uomList";
    public static final String KEY_SMALLIMAGE = "smallImage";
    public static final String KEY_LARGEIMAGE = "largeImage";
    public static final String KEY_BRAND = "brand";
    /**
     * Built at load time from item number, index string, the three descriptions, long description,
     * package description and manufacturer name joined by spaces, so a single full-text match over
     * this column finds an item by any of those words.
     */
    public static final String KEY_SEARCH = "searchData";
    public static final String KEY_TIMESTAMP = "timeStamp";
    public static final String NEW_ITEMEXP = "newItemExpiryDate";
    public static final String KEY_REPLACEMENTITEM = "replacementItem";
    public static final String KEY_STOCKUOMCNV = "stockUomCnv";
    public static final String KEY_STOCKUOM = "stockUom";
    public static final String KEY_LOTCTRL = "lotControlled";
    public static final String KEY_WEIGHTTYPE = "weightType";
    public static final String KEY_STDWEIGHT = "stdWeight";
    public static final String KEY_STDUOM = "stdUom";
    public static final String KEY_BCITEMTYPE = "bcItemType";
    public static final String KEY_BCITEM = "bcItem";
    public static final String KEY_BCUOM = "bcUom";
    public static final String KEY_BCPCS = "bcPcs";
    public static final String KEY_CWUNDER = "cwUnder";
    public static final String KEY_CWMINWGT = "cwMinWgt";
    public static final String KEY_CWOVER = "cwOver";
    public static final String KEY_CWMAXWGT = "cwMaxWgt";
    /**
     * Holds the item number and UPC joined by a space; loadBulkData builds it from each product as
     * it is stored.
     */
    public static final String KEY_QUICKSCAN = "quickScan";
    private static final String LOG_TAG = "ProductDb";
    /**
     * Name of the FTS4 virtual table. It is also used as the left side of MATCH and as the
     * OFFSETS() argument, both of which need the table name rather than a column.
     */
    public static final String FTS_VIRTUAL_TABLE = "Product";
    /**
     * Name of the view built by CREATE_VIEW1; it is dropped and rebuilt whenever the Product rows
     * are wiped or the table is recreated.
     */
    public static final String PRODUCT_BYLOC = "ProductByLoc";
    /**
     * Pairs each product with its Inventory rows by company and item and exposes location and
     * cost, so one product yields one view row per matching inventory row. The view is dropped
     * before Product is cleared or rebuilt and created again afterwards.
     */
    public static final String CREATE_VIEW1 = "CREATE VIEW " + PRODUCT_BYLOC + " AS SELECT "
            + "Product" + "." + "company,"
            + "Product" + "." + "item,"
            + "desc1,desc2,desc3,uom,uomCnv,department,priceBook,priceBookDesc,taxable,searchData,division,manufacturerName,upc,quickScan,location,cost"
            + " from " + FTS_VIRTUAL_TABLE
            + " inner join Inventory on "
            + "Product" + "." + "company" + "=" + "Inventory" + "." + "company"
            + " and "
            + "Product" + "." + "item" + "=" + "Inventory" + "." + "item"
            + ";"
            ;
    /**
     * The FTS row id. With partial product sync on, loadBulkData binds it from the server value,
     * so re-sending a product lets INSERT OR REPLACE overwrite its old row. The shopping-list
     * filter also matches products by this id.
     */
    public static final String KEY_DOCID = "docid";
    /**
     * Spare text columns declared in the table; loadBulkData leaves them unset and
     * getProductDetail(Cursor) does not read them.
     */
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
     * Create statement for the FTS4 table. Column order here fixes the column numbers OFFSETS()
     * reports: status is 0, item is 2 and searchData is 59. The relevance ordering in
     * getOfflineProductList depends on these numbers.
     */
    private static final String DATABASE_CREATE =
            "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE + " USING fts4(status TEXT, "
                    + KEY_CMP + " TEXT, "
                    + KEY_ITEM + " TEXT, "
                    + KEY_DESC1 + " TEXT, "
                    + KEY_DESC2 + " TEXT, "
                    + KEY_DESC3 + " TEXT, "
                    + KEY_LONGDESC + " TEXT, "
                    + KEY_UOM + " TEXT, "
                    + KEY_UOMCNV + " REAL, "
                    + KEY_PKGDESC + " TEXT, "
                    + KEY_DEPT + " TEXT, "
                    + KEY_PBOOK + " TEXT, "
                    + KEY_PBDESC + " TEXT, "
                    + KEY_TAXABLE + " TEXT, "
                    + KEY_INDEXSTRING + " TEXT, "
                    + KEY_DIV + " TEXT, "
                    + KEY_ITEMCLS + " TEXT, "
                    + KEY_SUBCLS + " TEXT, "
                    + KEY_SUBSUBCLS + " TEXT, "
                    + KEY_DIVNAME + " TEXT, "
                    + KEY_ITEMCLSNAME + " TEXT, "
                    + KEY_SUBCLSNAME + " TEXT, "
                    + KEY_SUBSUBCLSNAME + " TEXT, "
                    + KEY_INNERPACK + " TEXT, "
                    + KEY_MASTERPACK + " TEXT, "
                    + KEY_SERIALIZED + " TEXT, "
                    + KEY_UPC + " TEXT, "
                    + KEY_EAN + " TEXT, "
                    + KEY_WEIGHT + " REAL, "
                    + KEY_WIDTH + " REAL, "
                    + KEY_LENGTH + " REAL, "
                    + KEY_HEIGHT + " REAL, "
                    + KEY_MFG + " TEXT, "
                    + KEY_MFGNAME + " TEXT, "
                    + KEY_MFGSTOCK + " TEXT, "
                    + KEY_STYLE + " TEXT, "
                    + KEY_SIZE + " TEXT, "
                    + KEY_COLOR + " TEXT, "
                    + KEY_CWERRFLG + " TEXT, "
                    + KEY_UOMLIST + " TEXT, "
                    + KEY_SMALLIMAGE + " TEXT, "
                    + KEY_LARGEIMAGE + " TEXT, "
                    + KEY_BRAND + " TEXT, "
                    + NEW_ITEMEXP + " TEXT, "
                    + KEY_REPLACEMENTITEM + " TEXT, "
                    + KEY_STOCKUOMCNV + " REAL, "
                    + KEY_STOCKUOM + " TEXT, "
                    + KEY_LOTCTRL + " TEXT, "
                    + KEY_WEIGHTTYPE + " TEXT, "
                    + KEY_STDWEIGHT + " TEXT, "
                    + KEY_STDUOM + " TEXT, "
                    + KEY_BCITEMTYPE + " TEXT, "
                    + KEY_BCITEM + " TEXT, "
                    + KEY_BCUOM + " TEXT, "
                    + KEY_BCPCS + " TEXT, "
                    + KEY_CWUNDER + " REAL, "
                    + KEY_CWMINWGT + " REAL, "
                    + KEY_CWOVER + " REAL, "
                    + KEY_CWMAXWGT + " REAL, "
                    + KEY_SEARCH + " TEXT, "
                    + KEY_QUICKSCAN + " TEXT, "
                    + KEY_TIMESTAMP + " TEXT, "
                    + KEY_EXTRA1 + " TEXT, "
                    + KEY_EXTRA2 + " TEXT, "
                    + KEY_EXTRA3 + " TEXT, "
                    + KEY_EXTRA4 + " TEXT, "
                    + KEY_EXTRA5 + " TEXT, "
                    + KEY_EXTRA6 + " TEXT, "
                    + KEY_EXTRA7 + " TEXT, "
                    + KEY_EXTRA8 + " TEXT, "
                    + KEY_EXTRA9 + " TEXT, "
                    + KEY_EXTRA10 + " TEXT, )"
            ;

    /**
     * Context used to build the helper, the preferences and the side databases, and to find
     * database paths.
     */
    private final Context mCtx;
    /**
     * Created by open() and closed by close(); stays null until open() runs, which is why close()
     * checks it.
     */
    private MyDatabaseHelper mDbHelper;
    /**
     * Writable database from the helper; every SQL statement in this class runs on it.
     */
    private SQLiteDatabase mDb;
    /**
     * Price number format taken from preferences at construction. Prices are formatted with it and
     * parsed back to round them to its precision.
     */
    private DecimalFormat priceFormat;
    private MyPreferences myPre;
    /**
     * When true, product inserts carry a 63rd bound value, the docid.
     */
    private boolean partialProductSync;

    public ProductDb(Context ctx) {
        this.mCtx = ctx;
        myPre = new MyPreferences(mCtx);
        priceFormat = myPre.getPriceFormat();
        // Partial product sync is on only when the string resource, trimmed, equals "true" in any
        // letter case. The flag is fixed for the life of the instance.
        partialProductSync = ctx.getResources().getString(R.string.partialProductSync).trim()
                .equalsIgnoreCase("true");
    }

    /**
     * Creates only the FTS table, not the ProductByLoc view; onUpgrade adds the view after calling
     * this.
     */
    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Any version change discards every stored product and rebuilds both the table and the view
     * empty; the next sync has to refill them.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // The view is dropped before its base table and recreated only after onCreate has built
        // the new table, so it always refers to the current Product table.
        db.execSQL("DROP VIEW IF EXISTS " + PRODUCT_BYLOC);
        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(db);
        db.execSQL(CREATE_VIEW1);
    }

    /**
     * Must be called before any method that reads or writes mDb. It returns this so construction
     * and opening can be chained, as in new ProductDb(ctx).open().
     */
    public ProductDb open() throws SQLException {
        Log.v(LOG_TAG, "open");
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Attaches the named price database file from the app's database directory to this connection
     * under the alias myDb1. The path is passed as a bound argument. Requires open() first.
     */
    public void attachDatabase() throws SQLException {
        mDb.execSQL("attach database ? as myDb1", new String[]{mCtx.getDatabasePath("S2KMobilePOSPriceDatabase").getPath()});
    }

    /**
     * Only the helper is closed; mDb keeps its reference, so the instance needs another open()
     * before further use.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Clears Product while the view is absent, then recreates the view. The return value is false
     * in every case, so callers cannot learn from it whether rows were deleted.
     */
    public boolean deleteAllItems() {
        mDb.execSQL("DROP VIEW IF EXISTS " + PRODUCT_BYLOC);
        // A null where clause deletes every row; ret is the count removed and is only logged.
        int ret = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.v(LOG_TAG, "delete  table " + FTS_VIRTUAL_TABLE + Integer.toString(ret));
        // Create ProductByLoc View table, after delete all the items.
        mDb.execSQL(CREATE_VIEW1);
        return false;
    }

    /**
     * Reads one JSON object and returns "login" when a false success field is met, or "true" when
     * the object was read through without an exception. When an exception is caught, the value is
     * whatever the loop last left, so it is never "true". Recognised keys are success, syncDate,
     * startTime, productMessages, productRestrictions, productUPCList, productList and done; any
     * other key's value is skipped. Keys are handled in stream order, so a zero syncDate clears
     * the table only if it arrives before productList.
     */
    public String loadBulkData(JsonReader aJsonReader) {
        String value = "";
        Gson gson = new Gson();
        // The three side databases are opened here for the side lists and closed in the finally
        // block on every path, success or error.
        ItemMessageDb itemMessageDb = new ItemMessageDb(mCtx);
        itemMessageDb.open();
        ProductRestrictionDb productRestrictionDb = new ProductRestrictionDb(mCtx);
        productRestrictionDb.open();
        ProductUPCListDb productUPCListDb = new ProductUPCListDb(mCtx);
        productUPCListDb.open();
        // Insert column list in the same order as the bind indexes below. It has 62 placeholders,
        // or 63 when partial sync adds docid. Without docid SQLite assigns a new id to each row,
        // so OR REPLACE has no existing id to collide with.
        final String sql =
                "INSERT OR REPLACE into " + ProductDb.FTS_VIRTUAL_TABLE + "("
                        + KEY_STATUS + ", "
                        + KEY_CMP + ", "
                        + KEY_ITEM + ", "
                        + KEY_DESC1 + ", "
                        + KEY_DESC2 + ", "
                        + KEY_DESC3 + ", "
                        + KEY_LONGDESC + ", "
                        + KEY_UOM + ", "
                        + KEY_UOMCNV + ", "
                        + KEY_PKGDESC + ", "
                        + KEY_DEPT + ", "
                        + KEY_PBOOK + ", "
                        + KEY_PBDESC + ", "
                        + KEY_TAXABLE + ", "
                        + KEY_INDEXSTRING + ", "
                        + KEY_DIV + ", "
                        + KEY_ITEMCLS + ", "
                        + KEY_SUBCLS + ", "
                        + KEY_SUBSUBCLS + ", "
                        + KEY_DIVNAME + ", "
                        + KEY_ITEMCLSNAME + ", "
                        + KEY_SUBCLSNAME + ", "
                        + KEY_SUBSUBCLSNAME + ", "
                        + KEY_INNERPACK + ", "
                        + KEY_MASTERPACK + ", "
                        + KEY_SERIALIZED + ", "
                        + KEY_UPC + ", "
                        + KEY_EAN + ", "
                        + KEY_WEIGHT + ", "
                        + KEY_WIDTH + ", "
                        + KEY_LENGTH + ", "
                        + KEY_HEIGHT + ", "
                        + KEY_MFG + ", "
                        + KEY_MFGNAME + ", "
                        + KEY_MFGSTOCK + ", "
                        + KEY_STYLE + ", "
                        + KEY_SIZE + ", "
                        + KEY_COLOR + ", "
                        + KEY_CWERRFLG + ", "
                        + KEY_UOMLIST + ", "
                        + KEY_SMALLIMAGE + ", "
                        + KEY_LARGEIMAGE + ", "
                        + KEY_BRAND + ", "
                        + NEW_ITEMEXP + ", "
                        + KEY_REPLACEMENTITEM + ", "
                        + KEY_STOCKUOMCNV + ", "
                        + KEY_STOCKUOM + ", "
                        + KEY_LOTCTRL + ", "
                        + KEY_WEIGHTTYPE + ", "
                        + KEY_STDWEIGHT + ", "
                        + KEY_STDUOM + ", "
                        + KEY_BCITEMTYPE + ", "
                        + KEY_BCITEM + ", "
                        + KEY_BCUOM + ", "
                        + KEY_BCPCS + ", "
                        + KEY_CWUNDER + ", "
                        + KEY_CWMINWGT + ", "
                        + KEY_CWOVER + ", "
                        + KEY_CWMAXWGT + ", "
                        + KEY_SEARCH + ", "
                        + KEY_QUICKSCAN + ", "
                        + KEY_TIMESTAMP
                        + (partialProductSync ? ("," + ProductDb.KEY_DOCID) : "")
                        + ")"
                        + "VALUES"
                        + "(?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?"
                        + (partialProductSync ? ",?" : "")
                        + ")";
        // Compiled once and rebound for each product, which avoids parsing the SQL per row; closed
        // in finally.
        SQLiteStatement stmt = mDb.compileStatement(sql);
        // Counts products as they are read, including one whose insert then fails. Sync history
        // receives it as 0 at start, as the total at end, or as the running count on error.
        int numOfItemsSaved = 0;
        try {
            Log.v(LOG_TAG, "Start");
            aJsonReader.beginObject();
            while (aJsonReader.hasNext()) {
                String name = aJsonReader.nextName();
                Log.v(LOG_TAG, "name is " + name);
                // A false success ends the loop at once with "login" kept in value, because the
                // break skips the reset at the bottom of the loop; later keys are not processed.
                if (name.equals("success")) {
                    if (!aJsonReader.nextBoolean()) {
                        value = "login";
                        break;
                    }
                } else if (name.equals("syncDate")) {
                    long aSyncDate = aJsonReader.nextLong();
                    // A zero sync date means a full sync: every product row is deleted before the
                    // list that follows is inserted. Any other value keeps existing rows, and the
                    // new ones are added or replaced.
                    if (aSyncDate == 0) {
                        // if syncDate != 0 , do a regular sync
                        // if syncDate == 0, do a full sync.
                        deleteAllItems();
                    }
                } else if (name.equals("startTime")) {
                    // The server's start time is saved in preferences as a string, unchanged.
                    String syncProductsServerDate = aJsonReader.nextString();
                    myPre.setSyncProductsServerDate(syncProductsServerDate);
                } else if (name.equals("productMessages")) {
                    itemMessageDb.deleteAllItem();
                    itemMessageDb.loadBulkData(aJsonReader);
                } else if (name.equals("productRestrictions")) {
                    productRestrictionDb.deleteAllItem();
                    productRestrictionDb.loadBulkData(aJsonReader);
                } else if (name.equals("productUPCList")) {
                    productUPCListDb.deleteAllItem();
                    productUPCListDb.loadBulkData(aJsonReader);
                } else if (name.equals("productList")) {

                    // Write Sync History record.
                    S2kUtility.startWriteSyncHistoryService("Product", "Start", numOfItemsSaved, false, mCtx);

                    // The product list is a JSON array. Each element is read as it arrives, so the
                    // full list is never held in memory.
                    aJsonReader.beginArray();
                    // All product inserts share one transaction. It is committed only after the
                    // whole array has been read, and the catch block ends it uncommitted, so a
                    // failure midway stores none of this list's rows.
                    mDb.beginTransaction();
                    while (aJsonReader.hasNext()) {

                        numOfItemsSaved++;
                        // Gson reads exactly one array element from the stream into a
                        // ProductDetail and leaves the reader at the next element.
                        ProductDetail aItem = gson.fromJson(aJsonReader, ProductDetail.class);
                        // Builds the searchData text. For example, item A100, index WIDGET and
                        // desc1 Blue give "A100 WIDGET Blue" followed by the remaining fields,
                        // each after a single space. A null field is concatenated as the word
                        // null.
                        String searchData = aItem.getItemNumber() + " "
                                + aItem.getIndexString() + " "
                                + aItem.getDesc1() + " "
                                + aItem.getDesc2() + " "
                                + aItem.getDesc3() + " "
                                + aItem.getLongDescription() + " "
                                + aItem.getPkgDesc() + " "
                                + aItem.getManufacturerName();

                        // Example: item A100 with UPC 0123 gives "A100 0123".
                        String quickText = aItem.getItemNumber() + " " + aItem.getUpc();
                        // bindString rejects null with IllegalArgumentException, so every string
                        // getter bound here must return a value. Otherwise the catch block aborts
                        // the load and rolls back the list.
                        stmt.bindString(1, aItem.getStatus());
                        stmt.bindString(2, aItem.getCompany());
                        stmt.bindString(3, aItem.getItemNumber());
                        stmt.bindString(4, aItem.getDesc1());
                        stmt.bindString(5, aItem.getDesc2());
                        stmt.bindString(6, aItem.getDesc3());
                        stmt.bindString(7, aItem.getLongDescription());
                        stmt.bindString(8, aItem.getUom());
                        stmt.bindDouble(9, aItem.getUomCnv());
                        stmt.bindString(10, aItem.getPkgDesc());
                        stmt.bindString(11, aItem.getDepartment());
                        stmt.bindString(12, aItem.getpBook());
                        stmt.bindString(13, aItem.getpBookDesc());
                        stmt.bindString(14, aItem.getTaxable());
                        stmt.bindString(15, aItem.getIndexString());
                        stmt.bindString(16, aItem.getDivision());
                        stmt.bindString(17, aItem.getItemClass());
                        stmt.bindString(18, aItem.getSubClass());
                        stmt.bindString(19, aItem.getSubSubClass());
                        stmt.bindString(20, aItem.getDivisionName());
                        stmt.bindString(21, aItem.getItemClassName());
                        stmt.bindString(22, aItem.getSubClassName());
                        stmt.bindString(23, aItem.getSubSubClassName());
                        stmt.bindString(24, aItem.getInnerPack());
                        stmt.bindString(25, aItem.getMasterPack());
                        stmt.bindString(26, aItem.getSerialized());
                        stmt.bindString(27, aItem.getUpc());
                        stmt.bindString(28, aItem.getEan());
                        stmt.bindDouble(29, aItem.getWeight());
                        stmt.bindDouble(30, aItem.getWidth());
                        stmt.bindDouble(31, aItem.getLength());
                        stmt.bindDouble(32, aItem.getHeight());
                        stmt.bindString(33, aItem.getManufacturer());
                        stmt.bindString(34, aItem.getManufacturerName());
                        stmt.bindString(35, aItem.getManufacturerStockNo());
                        stmt.bindString(36, aItem.getStyle());
                        stmt.bindString(37, aItem.getSize());
                        stmt.bindString(38, aItem.getColor());
                        stmt.bindString(39, aItem.getCwErrFlg());
                        // The unit-of-measure list is stored as JSON text;
                        // getProductDetail(Cursor) parses it back with
                        // S2kUtility.getUomListFromJson.
                        String str = gson.toJson(aItem.getUomList());
                        stmt.bindString(40, str);
                        stmt.bindString(41, aItem.getSmallImage());
                        stmt.bindString(42, aItem.getLargeImage());
                        stmt.bindString(43, aItem.getBrand());
                        stmt.bindString(44, aItem.getNewItemExp());
                        stmt.bindString(45, aItem.getReplacementItem());
                        stmt.bindDouble(46, aItem.getStockingUomCnv());
                        stmt.bindString(47, aItem.getStockingUom());
                        stmt.bindString(48, aItem.getLotControlled());
                        stmt.bindString(49, aItem.getWeightType());
                        stmt.bindDouble(50, aItem.getStdWeight());
                        stmt.bindString(51, aItem.getStdUom());
                        stmt.bindString(52, aItem.getBcItemType());
                        stmt.bindString(53, aItem.getBcItem());
                        stmt.bindString(54, aItem.getBcUom());
                        stmt.bindString(55, aItem.getBcPcs());
                        stmt.bindDouble(56, aItem.getCwUnder());
                        stmt.bindDouble(57, aItem.getCwMinWgt());
                        stmt.bindDouble(58, aItem.getCwOver());
                        stmt.bindDouble(59, aItem.getCwMaxWgt());
                        // Index 60 is searchData and index 61 is quickScan, matching their
                        // positions in the column list above.
                        stmt.bindString(60, searchData);
                        stmt.bindString(61, quickText);
                        // The stored timestamp is the device's load time, not a value from the
                        // server.
                        stmt.bindString(62, S2kUtility.getCurrentTime());
                        // The server's docid string is parsed with Long.valueOf. A non-numeric
                        // value throws NumberFormatException and ends the load through the catch
                        // block.
                        if(partialProductSync) stmt.bindLong(63, Long.valueOf(aItem.getDocid()));
                        stmt.execute();
                        value = "";
                    }
                    // The success mark must come before endTransaction; ending without it rolls
                    // back every insert of this list.
                    mDb.setTransactionSuccessful();
                    mDb.endTransaction();
                    aJsonReader.endArray();
                    // The end record is written only when the whole array was stored; the error
                    // path writes an Error record instead.
                    S2kUtility.startWriteSyncHistoryService("Product", "End", numOfItemsSaved, false, mCtx);
                } else if (name.equals("done")) {
                    // The done flag is saved to preferences as sent.
                    boolean isSyncDone = aJsonReader.nextBoolean();
                    myPre.setDoneSyncProductList(isSyncDone);
                } else {
                    // Values under unrecognised keys are skipped whole, including nested objects
                    // and arrays, so the reader stays on the next key.
                    aJsonReader.skipValue();
                }
                // Resets the result after each handled key, so only an unbroken loop reaches the
                // "true" assignment below, and only the success break keeps "login".
                value = "";
            }
            aJsonReader.endObject();
            aJsonReader.close();
            // Any outcome other than "login" becomes "true" once the object has been fully read.
            if (!value.equals("login"))
                value = "true";
            Log.v(LOG_TAG, "Done");
        } catch (Exception e) {
            // Load error, clear status
            S2kUtility.startWriteSyncHistoryService("Product", "Error", numOfItemsSaved, false, mCtx);
            // Any exception, from JSON reading, binding or SQL, marks product sync as unsuccessful
            // in preferences. An open product transaction is ended here without the success mark,
            // which discards its inserts.
            myPre.setProductSyncSuccess(false);
            if (mDb.inTransaction()) {
                mDb.endTransaction();
            }
        } finally {
            stmt.close();
            itemMessageDb.close();
            productRestrictionDb.close();
            productUPCListDb.close();
        }
        // Status pruning runs after every outcome, including the "login" and error paths, so rows
        // already committed are still filtered.
        deleteItemsProcess();
        return value;
    }

    /**
     * Delete items by status I,S or D
     */
    private void deleteItemsProcess() {
        // A fresh preferences object is read here, so the allow flags reflect their current saved
        // values.
        MyPreferences myPre = new MyPreferences(mCtx);
        AppPreference appPreference = myPre.getAppPreference();
        if (!appPreference.isAllowInactiveItem())
            mDb.execSQL("DELETE from " + ProductDb.FTS_VIRTUAL_TABLE + " where " + ProductDb.FTS_VIRTUAL_TABLE + " MATCH 'status:I'");
        if (!appPreference.isAllowSuspendedItem())
            mDb.execSQL("DELETE from " + ProductDb.FTS_VIRTUAL_TABLE + " where " + ProductDb.FTS_VIRTUAL_TABLE + " MATCH 'status:S'");
        // Rows with status D are removed on every call, whatever the preferences say.
        mDb.execSQL("DELETE from " + ProductDb.FTS_VIRTUAL_TABLE + " where " + ProductDb.FTS_VIRTUAL_TABLE + " MATCH 'status:D'");
    }

    /**
     * Returns up to 501 products of one company stocked at one location, optionally limited by
     * search text, department, on-hand quantity and a named list. The list is empty when nothing
     * matches or the query throws SQLException. Placeholder arguments are collected in the order
     * the placeholders appear in the SQL: location, then the item or search text when present,
     * then company, then department.
     */
    public ArrayList<OrderDetail> getOfflineProductList(String company, String location, String searchText, boolean onhandFlag, String listId, String department, boolean scanflag) {
        ArrayList<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
        Cursor aCursor = null;
        ArrayList<String> queryArgs = new ArrayList<String>();
        // The location filter sits inside the join condition, so products without an Inventory row
        // at that location are excluded. Its placeholder comes first in the SQL, so location is
        // the first argument.
        String ProductJoinQuery = " INNER JOIN Inventory ON " + FTS_VIRTUAL_TABLE + ".company=Inventory.company AND " + FTS_VIRTUAL_TABLE + ".item=Inventory.item AND Inventory.location=?";
        queryArgs.add(String.valueOf(location));
        // The list filter is built with literal values and no placeholders, so it does not disturb
        // the argument order.
        String sqlTables = getJoinQueryString(listId, new MyPreferences(mCtx));
        // The search text is replaced by S2kUtility's partial-search form before any of the checks
        // below use it.
        searchText = S2kUtility.getPartialSearchQueryString(searchText);
        String sqlItem = "";
        String sOrderBy = "";
        // Chooses one of three modes. A scan requires an exact item number. Text of three or more
        // characters becomes a prefix full-text search. Shorter text, including empty, lists the
        // company's items in item-number order. For example, "ab" lists everything, while "abc"
        // searches for "abc*".
        if (scanflag) {
            // Scanned code: exact item match
            sqlItem = FTS_VIRTUAL_TABLE + "." + "item = ?";
            queryArgs.add(searchText);
            sqlItem += " AND " + FTS_VIRTUAL_TABLE + "." + "company=?";
        } else if (searchText.length() >= 3) {
            // The trailing * makes the last term a prefix, so "abc*" also matches a word such as
            // "abcdef" in any column.
            sqlItem = FTS_VIRTUAL_TABLE + " MATCH ?";
            queryArgs.add(searchText + "*");
            sqlItem += " AND " + FTS_VIRTUAL_TABLE + "." + "company=?";
            // Sorts by the first two characters of OFFSETS(), which begin with a column number,
            // compared as text. A hit listed first in item gives "2 ", which sorts before "59" for
            // searchData, though "14" would sort before both.
            sOrderBy = " ORDER BY SUBSTR(OFFSETS(" + ProductDb.FTS_VIRTUAL_TABLE + "), 1, 2)";
        } else {
            // With short text the text itself is not used: only the company filter applies, and
            // rows come back ordered by item number.
            sqlItem = FTS_VIRTUAL_TABLE + "." + "company=?";
            sOrderBy = " ORDER BY item";
        }
        // Company is added after the item or search argument in every mode, lining up with the
        // company placeholder that follows it in each branch.
        queryArgs.add(String.valueOf(company));

        String sqlCategory = "";
        // An empty department adds no filter; otherwise its argument follows company, matching
        // placeholder order.
        if (!department.isEmpty()) {
            sqlCategory += " AND department=? ";
            queryArgs.add(department);
        }
        // With the on-hand flag set, only rows whose Inventory quantity at this location is above
        // zero are kept.
        if (onhandFlag)
            sqlCategory += " AND Inventory.onHand > 0";
        // When inactive items are not allowed, only Inventory rows with status A are returned.
        if (!myPre.getAppPreference().isAllowInactiveItem())
            sqlCategory += " AND Inventory.status = 'A'";
        // SELECT * returns both Product and Inventory columns, which getOrderDetail needs:
        // location, onHand and cost come from Inventory.
        final String SQL_QUERY = "SELECT * FROM "
                + FTS_VIRTUAL_TABLE
                + ProductJoinQuery
                + sqlTables
                + " WHERE "
                + sqlItem
                + sqlCategory
                + sOrderBy
                + " LIMIT " + 501;
        try {
            // Placeholder values are bound from the collected list, so user text does not enter
            // the SQL string.
            aCursor = mDb.rawQuery(SQL_QUERY, queryArgs.toArray(new String[0]));
            Log.v(LOG_TAG, "getOfflineProductList query = " + SQL_QUERY);

            // Each row is mapped through getOrderDetail in query order, which preserves the chosen
            // sort.
            if (aCursor != null) {
                if (aCursor.getCount() > 0) {
                    aCursor.moveToFirst();
                    Log.v(LOG_TAG, "pw003 mCursor SIZE = " + aCursor.getCount());
                    do {
                        OrderDetail orderDetail = getOrderDetail(aCursor);
                        orderDetailList.add(orderDetail);
                    } while (aCursor.moveToNext());
                }

            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an SQLException.
            if (aCursor != null && !aCursor.isClosed())
                aCursor.close();
        }

        Log.v(LOG_TAG, "pw003 orderDetailList SIZE = " + orderDetailList.size());
        return orderDetailList;

    }

    /**
     * Returns SQL placed between the Inventory join and WHERE. PROMO joins active promotion rows
     * for the account, SHOPLIST limits products to the customer's sales detail list, and
     * ORDERGUIDE joins the account's order guide. Any other list id returns "" and adds no
     * restriction.
     */
    private String getJoinQueryString(String listId, MyPreferences pref) {
        String sqlQuery = "";
        if (listId.trim().equals("PROMO")) {
            // Today's date is yyyyMMdd digits and is compared without quotes, so the date columns
            // are compared as numbers.
            String todaysDate = getTodaysDate();
            Account aAccount = pref.getAccount();
            String PromoPrice = "PromoPrice";
            // Keeps products with an item promotion in effect today for the account's company,
            // price matrix and currency, a non-blank start quantity, and either the account
            // location (only when prices are kept by location) or no location. The row must also
            // be for this customer, this price group, or neither.
            sqlQuery = " inner join " + PromoPrice + " on " + FTS_VIRTUAL_TABLE + ".company=" + PromoPrice + ".company and " + FTS_VIRTUAL_TABLE + ".item=" + PromoPrice + ".itemNumber and "
                    + PromoPrice + ".company='" + aAccount.getCompany().trim() + "' and "
                    + PromoPrice + ".priceMatrix='" + aAccount.getPrcmatix().trim() + "' and "
                    + PromoPrice + ".currenyCode='" + aAccount.getCrcd().trim() + "' and "
                    + "startQuantity<> '' and "
                    + PromoPrice + ".fromDate<=" + todaysDate + " and "
                    + PromoPrice + ".toDate>=" + todaysDate + " and ("
                    + PromoPrice + ".location='" + (pref.getCompanyInfo().isPriceByLoc() ? aAccount.getLocation() : "") + "' or " + PromoPrice + ".location='') and ("
                    + PromoPrice + ".customer='" + aAccount.getCustomer().trim() + "' or " + PromoPrice + ".priceGroup='" + aAccount.getPrcgroup().trim() + "' or ("
                    + PromoPrice + ".customer='' and " + PromoPrice + ".priceGroup='' ))";

        } else if (listId.trim().equals("SHOPLIST")) {
            Account aAccount = pref.getAccount();

            // The clause begins with "and", so it extends the Inventory join's ON condition. It
            // keeps products whose docid appears in SalesDetailList for the account's company,
            // customer and ship-to.
            sqlQuery = " and docid in (SELECT productDocId FROM SalesDetailList WHERE SalesDetailList.company='" + aAccount.getCompany() + "' and SalesDetailList.customer='" + aAccount.getCustomer().trim() + "' and SalesDetailList.shipTo='" + aAccount.getShipto() + "') ";
        } else if (listId.trim().equals("ORDERGUIDE")) {
            String OrderGuide = "OrderGuide";
            String guide = pref.getAccount().getOrderGuide().trim();

            // Joins on company and item to the order-guide rows whose guide equals the account's
            // guide, trimmed.
            sqlQuery = " inner join " + OrderGuide + " on "
                    + FTS_VIRTUAL_TABLE + ".company=" + OrderGuide + ".company and "
                    + FTS_VIRTUAL_TABLE + ".item=" + OrderGuide + ".item and "
                    + OrderGuide + ".guide='" + guide + "' ";
        }

        return sqlQuery;
    }

    /**
     * Looks up one product by company and exact item number. The MATCH narrows rows through the
     * full-text index on the company and item columns, and item=? then keeps only an exact item
     * equal to the trimmed code, because a token match alone could also hit other items. With no
     * match, or on an exception, an empty ProductDetail is returned.
     */
    public ProductDetail getProductDetail(String company, String productCode) {
        ProductDetail productDetail = new ProductDetail();
        String queryCode = S2kUtility.getQueryString(productCode);
        String sql = "SELECT * " + " from " + ProductDb.FTS_VIRTUAL_TABLE + " where " + ProductDb.FTS_VIRTUAL_TABLE + " MATCH ? and item=?";
        // The MATCH argument is column-scoped, in the form "company:<company> item:<query code>",
        // and both terms must hit. The trimmed code is the second argument.
        Cursor mCursor = mDb.rawQuery(sql, new String[]{"company:" + company.trim() + " item:" + queryCode, productCode.trim()});
        try {
            Log.v(LOG_TAG, sql);
            if (mCursor != null) {
                // Only the first row is used if several share the item number.
                if (mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    productDetail = getProductDetail(mCursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return productDetail;
    }

    /**
     * Reads every product column from the cursor's current row and leaves the cursor where it is;
     * the caller must position it first. A missing column throws IllegalArgumentException from
     * getColumnIndexOrThrow.
     */
    public ProductDetail getProductDetail(Cursor aCursor) {
        ProductDetail productDetail = new ProductDetail();
        productDetail.setStatus(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_STATUS)));
        productDetail.setCompany(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_CMP)));
        productDetail.setItemNumber(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_ITEM)));
        productDetail.setDesc1(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_DESC1)));
        productDetail.setDesc2(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_DESC2)));
        productDetail.setDesc3(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_DESC3)));
        productDetail.setLongDescription(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_LONGDESC)));
        productDetail.setUom(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_UOM)));
        productDetail.setUomCnv(aCursor.getDouble(aCursor.getColumnIndexOrThrow(KEY_UOMCNV)));
        productDetail.setPkgDesc(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_PKGDESC)));
        productDetail.setDepartment(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_DEPT)));
        productDetail.setpBook(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_PBOOK)));
        productDetail.setpBookDesc(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_PBDESC)));
        productDetail.setTaxable(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_TAXABLE)));
        productDetail.setIndexString(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_INDEXSTRING)));
        productDetail.setDivision(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_DIV)));
        productDetail.setItemClass(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_ITEMCLS)));
        productDetail.setSubClass(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_SUBCLS)));
        productDetail.setSubSubClass(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_SUBSUBCLS)));
        productDetail.setDivisionName(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_DIVNAME)));
        productDetail.setItemClassName(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_ITEMCLSNAME)));
        productDetail.setSubClassName(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_SUBCLSNAME)));
        productDetail.setSubSubClassName(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_SUBSUBCLSNAME)));
        productDetail.setInnerPack(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_INNERPACK)));
        productDetail.setMasterPack(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_MASTERPACK)));
        productDetail.setSerialized(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_SERIALIZED)));
        productDetail.setUpc(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_UPC)));
        productDetail.setEan(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_EAN)));
        productDetail.setWeight(aCursor.getDouble(aCursor.getColumnIndexOrThrow(KEY_WEIGHT)));
        productDetail.setWidth(aCursor.getDouble(aCursor.getColumnIndexOrThrow(KEY_WIDTH)));
        productDetail.setLength(aCursor.getDouble(aCursor.getColumnIndexOrThrow(KEY_LENGTH)));
        productDetail.setHeight(aCursor.getDouble(aCursor.getColumnIndexOrThrow(KEY_HEIGHT)));
        productDetail.setManufacturer(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_MFG)));
        productDetail.setManufacturerName(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_MFGNAME)));
        productDetail.setManufacturerStockNo(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_MFGSTOCK)));
        productDetail.setStyle(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_STYLE)));
        productDetail.setSize(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_SIZE)));
        productDetail.setColor(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_COLOR)));
        productDetail.setCwErrFlg(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_CWERRFLG)));
        // The unit-of-measure list is parsed from the JSON text that loadBulkData stored.
        productDetail.setUomList(S2kUtility.getUomListFromJson(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_UOMLIST))));
        productDetail.setSmallImage(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_SMALLIMAGE)));
        productDetail.setLargeImage(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_LARGEIMAGE)));
        productDetail.setBrand(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_BRAND)));
        productDetail.setNewItemExp(aCursor.getString(aCursor.getColumnIndexOrThrow(NEW_ITEMEXP)));
        productDetail.setReplacementItem(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_REPLACEMENTITEM)));
        productDetail.setStockingUomCnv(aCursor.getDouble(aCursor.getColumnIndexOrThrow(KEY_STOCKUOMCNV)));
        productDetail.setStockingUom(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_STOCKUOM)));
        productDetail.setLotControlled(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_LOTCTRL)));
        productDetail.setWeightType(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_WEIGHTTYPE)));
        productDetail.setStdWeight(aCursor.getDouble(aCursor.getColumnIndexOrThrow(KEY_STDWEIGHT)));
        productDetail.setStdUom(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_STDUOM)));
        productDetail.setBcItemType(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_BCITEMTYPE)));
        productDetail.setBcItem(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_BCITEM)));
        productDetail.setBcUom(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_BCUOM)));
        productDetail.setBcPcs(aCursor.getString(aCursor.getColumnIndexOrThrow(KEY_BCPCS)));
        productDetail.setCwUnder(aCursor.getDouble(aCursor.getColumnIndexOrThrow(KEY_CWUNDER)));
        productDetail.setCwMinWgt(aCursor.getDouble(aCursor.getColumnIndexOrThrow(KEY_CWMINWGT)));
        productDetail.setCwOver(aCursor.getDouble(aCursor.getColumnIndexOrThrow(KEY_CWOVER)));
        productDetail.setCwMaxWgt(aCursor.getDouble(aCursor.getColumnIndexOrThrow(KEY_CWMAXWGT)));
        return productDetail;
    }

    /**
     * Builds an order line from a joined product and inventory row. It needs location, onHand and
     * cost columns as well as every product column, as the rows of getOfflineProductList provide.
     */
    public OrderDetail getOrderDetail(Cursor aCursor) {
        ProductDetail productDetail
                = getProductDetail(aCursor);
        OrderDetail aOrderDetail = new OrderDetail(productDetail);
        aOrderDetail.setLocation(aCursor.getString(aCursor
                .getColumnIndexOrThrow("location")));
        // On-hand quantity at the row's location becomes the line's availability.
        aOrderDetail
                .setAvailability(aCursor
                        .getDouble(aCursor
                                .getColumnIndexOrThrow("onHand")));
        // Cost is copied only when the item has exactly one unit of measure; with several, the
        // line's cost is left unset here.
        if (aOrderDetail.getUomList().size() == 1) {
            aOrderDetail
                    .setCost(aCursor
                            .getDouble(aCursor
                                    .getColumnIndexOrThrow("cost")));
        }
        return aOrderDetail;
    }

    /**
     * Prices without any division discount quantities by passing an empty map to the full
     * overload.
     */
    public ItemPrice getPrice(Account aAccount, OrderDetail aProductDetail, double aQty, boolean locationItem, Context aContext) {
        LinkedHashMap<String, Double> discount = new LinkedHashMap<String, Double>();
        return getPrice(aAccount, aProductDetail, aQty, locationItem, discount, aContext);
    }

    /**
     * Works through the price tiers in order: item promo (promo accounts only), customer item
     * prices for each bid, division promo (promo accounts only), customer division prices, then
     * the list price. Without best-price mode, the first nonzero price wins and later tiers are
     * skipped. With best-price mode every tier is tried, and a later price replaces the kept one
     * only when it is positive and lower. The result is then scaled for weight items and for a
     * unit of measure other than the stored one.
     */
    public ItemPrice getPrice(Account aAccount, OrderDetail aProductDetail, double aQty, boolean locationItem, LinkedHashMap<String, Double> aDiscount, Context aContext) {
        ItemPrice aItemPrice = new ItemPrice();
        ItemPrice finalPrice = new ItemPrice();
        Double basePrice = 0.0;
        Double finalPriceAmount = 0.0;
        String itemNumber = aProductDetail.getItemNumber().trim();
        // The stored product supplies the unit of measure the price tables are keyed by, plus the
        // fallback division and class and the weight data.
        ProductDetail item = this.getProductDetail(aAccount.getCompany().trim(), itemNumber.trim());
        String currentUom = item.getUom().trim();
        String priceUom = aProductDetail.getUom().trim();
        String itemUom = aProductDetail.getUom().trim();
        // When the line's unit differs from the stored product's unit, prices are looked up in the
        // stored unit and converted at the end.
        if (!itemUom.equalsIgnoreCase(currentUom)) {
            priceUom = currentUom;
        }

        // When the line carries no division, both division and class come from the stored product,
        // even if the line has a class.
        String divisionCode = aProductDetail.getDivision().trim();
        String classCode = aProductDetail.getItemClass().trim();
        if (divisionCode.isEmpty()) {
            divisionCode = item.getDivision();
            classCode = item.getItemClass();
        }

        // Only the exact value "Y" turns either flag on.
        boolean promoFlag = aAccount.getPromoFlag().equals("Y") ? true : false;
        boolean bestPriceFlag = aAccount.getBestPrice().equals("Y") ? true : false;

        Log.v(LOG_TAG, "Pricing Start");
        if (promoFlag) {
            aItemPrice = this.getPromoPrice(aAccount, itemNumber, locationItem, priceUom, aQty);
            finalPriceAmount = aItemPrice.getPrice();
            Log.v(LOG_TAG, "Promo Price Done" + finalPriceAmount);
        }

        // Reached when the promo found nothing (price 0) or best-price mode asks for every tier.
        if (finalPriceAmount == 0 || bestPriceFlag) {
            // The account is reloaded from its own database by company, customer and ship-to, to
            // get its bid list; the passed account supplies everything else.
            AccountDb aAccountDb = new AccountDb(aContext);
            aAccountDb.open();
            Account acc = aAccountDb.getAccountWith(aAccount.getCompany(), aAccount.getCustomer(), aAccount.getShipto());
            aAccountDb.close();

            // Each bid is tried as the price group, in list order. An empty bid list skips this
            // tier.
            for (Iterator<String> iterator = acc.getBidList().iterator(); iterator.hasNext(); ) {
                String bids = (String) iterator.next();
                // Sets the caller's Account price group, so after return it holds the last bid
                // tried, and later tiers query with that group.
                aAccount.setPrcgroup(bids);
                finalPrice = this.getCustomerPrice(
                        aAccount,
                        itemNumber,
                        locationItem,
                        priceUom,
                        aQty);
                basePrice = finalPrice.getPrice();
                // For example, in best-price mode with 9.00 kept, a bid giving 8.50 replaces it,
                // one giving 9.50 does not, and one giving 0 is ignored.
                if (finalPriceAmount == 0 || (bestPriceFlag && basePrice < finalPriceAmount && basePrice > 0)) {
                    finalPriceAmount = basePrice;
                    aItemPrice = finalPrice;
                }
                // Without best-price mode the first bid that yields a nonzero price ends the loop.
                if (finalPriceAmount != 0 && !bestPriceFlag)
                    break;
            }
        }

        // A discount entry keyed "division/class", for example "10/5", replaces the quantity for
        // the division tiers below. The item-level tiers above have already used the original
        // quantity.
        String locationClassCode = divisionCode + "/" + classCode;
        if (aDiscount.containsKey(locationClassCode)) {
            // Example: a line of 2 with entry "10/5" = 12 is priced at the division tiers as if 12
            // were ordered.
            aQty = (double) aDiscount.get(locationClassCode);
        }
        double locationDiscount = 0.0;
        // An entry keyed by division alone, for example "10" = 30, lets division-wide rows (class
        // 0) qualify up to that start quantity.
        if (aDiscount.containsKey(divisionCode)) {
            locationDiscount = (double) aDiscount.get(divisionCode);
        }

        // Division promotions are tried only for promo accounts, and under the same
        // nothing-yet-or-best-price rule.
        if (promoFlag && (finalPriceAmount == 0 || bestPriceFlag)) {
            finalPrice = this.getDivPromoPrice(aAccount, itemNumber, locationItem, priceUom, aQty, divisionCode, classCode, locationDiscount);
            basePrice = finalPrice.getPrice();
            if (finalPriceAmount == 0 || (bestPriceFlag && basePrice < finalPriceAmount && basePrice > 0)) {
                finalPriceAmount = basePrice;
                aItemPrice = finalPrice;
            }
        }

        Log.v(LOG_TAG, "DivPromo Price Done" + finalPriceAmount);

        // Customer division prices take the possibly replaced quantity and the division discount
        // quantity.
        if (finalPriceAmount == 0 || bestPriceFlag) {
            finalPrice = this.getCustomerDivPrice(
                    aAccount,
                    itemNumber,
                    locationItem,
                    priceUom,
                    aQty,
                    divisionCode,
                    classCode,
                    locationDiscount);
            basePrice = finalPrice.getPrice();
            if (finalPriceAmount == 0 || (bestPriceFlag && basePrice < finalPriceAmount && basePrice > 0)) {
                finalPriceAmount = basePrice;
                aItemPrice = finalPrice;
            }
        }

        Log.v(LOG_TAG, "Customer Div Price Done " + finalPriceAmount);
        // Last tier: the list-price column for the account's price class. It writes straight into
        // the kept ItemPrice, with no line discount and a source naming that price level.
        if (finalPriceAmount == 0 || bestPriceFlag) {
            basePrice = this.getListPrice(aAccount, itemNumber, locationItem, false, "");
            if (finalPriceAmount == 0 || (bestPriceFlag && basePrice < finalPriceAmount && basePrice > 0)) {
                finalPriceAmount = basePrice;
                aItemPrice.setLinePrice(basePrice);
                aItemPrice.setPrice(basePrice);
                aItemPrice.setLineDiscount(0.0);
                aItemPrice.setPriceSource("Price Level " + aAccount.getPriceclass().trim());
                aItemPrice.setPriceCode(aAccount.getPriceclass());
            }
        }

        Log.v(LOG_TAG, "List Price Done " + finalPriceAmount);
        // Weight-priced items: scale the price by the standard weight
        if (!item.getWeightType().trim().equals("")) {
            // For weight items the per-weight price is kept as the unit price before line and
            // price are multiplied by the standard weight. A standard weight of zero or less
            // counts as 1.
            aItemPrice.setUnitPrice(aItemPrice.getPrice());
            if (item.getStdWeight() <= 0) {
                item.setStdWeight(1.0);
            }
            // Example: a price of 2.50 with a standard weight of 4 gives 10.00, rounded through
            // the price format.
            aItemPrice.setLinePrice(Double.valueOf(priceFormat.format(aItemPrice.getLinePrice() * item.getStdWeight())));
            aItemPrice.setPrice(Double.valueOf(priceFormat.format(aItemPrice.getPrice() * item.getStdWeight())));
        }
        // Converts from the stored unit to the line's unit. For example, 1.25 per stored unit with
        // a line conversion of 12 gives 15.00; this result is not rounded.
        if (!itemUom.equalsIgnoreCase(currentUom)) {
            aItemPrice.setPrice(aItemPrice.getPrice() * aProductDetail.getUomCnv());
            aItemPrice.setLinePrice(aItemPrice.getLinePrice() * aProductDetail.getUomCnv());
        }

        Log.v(LOG_TAG, "Pricing End");
        return aItemPrice;
    }

    /**
     * Reads one list price from PriceList for company, price matrix, item, currency and location,
     * using an empty location when the item is not priced by location. It returns 0.0 when no row
     * exists or any exception occurs, including a non-numeric price class. Only the first row is
     * read.
     */
    private Double getListPrice(Account aAccount, String itemNumber, boolean locationItem, boolean baseListPrice, String priceClass) throws SQLException {
        Double listPrice = 0.0;
        String sql = "SELECT listprice,listprice1,listprice2,listprice3,listprice4,listprice5,listprice6,listprice7,listprice8,listprice9,listprice10"
                + " from PriceList"
                + " where "
                + "company='" + aAccount.getCompany().trim() + "' and "
                + "priceMatrix='" + aAccount.getPrcmatix().trim() + "' and "
                + "location='" + (locationItem ? aAccount.getLocation() : "") + "' and "
                + "itemNumber='" + itemNumber.trim() + "' and "
                + "currenyCode='" + aAccount.getCrcd().trim() + "'";

        Log.v(LOG_TAG, "getListPrice: " + sql);

        Cursor mCursor = mDb.rawQuery(sql, null);
        try {
            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    // The account's price class chooses the column unless a non-blank priceClass
                    // argument overrides it.
                    int itemPriceClass = Integer.parseInt(aAccount.getPriceclass());
                    if (!priceClass.trim().isEmpty())
                        itemPriceClass = Integer.parseInt(priceClass);

                    // baseListPrice forces the base listprice column. Classes 1 to 10 select
                    // listprice1 to listprice10, and any other number reads listprice1, so class
                    // 11 is priced like class 1.
                    switch (baseListPrice ? 0 : itemPriceClass) {
                        case 0:
                            listPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("listprice"));
                            break;
                        case 1:
                            listPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("listprice1"));
                            break;
                        case 2:
                            listPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("listprice2"));
                            break;
                        case 3:
                            listPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("listprice3"));
                            break;
                        case 4:
                            listPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("listprice4"));
                            break;
                        case 5:
                            listPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("listprice5"));
                            break;
                        case 6:
                            listPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("listprice6"));
                            break;
                        case 7:
                            listPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("listprice7"));
                            break;
                        case 8:
                            listPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("listprice8"));
                            break;
                        case 9:
                            listPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("listprice9"));
                            break;
                        case 10:
                            listPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("listprice10"));
                            break;
                        default:
                            listPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("listprice1"));
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return listPrice;
    }

    /**
     * Finds an item price in CustPrice that is valid today, for this unit, for a start quantity at
     * or below the ordered quantity, and for this customer, this price group, or neither. Without
     * best-price mode only the most specific row is used; with it, each row is priced and the
     * lowest is kept. It returns an empty ItemPrice when no row matches or an exception stops the
     * loop.
     */
    private ItemPrice getCustomerPrice(Account aAccount, String itemNumber, boolean locationItem, String priceUom, double aQty) throws SQLException {
        ItemPrice aItemPrice = new ItemPrice();
        ItemPrice finalPrice = new ItemPrice();
        Double basePrice = 0.0;
        Double finalPriceAmount = 0.0;
        String todaysDate = getTodaysDate();
        boolean bestPriceFlag = aAccount.getBestPrice().equals("Y") ? true : false;

        // Descending order puts non-blank customer, group and location values before blank ones,
        // since blank sorts lowest. Among those, the highest start quantity comes first: with
        // breaks at 1, 10 and 50 and a quantity of 20, the 10 row leads.
        String sql = "SELECT customer,priceGroup,price,priceClass,discountRate,discountBase,markup,markupOn,markupType"
                + " from CustPrice"
                + " where "
                + "company='" + aAccount.getCompany().trim() + "' and "
                + "priceMatrix='" + aAccount.getPrcmatix().trim() + "' and "
                + "currenyCode='" + aAccount.getCrcd().trim() + "' and "
                + "itemNumber='" + itemNumber.trim() + "' and "
                + "uom='" + priceUom.trim() + "' and "
                + "startQuantity<=" + aQty + " and "
                + "fromDate<=" + todaysDate + " and "
                + "toDate>=" + todaysDate + " and ("
                + "location='" + (locationItem ? aAccount.getLocation() : "") + "' or location='') and ("
                + "customer='" + aAccount.getCustomer().trim() + "' or priceGroup='" + aAccount.getPrcgroup().trim() + "' or ("
                + "customer='' and priceGroup='' )) order by "
                + "customer desc, "
                + "priceGroup desc, "
                + "location desc, "
                + "startQuantity desc";
        // LIMIT 1 keeps only the first, most specific row unless every row must be compared for
        // the lowest price.
        if (!bestPriceFlag)
            sql += " LIMIT 1";

        Log.v(LOG_TAG, "getCustomerPrice: " + sql);

        Cursor mCursor = mDb.rawQuery(sql, null);
        try {
            if (mCursor.moveToFirst()) {
                do {
                    Double aPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("price"));
                    Double discRate = mCursor.getDouble(mCursor.getColumnIndexOrThrow("discountRate"));
                    String discountBase = mCursor.getString(mCursor.getColumnIndexOrThrow("discountBase"));
                    Double markUP = mCursor.getDouble(mCursor.getColumnIndexOrThrow("markup"));
                    String markOn = mCursor.getString(mCursor.getColumnIndexOrThrow("markupOn"));
                    String customer = mCursor.getString(mCursor.getColumnIndexOrThrow("customer"));
                    String pricegroup = mCursor.getString(mCursor.getColumnIndexOrThrow("priceGroup"));
                    finalPrice = this.getCustomPrice(aAccount, itemNumber, locationItem, aPrice, discRate, discountBase, markUP, markOn, mCursor.getString(mCursor.getColumnIndexOrThrow("priceClass")), mCursor.getString(mCursor.getColumnIndexOrThrow("markupType")));
                    // The source names the most specific key set on the row: customer, then price
                    // group, then company.
                    if (!customer.trim().isEmpty())
                        finalPrice.setPriceSource("Customer & Item");
                    else if (!pricegroup.trim().isEmpty())
                        finalPrice.setPriceSource("Group and Item");
                    else
                        finalPrice.setPriceSource("Company & Item");
                    finalPrice.setPriceCode(aAccount.getPriceclass());
                    basePrice = finalPrice.getPrice();
                    // A row replaces the kept price when nothing nonzero is kept yet or, in
                    // best-price mode, when its price is lower.
                    if (finalPriceAmount == 0 || (bestPriceFlag && basePrice < finalPriceAmount)) {
                        finalPriceAmount = basePrice;
                        aItemPrice = finalPrice;
                    }


                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return aItemPrice;
    }

    /**
     * Finds a division or class price in CustDivPrice valid today for this customer, price group
     * or neither. Rows with div or cls '0' apply to every division or class. It follows the same
     * row order, LIMIT and keep rule as getCustomerPrice, and returns an empty ItemPrice when
     * nothing matches.
     */
    private ItemPrice getCustomerDivPrice(Account aAccount, String itemNumber, boolean locationItem, String priceUom, double aQty, String divisionCode, String classCode, Double locationDiscount) throws SQLException {
        ItemPrice aItemPrice = new ItemPrice();
        ItemPrice finalPrice = new ItemPrice();
        Double basePrice = 0.0;
        Double finalPriceAmount = 0.0;
        String todaysDate = getTodaysDate();
        boolean bestPriceFlag = aAccount.getBestPrice().equals("Y") ? true : false;
        String itemqty = "";
        // The quantity condition is built as SQL text and always ends with " and ", ready for the
        // next condition.
        itemqty = "startQuantity<=" + aQty + "";
        // Example: a quantity of 12 and a division discount quantity of 30 give
        // "(startQuantity<=12 or (startQuantity<=30 and cls='0')) and ", so class-wide rows can
        // qualify on the division's quantity.
        if (locationDiscount > 0)
            itemqty = "(" + itemqty + " or (startQuantity<=" + locationDiscount + " and cls='0')) and ";
        else
            itemqty = itemqty + " and ";

        // The div and cls filters allow either the exact code or the wildcard '0'; descending
        // order ranks exact codes ahead of '0' only when the codes compare higher as text.
        String sql = "SELECT customer,priceGroup,cls,div,price,priceClass,discountRate,discountBase,markup,markupOn,markupType"
                + " from CustDivPrice"
                + " where "
                + "company='" + aAccount.getCompany().trim() + "' and "
                + "priceMatrix='" + aAccount.getPrcmatix().trim() + "' and "
                + "currenyCode='" + aAccount.getCrcd().trim() + "' and "
                + "div in ('" + divisionCode.trim() + "','0') and "
                + "cls in ('" + classCode.trim() + "','0') and "
                + itemqty
                + "fromDate<=" + todaysDate + " and "
                + "toDate>=" + todaysDate + " and "
                + "location in ('" + (locationItem ? aAccount.getLocation() : "") + "','') and ("
                + "customer='" + aAccount.getCustomer().trim() + "' or priceGroup='" + aAccount.getPrcgroup().trim() + "' or ("
                + "customer='' and priceGroup='' )) order by "
                + "customer desc, "
                + "priceGroup desc, "
                + "div desc, "
                + "cls desc, "
                + "location desc, "
                + "startQuantity desc";
        if (!bestPriceFlag)
            sql += " LIMIT 1";

        Log.v(LOG_TAG, "getCustomerDivPrice: " + sql);

        Cursor mCursor = mDb.rawQuery(sql, null);
        try {
            if (mCursor.moveToFirst()) {
                do {
                    Double aPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("price"));
                    Double discRate = mCursor.getDouble(mCursor.getColumnIndexOrThrow("discountRate"));
                    String discountBase = mCursor.getString(mCursor.getColumnIndexOrThrow("discountBase"));
                    Double markUP = mCursor.getDouble(mCursor.getColumnIndexOrThrow("markup"));
                    String markOn = mCursor.getString(mCursor.getColumnIndexOrThrow("markupOn"));
                    String customer = mCursor.getString(mCursor.getColumnIndexOrThrow("customer"));
                    String pricegroup = mCursor.getString(mCursor.getColumnIndexOrThrow("priceGroup"));
                    String div = mCursor.getString(mCursor.getColumnIndexOrThrow("div"));
                    String cls = mCursor.getString(mCursor.getColumnIndexOrThrow("cls"));
                    String priceClass = mCursor.getString(mCursor.getColumnIndexOrThrow("priceClass"));
                    // div and cls must be integer text. A parse failure jumps to the catch block,
                    // which ends the loop and returns the price kept so far.
                    int divN = Integer.parseInt(div);
                    int clsN = Integer.parseInt(cls);
                    finalPrice = this.getCustomPrice(aAccount, itemNumber, locationItem, aPrice, discRate, discountBase, markUP, markOn, priceClass, mCursor.getString(mCursor.getColumnIndexOrThrow("markupType")));

                    basePrice = finalPrice.getPrice();
                    // Sources are set for three combinations (division and class, division only,
                    // all divisions); a row with division 0 and a nonzero class gets no source
                    // here.
                    if (!customer.trim().isEmpty()) {
                        if (divN != 0 && clsN != 0)
                            finalPrice.setPriceSource("Cust/Div & Cls");
                        else if (divN != 0 && clsN == 0)
                            finalPrice.setPriceSource("Customer Div");
                        else if (divN == 0 && clsN == 0)
                            finalPrice.setPriceSource("Cust/Div-*ALL");
                    } else if (!pricegroup.trim().isEmpty()) {
                        if (divN != 0 && clsN != 0)
                            finalPrice.setPriceSource("Group/Div/Cls");
                        else if (divN != 0 && clsN == 0)
                            finalPrice.setPriceSource("Group/Division");
                        else if (divN == 0 && clsN == 0)
                            finalPrice.setPriceSource("Group/Div-*ALL");
                    } else {
                        if (divN != 0 && clsN != 0)
                            finalPrice.setPriceSource("Comp/Div/Cls");
                        else if (divN != 0 && clsN == 0)
                            finalPrice.setPriceSource("Company/Div");
                        else if (divN == 0 && clsN == 0)
                            finalPrice.setPriceSource("Cmp/Div-*ALL");
                    }

                    finalPrice.setPriceCode(aAccount.getPriceclass());
                    // The && binds tighter than ||, so this is the same rule as the other tiers:
                    // nothing kept yet, or best-price mode with a lower price.
                    if (finalPriceAmount == 0 || bestPriceFlag && basePrice < finalPriceAmount) {
                        finalPriceAmount = basePrice;
                        aItemPrice = finalPrice;
                    }


                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return aItemPrice;
    }

    /**
     * Division promotion lookup on PromoDivPrice with the same wildcard, quantity, ordering and
     * keep rules as getCustomerDivPrice. It also records the promotion's end date on the result.
     */
    private ItemPrice getDivPromoPrice(Account aAccount, String itemNumber, boolean locationItem, String priceUom, double aQty, String divisionCode, String classCode, Double locationDiscount) throws SQLException {
        ItemPrice aItemPrice = new ItemPrice();
        ItemPrice finalPrice = new ItemPrice();
        Double basePrice = 0.0;
        Double finalPriceAmount = 0.0;
        String todaysDate = getTodaysDate();
        String itemqty = "";
        // This table names its start quantity sqty; the discount clause is built the same way as
        // in getCustomerDivPrice.
        itemqty = "sqty<=" + aQty + "";
        if (locationDiscount > 0)
            itemqty = "(" + itemqty + " or (sqty<=" + locationDiscount + " and cls='0')) and ";
        else
            itemqty = itemqty + " and ";


        boolean bestPriceFlag = aAccount.getBestPrice().equals("Y") ? true : false;

        // Column names here differ from CustDivPrice: prcGroup, prcMatrix, currencyCode and
        // discountBased.
        String sql = "SELECT customer,prcGroup,div,cls,toDate,price,priceClass,discountRate,discountBased,markup,markupOn,markupType"
                + " from PromoDivPrice"
                + " where "
                + "company='" + aAccount.getCompany().trim() + "' and "
                + "prcMatrix='" + aAccount.getPrcmatix().trim() + "' and "
                + "currencyCode='" + aAccount.getCrcd().trim() + "' and "
                + "div in ('" + divisionCode.trim() + "','0') and "
                + "cls in ('" + classCode.trim() + "','0') and "
                + itemqty
                + "fromDate<=" + todaysDate + " and "
                + "toDate>=" + todaysDate + " and "
                + "location in ('" + (locationItem ? aAccount.getLocation() : "") + "','') and ("
                + "customer='" + aAccount.getCustomer().trim() + "' or prcGroup='" + aAccount.getPrcgroup().trim() + "' or ("
                + "customer='' and prcGroup='' )) order by "
                + "customer desc, "
                + "prcGroup desc, "
                + "div desc, "
                + "cls desc, "
                + "location desc, "
                + "sqty desc";
        if (!bestPriceFlag)
            sql += " LIMIT 1";

        Log.v(LOG_TAG, "getDivPromoPrice: " + sql);

        Cursor mCursor = mDb.rawQuery(sql, null);
        try {
            if (mCursor.moveToFirst()) {
                do {
                    Double aPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("price"));
                    Double discRate = mCursor.getDouble(mCursor.getColumnIndexOrThrow("discountRate"));
                    String discountBase = mCursor.getString(mCursor.getColumnIndexOrThrow("discountBased"));
                    Double markUP = mCursor.getDouble(mCursor.getColumnIndexOrThrow("markup"));
                    String markOn = mCursor.getString(mCursor.getColumnIndexOrThrow("markupOn"));
                    String customer = mCursor.getString(mCursor.getColumnIndexOrThrow("customer"));
                    String pricegroup = mCursor.getString(mCursor.getColumnIndexOrThrow("prcGroup"));
                    String cls = mCursor.getString(mCursor.getColumnIndexOrThrow("cls"));
                    String div = mCursor.getString(mCursor.getColumnIndexOrThrow("div"));
                    // toDate is read as an integer in yyyyMMdd form and stored on the result as
                    // the promotion expiry.
                    int expdate = mCursor.getInt(mCursor.getColumnIndexOrThrow("toDate"));
                    String priceClass = mCursor.getString(mCursor.getColumnIndexOrThrow("priceClass"));
                    int clsN = Integer.parseInt(cls);
                    int divN = Integer.parseInt(div);
                    finalPrice = this.getCustomPrice(aAccount, itemNumber, locationItem, aPrice, discRate, discountBase, markUP, markOn, priceClass, mCursor.getString(mCursor.getColumnIndexOrThrow("markupType")));

                    basePrice = finalPrice.getPrice();

                    if (!customer.trim().isEmpty()) {
                        if (divN != 0 && clsN != 0)
                            finalPrice.setPriceSource("Pro/Cust/DivCls");
                        else if (divN != 0 && clsN == 0)
                            finalPrice.setPriceSource("Pro/Cust/Div");
                        else if (divN == 0 && clsN == 0)
                            finalPrice.setPriceSource("Pro/Cust/Div*AL");
                    } else if (!pricegroup.trim().isEmpty()) {
                        if (divN != 0 && clsN != 0)
                            finalPrice.setPriceSource("Pro/Grp/Div/Cls");
                        else if (divN != 0 && clsN == 0)
                            finalPrice.setPriceSource("Pro/Group/Div");
                        else if (divN == 0 && clsN == 0)
                            finalPrice.setPriceSource("Pro/Grp/Div*ALL");
                    } else {
                        if (divN != 0 && clsN != 0)
                            finalPrice.setPriceSource("Pro/Comp/DivCls");
                        else if (divN != 0 && clsN == 0)
                            finalPrice.setPriceSource("Pro/Company/Div");
                        else if (divN == 0 && clsN == 0)
                            finalPrice.setPriceSource("Pro/Cmp/Div*ALL");
                    }

                    finalPrice.setPriceCode(aAccount.getPriceclass());
                    finalPrice.setPromoExpireDate(expdate);
                    if (finalPriceAmount == 0 || bestPriceFlag && basePrice < finalPriceAmount) {
                        finalPriceAmount = basePrice;
                        aItemPrice = finalPrice;
                    }


                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return aItemPrice;
    }

    /**
     * Item promotion lookup on PromoPrice, with the same filters, ordering, LIMIT and keep rule as
     * getCustomerPrice; the promotion's toDate is recorded as the expiry on each candidate.
     */
    private ItemPrice getPromoPrice(Account aAccount, String itemNumber, boolean locationItem, String priceUom, double aQty) throws SQLException {
        ItemPrice aItemPrice = new ItemPrice();
        ItemPrice finalPrice = new ItemPrice();
        Double basePrice = 0.0;
        Double finalPriceAmount = 0.0;
        String todaysDate = getTodaysDate();
        boolean bestPriceFlag = aAccount.getBestPrice().equals("Y") ? true : false;
        // Only rows valid today for this unit and a start quantity at or below the order quantity
        // qualify; the location, customer and group rules match getCustomerPrice.
        String sql = "SELECT customer,priceGroup,price,priceClass,toDate,discountRate,discountBase,markup,markupOn,markupType"
                + " from PromoPrice"
                + " where "
                + "company='" + aAccount.getCompany().trim() + "' and "
                + "priceMatrix='" + aAccount.getPrcmatix().trim() + "' and "
                + "currenyCode='" + aAccount.getCrcd().trim() + "' and "
                + "itemNumber='" + itemNumber.trim() + "' and "
                + "uom='" + priceUom.trim() + "' and "
                + "startQuantity<=" + aQty + " and "
                + "fromDate<=" + todaysDate + " and "
                + "toDate>=" + todaysDate + " and ("
                + "location='" + (locationItem ? aAccount.getLocation() : "") + "' or location='') and ("
                + "customer='" + aAccount.getCustomer().trim() + "' or priceGroup='" + aAccount.getPrcgroup().trim() + "' or ("
                + "customer='' and priceGroup='' )) order by "
                + "customer desc, "
                + "priceGroup desc, "
                + "location desc, "
                + "startQuantity desc";
        if (!bestPriceFlag)
            sql += " LIMIT 1";

        Log.v(LOG_TAG, "getPromoPrice: " + sql);

        Cursor mCursor = mDb.rawQuery(sql, null);
        try {
            if (mCursor.moveToFirst()) {
                do {
                    Double aPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("price"));
                    Double discRate = mCursor.getDouble(mCursor.getColumnIndexOrThrow("discountRate"));
                    String discountBase = mCursor.getString(mCursor.getColumnIndexOrThrow("discountBase"));
                    Double markUP = mCursor.getDouble(mCursor.getColumnIndexOrThrow("markup"));
                    String markOn = mCursor.getString(mCursor.getColumnIndexOrThrow("markupOn"));
                    String customer = mCursor.getString(mCursor.getColumnIndexOrThrow("customer"));
                    String pricegroup = mCursor.getString(mCursor.getColumnIndexOrThrow("priceGroup"));
                    int expdate = mCursor.getInt(mCursor.getColumnIndexOrThrow("toDate"));

                    finalPrice = this.getCustomPrice(aAccount, itemNumber, locationItem, aPrice, discRate, discountBase, markUP, markOn, mCursor.getString(mCursor.getColumnIndexOrThrow("priceClass")), mCursor.getString(mCursor.getColumnIndexOrThrow("markupType")));

                    basePrice = finalPrice.getPrice();
                    if (!customer.trim().isEmpty())
                        finalPrice.setPriceSource("Pro/Cust & Item");
                    else if (!pricegroup.trim().isEmpty())
                        finalPrice.setPriceSource("Pro/Group&Item");
                    else
                        finalPrice.setPriceSource("Pro/Comp & Item");
                    finalPrice.setPromoExpireDate(expdate);
                    finalPrice.setPriceCode(aAccount.getPriceclass());
                    if (finalPriceAmount == 0 || bestPriceFlag && basePrice < finalPriceAmount) {
                        finalPriceAmount = basePrice;
                        aItemPrice = finalPrice;
                    }
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            // Errors are logged as warnings, and the price kept so far is returned.
            Log.w(LOG_TAG, e);
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return aItemPrice;
    }

    /**
     * Turns one price-table row into an ItemPrice. The first applicable rule wins: a positive
     * fixed price, then a positive discount rate off a list price, then a positive markup on a
     * cost, then price class "0", which gives zero, and otherwise the list price for the row's
     * price class. The line price holds the base before discount, the line discount holds the
     * rate, and the price holds the result.
     */
    private ItemPrice getCustomPrice(Account aAccount, String itemNumber, boolean locationItem, Double aPrice, Double discRate, String discountBase, Double markUP, String markOn, String priceClass, String markupType) {
        Double basePrice = 0.0;
        Double discount = 0.0;
        Double finalPrice = 0.0;
        if (aPrice > 0) {
            basePrice = aPrice;
            finalPrice = aPrice;
        } else if (discRate > 0) {
            discount = discRate;
            // Base S discounts the base listprice column and L discounts the account's price-class
            // column; for example, 10.00 at rate 0.15 gives 8.50. Any other base leaves both
            // prices at 0 while the rate is still recorded.
            if (discountBase.trim().equals("S")) {
                basePrice = this.getListPrice(aAccount, itemNumber, locationItem, true, "");
                finalPrice = basePrice * (1 - discRate);
            } else if (discountBase.trim().equals("L")) {
                basePrice = this.getListPrice(aAccount, itemNumber, locationItem, false, "");
                finalPrice = basePrice * (1 - discRate);
            }

        } else if (markUP > 0) {
            // Costs come from the Inventory row at the account's location. A markOn code not
            // listed below leaves the base at 0, so the markup yields 0.
            InventoryInfo inventory = this.getInventory(aAccount.getCompany().trim(), aAccount.getLocation().trim(), itemNumber);

            // cost the markup is based on
            if (markOn.trim().equals("L"))
                basePrice = inventory.getLcost();
            else if (markOn.trim().equals("A"))
                basePrice = inventory.getCost();
            else if (markOn.trim().equals("O"))
                basePrice = inventory.getOcost();
            else if (markOn.trim().equals("S"))
                basePrice = inventory.getStdcost();
            else if (markOn.trim().equals("M"))
                basePrice = inventory.getMarketCost();
            else if (markOn.trim().equals("X"))
                basePrice = inventory.getSalemanCost();

            // how the markup is applied
            if (markupType.trim().equals("%"))
                basePrice = basePrice * (1 + markUP);
            else if (markupType.trim().equals("M"))
                basePrice = basePrice / (1 - markUP);
            else if (markupType.trim().equals("D"))
                basePrice = basePrice + markUP * 100;

            // Percent markup: 4.00 with 0.25 gives 5.00. Margin M: 4.00 with 0.20 gives 4.00/0.80
            // = 5.00. D adds markUP times 100, so 4.00 with 0.05 gives 9.00. An unknown type
            // leaves the cost itself as the price.
            finalPrice = basePrice;
        } else if (priceClass.trim().equals("0")) {
            basePrice = 0.0;
            finalPrice = 0.0;
        } else {
            // The list price for the class named on the row, rather than the account's class.
            basePrice = this.getListPrice(aAccount,
                    itemNumber,
                    locationItem,
                    false,
                    priceClass);
            finalPrice = basePrice;
        }
        ItemPrice itemPrice = new ItemPrice();

        // Each value is rounded by formatting with the price format and parsing the text back; the
        // discount holds the rate, for example 0.15, not an amount.
        itemPrice.setLinePrice(Double.valueOf(priceFormat.format(basePrice)));
        itemPrice.setLineDiscount(Double.valueOf(priceFormat.format(discount)));
        itemPrice.setPrice(Double.valueOf(priceFormat.format(finalPrice)));
        return itemPrice;
    }

    /**
     * Returns costs and on-hand quantity for one item at one location, or an empty InventoryInfo
     * when no row exists. Arguments are trimmed before binding.
     */
    public InventoryInfo getInventory(String company, String location, String item) throws SQLException {
        InventoryInfo inventoryInfo = new InventoryInfo();
        // A distinct query over the selected columns, so identical duplicate rows collapse; only
        // the first remaining row is read.
        Cursor mCursor =
                mDb.query(true, "Inventory",
                        new String[]{
                                "cost", "lcost",
                                "ocost", "marketCost", "stdcost", "onHand"},
                        "company = ? and location = ? and item = ?",
                        new String[]{company.trim(), location.trim(), item.trim()}, null, null, null, null);
        if (mCursor != null) {
            try {
                // The early return still runs the finally block, so the cursor is closed on both
                // paths.
                if (!mCursor.moveToFirst())
                    return inventoryInfo;
                inventoryInfo.setCost(mCursor.getDouble(mCursor.getColumnIndexOrThrow("cost")));
                inventoryInfo.setLcost(mCursor.getDouble(mCursor.getColumnIndexOrThrow("lcost")));
                inventoryInfo.setOcost(mCursor.getDouble(mCursor.getColumnIndexOrThrow("ocost")));
                inventoryInfo.setMarketCost(mCursor.getDouble(mCursor.getColumnIndexOrThrow("marketCost")));
                inventoryInfo.setStdcost(mCursor.getDouble(mCursor.getColumnIndexOrThrow("stdcost")));
                inventoryInfo.setOnhand(mCursor.getDouble(mCursor.getColumnIndexOrThrow("onHand")));
            } finally {
                mCursor.close();
            }
        }
        return inventoryInfo;
    }

    /**
     * Today's date as yyyyMMdd digits. Locale.US keeps the digits ASCII, so the SQL filters can
     * compare it as a plain number against stored dates.
     */
    private String getTodaysDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return sdf.format(System.currentTimeMillis());
    }

}
