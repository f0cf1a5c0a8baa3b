/*
 * Keeps an offline SQLite copy of departments in a table where each company and department id pair
 * is unique. The table is filled from a streamed JSON response and read back as Department
 * objects. open() must run before loadBulkData, deleteAllItems or getDepartmentArray, because they
 * all use the mDb it sets, and close() releases it afterwards. onCreate and onUpgrade are static
 * and take the database as an argument, so a database helper can create or rebuild the table
 * without an instance. getDepartmentArray can also join against the ProductByLoc table, using the
 * company and location from the saved account.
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

public class DepartmentOfflineDb {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_DEPT = "departmentId";
	public static final String KEY_NAME = "name";

	/**
	 * divText stores an upper-cased copy of the name, written by loadBulkData, and it is the
	 * column that getDepartmentArray's text search matches against.
	 */
	public static final String KEY_DIVTEXT="divText";
	public static final String KEY_TIMESTAMP="timeStamp";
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

	public static final String SQLITE_TABLE = "DepartmentOffline";

	/**
	 * The UNIQUE pair of company and departmentId is what lets INSERT OR REPLACE overwrite an
	 * existing department instead of adding a second row for it.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists " + SQLITE_TABLE + " " + "("
			+ KEY_ROWID + " integer PRIMARY KEY autoincrement," 
			+ KEY_CMP + " TEXT," 
			+ KEY_DEPT + " TEXT," 
			+ KEY_NAME + " TEXT," 
			+ KEY_DIVTEXT + " TEXT," 
			+ KEY_TIMESTAMP + " TEXT," 
			+ KEY_EXTRA1 + " TEXT,"
			+ KEY_EXTRA2 + " TEXT," 
			+ KEY_EXTRA3 + " TEXT," 
			+ KEY_EXTRA4 + " TEXT," 
			+ KEY_EXTRA5 + " TEXT,"
			+ KEY_EXTRA6 + " TEXT," 
			+ KEY_EXTRA7 + " TEXT," 
			+ KEY_EXTRA8 + " TEXT," 
			+ KEY_EXTRA9 + " TEXT,"
			+ KEY_EXTRA10 + " TEXT," 
			 + " UNIQUE (" + KEY_CMP + "," + KEY_DEPT +
			 ")" + ");";

	private final Context mCtx;
	private static final String LOG_TAG = "DepartmentOfflineDb";
	private SQLiteDatabase mDb;
	private MyDatabaseHelper mDbHelper;
	private MyPreferences myPre;
	public DepartmentOfflineDb(Context context) {
		this.mCtx = context;
		myPre = new MyPreferences(mCtx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Every upgrade drops the table and all its rows, then recreates it empty; the next bulk load
	 * fills it again.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	/**
	 * Returns this so the call can be chained, as in new DepartmentOfflineDb(ctx).open().
	 */
	public DepartmentOfflineDb open() throws SQLException {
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
	 * Returns true only when at least one row was removed, so an already empty table gives false.
	 */
	public boolean deleteAllItems() {
		int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	/**
	 * Expects a top-level object with a boolean "success" and an array "departmentList", and skips
	 * any other key. Returns "true" once the whole object is read, "login" when success is false,
	 * and "" when an IOException occurs. Reading success=true clears the table, so success must
	 * come before departmentList or the new rows are deleted too.
	 */
	public String loadBulkData(JsonReader jsonReader) {
		String returnString="";
		String tag = "name";
		Gson g = new Gson();
		Department department = null;
		SQLiteStatement insertCmd;
		String strSQL = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" 
				+ KEY_CMP + "," 
				+ KEY_DEPT + "," 
				+ KEY_NAME + "," 
				+ KEY_DIVTEXT + "," 
				+ KEY_TIMESTAMP
				+ ") VALUES (?,?,?,?,?)";
		// The statement is compiled once, rebound for each row, and closed in the finally block on
		// every exit path.
		insertCmd = mDb.compileStatement(strSQL);
		try {
			Log.v(LOG_TAG,"Start");
			int rowImported=0;

			jsonReader.beginObject();

			boolean loadResult=false;
			while (jsonReader.hasNext()) {
				tag = jsonReader.nextName();
				if (tag.equals("success")==false){
					
					
					if (tag.equals("departmentList")) {
						S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"Start",rowImported,false,mCtx);
						jsonReader.beginArray();
						// All inserts share one transaction. If parsing throws partway,
						// endTransaction runs without setTransactionSuccessful, and the whole
						// batch is rolled back.
						mDb.beginTransaction();
						try {
						while (jsonReader.hasNext()) {
							// rowImported counts parsed rows; the sync history gets 0 at Start and
							// the final count at End.
							rowImported++;
							department = g.fromJson(jsonReader, Department.class);
							
							insertCmd.bindString(1, department.getCompany());
							insertCmd.bindString(2, department.getId());
							insertCmd.bindString(3, department.getName());
							// For example, the name "Bakery" is stored with divText "BAKERY".
							insertCmd.bindString(4, department.getName().toUpperCase());
							insertCmd.bindString(5, S2kUtility.getCurrentTime());
							insertCmd.execute();
						}
						mDb.setTransactionSuccessful();
						} finally {
							mDb.endTransaction();
						}
						jsonReader.endArray();
						S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End",rowImported,false,mCtx);
					}else{
						jsonReader.skipValue();
					} 
				}else{
					loadResult=jsonReader.nextBoolean();
					if (loadResult==false){
						// Server rejected the session; report it instead of "true"
						returnString="login";
						jsonReader.close();
						return returnString;
					}else{
						deleteAllItems();
					}
				}
			}
			jsonReader.endObject();

			jsonReader.close();
			returnString="true";
			Log.v(LOG_TAG,"Done");
			return returnString;
		} catch (IOException error) {
			Log.w(LOG_TAG, error);
			return returnString;
		} finally {
			insertCmd.close();
		}

	}
	
	 public ArrayList<Department> getDepartmentArray(String departmentIdList){
			ArrayList<Department>returnDepartment=new ArrayList<Department>();
			ArrayList<String> queryArgs = new ArrayList<String>();
			Department oneDepartment;
			String query = "SELECT DepartmentOffline.company,DepartmentOffline.departmentId,DepartmentOffline.name,DepartmentOffline.divText FROM DepartmentOffline";
			Cursor cursor = null;
            // A non-blank argument becomes a substring match: "bak" gives the pattern "%bak%".
            // SQLite's LIKE ignores ASCII case, so it matches "BAKERY".
            if (departmentIdList.trim().isEmpty()==false){
            	query = "SELECT DepartmentOffline.company,DepartmentOffline.departmentId,DepartmentOffline.name,DepartmentOffline.divText FROM DepartmentOffline WHERE divText LIKE ?";
            	queryArgs.add("%" + departmentIdList + "%");
            }
            String company = myPre.getAccount().getCompany().trim();
            String location = myPre.getAccount().getLocation().trim();
            String departmentSQL="SELECT distinct(ProductByLoc.department) from ProductByLoc where ProductByLoc.company=?" + " and ProductByLoc.location=?";
            // Optionally limit to departments that have products at the current location
            if (myPre.getAppPreference().getFilterDepartments()==true) {
            	if (departmentIdList.trim().isEmpty()==false){
            	  query+=" and DepartmentOffline.departmentId in (" + departmentSQL + ") ";
                }else {
                  query+=" where DepartmentOffline.departmentId in (" +departmentSQL+ ") ";
                  }
            	queryArgs.add(company);
            	queryArgs.add(location);
            }
            query+=" ORDER BY DepartmentOffline.name";
           
            Log.v("DepartmentOfflineDb","query is " + query);

			

			try {
				cursor = mDb.rawQuery(query, queryArgs.toArray(new String[0]));
				if (cursor == null) {
					return returnDepartment;
				} else if (!cursor.moveToFirst()) {
					return returnDepartment;
				}else{
					cursor.moveToFirst();
					 do {
						 oneDepartment=new Department();
						 // Columns are looked up by name, so the SELECT list must keep these
						 // names. divText is selected but is not copied into the Department.
						 oneDepartment.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMP)));
						 oneDepartment.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DEPT)));
						 oneDepartment.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
						 returnDepartment.add(oneDepartment);

					 } while (cursor.moveToNext()); 

				}

			} catch (SQLException sqlError) {
				// On SQLException the list is still returned, holding whatever rows were read
				// before the error.
				sqlError.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return returnDepartment;
		
	 }
	
	
	
	
}
