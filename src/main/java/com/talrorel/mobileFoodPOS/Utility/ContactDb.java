/*
 * Stores contacts in a local SQLite table keyed by company, access and contact sequence, and
 * converts rows to and from Contact objects. A caller constructs it with a Context, calls open to
 * put a writable database in mDb, uses the query and write methods, then calls close. Address and
 * application lists are kept as Gson JSON text in single columns and rebuilt on read by
 * getContactFromCursor, which the row readers share. The status column carries sync state:
 * updateContactInfo sets it to an empty string, getUnsycnContacts selects exactly those rows, and
 * loadContactData writes P so reloaded rows stay out of that selection.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.Contact;
import com.talrorel.mobileFoodPOS.Object.ContactAddress;
import com.talrorel.mobileFoodPOS.Object.ContactApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ContactDb {

	private static final String LOG_TAG = "ContactDb";
	public static final String SQLITE_TABLE = "Contact";

	/**
	 * _id is declared integer PRIMARY KEY, so it is the SQLite rowid, and rows inserted without it
	 * receive a fresh id.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_ACCESS = "access";
	public static final String KEY_CONTACTSEQ = "contactSeq";
	public static final String KEY_FIRSTNAME = "firstName";
	public static final String KEY_MIDDLENAME = "middleName";
	public static final String KEY_LASTNAME = "lastName";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_FAX = "fax";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_ADDRTYPE = "addressType";
	public static final String KEY_JOBTITLE = "jobTitle";
	public static final String KEY_DEPARTMENT = "department";
	public static final String KEY_CONTACTMETHOD = "contactMethod";
	public static final String KEY_ADDRLIST = "addressList";
	public static final String KEY_APPLIST = "applicationList";
	public static final String KEY_STATUS = "status";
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

	/**
	 * Null until open runs; the methods that query or write use it without a null check, so open
	 * must come first.
	 */
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private MyDatabaseHelper mDbHelper;

	/**
	 * Columns other than _id have no declared type, so SQLite keeps whatever is bound, here text.
	 * The UNIQUE key on company, contactSeq and access is what makes INSERT OR REPLACE in
	 * addContact and loadContactData overwrite an existing contact instead of adding a second
	 * copy.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
			+ SQLITE_TABLE
			+ " ("
			+ KEY_ROWID
			+ " integer PRIMARY KEY,"
			+ KEY_CMP
			+ ","
			+ KEY_ACCESS
			+ ","
			+ KEY_CONTACTSEQ
			+ ","
			+ KEY_FIRSTNAME
			+ ","
			+ KEY_MIDDLENAME
			+ ","
			+ KEY_LASTNAME
			+ ","
			+ KEY_PHONE
			+ ","
			+ KEY_FAX
			+ ","
			+ KEY_EMAIL
			+ ","
			+ KEY_ADDRTYPE
			+ ","
			+ KEY_JOBTITLE
			+ ","
			+ KEY_DEPARTMENT
			+ ","
			+ KEY_CONTACTMETHOD
			+ ","
			+ KEY_ADDRLIST
			+ ","
			+ KEY_APPLIST
			+ ","
			+ KEY_STATUS
			+ ","
			+ KEY_TIMESTAMP
			+ ", "
			+ KEY_EXTRA1
			+ ","
			+ KEY_EXTRA2
			+ ","
			+ KEY_EXTRA3
			+ ","
			+ KEY_EXTRA4
			+ ","
			+ KEY_EXTRA5
			+ ","
			+ KEY_EXTRA6
			+ ","
			+ KEY_EXTRA7
			+ ","
			+ KEY_EXTRA8
			+ ","
			+ KEY_EXTRA9
			+ ","
			+ KEY_EXTRA10
			+ ", UNIQUE (" 
			+ KEY_CMP + "," + KEY_CONTACTSEQ + "," + KEY_ACCESS +  "));";
	
	public ContactDb(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Creates the table only if it is absent, so running it against an existing database leaves
	 * the rows in place.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops and recreates the table whatever the two version numbers are, so every stored contact
	 * is lost on any upgrade.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	/**
	 * Each call builds a new helper and replaces mDb; returning this lets construction and open be
	 * chained.
	 */
	public ContactDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Does nothing if open was never called, because mDbHelper is then still null.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * Deletes every row for all companies; returns false when the table was already empty, since
	 * delete then reports zero rows.
	 */
	public boolean deleteAllItem() {
		int doneDelete = 0;
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		return doneDelete > 0;
	}
	
	/**
	 * If any getter returns null, bindString throws IllegalArgumentException; the catch only logs
	 * it, so that contact is not stored and the caller is not told.
	 */
	public void addContact(Contact _contact) {
	    SQLiteStatement statement = null;
	    try {
	    	Gson gson = new Gson();
	    	// A null list serializes to the text null, which getContactFromCursor turns back into
	    	// a null list.
	    	String cAddressListJsonStr = gson.toJson(_contact.getAddressList());
	    	String cApplicationListJsonStr = gson.toJson(_contact.getApplicationList());
	    	
	    	Log.v(LOG_TAG, "INSERT OR REPLACE CONTACT " + _contact.getFirstName() + " " + cApplicationListJsonStr);
			// No _id is supplied, so a conflict on company, contactSeq and access deletes the old
			// row and inserts a new one with a new _id, and the extra columns come back as NULL.
			String sql = "INSERT OR REPLACE into "+SQLITE_TABLE+"("
															+KEY_CMP                   +","
															+KEY_ACCESS				   +","
															+KEY_CONTACTSEQ			   +","
															+KEY_FIRSTNAME			   +","
															+KEY_MIDDLENAME            +","
															+KEY_LASTNAME            +","
															+KEY_PHONE            	+","
															+KEY_FAX	            +","
															+KEY_EMAIL		        +","
															+KEY_ADDRTYPE	        +","
															+KEY_JOBTITLE	        +","
															+KEY_DEPARTMENT	    +","
															+KEY_CONTACTMETHOD	        +","
															+KEY_ADDRLIST	        +","
															+KEY_APPLIST	        +","
															+KEY_STATUS				+","
															+KEY_TIMESTAMP
														+")"
														+" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			statement = mDb.compileStatement(sql);
			statement.bindString(1, _contact.getCompany());
			statement.bindString(2, _contact.getAccess());
			statement.bindString(3, _contact.getContactSeq());
			statement.bindString(4, _contact.getFirstName());
			statement.bindString(5, _contact.getMiddleName());
			statement.bindString(6, _contact.getLastName());
			statement.bindString(7, _contact.getPhone());
			statement.bindString(8, _contact.getFax());
			statement.bindString(9, _contact.getEmail());
			statement.bindString(10, _contact.getAddressType());
			statement.bindString(11, _contact.getJobTitle());
			statement.bindString(12, _contact.getDepartment());
			statement.bindString(13, _contact.getContactMethod());
			statement.bindString(14, cAddressListJsonStr);
			statement.bindString(15, cApplicationListJsonStr);
			statement.bindString(16, _contact.getStatus());
			// The timestamp is the time of this insert, not a value taken from the contact.
			statement.bindString(17,S2kUtility.getCurrentTime());
			statement.execute();
	    } catch (Exception e) {
	        Log.w(LOG_TAG, e);
	    } finally {
	    	// Closing in finally releases the compiled statement even when binding or execution
	    	// threw.
	    	if (statement != null) {
	    		statement.close();
	    	}
	    }
	}
	
	/**
	 * Returns an open cursor that the caller must close. It is left on the first row when
	 * non-empty, which getContactList depends on because it reads the current row before moving.
	 */
	public Cursor getContacts(String _company, String _access) {
		String query = "SELECT "+KEY_ROWID + ", "+KEY_STATUS 
								+"," +KEY_CMP+ "," +KEY_ACCESS+ "," 
								+KEY_CONTACTSEQ+"," +KEY_FIRSTNAME+ "," +KEY_MIDDLENAME+ "," 
								+KEY_LASTNAME+ "," +KEY_PHONE+ "," +KEY_FAX
								+"," +KEY_EMAIL+ "," +KEY_ADDRTYPE + "," +KEY_JOBTITLE + "," +KEY_DEPARTMENT
								+"," +KEY_CONTACTMETHOD + "," +KEY_ADDRLIST +"," +KEY_APPLIST
								+" FROM "+SQLITE_TABLE +" WHERE " +KEY_CMP +"=? AND "+KEY_ACCESS+"=?" ;
		Log.v(LOG_TAG, "query = " + query);
		// String.valueOf turns a null company or access into the text null, so binding does not
		// fail on null input.
		Cursor result = mDb.rawQuery(query, new String[] { String.valueOf(_company), String.valueOf(_access) });
		if (result != null && result.getCount() > 0) {
			result.moveToFirst();
		}
		return result;
	}

	/**
	 * Finds the row by its three-part key, then loads it a second time by _id through
	 * getContactInfo. No match, or an SQLException, yields a new empty Contact.
	 */
	public Contact getContact(String _company, String _access, String _contactSeq) {
		Contact contact = new Contact();
		
		Cursor cursor = null;
		String query = "SELECT "+KEY_ROWID + ", "+KEY_STATUS 
								+"," +KEY_CMP+ "," +KEY_ACCESS+ "," 
								+KEY_CONTACTSEQ+"," +KEY_FIRSTNAME+ "," +KEY_MIDDLENAME+ "," 
								+KEY_LASTNAME+ "," +KEY_PHONE+ "," +KEY_FAX
								+"," +KEY_EMAIL+ "," +KEY_ADDRTYPE + "," +KEY_JOBTITLE + "," +KEY_DEPARTMENT
								+"," +KEY_CONTACTMETHOD + "," +KEY_ADDRLIST +"," +KEY_APPLIST
								+" FROM "+SQLITE_TABLE +" WHERE " +KEY_CMP +"=? AND "+KEY_ACCESS+"=? AND "+KEY_CONTACTSEQ+"=?";
		Log.v(LOG_TAG, "query = " + query);
		try {
			cursor = mDb.rawQuery(query, new String[] { String.valueOf(_company), String.valueOf(_access), String.valueOf(_contactSeq) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				contact =  getContactInfo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROWID)));
			}
		} catch (SQLException e) {
			// a failed query yields an empty contact
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return contact;
	}
	
	/**
	 * Expects a cursor already on its first row, as getContacts leaves it; a fresh cursor still
	 * before its first row makes the first read throw. It reads rows until moveToNext fails and
	 * leaves the cursor open at the end for the caller to close. A null or empty cursor gives an
	 * empty list.
	 */
	public ArrayList<Contact> getContactList(Cursor _contactCursor) {
		ArrayList<Contact> lResult = new ArrayList<Contact>();
		if (_contactCursor != null && _contactCursor.getCount() != 0) {
			do{
				lResult.add(getContactFromCursor(_contactCursor));
			} while (_contactCursor.moveToNext());
		} 
		return lResult;
	}
	
	/**
	 * Looks the row up by _id and returns a new empty Contact when nothing matches or the query
	 * throws SQLException, which is printed.
	 */
	public Contact getContactInfo(String _id) {
		Contact contact = new Contact();

		Cursor cursor = null;
		String query = "SELECT "+KEY_ROWID + ", "+KEY_STATUS 
								+"," +KEY_CMP+ "," +KEY_ACCESS+ "," 
								+KEY_CONTACTSEQ+"," +KEY_FIRSTNAME+ "," +KEY_MIDDLENAME+ "," 
								+KEY_LASTNAME+ "," +KEY_PHONE+ "," +KEY_FAX
								+"," +KEY_EMAIL+ "," +KEY_ADDRTYPE + "," +KEY_JOBTITLE + "," +KEY_DEPARTMENT
								+"," +KEY_CONTACTMETHOD + "," +KEY_ADDRLIST +"," +KEY_APPLIST
								+" FROM "+SQLITE_TABLE +" WHERE " +KEY_ROWID +"=?";
		Log.v(LOG_TAG, "query = " + query);
		try {
			cursor = mDb.rawQuery(query, new String[] { String.valueOf(_id) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				contact =  getContactFromCursor(cursor);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return contact;
	}
	
	/**
	 * Reads only the current row and does not move the cursor. Every named column must be in the
	 * projection, or getColumnIndexOrThrow throws IllegalArgumentException; the SELECTs that feed
	 * this method here all include them.
	 */
	public Contact getContactFromCursor(Cursor _cursor) {
		Contact contact = new Contact();
		
		contact.setRowId(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_ROWID)));
		contact.setStatus(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_STATUS)));
		contact.setCompany(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_CMP)));
		contact.setAccess(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_ACCESS)));
		contact.setContactSeq(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_CONTACTSEQ)));
		contact.setFirstName(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_FIRSTNAME)));
		contact.setMiddleName(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_MIDDLENAME)));
		contact.setLastName(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_LASTNAME)));
		contact.setPhone(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_PHONE)));
		contact.setFax(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_FAX)));
		contact.setEmail(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_EMAIL)));
		contact.setAddressType(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_ADDRTYPE)));
		contact.setJobTitle(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_JOBTITLE)));
		contact.setDepartment(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_DEPARTMENT)));
		contact.setContactMethod(_cursor.getString(_cursor.getColumnIndexOrThrow(KEY_CONTACTMETHOD)));
		
		Gson gson = new Gson();
		
		String cAddressListJsonStr = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_ADDRLIST));
		// The anonymous TypeToken keeps the ArrayList<ContactAddress> element type that erasure
		// would drop, so Gson builds ContactAddress objects instead of generic maps. A NULL column
		// gives a null string, for which fromJson returns null.
		Type fooType = new TypeToken<ArrayList<ContactAddress>>() {}.getType();
    	ArrayList<ContactAddress> fooList = gson.fromJson(cAddressListJsonStr, fooType);
    	contact.setAddressList(fooList);	
    	
    	
    	String cApplicationListJsonStr = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_APPLIST));
    	Log.v(LOG_TAG, "cApplicationListJsonStr = " + cApplicationListJsonStr);
    	// Same approach for the application list; the log line above shows the raw JSON before
    	// parsing.
    	Type applicaitonListType = new TypeToken<ArrayList<ContactApplication>>() {}.getType();
    	ArrayList<ContactApplication> applicationList = gson.fromJson(cApplicationListJsonStr, applicaitonListType);
    	contact.setApplicationList(applicationList);	 
    	
		return contact;
	}
	
	/**
	 * Overwrites the editable fields of one row chosen by _id and resets status to an empty
	 * string, which puts the row into getUnsycnContacts. Company, access, contactSeq, fax and
	 * timeStamp keep their old values. Each value goes through String.valueOf, so a null field is
	 * stored as the text null.
	 */
	public void updateContactInfo(String _contactId, Contact _contact) {
    	Gson gson = new Gson();
    	String cAddressListJsonStr = gson.toJson(_contact.getAddressList());
    	String cApplicationListJsonStr = gson.toJson(_contact.getApplicationList());
		// Status is written as a literal, not a placeholder, so email is the eleventh bound value
		// and the id the twelfth; any added column must keep this string and the argument array
		// below in the same order.
		String query = "UPDATE "+SQLITE_TABLE +" SET "+KEY_FIRSTNAME+"=?"+
													","+KEY_MIDDLENAME+"=?"+
													","+KEY_LASTNAME+"=?"+
													","+KEY_PHONE+"=?"+
													","+KEY_ADDRTYPE+"=?"+
													","+KEY_JOBTITLE+"=?"+
													","+KEY_DEPARTMENT+"=?"+
													","+KEY_CONTACTMETHOD+"=?"+
													","+KEY_ADDRLIST+"=?"+
													","+KEY_APPLIST+"=?"+
													","+KEY_STATUS+"='', "+
													KEY_EMAIL+"=?"+
				 				  	" WHERE " + KEY_ROWID + "=?";
		Log.v(LOG_TAG, "query = " + query);
		mDb.execSQL(query, new Object[] {
				String.valueOf(_contact.getFirstName()),
				String.valueOf(_contact.getMiddleName()),
				String.valueOf(_contact.getLastName()),
				String.valueOf(_contact.getPhone()),
				String.valueOf(_contact.getAddressType()),
				String.valueOf(_contact.getJobTitle()),
				String.valueOf(_contact.getDepartment()),
				String.valueOf(_contact.getContactMethod()),
				cAddressListJsonStr,
				cApplicationListJsonStr,
				String.valueOf(_contact.getEmail()),
				String.valueOf(_contactId) });
	}
	
	/**
	 * Selects rows whose status is exactly the empty string; a NULL status does not match. Each
	 * row becomes a Contact, the cursor is closed, and an empty result gives an empty list.
	 */
	public ArrayList<Contact> getUnsycnContacts(){
		ArrayList<Contact> records = new ArrayList<Contact>();
	    String query = "SELECT " +
	    					KEY_ROWID + "," +
	    					KEY_STATUS + "," +
	    					KEY_CMP + "," +
	    					KEY_CONTACTSEQ + "," +
	    					KEY_ACCESS + "," +
							KEY_FIRSTNAME + "," +
							KEY_MIDDLENAME + "," +
							KEY_LASTNAME + "," +
							KEY_PHONE + "," +
							KEY_FAX + "," +
							KEY_EMAIL + "," +
							KEY_ADDRTYPE + "," +
							KEY_JOBTITLE + "," +
							KEY_DEPARTMENT + "," +
							KEY_CONTACTMETHOD + "," +
							KEY_ADDRLIST + "," +
							KEY_APPLIST +
						" FROM " +
						SQLITE_TABLE + " WHERE " +
						KEY_STATUS + "=" + "''";
	    Log.v(LOG_TAG, "query = " + query);
        Cursor cursor = mDb.rawQuery(query, null);
        // moveToFirst returns false on an empty result, which skips the do-while that would
        // otherwise read a row that does not exist.
        if (cursor != null && cursor.moveToFirst()) {
            do {
				records.add(getContactFromCursor(cursor));
            } while (cursor.moveToNext());
        } 
        if (cursor != null) {
            cursor.close();
        }
        
        return records;
	}
	
	/**
	 * Replaces every contact of one company and access with the given list. The delete runs first,
	 * then each contact is inserted in its own transaction, so a contact that fails, for example
	 * through a null field making bindString throw, is logged and rolled back while the others are
	 * still stored. Status is set to P and timeStamp is not written.
	 */
	public void loadContactData(String _company, String _access, ArrayList<Contact> _contactList){
    	String deleteQuery = "DELETE FROM "+SQLITE_TABLE+" where "+KEY_CMP
									+"=? AND "+KEY_ACCESS+"=?";
    	mDb.execSQL(deleteQuery, new Object[] { String.valueOf(_company), String.valueOf(_access) });
    	
    	for(Contact eachContact : _contactList) {
    		Gson gson = new Gson();
        	String cAddressListJsonStr = gson.toJson(eachContact.getAddressList());
        	String cApplicationListJsonStr = gson.toJson(eachContact.getApplicationList());
        	
    		SQLiteStatement statement = null;
    		try {
                // Success is marked only after execute, so endTransaction in finally commits this
                // one insert or rolls it back.
                mDb.beginTransaction();
    			String sql = "INSERT OR REPLACE into "+SQLITE_TABLE+"("
													+KEY_CMP                 +","
													+KEY_ACCESS				 +","
													+KEY_CONTACTSEQ			 +","
													+KEY_FIRSTNAME			 +","
													+KEY_MIDDLENAME          +","
													+KEY_LASTNAME            +","
													+KEY_PHONE            	 +","
													+KEY_FAX	             +","
													+KEY_EMAIL		         +","
													+KEY_ADDRTYPE	         +","
													+KEY_JOBTITLE	         +","
													+KEY_DEPARTMENT	         +","
													+KEY_CONTACTMETHOD	     +","
													+KEY_ADDRLIST	         +","
													+KEY_APPLIST	         +","
													+KEY_STATUS				 
												+")"
												+" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				statement = mDb.compileStatement(sql);
				statement.bindString(1, eachContact.getCompany());
				statement.bindString(2, eachContact.getAccess());
				statement.bindString(3, eachContact.getContactSeq());
				statement.bindString(4, eachContact.getFirstName());
				statement.bindString(5, eachContact.getMiddleName());
				statement.bindString(6, eachContact.getLastName());
				statement.bindString(7, eachContact.getPhone());
				statement.bindString(8, eachContact.getFax());
				statement.bindString(9, eachContact.getEmail());
				statement.bindString(10, eachContact.getAddressType());
				statement.bindString(11, eachContact.getJobTitle());
				statement.bindString(12, eachContact.getDepartment());
				statement.bindString(13, eachContact.getContactMethod());
				statement.bindString(14, cAddressListJsonStr);
				statement.bindString(15, cApplicationListJsonStr);
				// P keeps reloaded rows out of getUnsycnContacts, which selects only the empty
				// status.
				statement.bindString(16, "P");
				
				statement.execute();
				mDb.setTransactionSuccessful();
	    	} catch (Exception e) {
	    		Log.w(LOG_TAG, e);
	    	} finally{
	    		if (statement != null) {
	    			statement.close();
	    		}
	    		mDb.endTransaction();
	    	}
    	}
    }
	
	/**
	 * Deletes one company and access group and leaves other groups alone; unlike deleteAllItem it
	 * returns no count or flag.
	 */
	public void deleteContactRecord(String _company, String _access) {
		String query = "DELETE FROM "+SQLITE_TABLE+" WHERE "+ KEY_CMP +"=? AND "+KEY_ACCESS+"=? ";
		mDb.execSQL(query, new Object[] { String.valueOf(_company), String.valueOf(_access) });
	}
	
	/**
	 * Removes a single row by _id; an id that matches nothing deletes nothing and raises no error.
	 */
	public void deleteContactRecordWithId(String _id) {
		String query = "DELETE FROM "+SQLITE_TABLE+" WHERE "+ KEY_ROWID +"=?";
		mDb.execSQL(query, new Object[] { String.valueOf(_id) });
	}
}
