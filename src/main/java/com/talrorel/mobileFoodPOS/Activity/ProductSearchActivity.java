/*
 * Shows a searchable, paged list of products. Each row can be added to the cart, opened for detail
 * or image, or the search can be filled by a barcode scan. Every reload goes through
 * getProductListData. Online, it sends a GetProductList request to MyWebService, and the reply
 * comes back as a broadcast to MyRequestReceiver, which is registered only between onResume and
 * onPause. Offline, it reads ProductDb and displays the rows at once. Both paths end in
 * displayProductList, which replaces or appends to orderDetailList, the list the adapter also
 * holds. Child screens return a docId and row position, so only that row is reloaded from
 * OrderDetailDb.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.firebasebarcodescan.LivePreview;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.Department;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.Object.WebServiceParam;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.BulkAsyncTask;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.ProductDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the search box, the in-stock checkbox, the scan button and
 * adapter row clicks, so every user-driven reload shares the paging fields below.
 */
public class ProductSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, OrderDetailRecyclerViewAdapter.CustomItemClickListener {
    private static final String LOG_TAG = "ProductSearchActivity";
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them to decide
     * how to refresh the list.
     */
    private static final int STOCK_ALERT = 1;
    private static final int SHOPPING_CART = 2;
    private static final int ITEM_IMAGE = 3;
    private static final int ACCOUNT_SEARCH = 4;
    private static final int PRODUCT_DETAIL = 5;
    private static final int LIVE_PREVIEW = 6;

    private SearchView search;
    private TextView message;
    private CheckBox inStockCheckBox;
    private RecyclerView productList;
    private ImageButton scanBtn;
    private RecyclerView.LayoutManager mLayoutManager;
    private OrderDetailRecyclerViewAdapter mAdapter;

    /**
     * Set just before the image or detail screen opens, so the next onResume keeps the current
     * list and scroll position instead of reloading page 1. onResume clears it after skipping
     * once, and onPause clears it when a request was pending.
     */
    private boolean fromImageOrDetailPage = false;
    /**
     * When true, displayProductList appends the received rows instead of clearing the list first.
     * displayProductList resets it to false after each use, and every fresh search sets it to
     * false.
     */
    private boolean isSearchByScroll = false;
    /**
     * Copied from totalCount and totalHits of the last successful online response that carried
     * them. The scroll listener asks for another page only while the count is below the hits.
     */
    private int totalProductCount = 0;
    private int totalProductHits = 0;
    /**
     * Page size sent as the rows extra, kept as a string because it travels in the intent.
     * onCreate replaces the default with the search results limit preference.
     */
    private String ROWS = "1";
    /**
     * One-based page sent as the page extra. Each new search resets it to 1, and the scroll
     * listener increments it when the list bottom is reached.
     */
    private int pageNo = 1;
    /**
     * True from sending a product list request until any broadcast reaches MyRequestReceiver or
     * the screen pauses.
     * While true, new searches, checkbox reloads, scroll fetches and the cart menu are ignored, so
     * only one request is in flight.
     */
    private boolean waitForResponse = false;

    private ProductDb myProductDb;
    private OrderDetailDb myOrderDetailDb;
    private MyPreferences myPre;
    private MyRequestReceiver myReceiver;
    private Department department;
    private boolean isFromShopByDept = false;
    private boolean isFromShopPriorHistory = false;
    private boolean isFromOrderGuide = false;
    /**
     * Read from the intent. While it is true and the device is online, each onResume without a
     * pending request sends a SyncSingleAccount request, and a successful reply reloads the
     * products.
     */
    private boolean resendSyncAccount = false;

    /**
     * Broadcast action read from resources in onResume and used as the only action in the
     * receiver's filter.
     */
    private String PROCESS_RESPONSE = "";
    /**
     * The adapter was given this same list object, so it is only changed in place (clear, addAll,
     * set) and never reassigned.
     */
    private ArrayList<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
    /**
     * Lets onResume refresh the cart icon only after onCreateOptionsMenu has filled the two menu
     * item fields.
     */
    private Boolean menuSetupDone = false;

