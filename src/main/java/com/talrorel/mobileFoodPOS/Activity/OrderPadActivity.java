/*
 * The activity lets a user enter or scan an item with a quantity, writes it into the locally
 * stored shopping cart, and shows the cart lines in a RecyclerView. Online, the item is looked up
 * through a GetProductPricing request sent to MyWebService, and the answer comes back as a
 * broadcast handled by MyRequestReceiver. Offline, ProductDb and S2kUtility price the item
 * locally. The waitForResponse flag is set when a request is sent and cleared by the receiver or
 * by onResume; while it is set, new searches and cart navigation are ignored. Quantity changes
 * from the row buttons, the stock alert screen and the product detail screen are written to
 * OrderDetailDb, and the affected row is then reloaded from it.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.ErrorMessage;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.BulkAsyncTask;
import com.talrorel.mobileFoodPOS.Utility.InputFilterMinMax;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.ProductDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen whose rows, editor actions and broadcast receiver all read and write the same
 * orderDetailList and the two open databases.
 */
public class OrderPadActivity extends BaseActivity implements
		OrderDetailRecyclerViewAdapter.CustomItemClickListener, TextView.OnEditorActionListener {
	private static final String LOG_TAG = "OrderPadActivity";

	/**
	 * A new receiver is created on each onResume, and onPause unregisters that same instance, so
	 * broadcasts are handled only while the screen is in the foreground.
	 */
	private MyRequestReceiver myReceiver;
	/**
	 * Broadcast action filled from the serviceResponse string resource in onResume; it stays empty
	 * before the first resume.
	 */
	private String PROCESS_RESPONSE = "";
	/**
	 * True from sending a pricing request until any broadcast arrives or the screen resumes;
	 * searchProduct and the cart menu items do nothing while it is true.
	 */
	private boolean waitForResponse = false;

	private MyPreferences myPre;
	private OrderDetailDb myOrderDetailDb;
	private ProductDb myProductDb;
	/**
	 * Read once in onCreate; displayShoppingList and the pricing request use this cached copy,
	 * while the cart icon and offline pricing read the account from preferences again.
	 */
	private Account myAccount = null;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private final static int SHOPPING_CART      = 1;
	private final static int STOCK_ALERT        = 2;
	private final static int PRODUCT_DETAIL     = 3;
	private final static int ITEM_IMAGE         = 4;

	/**
	 * Backing list of the adapter; row positions from clicks and activity results index into it,
	 * and displayShoppingList refills this same object in place.
	 */
	private ArrayList<OrderDetail> orderDetailList = new ArrayList<>();
	private RecyclerView shoppingListView;
	private OrderDetailRecyclerViewAdapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;

	private EditText qtyEditText;
	private TextView message;
	private EditText itemEditTextSearch;

    MenuItem action_shoppingCart_menuItem;
    MenuItem action_emptyCart_menuItem;
	/**
	 * Set once onCreateOptionsMenu has stored the menu items, so onResume does not call
	 * setShoppingCartIcon while those fields are still null on the first start.
	 */
	private Boolean menuSetupDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pad);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		myPre = new MyPreferences(this);
		myAccount = myPre.getAccount();

		// Must run before onResume, which reads the cart from myOrderDetailDb.
		openDatabases();

		// Set up custom action bar
		S2kUtility.actionBarSetup(this, myPre.getCurrentOnlineStatus());

		viewSetup();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PROCESS_RESPONSE = getBaseContext().getResources().getString(
				R.string.serviceResponse);
		IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		myReceiver = new MyRequestReceiver();
		ContextCompat.registerReceiver(this, myReceiver, intentFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

		// A response that arrived while paused was not received, so a pending request no longer
		// blocks input.
		waitForResponse = false;
		// The list is reloaded on every resume so cart changes made on other screens show up.
		displayShoppingList();
		// Old listeners are removed first, so repeated resumes do not stack listeners that would
		// each start their own BulkAsyncTask.
		shoppingListView.clearOnScrollListeners();
		addOnScrollListenerToListView();
		if(menuSetupDone){
			setShoppingCartIcon();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myReceiver); // stop listening to broadcast
	}

	@Override
	protected void onDestroy() {
		closeDatabases();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.your_products, menu);

		MenuItem sc_menuItem = menu.findItem(R.id.shoppingCart);
		MenuItem ec_menuItem = menu.findItem(R.id.emptyCart);
		// An empty cart shows the emptyCart item and a non-empty one shows shoppingCart; both open
		// the cart screen.
		if (myOrderDetailDb.isShoppingCartEmpty(myPre.getAccount()
				.getCompany(), myPre.getAccount().getCustomer(), myPre
				.getAccount().getShipto())) {
			sc_menuItem.setVisible(false);
			ec_menuItem.setVisible(true);
		} else {
			sc_menuItem.setVisible(true);
			ec_menuItem.setVisible(false);
		}

		// Kept so setShoppingCartIcon can switch the visibility later, after cart changes.
		action_shoppingCart_menuItem = menu.findItem(R.id.shoppingCart);
		action_emptyCart_menuItem = menu.findItem(R.id.emptyCart);

		menuSetupDone = true;
		return true;
	}

    /**
     * Applies the same visibility rule as onCreateOptionsMenu; it needs the two menu item fields
     * to be set first.
     */
    private void setShoppingCartIcon(){
		 if (!myOrderDetailDb.isShoppingCartEmpty(myPre.getAccount().getCompany(), myPre.getAccount().getCustomer(),
				 myPre.getAccount().getShipto())) {
			 action_shoppingCart_menuItem.setVisible(true);
			 action_emptyCart_menuItem.setVisible(false);
		 } else{
			 action_shoppingCart_menuItem.setVisible(false);
			 action_emptyCart_menuItem.setVisible(true);
		 }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else if (itemId == R.id.shoppingCart) {
			// Opening the cart is ignored while a pricing request is still pending.
			if(!waitForResponse) gotoShoppingCartActivity();
		} else if (itemId == R.id.emptyCart) {
			if(!waitForResponse) gotoShoppingCartActivity();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * ProductDb is opened and then attached; both databases stay open until onDestroy.
	 */
	private void openDatabases() {
		myProductDb = new ProductDb(this);
		myProductDb.open();
		myProductDb.attachDatabase();
		myOrderDetailDb = new OrderDetailDb(this);
		myOrderDetailDb.open();
	}

	/**
	 * The null checks let this run even if openDatabases never completed.
	 */
	private void closeDatabases() {
		if (myProductDb != null) {
			myProductDb.close();
		}
		if (myOrderDetailDb != null) {
			myOrderDetailDb.close();
		}
	}

	private void viewSetup() {
		qtyEditText = (EditText) findViewById(R.id.qtyEditText);
		message = (TextView) findViewById(R.id.message);
		itemEditTextSearch = (EditText) findViewById(R.id.itemEditText);

		shoppingListView = (RecyclerView) findViewById(R.id.productList);
		mLayoutManager = new LinearLayoutManager(this);
		shoppingListView.setLayoutManager(mLayoutManager);

		itemEditTextSearch.setFocusable(true);
		itemEditTextSearch.requestFocus();
		itemEditTextSearch.setOnEditorActionListener(this);

		// The filter is built from 0 and the maximum quantity limit; checkBtnClick still checks
		// the parsed value against that limit.
		qtyEditText.setFilters(new InputFilter[] { new InputFilterMinMax(0, myPre.getMaxQtyLimit())});
		// Enter or the D-pad center key on the quantity field submits, like the submit button, and
		// returns true to consume the key.
		qtyEditText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					checkBtnClick(v);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Rebuilds the rows from the cart in the database and attaches a new adapter over the same
	 * list each time.
	 */
	private void displayShoppingList() {
		List<OrderDetail> productList = myOrderDetailDb.getShoppingList(
				myAccount.getCompany(), myAccount.getCustomer(),
				myAccount.getShipto(), true);

		orderDetailList.clear();
		for (OrderDetail orderdetail : productList) {
			// Every reloaded row is marked so its price is fetched again later.
			orderdetail.setNeedSyncPrice(true); // mark to get price later
			orderDetailList.add( orderdetail);
			Log.v(LOG_TAG,"quantity = "+orderdetail.getQuantity() + " / sQty = " +orderdetail.getShipQuantity());
		}

		Log.v(LOG_TAG,"itemInfoList size = "+orderDetailList.size());

		mAdapter = new OrderDetailRecyclerViewAdapter(this);
		mAdapter.setOrderDetails(orderDetailList);

		mAdapter.setCustomItemClickListener(this);
		shoppingListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Handles both the submit button and the quantity field's Enter key. A blank quantity defaults
	 * to "1", so item "A" with an empty quantity becomes a search for "A" with 1. With a limit of
	 * 3, a quantity of "5" shows the limit alert and leaves both fields as typed.
	 */
	public void checkBtnClick(View view) {

		int id = view.getId();
		if (id == R.id.qtyEditText || id == R.id.submit) {

				String item = itemEditTextSearch.getText().toString().trim();
				String qty = qtyEditText.getText().toString().trim();
				if (qty.isEmpty()) qty = "1";
				double add_qty = S2kUtility.safeDoubleValue(qty);

				if (item.isEmpty()) {
					message.setText("Please Enter/Scan Item");
					itemEditTextSearch.requestFocus();
				} else if (add_qty > myPre.getMaxQtyLimit()){

					S2kUtility.getErrorAlert(this,"Exceed the quantity limit "+ myPre.getMaxQtyLimit());

				} else
				{
					// The fields are cleared right after searchProduct returns, while an online
					// lookup is still pending and even when it dropped the entry because a request
					// was pending.
					message.setText("");
					searchProduct(item, qty);
					itemEditTextSearch.setText("");
					qtyEditText.setText("");
					itemEditTextSearch.requestFocus();
				}

		}
		return ;

	}


	@Override
	public void onItemClick(View v, int position) {

		int id = v.getId();
		OrderDetail orderDetail;
		if (id == R.id.itemImage) {

				gotoItemImageActivity(orderDetailList.get(position));

		} else if (id == R.id.itemRow) {

				orderDetail = orderDetailList.get(position);
				/* show the error if the item has one */
				if(orderDetail.getErrorMessage() != null)
				{
					S2kUtility.getErrorAlert(this,orderDetail.getErrorMessage().getDescription());
				} else {
					gotoProductDetailActivity(orderDetailList.get(position), position);
				}

		} else if (id == R.id.plusBtn) {

				orderDetail = orderDetailList.get(position);
				// Plus and minus apply a change of one unit through resolveQtyChange and then
				// store the line with addToCart.
				S2kUtility.resolveQtyChange (
						myPre.isDisplayBackorder(),
						myPre.isAllowDecimalShipQty(),
						orderDetail, 1.0);
				addToCart(orderDetail, position);

		} else if (id == R.id.minusBtn) {

				orderDetail = orderDetailList.get(position);
				S2kUtility.resolveQtyChange (
						myPre.isDisplayBackorder(),
						myPre.isAllowDecimalShipQty(),
						orderDetail, -1.0);
				addToCart(orderDetail, position);

		}

	}

	/**
	 * An empty docid from getItemDocid means the item is not in the cart yet, so it is inserted;
	 * otherwise the stored line is updated. The two mode branches differ only in the online flag
	 * passed to updateCart. A failed update empties docId, so the row is left unchanged on screen;
	 * on success the row is reloaded from the database, replaced at position and redrawn alone.
	 */
	public void addToCart(OrderDetail orderDetail, int position) {
		String docId = myOrderDetailDb.getItemDocid(orderDetail);
		if (myPre.getCurrentOnlineStatus()) { // Online mode
			if (docId.isEmpty()) {
				docId = myOrderDetailDb.addToCart(orderDetail);
			} else { // item exists, update sqty
				orderDetail.setDocid(docId);
				if (!myOrderDetailDb.updateCart(orderDetail, true)) {
					docId = "";
				}
			}
		} else { // Offline
			if (docId.isEmpty()) {
				docId = myOrderDetailDb.addToCart(orderDetail);
			} else { // item exists, update sqty
				orderDetail.setDocid(docId);
				if (!myOrderDetailDb.updateCart(orderDetail, false)) {
					docId = "";
				}
			}
		}
		if (!docId.isEmpty()) {
			orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
			orderDetailList.set( position, orderDetail);
			mAdapter.notifyItemChanged(position);
			setShoppingCartIcon();
		}

	}

	private void searchProduct(String item, String qty) {
		// Input is dropped while an earlier pricing request has not been answered yet.
		if (waitForResponse)
			return;

		if (myPre.getCurrentOnlineStatus()) {
			sendGetProductPricingRequest(item, qty);
		} else { // offline mode
			offlineProductPricing(item, qty);
		}
	}

	/**
	 * Requires exactly one match; no match or several matches both show "Item Not Found".
	 */
	private void offlineProductPricing(String itemNumber, String qty) {
		ArrayList<OrderDetail> itemList = myProductDb.getOfflineProductList(
				myPre.getCompany(), myPre.getAccount().getLocation(), itemNumber,
				false, "", "", true);
		if(itemList.size() == 1){
			//Matching item found
			OrderDetail orderDetail = itemList.get(0);
			S2kUtility.setAccountInfoToOrderDetail(myPre.getAccount(), orderDetail);
			orderDetail.setNeedSyncPrice(true); // mark to get price later

			double addQty = S2kUtility.safeDoubleValue(qty);
			// The docid is read before orderDetail may be replaced by the stored line, and it is
			// set again before updateCart.
			String docid = myOrderDetailDb.getItemDocid(orderDetail);
			if (!docid.isEmpty()) { // item exists, get qty
				// For an existing line the stored quantities are loaded, so the entered amount is
				// applied as a change to them rather than replacing them; a new line starts from
				// zero.
				orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docid);
			} else {
				resetQty(orderDetail);
			}

			// resolve quantities
			S2kUtility.resolveQtyChange (
					myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(),
					orderDetail, addQty);

			S2kUtility.offlineGetProductPricing(myPre.getAccount(), orderDetail,
					myPre.getCompanyInfo().isPriceByLoc(),
					myProductDb, this);

			if (docid.isEmpty()) {
				myOrderDetailDb.addToCart(orderDetail);
			} else {
				orderDetail.setDocid(docid);
				myOrderDetailDb.updateCart(orderDetail,
						myPre.getCurrentOnlineStatus());
			}

			// The whole list is reloaded, not just one row, since the line may be new.
			displayShoppingList();
			setShoppingCartIcon();

		} else {
			message.setText("Item Not Found");
			itemEditTextSearch.requestFocus();
		}

	}

	/**
	 * Sends the lookup with an empty uom and docId and validateSku set to Y; the answer comes back
	 * as a broadcast with requestType GetProductPricing.
	 */
	private void sendGetProductPricingRequest(String item, String qty) {
		// Send request to service
		Intent intent = new Intent(this, MyWebService.class); // Call Service
		intent.putExtra("requestType", "GetProductPricing");
		intent.putExtra("requestURL", myPre.getServiceUrl());
		intent.putExtra("sessionId", myPre.getSessionId());
		intent.putExtra("company", myAccount.getCompany());
		intent.putExtra("customerId", myAccount.getCustomer());
		intent.putExtra("shiptoId", myAccount.getShipto());
		intent.putExtra("itemNumber", item);
		intent.putExtra("location", myAccount.getLocation());
		intent.putExtra("uom", "");
		intent.putExtra("quantity", qty);
		intent.putExtra("validateSku", "Y");
		intent.putExtra("docId", "");
		startService(intent);

		// Set only after startService, and cleared by MyRequestReceiver when any response arrives.
		waitForResponse = true;
		Log.v(LOG_TAG, "sendGetProductPricingRequest ORDERPAD");
	}

	private void updateOrderDetailInList(String docId) {
		S2kUtility.updateAndRefreshShoppingList(docId, orderDetailList, myOrderDetailDb, mAdapter);
	}

	/**
	 * Returns the sum of the new and the old quantities, or the new quantity alone when there is
	 * no old line; old 4 and new 2 give 6.
	 */
	private double getQtyChange(OrderDetail oldOrderDetail,
								OrderDetail newOrderDetail) {

		double qty = newOrderDetail.getQuantity();
		if (oldOrderDetail != null) {
			qty += oldOrderDetail.getQuantity();
		}
		return qty;
	}

	private void resetQty(OrderDetail orderDetail) {
		orderDetail.setQuantity(0.00);
		orderDetail.setShipQuantity(0.00);
		orderDetail.setBoQuantity(0.00);
	}

	/**
	 * Zeroes the new line and then applies the combined quantity to it, so it carries the total.
	 * With a stored quantity of 4 and a lookup quantity of 2, resolveQtyChange gets 6 on a zeroed
	 * line.
	 */
	private void resolveQtyForAddToCart(OrderDetail oldOrderDetail,
										OrderDetail newOrderDetail) {

		// get the quantities to be resolved
		double qty = getQtyChange(oldOrderDetail, newOrderDetail);
		resetQty(newOrderDetail);
		S2kUtility.resolveQtyChange (
				myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(),
				newOrderDetail, qty);
	}

	// --------------------------------------- Activity callback
	// ---------------------------------------
	private void gotoItemImageActivity(OrderDetail orderDetail) {

		// The line is passed as JSON, together with the image URL, under the key orderDetailJson.
		String url = S2kUtility.getImageURL(orderDetail, myPre, false);

		Intent intent = new Intent(this, ItemImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);

		String orderDetailJson = new Gson().toJson(orderDetail);
		bundle.putString("orderDetailJson", orderDetailJson);

		intent.putExtras(bundle);
		startActivityForResult(intent, ITEM_IMAGE);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * The position and addQty given here come back in the result, which onActivityResult uses to
	 * place the returned line.
	 */
	private void gotoStockAlertActivity(OrderDetail orderDetail, double addQty,
										int position) {
		Intent intent = new Intent(getBaseContext(), StockAlertActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putDouble("addQty", addQty);

		String orderDetailJson = new Gson().toJson(orderDetail,
				OrderDetail.class);
		bundle.putString("orderDetailJson", orderDetailJson);

		intent.putExtras(bundle);
		startActivityForResult(intent, STOCK_ALERT);
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
	}

	/**
	 * The JSON goes under the key orderDetail here, while the image and stock alert screens
	 * receive orderDetailJson.
	 */
	private void gotoProductDetailActivity(OrderDetail orderDetail, int position) {
		Intent intent = new Intent(this, ProductDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);

		String orderDetailJson = new Gson().toJson(orderDetail);
		bundle.putString("orderDetail", orderDetailJson);

		intent.putExtras(bundle);
		startActivityForResult(intent, PRODUCT_DETAIL);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	private void gotoShoppingCartActivity() {
		Intent intent = new Intent(this, ShoppingCartActivity.class);

		startActivityForResult(intent, SHOPPING_CART);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Boolean syncFlag = false;
		if (requestCode == STOCK_ALERT) { // BACK FROM STOCK ALERT
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String docId = bundle.getString("docId");
				int position = bundle.getInt("position", -1);
				Log.v(LOG_TAG,"backfrom stock alert docid " + docId + " row " + position);
				if (!docId.isEmpty() && position != -1) {
					OrderDetail orderDetail = myOrderDetailDb
							.getOrderDetailWithDocId(docId);
					// Lines with an overridden price or a zero quantity are not marked for a later
					// price fetch.
					if (!orderDetail.getOverridePriceFlag()
							&& orderDetail.getQuantity() != 0)
						orderDetail.setNeedSyncPrice(true); // mark this item
					// to get price later
					if (position < orderDetailList.size()) orderDetailList.set(position, orderDetail);
					else orderDetailList.add(orderDetail);
					Log.v(LOG_TAG,"updated order detail qty =" + orderDetail.getShipQuantity() + " BOQTY=" + orderDetail.getBoQuantity());
					mAdapter.notifyItemChanged(position);

					//Start Bulk Async Task
					BulkAsyncTask task = new BulkAsyncTask(this,
							Boolean.valueOf(myPre.getCurrentOnlineStatus()), syncFlag);
					task.execute();
				}
			}
		} else if(requestCode == PRODUCT_DETAIL){
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				String docId = bundle.getString("docId");
				int position = bundle.getInt("position", -1);
				Log.v(LOG_TAG,"backfrom PRODUCT_DETAIL docid " + docId + " row " + position);
				if (!docId.isEmpty() && position != -1) {
					OrderDetail orderDetail = myOrderDetailDb
							.getOrderDetailWithDocId(docId);
					// Here the task is started only when the line was not marked for a later price
					// fetch.
					if (!orderDetail.getOverridePriceFlag()
							&& orderDetail.getQuantity() != 0)
						orderDetail.setNeedSyncPrice(true); // mark this item
							// to get price later
					else {
						BulkAsyncTask task = new BulkAsyncTask(this,
								Boolean.valueOf(myPre.getCurrentOnlineStatus()), syncFlag);
						task.execute();
					}

					// Unlike the stock alert branch this replaces only, so position must be inside
					// the list.
					orderDetailList.set(position, orderDetail);
					Log.v(LOG_TAG,"updated order detail qty =" + orderDetail.getShipQuantity() + " BOQTY=" + orderDetail.getBoQuantity());
					mAdapter.notifyItemChanged(position);

				}
			}

		} else if (requestCode == SHOPPING_CART) {
			//       -- BACK FROM SHOPPING CART
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				boolean resendSyncAccount = bundle.getBoolean("resendSyncAccount", false);
			}
		}

	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
			case EditorInfo.IME_ACTION_NEXT: {// From item text box to qty text box
				qtyEditText.requestFocus();
				return true;
			}

		}
		return false;

	}


	/**
	 * While online, every scroll state change starts a BulkAsyncTask. When scrolling becomes idle,
	 * the visible range is read and handed to the adapter for pricing (online only), images and
	 * its stored visible range.
	 */
	private void addOnScrollListenerToListView(){
		shoppingListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			int startPosition, endPosition;
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				if (myPre.getCurrentOnlineStatus()){
					BulkAsyncTask task = new BulkAsyncTask(OrderPadActivity.this,
							Boolean.valueOf(myPre.getCurrentOnlineStatus()), Boolean.valueOf(false));
					task.execute();
				}

				boolean lastItem;
				lastItem = newState == RecyclerView.SCROLL_STATE_IDLE;

				if (lastItem)
				{
					// stopped scrolling, then get correct pricing
					startPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
					endPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
					if (myPre.getCurrentOnlineStatus()){
						mAdapter.getPricingfor(startPosition, endPosition, mAdapter);
					}

					mAdapter.getImageForVisibleItems(startPosition, endPosition, shoppingListView);

					mAdapter.setVisibleItemStartAndEnd(startPosition, endPosition);

				}
			}
		});

	}

	// =========================================== Broadcast Receiver
	// ===========================================
	public class MyRequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String requestType = intent.getStringExtra("requestType");
			String response = intent.getStringExtra("response");
			JSONObject jsonObj = null;
			Gson gson = new Gson();
			waitForResponse = false;

			// For each synced line, the line number and sync id are stored, and then the matching
			// row is refreshed from the database.
			if (requestType.equalsIgnoreCase("SyncOrderDetail")) {
				try {
					Log.v(LOG_TAG,"Sync Order Detail in OrderPad");
					jsonObj = new JSONObject(response);
					Type itemType = new TypeToken<ArrayList<OrderDetail>>() {
					}.getType();
					ArrayList<OrderDetail> detailList = gson.fromJson(
							jsonObj.getString("detailList"), itemType);
					for (OrderDetail orderDetail : detailList) {
						myOrderDetailDb.updateLineNoAndStatus(orderDetail.getLineNo(),
								orderDetail.getDocid(), orderDetail.getSyncId());
						updateOrderDetailInList(orderDetail.getDocid()); // refresh
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			else if (requestType.equalsIgnoreCase("GetProductPricing")) {
				try {
					jsonObj = new JSONObject(response);
					double addQty = 0;
					String docId = "";
					// Nothing is done unless success is true; an errorInfo is shown in the message
					// view and takes precedence over productInfo.
					if (jsonObj.getBoolean("success")) {
						if (!jsonObj.isNull("errorInfo")) {
							ErrorMessage errorMessage = gson.fromJson(
									jsonObj.getString("errorInfo"),
									ErrorMessage.class);
							message.setText(errorMessage.getDescription());
							itemEditTextSearch.requestFocus();
						} else if (!jsonObj.isNull("productInfo")) {
							// Matching item found
							OrderDetail orderDetail = gson.fromJson(
									jsonObj.getString("productInfo"),
									OrderDetail.class);

							// The standard weight and unit are taken from the weight-item
							// conversion fields of the response.
							orderDetail.setStdWeight(orderDetail.getForWeightItemConv());
							orderDetail.setStdUom(orderDetail.getForWeightItemUOM());

							docId = myOrderDetailDb.getItemDocid(orderDetail);
							double currentQty = 0;
							OrderDetail oldOrderDetail = null;

							if (!docId.isEmpty()) {
								oldOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
								currentQty = oldOrderDetail.getQuantity();
								// get order detail qty
							}

							// willExceedAvailQty gets the user type, the stored quantity, the
							// availability and the requested quantity. When it is true, the line
							// goes to the stock alert screen with zeroed quantities and the total
							// as addQty; with 4 stored and 2 requested, addQty is 6.
							if (S2kUtility.willExceedAvailQty(
									myPre.getUserType(), currentQty,
									orderDetail.getAvailability(),
									orderDetail.getQuantity())) {

								addQty = getQtyChange(oldOrderDetail,
										orderDetail);
								resetQty(orderDetail);
								orderDetail.setDocid(docId);
								// The row of the existing line is passed, or the row after the last
								// for a new line. The stock alert result writes the returned line
								// into that row.
								int position = S2kUtility.getMatchedOrderDetailIndex(docId, orderDetailList);
								// A line not found in the list gets the row just past the end, so
								// the result can append it.
								gotoStockAlertActivity(orderDetail, addQty,
										position == -1 ? orderDetailList.size() : position);

							} else { // no stock issue, add to cart
								// Without a stock issue the total is applied and written straight
								// to the cart, inserting or updating by docId.
								resolveQtyForAddToCart(oldOrderDetail,
										orderDetail);

								if (docId.isEmpty()) { // item not exist, add new
									myOrderDetailDb.addToCart(orderDetail);
								} else { // item exists, update detail
									orderDetail.setDocid(docId);
									myOrderDetailDb.updateCart(orderDetail,
											myPre.getCurrentOnlineStatus());
								}
							}
							// In both cases the list is reloaded and the inputs are cleared after
							// the lookup.
							displayShoppingList();
							itemEditTextSearch.setText("");
							qtyEditText.setText("");
							itemEditTextSearch.requestFocus();
							setShoppingCartIcon();
						} else{ //Response received but with no error and product info.
							// A successful response with neither errorInfo nor productInfo is only
							// logged.
							Log.v(LOG_TAG, "Check service " + requestType);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}


}
