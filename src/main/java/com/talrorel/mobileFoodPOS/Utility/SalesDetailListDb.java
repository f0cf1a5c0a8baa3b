/*
 * Keeps sales-detail lines in one SQLite table, fills it from a streamed JSON sync reply and reads
 * them back as purchase history for a company, customer, ship-to and item. open() must run before
 * any instance method, because mDb is set only there. loadBulkData binds each array element into a
 * reused INSERT OR REPLACE statement inside a single transaction and writes sync state to
 * MyPreferences. The table's index is not built by onCreate; loadBulkData builds it after a full
 * reload. The lot list is stored as JSON text and parsed back when history is read.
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
import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.Object.InventoryLots;
import com.talrorel.mobileFoodPOS.Object.ShoppingList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SalesDetailListDb {
	private static final String LOG_TAG = "SalesDetailListDb";
	private MyPreferences myPreferences;
	
	public static final String SQLITE_TABLE = "SalesDetailList";
	public static final String SQLITE_INDEX1 = "SalesDetailListIndex";
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_CUST = "customer";
	public static final String KEY_SHIPTO = "shipTo";
	public static final String KEY_ITEM = "item";
	public static final String KEY_INVDATE = "invoiceDate";
	public static final String KEY_LASTSALEPRICE = "lastSaleprice";
	public static final String KEY_LINEDISCOUNT = "lineDiscount";
	public static final String KEY_LINEPRICE = "linePrice";
	public static final String KEY_SOLDQTY = "soldQty";
    public static final String KEY_SOLDUOM = "soldUom";
    public static final String KEY_ORDER = "orderNo";
    public static final String KEY_BACKORD = "backOrd";
    public static final String KEY_LINE = "line";
    public static final String KEY_INVOICE = "invoice";
    public static final String KEY_PRICECODE = "priceCode";
    public static final String KEY_RETURNQTY = "returnQty";
    public static final String KEY_LOTLIST = "lotList";
    public static final String KEY_PRODUCTDOCID = "productDocId";
    public static final String KEY_PCUOM = "pcUOM";
    public static final String KEY_PRICEPCUOM = "pricePcUom";
    public static final String KEY_TOTALCATCHWEIGHT = "totalCatchWeight";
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
	 
	/**
	 * Columns with no declared type keep whatever value type is bound. The UNIQUE key on company,
	 * orderNo, backOrd and line makes INSERT OR REPLACE delete a matching row and insert a new one
	 * with a fresh _id.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
					KEY_ROWID + " integer PRIMARY KEY autoincrement," +
					KEY_CMP + "," +
					KEY_CUST + "," +
					KEY_SHIPTO + "," +
					KEY_ITEM + "," +
					KEY_INVDATE + " INTEGER," +
					KEY_LASTSALEPRICE +" REAL ," +
					KEY_LINEDISCOUNT +" REAL ," +
					KEY_LINEPRICE +" REAL ," +
					KEY_SOLDQTY + "," +
					KEY_SOLDUOM + "," +
					KEY_ORDER + "," +
					KEY_BACKORD + "," +
					KEY_LINE + "," +
					KEY_INVOICE + "," +
					KEY_PRICECODE + "," +
					KEY_RETURNQTY + "," +
					KEY_LOTLIST + "," +
					KEY_PRODUCTDOCID + "," +
					KEY_PCUOM + "," +
					KEY_PRICEPCUOM + " REAL ," +
					KEY_TOTALCATCHWEIGHT + " REAL ," +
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
					KEY_EXTRA10 + ", " +
					
					"UNIQUE (" +KEY_CMP + "," +KEY_ORDER + "," + KEY_BACKORD +"," + KEY_LINE +"));";

 
	/**
	 * Plain CREATE INDEX fails if the index already exists, so it runs only after deleteAllItems
	 * has dropped it.
	 */
	private static final String DATABASE_INDEX1 = "CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE + " (" +
					KEY_CMP +" ASC" +","+
					KEY_CUST +" ASC" +","+
					KEY_SHIPTO +" ASC" +","+
					KEY_ITEM +" ASC" +","+
					KEY_INVDATE +" ASC" +","+
					KEY_LASTSALEPRICE +" ASC" +","+
					KEY_LINEDISCOUNT+" ASC" +","+
					KEY_LINEPRICE+" ASC" +","+
					KEY_SOLDQTY+" ASC" +","+
					KEY_SOLDUOM +" ASC);";
	
	
	private MyDatabaseHelper1 mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	
	/**
	 * Does not touch the database; call open() before the other instance methods.
	 */
	public SalesDetailListDb(Context ctx){
		this.mCtx = ctx;
		myPreferences = new MyPreferences(mCtx);
	}
	
	/**
	 * Creates only the table, not SQLITE_INDEX1.
	 */
	public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);

        db.execSQL(DATABASE_CREATE);
    }

	/**
	 * Drops the index and table, so every stored row is lost on any version change.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
 
        db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }
	
	/**
	 * Builds a new helper on each call; getWritableDatabase can throw SQLException.
	 */
	public SalesDetailListDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper1(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
	
	/**
	 * Closes the helper but leaves mDb set, so instance methods must not be called until open()
	 * runs again.
	 */
	public void close() {
		if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

	/**
	 * Does the same reset as onUpgrade on the open connection and always returns true. The index
	 * stays missing until loadBulkData rebuilds it.
	 */
	public boolean deleteAllItems() {
		mDb.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
		mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(mDb);
		return true;
	}

	/**
	 * Reads one JSON object from the stream and ignores keys it does not know. Returns "login" as
	 * soon as success is false, and "true" once the whole object reads without an IOException.
	 * Otherwise it returns the last value set before the error: "" or "True".
	 */
	public String loadBulkData(JsonReader reader) {

		String success = "";
		Gson gson = new Gson();
		ShoppingList itemList;
		// Counts array elements started, including one whose parse fails, and is reported to the
		// sync-history service.
		int syncTimes = 0;
		boolean deleteDb = false;

		// The 22 placeholders follow the column order bound below as indexes 1 to 22. _id and the
		// extra columns are left out, so SQLite assigns _id and the extras stay null.
		SQLiteStatement stmt =  mDb.compileStatement("INSERT OR REPLACE into "+SalesDetailListDb.SQLITE_TABLE+ 
        		"("+KEY_CMP+","+KEY_CUST+","+KEY_SHIPTO+","+KEY_ITEM+","+
        		KEY_INVDATE+","+KEY_LASTSALEPRICE+","+KEY_LINEDISCOUNT+","+KEY_LINEPRICE+","+
        		KEY_SOLDQTY+","+KEY_SOLDUOM+","+KEY_ORDER+","+KEY_BACKORD+","+KEY_LINE+","+
        		KEY_INVOICE+","+KEY_PRICECODE+","+KEY_RETURNQTY+","+KEY_LOTLIST+","+KEY_PRODUCTDOCID+","+
				KEY_PCUOM +","+KEY_PRICEPCUOM+","+KEY_TOTALCATCHWEIGHT+", "+
        		KEY_TIMESTAMP+") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		try{
			reader.beginObject();
		    while (reader.hasNext()) {
		      String name = reader.nextName();
		      if(name.equals("success")){
		    	  if(!reader.nextBoolean()){
		    		  success = "login";
		    		  // Returns before the reader is closed; the finally block still closes stmt.
		    		  return success;
		    	  }
		      }else if(name.equals("syncDate")){
		    	  // A syncDate of 0 wipes the table at the moment the key is read, so rows already
		    	  // inserted from an earlier salesDetailList key in the same object are lost too.
		    	  if(reader.nextLong()==0){
		    		  deleteAllItems();
		    		  deleteDb = true;
		    	  }	  
		      }
		      else if(name.equals("salesDetailList")){
		    	  reader.beginArray();
		    	  // All rows are committed together. If the stream fails before
		    	  // setTransactionSuccessful, endTransaction in finally rolls back every row from
		    	  // this array.
		    	  mDb.beginTransaction();
		          while (reader.hasNext()) {
		  			++syncTimes;
		  			// Gson reads exactly one element from the shared reader and leaves it at the
		  			// next element.
		  			itemList = gson.fromJson(reader, ShoppingList.class);
		  			
		  			// bindString throws IllegalArgumentException on a null field. That is not an
		  			// IOException, so it leaves the method after finally rolls back.
		  			stmt.bindString(1, itemList.getCompany());
		  			stmt.bindString(2, itemList.getCustomer());
		  			stmt.bindString(3, itemList.getShipTo());
		  			stmt.bindString(4, itemList.getItem());
		  			stmt.bindLong(5, itemList.getInvoiceDate());
		  			stmt.bindDouble(6, itemList.getLastSaleprice());
		  			stmt.bindDouble(7, itemList.getLineDiscount());
		  			stmt.bindDouble(8, itemList.getLinePrice());
		  			stmt.bindString(9, itemList.getSoldQty());
		  			stmt.bindString(10, itemList.getSoldUom());
		  			stmt.bindString(11, itemList.getOrder());
		  			stmt.bindString(12, itemList.getBackOrder());
		  			stmt.bindString(13, itemList.getLine());
		  			stmt.bindString(14, itemList.getInvoice());
		  			stmt.bindString(15, itemList.getPriceCode());
		  			stmt.bindString(16, itemList.getReturnQty());
		  			// Stored as JSON text; getPurchaseHistory parses it back with a TypeToken.
		  			stmt.bindString(17, gson.toJson(itemList.getLotList()));
		  			stmt.bindString(18, itemList.getDocid());
					stmt.bindString(19, itemList.getPcUOM());
					stmt.bindDouble(20, itemList.getPricePcUOM());
					stmt.bindDouble(21, itemList.getTotalCatchWeight());
		  			stmt.bindString(22, S2kUtility.getCurrentTime());
		  		    
		  			// All 22 indexes are rebound on each pass, so no value carries over from the
		  			// previous element.
		  			stmt.execute();
		          }
		          // Only marks the transaction; the commit happens in endTransaction in finally,
		          // even if endArray then throws.
		          mDb.setTransactionSuccessful();
		          
		          reader.endArray();
		          success = "True";
		          Log.v(LOG_TAG, "Done loading data.");
		          S2kUtility.startWriteSyncHistoryService("SalesDetailList", "End", syncTimes, false, mCtx);
		      }else if(name.equals("startTime")){
	    			  String startTime = reader.nextString();
	    			  myPreferences.setSyncSalesHistoryServerDate(startTime);
		      }else if(name.equals("done")){
	    			  myPreferences.setDoneSyncSalesHistory(reader.nextBoolean());	  
		      	  }
			  else{
			    	// Unknown keys must be skipped to keep the reader positioned at the next name.
			    	reader.skipValue();
		      }
		    }
		   
		    reader.endObject();
		    reader.close();
		    // Replaces "True" with "true" once the whole object has been consumed.
		    success = "true";
		    Log.v(LOG_TAG, "Done");
		    
		}catch (IOException e) {
			// Records the failure in preferences and logs an "Error" history entry with the count
			// read so far.
			myPreferences.setSalesHistorySyncSuccess(false);
			S2kUtility.startWriteSyncHistoryService("SalesDetailList", "Error", syncTimes, false, mCtx);
		     e.printStackTrace();
		}finally{
			// The transaction exists only if a salesDetailList key was reached, so endTransaction
			// is guarded.
			if (mDb.inTransaction())
				mDb.endTransaction();
			stmt.close();
			// The index is rebuilt only after a full sync dropped the table
			if(deleteDb)
				mDb.execSQL(DATABASE_INDEX1);
		}
		return success;
	}
	
	
	/**
	 * The arguments are passed as company, customerId, shipTo, productId to match the placeholder
	 * order, not the parameter order. Rows come newest invoice first.
	 */
	public ArrayList<ShoppingList> getPurchaseHistory(String company, String customerId, String productId,String shipTo) {
		String query = "Select * from "+ SalesDetailListDb.SQLITE_TABLE +
		" where company = ? and customer = ? and shipTo= ? and item = ? order by invoiceDate DESC";
		
		Log.v(LOG_TAG, query);
		ArrayList <ShoppingList> itemList = new ArrayList <ShoppingList>();
		Cursor mCursor = null;
		try {
			mCursor = mDb.rawQuery(query, new String[]{company, customerId, shipTo, productId});
			if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			// Walks the cursor by count, so a result of 3 rows calls moveToNext three times and
			// stops.
			for(int i=0; i<mCursor.getCount(); i++){
				ShoppingList itemObj = new ShoppingList();
				itemObj.setOrder(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ORDER)));
				itemObj.setBackOrder(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BACKORD)));
				itemObj.setSoldQty(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SOLDQTY)));
				itemObj.setLastSaleprice(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_LASTSALEPRICE)));
				itemObj.setSoldUom(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SOLDUOM)));
				itemObj.setLineDiscount(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_LINEDISCOUNT)));
				itemObj.setLinePrice(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_LINEPRICE)));
				itemObj.setLine(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_LINE)));
				// invoiceDate was written with bindLong but is read back as an int.
				itemObj.setInvoiceDate(mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_INVDATE)));
				itemObj.setInvoice(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INVOICE)));
				itemObj.setReturnQty(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_RETURNQTY)));
				itemObj.setPcUOM(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PCUOM)));
				itemObj.setPricePcUOM(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_PRICEPCUOM)));
				itemObj.setTotalCatchWeight(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_TOTALCATCHWEIGHT)));

				String lotListStr = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_LOTLIST));
				ArrayList<InventoryLots> lotList = new ArrayList<InventoryLots>();
				// An empty string leaves an empty list; any other text is parsed as the JSON
				// written at bind index 17.
				if (!lotListStr.isEmpty())
					lotList = new Gson().fromJson(lotListStr, new TypeToken<List<InventoryLots>>(){}.getType());
				itemObj.setLotList(lotList);

				itemList.add(itemObj);
				
				mCursor.moveToNext();
			}
		}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mCursor != null && !mCursor.isClosed()) mCursor.close();
		}	
		return itemList;
	}

	/**
	 * Fills only soldQty and returnQty from the first matching row. With no ORDER BY, which row
	 * comes first is not defined. With no match it returns an empty ShoppingList, never null.
	 */
	public ShoppingList getShoppingListObjectInfo(String company, String customerId, String shipTo, String productId){
		ShoppingList itemObj = new ShoppingList();
		String query = "SELECT * FROM " + SQLITE_TABLE +  " WHERE " +
				KEY_CMP + "=?" + " and " +
				KEY_CUST + "=?" + " and " +
				KEY_SHIPTO + "=?" + " and " +
				KEY_ITEM + "=?";
		Cursor mCursor = null;
		try{
			mCursor = mDb.rawQuery(query, new String[]{company, customerId, shipTo, productId});
			if( mCursor != null && mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				itemObj.setSoldQty(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SOLDQTY)));
				itemObj.setReturnQty(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_RETURNQTY)));
				
			}
		} catch  (Exception e){
			e.printStackTrace();
		} finally {
			if(mCursor != null && !mCursor.isClosed()) mCursor.close();
		}	 
		return itemObj;
	}
	
}
