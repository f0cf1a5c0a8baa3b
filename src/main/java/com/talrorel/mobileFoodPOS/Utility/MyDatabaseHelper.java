/*
 * Opens the single SQLite file holding most of the app's tables and delegates schema work to each
 * table class's static onCreate and onUpgrade. Android calls onCreate once, when the file does not
 * yet exist, and onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
 * Table classes such as LocationDb and MultiStateTaxDb build a new helper in their open method and
 * get their handle from getWritableDatabase.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// SQLiteOpenHelper is used to manage database creation and version management
public class MyDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Existing installs reach onUpgrade only when this number rises; for LocationDb and
     * MultiStateTaxDb that drops and recreates their tables, losing their rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "S2KMobilePOSDatabase";
    private Context myContext;


    public MyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.v(DATABASE_NAME, DATABASE_NAME + " created");

        // A table class added later must be listed here and in onUpgrade, because onCreate does
        // not run again where the file already exists; there a new table arrives only through
        // onUpgrade after a version raise.
        AccountDb.onCreate(database);
        BidDb.onCreate(database);
        AccountNoteDb.onCreate(database);
        ContactDb.onCreate(database);
        OrderGuideDb.onCreate(database);
        OrderGuidesListDb.onCreate(database);
        DepartmentDb.onCreate(database);
        DepartmentOfflineDb.onCreate(database);
        ProductDb.onCreate(database);
        ItemMessageDb.onCreate(database);
        ProductRestrictionDb.onCreate(database);
        ProductUPCListDb.onCreate(database);
        InventoryDb.onCreate(database);
        LocationDb.onCreate(database);
        InvalidItemDb.onCreate(database);
        ARHistoryDb.onCreate(database);
        ARPaymentHistoryDb.onCreate(database);
        OpenARDb.onCreate(database);
        OpenARTempDb.onCreate(database);
        OpenARPaymentHeaderDb.onCreate(database);
        ShoppingCartHeaderDb.onCreate(database);
        OrderHeaderDb.onCreate(database);
        OrderDetailDb.onCreate(database);

        MultiStateTaxDb.onCreate(database);
        ProductTaxDb.onCreate(database);
        DepositDb.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every class receives the same old and new version numbers and decides its own handling,
        // in the same order as onCreate.
        AccountDb.onUpgrade(database, oldVersion, newVersion);
        BidDb.onUpgrade(database, oldVersion, newVersion);
        AccountNoteDb.onUpgrade(database, oldVersion, newVersion);
        ContactDb.onUpgrade(database, oldVersion, newVersion);
        OrderGuideDb.onUpgrade(database, oldVersion, newVersion);
        OrderGuidesListDb.onUpgrade(database, oldVersion, newVersion);
        DepartmentDb.onUpgrade(database, oldVersion, newVersion);
        DepartmentOfflineDb.onUpgrade(database, oldVersion, newVersion);
        ProductDb.onUpgrade(database, oldVersion, newVersion);
        ItemMessageDb.onUpgrade(database, oldVersion, newVersion);
        ProductRestrictionDb.onUpgrade(database, oldVersion, newVersion);
        ProductUPCListDb.onUpgrade(database, oldVersion, newVersion);
        InventoryDb.onUpgrade(database, oldVersion, newVersion);
        LocationDb.onUpgrade(database, oldVersion, newVersion);
        InvalidItemDb.onUpgrade(database, oldVersion, newVersion);
        ARHistoryDb.onUpgrade(database, oldVersion, newVersion);
        ARPaymentHistoryDb.onUpgrade(database, oldVersion, newVersion);
        OpenARDb.onUpgrade(database, oldVersion, newVersion);
        OpenARTempDb.onUpgrade(database, oldVersion, newVersion);
        OpenARPaymentHeaderDb.onUpgrade(database, oldVersion, newVersion);
        ShoppingCartHeaderDb.onUpgrade(database, oldVersion, newVersion);
        OrderHeaderDb.onUpgrade(database, oldVersion, newVersion);
        OrderDetailDb.onUpgrade(database, oldVersion, newVersion);

        MultiStateTaxDb.onUpgrade(database, oldVersion, newVersion);
        ProductTaxDb.onUpgrade(database, oldVersion, newVersion);
        DepositDb.onUpgrade(database, oldVersion, newVersion);
    }
}
