/*
 * Keeps credit reasons in a local SQLite table and answers lookups on it. The static onCreate and
 * onUpgrade build or rebuild the table on the database they are given. An instance must call open
 * first, because that sets mDb for every other method, and close when it is done. loadBulkData
 * fills the table from a JSON array in one transaction; getAll, getCreditReasonList and
 * getCreditReasonFromCursor turn rows back into CreditReason objects, and the code and description
 * lookups translate one field into the other.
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
import com.talrorel.mobileFoodPOS.Object.CreditReason;

import java.util.ArrayList;

public class CreditReasonDb {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_CODE = "code";
	public static final String KEY_DESC = "desc";
	public static final String KEY_UPDATEINVENTORY = "updateInventory";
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

	private final Context mCtx;
	private MyDatabaseHelper3 mDbHelper;
	private SQLiteDatabase mDb;

	public static final String SQLITE_TABLE = "CreditReason";
	private static final String LOG_TAG = "CreditReasonDb";

	private MyPreferences myPreferences;

	/**
	 * Only _id has a declared type. The UNIQUE key on company, code and desc is what makes INSERT
	 * OR REPLACE in loadBulkData overwrite a row with the same three values instead of adding a
	 * second one.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists CreditReason ("+
					"_id integer PRIMARY KEY autoincrement,"+
					"company,"+ 				//1
					"code,"+					//2
					"desc,"+					//3
					"updateInventory,"+			//4
					"extra1,"+					//5
					"extra2,"+					//6
					"extra3,"+					//7
					"extra4,"+					//8
					"extra5,"+					//9
					"extra6,"+					//10
					"extra7,"+					//11
					"extra8,"+					//12
					"extra9,"+					//13
					"extra10,"+					//14
					" UNIQUE (company,code,desc));";

	public CreditReasonDb(Context ctx) {
		this.mCtx = ctx;
		myPreferences = new MyPreferences(ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops and recreates the table whatever the versions, so every stored credit reason is gone
	 * until the next bulk load.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version"+oldVersion+"to"+newVersion+", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	/**
	 * Must run before any query or write, since mDb stays null until here; each call makes a new
	 * helper.
	 */
	public CreditReasonDb open() throws SQLException {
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
	 * Returns true only when at least one row was removed, so clearing an already empty table
	 * returns false.
	 */
	public boolean deleteAllItem()
	{
		int doneDelete = mDb.delete(SQLITE_TABLE, null , null);
		if (doneDelete > 0)
			return true;
		else
			return false;
	}

	/**
	 * Leaves the cursor on its first row, ordered by description ascending, which is the position
	 * getCreditReasonList expects; the caller closes it.
	 */
	public Cursor getAll(String orderBy) throws SQLException{
		Cursor cReturn = mDb.rawQuery("Select * from CreditReason ORDER BY desc ASC", null);
		if(cReturn != null)
			cReturn.moveToFirst();

		return cReturn;
	}

	/**
	 * Upserts every element of the JSON array in a single transaction and returns "true" when the
	 * whole array is stored, or "" when any exception is thrown. An exception before
	 * setTransactionSuccessful rolls back the whole batch, logs an Error sync entry and clears the
	 * master sync flag.
	 */
	public String loadBulkData(JsonReader reader){
		String msg = "";
		int count = 0;
		Gson gson = new Gson();
		SQLiteStatement statement =mDb.compileStatement("INSERT OR REPLACE into CreditReason"+
				"(company,code,desc,updateInventory)"+
				" VALUES(?,?,?,?)");

		Boolean updateInventory;
		try {
			mDb.beginTransaction();
			reader.beginArray();
			while(reader.hasNext()){
				count++;
				// Because desc is part of the key, a reason whose description changed is stored as
				// a new row beside the old one.
				CreditReason creditReason = gson.fromJson(reader, CreditReason.class);
				// bindString throws on null, so a missing text field aborts and rolls back the
				// batch.
				statement.bindString(1, creditReason.getCompany());
				statement.bindString(2, creditReason.getCode());
				statement.bindString(3, creditReason.getDescription());
				// A null flag throws on unboxing with the same effect; true is stored as "Y" and
				// false as an empty string, the form getCreditReasonFromCursor reads back.
				updateInventory = creditReason.getUpdateInventory();
				statement.bindString(4, updateInventory ? "Y" : "");
				statement.execute();
			}
			mDb.setTransactionSuccessful();
			reader.endArray();
			S2kUtility.startWriteSyncHistoryService("CreditReason", "End", count, false, mCtx);
			msg = "true";
			Log.v(LOG_TAG,"Done");
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService("CreditReason", "Error", count, false, mCtx);
			myPreferences.setMasterSyncSuccess(false);
		}finally {
			mDb.endTransaction();
			statement.close();
		}
		return msg;		
	}

	/**
	 * Uses do-while, so the cursor must already sit on a valid row; it reads that row and every
	 * row after it, and does not close the cursor.
	 */
	public ArrayList<CreditReason> getCreditReasonList(Cursor pCur){
		ArrayList<CreditReason> creditList = new ArrayList<CreditReason>();
		do
		{
			creditList.add(getCreditReasonFromCursor(pCur));
		}
		while(pCur.moveToNext());

		return creditList;
	}

	/**
	 * Returns a blank CreditReason, not null, when nothing matches; with several matches only the
	 * first row is used.
	 */
	public CreditReason getCreditReasonFromCode(String company, String code) {
		CreditReason creditReason = new CreditReason();

		String query = "SELECT * FROM CreditReason WHERE company=? AND code=?";
		Cursor cReturn = null;
		try{
			cReturn = mDb.rawQuery(query, new String[]{String.valueOf(company), String.valueOf(code)});
			if (cReturn.moveToFirst()){
				creditReason = getCreditReasonFromCursor(cReturn);
			}
		}catch(SQLException FirstRecordException){
			FirstRecordException.printStackTrace();
		}finally {
			if(cReturn!=null && !cReturn.isClosed()){
				cReturn.close();
			}
		}
		return creditReason;
	}

	/**
	 * Reads the current row by column name; any updateInventory value other than "Y", null
	 * included, becomes false.
	 */
	public CreditReason getCreditReasonFromCursor(Cursor cursor) {
		CreditReason creditReason = new CreditReason();

		creditReason.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMP)));
		creditReason.setCode(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CODE)));
		creditReason.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC)));

		creditReason.setUpdateInventory("Y".equals(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UPDATEINVENTORY))));
		return creditReason;
	}

	/**
	 * Matches on description alone across all companies and returns the first code found, or ""
	 * when none matches.
	 */
	public String getCreditReasonCode(String desc){
		String creditReasonCode = "";
		String query = "SELECT code FROM CreditReason WHERE desc=?";
		Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(desc)});
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			creditReasonCode = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CODE));
		}
		if (cursor != null) {
			cursor.close();
		}
		return creditReasonCode;
	}

	/**
	 * Matches on code alone, so with several companies the first row's description wins; "" when
	 * none matches.
	 */
	public String getCreditReasonDesc(String code){
		String desc = "";
		String query = "SELECT desc FROM CreditReason WHERE code=?";
		Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(code)});
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			desc = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC));
		}
		if (cursor != null) {
			cursor.close();
		}
		return desc;
	}

}
