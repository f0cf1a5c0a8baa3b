/*
 * Runs the shopping-cart screen for the current account: it lists the cart lines kept in the local
 * order-detail database, shows totals, sorts the list, changes quantities and drives checkout.
 * Checkout is a chain of background service requests whose replies arrive as broadcasts in
 * MyRequestReceiver. Each reply starts the next step: detail sync, invalid-item check, shipping
 * options, header sync, cart reprice and then the order review screen. The receiver is registered
 * in onResume and removed in onPause. The flag waitForResponse, shared between the request senders
 * and the receiver, keeps a second checkout from starting while a reply is pending. Child screens
 * report back through onActivityResult, which reloads the edited line from the database and
 * refreshes the list and the summary.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.FontDrawable;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.Object.PromoInfo;
import com.talrorel.mobileFoodPOS.Object.ShipVia;
import com.talrorel.mobileFoodPOS.Object.ShoppingCartHeader;
import com.talrorel.mobileFoodPOS.Object.SummaryInfo;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.AccountDb;
import com.talrorel.mobileFoodPOS.Utility.BulkAsyncTask;
import com.talrorel.mobileFoodPOS.Utility.FontAwesome;
import com.talrorel.mobileFoodPOS.Utility.InvalidItemDb;
import com.talrorel.mobileFoodPOS.Utility.MultiStateTaxDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.ProductTaxDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;
import com.talrorel.mobileFoodPOS.Utility.ShoppingCartHeaderDb;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the cart adapter's rows and as the listener for the sort popup
 * menu, so both kinds of events are handled in this class.
 */
public class ShoppingCartActivity extends BaseActivity implements OrderDetailRecyclerViewAdapter.CustomItemClickListener, PopupMenu.OnMenuItemClickListener {
    private static final String LOG_TAG = "ShoppingCartActivity";

    /**
     * Request codes for startActivityForResult; each value must stay distinct because
     * onActivityResult picks its branch by comparing against them.
     */
    private static final int STOCK_ALERT = 1;
    private static final int ORDER_REVIEW = 2;
    private static final int ITEM_IMAGE = 3;
    private static final int PRODUCT_DETAIL = 4;
    private static final int INVALID_ITEMS = 5;
    private static final int EDIT_DISCOUNT = 6;

    private MyRequestReceiver myReceiver;
    /**
     * Broadcast action for service replies, read from a string resource in onResume before the
     * receiver is registered.
     */
    private String PROCESS_RESPONSE = "";
    private MyPreferences myPre;
    private Account account;

    /**
     * Set when a service request is sent and cleared by any reply or a pause. It blocks checkout
     * while a request is pending.
     */
    private boolean waitForResponse = false;

    /**
     * Number formats read from preferences in onCreate and used for every price, extended price
     * and quantity shown on this screen.
     */
    private DecimalFormat priceFormat;
    private DecimalFormat priceExtFormat;
    private DecimalFormat qtyFormat;

    // summary info
    private View summaryView;
    private Button resetCartBtn;
    private TextView totalUnits;
    private TextView shipUnitsText;
    private TextView shipUnits;
    private TextView sortByText;
    private TextView sortBy;
    private TextView subTotal;
    private TextView discountText;
    private TextView discount;
    private TextView misc;

    private RecyclerView shoppingListView;
    /**
     * The list instance given to the adapter in viewSetup; later code clears, refills or edits it
     * in place and then notifies the adapter, instead of handing the adapter a new list.
     */
    private ArrayList<OrderDetail> orderDetailList = new ArrayList<>();
    /**
     * Filled from the GetShippingOptions reply and passed on to the order review screen as JSON.
     */
    private ArrayList<ShipVia> shipViaList = new ArrayList<>();
    /**
     * Stays empty unless a shipping reply contains "deliveryDates"; it is also passed to order
     * review as JSON.
     */
    private ArrayList<String> deliveryDatesList = new ArrayList<>();
    private RecyclerView.LayoutManager mLayoutManager;
    private OrderDetailRecyclerViewAdapter mAdapter;

    private AccountDb myAccountDb;
    private OrderDetailDb myOrderDetailDb;
    private ShoppingCartHeaderDb myShoppingCartHeaderDb;
    private MultiStateTaxDb myMultiStateTaxDb;
    private ProductTaxDb myProductTaxDb;
    private InvalidItemDb myInvalidItemDb;

    /**
     * Starts as a new ShipVia so it is non-null before any shipping reply arrives; the
     * GetShippingOptions handler replaces it and its charges are passed to order review.
     */
    private ShipVia matchedShipVia = new ShipVia();
    /**
     * Holds the "please wait" dialog from sendCartRepriceRequest so the CartReprice reply can
     * dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Counts GetProductPricing replies still expected; the list is refreshed once it falls to
     * zero.
     */
    private int unsyncedCount = 0;
    /**
     * filterBy is the label shown for the current sort and filterCode the key passed to
     * getShoppingList and setFilterFont; both change together in onMenuItemClick.
     */
    private String filterBy = "Latest at the top";
    private String filterCode = "lasttoFirst";
    private String currency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        myPre = new MyPreferences(this);
        account = myPre.getAccount();
        priceFormat = myPre.getPriceFormat();
        priceExtFormat = myPre.getPriceExtFormat();
        qtyFormat = myPre.getQtyFormat();
        currency = myPre.getCurrency();

        // The databases must be open before viewSetup and onResume, which read from them; they
        // stay open until onDestroy.
        openDatabase();

        viewSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action is read on every resume so the receiver registered below always listens for
        // the same string as the service replies.
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // The receiver is registered here and unregistered in onPause, so replies are only handled
        // while the screen is in the foreground.
        registerReceiver(myReceiver, filter);
        //check if database have bulk order items, run bulkasynctask to sync from database
        if (S2kUtility.isNetworkAvailable(this)) {
            int unsyncedCount = myOrderDetailDb.getUnsyncedOrderDetailDocIds(myPre.getAccount().getCompany(), myPre.getAccount().getCustomer(),
                    myPre.getAccount().getShipto()).size();
            if (unsyncedCount > 0) {
                // When the saved online status is false, the task is started with the third
                // argument true; otherwise it gets false. Both run only when the network is up and
                // at least one cart line is unsynced.
                if (!myPre.getCurrentOnlineStatus()) {
                    BulkAsyncTask task = (BulkAsyncTask) new BulkAsyncTask(this, myPre.getCurrentOnlineStatus(),
                            true).execute();
                    if (task.getStatus() != AsyncTask.Status.RUNNING) {
                        displaySummaryInfo();
                    }
                } else {
                    new BulkAsyncTask(this, myPre.getCurrentOnlineStatus(), false).execute();
                }
            }
        }

        // needSyncPrice true marks every loaded line as needing a price refresh each time the
        // screen returns to the foreground.
        displaySummaryInfo();
        displayShoppingCart(true);

