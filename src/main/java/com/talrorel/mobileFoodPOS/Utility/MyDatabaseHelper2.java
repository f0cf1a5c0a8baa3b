/*
 * Manages its own SQLite file for the two order inquiry tables, passing creation and version
 * upgrades to OrderInquiryDb and OrderInquiryDetailDb.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatabaseHelper2 extends SQLiteOpenHelper {

    /**
     * Raising this sends existing files through onUpgrade for both inquiry tables, since onCreate
     * never reaches a file that already exists.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "S2KMobilePOSOrderInquiryDatabase";
    private Context myContext;


    public MyDatabaseHelper2(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.v("MyDatabaseHelper2", DATABASE_NAME + " created");

        OrderInquiryDb.onCreate(database);
        OrderInquiryDetailDb.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        OrderInquiryDb.onUpgrade(database, oldVersion, newVersion);
        OrderInquiryDetailDb.onUpgrade(database, oldVersion, newVersion);
    }
}
