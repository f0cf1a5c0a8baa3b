/*
 * Stores follow-up reason codes per company in a SQLite table, filled from a JSON array and read
 * back as cursors or FollowUpReason objects. The static onCreate and onUpgrade take a database
 * handle from outside, and the instance methods use mDb, which exists only after open().
 * loadBulkData inserts or replaces rows without clearing the table. getAll, getFollowUpReasonList
 * and getFollowUpReasonFromCursor together turn one company's rows into a list sorted by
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
import com.talrorel.mobileFoodPOS.Object.FollowUpReason;

import java.util.ArrayList;

public class FollowUpReasonDb {
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_CODE = "code";
	public static final String KEY_DESC = "description";
	public static final String KEY_APPTYPE = "appType";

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
	public static final String KEY_TIMESTAMP = "timeStamp";

	public static final String SQLITE_TABLE = "FollowUpReason";
	
	/**
	 * Uniqueness covers company, code and description, so the same code with a new description is
	 * stored as a second row. getFollowUpReasonFromCode then returns whichever of these rows the
	 * query yields first.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
					KEY_ROWID + " integer PRIMARY KEY autoincrement," +KEY_CMP +","+
					KEY_CODE + "," +
					KEY_DESC + "," +
					KEY_APPTYPE + "," +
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
					" UNIQUE (" + KEY_CMP +"," + KEY_CODE  + ","
							+ KEY_DESC + "));";
	private static final String LOG_TAG = "FollowUpReasonDb";

	private  final Context mCtx;
	
	private MyDatabaseHelper3 mDbHelper;

	private SQLiteDatabase mDb;
	private MyPreferences myPreferences;


	public FollowUpReasonDb(Context context) {

		this.mCtx = context;
		myPreferences = new MyPreferences(mCtx);
	}

	public static void onCreate(SQLiteDatabase db){
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}
	
	/**
	 * Drops and recreates the table, discarding all stored reasons.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + 
				 "to" + newVersion + ", which will destroy all old data");
		 db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		 onCreate(db);
	}

	public FollowUpReasonDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper3(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

    public boolean deleteAllItem() {
        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        return doneDelete > 0;
    }

    /**
     * The cursor is moved to its first row before it is returned, and the caller must close it.
     * String.valueOf turns a null company into the text "null".
     */
    public Cursor getAll(String company) throws SQLException{

        String whereClause = "Select * from "+SQLITE_TABLE+" WHERE "+KEY_CMP+"=?"+
                " ORDER BY " + KEY_DESC +" ASC";

        Cursor mCursor = mDb.rawQuery(whereClause,new String[]{String.valueOf(company)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Expects the reader at a bare JSON array of reasons rather than at an object. Existing rows
     * stay unless a new row matches them on the unique key.
     */
    public String loadBulkData(JsonReader reader) {
		String success = "" ;
        Gson gson = new Gson();

		SQLiteStatement st = mDb.compileStatement("INSERT OR REPLACE into " +
				SQLITE_TABLE + "(" +
				KEY_CMP + "," + KEY_CODE + "," + KEY_DESC + "," +
				KEY_APPTYPE + "," + KEY_TIMESTAMP +
				") VALUES(?,?,?,?,?)");
		int count = 0;
		FollowUpReason followUpReason = null;
        try {
        	
			// The transaction opens before the array, so any parse or insert failure rolls back
			// every row of this load when finally ends it unmarked.
			mDb.beginTransaction();
			reader.beginArray();
			while (reader.hasNext()) {
				// The count includes the entry being parsed, so a failure on the fifth entry
				// records 5 in the sync history.
				count = count + 1;
				followUpReason = gson.fromJson(reader, FollowUpReason.class);


				st.bindString(1,followUpReason.getCompany());
				st.bindString(2,followUpReason.getCode());
				st.bindString(3,followUpReason.getDescription());
				st.bindString(4,followUpReason.getAppType());
				st.bindString(5, S2kUtility.getCurrentTime());

				st.execute();
			}
			mDb.setTransactionSuccessful();
			reader.endArray();
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End",count,false,mCtx);
			success = "true";
			Log.v(LOG_TAG, "Done");

		} catch (Exception ex) {
			Log.w(LOG_TAG, ex);
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"Error",count,false,mCtx);
			// Failure is reported through the master sync flag and an empty return string; true is
			// returned only after the whole array is read.
			myPreferences.setMasterSyncSuccess(false);
		}finally {
			mDb.endTransaction();
			st.close();
		}

        return success;
    }

	/**
	 * Because of the do-while, the cursor must already sit on a row, as getAll leaves it when
	 * results exist. With an empty cursor the first read fails. The cursor is not closed here.
	 */
	public ArrayList<FollowUpReason> getFollowUpReasonList(Cursor cursor){

		ArrayList<FollowUpReason> followUpReasonList = new ArrayList<>();
		do{
			followUpReasonList.add(getFollowUpReasonFromCursor(cursor));
		}
		while (cursor.moveToNext());
		return followUpReasonList;
	}

    /**
     * Never returns null: when no row matches or the query throws, the caller gets a
     * FollowUpReason from its no-argument constructor.
     */
    public FollowUpReason getFollowUpReasonFromCode(String company,String code){

		FollowUpReason followUpReason;

		followUpReason = new FollowUpReason();
		String whereClause = "SELECT * FROM "+SQLITE_TABLE+" WHERE "+KEY_CMP+"=?"+
				" AND "+KEY_CODE+"=?";

		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery(whereClause,
					new String[]{String.valueOf(company), String.valueOf(code)});

			if (cursor.moveToFirst()){
				followUpReason = getFollowUpReasonFromCursor(cursor);

			}

		} catch (SQLException e) {

			e.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return followUpReason;

	}


    /**
     * Reads only the four data columns by name, so column order in the cursor does not matter;
     * _id, timeStamp and the extras are ignored.
     */
    public FollowUpReason getFollowUpReasonFromCursor(Cursor cursor){


        FollowUpReason followUpReason = new FollowUpReason();

		followUpReason.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMP)));
		followUpReason.setCode(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CODE)));
		followUpReason.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC)));
		followUpReason.setAppType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_APPTYPE)));


        return followUpReason;
    }


}
