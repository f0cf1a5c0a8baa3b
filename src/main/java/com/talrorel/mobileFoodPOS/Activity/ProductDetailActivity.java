/*
 * Shows one product passed in as JSON and lets the user set quantity, unit of measure, override
 * price or gross-profit percent and comments. It then writes the line into the local shopping cart
 * and returns a result to the caller. Data first comes from the launching intent and is then
 * refreshed in one of two ways: online, by MyWebService requests whose replies arrive through a
 * broadcast receiver; offline, by S2kUtility and the local product database. The orderDetail field
 * is the shared state that every display, pricing and cart step reads and rewrites, and it may be
 * swapped for the stored cart line whenever one exists. The screen runs either in new-item mode or
 * in edit mode, for a line that came from the cart or an existing order. Child screens for image,
 * stock alert, comments, cost, history and inventory are started for results that can reload the
 * line or finish this screen.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.mobileFoodPOS.Object.ErrorMessage;
import com.talrorel.mobileFoodPOS.Object.InventoryInfo;
import com.talrorel.mobileFoodPOS.Object.OpenPO;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.Object.ProductCost;
import com.talrorel.mobileFoodPOS.Object.ProductDetail;
import com.talrorel.mobileFoodPOS.Object.ProductUOM;
import com.talrorel.mobileFoodPOS.Object.SalesDetailInfo;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.InputFilterMinMax;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.ProductDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;
import com.talrorel.mobileFoodPOS.Utility.ShoppingCartHeaderDb;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as the UOM spinner's listener. In onCreate, viewSetup must run only
 * after orderDetail and myPre are set, and openDatabase must run before any detail or pricing
 * load, because those steps read both.
 */