    @Override
    protected void onCreate(Bundle b){
        super.onCreate(b);
        setContentView(R.layout.activity_product_search);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        myPre = new MyPreferences(this);

        // A department arrives as JSON and turns on department mode. The three mode flags are read
        // independently, but the request builders check prior history, then department, then order
        // guide, so the first match wins. The title ends up set by the last matching branch here.
        Intent intent = getIntent();
        String deptString = intent.getStringExtra("dept");
        if (deptString != null) {
            isFromShopByDept = true;
            Gson gson = new Gson();
            department = gson.fromJson(deptString, Department.class);
            Log.v(LOG_TAG, "Department = " + department.getId());
            getActionBar().setTitle(department.getName());
        }

        isFromShopPriorHistory = getIntent().getBooleanExtra("isShopFromPriorHistory", false);
        if (isFromShopPriorHistory) {
            getActionBar().setTitle("Shop From Prior History");
        }

        isFromOrderGuide = getIntent().getBooleanExtra("isFromOrderGuide", false);
        if (isFromOrderGuide) {
            getActionBar().setTitle("Guide# " + myPre.getAccount().getOrderGuide());
        }

        resendSyncAccount = getIntent().getBooleanExtra("resendSyncAccount", false);
        // The databases stay open from here until onDestroy, across pauses. ROWS is set before any
        // request, because the first load is sent from onResume, which runs after onCreate.
        openDatabase();
        S2kUtility.actionBarSetup(this, myPre.getCurrentOnlineStatus());
        ROWS = Integer.toString(myPre.getAppPreference().getSearchResultsLimit());
        viewSetup();
        infiniteScrollView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered on every resume and unregistered in onPause, so broadcasts
        // that arrive while another screen is on top are not received.
        PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        registerReceiver(myReceiver, filter);

        if (myPre.getCurrentOnlineStatus()) {
            //sync shipto if any
            if (!waitForResponse && resendSyncAccount) {
                Account account = S2kUtility.getAccountForSync(this);
                sendSyncAccountRequest(account);
            }
        }

        // A return from the image or detail screen keeps the list, because onActivityResult, which
        // runs before onResume, has already replaced the affected row. Every other resume,
        // including the first one after onCreate, reloads page 1.
        isSearchByScroll = false;
        if (!fromImageOrDetailPage) {
            pageNo = 1;
            getProductListData();
        } else {
            fromImageOrDetailPage = false;
        }

        //update Menu
        if (menuSetupDone) {
            setShoppingCartIcon();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
        // The reply to a pending request is lost while the receiver is unregistered. Without this
        // reset, waitForResponse would stay true and block every later search, checkbox reload,
        // scroll fetch and cart tap.
        if (waitForResponse) {
            waitForResponse = false;
            fromImageOrDetailPage = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabase();
    }

    /**
     * Opened once in onCreate. closeDatabase checks each field for null before closing it.
     */
    private void openDatabase() {
        myProductDb = new ProductDb(this);
        myProductDb.open();
        myProductDb.attachDatabase();

        myOrderDetailDb = new OrderDetailDb(this);
        myOrderDetailDb.open();
    }

    private void closeDatabase() {
        if (myProductDb != null)
            myProductDb.close();

        if (myOrderDetailDb != null)
            myOrderDetailDb.close();
    }

    /**
     * Exactly one of the two cart items is visible: the filled cart when the cart for the current
     * account's company, customer and ship-to has items, the empty cart otherwise. Both items open
     * the cart.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.your_products, menu);

        action_shoppingCart_menuItem = menu.findItem(R.id.shoppingCart);
        action_emptyCart_menuItem = menu.findItem(R.id.emptyCart);
        boolean isCartEmpty = myOrderDetailDb.isShoppingCartEmpty(myPre.getAccount().getCompany(),
                myPre.getAccount().getCustomer(),
                myPre.getAccount().getShipto());
        if (!isCartEmpty) {
            action_shoppingCart_menuItem.setVisible(true);
            action_emptyCart_menuItem.setVisible(false);
        } else {
            action_shoppingCart_menuItem.setVisible(false);
            action_emptyCart_menuItem.setVisible(true);
        }

        action_shoppingCart_menuItem = menu.findItem(R.id.shoppingCart);
        action_emptyCart_menuItem = menu.findItem(R.id.emptyCart);
        menuSetupDone = true;

        return true;
    }
    /**
     * Null until onCreateOptionsMenu runs; setShoppingCartIcon uses them directly.
     */
    MenuItem action_shoppingCart_menuItem;
    MenuItem action_emptyCart_menuItem;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.shoppingCart || id == R.id.emptyCart){
            if (!waitForResponse) {
                gotoShoppingCart();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Repeats the visibility rule from onCreateOptionsMenu against the current cart contents. It
     * may only run after the menu exists, because the menu item fields are null before that.
     */
    private void setShoppingCartIcon(){
        boolean isCartEmpty = myOrderDetailDb.isShoppingCartEmpty(myPre.getAccount().getCompany(),
                myPre.getAccount().getCustomer(),
                myPre.getAccount().getShipto());
        if (!isCartEmpty) {
            action_shoppingCart_menuItem.setVisible(true);
            action_emptyCart_menuItem.setVisible(false);
        } else {
            action_shoppingCart_menuItem.setVisible(false);
            action_emptyCart_menuItem.setVisible(true);
        }
    }

    private void viewSetup() {
        scanBtn = (ImageButton) findViewById(R.id.scanBtn);
        search = (SearchView) findViewById(R.id.searchView);
        message = (TextView) findViewById(R.id.message);
        inStockCheckBox = (CheckBox) findViewById(R.id.inStockCheckBox);
        productList = (RecyclerView) findViewById(R.id.productList);

        scanBtn.setOnClickListener(this);
        search.setOnQueryTextListener(this);
        search.requestFocus();

        // INVISIBLE hides the checkbox but keeps its space in the layout. The change listener is
        // still attached.
        if (myPre.getDisplayInventory().equalsIgnoreCase("N")) {
            inStockCheckBox.setVisibility(View.INVISIBLE);
        } else {
            inStockCheckBox.setVisibility(View.VISIBLE);
        }
        inStockCheckBox.setOnCheckedChangeListener(this);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        productList.setHasFixedSize(true);

        //set RecycleView divider
        DividerItemDecoration itemDecor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        productList.addItemDecoration(itemDecor);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        productList.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new OrderDetailRecyclerViewAdapter(this);
        mAdapter.setOrderDetails(orderDetailList);
        mAdapter.setCustomItemClickListener(this);
        productList.setAdapter(mAdapter);


        // Touching the list hides the soft keyboard. Returning false leaves the event to the
        // RecyclerView, so scrolling and row clicks still work.
        productList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(ProductSearchActivity.this.getCurrentFocus()!= null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ProductSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });

    }

    /**
     * Online, a request is sent only when none is pending; a call made while one is pending is
     * dropped, not queued. Offline, the mode is mapped to listType and deptCode in the same order
     * used by sendGetProductListRequest. In plain mode an empty query means promotions: an offline
     * search for "" gives listType "PROMO" and promoOnly true.
     */
    private void getProductListData() {
        String query = search.getQuery().toString().trim();

        if (myPre.getCurrentOnlineStatus()) {
            if (!waitForResponse) {
                sendGetProductListRequest(query);
            }
        } else {
            String listType = "";
            String deptCode = "";
            boolean promoOnly = false;
            if (isFromShopPriorHistory) {
                listType = "SHOPLIST";
            } else if (isFromShopByDept) {
                deptCode = department.getId();
            } else if (isFromOrderGuide) {
                listType = "ORDERGUIDE";
            } else {
                promoOnly = query.isEmpty();
                if (promoOnly) {
                    listType = "PROMO";
                }
            }
            Log.v(LOG_TAG, "deptCode = " + deptCode);
            ArrayList<OrderDetail> orderDetails = myProductDb.getOfflineProductList(
                    myPre.getCompany(),
                    myPre.getAccount().getLocation(),
                    query,
                    inStockCheckBox.isChecked(),
                    listType,
                    deptCode, false);


            // Offline rows take the current account's details and are flagged so their prices are
            // synced once the device is back online.
            for (OrderDetail orderDetail : orderDetails) {
                S2kUtility.setAccountInfoToOrderDetail(myPre.getAccount(), orderDetail);
                //sync price when back online
                orderDetail.setNeedSyncPrice(true);
            }

            // Offline results are not paged, so the found count and the hit count are the same
            // number.
            int foundSize = orderDetails.size();
            displayProductList(foundSize, foundSize, promoOnly, orderDetails);
        }
    }

    /**
     * Picks the status text, then merges the rows. Promotions show "Promotional Products", or a
     * blank when there are none. Online, 50 found of 120 hits shows "Displaying 50 of 120
     * Product(s)", 0 of 0 shows a red "Found 0 product(s)", and found above hits shows a blank.
     * Offline, 600 rows show "Found 500+ product(s)". For a scroll page, foundSize is the server's
     * count, not this page's size.
     */
    private void displayProductList(int foundSize, int hitSize, boolean promoOnly, ArrayList<OrderDetail> orderDetails){
        message.setTextColor(getResources().getColor(R.color.darkGreen));
        if (promoOnly) {
            if (foundSize == 0)
                message.setText("");
            else
                message.setText("Promotional Products");
        } else if (myPre.getCurrentOnlineStatus()) {
            if (foundSize == hitSize) {
                message.setText("Found " + foundSize + " product(s)");
                if (foundSize == 0)
                    message.setTextColor(getResources().getColor(R.color.red));

            } else if (foundSize < hitSize) {
                message.setText("Displaying " + foundSize + " of " + hitSize + " Product(s)");
            } else {
                message.setText("");
            }
        } else {
            // if offline displaying up to 500 hits
            if (foundSize > 500) {
                message.setText("Found 500+ product(s)");
            } else {
                message.setText("Found " + foundSize + " product(s)");
                if (foundSize == 0)
                    message.setTextColor(getResources().getColor(R.color.red));
            }
        }
        Log.v(LOG_TAG, "orderDetails size = " + orderDetails.size());
        //clear old items
        if (!isSearchByScroll)
            orderDetailList.clear();
        isSearchByScroll = false;

        //populate order detail
        orderDetailList.addAll(orderDetails);
        Log.v(LOG_TAG, "orderDetailList size = " + orderDetailList.size());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submit always reloads page 1. Returning false lets the SearchView carry out its
        // default submit handling.
        isSearchByScroll = false;
        pageNo = 1;
        getProductListData();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        //check Typeheader flag value
        boolean typeHeader = myPre.getTypeHeaderSearchFlag();
        if (typeHeader) {
            if (query.length() >= 3 || query.length() == 0) {
                isSearchByScroll = false;
                pageNo = 1;
                getProductListData();
            }
        } else {
            if (query.length() == 0) {
                isSearchByScroll = false;
                pageNo = 1;
                getProductListData();
            }
        }

        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checkbox change is ignored while a request is pending. Otherwise it restarts from page
        // 1 with the new in-stock filter.
        if (!waitForResponse) {
            isSearchByScroll = false;
            pageNo = 1;
            getProductListData();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The clicked child view's id picks the action. Image and row clicks set
        // fromImageOrDetailPage so the list survives the return. A row that carries an error
        // message shows that error instead of opening its detail. Plus and minus change the
        // quantity by one through resolveQtyChange, using the back-order and decimal-quantity
        // preferences, and then save the row.
        switch (view.getId()) {
            case R.id.itemImage:
                fromImageOrDetailPage = true;
                OrderDetail imageOrderDetail = orderDetailList.get(position);
                gotoItemImageActivty(imageOrderDetail, position);
                break;

            case R.id.itemRow:
                OrderDetail orderDetail = orderDetailList.get(position);
                if (orderDetail.getErrorMessage() != null) {
                    S2kUtility.getErrorAlert(this, orderDetail.getErrorMessage().getDescription());
                } else {
                    fromImageOrDetailPage = true;
                    gotoProductDetailActivity(orderDetail, position);
                }
                break;

            case R.id.plusBtn:
                orderDetail = orderDetailList.get(position);
                S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, 1.0);
                addToCart(orderDetail, position);
                break;

            case R.id.minusBtn:
                orderDetail = orderDetailList.get(position);
                S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, -1.0);
                addToCart(orderDetail, position);
                break;
        }
    }

    /**
     * An empty docId from getItemDocid means the item is not in the cart yet, so it is inserted;
     * otherwise the existing line is updated. The two branches differ only in the online flag
     * passed to updateCart. A failed update blanks docId, and the method returns with the row
     * unchanged. On success, the row is replaced by the database copy and the cart icon is
     * refreshed.
     */
    public void addToCart(OrderDetail orderDetail, int position) {
        String docId = myOrderDetailDb.getItemDocid(orderDetail);
        if (myPre.getCurrentOnlineStatus()) {
            if (docId.isEmpty()) {
                docId = myOrderDetailDb.addToCart(orderDetail);
            } else {
                orderDetail.setDocid(docId);
                if (!myOrderDetailDb.updateCart(orderDetail, true))
                    docId = "";
            }
        } else {
            if (docId.isEmpty()) {
                docId = myOrderDetailDb.addToCart(orderDetail);
            } else {
                orderDetail.setDocid(docId);
                if (!myOrderDetailDb.updateCart(orderDetail, false))
                    docId = "";
            }
        }
        if (docId.isEmpty())
            return;

        OrderDetail freshOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
        orderDetailList.set(position, freshOrderDetail);
        mAdapter.notifyItemChanged(position);
        setShoppingCartIcon();
    }

    @Override
    public void onClick(View v) {
        // The scanner opens in barcode mode. The scanned text comes back through onActivityResult
        // under LIVE_PREVIEW.
        if (v.getId() == R.id.scanBtn) {
            Intent intent = new Intent(this, LivePreview.class);
            intent.putExtra("mode", "Barcode");
            startActivityForResult(intent, LIVE_PREVIEW);
        }
    }

    /**
     * With no account this returns before waitForResponse or the status text is set, so nothing is
     * left pending. User types C, S and A send the account's company and location; any other type
     * sends the preference company and the store location. The inStock extra is added only when
     * the box is checked.
     */
    private void sendGetProductListRequest(String qString) {
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "GetProductList");
        intent.putExtra("requestURL", myPre.getServiceUrl());


        Account account = myPre.getAccount();
        if (account == null) {
            return;
        }

        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("customerId", account.getCustomer());
        if (myPre.getUserType().equalsIgnoreCase("C") || myPre.getUserType().equalsIgnoreCase("S") || myPre.getUserType().equalsIgnoreCase("A")) {
            intent.putExtra("company", account.getCompany());
            intent.putExtra("location", account.getLocation());
        } else {
            intent.putExtra("company", myPre.getCompany());
            intent.putExtra("location", myPre.getStoreInfo().getLocation());
        }

        if (inStockCheckBox.isChecked()) {
            intent.putExtra("inStock", "Y");
        }
        intent.putExtra("queryString", qString);

        // Mode extras follow the order prior history, department, order guide, then plain search.
        // In plain mode an empty query sends withInPromotions "Y"; any other query sends it as "".
        if (isFromShopPriorHistory) {
            intent.putExtra("shiptoId", account.getShipto());
            intent.putExtra("division", "");
            intent.putExtra("withInPriorShopping", "Y");
        } else if (isFromShopByDept) {
            intent.putExtra("division", department.getId());
        } else if (isFromOrderGuide) {
            String guildNo = account.getOrderGuide();
            intent.putExtra("division", "");
            intent.putExtra("guideNo", guildNo);
        } else {
            intent.putExtra("division", "");
            String withinPromotions = "";
            if (qString.isEmpty()) {
                withinPromotions = "Y";
            }
            intent.putExtra("withInPromotions", withinPromotions);
        }

        intent.putExtra("page", Integer.toString(pageNo));
        intent.putExtra("rows", ROWS);

        // The flag is raised only after the service has been started. The reply arrives as a
        // broadcast handled by MyRequestReceiver.
        startService(intent);
        message.setText("Searching, please wait...");
        message.setTextColor(getResources().getColor(R.color.lightBlue));
        waitForResponse = true;
    }

