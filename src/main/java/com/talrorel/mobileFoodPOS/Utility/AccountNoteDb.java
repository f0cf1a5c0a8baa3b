/*
 * Keeps customer account notes, downloaded or entered on the device, in an SQLite FTS4 virtual
 * table, with the status column marking what stage each row is in. Bulk loads stream a JSON
 * response, store every note with status S and record progress and outcome through S2kUtility and
 * MyPreferences. Rows with status A are read as unsynced and can be switched to P by docid; P rows
 * are later deleted in one sweep. Reads narrow to one company and customer with FTS MATCH terms
 * and may add a prefix search over the comment text. An instance needs open() before use and
 * close() after.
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
import com.talrorel.mobileFoodPOS.Object.AccountNote;

import java.util.ArrayList;

//use sqlite fts4 full text search
public class AccountNoteDb {

	/**
	 * docid is the FTS table's implicit row id, not a declared column; it is read to identify
	 * unsynced notes and used to target their status update.
	 */
	public static final String KEY_DOCID = "docid";
	public static final String KEY_STATUS = "status";
	public static final String KEY_CMP = "company";
	public static final String KEY_CUST = "customer";
	public static final String KEY_COMMENT = "comment"; //(this column is used as search string )
	public static final String KEY_DATE = "date";
	public static final String KEY_TIME = "time";
	public static final String KEY_USERID = "userId";
	public static final String KEY_NOTEID = "noteId";
	public static final String KEY_RECORDTYPE = "recordType";
	public static final String KEY_SEARCH = "search";
	public static final String KEY_TIMESTAMP = "timeStamp";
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

	public static final String FTS_VIRTUAL_TABLE = "AccountNote";
	private static final String LOG_TAG = "AccountNoteDb";


	private static final String DATABASE_CREATE =
		    "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE +
		    " USING fts4(" +
		    KEY_STATUS + ", " +
		    KEY_CMP + ", " +
		    KEY_CUST + ", " +
		    KEY_COMMENT + ", " +
		    KEY_DATE + ", " +
		    KEY_TIME + ", " +
		    KEY_USERID + ", " +
		    KEY_NOTEID + ", " +
		    KEY_RECORDTYPE + ", " +
		    KEY_SEARCH+ ", " +
		    KEY_TIMESTAMP + ", " +
		    KEY_EXTRA1 + ", " +
		    KEY_EXTRA2 + ", " +
		    KEY_EXTRA3 + ", " +
		    KEY_EXTRA4 + ", " +
		    KEY_EXTRA5 + ", " +
		    KEY_EXTRA6 + ", " +
		    KEY_EXTRA7 + ", " +
		    KEY_EXTRA8 + ", " +
		    KEY_EXTRA9 + ", " +
		    KEY_EXTRA10 +
		    ")";

	private SQLiteDatabase mDb;
	private final Context mCtx;
	private  MyDatabaseHelper mDbHelper;
	/**
	 * Receives the sync outcome flag and the server start time written by loadBulkData.
	 */
	private MyPreferences myPre;
	
	public AccountNoteDb(Context ctx)
	{
		this.mCtx = ctx;
		myPre = new MyPreferences(mCtx);
	}
	
	public static void onCreate(SQLiteDatabase db) 
	{
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

	/**
	 * Dropping the table also discards notes still marked A, so anything not yet sent is lost on
	 * upgrade.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) 
	{
        Log.v(LOG_TAG,"Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");      
        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(db);
    }
	
	
	/**
     * Opens a writable database through the shared helper.
     */
	public AccountNoteDb open() throws SQLException 
	{		
	    	mDbHelper = new MyDatabaseHelper(mCtx);
	    	mDb = mDbHelper.getWritableDatabase();
	    	return this;		
    }
    public void close() 
    {		
        if (mDbHelper != null) {			
			mDbHelper.close();
		}
    }   
    
    /**
     * Removes every row whatever its status; the result is false whatever the count, which is only
     * logged.
     */
    public boolean deleteAllItems() {
	
		int results = mDb.delete(FTS_VIRTUAL_TABLE,null,null);	
		Log.v(LOG_TAG, "delete  table " + FTS_VIRTUAL_TABLE+" "+Integer.toString(results));
		return false;
	}
    
    
    /**
     * Reads the response as a stream, handling top-level keys in whatever order they arrive and
     * skipping unknown ones. Returns "true" on a full read, "login" when success is false, and ""
     * after any exception.
     */
    public String loadBulkData(JsonReader response)
    {
    	String result="";
    	Gson gson = new Gson();
    	 	
    	 String sql = "INSERT OR REPLACE into "+ FTS_VIRTUAL_TABLE+ "(" +
    			 KEY_STATUS + ", " +
    			 KEY_CMP + ", " +
    			 KEY_CUST + ", " +
    			 KEY_COMMENT + ", " +
    			 KEY_DATE + ", " +
    			 KEY_TIME + ", " +
    			 KEY_USERID + ", " +
    			 KEY_NOTEID + ", " +
    			 KEY_RECORDTYPE + ", " +
    			 KEY_SEARCH + ","+
    			 KEY_TIMESTAMP+
    			 ") VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    			
    	 SQLiteStatement statement = mDb.compileStatement(sql);
    	 int notecount = 0;
    	 try {
				Log.v(LOG_TAG, "Start"); 
				response.beginObject(); 
				while (response.hasNext()) {
					
					String tempkey = response.nextName();					
					if (tempkey.equals("success")) {
						boolean isSuccess = response.nextBoolean();
						// The break leaves later names unread, so endObject below throws when more
						// keys follow; the catch then logs an error and clears the success flag,
						// but result stays "login" because the catch does not overwrite it.
						if (!isSuccess) {
							// stop reading the response when the server rejects the session
							result =  "login"; 
							break;
						}
					} else if(tempkey.equals("syncDate")) {
						long syncDate =  response.nextLong();
						// Zero wipes every stored note, but only rows already present; notes
						// inserted earlier in this same response survive only if this key comes
						// before accountNotesList.
						if (syncDate==0) {							
							deleteAllItems();
						}
					}
					else if(tempkey.equals("accountNotesList")) {
						// The start record always carries a count of zero, since nothing from this
						// array has been read yet.
						S2kUtility.startWriteSyncHistoryService("AccountNote", "Start", notecount, false, mCtx);	
						response.beginArray();
						// One transaction covers the whole array; an exception while reading or
						// binding a note rolls back every note of the array, and the Error record
						// then reports how many notes were counted so far.
						mDb.beginTransaction();	
						try {
						while (response.hasNext()) {
							notecount++;
							// Gson reads exactly one array element from the stream and leaves the
							// reader at the next one.
							AccountNote accountNote = gson.fromJson(response, AccountNote.class);
							String searchString = accountNote.getComment() ;
							// Downloaded notes are stamped S; getMaxNoteId looks only at S rows
							// and resetSyncedNotes turns them into P.
							statement.bindString(1, "S");
							statement.bindString(2, accountNote.getCompany());
							statement.bindString(3, accountNote.getCustomer());
							statement.bindString(4, accountNote.getComment());
							statement.bindString(5, accountNote.getDate());
							statement.bindString(6, accountNote.getTime());
							statement.bindString(7, accountNote.getUser());
							statement.bindString(8, accountNote.getNotesId());
							statement.bindString(9, accountNote.getRecordType());
							statement.bindString(10, searchString);
							// Only bulk loads set the timestamp; notes from addAccountNote leave
							// this column empty.
							statement.bindString(11,S2kUtility.getCurrentTime());
							
							
							statement.executeInsert();
						}	
						mDb.setTransactionSuccessful();
						} finally {
							mDb.endTransaction();
						}
						response.endArray();
						
						S2kUtility.startWriteSyncHistoryService("AccountNote", "End", notecount, false, mCtx);
						
						// Set after each notes array is committed, before the rest of the object
						// is read, so a later failure changes it back to false in the catch.
						myPre.setAccountNotesSyncSuccess(true);
						
					} else if(tempkey.equals("startTime")) {
						String startTime = response.nextString();
						myPre.setSyncAccountNotesServerDate(startTime);
						
					} else {
						response.skipValue(); 
					}
				}			
				response.endObject();
				response.close();
				// Keeps a "login" result from being turned into success after the object is closed
				// without error.
				if (!"login".equals(result)) {
					result = "true";
				}
				Log.v(LOG_TAG, "Done");				
			}
			catch (Exception e) 
			{									
				Log.w(LOG_TAG, e);		
				S2kUtility.startWriteSyncHistoryService("AccountNote", "Error", notecount, false, mCtx);
				
				myPre.setAccountNotesSyncSuccess(false);
			} finally {
				statement.close();
			} 
		 
    	
    	return result;
    }
    
    /**
     * True when at least one row has status A; any exception is printed and the answer falls back
     * to false.
     */
    public boolean isUnsynedNotesExist(){
    	
    	Cursor cursor = null;
    	boolean result = false;
		try {		
			// The default FTS tokenizer folds ASCII case, so a status stored as "a" also matches
			// this term.
			String sql = "SELECT * FROM " + FTS_VIRTUAL_TABLE + " WHERE "+FTS_VIRTUAL_TABLE+" MATCH '"+KEY_STATUS+":A'";
			cursor = mDb.rawQuery(sql, null);
			if (cursor != null && cursor.getCount()>0) {				
				result = true;
			}
		} catch (Exception e) {			
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
			return result; 	
    }
    
    /**
     * Returns an empty list when nothing matches or when an SQLException is thrown; other
     * exceptions propagate after the cursor is closed.
     */
    public ArrayList<AccountNote> getUnsyncedAccountNotes()
    {
    	 ArrayList<AccountNote> accountNoteList = new ArrayList<AccountNote>();
			
		Cursor cursor = null;
		try {		
			String sql = "SELECT docid,"+
					KEY_STATUS +"," +
		   			 KEY_CMP +"," +
		   			 KEY_CUST +"," +
		   			 KEY_COMMENT +"," +
		   			 KEY_DATE +"," +
		   			 KEY_TIME +"," +
		   			 KEY_USERID +"," +
		   			 KEY_RECORDTYPE +" FROM "+FTS_VIRTUAL_TABLE +  " WHERE "+FTS_VIRTUAL_TABLE+" MATCH '"+KEY_STATUS+":A'";		
			cursor = mDb.rawQuery(sql, null);
			if (cursor != null && cursor.getCount()>0) {
				 cursor.moveToFirst();
				 do{
					 AccountNote note = new AccountNote();
					 
					 // The docid is kept as text so updateSyncedNotesStatus can bind it straight
					 // back into its WHERE clause.
					 note.setRowId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID)));
					 note.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
					 note.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMP)));
					 note.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUST)));
					 note.setComment(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMMENT)));
					 note.setDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATE)));
					 note.setTime(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME)));
					 note.setUser(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USERID)));
					 note.setRecordType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_RECORDTYPE)));
					 
					 accountNoteList.add(note);
				 }while(cursor.moveToNext());
			 }
		} catch (SQLException e) {			
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
    	
    	return accountNoteList;
    }
    
    /**
     * Relies on getAccountNotesCursor having already moved a non-empty cursor to its first row,
     * which is why the loop starts reading without moving first.
     */
    public ArrayList<AccountNote> getAccountNotesList(String company,String customer,String searchText)
	{
		 ArrayList<AccountNote> accountNoteList = new ArrayList<AccountNote>();
		
		 Cursor cursor = getAccountNotesCursor(company,customer,searchText);
		 AccountNote accountNote;
		 			
		 if (cursor != null && cursor.getCount()!=0){
			 
			 do{
				 accountNote = getAccountNote(cursor);			 
				 accountNoteList.add(accountNote);
			 }while(cursor.moveToNext());
		 }
		 if (cursor != null) {
			 cursor.close();
		 }
		return accountNoteList;
	}    
    
    /**
     * Returns an open cursor the caller must close, already on its first row when not empty.
     * Example: company "01", customer "500" and search "pay" give the match "company:01
     * customer:500 search:pay*". Rows are ordered by the date text, then the time text, both
     * descending as strings.
     */
    public Cursor getAccountNotesCursor(String company,String customer,String searchText)
	{
		 String searchString="";
		 // A null searchText throws here. Double quotes are dropped, as an unbalanced one makes
		 // the match malformed.
		 searchText = searchText.replace("\"", "");
		 if (!searchText.trim().isEmpty()) {		 
			 searchString = " "+KEY_SEARCH+":"+ searchText.trim()+"*";
		 }
		 String match = KEY_CMP+":"+company+" "+
				 KEY_CUST+":"+customer +
				 searchString;
		 String sql = "SELECT * FROM " + FTS_VIRTUAL_TABLE + 
				 " WHERE "+FTS_VIRTUAL_TABLE+" MATCH ? "
				 + "ORDER BY "+ KEY_DATE +" DESC ,"+KEY_TIME+" DESC ";
		 Log.v(LOG_TAG, "query = "+ sql);
		
		 Cursor cursor = mDb.rawQuery(sql, new String[] { match });
		 if (cursor != null && cursor.getCount()>0){
			 cursor.moveToFirst();
		 }
		return cursor;
	}
    
    /**
     * Reads the cursor's current row without moving it; the row id is not read, so the returned
     * note has none set.
     */
    public AccountNote getAccountNote(Cursor cursor){
    	
    	AccountNote accountNote = new AccountNote();
		 					
		 accountNote.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
		 accountNote.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMP)));
		 accountNote.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUST)));
		 accountNote.setComment(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMMENT)));
		 accountNote.setDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATE)));
		 accountNote.setTime(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME)));
		 accountNote.setUser(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USERID)));
		 accountNote.setRecordType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_RECORDTYPE)));	 
		 
    	
    	return accountNote;
    }
    
    /**
     * Returns "0" when the customer has no S rows. The cast orders ids numerically: with ids "9"
     * and "10" this picks "10", whereas a text sort would pick "9".
     */
    public String getMaxNoteId(String company, String customer){
		String maxNoteId = "0";
	
		String sql = "SELECT "+KEY_NOTEID+" FROM "+ FTS_VIRTUAL_TABLE+" WHERE "+FTS_VIRTUAL_TABLE+" MATCH ? "
				+ "ORDER BY CAST("+KEY_NOTEID+" AS INTEGER) DESC ";
		String match = " "+ KEY_CMP+":"+company+" "+KEY_CUST+":"+customer+" "+KEY_STATUS+":S";
		Log.v(LOG_TAG, "query = "+ sql);
		
		Cursor cursor = mDb.rawQuery(sql, new String[] { match });
		if (cursor != null && cursor.getCount()>0) {
			cursor.moveToFirst();
			maxNoteId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTEID));
			 
		 }
		if (cursor != null) {
			cursor.close();
		}
		Log.v(LOG_TAG, "max note id = "+ maxNoteId);
		
		return maxNoteId;	
	}
    
	/**
	 * The status comes from the caller rather than being fixed; an SQLException is printed and
	 * swallowed, so a failed insert is silent to the caller.
	 */
	public void addAccountNote(AccountNote accountNote){	
		
			try {
				String sql = "INSERT OR REPLACE into "+ FTS_VIRTUAL_TABLE+ "(" +
		    			 KEY_STATUS + ", " +
		    			 KEY_CMP + ", " +
		    			 KEY_CUST + ", " +
		    			 KEY_COMMENT + ", " +
		    			 KEY_DATE + ", " +
		    			 KEY_TIME + ", " +
		    			 KEY_USERID + ", " +
		    			 KEY_NOTEID + ", " +
		    			 KEY_RECORDTYPE + ", " +
		    			 KEY_SEARCH + 
		    			 ") VALUES (?,?,?,?,?,?,?,?,?,?)";
		    	 SQLiteStatement statement = mDb.compileStatement(sql);
		    	 String searchString = accountNote.getComment();
		    	 statement.bindString(1, accountNote.getStatus());
				 statement.bindString(2, accountNote.getCompany());
				 statement.bindString(3, accountNote.getCustomer());
				 statement.bindString(4, accountNote.getComment());
				 statement.bindString(5, accountNote.getDate());
				 statement.bindString(6, accountNote.getTime());
				 statement.bindString(7, accountNote.getUser());
				 statement.bindString(8, accountNote.getNotesId());
				 statement.bindString(9, accountNote.getRecordType());
				 statement.bindString(10, searchString);
				 
				 // The inner finally closes the statement even when the insert throws, before the
				 // outer catch sees the error.
				 try {
					 statement.executeInsert();
				 } finally {
					 statement.close();
				 }
			} catch (SQLException e) {			
				e.printStackTrace();
			}
		 
	}
	
	
	/**
	 * Runs one UPDATE per note with no surrounding transaction, so an exception partway leaves
	 * earlier notes already marked P; an empty list changes nothing.
	 */
	public void updateSyncedNotesStatus(ArrayList<AccountNote> accountNoteList)
	{
		 final String updateSql = "UPDATE "+FTS_VIRTUAL_TABLE+" SET "+KEY_STATUS+"='P' WHERE docid=?";
		
		for(final AccountNote note: accountNoteList)
		{
			Log.v(LOG_TAG,updateSql + " " + note.getRowId());
			mDb.execSQL(updateSql, new Object[] { note.getRowId() });
		}
	}
	
	public void deleteProcessedNotes()
	{
		// Compares status exactly instead of matching it, and removes P rows of every company and
		// customer at once.
		String sql = "DELETE FROM "+FTS_VIRTUAL_TABLE+" WHERE "+KEY_STATUS+"='P'";
		Log.v(LOG_TAG,sql);
		mDb.execSQL(sql);
	}
	
	/**
	 * Turns one customer's downloaded rows into P, so the next deleteProcessedNotes removes them
	 * and getMaxNoteId returns "0" for that customer until new S rows are loaded.
	 */
	public void resetSyncedNotes(String company, String customer)
	{
		final String sql = "UPDATE "+FTS_VIRTUAL_TABLE+" SET "+KEY_STATUS+"='P' WHERE "+
				KEY_CMP+"=? AND " + KEY_CUST+"=? AND "+
				KEY_STATUS+"='S'";
		
		Log.v(LOG_TAG,sql);
		mDb.execSQL(sql, new Object[] { company, customer });
	}
	
}
