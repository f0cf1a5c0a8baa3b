/*
 * Shows how many rows and the last sync time for each local table that belongs to one download
 * category, chosen by the "syncType" extra. onCreate runs three steps in a fixed order: build the
 * category's table filter and the label map, then read the database into a list of summaries, then
 * hand that list to the adapter. The adapter reads the label map when it binds each row. The five
 * table arrays at the bottom are the only source for both the filter and the labels.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.Object.DataSyncSummary;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The category name also becomes the screen title and selects which database S2kUtility opens.
 */
public class DataDownloadDetailActivity extends BaseActivity {

	private static final String LOG_TAG = "DataDownloadDetail";

	/**
	 * These values are compared case-insensitively against the "syncType" extra to pick a table
	 * array.
	 */
	private static final String MASTER_DATA = "Master", PRODUCT_DATA = "Products",
			INVENTORY_DATA = "Inventory", PRICING_DATA = "Pricing",
			SALES_DATA = "Sales History";

	private String syncType;
	/**
	 * Holds at most one entry, keyed by the exact syncType string, so the later lookup with that
	 * same string finds it.
	 */
	private Map<String, Set<String>> syncTypeTableMap;
	/**
	 * Maps every known table name to its display label across all five categories, whichever
	 * category is shown.
	 */
	private Map<String, String> tableNameDescMap;
	private RecyclerView summaryRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private ArrayList<DataSyncSummary> dataSyncSummaryList;
	private MyPreferences myPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_download_detail);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		myPre = new MyPreferences(this);
		Bundle bundle = getIntent().getExtras();
		syncType = bundle.getString("syncType", "");
		setTitle(syncType);

		// Must come before prepareListData, which reads syncTypeTableMap to filter tables.
		prepareListConfigureData();

		// Must come before viewSetup, because the adapter keeps a reference to the list built
		// here.
		prepareListData();

		viewSetup();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses column 0 of the matching category array as the table filter, so "Inventory" gives
	 * {"Inventory", "Location"}.
	 */
	private void prepareListConfigureData() {
		syncTypeTableMap = new HashMap<String, Set<String>>();
		if (syncType.equalsIgnoreCase(MASTER_DATA)) {
			Set<String> masterDataTableSet = new HashSet<String>();
			for (String str[] : MASTER_DATA_TABLES) {
				masterDataTableSet.add(str[0]);
			}
			syncTypeTableMap.put(syncType, masterDataTableSet);
		} else if (syncType.equalsIgnoreCase(PRODUCT_DATA)) {
			Set<String> productDataTableSet = new HashSet<String>();
			for (String str[] : PRODUCT_DATA_TABLES) {
				productDataTableSet.add(str[0]);
			}
			syncTypeTableMap.put(syncType, productDataTableSet);
		} else if (syncType.equalsIgnoreCase(INVENTORY_DATA)) {
			Set<String> invDataTableSet = new HashSet<String>();
			for (String str[] : INVENTORY_DATA_TABLES) {
				invDataTableSet.add(str[0]);
			}
			syncTypeTableMap.put(syncType, invDataTableSet);
		} else if (syncType.equalsIgnoreCase(PRICING_DATA)) {
			Set<String> priceDataTableSet = new HashSet<String>();
			for (String str[] : PRICE_DATA_TABLES) {
				priceDataTableSet.add(str[0]);
			}
			syncTypeTableMap.put(syncType, priceDataTableSet);
		} else if (syncType.equalsIgnoreCase(SALES_DATA)) {
			Set<String> salesDataTableSet = new HashSet<String>();
			for (String str[] : SALES_DATA_TABLES) {
				salesDataTableSet.add(str[0]);
			}
			syncTypeTableMap.put(syncType, salesDataTableSet);
		}
		tableNameDescMap = new HashMap<String, String>();
		for (String str[] : MASTER_DATA_TABLES) {
			tableNameDescMap.put(str[0], str[1]);
		}
		for (String str[] : PRODUCT_DATA_TABLES) {
			tableNameDescMap.put(str[0], str[1]);
		}
		for (String str[] : INVENTORY_DATA_TABLES) {
			tableNameDescMap.put(str[0], str[1]);
		}
		for (String str[] : PRICE_DATA_TABLES) {
			tableNameDescMap.put(str[0], str[1]);
		}
		for (String str[] : SALES_DATA_TABLES) {
			tableNameDescMap.put(str[0], str[1]);
		}
	}

	/**
	 * If the database helper returns null, the list stays empty and the screen shows no rows.
	 * Otherwise each table in the database is kept only if it is in the category's filter. For
	 * example, with "Inventory", a "Product" table is skipped. Rows follow the order that
	 * getAllTableNames returns.
	 */
	private void prepareListData() {
		SQLiteDatabase db = S2kUtility.getDataBaseHelper(this, syncType);
		dataSyncSummaryList = new ArrayList<DataSyncSummary>();
		if (db != null) {
			ArrayList<String> tableNames = S2kUtility.getAllTableNames(db);
			Set<String> tableNameFilter = syncTypeTableMap.get(syncType);
			for (String tableName : tableNames) {
				if (!tableNameFilter.contains(tableName)) {
					continue;
				}
				String ts = S2kUtility.getLastTimeStamp(db, tableName);
				long count = S2kUtility.getTotalCount(db, tableName);
				// The table name is passed twice, and the adapter later replaces it with a label
				// from tableNameDescMap.
				DataSyncSummary dataSyncSummary = new DataSyncSummary(
						tableName, tableName, ts, count, syncType);
				dataSyncSummaryList.add(dataSyncSummary);
			}
			// The summaries hold only copied values, so the database can be closed before the list
			// is shown.
			db.close();
		}
	}

	private void viewSetup() {
		summaryRecyclerView = (RecyclerView) findViewById(R.id.summaryList);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
		summaryRecyclerView.setLayoutManager(mLayoutManager);
		summaryRecyclerView.setHasFixedSize(true);
		summaryRecyclerView.addItemDecoration(new DividerItemDecoration(this,
				LinearLayoutManager.VERTICAL));
		mAdapter = new MyAdapter(dataSyncSummaryList);
		summaryRecyclerView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds one row per DataSyncSummary. It shares the summary list with the activity and reads
	 * tableNameDescMap from the outer activity.
	 */
	class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
		private ArrayList<DataSyncSummary> summaries;

		public MyAdapter(ArrayList<DataSyncSummary> summaries) {
			this.summaries = summaries;
		}

		@Override
		public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			RelativeLayout v = (RelativeLayout) LayoutInflater.from(
					parent.getContext()).inflate(
					R.layout.data_download_detail_row, parent, false);
			ViewHolder vh = new ViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			DataSyncSummary dataSyncSummary = summaries.get(position);
			String tableName = dataSyncSummary.getTableName();
			// Falls back to the raw table name when no array lists that table.
			if (tableNameDescMap.containsKey(tableName)) {
				holder.tableName.setText(tableNameDescMap.get(tableName));
			} else {
				holder.tableName.setText(tableName);
			}
			holder.rowsCount.setText(String.valueOf(dataSyncSummary.getTotalCount()));
			// Turns the stored timestamp pattern into a readable date, for example into the form
			// "Mar 5, 2020 02:30 PM".
			String syncDateStr = S2kUtility.convertDateWithFormat(
					dataSyncSummary.getTimeStamp(),
					"yyyyMMdd.HH:mm:ss.SSSZ", "MMM d, yyyy hh:mm aaa");
			holder.syncDate.setText(syncDateStr);
			holder.itemView.setTag(position);
			// Alternates backgrounds: rows 0, 2, 4 get the light blue-grey tint and odd rows stay
			// white.
			if (position % 2 == 0) {
				holder.itemView
						.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				holder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
			}
		}

		@Override
		public int getItemCount() {
			return summaries.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			private TextView tableName, rowsCount, syncDate;

			public ViewHolder(View v) {
				super(v);
				tableName = (TextView) v.findViewById(R.id.tableName);
				rowsCount = (TextView) v.findViewById(R.id.rowsCount);
				syncDate = (TextView) v.findViewById(R.id.syncDate);
			}
		}
	}

	/**
	 * Each entry is {SQLite table name, label shown in the list}, and column 0 must match the
	 * table name in the database exactly.
	 */
	private static final String[][] MASTER_DATA_TABLES = new String[][] {
			{ "Account", "Customer's and Shipto's" }, { "Bid", "Bid List" } };

	private static final String[][] PRODUCT_DATA_TABLES = new String[][] {
			{ "Product", "Products" },
			{ "DepartmentOffline", "Departments" },
			{ "OrderGuide", "OrderGuide" },
			{ "ItemMessage", "Product Messages" },
			{ "ProductRestriction", "Products Restrictions" },
			{ "ProductUPCList", "UPC Information" }};

	private static final String[][] INVENTORY_DATA_TABLES = new String[][] {
			{ "Inventory", "Product Inventory" },
			{ "Location", "Inventory Locations" } };

	private static final String[][] PRICE_DATA_TABLES = new String[][] {
			{ "PriceList", "Price Matrix File" },
			{ "PromoPrice", "Promotional Price By Item" },
			{ "PromoDivPrice", "Division Promo Price" },
			{ "CustPrice", "Price By Item" },
			{ "CustDivPrice", "Price By Division/Class" } };

	private static final String[][] SALES_DATA_TABLES = new String[][] { { "SalesDetailList", "Sales Detail" } };
}
