/*
 * Runs a quick-entry screen where an item number, typed or scanned, goes straight into the sales
 * cart or, when started with the forReturns extra, into the returns cart. The current cart lines
 * are listed with plus, minus, image and detail actions. Online, a search starts a
 * GetProductPricing request to MyWebService and sets waitForResponse, which blocks further
 * searches and cart navigation until MyRequestReceiver gets the broadcast reply, adds or
 * increments the line, and redraws the list. Offline, the item is priced from ProductDb and
 * written to OrderDetailDb at once. Both databases stay open from onCreate to onDestroy, while the
 * receiver is registered only between onResume and onPause.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.firebasebarcodescan.LivePreview;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.ErrorMessage;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.BulkAsyncTask;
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
 * Acts as its own listener for the scan button, for search submits from the SearchView, and for
 * taps inside adapter rows.
 */
public class QuickOrderActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener, OrderDetailRecyclerViewAdapter.CustomItemClickListener
{
    private static final String LOG_TAG = "QuickOrderActivity";

    /**
     * Request codes for startActivityForResult. Only SHOPPING_CART and LIVE_PREVIEW results are
     * handled in onActivityResult; changes made on the other screens show up through the list
     * rebuild in onResume. Both cart screens share SHOPPING_CART, and both detail screens share
     * PRODUCT_DETAIL.
     */
    private static final int SHOPPING_CART = 1;
    private static final int PRODUCT_DETAIL = 2;
    private static final int STOCK_ALERT = 3;
    private static final int ITEM_IMAGE = 4;
    private static final int LIVE_PREVIEW = 5;

    /**
     * Static, so one value is shared by every instance of this activity, and each onCreate
     * overwrites it from the intent extra. It selects the return tables, the return screens and
     * the returns list throughout.
     */
    private static Boolean forReturns = false;
    /**
     * Set when a pricing request is sent, and cleared by any broadcast reply and in onPause. While
     * it is true, searches and cart menu taps are ignored.
     */
    private boolean waitForResponse = false;
    private MyRequestReceiver myReceiver;
    private Account myAccount = null;
    private MyPreferences myPre;
    private ProductDb myProductDb;
    private OrderDetailDb myOrderDetailDb;
    private ImageButton scanBtn;
    private SearchView searchView;
    private TextView message;
    private RecyclerView shoppingList;
    private OrderDetailRecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Filled in onResume from a string resource and used as the broadcast action the receiver
     * listens for.
     */
    private String PROCESS_RESPONSE = "";
    /**
     * Backs the adapter, so adapter positions index straight into it. displayShoppingList refills
     * it in place, while addToCart and sync replies replace single entries.
     */
    private ArrayList<OrderDetail> orderDetailList = new ArrayList<>();
    /**
     * The two menu item fields stay null until onCreateOptionsMenu runs. onResume checks this flag
     * before changing them.
     */
    private Boolean menuSetupDone = false;