        // The scroll listener is replaced on every resume.
        shoppingListView.clearOnScrollListeners();
        addOnScrollListenerToListView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registerReceiver call in onResume; the receiver object is recreated there on
        // the next resume.
        unregisterReceiver(myReceiver);
        // A reply sent while paused is not received, so the pending flag is cleared here.
        waitForResponse = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shopping_cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.checkOut) {
            // An offline checkout shows an alert and consumes the event, so no request is queued.
            if (!S2kUtility.isNetworkAvailable(this)) {
                String msg = "Please check your internet connection";
                S2kUtility.getErrorAlert(ShoppingCartActivity.this, msg);
                return true;
            }
            // Checkout starts only when no service reply is pending and the cart has at least one
            // line; otherwise the event falls through to the superclass.
            if (!waitForResponse && orderDetailList.size() > 0) {
                checkoutBtnClick(true);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts checkout. When local lines are still unsynced, it only starts a bulk sync, and only
     * if sync is true; the SyncOrderDetail reply then continues the flow. When all lines are
     * synced, it goes to the invalid-items screen or sends the shipping-options request. The sync
     * argument is a boxed Boolean and is unboxed in the if, so null throws NullPointerException.
     */
    public void checkoutBtnClick(Boolean sync) {
        List<OrderDetail> unSyncedOrderDetails = myOrderDetailDb.getUnsyncedOrderDetails(account.getCompany(),
                account.getCustomer(), account.getShipto());
        Log.v(LOG_TAG, "pw000 unSyncedOrderDetails size = " + unSyncedOrderDetails.size());
        if (unSyncedOrderDetails.size() > 0) {
            if (sync) {
                new BulkAsyncTask(this, myPre.getCurrentOnlineStatus(), true, this).execute();
            }
        } else {
            // Invalid items are looked up for the same company, customer and ship-to key that is
            // used for the unsynced query above.
            List<?> invalidedItems = myInvalidItemDb.getInValidItemList(account.getCompany(), account.getCustomer(),
                    account.getShipto());
            // The invalid-items screen is opened instead of sending the shipping-options request.
            if (invalidedItems.size() > 0) {
                gotoInvalidItemsActivity();
            } else {
                //sync header then goto order review screen
                sendGetShippingOptionRequest();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Databases are closed before super.onDestroy, matching the opens in onCreate.
        closeDatabase();
        super.onDestroy();
    }

    // database
    private void openDatabase() {
        myAccountDb = new AccountDb(getBaseContext());
        myAccountDb.open();
        myOrderDetailDb = new OrderDetailDb(getBaseContext());
        myOrderDetailDb.open();
        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(getBaseContext());
        myShoppingCartHeaderDb.open();
        myMultiStateTaxDb = new MultiStateTaxDb(getBaseContext());
        myMultiStateTaxDb.open();
        myProductTaxDb = new ProductTaxDb(getBaseContext());
        myProductTaxDb.open();
        myInvalidItemDb = new InvalidItemDb(getBaseContext());
        myInvalidItemDb.open();
    }

    /**
     * Each handle is null-checked, so this can run even if openDatabase never completed.
     */
    private void closeDatabase() {
        if (myAccountDb != null) {
            myAccountDb.close();
        }
        if (myOrderDetailDb != null) {
            myOrderDetailDb.close();
        }
        if (myShoppingCartHeaderDb != null) {
            myShoppingCartHeaderDb.close();
        }
        if (myMultiStateTaxDb != null) {
            myMultiStateTaxDb.close();
        }
        if (myProductTaxDb != null) {
            myProductTaxDb.close();
        }
        if (myInvalidItemDb != null) {
            myInvalidItemDb.close();
        }
    }

    private void viewSetup() {
        summaryView = findViewById(R.id.summaryView);
        resetCartBtn = (Button) findViewById(R.id.resetBtn);
        totalUnits = (TextView) findViewById(R.id.totalUnits);
        shipUnitsText = (TextView) findViewById(R.id.shipQtyText);
        shipUnits = (TextView) findViewById(R.id.shipQty);
        sortByText = (TextView) findViewById(R.id.sortByText);
        sortBy = (TextView) findViewById(R.id.sortBy);
        subTotal = (TextView) findViewById(R.id.subTotal);
        discountText = (TextView) findViewById(R.id.discountText);
        discount = (TextView) findViewById(R.id.discount);
        misc = (TextView) findViewById(R.id.misc);

        shoppingListView = (RecyclerView) findViewById(R.id.shoppingList);
        // Fixed size tells the RecyclerView that item changes do not resize the view itself, so it
        // can skip a relayout on item updates.
        shoppingListView.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        shoppingListView.addItemDecoration(dividerItemDecoration);
        mLayoutManager = new LinearLayoutManager(this);
        shoppingListView.setLayoutManager(mLayoutManager);
        // The adapter gets orderDetailList once here; everything that refreshes the list later
        // notifies this adapter instead of creating a new one.
        mAdapter = new OrderDetailRecyclerViewAdapter(this);
        mAdapter.setOrderDetails(orderDetailList);
        mAdapter.setCustomItemClickListener(this);
        shoppingListView.setAdapter(mAdapter);
    }

    /**
     * Rebuilds the totals panel from the stored cart header and S2kUtility.getSummaryInfo. It then
     * resets the sort label to the icon span for the current filterCode and styles the discount
     * label according to the override permission.
     */
    private void displaySummaryInfo() {
        ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                account.getCustomer(), account.getShipto(), myPre.getUserId());

        SummaryInfo summaryInfo = S2kUtility.getSummaryInfo(myPre, myOrderDetailDb, myProductTaxDb, myMultiStateTaxDb,
                shoppingCartHeader, false);

        subTotal.setText(priceExtFormat.format(summaryInfo.getSubTotal()));
        // The percentage is stored as a fraction and shown times 100 with one decimal, for example
        // 0.125 shows as "Discount 12.5%".
        discountText.setText(Html.fromHtml("<u>Discount " + String.format("%.1f", summaryInfo.getDiscountPct() * 100) + "%</u>"));
        discount.setText(priceExtFormat.format(summaryInfo.getDiscount()));
        misc.setText(priceExtFormat.format(summaryInfo.getMiscCharges()));
        totalUnits.setText(qtyFormat.format(summaryInfo.getTotalUnit()));
        // Shows ship units and backorder units as "ship/backorder", for example 8 and 2 give
        // "8/2".
        shipUnits.setText(qtyFormat.format(summaryInfo.getShipUnit()) + "/" + qtyFormat.format(summaryInfo.getBackOrdUnit()));
        sortBy.setTextColor(ContextCompat.getColor(this, R.color.lightBlue));
        SpannableString str = setFilterFont(filterCode);
        sortBy.setText(str);

        // The discount label gets its final text and colour here, after the line above. When
        // override is allowed it is underlined and light blue; checkBtnClick only opens the
        // discount editor in that same case.
        if (myPre.isAllowDiscountOverride()) {
            discountText.setTextColor(ContextCompat.getColor(this, R.color.lightBlue));
            discountText.setText(Html.fromHtml("<u>Discount " + String.format("%.1f", summaryInfo.getDiscountPct() * 100) + "%</u>"));
        } else {
            discountText.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGray));
            discountText.setText(Html.fromHtml("Discount " + String.format("%.1f", summaryInfo.getDiscountPct() * 100) + "%"));
        }

        // For Back Order
        if (myPre.getAppPreference().getDisplayBackorder()) {
            shipUnitsText.setVisibility(View.VISIBLE);
            shipUnits.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space for these views in the layout when
            // backorder display is off.
            shipUnitsText.setVisibility(View.INVISIBLE);
            shipUnits.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reloads the cart lines from the database in the order given by filterCode. It copies them
     * into orderDetailList, flags each one for a price sync if asked, and redraws the whole list
     * scrolled to the top. needSyncPrice false leaves each line's flag as the database returned
     * it.
     */
    private void displayShoppingCart(boolean needSyncPrice) {
        account.setSortByTimeStamp(true);
        List<OrderDetail> orderDetails = myOrderDetailDb.getShoppingList(account.getCompany(), account.getCustomer(), account.getShipto(), filterCode);
        // The sort label is set to the plain underlined filterBy text; displaySummaryInfo and
        // onMenuItemClick set the icon version instead, so the text shown depends on which ran
        // last.
        sortBy.setText(Html.fromHtml("<u> " + filterBy + " </u>"));
        Log.v(LOG_TAG, "orderDetailList size = " + orderDetailList);
        // The list is cleared and refilled in place because the adapter holds this same instance.
        orderDetailList.clear();
        for (OrderDetail od : orderDetails) {
            if (needSyncPrice) {
                od.setNeedSyncPrice(true);
            }
            orderDetailList.add(od);
            Log.v(LOG_TAG, "orderDetail " + od.getItemNumber() + "/ " + od.getSyncStatus());
        }
        Log.v(LOG_TAG, "itemInfoList size = " + orderDetailList.size());
        mAdapter.notifyDataSetChanged();
        shoppingListView.smoothScrollToPosition(0);
    }

    // from OrderDetailRecyclerViewAdapter
    @Override
    public void onItemClick(View v, int position) {
        OrderDetail orderDetail;
        int id = v.getId();
        // Tapping the image opens the image viewer. Tapping the row shows the line's stored error
        // if it has one and otherwise opens product detail. Plus and minus change the quantity by
        // one unit before saving.
        if (id == R.id.itemImage) {
            gotoItemImageActivty(orderDetailList.get(position));
        } else if (id == R.id.itemRow) {
            Log.v(LOG_TAG, "position " + position + " clicked");
            orderDetail = orderDetailList.get(position);
            if (orderDetail.getErrorMessage() != null) {
                S2kUtility.getErrorAlert(ShoppingCartActivity.this, orderDetail.getErrorMessage().getDescription());
            } else {
                gotoProductDetailActivity(orderDetail, position);
            }
        } else if (id == R.id.plusBtn) {
            orderDetail = orderDetailList.get(position);
            // S2kUtility.resolveQtyChange applies the one-unit change to orderDetail using the
            // backorder and decimal-quantity settings; addToCart then stores the result.
            S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, 1.0);
            addToCart(orderDetail, position);
        } else if (id == R.id.minusBtn) {
            orderDetail = orderDetailList.get(position);
            S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, -1.0);
            addToCart(orderDetail, position);
        }
    }

    /**
     * Saves the changed line and refreshes the screen only if the database update succeeds; if it
     * fails, neither the list nor the totals change. A quantity of zero reloads the whole list
     * from the database. Any other quantity updates just the one row at position.
     */
    public void addToCart(OrderDetail orderDetail, int position) {
        if (myOrderDetailDb.updateCart(orderDetail, true)) {
            if (orderDetail.getQuantity() == 0) {
                displayShoppingCart(false);
            } else {
                orderDetailList.set(position, orderDetail);
                mAdapter.notifyItemChanged(position);
            }
            displaySummaryInfo();
        }
    }

    public void checkBtnClick(View view) {
        AlertDialog.Builder builder;
        int id = view.getId();

        // Reset asks for confirmation first; on an already empty cart it only shows an alert.
        if (id == R.id.resetBtn) {
            if (orderDetailList.size() == 0) {
                S2kUtility.getErrorAlert(this, "Cart is already empty!");
            } else {
                builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure to reset shopping cart?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        emptyShoppingCart();
                    }
                });
                builder.setNegativeButton("No", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else if (id == R.id.discountText) {
            // The discount label is clickable only when discount override is allowed, matching the
            // style set in displaySummaryInfo.
            if (myPre.isAllowDiscountOverride()) {
                gotoEditDiscount();
            }
        } else if (id == R.id.sortBy) {
            displayPopupWindow(view);
        }
    }

    /**
     * Builds the sort popup and gives each entry the same label-plus-arrow span that setFilterFont
     * makes for its code, so the menu and the sort label look alike.
     */
    private void displayPopupWindow(View anchorView) {
        PopupMenu popup = new PopupMenu(ShoppingCartActivity.this, anchorView);

        popup.getMenuInflater().inflate(R.menu.cart_sort_menu, popup.getMenu());
        // setFilterFont compares ignoring case, so "lasttofirst" matches the "lasttoFirst" branch.
        SpannableString s = setFilterFont("lasttofirst");
        popup.getMenu().findItem(R.id.lasttofirst).setTitle(s);

        s = setFilterFont("asOrdered");
        popup.getMenu().findItem(R.id.asOrdered).setTitle(s);

        s = setFilterFont("itemAsc");
        popup.getMenu().findItem(R.id.itemAsc).setTitle(s);

        s = setFilterFont("itemDsc");
        popup.getMenu().findItem(R.id.itemDsc).setTitle(s);

        s = setFilterFont("productNameAsc");
        popup.getMenu().findItem(R.id.productNameAsc).setTitle(s);

        s = setFilterFont("productNameDsc");
        popup.getMenu().findItem(R.id.productNameDsc).setTitle(s);

        popup.setOnMenuItemClickListener(this);

        popup.show();
    }

    /**
     * Returns a label with a FontAwesome up or down arrow drawn over two trailing spaces. The
     * label depends on the sort code: "Ordered" for the time orders, "SKU#" for item number,
     * "Product#" for product name. Codes are compared ignoring case. Any code not listed returns
     * null.
     */
    private SpannableString setFilterFont(String filterCode) {
        // Load the custom FontAwesome font that will be used as our font awesome label.
        Typeface fontAwesomeTypeface = FontAwesome.getTypeface(getApplicationContext(), "font/awesome_font_regular.ttf");

        // Arrow icons marking ascending and descending order
        FontDrawable fontDrawableUp = new FontDrawable(this, R.string.font_awesome_arrow_up_icon, true, false);
        FontDrawable fontDrawableDown = new FontDrawable(this, R.string.font_awesome_arrow_down_icon, true, false);
        // Set the FontDrawable font-family to the FontAwesome typeface we loaded earlier
        fontDrawableUp.setTypeface(fontAwesomeTypeface);
        fontDrawableUp.setTextSize(20);
        fontDrawableDown.setTypeface(fontAwesomeTypeface);
        fontDrawableDown.setTextSize(20);

        // Don't forget to set the bounds so we can see the icon!
        fontDrawableUp.setBounds(0, 0, fontDrawableUp.getIntrinsicWidth(), fontDrawableUp.getIntrinsicHeight());
        fontDrawableDown.setBounds(0, 0, fontDrawableDown.getIntrinsicWidth(), fontDrawableDown.getIntrinsicHeight());

        if (filterCode.equalsIgnoreCase("lasttoFirst")) {
            // "Ordered " plus three spaces is 11 characters; the span covers indexes 8 to 10, so
            // the arrow replaces the first two added spaces.
            SpannableString spanString = new SpannableString("Ordered " + "   ");
            ImageSpan span = new ImageSpan(fontDrawableDown, ImageSpan.ALIGN_BOTTOM);
            spanString.setSpan(span, 8, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanString;
        } else if (filterCode.equalsIgnoreCase("asOrdered")) {
            SpannableString spanString = new SpannableString("Ordered " + "   ");
            ImageSpan span = new ImageSpan(fontDrawableUp, ImageSpan.ALIGN_BOTTOM);
            spanString.setSpan(span, 8, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanString;
        } else if (filterCode.equalsIgnoreCase("itemAsc")) {
            // "SKU#  " plus three spaces is 9 characters; the span covers indexes 6 to 8.
            SpannableString spanString = new SpannableString("SKU#  " + "   ");
            ImageSpan span = new ImageSpan(fontDrawableUp, ImageSpan.ALIGN_BOTTOM);
            spanString.setSpan(span, 6, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanString;
        } else if (filterCode.equalsIgnoreCase("itemDsc")) {
            SpannableString spanString = new SpannableString("SKU#  " + "   ");
            ImageSpan span = new ImageSpan(fontDrawableDown, ImageSpan.ALIGN_BOTTOM);
            spanString.setSpan(span, 6, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanString;
        } else if (filterCode.equalsIgnoreCase("productNameAsc")) {
            // "Product# " plus three spaces is 12 characters; the span covers indexes 9 to 11.
            SpannableString spanString = new SpannableString("Product# " + "   ");
            ImageSpan span = new ImageSpan(fontDrawableUp, ImageSpan.ALIGN_BOTTOM);
            spanString.setSpan(span, 9, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanString;
        } else if (filterCode.equalsIgnoreCase("productNameDsc")) {
            SpannableString spanString = new SpannableString("Product# " + "   ");
            ImageSpan span = new ImageSpan(fontDrawableDown, ImageSpan.ALIGN_BOTTOM);
            spanString.setSpan(span, 9, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanString;
        } else {
            return null;
        }
    }

    /**
     * Clears the cart in the database. Only on success does it clear the stored tax amount,
     * restore the account's original discount and redraw the screen. The "RESET" header is sent
     * only when the network is available.
     */
    private void emptyShoppingCart() {
        if (myOrderDetailDb.emptyShoppingCart(account.getCompany(), account.getCustomer(), account.getShipto())) {
            myPre.setTaxAmount("");
            resetDiscountPct();
            // send empty shopping cart header
            if (S2kUtility.isNetworkAvailable(this)) {
                S2kUtility.sendUnSyncedShoppingCartHeader(ShoppingCartActivity.this, "RESET");
            }
            displaySummaryInfo();
            displayShoppingCart(false);
        } else {
            S2kUtility.getErrorAlert(this, "Failed to reset shopping cart!");
        }
    }

    /**
     * Writes the original order discount back in four places: the account object, the preferences
     * copy, the account table and the cart header. Later reads then agree whichever source they
     * use.
     */
    private void resetDiscountPct() {
        account.setOrdDiscount(account.getOrginOrdDiscount());
        myPre.setAccount(account);
        myAccountDb.updateDiscountPct(account);
        ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                account.getCustomer(), account.getShipto(), myPre.getUserId());
        myShoppingCartHeaderDb.updateDiscountPct(account.getOrginOrdDiscount(), shoppingCartHeader);
    }

    private void syncPrice(List<OrderDetail> orderDetails) {
        unsyncedCount = orderDetails.size();
        for (OrderDetail od : orderDetails) {
            Intent serviceIntent = new Intent(this, MyWebService.class);
            serviceIntent.putExtra("requestType", "GetProductPricing");
            serviceIntent.putExtra("requestURL", myPre.getServiceUrl());
            serviceIntent.putExtra("sessionId", myPre.getSessionId());
            serviceIntent.putExtra("company", od.getCompany());
            serviceIntent.putExtra("customerId", od.getCustomer());
            serviceIntent.putExtra("shiptoId", od.getShipto());
            serviceIntent.putExtra("itemNumber", od.getItemNumber());
            serviceIntent.putExtra("desc1", od.getDesc1());
            serviceIntent.putExtra("desc2", od.getDesc2());
            serviceIntent.putExtra("location", od.getLocation());
            serviceIntent.putExtra("uom", od.getUom());
            serviceIntent.putExtra("quantity", String.valueOf(od.getQuantity()));
            serviceIntent.putExtra("validateSku", "");
            serviceIntent.putExtra("docId", od.getDocid());

            startService(serviceIntent);
            waitForResponse = true;
        }
    }

    /**
     * Sends the request that returns shipping methods for the cart's reference id from the stored
     * header. The reply is handled in the GetShippingOptions branch of the receiver.
     */
    private void sendGetShippingOptionRequest() {
        Intent serviceIntent = new Intent(ShoppingCartActivity.this, MyWebService.class);
        serviceIntent.putExtra("requestType", "GetShippingOptions");
        serviceIntent.putExtra("requestURL", myPre.getServiceUrl());
        serviceIntent.putExtra("sessionId", myPre.getSessionId());
        serviceIntent.putExtra("company", account.getCompany());
        ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                account.getCustomer(), account.getShipto(), myPre.getUserId());
        String s2kRefernceNo = shoppingCartHeader.getS2kReferenceId();
        serviceIntent.putExtra("s2kRefernceNo", s2kRefernceNo);
        startService(serviceIntent);
        // Set after the service starts so that a second checkout is ignored until a reply arrives.
        waitForResponse = true;
    }

    // send header when shopping cart already checked, still for syncing header
    private void syncOrderHeader() {
        // The "" argument asks for a normal header sync, compared with the "RESET" sent when the
        // cart is emptied. The SyncOrderHeader reply then starts the cart reprice.
        S2kUtility.sendUnSyncedShoppingCartHeader(ShoppingCartActivity.this, "");
    }

    private void sendCartRepriceRequest() {
        // Cart-level promos are deleted even when the cart is empty and no request follows.
        myOrderDetailDb.deleteCartLevelPromos();
        if (orderDetailList.size() > 0) {
            Intent serviceIntent = new Intent(this, MyWebService.class);
            serviceIntent.putExtra("requestType", "CartReprice");
            serviceIntent.putExtra("requestURL", myPre.getServiceUrl());
            serviceIntent.putExtra("sessionId", myPre.getSessionId());
            serviceIntent.putExtra("company", account.getCompany());
            serviceIntent.putExtra("customer", account.getCustomer());
            serviceIntent.putExtra("shipto", account.getShipto());
            ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                    account.getCustomer(), account.getShipto(), myPre.getUserId());
            String s2kReferenceId = shoppingCartHeader.getS2kReferenceId();
            serviceIntent.putExtra("s2kReferenceId", s2kReferenceId);
            startService(serviceIntent);
            waitForResponse = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so the screen stays blocked until the CartReprice
            // reply dismisses it.
            builder.setMessage("Please wait while we verify your order ...")
                    .setCancelable(false);

            dialog = builder.create();
            dialog.show();
        }
    }


    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Each entry stores the menu title as filterBy and its code as filterCode, sets the sort
        // label, and reloads the list in the new order without re-flagging prices.
        int id = menuItem.getItemId();
        if (id == R.id.lasttofirst) {
            Log.v("","");

            filterBy = menuItem.getTitle().toString();
            filterCode = "lasttoFirst";
            SpannableString s = setFilterFont(filterCode);
            sortBy.setText(s);
            displayShoppingCart(false);
        } else if (id == R.id.asOrdered) {
            filterBy = menuItem.getTitle().toString();
            filterCode = "asOrdered";
            SpannableString s = setFilterFont(filterCode);
            sortBy.setText(s);
            displayShoppingCart(false);

        } else if (id == R.id.itemAsc) {
            filterBy = menuItem.getTitle().toString();
            filterCode = "itemAsc";
            SpannableString s = setFilterFont(filterCode);
            sortBy.setText(s);
            displayShoppingCart(false);

        } else if (id == R.id.itemDsc) {
            filterBy = menuItem.getTitle().toString();
            filterCode = "itemDsc";
            SpannableString s = setFilterFont(filterCode);
            sortBy.setText(s);
            displayShoppingCart(false);

        } else if (id == R.id.productNameAsc) {
            filterBy = menuItem.getTitle().toString();
            filterCode = "productNameAsc";
            SpannableString s = setFilterFont(filterCode);
            sortBy.setText(s);
            displayShoppingCart(false);

        } else if (id == R.id.productNameDsc) {
            filterBy = menuItem.getTitle().toString();
            filterCode = "productNameDsc";
            SpannableString s = setFilterFont(filterCode);
            sortBy.setText(s);
            displayShoppingCart(false);

        }
        // Returning false reports the click as not consumed.
        return false;
    }

    /**
     * Handles every service reply broadcast while the screen is resumed. It picks a branch by
     * requestType, parses the "response" extra as JSON and continues the checkout chain. A
     * JSONException in any branch is printed and dropped, which stops the chain at that step.
     */
    public class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject jsonObject;
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
            Gson gson = new Gson();
            // Any reply, including one that later fails to parse, clears the pending flag so
            // checkout can be tried again.
            waitForResponse = false;
            try {
                jsonObject = new JSONObject(response);
                if (requestType.equalsIgnoreCase("SyncOrderDetail")) {
                    Log.v(LOG_TAG, "SYNC ORDER DETAIL RECEIVED AT SHOPPINGCART");

                    jsonObject = new JSONObject(response);
                    Type listType = new TypeToken<ArrayList<OrderDetail>>() {
                    }.getType();
                    ArrayList<OrderDetail> orderDetails = gson.fromJson(jsonObject.getString("detailList"), listType);
                    for (OrderDetail orderDetail : orderDetails) {
                        // Each returned line gets its server line number and sync id saved under
                        // its docId, and the matching row in the list is refreshed.
                        myOrderDetailDb.updateLineNoAndStatus(orderDetail.getLineNo(), orderDetail.getDocid(), orderDetail.getSyncId());
                        updateOrderDetailInList(orderDetail.getDocid());
                    }
                    displaySummaryInfo();
                    displayShoppingCart(false);
                    // The checkout chain continues from here only when the saved online status is
                    // false. The steps match the synced branch of checkoutBtnClick: invalid items
                    // first, otherwise shipping options.
                    if (!myPre.getCurrentOnlineStatus()) {
                        List<?> invalidedItems = myInvalidItemDb.getInValidItemList(account.getCompany(), account.getCustomer(),
                                account.getShipto());
                        Log.v(LOG_TAG, "invalidedItems SIZE = " + invalidedItems.size());
                        if (invalidedItems.size() > 0) {
                            gotoInvalidItemsActivity();
                        } else {
                            sendGetShippingOptionRequest();
                        }
                    }
                } else if (requestType.equalsIgnoreCase("GetProductPricing")) {
                    // The count never drops below zero, even if more replies arrive than were
                    // counted.
                    if (unsyncedCount > 0) {
                        unsyncedCount--;
                    }
                    // A pricing error moves the line from the cart to the invalid-item table. A
                    // normal reply updates availability and standard weight. Price is also updated
                    // unless the line has a price override.
                    if (!jsonObject.isNull("errorInfo")) {
                        String docId = jsonObject.getString("docId");
                        OrderDetail orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                        myInvalidItemDb.addInvalidItem(orderDetail);
                        myOrderDetailDb.deleteOrderDetail(orderDetail);
                    } else if (!jsonObject.isNull("productInfo")) {
                        OrderDetail orderDetail = gson.fromJson(jsonObject.getString("productInfo"), OrderDetail.class);
                        orderDetail.setStdWeight(orderDetail.getForWeightItemConv());
                        orderDetail.setStdUom(orderDetail.getForWeightItemUOM());
                        orderDetail.setNeedSyncPrice(false);
                        Log.d("ShoppingCartActivity", "get docid from productinfo  = " + orderDetail.getDocid());
                        orderDetail.setShipto(myPre.getAccount().getShipto());
                        myOrderDetailDb.updateAvailQty(orderDetail.getAvailability(), orderDetail.getDocid());
                        myOrderDetailDb.updateStdWt(orderDetail, orderDetail.getDocid());
                        if (!orderDetail.getOverridePriceFlag()) {
                            myOrderDetailDb.updatePrice(orderDetail, orderDetail.getDocid());
                        }
                    }
                    // The list is redrawn once, after the last expected pricing reply rather than
                    // after each one.
                    if (unsyncedCount == 0) {
                        displayShoppingCart(false);
                    }

                } else if (requestType.equalsIgnoreCase("GetShippingOptions")) {

                    Type listType = new TypeToken<ArrayList<ShipVia>>() {
                    }.getType();
                    shipViaList = gson.fromJson(jsonObject.getString("shipViaMethods"), listType);
                    // Index 0 is chosen first, and any later method whose code matches the
                    // account's ship-via replaces it, so the last match wins. For codes A, B, C
                    // with account B, A is set and then B. With no match the first method stays.
                    // An empty list leaves matchedShipVia unchanged.
                    for (int i = 0; i < shipViaList.size(); i++) {
                        ShipVia shipVia = shipViaList.get(i);
                        if (i == 0 || shipVia.getCode().equals(account.getShipVia())) {
                            myPre.setShipMethod(shipVia);
                            matchedShipVia = shipVia;
                        }
                    }
                    Type datelistType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    if (jsonObject.has("deliveryDates")) {
                        deliveryDatesList = gson.fromJson(jsonObject.getString("deliveryDates"), datelistType);
                    }
                    Log.v("DATEIS", deliveryDatesList.toString());

                    ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                            account.getCustomer(), account.getShipto(), myPre.getUserId());
                    // The chosen method's code and its shipping and handling charges, as strings,
                    // are written to the cart header before the header sync sends it.
                    myShoppingCartHeaderDb.updateShipViaInfo(matchedShipVia.getCode(), String.valueOf(matchedShipVia.getShippingCharges()),
                            String.valueOf(matchedShipVia.getHandlingCharges()), shoppingCartHeader);

                    //sync header then goto order review
                    syncOrderHeader();
                } else if (requestType.equalsIgnoreCase("SyncOrderHeader")) {
                    //sync header with ship method info then go for reprice
                    sendCartRepriceRequest();
                } else if (requestType.equalsIgnoreCase("CartReprice")) {
                    // The wait dialog from sendCartRepriceRequest is closed before the reply is
                    // checked, so it goes away on success and on error alike.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String errorCode = jsonObject.getString("errorCode");
                    // A null or empty errorCode counts as success. A null giftList or an empty
                    // list goes straight to order review.
                    if (errorCode == null || errorCode.isEmpty()) {
                        Type listType = new TypeToken<ArrayList<PromoInfo>>() {
                        }.getType();
                        if (jsonObject.isNull("giftList")) {
                            gotoOrderReview();
                            return;
                        }
                        ArrayList<PromoInfo> promos = gson.fromJson(jsonObject.getString("giftList"), listType);
                        if (promos.size() > 0) {
                            PromoInfo promoInfo = promos.get(0);
                            if (promoInfo.getPromoItem() != null) {
                                promoInfo.getPromoQty();
                            }
                        } else {
                            gotoOrderReview();
                        }
                    } else {
                        // On an error code the server's message is shown and the flow stops here.
                        String msg = jsonObject.getString("message");
                        S2kUtility.getErrorAlert(ShoppingCartActivity.this, msg);
                        if (errorCode.equals("ERR001")) {
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * S2kUtility.updateAndRefreshShoppingList refreshes the list entry for docId from the database
     * through mAdapter.
     */
    private void updateOrderDetailInList(String docId) {
        S2kUtility.updateAndRefreshShoppingList(docId, orderDetailList, myOrderDetailDb, mAdapter);
    }

    private boolean willExceedAvailQty(OrderDetail orderDetail, double addQty) {
        double availQty = orderDetail.getAvailability();
        double totalQty = orderDetail.getQuantity() + addQty;
        if (totalQty > availQty) {
            return true;
        } else {
            return false;
        }
    }


    private void gotoStockAlertActivity(OrderDetail od, double addQty, int position) {
        Intent intent = new Intent(getBaseContext(), StockAlertActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("position", position);
        bundle.putDouble("addQty", addQty);
        Gson gson = new Gson();
        bundle.putString("orderDetailJson", gson.toJson(od, OrderDetail.class));
        intent.putExtras(bundle);

        startActivityForResult(intent, STOCK_ALERT);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Passes the row position and the line as Gson JSON so the result can replace the same row;
     * fromShoppingCart tells the detail screen where it was opened from.
     */
    private void gotoProductDetailActivity(OrderDetail orderDetail, int position) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("fromShoppingCart", true);
        Gson gson = new Gson();
        bundle.putString("orderDetail", gson.toJson(orderDetail));
        intent.putExtras(bundle);

        startActivityForResult(intent, PRODUCT_DETAIL);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoInvalidItemsActivity() {
        Intent intent = new Intent(this, InvalidItemActivity.class);
        Bundle bundleRet = new Bundle();
        intent.putExtras(bundleRet);

        startActivityForResult(intent, INVALID_ITEMS);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoEditDiscount() {
        Intent intent = new Intent(this, EditDiscountActivity.class);
        Bundle bundleRet = new Bundle();

        // The current discount fraction is computed the same way as in displaySummaryInfo and
        // passed to the editor as "discount".
        ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                account.getCustomer(), account.getShipto(), myPre.getUserId());
        SummaryInfo summaryInfo = S2kUtility.getSummaryInfo(myPre, myOrderDetailDb, myProductTaxDb, myMultiStateTaxDb,
                shoppingCartHeader, false);
        bundleRet.putDouble("discount", summaryInfo.getDiscountPct());

        intent.putExtras(bundleRet);

        startActivityForResult(intent, EDIT_DISCOUNT);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Hands the chosen freight charge, every shipping method and the delivery dates to order
     * review. ORDER_REVIEW's result then closes this screen.
     */
    private void gotoOrderReview() {
        Intent intent = new Intent(this, OrderReviewActivity.class);
        Bundle bundleRet = new Bundle();

        Gson gson = new Gson();
        bundleRet.putDouble("freightCharge", matchedShipVia.getShippingCharges());
        bundleRet.putString("shipViaList", gson.toJson(shipViaList));
        bundleRet.putString("deliveryDatesList", gson.toJson(deliveryDatesList));

        intent.putExtras(bundleRet);
        startActivityForResult(intent, ORDER_REVIEW);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    private void gotoItemImageActivty(OrderDetail orderDetail) {
        String url = S2kUtility.getImageURL(orderDetail, myPre, false);
        Intent intent = new Intent(this, ItemImageActivity.class);
        Bundle bundleRet = new Bundle();
        bundleRet.putString("url", url);
        Gson gson = new Gson();
        bundleRet.putString("orderDetailJson", gson.toJson(orderDetail));
        intent.putExtras(bundleRet);

        startActivityForResult(intent, ITEM_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Every branch acts only on RESULT_OK. The STOCK_ALERT and PRODUCT_DETAIL branches also need a
     * non-empty docId and a position other than -1, the default used when the extra is missing.
     * They reload the line by docId and replace the row at that position.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int position;
        if (requestCode == STOCK_ALERT) {
            //from stock alert screen
            if (resultCode == RESULT_OK) {
                Log.v(LOG_TAG, "onActivityResult OK");
                Bundle bundle = data.getExtras();
                String docId = bundle.getString("docId");
                position = bundle.getInt("position", -1);
                if (!docId.isEmpty() && position != -1) {
                    OrderDetail orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                    // A line is flagged for a price refresh only when its price is not overridden
                    // and its quantity is not zero.
                    if (!orderDetail.getOverridePriceFlag() && orderDetail.getQuantity() != 0) {
                        orderDetail.setNeedSyncPrice(true);
                    }
                    orderDetailList.set(position, orderDetail);
                    mAdapter.notifyItemChanged(position);
                    displaySummaryInfo();
                    displayShoppingCart(false);
                    // After the row update and the full reload, a bulk sync is started with the
                    // third argument false.
                    new BulkAsyncTask(ShoppingCartActivity.this, myPre.getCurrentOnlineStatus(), false).execute();
                }
            }

        } else if (requestCode == PRODUCT_DETAIL) {
            OrderDetail orderDetail;
            //from product detail screen
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String docId = bundle.getString("docId");
                position = bundle.getInt("position", -1);
                if (!docId.isEmpty() && position != -1) {
                    orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                    if (!orderDetail.getOverridePriceFlag() && orderDetail.getQuantity() != 0) {
                        orderDetail.setNeedSyncPrice(true);
                    } else {
                        // The bulk sync runs only when the line was not flagged, that is when its
                        // price is overridden or its quantity is zero.
                        new BulkAsyncTask(ShoppingCartActivity.this, myPre.getCurrentOnlineStatus(), false).execute();
                    }
                    orderDetailList.set(position, orderDetail);
                    mAdapter.notifyItemChanged(position);
                }
            }
        } else if (requestCode == EDIT_DISCOUNT) {
            if (resultCode == RESULT_OK) {
                // The discount editor saves the account in preferences, so it is read back here
                // before the header is updated.
                account = myPre.getAccount();
                // Rounding through a Locale.US string keeps three decimals with a dot separator
                // whatever the device locale, for example 0.12345 becomes "0.123" and then 0.123.
                String discountValue = String.format(Locale.US, "%.3f", account.getOrdDiscount());
                Log.v(LOG_TAG, "back from edit discount discount = " + discountValue);
                double discount = S2kUtility.safeDoubleValue(discountValue);
                ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                        account.getCustomer(), account.getShipto(), myPre.getUserId());
                myShoppingCartHeaderDb.updateDiscountPct(discount, shoppingCartHeader);
                displaySummaryInfo();
            }
        } else if (requestCode == ORDER_REVIEW) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                // resendSyncAccount defaults to false when the review screen does not set it, and
                // it is passed on unchanged to the screen that opened this one.
                boolean resendSyncAccount = bundle.getBoolean("resendSyncAccount", false);
                finishActivity(resendSyncAccount);
            }
        }
    }


    /**
     * Closes the cart with RESULT_OK and forwards the flag so the caller knows whether to resend
     * the account sync.
     */
    private void finishActivity(boolean resendSyncAccount) {
        Intent mIntent = new Intent();
        Bundle bundleRet = new Bundle();
        bundleRet.putBoolean("resendSyncAccount", resendSyncAccount);
        mIntent.putExtras(bundleRet);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    private void addOnScrollListenerToListView() {
        shoppingListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // These hold the visible range from the last time the list came to rest and belong to
            // this listener instance alone.
            int startPosition, endPosition;

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When online, every scroll state change, not only the final idle one, starts a
                // bulk sync with the third argument false.
                if (myPre.getCurrentOnlineStatus())
                    new BulkAsyncTask(ShoppingCartActivity.this, myPre.getCurrentOnlineStatus(), false).execute();
                boolean isIdleMode = newState == RecyclerView.SCROLL_STATE_IDLE;
                if (isIdleMode) {
                    // Both calls return RecyclerView.NO_POSITION, which is -1, when no item is
                    // visible.
                    startPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    endPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                    // Pricing for the visible rows is requested only when online; image loading
                    // for those rows runs either way, and the range is then saved in the adapter.
                    if (myPre.getCurrentOnlineStatus()) {
                        mAdapter.getPricingfor(startPosition, endPosition, mAdapter);
                    }
                    mAdapter.getImageForVisibleItems(startPosition, endPosition, shoppingListView);
                    mAdapter.setVisibleItemStartAndEnd(startPosition, endPosition);
                }
            }
        });
    }

}
