/*
 * Stores departments in a local Department table, refills it from a streamed JSON response and
 * lists them for searching. Callers open first so that mDb is set, then use loadBulkData or
 * getDepartmentArray, then close. loadBulkData clears the table when the response reports success
 * and inserts the department list in one transaction, writing Start and End entries to sync
 * history. getDepartmentArray reads the rows back ordered by name, optionally filtered on divText,
 * the upper-cased copy of each name.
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
import com.talrorel.mobileFoodPOS.Object.Department;

import java.io.IOException;
import java.util.ArrayList;

public class DepartmentDb {

	public static final String SQLITE_TABLE = "Department";

	public static final String KEY_ROWID = "_id",
			KEY_CMP = "company",
			KEY_DEPT = "departmentId",
			KEY_NAME = "name",
			KEY_DIVTEXT = "divText",
			KEY_TIMESTAMP = "timeStamp",
			KEY_EXTRA1 = "extra1", KEY_EXTRA2 = "extra2", KEY_EXTRA3 = "extra3", KEY_EXTRA4 = "extra4", KEY_EXTRA5 = "extra5",
			KEY_EXTRA6 = "extra6", KEY_EXTRA7 = "extra7", KEY_EXTRA8 = "extra8", KEY_EXTRA9 = "extra9", KEY_EXTRA10 = "extra10";

	/**
	 * The UNIQUE pair of company and departmentId is what lets INSERT OR REPLACE overwrite a
	 * department already stored for the same company.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
			KEY_ROWID + " integer PRIMARY KEY autoincrement," +
			KEY_CMP + " TEXT," +
			KEY_DEPT + " TEXT," +
			KEY_NAME + " TEXT," +
			KEY_DIVTEXT + " TEXT," +
			KEY_TIMESTAMP + " TEXT, " +
			KEY_EXTRA1 + " TEXT," +
			KEY_EXTRA2 + " TEXT," +
			KEY_EXTRA3 + " TEXT," +
			KEY_EXTRA4 + " TEXT," +
			KEY_EXTRA5 + " TEXT," +
			KEY_EXTRA6 + " TEXT," +
			KEY_EXTRA7 + " TEXT," +
			KEY_EXTRA8 + " TEXT," +
			KEY_EXTRA9 + " TEXT," +
			KEY_EXTRA10 + " TEXT, " +
			"UNIQUE (" + KEY_CMP + "," + KEY_DEPT +  ")" +
			");";

	private static final String LOG_TAG = "DepartmentDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	private MyPreferences myPre;

	public DepartmentDb(Context ctx) {
		this.mCtx = ctx;
		myPre = new MyPreferences(mCtx);
	}

	/**
	 * Creates only the table, with no index, and leaves an existing table as it is.
	 */
	public static void onCreate(SQLiteDatabase db) {

		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);

	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
								 int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");

		// Drops every stored department before onCreate rebuilds an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);

	}

	/**
	 * Opens the writable database.
	 *
	 * @return this (self reference, allowing this to be chained in an
	 * initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public DepartmentDb open() throws SQLException {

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
	 * Delete all rows of the table
	 *
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAllItems() {
		int doneDelete = 0;
		// A null where clause removes all rows; an already empty table returns false.
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		return doneDelete > 0;

	}

	/**
	 * Load department data from the given JSON reader
	 */
	public String loadBulkData(JsonReader jr) {	
		String returnResult = "";

		Gson gson = new Gson();

		SQLiteStatement stmtInsert = mDb.compileStatement( "INSERT OR REPLACE into Department(" +
				"company,departmentId,name,divText,timeStamp) " +
				"VALUES (?,?,?,?,?)");

		try {

			int cnt = 0;
			Log.v(LOG_TAG, "Start");

			jr.beginObject();
			
			while (jr.hasNext()) {
				String name = jr.nextName();

				// success must come before departmentList; false closes the reader and returns
				// "login" at once, and the outer finally still closes the statement.
				if (name.equals("success")) {
					boolean bSuccess = jr.nextBoolean();
					if (!bSuccess) {
						returnResult = "login";
						jr.close();
						return returnResult;
					} else {
						
						/* Empty Department table before insert */
						deleteAllItems();

					}
				} else if(name.equals("departmentList")) {

					// Logged with cnt at 0, since no element has been read yet.
					S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"Start",cnt,false,mCtx);
					
					jr.beginArray();
					
					// The inner finally ends the transaction on every path; if an element throws
					// before setTransactionSuccessful, all rows from this array roll back.
					mDb.beginTransaction();
					try {
					while (jr.hasNext()) {
						cnt++;
						Department dep = gson.fromJson(jr, Department.class);

						stmtInsert.bindString(1, dep.getCompany());
						stmtInsert.bindString(2, dep.getId());
						stmtInsert.bindString(3, dep.getName());
						// divText holds the name in upper case and is the column
						// getDepartmentArray searches.
						stmtInsert.bindString(4, dep.getName().toUpperCase());
						stmtInsert.bindString(5, S2kUtility.getCurrentTime());

						stmtInsert.execute();

					}

					mDb.setTransactionSuccessful();
					} finally {
						mDb.endTransaction();
					}
					
					jr.endArray();
					
					S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End",cnt,false,mCtx);

				}else {
					jr.skipValue();
				}

			}

			jr.endObject();
			
			jr.close();
			returnResult = "true";
			
			Log.v(LOG_TAG, "Done");

		} catch (IOException e) {
			// Only IOException is caught, leaving the result empty; runtime failures such as a
			// Gson parse error or a null passed to bindString reach the caller after the statement
			// is closed.
			Log.w(LOG_TAG, e);
		} finally {
			stmtInsert.close();
		}

		return returnResult;
	}

	public ArrayList<Department> getDepartmentArray(String searchTerm) {

		ArrayList<Department> depList = new ArrayList<>();

		String srchSQL = "SELECT Department.company," +
				"Department.departmentId," +
				"Department.name," +
				"Department.divText" +
				" FROM Department";
		String[] selectionArgs = null;
		// searchTerm must not be null, and a blank term returns every department. Only the
		// emptiness check trims, so " ab " becomes the pattern "% ab %". SQLite's LIKE ignores
		// ASCII case by default, so a lowercase term still matches the upper-case divText.
		if (!searchTerm.trim().isEmpty()) {
			srchSQL = srchSQL + " WHERE divText LIKE ?";
			selectionArgs = new String[]{"%" + searchTerm + "%"};
		}

		myPre.getAccount().getCompany().trim();
		myPre.getAccount().getLocation().trim();

		srchSQL = srchSQL + " ORDER BY Department.name";

		Log.v(LOG_TAG, "query is " + srchSQL);

		Cursor mCursor = null;
		try {
			mCursor = mDb.rawQuery(srchSQL, selectionArgs);
			if (mCursor != null && mCursor.getCount() > 0) {	
				mCursor.moveToFirst();
				do {
					Department department = new Department();
					// divText is selected but not copied into the Department; only company, id and
					// name are.
					department.setCompany(mCursor.getString(mCursor.getColumnIndexOrThrow("company")));
					department.setId(mCursor.getString(mCursor.getColumnIndexOrThrow("departmentId")));
					department.setName(mCursor.getString(mCursor.getColumnIndexOrThrow("name")));
					depList.add(department);
				} while (mCursor.moveToNext());
			}
		} catch (SQLException e) {
			// The error is printed and the rows gathered up to that point are still returned.
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return depList;
	}

}