    /**
     * Builds the sync parameters from the stored service URL, the session and the account's
     * company, customer and ship-to. The receiver's SyncSingleAccount branch reloads the list when
     * the reply reports success.
     */
    private void sendSyncAccountRequest(Account account) {
        String serviceUrl = myPre.getServiceUrl();
        String sessionId = myPre.getSessionId();

        WebServiceParam param = new WebServiceParam();
        param.setServiceURL(serviceUrl);
        param.setSessionId(sessionId);

        param.setCompany(account.getCompany());
        param.setCustomer(account.getCustomer());
        param.setShipTo(account.getShipto());

        S2kUtility.sendSyncSingleAccountRequest(param, this);
    }

    private void updateOrderDetailInList(String docId) {
        // A result of -1 means the synced line is not on screen, so there is nothing to refresh.
        int pos = S2kUtility.getMatchedOrderDetailIndex(docId, orderDetailList);
        if (pos == -1)
            return;

        //retrieve the updated order detail from Database
        OrderDetail orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
        // When the database no longer holds this docId, the displayed row is reset through
        // resetOrderDetail instead. Either way the price-sync flag is cleared, so the row is not
        // priced again.
        if (orderDetail == null) {
            orderDetail = orderDetailList.get(pos);
            S2kUtility.resetOrderDetail(orderDetail, false);
        }
        orderDetail.setNeedSyncPrice(false);
        orderDetailList.set(pos, orderDetail);
        mAdapter.notifyItemChanged(pos);
        Log.v(LOG_TAG, "Update order detail list position " + pos + " after sync order detail");
    }

