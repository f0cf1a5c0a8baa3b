/*
 * Shows, read only, the order lines stored in InvalidItemDb for the current account, keyed by its
 * company, customer and shipto from MyPreferences. The database is opened in onCreate before the
 * list is read and closed in onDestroy. The "next" menu action deletes the stored lines for that
 * account and closes the screen. Rows reuse the item_row layout with the cart controls hidden.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.InvalidItemDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InvalidItemActivity extends BaseActivity {
	private static final String LOG_TAG = "InvalidItemActivity";

    private MyPreferences myPre;
    private Account account;

	private InvalidItemDb myInvalidItemDb;

	private RecyclerView invalidItemListView;
	/**
	 * The same list instance is handed to the adapter, so displayInvalidItemList refills it in
	 * place and the adapter sees the new rows without its reference being replaced.
	 */
	private List<OrderDetail> invalidItemList = new ArrayList<>();

	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invalid_item);

		getActionBar().setDisplayHomeAsUpEnabled(true);

        myPre = new MyPreferences(this);
        account = myPre.getAccount();

		// Order matters: the database must be open before the query in displayInvalidItemList, and
		// viewSetup must come first so that mAdapter exists to be notified.
		openDatabase();
		viewSetup();
		displayInvalidItemList();
	}

	@Override
	protected void onDestroy() {
		closeDatabase();
		super.onDestroy();
	}

	private void openDatabase() {
		myInvalidItemDb = new InvalidItemDb(getBaseContext());
		myInvalidItemDb.open();
	}

	private void closeDatabase() {
		// Guards against onDestroy running when the database was never assigned.
		if(myInvalidItemDb != null)
			myInvalidItemDb.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.invalid_items, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}else if (id == R.id.next) {
			// Deletes every stored line for the account's company, customer and shipto, then
			// finishes. This branch falls through to super.onOptionsItemSelected instead of
			// returning true.
			myInvalidItemDb.deleteItem(account.getCompany(), account.getCustomer(), account.getShipto());
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void viewSetup() {
		invalidItemListView = (RecyclerView) findViewById(R.id.productList);

		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		invalidItemListView.setHasFixedSize(true);
		invalidItemListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(this);
		invalidItemListView.setLayoutManager(mLayoutManager);

		// specify an adapter
		mAdapter = new MyAdapter(this, invalidItemList);
		invalidItemListView.setAdapter(mAdapter);
	}

	private void displayInvalidItemList() {

		// Reads the stored lines for the same account triple that the "next" action deletes.
		List<OrderDetail> curInvalidItem = myInvalidItemDb.getInValidItemList(account.getCompany(), account.getCustomer(), account.getShipto());

		// Clears and refills in place rather than assigning a new list, so the adapter keeps the
		// shared instance.
		invalidItemList.clear();
		invalidItemList.addAll(curInvalidItem);
		mAdapter.notifyDataSetChanged();
	}


	/**
	 * Inner class, so its ViewHolder can use the activity's members. Rows are filled by
	 * ViewHolder.fillContent instead of in onBindViewHolder itself.
	 */
	class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
		private Context mContext;
		private List<OrderDetail> invalidItems;

		public MyAdapter(Context context, List<OrderDetail> itemList) {
			this.mContext = context;
			this.invalidItems = itemList;

		}

		public void setInvalidItems(ArrayList<OrderDetail> itemList) {
			this.invalidItems = itemList;
		}

		// Create new views (invoked by the layout manager)
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// create a new view
			View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);

			ViewHolder vh = new ViewHolder(layout);
			return vh;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// - get element from your dataset at this position
			// - replace the contents of the view with that element

			holder.fillContent(mContext, this, position);

			// Shows the row of even position in different color
			if (position % 2 == 0) {
				holder.itemView.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				holder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
			}

		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			return invalidItems.size();
		}

		public List<OrderDetail> getItems() {
			return invalidItems;
		}

		public OrderDetail getItem(int position) {
			if (!isPositionValid(position))
				return null;

			return invalidItems.get(position);
		}

		private boolean isPositionValid(int position) {
			return position >= 0 && position < invalidItems.size();
		}

		// Provide a reference to the views for each data item
		// Complex data items may need more than one view per item, and
		// you provide access to all the views for a data item in a view holder
		class ViewHolder extends RecyclerView.ViewHolder {
			private View layout;

			private ImageView itemImage;
			private TextView desc1, desc2;
			private TextView price;
			
			private TextView errorMsg;

			private TextView itemNumber;
			private TextView qty, availQty, boQty;
			private TextView cartDesc;
			private ImageView pickupIcon;
			private ImageButton plusBtn, minusBtn;

			public ViewHolder(View layout) {
				super(layout);
				this.layout = layout;

				itemImage = (ImageView) layout.findViewById(R.id.itemImage);
				desc1 = (TextView) layout.findViewById(R.id.desc1);
				desc2 = (TextView) layout.findViewById(R.id.desc2);
				price = (TextView) layout.findViewById(R.id.price);
				
				errorMsg = (TextView) layout.findViewById(R.id.errorMsg);

				itemNumber = (TextView) layout.findViewById(R.id.itemNumber);
				qty = (TextView) layout.findViewById(R.id.qty);
				availQty = (TextView) layout.findViewById(R.id.availQty);
				boQty = (TextView) layout.findViewById(R.id.boQty);
				cartDesc = (TextView) layout.findViewById(R.id.cartDesc);

				pickupIcon = (ImageView) layout.findViewById(R.id.pickupIcon);
				plusBtn = (ImageButton) layout.findViewById(R.id.plusBtn);
				minusBtn = (ImageButton) layout.findViewById(R.id.minusBtn);

				// The quantity buttons, cart text and pickup icon are hidden once at creation,
				// because this screen only displays lines.
				plusBtn.setVisibility(View.INVISIBLE);
				minusBtn.setVisibility(View.INVISIBLE);
				cartDesc.setVisibility(View.INVISIBLE);
				pickupIcon.setVisibility(View.INVISIBLE);
			}

			public void fillContent(Context mContext, MyAdapter myAdapter, int position) {
				// getItem returns null for a position outside the list. The layout manager only
				// binds positions below getItemCount.
				final OrderDetail item = myAdapter.getItem(position);

				// A new MyPreferences is built on every bind, so the formats and currency reflect
				// the current settings each time a row is shown.
				MyPreferences myPre = new MyPreferences(mContext);
				DecimalFormat qtyFormat = myPre.getQtyFormat();
				DecimalFormat priceFormat = myPre.getPriceFormat();
				DecimalFormat priceExtFormat = myPre.getPriceExtFormat();
				String currency = myPre.getCurrency();


				itemNumber.setText(item.getItemNumber());
				// The customer's own item number, when not blank, replaces the internal item
				// number in the display.
				if (!item.getCustomerItemNo().trim().isEmpty()) {
					itemNumber.setText(item.getCustomerItemNo());
				}

				desc1.setText(item.getDesc1());
				desc2.setText(item.getDesc2());

				// load item image
				String itemImageURL = myPre.getAppPreference().getImageURL() + item.getItemNumber() + myPre.getAppPreference().getSmallImageSuffix();
				// The placeholder is set first, so a recycled row does not keep the previous
				// item's image while the new one loads.
				itemImage.setImageResource(R.drawable.no_image);
				if (myPre.getAppPreference().getAllowItemImageLoad()) {
					ImageLoader.getInstance().displayImage(itemImageURL, itemImage);
				} else {
					// When image loading is off, the image view is removed from the layout instead
					// of showing the placeholder.
					itemImage.setVisibility(View.GONE);
				}

				// setup items color
				itemNumber.setTextColor(S2kUtility.getItemNumberTextColor(mContext, "A"));

				// hide back order quantity and error message
				boQty.setVisibility(View.INVISIBLE);
				// The back-order quantity and error message are hidden on every bind.
				errorMsg.setVisibility(View.INVISIBLE);

				qty.setText(qtyFormat.format(item.getShipQuantity()));

				// An override price wins when its flag is set. For example, with price 5.00,
				// override 4.50 and the flag true, the text is the currency, then 4.50 in
				// priceFormat, then "/" and the UOM.
				double itemPrice = item.getOverridePriceFlag()? item.getOverridePrice() : item.getPrice();
				price.setText(currency + priceFormat.format(itemPrice) + "/" + item.getUom());

				// The line total always uses the base price, not the override. For example, 5.00 ×
				// 3 gives 15 in priceExtFormat, written into cartDesc, which stays invisible on
				// these rows.
				double linePrice = item.getPrice() * item.getQuantity();
				cartDesc.setText("Total " + currency + priceExtFormat.format(linePrice));


				// Overwrites the ship-quantity text set above, so the ordered quantity is what
				// appears.
				qty.setText(qtyFormat.format(item.getQuantity()));
				availQty.setTextColor(S2kUtility.getAvailQtyTextColor(mContext, item.getAvailability()));
				// The availability text depends on the display-inventory setting and is formatted
				// with the quantity format. Its colour is chosen from the same availability value.
				availQty.setText(S2kUtility.getAvailQtyText(item.getAvailability(), myPre.getDisplayInventory(), qtyFormat));

				// Records the bound position on the row, as the other adapters in this package do
				// for their click handling.
				itemView.setTag(position);

				// Shows the row of even position in different color
				if (position % 2 == 0) {
					itemView.setBackgroundColor(Color.rgb(247, 248, 253));
				} else {
					itemView.setBackgroundColor(Color.rgb(255, 255, 255));
				}
			}

		}


	}


}
