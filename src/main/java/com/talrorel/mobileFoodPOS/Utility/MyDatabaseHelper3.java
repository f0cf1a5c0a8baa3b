/*
 * Manages a separate SQLite file for reference lists such as states, countries, CRM departments,
 * address types, job titles, and follow-up and credit reasons. Table creation and upgrades are
 * delegated to each list's static onCreate and onUpgrade.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatabaseHelper3 extends SQLiteOpenHelper {

    /**
     * A version change runs onUpgrade for all eight tables, in the same order they are created, so
     * adding a table means listing it in both methods.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "S2KMobilePOSMasterDataDatabase";
    private Context myContext;


    public MyDatabaseHelper3(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.v("MyDatabaseHelper3", DATABASE_NAME + " created");

        StateDb.onCreate(database);
        CountryDb.onCreate(database);
        CRMDepartmentDb.onCreate(database);
        CRMAddressTypeDb.onCreate(database);
        CRMApplicationDb.onCreate(database);
        CRMJobTitleDb.onCreate(database);
        FollowUpReasonDb.onCreate(database);
        CreditReasonDb.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        StateDb.onUpgrade(database, oldVersion, newVersion);
        CountryDb.onUpgrade(database, oldVersion, newVersion);
        CRMDepartmentDb.onUpgrade(database, oldVersion, newVersion);
        CRMAddressTypeDb.onUpgrade(database, oldVersion, newVersion);
        CRMApplicationDb.onUpgrade(database, oldVersion, newVersion);
        CRMJobTitleDb.onUpgrade(database, oldVersion, newVersion);
        FollowUpReasonDb.onUpgrade(database, oldVersion, newVersion);
        CreditReasonDb.onUpgrade(database, oldVersion, newVersion);
    }
}