    /**
     * Kept so that setShoppingCartIcon can switch visibility after the menu is built.
     */
    MenuItem action_shoppingCart_menuItem;
    MenuItem action_emptyCart_menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_order);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        //  This page is from Quick Returns.
        forReturns = intent.getBooleanExtra("forReturns", false);

        // Instantiate my preference var
        myPre = new MyPreferences(QuickOrderActivity.this);

        // Cached once. The list queries and pricing requests use this copy, while the menu checks
        // read the account from preferences again on each call.
        myAccount = myPre.getAccount();

        // Must come before onResume, whose displayShoppingList reads from OrderDetailDb.
        openDatabases();

        S2kUtility.actionBarSetup(this, myPre.getCurrentOnlineStatus());

        viewSetup();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // To register the intent filter
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        // Registered as not exported, so only broadcasts sent from within this app with this
        // action reach the receiver.
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Rebuilding on every resume is how quantities changed on the detail, cart or stock alert
        // screens reach this list.
        displayShoppingList();

        // The scroll listener is replaced on every resume.
        shoppingList.clearOnScrollListeners();
        // Clearing first leaves exactly one listener, so each scroll event starts at most one
        // BulkAsyncTask and one pricing fetch.
        infiniteScrollView();

        // On the first resume the menu may not exist yet; onCreateOptionsMenu then sets the icons
        // itself.
        if (menuSetupDone)
        {
            setShoppingCartIcon();
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();     // To unregister the intent filter
        // onResume registers a new receiver each time, so each one has to be unregistered here to
        // keep them paired.
        this.unregisterReceiver(myReceiver);
        // A reply sent while paused is not received, so the pending flag is cleared here.
        waitForResponse = false;
    }

    @Override
    protected void onDestroy()
    {
        // Closed before super, and closeDatabases skips a database that was never created.
        closeDatabases();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.your_products,menu);

        MenuItem mItemShoppingCart = menu.findItem(R.id.shoppingCart);
        MenuItem mItemEmptyCart = menu.findItem(R.id.emptyCart);

        // Exactly one of the two items is shown: the cart icon when the cart has lines, and the
        // empty-cart icon when it has none. Both lead to the same cart screen.
        if(myOrderDetailDb.isShoppingCartEmpty(myPre.getAccount().getCompany(),
                myPre.getAccount().getCustomer(),
                myPre.getAccount().getShipto()) == false) {

            mItemShoppingCart.setVisible(true);
            mItemEmptyCart.setVisible(false);
        }
        else
        {
            mItemShoppingCart.setVisible(false);
            mItemEmptyCart.setVisible(true);
        }

        action_shoppingCart_menuItem = menu.findItem(R.id.shoppingCart);
        action_emptyCart_menuItem = menu.findItem(R.id.emptyCart);

        menuSetupDone = true;

        return true;
    }

    /**
     * Repeats the menu check against the stored items. It relies on onCreateOptionsMenu having
     * already set those fields, and it is called after each cart change made from this screen.
     */
    private void setShoppingCartIcon() {

        if(myOrderDetailDb.isShoppingCartEmpty(myPre.getAccount().getCompany(),
                myPre.getAccount().getCustomer(),
                myPre.getAccount().getShipto()) == false) {

            action_shoppingCart_menuItem.setVisible(true);
            action_emptyCart_menuItem.setVisible(false);
        }
        else {
            action_shoppingCart_menuItem.setVisible(false);
            action_emptyCart_menuItem.setVisible(true);
        }
    }

    //action bar menu button
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            case R.id.shoppingCart:
            case R.id.emptyCart:

                // While a pricing reply is pending, the tap does nothing. Opening the cart would
                // pause this activity and unregister the receiver, so that reply would be lost.
                if (!waitForResponse) {

                    if(forReturns){
                        gotoReturnsCartActivity();
                    } else {
                        gotoShoppingCartActivity();
                    }
                }
                // The super result is still returned after navigating, for both cart items.
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openDatabases()
    {
        // open runs before attachDatabase, and both finish before any search can use the product
        // tables.
        myProductDb = new ProductDb(QuickOrderActivity.this);
        myProductDb.open();
        myProductDb.attachDatabase();

        myOrderDetailDb = new OrderDetailDb(QuickOrderActivity.this);
        myOrderDetailDb.open();
    }

    private void closeDatabases()
    {
        // The null checks cover an onDestroy reached before openDatabases assigned these fields.
        if(myProductDb != null)
        {
            myProductDb.close();
        }

        if(myOrderDetailDb != null)
        {
            myOrderDetailDb.close();
        }
    }

    private void viewSetup()
    {
        scanBtn = (ImageButton) findViewById(R.id.scanBtn);
        searchView = (SearchView) findViewById(R.id.searchView);
        message = (TextView) findViewById(R.id.message);

        shoppingList = (RecyclerView) findViewById(R.id.productList);
        // Has to stay a LinearLayoutManager, because the scroll listener casts to it to find the
        // visible range.
        mLayoutManager = new LinearLayoutManager(this);

        scanBtn.setOnClickListener(this);
        shoppingList.setLayoutManager(mLayoutManager);
        searchView.setOnQueryTextListener(this);

        //clear all text views
        message.setText("");
    }

    /**
     * Reads the returns list or the shopping list for the cached account, depending on forReturns.
     * It marks every line as needing a price sync, so the adapter re-prices rows as they become
     * visible, and then installs a fresh adapter over the same list object.
     */
    private void displayShoppingList()
    {
        List<OrderDetail> itemInfoList = new ArrayList<OrderDetail>();

        if (forReturns) {

            itemInfoList = myOrderDetailDb.getReturnShoppingList(myAccount.getCompany(),
                    myAccount.getCustomer(),
                    myAccount.getShipto(),
                    true
            );
        } else {

            itemInfoList = myOrderDetailDb.getShoppingList(myAccount.getCompany(),
                    myAccount.getCustomer(),
                    myAccount.getShipto(),
                    true
            );
        }

        // Cleared in place rather than reassigned, so the list object stays the one that row
        // clicks and addToCart index into.
        orderDetailList.clear();
        for(OrderDetail i: itemInfoList)
        {
            i.setNeedSyncPrice(true);
            orderDetailList.add(i);
        }

        Log.v(LOG_TAG, "itemInfoList size = " + orderDetailList.size());

        // A new adapter is created on every call, so any visible-range state held by the previous
        // adapter is dropped until the next idle scroll.
        mAdapter = new OrderDetailRecyclerViewAdapter(this);
        mAdapter.setOrderDetails(orderDetailList);
        mAdapter.setReturnCartFlag(forReturns);
        mAdapter.setCustomItemClickListener(this);
        shoppingList.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.scanBtn:
                // The scanned text comes back through onActivityResult under LIVE_PREVIEW.
                Intent intent = new Intent(this, LivePreview.class);
                intent.putExtra("mode","Barcode");
                startActivityForResult(intent,LIVE_PREVIEW);
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // A submit made while a reply is pending is dropped without clearing the box.
        if (!waitForResponse) {

            // Normalized before searching; for example, " ab12 " becomes "AB12".
            query = query.trim();
            query = query.toUpperCase();

            if (query.isEmpty())
            {
                message.setText("Please Enter/Scan Item");
            }
            else
            {
                message.setText("");

                searchProduct(query);
            }
            // Passing false for submit clears the box without calling this method again.
            searchView.setQuery("", false);
        }
        // Returning false tells SearchView the query was not consumed, so its default submit
        // handling also runs.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone never searches; only a submit does.
        return false;
    }

    @Override
    public void onItemClick(View v, int position) {
        switch(v.getId()) {
            case R.id.itemImage:

                // The position comes from the adapter, which was handed this same list, so the
                // index matches.
                OrderDetail detail1 = orderDetailList.get(position);

                gotoItemImageActivty(detail1);

                break;
            case R.id.itemRow:
                Log.v(LOG_TAG, "position " + position + " clicked");
                OrderDetail detail = orderDetailList.get(position);

                //  Show error if there is one in item row
                if (detail.getErrorMessage() != null) {

                    //  Show error message
                    S2kUtility.getErrorAlert(this, detail.getErrorMessage().getDescription());
                    // A row that carries an error only shows the alert and never opens a detail
                    // screen.
                    break;
                }

                //  Return line detail in return mode, else the regular Product Detail page
                if (forReturns) {
                    gotoReturnsDetailActivity(detail);
                } else {
                    gotoProductDetailActivity(detail, position);
                }
                break;
            case R.id.plusBtn:
            {
                OrderDetail detail2 = orderDetailList.get(position);

                // Applies +1 under the backorder and decimal-ship-quantity preferences. addToCart
                // then saves the line and refreshes its row.
                S2kUtility.resolveQtyChange(
                        myPre.isDisplayBackorder(),
                        myPre.isAllowDecimalShipQty(),
                        detail2,
                        1.0
                );

                addToCart(detail2, position);
            }
            break;
            case R.id.minusBtn:
            {
                OrderDetail detail2 = orderDetailList.get(position);

                // Same as the plus button, but applies -1.
                S2kUtility.resolveQtyChange(
                        myPre.isDisplayBackorder(),
                        myPre.isAllowDecimalShipQty(),
                        detail2,
                        -1.0
                );

                addToCart(detail2, position);
            }
                break;

        }
    }

    /**
     * Saves a quantity change made on a listed row. An item already in the order cart is updated,
     * and a new one is inserted. The update flag passed to updateCart follows the current online
     * status. A failed update clears docId, so nothing on screen changes. On success, the stored
     * row is read back, replaces the list entry and its adapter row, and the cart icon is
     * re-evaluated.
     */
    public void addToCart(OrderDetail detail, int position)
    {
        // An empty docId means the item has no row in the order cart yet.
        String docId = myOrderDetailDb.getItemDocid(detail);

        if (myPre.getCurrentOnlineStatus())
        {
            if(docId.isEmpty())
            {
                docId = myOrderDetailDb.addToCart(detail);
            }

            else
            {
                detail.setDocid(docId);

                if(!myOrderDetailDb.updateCart(detail, true))
                {
                    // The empty docId makes the refresh step below skip this row.
                    docId = ""; //empty
                }
            }
        }

        else if(docId.isEmpty())
        {
            docId = myOrderDetailDb.addToCart(detail);
        }

        else
        {
            detail.setDocid(docId);

            if(!myOrderDetailDb.updateCart(detail, false))
            {
                docId = ""; //empty
            }
        }

        // The row is re-read from the database so the screen shows the stored values, not the
        // edited object.
        if(!docId.isEmpty())
        {
            OrderDetail detail1 = myOrderDetailDb.getOrderDetailWithDocId(docId);
            orderDetailList.set(position,detail1);

            mAdapter.notifyItemChanged(position);

            setShoppingCartIcon();
        }
    }

    //  check if a number will exceed Db quantity
    private boolean willExceedAvailQty(OrderDetail item, double willAdd)
    {
        double avail = item.getAvailability();
        double currentQty = item.getQuantity();

        // The check is strictly greater. With availability 5, a quantity of 4 and willAdd 1 gives
        // 5, which does not exceed; a quantity of 5 gives 6 and returns true. The receiver passes
        // 0, so there it tests the quantity already on the line.
        if((currentQty + willAdd) > avail)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Zeroes the three quantities, so the following +1 change on a new line starts from nothing.
     */
    private void resetQty(OrderDetail detail)
    {
        detail.setQuantity(0.0);
        detail.setShipQuantity(0.0);
        detail.setBoQuantity(0.0);
    }

    //  update after offline sync
    private void updateOrderDetailInList(String docId)
    {
        // Refreshes the list entry and its row for one docId. Sync replies call it after updating
        // the line number and status.
        S2kUtility.updateAndRefreshShoppingList(docId, orderDetailList, myOrderDetailDb, mAdapter);
    }

    private void searchProduct(String itemNumber)
    {
        if(!waitForResponse) {
            // Online or offline is decided by the status at the moment of the search, not at
            // screen start.
            if (myPre.getCurrentOnlineStatus()) {
                sendGetProductPricingRequest(itemNumber);
            } else {
                offlineProductPricing(itemNumber);
            }
        }
    }

    private void offlineProductPricing(String searchEntry)
    {
        // Searches the products of the preference company at the account's location.
        ArrayList<OrderDetail> detailList = myProductDb.getOfflineProductList(
                myPre.getCompany(),
                myPre.getAccount().getLocation(),
                searchEntry,
                false,
                "",
                "",
                true // Limit to UOM which account created is for
        );

        // Only a single match is used. Zero or several matches both end in "Item Not Found"; for
        // example, an entry matching two products adds nothing.
        if(detailList.size() == 1)
        {
            OrderDetail detail = detailList.get(0);
            //get account info to item object
            S2kUtility.setAccountInfoToOrderDetail(myPre.getAccount(), detail);
            detail.setNeedSyncPrice(true);

            String docId = "";

            if (forReturns) {
                // In returns mode the existing line is looked up in the return table instead of
                // the order table.
                docId = myOrderDetailDb.getReturnsItemDocid(detail);
            }else {
                docId = myOrderDetailDb.getItemDocid(detail);
            }
            //check if exist in the order detail table
            if (!docId.isEmpty()) {
                //get order detail db object which has updated quantity, etc.
                detail = myOrderDetailDb.getOrderDetailWithDocId(docId);
            } else {
                // A new line starts at zero quantities before the increment below.
                resetQty(detail);
            }


            // Increments by one, whether the line is new or was loaded from the cart.
            S2kUtility.resolveQtyChange(
                    myPre.isDisplayBackorder(),
                    myPre.isAllowDecimalShipQty(),
                    detail,
                    1.0
            );

            // Runs after the increment, so the pricing sees the line's new quantity.
            S2kUtility.offlineGetProductPricing(
                    myPre.getAccount(),
                    detail,
                    myPre.getCompanyInfo().isPriceByLoc(),
                    myProductDb,
                    QuickOrderActivity.this
            );

            // New lines are inserted into the return or order cart. Existing lines are updated
            // under their docId with the current online status.
            if (docId.isEmpty()) {

                if (forReturns) {

                    myOrderDetailDb.addToReturnCart(detail);

                } else {

                    myOrderDetailDb.addToCart(detail);
                }

            } else {
                //  this is existing item from cartDetail  so just update cartDetail without inserting new detail.
                //  does not use addtocart method.
                detail.setDocid(docId);
                myOrderDetailDb.updateCart(detail, myPre.getCurrentOnlineStatus());
            }

            // The whole list is rebuilt rather than one row, because the line may be new.
            displayShoppingList();
            setShoppingCartIcon();
        }
        else
        {
            message.setText("Item Not Found");
            searchView.setQuery("", false);
        }
    }

    private void sendGetProductPricingRequest(String searchEntry)
    {
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "GetProductPricing");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", myAccount.getCompany());
        intent.putExtra("customerId", myAccount.getCustomer());
        intent.putExtra("shiptoId", myAccount.getShipto());
        // Normalized again here, so the request is upper-case even if a caller skipped
        // onQueryTextSubmit.
        intent.putExtra("itemNumber", searchEntry.trim().toUpperCase());
        intent.putExtra("location", myAccount.getLocation());
        intent.putExtra("uom", "");
        // Asks the service to price one unit. The empty docId marks this as a lookup, not an edit
        // of an existing line.
        intent.putExtra("quantity", "1");
        intent.putExtra("validateSku", "Y");
        intent.putExtra("docId", "");

        this.startService(intent);

        // From here, searches and cart navigation are blocked until MyRequestReceiver.onReceive or
        // onPause clears the flag.
        waitForResponse = true;
    }

    private void gotoItemImageActivty(OrderDetail detail)
    {
        String imageURL = S2kUtility.getImageURL(detail, myPre, false);
        Intent intent = new Intent(this, ItemImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", imageURL);
        // The line travels as JSON so the image screen can rebuild the same OrderDetail.
        bundle.putString("orderDetailJson", new Gson().toJson(detail));
        intent.putExtras(bundle);
        startActivityForResult(intent, ITEM_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoStockAlertActivity(OrderDetail detail, double qty, int position)
    {
        Intent intent = new Intent(getBaseContext(), StockAlertActivity.class);

        Bundle bundle = new Bundle();
        // Position and addQty ride along with the line's JSON. The STOCK_ALERT result is not
        // handled in onActivityResult.
        bundle.putInt("position", position);
        bundle.putDouble("addQty", qty);

        //  Builds gson
        Gson gson = new Gson();
        String orderDetailsJson = gson.toJson(detail, OrderDetail.class);

        //adds gson to bundle
        bundle.putString("orderDetailJson", orderDetailsJson);

        //gives bundle to intent
        intent.putExtras(bundle);

        startActivityForResult(intent, STOCK_ALERT);

        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    private void gotoProductDetailActivity(OrderDetail detail, int position)
    {
        Intent intent = new Intent(this, ProductDetailActivity.class);

        //Use the bundle to send the detail to detail activity
        Bundle bundle = new Bundle();
        int location = position;
        bundle.putInt("position",location);

        String json = new Gson().toJson(detail);
        bundle.putString("orderDetail", json);

        // orderExists is sent only when multiple units of measure are not allowed and the line
        // already has a nonzero quantity.
        if(myPre.getAppPreference().getAllowMultipleUom() == false) {

            if (detail.getQuantity() != 0.0) {
                bundle.putBoolean("orderExists", true);
            }
        }

        intent.putExtras(bundle);

        startActivityForResult(intent, PRODUCT_DETAIL);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoReturnsDetailActivity(OrderDetail detail)
    {
        Intent intent = new Intent(this, ReturnProductDetailActivity.class);

        //Use the bundle to send the detail to detail activity
        Bundle bundle = new Bundle();

        String json = new Gson().toJson(detail);

        // These flags tell the return detail screen that it was opened from quick return and not
        // from the cart.
        bundle.putBoolean("fromShoppingCart", false);
        bundle.putBoolean("fromQuickReturn", true);

        bundle.putString("detailString", json);

        intent.putExtras(bundle);

        startActivityForResult(intent, PRODUCT_DETAIL);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoShoppingCartActivity()
    {
        Intent intent = new Intent(this, ShoppingCartActivity.class);
        // Uses SHOPPING_CART, so an OK result from the cart also closes this screen.
        startActivityForResult(intent, SHOPPING_CART);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoReturnsCartActivity()
    {
        Intent intent = new Intent(this, ReturnShoppingCartActivity.class);
        startActivityForResult(intent, SHOPPING_CART);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case SHOPPING_CART: //check if quick sync response has came back from shopping cart
                // When the cart finishes with OK, this screen closes as well and forwards the
                // resendSyncAccount flag to its own caller.
                if(resultCode == RESULT_OK)
                {
                    Bundle bundle = data.getExtras();
                    boolean resendSyncAccount = bundle.getBoolean("resendSyncAccount", false);
                    finishActivity(resendSyncAccount);
                }
                break;
            case LIVE_PREVIEW:

                if(resultCode == RESULT_OK)
                {
                    String getQueryString = data.getStringExtra("barcodeString");
                    Log.v(LOG_TAG, "scan content is " + getQueryString);
                    // Passing true for submit routes the barcode through onQueryTextSubmit, which
                    // applies the same normalization and pending-reply guard as typed input.
                    searchView.setQuery(getQueryString, true);
                }
                break;

        }
    }

    /**
     * Loads data lazily for rows as they come into view. While online, every change in scroll
     * state starts a BulkAsyncTask. Once scrolling stops, the visible range is found and prices
     * (online only) and images are fetched for it.
     */
    private void infiniteScrollView() {
        shoppingList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Held by the listener object, so the last range survives between scroll events.
            int startPosition = 0;
            int endPosition =0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.v("Scroll", "ing");

                // This runs on every state change, not only when the list comes to rest.
                if(myPre.getCurrentOnlineStatus()) {

                    new BulkAsyncTask(QuickOrderActivity.this, myPre.getCurrentOnlineStatus(), false).execute();
                }


                boolean idle = newState == RecyclerView.SCROLL_STATE_IDLE;
                // For example, with rows 3 to 9 on screen when scrolling stops, pricing and images
                // are requested for 3 through 9, and that range is stored in the adapter.
                if (idle) {

                    Log.v(LOG_TAG , "Scroll");

                    startPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    endPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                    Log.v(LOG_TAG, "item/position/start/end =" + String.valueOf(startPosition));

                    Log.v(LOG_TAG, "item/position/start/end =" + String.valueOf(endPosition));


                    if(myPre.getCurrentOnlineStatus()) {
                        // Prices are fetched only online. Images and the stored range are updated
                        // in both modes.
                        mAdapter.getPricingfor(startPosition, endPosition, mAdapter);
                    }

                    mAdapter.getImageForVisibleItems(startPosition, endPosition, shoppingList);

                    mAdapter.setVisibleItemStartAndEnd(startPosition, endPosition);

                }
            }

        });
    }

    /**
     * Sets an OK result that carries resendSyncAccount, then closes the screen. The cart result
     * path reaches it.
     */
    private void finishActivity( boolean resendSyncAccount)
    {
        //close the activity
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        // Data you need to pass to activity
        bundle.putBoolean("resendSyncAccount", resendSyncAccount);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK,returnIntent);
        QuickOrderActivity.this.finish();
    }

    /**
     * Custom broadcast receiver.
     */
    public class MyRequestReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
            Gson gson = new Gson();

            // Cleared before parsing, so even a failed or malformed reply unblocks searching.
            waitForResponse = false;

            try
            {
                // A reply that is not valid JSON throws here and ends up in the catch, with no
                // other effect.
                JSONObject jsonObject = new JSONObject(response);
                if(requestType.equalsIgnoreCase("SyncOrderDetail"))
                {
                    Log.v(LOG_TAG, "SYNC ORDER DETAIL RECEIVED AT QUICKORDER");

                    //convert string into a list of OrderDetail
                    JSONObject detailObject = new JSONObject(response);
                    Type listType = new TypeToken<ArrayList<OrderDetail>>(){}.getType();
                    // detailList holds a JSON array string that Gson turns into OrderDetail
                    // objects.
                    ArrayList<OrderDetail> detailList = gson.fromJson(detailObject.getString("detailList"), listType);

                    for (OrderDetail detail: detailList)
                    {
                        // Each synced line gets its line number and status stored by docid, and
                        // then its row in the list is refreshed.
                        myOrderDetailDb.updateLineNoAndStatus(detail.getLineNo(), detail.getDocid(), detail.getSyncId());
                        updateOrderDetailInList(detail.getDocid());
                    }
                }
                else if(requestType.equalsIgnoreCase("GetProductPricing"))
                {
                    // A reply with success false changes nothing.
                    boolean success = jsonObject.getBoolean("success");

                    if(success) {

                        // An errorInfo in the reply only shows an alert; nothing is added to the
                        // cart.
                        if (jsonObject.isNull("errorInfo") == false) {
                            ErrorMessage errorMessage = gson.fromJson(jsonObject.getString("errorInfo"), ErrorMessage.class);
                            S2kUtility.getErrorAlert(QuickOrderActivity.this, errorMessage.getDescription());
                            return;
                        }

                        if (jsonObject.isNull("productInfo") == false) {

                            //convert json string to OrderDetail object
                            OrderDetail detail = gson.fromJson(jsonObject.getString("productInfo"), OrderDetail.class);
                            // The weight conversion and its unit are copied into the standard
                            // fields before the line is saved.
                            detail.setStdWeight(detail.getForWeightItemConv());
                            detail.setStdUom(detail.getForWeightItemUOM());

                            //  If in return mode
                            //  Go to Returns Detail page
                            if (forReturns) {
                                // In returns mode the return detail screen opens, but execution
                                // continues, and the line is still added below.
                                gotoReturnsDetailActivity(detail);
                            }

                            //Stock Alert for Sales position (the line's quantity is the 1 being added)
                            if (willExceedAvailQty(detail, 0)) {

                                //  Returns and these user types are not stopped by the stock alert
                                if (forReturns || myPre.getUserType().equalsIgnoreCase("C") ||
                                        myPre.getUserType().equalsIgnoreCase("S") ||
                                        myPre.getUserType().equalsIgnoreCase("A")) {

                                    //  Allow add to cart even if stock falls short
                                    String docId = "";

                                    // This branch is reached only in returns mode or for user
                                    // types C, S and A. Other users get the stock alert screen
                                    // with quantity 1 and position 0 instead, and nothing is saved
                                    // here.
                                    if (forReturns) {
                                        docId = myOrderDetailDb.getReturnsItemDocid(detail);
                                    } else {
                                        docId = myOrderDetailDb.getItemDocid(detail);
                                    }

                                    Log.v(LOG_TAG, "docId = " + docId);

                                    //check if docId exist in the order detail table
                                    if (docId.isEmpty()) {

                                        // Quantity is set to 0 and then incremented by one, so the
                                        // new line holds a single unit whatever quantity the
                                        // server returned.
                                        detail.setQuantity(0.0);

                                        S2kUtility.resolveQtyChange(
                                                myPre.isDisplayBackorder(),
                                                myPre.isAllowDecimalShipQty(),
                                                detail,
                                                1.0
                                        );

                                        String newDocId = "";

                                        if (forReturns) {
                                            newDocId = myOrderDetailDb.addToReturnCart(detail);
                                        } else {
                                            newDocId = myOrderDetailDb.addToCart(detail);
                                        }
                                        //refresh detail with newly inserted row in orderDetail
                                        detail = myOrderDetailDb.getOrderDetailWithDocId(newDocId);
                                    } else {

                                        //refresh object with updated database values
                                        OrderDetail cartDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);

                                        // An existing line gets one more unit on top of its stored
                                        // quantity and is marked for a price sync before it is
                                        // saved.
                                        S2kUtility.resolveQtyChange(
                                                myPre.isDisplayBackorder(),
                                                myPre.isAllowDecimalShipQty(),
                                                cartDetail,
                                                1.0
                                        );

                                        cartDetail.setNeedSyncPrice(true);
                                        myOrderDetailDb.updateCart(cartDetail, myPre.getCurrentOnlineStatus());
                                        detail = myOrderDetailDb.getOrderDetailWithDocId(detail.getDocid());
                                    }

                                } else {

                                    //  Stock alert popup page
                                    gotoStockAlertActivity(detail, 1, 0);
                                }

                            } else {

                                // Within stock, the same lookup as above decides between insert
                                // and update.
                                String docId = "";

                                if (forReturns) {
                                    docId = myOrderDetailDb.getReturnsItemDocid(detail);
                                } else {
                                    docId = myOrderDetailDb.getItemDocid(detail);
                                }

                                //check if docId exist in the order detail table
                                if (docId.isEmpty()) {

                                    // For a new line, the ship quantity is copied from the
                                    // quantity in the reply, which is the one unit requested.
                                    detail.setShipQuantity(detail.getQuantity());

                                    String newDocId = "";

                                    if (forReturns) {
                                        newDocId = myOrderDetailDb.addToReturnCart(detail);
                                    } else {
                                        newDocId = myOrderDetailDb.addToCart(detail);
                                    }
                                    //refresh detail with newly inserted row in orderDetail
                                    detail = myOrderDetailDb.getOrderDetailWithDocId(newDocId);
                                } else {

                                    //refresh object with updated database values
                                    //object includes docId, so can be used to find in OrderDetailDb
                                    detail = myOrderDetailDb.getOrderDetailWithDocId(docId);

                                    // An existing line gets one more unit. The docid is set again
                                    // before updateCart so that the right row is written.
                                    S2kUtility.resolveQtyChange(
                                            myPre.isDisplayBackorder(),
                                            myPre.isAllowDecimalShipQty(),
                                            detail,
                                            1.0
                                    );


                                    detail.setNeedSyncPrice(true);
                                    detail.setDocid(docId);
                                    myOrderDetailDb.updateCart(detail, myPre.getCurrentOnlineStatus());
                                    //refresh detail with updated row in orderDetail
                                    detail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                }

                            }

                            // The list and the icon are refreshed after every productInfo reply,
                            // even when only the stock alert screen was opened.
                            displayShoppingList();
                            setShoppingCartIcon();
                        } else {
                            // A successful reply without productInfo is only logged.
                            Log.v(LOG_TAG, "Check service " + requestType);
                        }
                    }
                }

            }
            catch (JSONException e) {
                // Parse errors are only printed. The pending flag was already cleared above.
                e.printStackTrace();
            }
        }
    }
}
