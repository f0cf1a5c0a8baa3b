/*
 * Keeps a local SQLite table of state rows, unique on company, code and description, and fills it
 * in bulk from a streamed JSON sync response. The static onCreate and onUpgrade take a database to
 * create or rebuild the table on, while an instance must call open before any query and close
 * afterwards. loadBulkData walks the top-level JSON object once: it fills this table from
 * "stateList" and hands the other known list keys to their own table classes, each opened and
 * closed within the call. Lookups turn a state row into a CRMType holding company, code and
 * description.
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
import com.talrorel.mobileFoodPOS.Object.CRMType;
import com.talrorel.mobileFoodPOS.Object.State;

import java.io.IOException;

public class StateDb {

    private static final String LOG_TAG = "StateDb";
    public static final String SQLITE_TABLE = "State";
    public static final String KEY_ROWID = "_id";

    public static final String KEY_CMP = "company";
    public static final String KEY_CODE = "code";
    public static final String KEY_DESC = "description";

    public static final String KEY_CHARGEMISCTAX = "chargeMiscTax";
    public static final String KEY_CHARGEFREIGHTTAX = "chargeFreightTax";
    public static final String KEY_CHARGEHANDLINGTAX = "chargeHandlingTax";

    public static final String KEY_TIMESTAMP = "timeStamp";

    /**
     * The extra columns exist in the schema but are never written by loadBulkData, so they stay
     * NULL for loaded rows.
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
     * mDb is set only by open(), and every query method uses it, so calling one before open throws
     * NullPointerException.
     */
    private final Context mCtx;
    private MyDatabaseHelper3 mDbHelper;
    private SQLiteDatabase mDb;
    /**
     * Used only to clear the master sync flag after an IOException in loadBulkData.
     */
    private MyPreferences myPreferences;

    /**
     * Columns other than _id have no declared type, so SQLite keeps whatever type is bound;
     * loadBulkData binds strings. The UNIQUE triple is what INSERT OR REPLACE matches, so a
     * repeated company, code and description replaces the earlier row.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_CMP + "," +
                    KEY_CODE + "," +
                    KEY_DESC + "," +
                    KEY_CHARGEMISCTAX + "," +
                    KEY_CHARGEFREIGHTTAX + "," +
                    KEY_CHARGEHANDLINGTAX + "," +
                    KEY_TIMESTAMP + ", " +
                    KEY_EXTRA1 + "," +
                    KEY_EXTRA2 + "," +
                    KEY_EXTRA3 + "," +
                    KEY_EXTRA4 + "," +
                    KEY_EXTRA5 + "," +
                    KEY_EXTRA6 + "," +
                    KEY_EXTRA7 + "," +
                    KEY_EXTRA8 + "," +
                    KEY_EXTRA9 + "," +
                    KEY_EXTRA10 + "," +
                    " UNIQUE (" + KEY_CMP + "," + KEY_CODE + "," + KEY_DESC + "));";


    public StateDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(ctx);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops and recreates the table whatever the version numbers are, so every row is lost until
     * the next sync refills it.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {

        Log.v(LOG_TAG, "Upgrading database from version"
                + oldversion + "to"
                + newVersion + ", which will destroy all old data");


        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    /**
     * Returns this, so construction and opening can be chained.
     */
    public StateDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper3(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Returns true only if at least one row was removed; an empty table gives false.
     */
    public boolean deleteAllItem() {
        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        return doneDelete > 0;
    }

    /**
     * Returns every row sorted by description, with the cursor already on its first row; on an
     * empty table moveToFirst just returns false. The country argument is not used in the query,
     * and the caller must close the cursor.
     */
    public Cursor getAll(String country) throws SQLException {
        Cursor mCursor =

                mDb.rawQuery("Select * from " + StateDb.SQLITE_TABLE + " ORDER BY description ASC", null);


        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }


    /**
     * The returned string reflects only the last recognized key processed: "True" after
     * "stateList", otherwise whatever that key's loader returned, and "" if no recognized key
     * appears.
     */
    public String loadBulkData(JsonReader reader) {

        String success="";
        Gson gson = new Gson();

        // All seven other tables are opened before parsing starts, even if their keys are absent,
        // and are closed in the finally block.
        CountryDb db = new CountryDb(mCtx);
        db.open();

        CRMDepartmentDb crmDepartmentDb = new CRMDepartmentDb(mCtx);
        crmDepartmentDb.open();

        CRMAddressTypeDb crmAddressTypeDb = new CRMAddressTypeDb(mCtx);
        crmAddressTypeDb.open();

        CRMApplicationDb crmApplicationDb = new CRMApplicationDb(mCtx);
        crmApplicationDb.open();

        CRMJobTitleDb crmJobTitleDb = new CRMJobTitleDb(mCtx);
        crmJobTitleDb.open();

        FollowUpReasonDb followUpReasonDb = new FollowUpReasonDb(mCtx);
        followUpReasonDb.open();

        CreditReasonDb creditReasonDb = new CreditReasonDb(mCtx);
        creditReasonDb.open();

        State dtl = null;
        String SQL = "";
        int counttotal = 0;
        // Bind positions follow this column list, so position 5 is handling tax and position 6 is
        // freight tax, not the schema order.
        SQL = "INSERT OR REPLACE into " + SQLITE_TABLE
                + "(" +
                KEY_CMP + "," +
                KEY_CODE + "," +
                KEY_DESC + "," +
                KEY_CHARGEMISCTAX + "," +
                KEY_CHARGEHANDLINGTAX + "," +
                KEY_CHARGEFREIGHTTAX + "," +
                KEY_TIMESTAMP +
                ") VALUES (?,?,?,?,?,?,?)";
        SQLiteStatement stm = mDb.compileStatement(SQL);

        try {
            reader.beginObject(); // Start processing the JSON object
            while (reader.hasNext()) { // Loop through all keys
                String keyname = reader.nextName();
                if (keyname.equals("stateList")) { // Check if desired key
                    // Rows are deleted before and outside the insert transaction, so a failure
                    // part-way through leaves the table empty rather than restoring the old rows.
                    deleteAllItem();  // Replace all existing rows
                    reader.beginArray(); // Start processing the JSON array

                    // One transaction covers the whole array, avoiding a commit per row; if any
                    // row throws, endTransaction in the finally block rolls back every insert from
                    // this array.
                    mDb.beginTransaction();
                    try {
                    while (reader.hasNext()) { // Loop through all array elements
                        counttotal++;
                        // Gson consumes exactly one array element from the shared reader, leaving
                        // it positioned at the next element.
                        dtl = gson.fromJson(reader, State.class); // Read one State object



                        // bindString throws IllegalArgumentException on null, so a State missing
                        // any of these fields ends the loop and the transaction rolls back.
                        stm.bindString(1, dtl.getCompany());
                        stm.bindString(2, dtl.getCode());
                        stm.bindString(3, dtl.getDesc());
                        stm.bindString(4, dtl.getChargeMiscTax());
                        stm.bindString(5, dtl.getChargeHandlingTax());
                        stm.bindString(6, dtl.getChargeFreightTax());
                        // The time is taken separately for each row as it is bound.
                        stm.bindString(7, S2kUtility.getCurrentTime());
                        stm.execute();

                    }
                    mDb.setTransactionSuccessful();
                    } finally {
                        mDb.endTransaction();
                    }
                    reader.endArray(); // End processing the array
                    success="True";
                    Log.v(LOG_TAG, "Done loading data.");

                    // The row count is reported to the sync history only after this list
                    // completes.
                    S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End",counttotal,false,this.mCtx);

                } else if (keyname.equals("countryList")) {
                    // Each other list is cleared by its own class, which then reads from the same
                    // reader position; it must consume exactly its value for the outer loop to
                    // continue.
                    db.deleteAllItem();
                    success=db.loadBulkData(reader);
                }else if (keyname.equals("crmDepartmentList")) {
                    crmDepartmentDb.deleteAllItems();
                    success=crmDepartmentDb.loadBulkData(reader);
                }else if (keyname.equals("crmAddressTypeList")) {
                    crmAddressTypeDb.deleteAllItems();
                    success=crmAddressTypeDb.loadBulkData(reader);
                }else if (keyname.equals("crmApplicationList")) {
                    crmApplicationDb.deleteAllItems();
                    success=crmApplicationDb.loadBulkData(reader);
                }else if (keyname.equals("crmJobTitleList")) {
                    crmJobTitleDb.deleteAllItems();
                    success=crmJobTitleDb.loadBulkData(reader);
                }else if (keyname.equals("followUpreasonList")) {
                    followUpReasonDb.deleteAllItem();
                    success=followUpReasonDb.loadBulkData(reader);
                }else if (keyname.equals("creditReasonList")) {
                    creditReasonDb.deleteAllItem();
                    success=creditReasonDb.loadBulkData(reader);
                }else {
                    reader.skipValue(); // Skip values of other keys
                }
            }
            reader.endObject(); // End processing the JSON object
            // The reader is closed only on the normal path; after an exception it stays open.
            reader.close();

        } catch (IOException ex) {
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"Error",counttotal,false,this.mCtx);
            myPreferences.setMasterSyncSuccess(false);
            ex.printStackTrace();
        }finally {

            stm.close();
            db.close();
            crmDepartmentDb.close();
            crmAddressTypeDb.close();
            crmApplicationDb.close();
            crmJobTitleDb.close();
            followUpReasonDb.close();
            creditReasonDb.close();
        }



        return success;

    }

    /**
     * Returns an empty CRMType when no row matches or the query throws SQLException.
     * String.valueOf turns a null argument into the text "null", which is then matched literally.
     * If several rows share company and code, only the first returned row is used.
     */
    public CRMType getCRMTypeFromCode(String cmp, String code) {

        Cursor cur = null;
        CRMType type = new CRMType();
        String SQL = "SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_CMP + "=? AND " + KEY_CODE + "=?";

        try {
            cur = mDb.rawQuery(SQL, new String[]{String.valueOf(cmp), String.valueOf(code)});
            if (cur.moveToFirst()) {
                type = getCRMTypeFromCursor(cur);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }finally {
            if(cur!=null && !cur.isClosed()){
                cur.close();
            }
        }
        return type;
    }

    /**
     * Maps code to crmId and description to name. getColumnIndexOrThrow throws
     * IllegalArgumentException if the cursor lacks any of these columns.
     */
    public CRMType getCRMTypeFromCursor(Cursor cur) {

        CRMType type = new CRMType();
        type.setCompany(cur.getString(cur.getColumnIndexOrThrow(StateDb.KEY_CMP)));
        type.setCrmId(cur.getString(cur.getColumnIndexOrThrow(StateDb.KEY_CODE)));
        type.setName(cur.getString(cur.getColumnIndexOrThrow(StateDb.KEY_DESC)));

        return type;
    }
}