    //go to shopping cart screen
    private void gotoShoppingCart() {
        // The cart's result comes back under SHOPPING_CART.
        Intent intent = new Intent(this, ShoppingCartActivity.class);
        startActivityForResult(intent, SHOPPING_CART);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Passes the row position, the quantity to add and the row as JSON under "orderDetailJson".
     * The OK result returns a docId and a position, which onActivityResult handles under
     * STOCK_ALERT.
     */
    private void gotoStockAlertActivity(OrderDetail orderDetail, double addQty, int pos) {
        //go to stock alert
        Intent intent = new Intent(this, StockAlertActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", pos);

        //send addqty to stock alert
        bundle.putDouble("addQty", addQty);
        String orderDetailJson = new Gson().toJson(orderDetail, OrderDetail.class);
        bundle.putString("orderDetailJson", orderDetailJson);
        intent.putExtras(bundle);

        startActivityForResult(intent, STOCK_ALERT);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    private void gotoProductDetailActivity(OrderDetail orderDetail, int pos) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        //pass order detail to detail screen
        Bundle bundle = new Bundle();
        bundle.putInt("position", pos);
        // The detail screen receives the row under the key "orderDetail", unlike the image and
        // stock alert screens. orderExists is added only when multiple units of measure are not
        // allowed and the row already has a non-zero quantity.
        String orderDetailJson = new Gson().toJson(orderDetail);
        bundle.putString("orderDetail", orderDetailJson);
        if (!myPre.getAppPreference().getAllowMultipleUom()) {
            if (orderDetail.getQuantity() != 0)
                bundle.putBoolean("orderExists", true);

        }
        intent.putExtras(bundle);

        startActivityForResult(intent, PRODUCT_DETAIL);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoItemImageActivty(OrderDetail orderDetail, final int position) {

        // The image URL is built here from the row and the preferences, and passed along with the
        // row's JSON and position.
        String url = S2kUtility.getImageURL(orderDetail, myPre, false);
        Intent intent = new Intent(this, ItemImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("position", position);
        String orderDetailJson = new Gson().toJson(orderDetail);
        bundle.putString("orderDetailJson", orderDetailJson);
        intent.putExtras(bundle);

        startActivityForResult(intent, ITEM_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scanned barcode is put into the search box with submit set to true, which goes through
        // onQueryTextSubmit and reloads page 1.
        if (requestCode == LIVE_PREVIEW) {

            if (resultCode == RESULT_OK) {
                String barcode = data.getStringExtra("barcodeString");
                Log.v(LOG_TAG, "scan content is " + barcode);
                search.setQuery(barcode, true);
            }
        } else {

            // Stock alert, detail and image results share one pattern. An empty docId or a missing
            // position (-1) is ignored. Otherwise the row is reloaded from the database and
            // flagged for a price sync when its price is not overridden and its quantity is
            // non-zero. After a stock alert, BulkAsyncTask always runs; after detail or image, it
            // runs only when no price sync was flagged.
            if (requestCode == STOCK_ALERT) {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String docId = bundle.getString("docId");
                    int pos = bundle.getInt("position", -1);
                    Log.v(LOG_TAG, "back from stock alert docid " + docId + " row " + pos);
                    if (!docId.isEmpty() && pos != -1) {

                        OrderDetail orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);

                        // set needsyncPrice to true if price not override and item qty not 0
                        if (!orderDetail.getOverridePriceFlag() && orderDetail.getQuantity() != 0) {
                            orderDetail.setNeedSyncPrice(true);
                        }

                        orderDetailList.set(pos, orderDetail);

                        Log.v(LOG_TAG, "updated order detail qty =" + orderDetail.getShipQuantity() + " BOQTY=" + orderDetail.getBoQuantity());
                        mAdapter.notifyItemChanged(pos);
                        BulkAsyncTask task = new BulkAsyncTask(this, myPre.getCurrentOnlineStatus(), false);
                        task.execute();
                    }
                }
            } else if (requestCode == PRODUCT_DETAIL) {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String docId = bundle.getString("docId");
                    int pos = bundle.getInt("position", -1);
                    Log.v(LOG_TAG, "back from stock alert docid " + docId + " row " + pos);
                    if (!docId.isEmpty() && pos != -1) {

                        OrderDetail orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);

                        // set needsyncPrice to true if price not override and item qty not 0
                        if (!orderDetail.getOverridePriceFlag() && orderDetail.getQuantity() != 0) {
                            orderDetail.setNeedSyncPrice(true);
                        } else {
                            //just update
                            BulkAsyncTask task = new BulkAsyncTask(this, myPre.getCurrentOnlineStatus(), false);
                            task.execute();
                        }

                        orderDetailList.set(pos, orderDetail);

                        Log.v(LOG_TAG, "updated order detail qty =" + orderDetail.getShipQuantity() + " BOQTY=" + orderDetail.getBoQuantity());
                        mAdapter.notifyItemChanged(pos);
                    }
                }
            } else if (requestCode == ITEM_IMAGE) {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String docId = bundle.getString("docId");
                    int pos = bundle.getInt("position", -1);
                    Log.v(LOG_TAG, "back from stock alert docid " + docId + " row " + pos);
                    if (!docId.isEmpty() && pos != -1) {

                        OrderDetail orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);

                        // set needsyncPrice to true if price not override and item qty not 0
                        if (!orderDetail.getOverridePriceFlag() && orderDetail.getQuantity() != 0) {
                            orderDetail.setNeedSyncPrice(true);
                        } else {
                            //just update
                            BulkAsyncTask task = new BulkAsyncTask(this, myPre.getCurrentOnlineStatus(), false);
                            task.execute();
                        }

                        orderDetailList.set(pos, orderDetail);

                        Log.v(LOG_TAG, "updated order detail qty =" + orderDetail.getShipQuantity() + " BOQTY=" + orderDetail.getBoQuantity());
                        mAdapter.notifyItemChanged(pos);
                    }
                }
            } else if (requestCode == SHOPPING_CART) {
                // On return from the cart the whole list is redrawn and scrolled to the top. An OK
                // result also closes this screen and forwards the cart's resendSyncAccount value,
                // not this activity's field, to the caller.
                mAdapter.notifyDataSetChanged();
                productList.scrollToPosition(0);

                if (resultCode == RESULT_OK) {
                    boolean resendSyncAccount = data.getExtras().getBoolean("resendSyncAccount", false);
                    finishActivity(resendSyncAccount);
                }
            }
        }
    }

    /**
     * Returns RESULT_OK with the resendSyncAccount value in the extras, then finishes.
     */
    private void finishActivity(boolean resendSyncAccount) {
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("resendSyncAccount", resendSyncAccount);
        i.putExtras(b);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Receives every broadcast on the response action and dispatches on its requestType: product
     * list, single-account sync or order-detail sync.
     */
    private class MyRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            waitForResponse = false;
            String response = null;

            String requestType = intent.getStringExtra("requestType");
            response = intent.getStringExtra("response");

            Gson gson = new Gson();

            // On success, the counts are taken only when their keys are present; otherwise 0 is
            // displayed and the fields keep their earlier values. For example, totalCount 20 and
            // totalHits 75 show "Displaying 20 of 75 Product(s)" and allow a scroll fetch, since
            // 20 < 75. A reply with success false shows its message in a dialog. Malformed JSON,
            // or a missing success or productList key, sets the red error text.
            if (requestType.equalsIgnoreCase("GetProductList")) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("success");

                    if (status) {
                        int totalFoundCount = 0;
                        int totalHits = 0;

                        if (jsonObject.has("totalCount")) {
                            totalFoundCount = jsonObject.getInt("totalCount");
                            totalProductCount = totalFoundCount;
                        }

                        if (jsonObject.has("totalHits")) {
                            totalHits = jsonObject.getInt("totalHits");
                            totalProductHits = totalHits;
                        }

                        boolean promoOnly = false;
                        // isNull is true for a missing key or a JSON null, so any other value,
                        // even an empty string, marks the result as promotions only.
                        if (!jsonObject.isNull("withInPromotions")) {
                            promoOnly = true;
                        }

                        Type lt = new TypeToken<ArrayList<OrderDetail>>(){}.getType();
                        ArrayList<OrderDetail> orderDetails = gson.fromJson(jsonObject.getString("productList"), lt);

                        //set pricing for order detail
                        for (OrderDetail orderDetail : orderDetails) {

                            //set sync for online pricing
                            orderDetail.setNeedSyncPrice(true);

                            //set online pricing param if any
                            S2kUtility.prepareOnlinePriceRequestParams(ProductSearchActivity.this, orderDetail, myOrderDetailDb);
                            Log.v(LOG_TAG, "pw000 getPricing prepare price param status: " + orderDetail.getStatus() + " line: " + orderDetail.getLineNo() + " docid: " + orderDetail.getDocid());
                            Log.v(LOG_TAG, "pw000 getPricing uomList" + orderDetail.getUomList());
                            Log.d(LOG_TAG, "pw00000 smallIimage url" + orderDetail.getSmallImage());

                        }
                        displayProductList(totalFoundCount, totalHits, promoOnly, orderDetails);
                    } else {
                        String msg = jsonObject.getString("message");
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProductSearchActivity.this);
                        builder.setMessage(msg);
                        builder.setPositiveButton("Ok", null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Network availability chooses the wording: a retry hint when the network is
                    // up, a connection hint when it is down.
                    if (S2kUtility.isNetworkAvailable(ProductSearchActivity.this)) {
                        message.setText("Search failed, try again later");
                    } else {
                        message.setText("Please check your internet connection");
                    }
                    message.setTextColor(getResources().getColor(R.color.red));
                }
            } else if (requestType.equalsIgnoreCase("SyncSingleAccount")) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("success");

                    if (status) {
                        //Reload products
                        String query = search.getQuery().toString().trim();
                        isSearchByScroll = false;
                        pageNo = 1;
                        sendGetProductListRequest(query);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.equalsIgnoreCase("SyncOrderDetail")) {
                try {
                    Log.v(LOG_TAG, "SYNC ORDER DETAIL RECEIVED AT YOUR PRODUCT");
                    JSONObject jsonObject = new JSONObject(response);
                    String orderDetailsJson = jsonObject.getString("detailList");
                    Type lt = new TypeToken<ArrayList<OrderDetail>>(){}.getType();
                    ArrayList<OrderDetail> orderDetails = gson.fromJson(orderDetailsJson, lt);

                    // Each returned line's line number and sync id are stored against its docId,
                    // then its on-screen row, if shown, is refreshed from the database.
                    for (OrderDetail orderDetail : orderDetails) {
                        //update line no and status to DB
                        myOrderDetailDb.updateLineNoAndStatus(orderDetail.getLineNo(), orderDetail.getDocid(), orderDetail.getSyncId());
                        //update this orderDetail on display if it is
                        updateOrderDetailInList(orderDetail.getDocid());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Runs on every scroll state change. When no request is pending and the list cannot scroll
     * further down, pageNo is advanced. A page is requested and appended only while online and the
     * count is below the hits: 20 of 75 requests the next page. While online, BulkAsyncTask also
     * runs on each state change.
     */
    private void infiniteScrollView() {
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The first and last visible row positions, recorded when scrolling last came to rest.
            int start;
            int end;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.v("Scroll", "ing");

                if (!waitForResponse) {
                    //check reached bottom
                    if (!recyclerView.canScrollVertically(1)) {
                        Log.v("Scroll", " done");
                        pageNo++;

                        // Only fetch data if total product hits > totalCount
                        if (myPre.getCurrentOnlineStatus() && totalProductCount < totalProductHits) {
                            isSearchByScroll = true;
                            getProductListData();
                            // Set after the call; only reached while online, when a request is sent.
                            waitForResponse = true;
                        }
                    }
                }

                if (myPre.getCurrentOnlineStatus()) {
                    BulkAsyncTask task = new BulkAsyncTask(ProductSearchActivity.this, myPre.getCurrentOnlineStatus(), false);
                    task.execute();
                }
                // Once the list comes to rest, pricing is requested for the visible rows while
                // online. Images are loaded for those rows in every case, and the adapter records
                // the range.
                final boolean idle = newState == RecyclerView.SCROLL_STATE_IDLE;
                if (idle) {
                    Log.v("STOPPED", "Scroll");
                    start = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    end = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    Log.v("STOPPED", String.valueOf(start));
                    Log.v("STOPPED", String.valueOf(end));
                    // get pricing for the visible product row and image as well
                    if (myPre.getCurrentOnlineStatus()) {
                        OrderDetailRecyclerViewAdapter adapter = (OrderDetailRecyclerViewAdapter) productList.getAdapter();
                        adapter.getPricingfor(start, end, mAdapter);
                    }
                    OrderDetailRecyclerViewAdapter adapter = (OrderDetailRecyclerViewAdapter) productList.getAdapter();
                    adapter.getImageForVisibleItems(start, end, productList);
                    adapter.setVisibleItemStartAndEnd(start, end);


                }
            }
        });

    }
}