public class ProductDetailActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private static final String LOG_TAG = "ProductDetailActivity";

    private TextView itemNo;
    private TextView desc1,desc2,desc3;
    private TextView price;
    private TextView availQty;
    private EditText quantity;
    private TextView brandNo;
    private TextView weight;
    private TextView wtPrice;
    private TextView wtUOM;
    private EditText generalComments;
    private Button addToCartBtn;
    private TextView oPriceText;
    private EditText oPrice;
    private MyTextWatcher oPriceTextWatcher;
    /**
     * Kept by the override-price focus listener and read together with gpPctTextIsFocused, so
     * gross profit is recomputed from focus changes only once neither editor is being edited.
     */
    private boolean oPriceTextIsFocused = false;
    private TextView gpText;
    private EditText gpPct;
    private MyTextWatcher gpPctTextWatcher;
    private boolean gpPctTextIsFocused = false;

    private ImageView itemImage;

    private String currency;
    private DecimalFormat priceFormat;
    private DecimalFormat priceExtFormat;
    private DecimalFormat qtyFormat;

    private MyPreferences myPre;
    private OrderDetail orderDetail;
    private FirebaseAnalytics mFirebaseAnalytics;

    private Spinner uomSpinner;
    private ArrayList<String> uomCodeList;
    private ArrayAdapter uomSpinnerAdapter;
    /**
     * Unit that was in effect before the latest spinner event; onItemSelected compares it with the
     * new choice to decide whether a unit conversion is needed.
     */
    private String selectedUom = "";

    /**
     * Read from preferences; it only lets a new item's unit change, while lines from the cart or
     * an existing order always keep the spinner disabled.
     */
    private boolean allowMultiUom = false;

    /**
     * Set from the intent; together with orderExists it marks edit mode, where the typed quantity
     * replaces the stored one instead of adding to it.
     */
    private boolean fromShoppingCart = false;
    private boolean orderExists = false;
    /**
     * List row index handed in by the caller and returned unchanged in every result, -1 when none
     * was given.
     */
    private int position = -1;

    private ShoppingCartHeaderDb myShoppingCartHeaderDb;
    private ProductDb myProductDb;
    private OrderDetailDb myOrderDetailDb;

    private MyRequestReceiver myReceiver;
    /**
     * Broadcast action read from resources in onCreate; the receiver only gets intents with this
     * action and the default category.
     */
    private String PROCESS_RESPONSE = "";

    private static final String SYNC_TYPE_SHOPPING_LIST = "ShoppingList";
    /**
     * Raw JSON of past sales lines from the shopping-list sync, forwarded as-is to the purchase
     * history screen; the flag below controls that menu entry.
     */
    private String salesDetailListJson = "";
    private boolean isSalesDetailListEmpty = true;

    /**
     * Raw inventory JSON from the product detail reply, forwarded to the inventory screen; its
     * flag hides the menu entry while the list is empty.
     */
    private String inventoryListJson = "";
    private boolean isInventoryListEmpty = true;

    private TextView qtyonPO;

    private TextView qtyOnPOText;

    /**
     * True from the moment a MyWebService request is started until any reply reaches the receiver;
     * detail and pricing loads are skipped while it is set.
     */
    private boolean waitForResponse = false;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int STOCK_ALERT = 1;
    private static final int PRODUCT_COMMENTS = 2;
    private static final int PURCHASE_HISTORY = 3;
    private static final int PRODUCT_INVENTORY = 4;
    private static final int ITEM_IMAGE = 5;
    private static final int PRODUCT_COST = 6;


    private TextView mfg;
    private TextView mfgName;
    private TextView stockNo;
    private TextView div;
    private TextView divName;
    private TextView itemClass;
    private TextView itemClassName;
    private TextView subClassText;
    private TextView subClass;
    private TextView subClassName;
    private TextView subSubClassText;
    private TextView subSubClass;
    private TextView subSubClassName;
    private TextView width;
    private TextView upc;
    private TextView ean;
    private TextView taxable;
    private TextView lotCtrl;
    private TextView serialzed;

    private ConstraintLayout messageView;
    private EditText message;

    /**
     * Blank until the product detail reply supplies cost data, which is then passed to the cost
     * screen.
     */
    private ProductCost productCost;

    /**
     * Null until a product detail reply arrives, so taps on the PO quantity views do nothing
     * before then.
     */
    private ArrayList<OpenPO> openPOList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The analytics instance is obtained before super.onCreate; firebase_analytics_helper
        // fetches it again each time it logs.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Intent extras: the line as JSON, its list position, and the two flags that choose
        // between new-item mode and edit mode.
        Bundle bundle = getIntent().getExtras();
        String orderDetailJson = bundle.getString("orderDetail");
        position = bundle.getInt("position",-1);
        fromShoppingCart = bundle.getBoolean("fromShoppingCart",false);
        orderExists = bundle.getBoolean("orderExists",false);

        try {
            orderDetail = new Gson().fromJson(orderDetailJson,OrderDetail.class);
            Log.v(LOG_TAG," orderDetail costDouble = "+orderDetail.getCost());

            // A new item is passed through S2kUtility.resetOrderDetail; edit mode keeps the line
            // exactly as it arrived.
            if(!fromShoppingCart && !orderExists){
                S2kUtility.resetOrderDetail(orderDetail,false);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        Log.v("Hello", String.valueOf(orderExists));

        // Preferences are loaded before viewSetup, which reads them for the quantity limit, field
        // visibility and the spinner state.
        myPre = new MyPreferences(this);

        priceFormat = myPre.getPriceFormat();
        priceExtFormat = myPre.getPriceExtFormat();
        qtyFormat = myPre.getQtyFormat();
        currency = myPre.getCurrency();

        allowMultiUom = myPre.getAllowMultiUom();

        // viewSetup needs the parsed orderDetail for its UOM list. openDatabase follows, and it
        // must come before the detail load, whose offline path and done action use the product and
        // order databases.
        viewSetup();
        openDatabase();

        // Registered before any request is sent so no reply is missed; on Android 13 and later the
        // receiver is marked not exported, so only this app's broadcasts reach it.
        PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);
        IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, intentFilter);
        }

        // Blank until the detail arrives; offline it arrives in the next call.
        displayProductDetailInfo(new ProductDetail());
        // Online this starts a request and returns at once. Offline it fills orderDetail pricing
        // and the detail panel synchronously, which is why displayProductInfo runs after it.
        getProductDetailData();
        displayProductInfo();

        // Blank until a detail reply replaces it.
        productCost = new ProductCost();

        // Sent without checking waitForResponse, right after the detail request; its reply feeds
        // the purchase history menu entry.
        sendSyncShoppingListRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is removed, and the database handles opened there
        // are closed.
        unregisterReceiver(myReceiver);
        closeDatabase();
    }

    // menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_detail, menu);

        // Runs again on each invalidateOptionsMenu call made by the receiver, so entry visibility
        // follows the latest reply flags.
        MenuItem purchaseHistoryItem = menu.findItem(R.id.purchaseHistory);
        if(isSalesDetailListEmpty) {
            purchaseHistoryItem.setVisible(false);
        }else{
            purchaseHistoryItem.setVisible(true);
        }

        MenuItem allLocationInventoryItem = menu.findItem(R.id.allLocationInventory);
        if(isInventoryListEmpty){
            allLocationInventoryItem.setVisible(false);
        }else{
            allLocationInventoryItem.setVisible(true);
        }

        // Product cost is offered only to user type S, matched ignoring case.
        if(!myPre.getUserType().equalsIgnoreCase("S")){
            MenuItem productCostItem = menu.findItem(R.id.productCost);
            productCostItem.setVisible(false);
        }
        // The comments entry is hidden for every user type.
        MenuItem commentsItem = menu.findItem(R.id.productComments);
        commentsItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen without setting a result.
        if(id == android.R.id.home){
            finish();
            return true;
        }

        if(id == R.id.productComments){
            // In new-item mode the product may already sit in the cart under its own docid, so
            // that docid is looked up; edit mode uses the docid the line carries.
            String docid = orderDetail.getDocid();
            if(!fromShoppingCart && !orderExists){
                docid = myOrderDetailDb.getItemDocid(orderDetail);
            }
            gotoProductCommentActivity(orderDetail.getGeneralComments(),orderDetail.getInternalComments(),docid);
        }else if(id == R.id.purchaseHistory){
            gotoPurchaseHistoryActivity();
        }else if(id == R.id.allLocationInventory){
            gotoProductInventoryActivity();
        }else if(id == R.id.productCost){
            String docid = orderDetail.getDocid();
            if(!fromShoppingCart && !orderExists){
                docid = myOrderDetailDb.getItemDocid(orderDetail);
            }
            gotoProductCostActivity(docid);
        }

        // Every item, handled or not, still falls through to the base class.
        return super.onOptionsItemSelected(item);
    }

    // end menu

    private void openDatabase(){
        // Each helper is opened here and closed in closeDatabase; the product database is opened
        // first and then has attachDatabase called on it, in that order.
        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(this);
        myShoppingCartHeaderDb.open();

        myProductDb = new ProductDb(this);
        myProductDb.open();
        myProductDb.attachDatabase();

        myOrderDetailDb = new OrderDetailDb(this);
        myOrderDetailDb.open();
    }
    /**
     * Each handle is closed only if it was created.
     */
    private void closeDatabase(){
        if(myShoppingCartHeaderDb != null){
            myShoppingCartHeaderDb.close();
        }
        if(myProductDb != null){
            myProductDb.close();
        }
        if(myOrderDetailDb != null){
            myOrderDetailDb.close();
        }
    }

    /**
     * Binds every view, wires the price and gross-profit editors to each other, applies
     * preference-driven visibility and sets the initial spinner state; it expects myPre and
     * orderDetail to be ready.
     */
    private void viewSetup(){
        itemImage = findViewById(R.id.itemImage);
        itemNo = findViewById(R.id.itemNo);
        desc1 = findViewById(R.id.desc1);
        desc2 =  findViewById(R.id.desc2);
        desc3 =  findViewById(R.id.desc3);
        price = findViewById(R.id.price);
        availQty = findViewById(R.id.availQty);
        quantity = findViewById(R.id.qty);
        uomSpinner = findViewById(R.id.uomSpinner);
        uomSpinner.setOnItemSelectedListener(this);
        oPriceText = findViewById(R.id.oPriceText);
        oPrice = findViewById(R.id.oPrice);
        gpText = findViewById(R.id.gpText);
        gpPct = findViewById(R.id.gp);
        addToCartBtn = findViewById(R.id.addBtn);
        brandNo = findViewById(R.id.brandNo);
        generalComments = findViewById(R.id.generalComments);
        wtPrice = findViewById(R.id.wtPrice);
        // Hidden until displayProductInfo finds a standard weight unit and shows the per-line-unit
        // price there.
        wtPrice.setVisibility(View.INVISIBLE);
        wtUOM = findViewById(R.id.displayWeightUOM);

        qtyonPO = findViewById(R.id.qtyOnPO);
        qtyOnPOText = findViewById(R.id.qtyOnPOText);

        // Quantity entry is bounded from zero to the configured maximum; addToCart rechecks the
        // parsed value against the same limit.
        quantity.setFilters(new InputFilter[]{new InputFilterMinMax(0, myPre.getMaxQtyLimit())});

        // One watcher class serves both editors; each instance keeps its own view so
        // afterTextChanged can tell them apart.
        oPriceTextWatcher = new MyTextWatcher(oPrice);
        gpPctTextWatcher = new MyTextWatcher(gpPct);

        oPrice.addTextChangedListener(oPriceTextWatcher);
        oPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Recomputing only when neither editor holds focus takes the third branch of
                // displayGrossProfit. That branch fills the percent only if one of the two fields
                // is empty.
                oPriceTextIsFocused = hasFocus;
                if(!oPriceTextIsFocused && !gpPctTextIsFocused) {
                    displayGrossProfit();
                }
            }
        });

        gpPct.addTextChangedListener(gpPctTextWatcher);
        gpPct.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                gpPctTextIsFocused = hasFocus;
                if(!oPriceTextIsFocused && !gpPctTextIsFocused) {
                    displayGrossProfit();
                }
            }
        });

        //popup items
        messageView = findViewById(R.id.messageView);
        message = findViewById(R.id.message);
        mfg = findViewById(R.id.manufacturer);
        mfgName = findViewById(R.id.manufacturerName);
        stockNo = findViewById(R.id.stockNo);
        div = findViewById(R.id.division);
        divName = findViewById(R.id.divisionName);
        itemClass = findViewById(R.id.itemClass);
        itemClassName = findViewById(R.id.itemClassName);
        subClassText = findViewById(R.id.subClassText);
        subClass = findViewById(R.id.subClass);
        subClassName = findViewById(R.id.subClassName);
        subSubClassText = findViewById(R.id.subSubClassText);
        subSubClass = findViewById(R.id.subSubClass);
        subSubClassName = findViewById(R.id.subSubClassName);
        weight = findViewById(R.id.weight);
        width = findViewById(R.id.width);
        upc = findViewById(R.id.upc);
        ean = findViewById(R.id.ean);
        taxable = findViewById(R.id.taxable);
        lotCtrl = findViewById(R.id.lotCtrl);
        serialzed = findViewById(R.id.serialCtrl);

        // INVISIBLE, unlike GONE, keeps the hidden views' space in the layout.
        if(myPre.isAllowPriceOverride()){
            oPriceText.setVisibility(View.VISIBLE);
            oPrice.setVisibility(View.VISIBLE);
        }else{
            oPriceText.setVisibility(View.INVISIBLE);
            oPrice.setVisibility(View.INVISIBLE);
        }

        if(myPre.isDisplayGrossProfit()){
            gpText.setVisibility(View.VISIBLE);
            gpPct.setVisibility(View.VISIBLE);
        }else{
            gpText.setVisibility(View.INVISIBLE);
            gpPct.setVisibility(View.INVISIBLE);
        }

        // The spinner is filled before its enabled state is set. New items follow allowMultiUom,
        // while cart and order lines keep their unit fixed and relabel the button for updating.
        displayUomSpinner();
        if(!fromShoppingCart && !orderExists) {
            uomSpinner.setEnabled(allowMultiUom);
            addToCartBtn.setText("Add To Cart");
        }else{
            uomSpinner.setEnabled(false);
            addToCartBtn.setText("Update To Cart");
        }

        if(!myPre.getUserType().equalsIgnoreCase("S")){
            qtyonPO.setVisibility(View.INVISIBLE);
            qtyOnPOText.setVisibility(View.INVISIBLE);
        }

        // Qty on PO fields are always hidden
        qtyonPO.setVisibility(View.GONE);
        qtyOnPOText.setVisibility(View.GONE);
    }

    /**
     * Online, waitForResponse allows one request at a time and the result arrives in the receiver.
     * Offline, pricing is applied to orderDetail from local data and the stored detail is shown at
     * once through the same done action.
     */
    private void getProductDetailData() {
        if(myPre.getCurrentOnlineStatus()){
            if(!waitForResponse) {
                sendGetProductDetailRequest();
            }
        }else{
            S2kUtility.offlineGetProductPricing(myPre.getAccount(), orderDetail, myPre.getCompanyInfo().isPriceByLoc(), myProductDb ,this);
            ProductDetail productDetail =  myProductDb.getProductDetail(orderDetail.getCompany(), orderDetail.getItemNumber());
            getProductDetailDataDoneAction(productDetail);
        }
    }

    /**
     * Shared finish step for online and offline detail loads. It copies division, UOM list and
     * brand onto the line, stores the new UOM list for a line already saved, and rebuilds the
     * spinner from it.
     */
    private void getProductDetailDataDoneAction(ProductDetail productDetail){
        //update orderdetail info here
        orderDetail.setDepartment(productDetail.getDivision());
        orderDetail.setUomList(productDetail.getUomList());
        orderDetail.setBrand(productDetail.getBrand());

        // Only a line with a docid exists in the order detail database, so only that one has its
        // UOM list written back.
        if(!orderDetail.getDocid().isEmpty()) {
            myOrderDetailDb.updateUomList(orderDetail, productDetail);
        }

        displayProductDetailInfo(productDetail);
        displayUomSpinner();
    }

    /**
     * Same online and offline split as getProductDetailData: the online reply is shown by the
     * receiver, and the offline result is shown here at once.
     */
    private void getProductPricing() {
        if(myPre.getCurrentOnlineStatus()){
            if(!waitForResponse) {
                sendGetProductPricingRequest();
            }
        }else{
            S2kUtility.offlineGetProductPricing(myPre.getAccount(), orderDetail, myPre.getCompanyInfo().isPriceByLoc(), myProductDb ,this);
            displayProductInfo();
        }
    }

    /**
     * Paints the main fields from orderDetail alone; it is called again after every pricing
     * update, unit change or reload from the cart.
     */
    private void displayProductInfo(){

        itemNo.setText(orderDetail.getItemNumber());
        // A non-blank customer item number replaces the company item number on screen.
        if(!orderDetail.getCustomerItemNo().trim().isEmpty()){
            itemNo.setText(orderDetail.getCustomerItemNo());
        }
        desc1.setText(orderDetail.getDesc1());
        desc2.setText(orderDetail.getDesc2());
        desc3.setText(orderDetail.getDesc3());

        availQty.setTextColor(S2kUtility.getAvailQtyTextColor(this,orderDetail.getAvailability()));
        availQty.setText(S2kUtility.getAvailQtyText(orderDetail.getAvailability(),myPre.getDisplayInventory(),qtyFormat));

        double orderDetailPrice = orderDetail.getOverridePriceFlag() ? orderDetail.getOverridePrice() : orderDetail.getPrice();
        price.setText(currency + priceFormat.format(orderDetail.getPrice()) + "/" + orderDetail.getUom());

        // A weight item shows its price per standard unit, the price divided by the standard
        // weight, with the per-line-unit price beside it. For example, a price of 50 per case with
        // standard weight 25 and standard unit LB shows 2.00/LB next to (50.00/case), in the
        // configured currency and format.
        if (!orderDetail.getStdUom().isEmpty()) {
            price.setText(currency + priceFormat.format(orderDetail.getPrice()/orderDetail.getStdWeight()) + "/" + orderDetail.getStdUom());
            wtPrice.setVisibility(View.VISIBLE);
            wtPrice.setText("( " + currency + priceFormat.format(orderDetail.getPrice()) + "/" + orderDetail.getUom() + " )");
        }

        brandNo.setText(orderDetail.getBrand());
        generalComments.setText(orderDetail.getGeneralComments());

        // For weight items the override is shown per standard unit, matching addToCart, which
        // multiplies the entered value by the standard weight before storing it.
        if(orderDetail.getOverridePriceFlag()) {
            oPrice.setText(priceFormat.format(orderDetail.getOverridePrice()));
            if (orderDetail.getStdUom().length() > 0) {
                oPrice.setText(priceFormat.format(orderDetail.getOverridePrice() / orderDetail.getStdWeight()));
            }
        }else{
            oPrice.setText("");
        }

        // Zero quantity leaves the field empty, and an empty field makes the add button cancel
        // instead of adding.
        if(orderDetail.getQuantity() == 0){
            quantity.setText("");
        }else{
            quantity.setText(qtyFormat.format(orderDetail.getQuantity()));
        }

        String largeImageURL = S2kUtility.getImageURL(orderDetail,myPre,false);
        // Images load through the shared ImageLoader only when the app preference allows it;
        // otherwise the view is removed from the layout.
        if(myPre.getAppPreference().getAllowItemImageLoad()){
            ImageLoader.getInstance().displayImage(largeImageURL,itemImage);
        }else{
            itemImage.setVisibility(View.GONE);
        }

        if(myPre.getAllowEcommerceDataTracking()){
            firebase_analytics_helper();
        }

        // Runs last so the percent reflects the price just shown.
        displayGrossProfit();
    }

    /**
     * Rebuilds the adapter from the line's UOM list with each code trimmed, so spinner positions
     * line up with the indexes findMatchedUOMIndex returns.
     */
    private void displayUomSpinner(){
        selectedUom = orderDetail.getUom();

        uomCodeList = new ArrayList<>();
        for(ProductUOM productUOM : orderDetail.getUomList()){
            uomCodeList.add(productUOM.getUom().trim());
        }

        uomSpinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, uomCodeList);
        uomSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        uomSpinner.setAdapter(uomSpinnerAdapter);

        // The first case-insensitive match is selected, and selectedUom takes the list's trimmed
        // spelling. With no match, selectedUom keeps the line's own unit, so the next selection
        // event finds no previous index and converts nothing.
        for(int i=0;i<uomCodeList.size();i++){
            String uomCodeStr = uomCodeList.get(i);
            if(selectedUom.equalsIgnoreCase(uomCodeStr)){
                uomSpinner.setSelection(i);
                selectedUom = uomCodeStr;
                break;
            }
        }
    }

    /**
     * Returns the index of the first unit in the line's UOM list whose trimmed code equals uomStr
     * ignoring case, or -1 when none does.
     */
    private int findMatchedUOMIndex(String uomStr){

        for(int i=0;i<orderDetail.getUomList().size();i++){
            ProductUOM productUOM = orderDetail.getUomList().get(i);
            String uomCodeStr = productUOM.getUom().trim();
            if(uomStr.equalsIgnoreCase(uomCodeStr)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the override price and the gross-profit percent in step, working from the list price
     * and cost on orderDetail; whichever field has focus drives the other.
     */
    private void displayGrossProfit(){
        double priceDouble = orderDetail.getPrice();
        double costDouble = orderDetail. getCost();

        // When the percent is being edited, the price that would give that margin off the list
        // price is compared with cost. With price 10, cost 7 and 30 percent, 10 minus 3 is 7,
        // within 0.1 of cost, so the override is cleared. At 40 percent, 10 minus 4 is 6, not near
        // cost, so the override becomes 7 plus 4, shown as 11.00.
        if(gpPct.isFocused()){
            String gpPctString = gpPct.getText().toString().trim();
            if(!gpPctString.isEmpty()){
                double gpPctDouble = S2kUtility.safeDoubleValue(gpPctString)*0.01;
                double pricechange = priceDouble-priceDouble*gpPctDouble;
                if (Math.abs(costDouble-pricechange) < 0.1) {
                    String priceChangeStr = "";
                    oPrice.setText(priceChangeStr);
                }else{
                    double grossprofit = costDouble + priceDouble*gpPctDouble;
                    String priceChangeStr = String.format("%.2f",grossprofit);
                    oPrice.setText(priceChangeStr);
                }
            }else{
                oPrice.setText("");
            }
        }else if(oPrice.isFocused()){
            String priceChangeStr = oPrice.getText().toString().trim();
            if(!priceChangeStr.isEmpty()){
                priceDouble = S2kUtility.safeDoubleValue(priceChangeStr);
            }
            double grossProfitDouble = (priceDouble-costDouble)/priceDouble *100;
            String gpPctString = priceExtFormat.format(grossProfitDouble);
            gpPct.setText(gpPctString);
        }else{
            String priceChangeStr = oPrice.getText().toString().trim();
            String gpPctString = gpPct.getText().toString().trim();
            if(priceChangeStr.isEmpty() || gpPctString.isEmpty()) {
                if (!priceChangeStr.isEmpty()) {
                    priceDouble = S2kUtility.safeDoubleValue(priceChangeStr);
                }
                double grossProfitDouble = (priceDouble - costDouble) / priceDouble * 100;
                gpPctString = priceExtFormat.format(grossProfitDouble);
                Log.v(LOG_TAG, "priceDouble = "+priceDouble+" costDouble = "+costDouble);
                gpPct.setText(gpPctString);
            }
        }
    }

    /**
     * Fills the detail panel and message banner from a ProductDetail. It also copies the division
     * and manufacturer names onto orderDetail, so later screens receive them in the line's JSON.
     */
    private void displayProductDetailInfo(ProductDetail productDetail){
        itemNo.setTextColor(S2kUtility.getItemNumberTextColor(this,productDetail.getStatus()));

        // Messages are joined into one text, and the banner is shown only when the list is
        // non-null and non-empty.
        if(productDetail.getMessageList() != null && productDetail.getMessageList().size()>0) {
            message.setText(S2kUtility.getCombinedMessage(productDetail.getMessageList()));
            messageView.setVisibility(View.VISIBLE);
        }else{
            message.setText("");
            messageView.setVisibility(View.GONE);
        }

        qtyonPO.setText(String.format("%.2f",productDetail.getQtyOnPo()));
        mfg.setText(productDetail.getManufacturer());
        mfgName.setText(productDetail.getManufacturerName());
        stockNo.setText(productDetail.getManufacturerStockNo());
        orderDetail.setDivisionName(productDetail.getDivisionName());
        orderDetail.setManufacturerName(productDetail.getManufacturerName());

        div.setText(productDetail.getDivision());
        divName.setText(productDetail.getDivisionName());
        itemClass.setText(productDetail.getItemClass());
        itemClassName.setText(productDetail.getItemClassName());

        // A sub class of "0000" counts as none, so its label, code and name are removed from the
        // layout; the sub-sub class below follows the same rule.
        if(productDetail.getSubClass().equals("0000")){
            subClass.setText("");
            subClassName.setText("");
            subClassText.setVisibility(View.GONE);
            subClass.setVisibility(View.GONE);
            subClassName.setVisibility(View.GONE);

        }else{

            subClass.setText(productDetail.getSubClass());
            subClassName.setText(productDetail.getSubClassName());
            subClassText.setVisibility(View.VISIBLE);
            subClass.setVisibility(View.VISIBLE);
            subClassName.setVisibility(View.VISIBLE);

        }

        if(productDetail.getSubSubClass().equals("0000")){
            subSubClass.setText("");
            subSubClassName.setText("");
            subSubClassText.setVisibility(View.GONE);
            subSubClass.setVisibility(View.GONE);
            subSubClassName.setVisibility(View.GONE);
        }else {
            subSubClass.setText(productDetail.getSubSubClass());
            subSubClassName.setText(productDetail.getSubSubClassName());
            subSubClassText.setVisibility(View.VISIBLE);
            subSubClass.setVisibility(View.VISIBLE);
            subSubClassName.setVisibility(View.VISIBLE);
        }
        weight.setText(String.format("%.2f",productDetail.getWeight()));

        // For a weight item, the line's standard weight and unit replace the product weight.
        if (orderDetail.getStdUom().length() > 0) {
            weight.setText(String.format("%.2f", orderDetail.getStdWeight()));
            wtUOM.setText("(" + orderDetail.getStdUom() + ")");
        }

        // Dimensions print as length x width x height with two decimals each, for example
        // 12.00x8.50x4.00.
        width.setText(String.format("%.2f",productDetail.getLength())
                + "x" + String.format("%.2f",productDetail.getWidth())
                + "x" + String.format("%.2f",productDetail.getHeight()));
        upc.setText(productDetail.getUpc());
        ean.setText(productDetail.getEan());

        taxable.setText(productDetail.getTaxable());
        lotCtrl.setText(productDetail.getLotControlled());
        serialzed.setText(productDetail.getSerialized());
        brandNo.setText((productDetail.getBrand()));
    }

    /**
     * Both indexes must be valid positions in the line's UOM list. Returns false when the two
     * units match ignoring case, so re-selecting the current unit causes no refresh.
     */
    private boolean convertQtyUom(int prevIndex, int curIndex){

        ProductUOM prevSelectedProductUOM = orderDetail.getUomList().get(prevIndex);
        ProductUOM curSelectedProductUOM = orderDetail.getUomList().get(curIndex);
        Log.v(LOG_TAG, "prev uom: "+prevSelectedProductUOM.getUom() + " curUom: "+curSelectedProductUOM.getUom());

        if(prevSelectedProductUOM.getUom().equalsIgnoreCase(curSelectedProductUOM.getUom())){
            return false;
        }

        // Hands the line and both unit entries to S2kUtility.resolveOrderDetailUomChange, then
        // reports true so the caller reloads the price and the display.
        S2kUtility.resolveOrderDetailUomChange(orderDetail,prevSelectedProductUOM,curSelectedProductUOM);

        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        String uomCodeStr = (String) uomSpinnerAdapter.getItem(pos);
        Log.v(LOG_TAG, "pos "+pos+" selected uom: "+uomCodeStr);
        int newIndex = findMatchedUOMIndex(uomCodeStr);
        int prevIndex = findMatchedUOMIndex(selectedUom);
        // selectedUom advances before any conversion, so the next event compares against this
        // choice even when nothing is converted.
        selectedUom = uomCodeStr;

        Log.v(LOG_TAG, "newUomIndex " + newIndex);
        Log.v(LOG_TAG, "previousUomIndex " + prevIndex);

        // Conversion runs only when both units are found in the line's UOM list.
        if(newIndex != -1 && prevIndex != -1) {
            boolean needRefresh = convertQtyUom(prevIndex, newIndex);
            if (needRefresh) {

                // After a unit change a new item is reset and loses any override price. In edit
                // mode the stored cart line is reloaded, or the line is reset the same way if it
                // is no longer in the cart.
                if (!fromShoppingCart && !orderExists) {
                    Log.v(LOG_TAG,"fromShoppingCart "+fromShoppingCart);
                    S2kUtility.resetOrderDetail(orderDetail, false);
                    orderDetail.setOverridePriceFlag(false);
                    orderDetail.setOverridePrice(0.0);
                }else{
                    Log.v(LOG_TAG,"fromShoppingCart "+fromShoppingCart);
                    String docid = myOrderDetailDb.getItemDocid(orderDetail);
                    if(docid.isEmpty()){
                        S2kUtility.resetOrderDetail(orderDetail, false);
                        orderDetail.setOverridePriceFlag(false);
                        orderDetail.setOverridePrice(0.0);
                    }else{
                        orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docid);
                    }
                }
                // The line is shown right away and then re-priced, online by request or offline
                // locally.
                displayProductInfo();
                getProductPricing();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Click handler shared by the item image, the add button and the PO quantity views, told apart
     * by view id.
     */
    public void checkBtnClick(View view){
        int id = view.getId();
        if(id == R.id.itemImage){
            gotoItemImageActivity();
        }else if(id == R.id.addBtn){
            String qtyString = quantity.getText().toString().trim();
            // An empty quantity closes the screen with a cancelled result and an empty docId
            // instead of adding anything.
            if(qtyString.isEmpty()){
                finishActivity(false,"", position);
            }else{
                addToCart(qtyString);
            }
        }else if(id == R.id.qtyOnPOText || id == R.id.qtyOnPO){
            // Taps are ignored until a detail reply has set openPOList; an empty list gives an
            // alert instead of opening the list screen.
            if(openPOList != null) {
                if (openPOList.isEmpty()) {
                    S2kUtility.getErrorAlert(this, "Open PO List is empty");
                } else {
                    String docid = orderDetail.getDocid();
                    if(!fromShoppingCart && !orderExists){
                        docid = myOrderDetailDb.getItemDocid(orderDetail);
                    }
                    gotoOpenPOListActivity(docid);
                }
            }
        }
    }

    /**
     * Applies the typed quantity, override price and comments to orderDetail. It then either
     * defers to the stock alert screen or saves the line and finishes with the saved docid.
     */
    private void addToCart(String qtyString){
        double qty = S2kUtility.safeDoubleValue(qtyString);
        // A quantity above the limit shows an alert and keeps the screen open with nothing
        // changed.
        if(qty > myPre.getMaxQtyLimit()){
            S2kUtility.getErrorAlert(this,"Exceed the quantity limit "+myPre.getMaxQtyLimit());
            return;
        }

        double addQty = qty;
        String oPriceChange = oPrice.getText().toString().trim();

        Log.v(LOG_TAG, "oPriceString " + oPriceChange);
        // A typed override sets the flag and the value, scaled from per standard unit back to per
        // line unit for weight items; an empty field clears any override.
        if(!oPriceChange.isEmpty()){
            double overridePrice = S2kUtility.safeDoubleValue(oPriceChange);
            orderDetail.setOverridePriceFlag(true);
            orderDetail.setOverridePrice(overridePrice);

            if(!orderDetail.getStdUom().isEmpty()){
                orderDetail.setOverridePrice(overridePrice * orderDetail.getStdWeight());
            }
        }else{
            orderDetail.setOverridePriceFlag(false);
            orderDetail.setOverridePrice(0.0);
        }

        String genComments = generalComments.getText().toString().trim();
        // An empty comments field leaves the existing comments in place rather than clearing them.
        if(!genComments.isEmpty()){
            orderDetail.setGeneralComments(generalComments.getText().toString().trim());
        }

        OrderDetail updatedOrderDetail;

        // Edit mode turns the typed value into a difference: stored 5 and typed 8 give an
        // increment of 3, and typed 2 gives -3. A new item already in the cart takes the stored
        // quantity and docid, so typing 3 onto a stored 4 totals 7.
        if(fromShoppingCart || orderExists) {
            addQty = qty - orderDetail.getQuantity();
        }else{
            String docId = myOrderDetailDb.getItemDocid(orderDetail);
            if(!docId.isEmpty()){
                OrderDetail existOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                orderDetail.setQuantity(existOrderDetail.getQuantity());
                orderDetail.setDocid(docId);
            }
        }

        // The current quantity and the increment are passed; the check judges their sum against
        // availability.
        boolean needStockAlert = S2kUtility.willExceedAvailQty(myPre.getUserType(),orderDetail.getQuantity(),orderDetail.getAvailability(),addQty);

        // When availability would be exceeded, the decision moves to StockAlertActivity, whose
        // result is handled in onActivityResult.
        if(needStockAlert){
            gotoStockAlertActivity(orderDetail,addQty, position);
        }else {
            // The increment is applied using the backorder and decimal ship quantity preferences.
            // A line without a docid is inserted and any other line is updated, and in both cases
            // the line is then read back.
            S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, addQty);
            if(orderDetail.getDocid().isEmpty()) {
                String docid = myOrderDetailDb.addToCart(orderDetail);
                Log.v(LOG_TAG, "added orderDetail with docid "+docid);
                updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(docid);
            }else{
                myOrderDetailDb.updateCart(orderDetail, myPre.getCurrentOnlineStatus());
                updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(orderDetail.getDocid());
            }

            // The caller gets OK with the saved docid when the read-back succeeds, and a cancelled
            // result otherwise.
            if(updatedOrderDetail != null ) {
                finishActivity(true, updatedOrderDetail.getDocid(),position);
            }else{
                finishActivity(false,"", position);
            }
            if(updatedOrderDetail != null) {
                Log.v(LOG_TAG, "updatedOrderDetail qty "+updatedOrderDetail.getQuantity());
            }
        }
    }

    /**
     * Nothing is sent without an account or a line. Otherwise MyWebService is started with the
     * item's company, location and number, and its reply comes back through MyRequestReceiver
     * tagged with the same request type.
     */
    private void sendGetProductDetailRequest(){
        if(myPre.getAccount() == null || orderDetail == null){
            return;
        }
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "GetProductDetail");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", orderDetail.getCompany());
        intent.putExtra("location", orderDetail.getLocation());
        intent.putExtra("itemNumber", orderDetail.getItemNumber());
        startService(intent);
        waitForResponse = true;
    }

    /**
     * Asks for pricing of the line as it stands, including its current quantity and unit, so a
     * unit change is priced in the new unit; the docid ties the reply to a stored line.
     */
    private void sendGetProductPricingRequest(){
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "GetProductPricing");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", orderDetail.getCompany());
        intent.putExtra("customerId", orderDetail.getCustomer());
        intent.putExtra("shiptoId", orderDetail.getShipto());
        intent.putExtra("itemNumber", orderDetail.getItemNumber());
        intent.putExtra("location", orderDetail.getLocation());
        intent.putExtra("quantity", String.valueOf(orderDetail.getQuantity()));
        intent.putExtra("uom", orderDetail.getUom());
        intent.putExtra("desc1", orderDetail.getDesc1());
        intent.putExtra("desc2", orderDetail.getDesc2());
        intent.putExtra("docId", orderDetail.getDocid());
        intent.putExtra("validateSku","");
        startService(intent);
        waitForResponse = true;
    }

    /**
     * Asks for this customer's shopping-list data for the item, tagged with a timestamp sync id;
     * the reply supplies the purchase history list.
     */
    private void sendSyncShoppingListRequest(){
        if(myPre.getAccount() == null || orderDetail == null){
            return;
        }

        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "SyncShoppingList");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company",orderDetail.getCompany());
        intent.putExtra("customerId", orderDetail.getCustomer());
        intent.putExtra("shiptoId", orderDetail.getShipto());
        intent.putExtra("itemNumber", orderDetail.getItemNumber());
        intent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
        intent.putExtra("syncType", SYNC_TYPE_SHOPPING_LIST);
        startService(intent);
        waitForResponse = true;
    }

    /**
     * Before the image screen opens, orderDetail is replaced by the stored cart line when one
     * exists, so both screens work from the saved values.
     */
    private void gotoItemImageActivity(){
        String largeImageURL = S2kUtility.getImageURL(orderDetail,myPre,false);
        Intent intent = new Intent(this, ItemImageActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("url",largeImageURL);

        Gson gson = new Gson();
        String docid = myOrderDetailDb.getItemDocid(orderDetail);
        if(!docid.isEmpty()){
            orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docid);
            Log.v(LOG_TAG, "gotoItemImage orderDetail docid "+docid+" qty = "+orderDetail.getQuantity());
        }
        String orderDetailJson = gson.toJson(orderDetail);
        bundle.putString("orderDetailJson",orderDetailJson);
        intent.putExtras(bundle);

        startActivityForResult(intent, ITEM_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Sends the line, the pending increment (not yet applied) and the list position; the stock
     * alert screen reports a docid back in its result.
     */
    private void gotoStockAlertActivity(OrderDetail orderDetail,double addQty, int pos){
        Intent intent = new Intent(this, StockAlertActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("position",pos);
        bundle.putDouble("addQty", addQty);
        Gson gson = new Gson();
        String orderDetailJson = gson.toJson(orderDetail,OrderDetail.class);
        bundle.putString("orderDetailJson",orderDetailJson);
        intent.putExtras(bundle);

        startActivityForResult(intent, STOCK_ALERT);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Passes both comment fields and the docid, which may be empty when a new item is not in the
     * cart.
     */
    private void gotoProductCommentActivity(String generalComments, String internalComments,String docId){
    Intent intent = new Intent(this, ProductCommentActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("generalComments",generalComments);
        bundle.putString("internalComments",internalComments);
        bundle.putString("docid",docId);
        intent.putExtras(bundle);

        startActivityForResult(intent, PRODUCT_COMMENTS);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Sends the cost from the latest detail reply (or the blank one before it), together with the
     * line and its docid.
     */
    private void gotoProductCostActivity(String docid){
        Intent intent = new Intent(this, ProductCostActivity.class);

        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        String productCostStr = gson.toJson(productCost);
        String orderDetailStr = gson.toJson(orderDetail);

        bundle.putString("orderDetailJson",orderDetailStr);
        bundle.putString("productCostJson",productCostStr);
        bundle.putString("docid",docid);

        intent.putExtras(bundle);

        startActivityForResult(intent, PRODUCT_COST);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Sends the open PO list and the line; it is started with the PRODUCT_COST request code, so an
     * OK result reloads the line as the cost branch does.
     */
    private void gotoOpenPOListActivity(String docid){
        Intent intent = new Intent(this, OpenPOListActivity.class);

        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        String openPOListStr = gson.toJson(openPOList);
        String orderDetailStr = gson.toJson(orderDetail);

        bundle.putString("orderDetailJson",orderDetailStr);
        bundle.putString("openPOListJson",openPOListStr);
        bundle.putString("docid",docid);

        intent.putExtras(bundle);

        startActivityForResult(intent, PRODUCT_COST);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Forwards the raw sales JSON from the sync reply; the menu entry is visible only when that
     * list parsed non-empty.
     */
    public void gotoPurchaseHistoryActivity(){
        Intent intent = new Intent(this, PurchaseHistoryActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("salesDetailListJson",salesDetailListJson);
        intent.putExtras(bundle);

        startActivityForResult(intent, PURCHASE_HISTORY);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Forwards the line and the raw inventory JSON from the detail reply.
     */
    public void gotoProductInventoryActivity(){
        Intent intent = new Intent(this, ProductInventoryActivity.class);

        Bundle bundle = new Bundle();
        String orderDetailJson = new Gson().toJson(orderDetail);
        bundle.putString("orderDetailJson",orderDetailJson);
        bundle.putString("inventoryListJson", inventoryListJson);
        intent.putExtras(bundle);

        startActivityForResult(intent, PRODUCT_INVENTORY);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result code from the image screen. A new item is reset again; in edit
        // mode the line is reloaded from the cart and redrawn, or the screen closes cancelled if
        // the line was removed meanwhile.
        if(requestCode == ITEM_IMAGE){
            if(!fromShoppingCart && !orderExists) {
                S2kUtility.resetOrderDetail(orderDetail, false);
            }else{
                String docid = myOrderDetailDb.getItemDocid(orderDetail);
                if(docid.isEmpty()){
                    finishActivity(false, "", position);
                }else{
                    orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docid);
                    displayProductInfo();
                }
            }

        }else if(requestCode == STOCK_ALERT){
            // Only an OK result from the stock alert finishes this screen, with OK when a docid
            // comes back and cancelled when it is empty; any other result leaves the screen open
            // for another try.
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                String docId = extras.getString("docId");

                Log.v(LOG_TAG, "backfrom stock alert docid " + docId);

                if(!docId.isEmpty()){
                    finishActivity(true,docId, position);
                }else{
                    finishActivity(false,"", position);
                }
            }
        }else if(requestCode == PRODUCT_COMMENTS){
            // The comments and cost screens may have changed the stored line, so on OK it is read
            // back from the cart by its docid.
            if (resultCode == Activity.RESULT_OK) {
                String docId = myOrderDetailDb.getItemDocid(orderDetail);
                orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
            }
        } else if (requestCode == PRODUCT_COST) {
            if (resultCode == Activity.RESULT_OK) {
                String docId = myOrderDetailDb.getItemDocid(orderDetail);
                orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
            }
        }

    }

    /**
     * The result always carries docId and position so the caller can update the matching row; ok
     * only chooses between RESULT_OK and RESULT_CANCELED before the screen closes.
     */
    private void finishActivity(boolean ok,String docId, int pos){
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("docId",docId);
        bundle.putInt("position",pos);
        returnIntent.putExtras(bundle);
        if(ok) {
            setResult(Activity.RESULT_OK, returnIntent);
        }else{
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    /**
     * Records this screen and a view-item event, with item number, descriptions and list price
     * nested under product_items. It is called from displayProductInfo whenever tracking is
     * allowed, so each redisplay logs again.
     */
    public void firebase_analytics_helper(){

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        final String product_screen_name = "ProductDetails";
        final String product_screen_event = "ProductViewed";
        mFirebaseAnalytics.setCurrentScreen(this, product_screen_name, product_screen_event);

        Bundle product_details = new Bundle();
        product_details.putString(FirebaseAnalytics.Param.ITEM_ID, orderDetail.getItemNumber());
        product_details.putString(FirebaseAnalytics.Param.ITEM_NAME, orderDetail.getDesc1());
        product_details.putString(FirebaseAnalytics.Param.ITEM_VARIANT, orderDetail.getDesc2());
        product_details.putDouble(FirebaseAnalytics.Param.PRICE, orderDetail.getPrice());
        product_details.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

        Bundle segmentBundle = new Bundle();
        segmentBundle.putBundle("product_items", product_details);

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, segmentBundle);
    }

    /**
     * Handles replies for all three request types; any reply, whatever its type, clears
     * waitForResponse.
     */
    private class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context content, Intent intent) {
            waitForResponse = false;
            String requestType = intent.getStringExtra("requestType");
            String responseStr = intent.getStringExtra("response");

            Gson gson = new Gson();
            // On success the detail is applied first, and then cost, open POs and inventory are
            // read. A missing key raises JSONException, which stops the remaining steps and marks
            // inventory empty.
            if (requestType.equalsIgnoreCase("GetProductDetail")) {
                try {
                    JSONObject jObject = new JSONObject(responseStr);
                    boolean success = jObject.getBoolean("success");

                    if (success) {

                        ProductDetail parsedProductDetail = gson.fromJson(jObject.getString("productDetail"), ProductDetail.class);
                        getProductDetailDataDoneAction(parsedProductDetail);

                        String productCostStr = jObject.getString("productCost");

                        ProductCost parsedProductCost = gson.fromJson(productCostStr,ProductCost.class);
                        productCost = parsedProductCost;

                        openPOList = new ArrayList<>();

                        Type openPOList_type = new TypeToken<ArrayList<OpenPO>>(){}.getType();
                        String openPOListStr = jObject.getString("openPOList");
                        openPOList = gson.fromJson(openPOListStr, openPOList_type);

                        Type inventoryList_type = new TypeToken<ArrayList<InventoryInfo>>(){}.getType();
                        inventoryListJson = jObject.getString("inventoryList");
                        ArrayList<InventoryInfo> parsedInventoryList = gson.fromJson(inventoryListJson, inventoryList_type);

                        // A null or empty list hides the inventory menu entry.
                        if(parsedInventoryList != null && parsedInventoryList.size() > 0) {
                            isInventoryListEmpty = false;
                        }else{
                            isInventoryListEmpty = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isInventoryListEmpty = true;
                }
                // Called after success, failure and parse errors alike, so the menu always
                // reflects the flags after a detail reply.
                invalidateOptionsMenu();
            }else if (requestType.trim().equalsIgnoreCase("GetProductPricing")) {
                try {
                    JSONObject jObject = new JSONObject(responseStr);
                    boolean success = jObject.getBoolean("success");

                    if (success) {
                        // An error block takes precedence, and any product info in the same reply
                        // is then ignored.
                        if(!jObject.isNull("errorInfo")){
                            ErrorMessage errorMessage = gson.fromJson(jObject.getString("errorInfo"), ErrorMessage.class);
                            orderDetail.setErrorMessage(errorMessage);
                        }else if(!jObject.isNull("productInfo")){
                            OrderDetail parsedOrderDetail = gson.fromJson(jObject.getString("productInfo"), OrderDetail.class);

                            // std uom and weight come from the weight item fields
                            parsedOrderDetail.setStdUom(parsedOrderDetail.getForWeightItemUOM());
                            parsedOrderDetail.setStdWeight(parsedOrderDetail.getForWeightItemConv());

                            // When the item is already a cart line, its stored availability,
                            // standard weight and price are updated, and unsynced cart details are
                            // pushed.
                            String docid = myOrderDetailDb.getItemDocid(parsedOrderDetail);
                            Log.d(LOG_TAG,"GET DOCID FROM PRODUCTINFO DOCID = "+docid);
                            if(!docid.isEmpty()){
                                myOrderDetailDb.updateAvailQty(parsedOrderDetail.getAvailability(),docid);
                                myOrderDetailDb.updateStdWt(parsedOrderDetail,docid);
                                myOrderDetailDb.updatePrice(parsedOrderDetail,docid);
                                S2kUtility.sendUnSyncedShoppingCartDetail(getBaseContext(),myOrderDetailDb);

                                // A new item takes only the pricing, availability, names and
                                // weight fields, keeping its own quantity and unit; in edit mode
                                // the line is replaced by the freshly updated stored one.
                                if(!fromShoppingCart && !orderExists){
                                    //grab updated price
                                    parsedOrderDetail.setNeedSyncPrice(false);
                                    orderDetail.setPrice(parsedOrderDetail.getPrice());
                                    orderDetail.setLinePrice(parsedOrderDetail.getLinePrice());
                                    orderDetail.setLineDiscount(parsedOrderDetail.getLineDiscount());
                                    orderDetail.setPriceCode(parsedOrderDetail.getPriceCode());
                                    orderDetail.setPriceSource(parsedOrderDetail.getPriceSource());
                                    orderDetail.setAvailability(parsedOrderDetail.getAvailability());
                                    orderDetail.setManufacturerName(parsedOrderDetail.getManufacturerName());
                                    orderDetail.setDivisionName(parsedOrderDetail.getDivisionName());
                                    orderDetail.setStdWeight(parsedOrderDetail.getStdWeight());
                                    orderDetail.setStdUom(parsedOrderDetail.getStdUom());
                                }else{
                                    OrderDetail existOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(docid);
                                    existOrderDetail.setNeedSyncPrice(false);
                                    orderDetail = existOrderDetail;
                                }
                            }else{
                                // Not in the cart: the same fields are copied onto orderDetail as
                                // for a new item.
                                parsedOrderDetail.setNeedSyncPrice(false);
                                orderDetail.setPrice(parsedOrderDetail.getPrice());
                                orderDetail.setLinePrice(parsedOrderDetail.getLinePrice());
                                orderDetail.setLineDiscount(parsedOrderDetail.getLineDiscount());
                                orderDetail.setPriceCode(parsedOrderDetail.getPriceCode());
                                orderDetail.setPriceSource(parsedOrderDetail.getPriceSource());
                                orderDetail.setAvailability(parsedOrderDetail.getAvailability());
                                orderDetail.setManufacturerName(parsedOrderDetail.getManufacturerName());
                                orderDetail.setDivisionName(parsedOrderDetail.getDivisionName());
                                orderDetail.setStdWeight(parsedOrderDetail.getStdWeight());
                                orderDetail.setStdUom(parsedOrderDetail.getStdUom());
                            }
                            Log.v("STDUOM IS parsedOrderDetail for ",orderDetail.getForWeightItemUOM());
                            Log.v("STDUOM IS parsedOrderDetail ",parsedOrderDetail.getStdUom());
                            Log.v("STDUOM IS orderDetail ",orderDetail.getStdUom());

                            // Redraws with the new price, which also recomputes gross profit.
                            displayProductInfo();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.equalsIgnoreCase("SyncShoppingList")) {
                try {
                    JSONObject jObject = new JSONObject(responseStr);
                    boolean success = jObject.getBoolean("success");

                    if (success) {
                        // The raw sales JSON is kept for the history screen, and the flag follows
                        // whether it parses to a non-empty list; a parse error marks it empty.
                        Type salesHistoryDetailList_type = new TypeToken<ArrayList<SalesDetailInfo>>(){}.getType();
                        salesDetailListJson = jObject.getString("salesDetailList");
                        ArrayList<SalesDetailInfo> salesDetailList = gson.fromJson(salesDetailListJson, salesHistoryDetailList_type);
                        if(salesDetailList != null && salesDetailList.size() >0) {
                            isSalesDetailListEmpty = false;
                        }else{
                            isSalesDetailListEmpty = true;
                        }
                    }
                }catch(JSONException e){
                    isSalesDetailListEmpty = true;
                    e.printStackTrace();
                }
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Only afterTextChanged does work, and only while its own editor has focus. Text that
     * displayGrossProfit writes into the other, unfocused editor therefore does not call back into
     * it, so the two fields cannot trigger each other in a loop.
     */
    private class MyTextWatcher implements TextWatcher {
        EditText editText;
        public MyTextWatcher(EditText editText){
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
            int viewId = editText.getId();
            if (viewId == R.id.oPrice) {
                if(oPrice.isFocused()) {
                    displayGrossProfit();
                }
            } else if (viewId == R.id.gp) {
                if(gpPct.isFocused()) {
                    displayGrossProfit();
                }
            }
        }
    }
}
