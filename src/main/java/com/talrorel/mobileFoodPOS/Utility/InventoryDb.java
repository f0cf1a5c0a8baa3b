/*
 * Caches inventory per company, location and item in SQLite, filled from a streamed JSON sync
 * response. loadBulkData walks one top-level object field by field in arrival order. A syncDate of
 * 0 clears the table, locationList is handed to LocationDb on the same reader, inventoryList rows
 * are upserted inside one transaction, and startTime and done are saved to preferences. After
 * parsing, deleteItemsProcess prunes rows by status according to the app preferences. open() must
 * be called before loadBulkData or deleteAllItems, since both use mDb.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.Object.AppPreference;
import com.talrorel.mobileFoodPOS.Object.InventoryInfo;

import java.io.IOException;

public class InventoryDb {
    private static final String LOG_TAG = "InventoryDb";
    public static final String SQLITE_TABLE = "Inventory";
    private final Context mCtx;

    public static final String KEY_ROWID = "_id",
            KEY_CMP = "company",
            KEY_LOC = "location",
            KEY_ITEM = "item",
            KEY_ONHAND = "onHand",
            KEY_COST = "cost",
            KEY_QTYONPO = "qtyOnPo",
            KEY_ALLLOCQTY = "allLocQty",
            KEY_LCOST = "lcost",
            KEY_OCOST = "ocost",
            KEY_STDCOST = "stdcost",
            KEY_DFTLOC = "defaultLoc",
            KEY_DROPSHIP = "dropShip",
            KEY_MARKETCOST = "marketCost",
            KEY_SALEMANCOST = "salemanCost",
            KEY_TIMESTAMP = "timeStamp",
            KEY_STATUS = "status",
            KEY_EXTRA1 = "extra1",
            KEY_EXTRA2 = "extra2",
            KEY_EXTRA3 = "extra3",
            KEY_EXTRA4 = "extra4",
            KEY_EXTRA5 = "extra5",
            KEY_EXTRA6 = "extra6",
            KEY_EXTRA7 = "extra7",
            KEY_EXTRA8 = "extra8",
            KEY_EXTRA9 = "extra9";
    /**
     * The UNIQUE key on company, location and item makes the loader's INSERT OR REPLACE overwrite
     * the stored row for a repeated item instead of adding another.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists Inventory (_id integer PRIMARY KEY autoincrement," +
                    "company TEXT, " +
                    "location TEXT, " +
                    "item TEXT, " +
                    "onHand REAL, " +
                    "cost REAL, " +
                    "qtyOnPo REAL, " +
                    "allLocQty REAL, " +
                    "lcost REAL, " +
                    "ocost REAL, " +
                    "stdcost REAL, " +
                    "defaultLoc TEXT, " +
                    "dropShip TEXT, " +
                    "marketCost REAL, " +
                    "salemanCost REAL, " +
                    "timeStamp TEXT, " +
                    "status TEXT, " +
                    "extra1 TEXT, " +
                    "extra2 TEXT, " +
                    "extra3 TEXT, " +
                    "extra4 TEXT, " +
                    "extra5 TEXT, " +
                    "extra6 TEXT, " +
                    "extra7 TEXT, " +
                    "extra8 TEXT, " +
                    "extra9 TEXT, " +
                    " UNIQUE (company,location,item));";
    private SQLiteDatabase mDb;
    private MyDatabaseHelper mDbHelper;
    private MyPreferences myPre;

    public InventoryDb(Context context) {
        this.mCtx = context;
        myPre = new MyPreferences(mCtx);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        // Drops all inventory rows whatever the versions, then recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS Inventory");
        onCreate(db);
    }

    public InventoryDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deleteAllItems() {

        // Returns true only if some row was deleted; the number removed is logged.
        int doneDelete = mDb.delete(SQLITE_TABLE, null, null);

        Log.v(LOG_TAG, Integer.toString(doneDelete));

        return doneDelete > 0;

    }


    /**
     * Reads one JSON object whose fields may arrive in any order. Returns "true" once the whole
     * object has been read, "login" when success is false, or "" if an IOException stops it.
     * Status-based deletion runs afterwards in every case.
     */
    public String loadBulkData(JsonReader reader) {
        String message = "";
        long synDate = 0;
        Gson gson = new Gson();
        InventoryInfo inventoryInfo;
        // Opened here because a locationList field is passed straight to LocationDb. The finally
        // block closes it on every exit from the try.
        LocationDb locationDb = new LocationDb(mCtx);
        locationDb.open();

        // Compiled once and reused for every inventory row. All 16 slots are rebound for each row,
        // so no value from the previous row carries over.
        SQLiteStatement statement = mDb.compileStatement("INSERT OR REPLACE into " +
                "Inventory(" +
                "company," +
                "location," +
                "item," +
                "onHand," +
                "cost," +
                "qtyOnPo," +
                "allLocQty," +
                "lcost," +
                "ocost," +
                "stdcost," +
                "defaultLoc," +
                "dropShip," +
                "marketCost," +
                "salemanCost," +
                "timeStamp," +
                "status) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        try {
            Log.v(LOG_TAG, "Start");
            // Counts the inventory rows parsed. The sync history service receives 0 at Start and
            // the total at End.
            int count = 0;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("success")) {
                    // A false success value skips the rest of the object and marks the result "login".
                    if (!reader.nextBoolean()) {
                        message = "login";
                        // Draining the remaining names and values leaves the reader at the
                        // object's end, so endObject below still succeeds after the break.
                        while (reader.hasNext()) {
                            reader.nextName();
                            reader.skipValue();
                        }
                        break;
                    }
                } else if (name.equals("syncDate")) {
                    synDate = reader.nextLong();
                    // Zero marks a full reload and empties the table, but only of rows stored
                    // before this point. Fields are handled in arrival order, so syncDate must
                    // come before inventoryList to clear the old rows rather than the new ones.
                    if (synDate == 0) {
                        deleteAllItems();
                    }

                } else if (name.equals("locationList")) {
                    locationDb.deleteAllItems();
                    // LocationDb.loadBulkData must read exactly this field's value, so that the
                    // next nextName call lands on the following field.
                    locationDb.loadBulkData(reader);
                } else if (name.equals("inventoryList")) {
                    S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Start", count, false, mCtx);
                    reader.beginArray();
                    // All rows of the list commit together. If parsing or binding throws partway,
                    // endTransaction runs without setTransactionSuccessful, and every row inserted
                    // from this list is rolled back.
                    mDb.beginTransaction();
                    try {
                        while (reader.hasNext()) {
                            // Gson reads exactly one array element from the shared reader, so the
                            // loop advances element by element without loading the whole list.
                            inventoryInfo = gson.fromJson(reader, InventoryInfo.class);
                            count++;

                            statement.bindString(1, inventoryInfo.getCompany());
                            statement.bindString(2, inventoryInfo.getLocation());
                            statement.bindString(3, inventoryInfo.getItem());
                            statement.bindDouble(4, inventoryInfo.getOnhand());
                            statement.bindDouble(5, inventoryInfo.getCost());
                            statement.bindDouble(6, inventoryInfo.getQtyOnPo());
                            statement.bindDouble(7, inventoryInfo.getAllLocQty());
                            statement.bindDouble(8, inventoryInfo.getLcost());
                            statement.bindDouble(9, inventoryInfo.getOcost());
                            statement.bindDouble(10, inventoryInfo.getStdcost());
                            // Booleans are stored as text: true becomes "Y" and false becomes an
                            // empty string.
                            statement.bindString(11, inventoryInfo.getDefaultLoc() ? "Y" : "");
                            statement.bindString(12, inventoryInfo.getDropShip() ? "Y" : "");
                            statement.bindDouble(13, inventoryInfo.getMarketCost());
                            statement.bindDouble(14, inventoryInfo.getSalemanCost());
                            // The stored timestamp is the device time of this load, not a value
                            // from the server.
                            statement.bindString(15, S2kUtility.getCurrentTime());
                            statement.bindString(16, inventoryInfo.getStatus());

                            statement.execute();
                        }
                        mDb.setTransactionSuccessful();
                    } finally {
                        mDb.endTransaction();
                    }
                    reader.endArray();
                    S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", count, false, mCtx);
                } else if (name.equals("startTime")) {
                    String startTime = reader.nextString();
                    myPre.setSyncInventoryServerDate(startTime);
                } else if (name.equals("done")) {
                    myPre.setDoneSyncInventory(reader.nextBoolean());
                }else {
                    // Unknown fields are skipped whole so the loop stays aligned on the next name.
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            // Reached only when the whole object parsed without an IOException, so "true" means a
            // complete read, and "login" is kept as it is.
            if (!message.equals("login")) {
                message = "true";
            }
            Log.v(LOG_TAG, "Done");
        } catch (IOException w) {
            Log.w(LOG_TAG, w);
            // Marks the inventory sync as failed in preferences; control then goes through the
            // finally block and on to deleteItemsProcess.
            myPre.setInventorySyncSuccess(false);
        } finally {
            statement.close();
            locationDb.close();
        }
        deleteItemsProcess();
        return message;
    }

    private void deleteItemsProcess() {
        AppPreference appPreference = new MyPreferences(mCtx).getAppPreference();
        String q;

        if (!appPreference.isAllowInactiveItem()){
            q = "DELETE from Inventory " +
                    "where Inventory.status='I'";
            mDb.execSQL(q);
        }
        if(!appPreference.isAllowSuspendedItem()){
            q = "DELETE from Inventory " +
                    "where Inventory.status='S'";
            mDb.execSQL(q);
        }
        q = "DELETE from Inventory " +
                "where Inventory.status='D'";
        mDb.execSQL(q);

    }

}
