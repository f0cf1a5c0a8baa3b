/*
 * Shows an item's number and descriptions above a list of per-location inventory rows. onCreate
 * reads the order-detail JSON and an inventory-list JSON from the intent extras and parses them
 * with Gson, then finds the views, fills the header and attaches the adapter in that order, each
 * step using fields the previous one set. The inner adapter binds each InventoryInfo to a row with
 * location code, location name and on-hand quantity, reading the activity's preferences and
 * quantity pattern. Tapping the item image opens ItemImageActivity with the order-detail JSON
 * exactly as it arrived.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.InventoryInfo;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProductInventoryActivity extends BaseActivity {
	private final static String LOG_TAG = "ProductInventory";
	/**
	 * Request code used when starting the image screen.
	 */
	private static final int ITEM_IMAGE = 1;
	/**
	 * Kept as the raw received string so the image screen gets the same JSON without reserialising
	 * orderDetail.
	 */
	private String orderDetailJson = "";
	private OrderDetail orderDetail;
	private ImageView itemImage;
	private TextView itemNo, desc1, desc2;
	private RecyclerView inventoryInfoRecyclerView;
	private MyAdapter mAdapter;
	private ArrayList<InventoryInfo> inventoryInfoList;
	private MyPreferences myPre;
	private DecimalFormat qtyFormat;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_inventory);
        getActionBar().setDisplayHomeAsUpEnabled(true);
		myPre = new MyPreferences(this);
		qtyFormat = myPre.getQtyFormat();

		Bundle bundle = getIntent().getExtras();
		orderDetailJson = bundle.getString("orderDetailJson", "");
		String inventoryListJson = bundle.getString("inventoryListJson", "");
        try{
			Gson gson = new Gson();
			orderDetail = gson.fromJson(orderDetailJson, OrderDetail.class);
			// TypeToken captures the generic ArrayList<InventoryInfo> type, which a class literal
			// cannot express because of erasure, so Gson builds InventoryInfo elements rather than
			// generic maps.
			Type inventoryInfoListType = new TypeToken<ArrayList<InventoryInfo>>(){}.getType();
			inventoryInfoList = gson.fromJson(inventoryListJson, inventoryInfoListType);
		}catch(JsonSyntaxException e){
	        e.printStackTrace();
        }

		// Order matters: the views must be found before the two display methods write into them.
		viewSetup();
		displayProductInfo();
		displayInventoryInfoList();

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		    default:
		    	return super.onOptionsItemSelected(item);
		}
	}

    private void viewSetup() {
		itemImage = (ImageView) findViewById(R.id.itemImage);
		itemNo = (TextView) findViewById(R.id.itemNo);
		desc1 = (TextView) findViewById(R.id.desc1);
		desc2 = (TextView) findViewById(R.id.desc2);
		inventoryInfoRecyclerView = (RecyclerView) findViewById(R.id.inventoryList);
	}


	private void displayProductInfo() {
		itemNo.setText(orderDetail.getItemNumber());
		// A non-blank customer item number replaces the internal one set just above; a value such
		// as "  " trims to empty and the internal number stays. getCustomerItemNo must not return
		// null.
		if(!orderDetail.getCustomerItemNo().trim().isEmpty()){
			itemNo.setText(orderDetail.getCustomerItemNo());
		}
		desc1.setText(orderDetail.getDesc1());
		desc2.setText(orderDetail.getDesc2());

	}

	private void displayInventoryInfoList(){
		// Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
		// change.
		inventoryInfoRecyclerView.setHasFixedSize(true);
		inventoryInfoRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
		inventoryInfoRecyclerView.setLayoutManager(mLayoutManager);
		// The adapter holds the same list reference parsed in onCreate, not a copy.
		mAdapter = new MyAdapter(this, inventoryInfoList);
		inventoryInfoRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * An inner, non-static class so binding can read the activity's myPre and qtyFormat directly.
	 */
	class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{
        private Context mContext;
        private ArrayList<InventoryInfo> inventoryInfoList;

        public MyAdapter(Context context, ArrayList<InventoryInfo> inventoryInfoList){
	           this.mContext = context;
                this.inventoryInfoList = inventoryInfoList;
            }

            // Create new views (invoked by the layout manager)
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.inventory_info_row, parent, false);
                return new ViewHolder(view);
            }

            // Replace the contents of a view (invoked by the layout manager)
            @Override
            public void onBindViewHolder(ViewHolder holder, final int position) {
                final InventoryInfo inventoryInfo = inventoryInfoList.get(position);
                holder.location.setText(inventoryInfo.getLocation());
                holder.desc.setText(inventoryInfo.getLocationName());
                // On-hand quantity drives both the text, shaped by the display-inventory
                // preference and quantity pattern, and the text colour.
                holder.availQty.setText(S2kUtility.getAvailQtyText(inventoryInfo.getOnhand(), myPre.getDisplayInventory(), qtyFormat));
                holder.availQty.setTextColor(S2kUtility.getAvailQtyTextColor(mContext,inventoryInfo.getOnhand()));
                // Alternating rows: even positions (0, 2, 4) get a pale blue-grey tint, odd ones
                // white; both branches set a colour so a recycled row never keeps the previous
                // shade.
                if (position % 2 == 0) {
                    holder.itemView.setBackgroundColor(Color.rgb(247, 248, 253));
                } else {
                    holder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
                }

            }

            // Return the size of your dataset (invoked by the layout manager)
            @Override
            public int getItemCount() {
                return inventoryInfoList.size();
            }

            /**
             * Return the view items.
             */
            public ArrayList<InventoryInfo> getItems() {
            	return inventoryInfoList;
            }

            /**
             * A convenience method to get an item specified by the position.
             *
             * @param position The specified position.
             * @return The item.
             */
            public InventoryInfo getItem(int position) {
                // Returns null instead of throwing for a position outside 0..size-1, such as -1 or
                // size itself.
                if (!isPositionValid(position)) {
                    return null;
                } else {
                	return inventoryInfoList.get(position);
                }
            }

            /**
             * Check if a position is valid.
             *
             * @param position The position to be checked for validity.
             * @return true if the position is valid, false otherwise.
             */
            private boolean isPositionValid(int position) {
                return position >= 0 && position < inventoryInfoList.size();
            }

            // Provide a reference to the views for each data item
            class ViewHolder extends RecyclerView.ViewHolder {
				private TextView location, desc, availQty;
                /**
                 * The inflated row root; the lookups below search only within it.
                 */
                private View layout;

			public ViewHolder(View inflatedView) {
                    super(inflatedView);
                    layout = inflatedView;
                    location = (TextView)layout.findViewById(R.id.location);
                    desc = (TextView)layout.findViewById(R.id.desc);
                    availQty = (TextView)layout.findViewById(R.id.availQty);
                }
            }
        }

	/**
	 * Dispatches on the clicked view's id; only the item image id acts, any other id falls through
	 * to the empty default.
	 */
	public void checkBtnClick(View v) {
        switch (v.getId()) {
          case R.id.itemImage:
        	  gotoItemImageActivity();
            break;
          default:
        }
	}

	private void gotoItemImageActivity() {
		String imageURL = S2kUtility.getImageURL(orderDetail, myPre, false);
		Intent intent = new Intent(this, ItemImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", imageURL);
		// Forwards the original JSON string, so the image screen sees the detail exactly as this
		// screen received it.
		bundle.putString("orderDetailJson", orderDetailJson);
		intent.putExtras(bundle);
		startActivityForResult(intent, ITEM_IMAGE);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
