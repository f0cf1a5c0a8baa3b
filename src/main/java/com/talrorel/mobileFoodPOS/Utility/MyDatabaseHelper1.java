/*
 * Manages a separate SQLite file for the price and sales detail tables, creating them through each
 * class's static onCreate and passing version changes to their onUpgrade.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatabaseHelper1 extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "S2KMobilePOSPriceDatabase";
    /**
     * Kept so onUpgrade can build a MyPreferences instance.
     */
    private Context myContext;

    public MyDatabaseHelper1(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.v("MyDatabaseHelper1", DATABASE_NAME + " created");
        PriceListDb.onCreate(database);
        PromoPriceListDb.onCreate(database);
        CustomerPriceListDb.onCreate(database);
        CustomerDivPriceListDb.onCreate(database);
        DivPromoPriceDb.onCreate(database);
        SalesDetailListDb.onCreate(database);
        SalesDetailListTempDb.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        MyPreferences myPre = new MyPreferences(myContext);
        // On any version change, the stored price sync date is set to "NEVER" before the price
        // tables are upgraded.
        myPre.setPriceSyncDate("NEVER");
        PriceListDb.onUpgrade(database, oldVersion, newVersion);
        PromoPriceListDb.onUpgrade(database, oldVersion, newVersion);
        CustomerPriceListDb.onUpgrade(database, oldVersion, newVersion);
        CustomerDivPriceListDb.onUpgrade(database, oldVersion, newVersion);
        DivPromoPriceDb.onUpgrade(database, oldVersion, newVersion);
        SalesDetailListDb.onUpgrade(database, oldVersion, newVersion);
        SalesDetailListTempDb.onUpgrade(database, oldVersion, newVersion);
    }
}
