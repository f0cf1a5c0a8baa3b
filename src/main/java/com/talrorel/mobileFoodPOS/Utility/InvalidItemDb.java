/*
 * Keeps a local SQLite table of order lines, each tied to a company, customer and ship-to, and
 * reads them back as OrderDetail objects. The static onCreate and onUpgrade take the database as
 * an argument, so they work without an instance. The instance methods all go through mDb, which
 * exists only after open(), so open() must come first and close() last. addInvalidItem upserts one
 * line, getInValidItemList returns the lines of one company/customer/ship-to sorted by item
 * number, and the two delete methods clear either that group or the whole table.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.mobileFoodPOS.Object.OrderDetail;

import java.util.ArrayList;
import java.util.List;

public class InvalidItemDb {
    private static final String LOG_TAG = "InvalidItemDb";
    public static final String SQLITE_TABLE = "InvalidItem";
    private final Context mCtx;
    /**
     * These names must match the columns created in DATABASE_CREATE. getOrderDetail looks each
     * column up by this string, and getColumnIndexOrThrow throws IllegalArgumentException when one
     * is missing.
     */
    public static final String KEY_ROWID = "_id",
            KEY_CMP = "company",
            KEY_CUST = "customer",
            KEY_SHIP = "shipto",
            KEY_LOC = "location",
            KEY_ITEM = "itemNumber",
            KEY_DESC1 = "desc1",
            KEY_DESC2 = "desc2",
            KEY_DESC3 = "desc3",
            KEY_QTY = "quantity",
            KEY_UOM = "uom",
            KEY_PRICE = "price",
            KEY_EXTRA1 = "extra1",
            KEY_EXTRA2 = "extra2",
            KEY_EXTRA3 = "extra3",
            KEY_EXTRA4 = "extra4",
            KEY_EXTRA5 = "extra5",
            KEY_EXTRA6 = "extra6",
            KEY_EXTRA7 = "extra7",
            KEY_EXTRA8 = "extra8",
            KEY_EXTRA9 = "extra9",
            KEY_EXTRA10 = "extra10";

    /**
     * The UNIQUE key is what makes addInvalidItem's INSERT OR REPLACE an upsert: adding item 100
     * twice for the same company, customer and ship-to leaves one row holding the second call's
     * values. Location is not part of the key, so the same item at two locations also ends up as a
     * single row.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists InvalidItem (_id integer PRIMARY KEY autoincrement," +
                    "company TEXT, " +
                    "customer TEXT, " +
                    "shipto TEXT, " +
                    "location TEXT, " +
                    "itemNumber TEXT, " +
                    "desc1 TEXT, " +
                    "desc2 TEXT, " +
                    "desc3 TEXT, " +
                    "price REAL, " +
                    "quantity REAL, " +
                    "uom TEXT, " +
                    "extra1," +
                    "extra2," +
                    "extra3," +
                    "extra4," +
                    "extra5," +
                    "extra6," +
                    "extra7," +
                    "extra8," +
                    "extra9," +
                    "extra10," +
                    " UNIQUE (company,customer,shipto,itemNumber));";

    /**
     * Null until open() runs; every query and write method dereferences it.
     */
    private SQLiteDatabase mDb;
    private MyDatabaseHelper mDbHelper;

    private MyPreferences myPreferences;

    /**
     * Only stores the context; no database is opened here.
     */
    public InvalidItemDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(ctx);
    }

    public static void onCreate(SQLiteDatabase database) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
                + newVersion + ", which will destroy all old data");
        // Every row is dropped and the table is rebuilt empty, whatever the two version numbers
        // are.
        db.execSQL("DROP TABLE IF EXISTS InvalidItem");
        onCreate(db);
    }

    public InvalidItemDb open() throws SQLException {
        // A new helper is made on each call; close() releases the one from the latest open().
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Returns true only if at least one row was removed, so clearing an already empty table gives
     * false.
     */
    public boolean deleteAllItem() {
        int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        return doneDelete > 0;
    }

    /**
     * The result only says whether the SQL raised an SQLException; a group with no matching rows
     * still returns true.
     */
    public boolean deleteItem(String company, String customer, String shipto) {
        String q = "DELETE FROM InvalidItem WHERE company=? " +
               "AND customer=? "  +
                "AND shipto=?";

        boolean b = true;
        try {
            mDb.execSQL(q, new Object[]{company, customer, shipto});
        } catch (SQLException w) {
            b = false;
            w.printStackTrace();
        }

        return b;
    }

    /**
     * Every string getter must return non-null, because SQLiteStatement.bindString rejects null
     * with IllegalArgumentException, which the SQLException catch below does not handle. SQL
     * failures are only printed, so the caller gets no sign that the row was not stored.
     */
    public void addInvalidItem(OrderDetail item) {
        SQLiteStatement statement = null;
        try {
            statement = mDb
                    .compileStatement("INSERT OR REPLACE into " +
                            "InvalidItem(" +
                            "company, " +
                            "customer, " +
                            "shipto, " +
                            "location, " +
                            "itemNumber, " +
                            "desc1, " +
                            "desc2, " +
                            "desc3, " +
                            "uom, " +
                            "price, " +
                            "quantity) " +
                            "VALUES (?,?,?,?,?,?,?,?,?,?,?)");

            statement.bindString(1, item.getCompany());
            statement.bindString(2, item.getCustomer());
            statement.bindString(3, item.getShipto());
            statement.bindString(4, item.getLocation());
            statement.bindString(5, item.getItemNumber());
            statement.bindString(6, item.getDesc1());
            statement.bindString(7, item.getDesc2());
            statement.bindString(8, item.getDesc3());
            statement.bindString(9, item.getUom());
            // Indexes follow the column list in the INSERT, where uom comes ninth and price tenth,
            // not the column order of the table.
            statement.bindDouble(10, item.getPrice());
            statement.bindDouble(11, item.getQuantity());


            // When the unique key already exists, the old row is deleted and a new one inserted,
            // so the stored _id changes.
            statement.execute();


        } catch (SQLException w) {
            w.printStackTrace();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Returns an empty list when nothing matches or the query fails. String.valueOf turns a null
     * argument into the text "null", which matches only rows that literally hold that text.
     */
    public List<OrderDetail> getInValidItemList(
            String company,
            String customer,
            String shipto
    ) {
        List<OrderDetail> shoppingList = new ArrayList<OrderDetail>();

        Cursor cursor = null;
        String q = "SELECT * FROM InvalidItem " +
                "WHERE company=?  " +
                "AND customer=?  " +
                "AND shipto=?  " +
                "ORDER BY itemNumber ASC";

        Log.v(LOG_TAG, "query " + q);
        try {
            cursor = mDb.rawQuery(q, new String[]{
                    String.valueOf(company), String.valueOf(customer), String.valueOf(shipto)});
            if (cursor != null && cursor.getCount() > 0) {

                Log.v(LOG_TAG, "get shoppintList size = " + cursor.getCount());

                // The do-while reads the current row before advancing, so the cursor must first be
                // placed on the first row. The getCount check above keeps this step off an empty
                // result.
                cursor.moveToFirst();
                do {
                    OrderDetail orderDetail = getOrderDetail(cursor);
                    shoppingList.add(orderDetail);
                } while (cursor.moveToNext());
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return shoppingList;
    }

    /**
     * Reads the row the cursor currently points at and does not move it. Columns are found by
     * name, so the column order of SELECT * does not matter. _id is read as a string into docid.
     */
    public OrderDetail getOrderDetail(Cursor cursor) {
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setDocid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROWID)));
        orderDetail.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMP)));
        orderDetail.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUST)));
        orderDetail.setShipto(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIP)));
        orderDetail.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOC)));
        orderDetail.setItemNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM)));
        orderDetail.setDesc1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC1)));
        orderDetail.setDesc2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC2)));
        orderDetail.setDesc3(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC3)));
        orderDetail.setPrice(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_PRICE)));
        orderDetail.setQuantity(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_QTY)));
        orderDetail.setUom(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UOM)));
        return orderDetail;
    }
}
