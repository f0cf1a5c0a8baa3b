/*
 * Shows the shipping methods offered for the current cart and records the user's choice before
 * returning to the caller. onResume registers a broadcast receiver and asks MyWebService for the
 * options; the reply fills a RecyclerView through the shared shipViaList. Tapping a row saves the
 * method in preferences and the cart header database, then sends the unsynced header. A
 * "SyncOrderHeader" reply triggers a cart reprice behind a non-cancelable dialog. A clean
 * "CartReprice" reply with no gifts ends the activity with RESULT_OK. The waitForResponse flag
 * blocks further taps while a sync or reprice is pending.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.Object.PromoInfo;
import com.talrorel.mobileFoodPOS.Object.ShipToAddress;
import com.talrorel.mobileFoodPOS.Object.ShipVia;
import com.talrorel.mobileFoodPOS.Object.ShoppingCartHeader;
import com.talrorel.mobileFoodPOS.R;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingMethodActivity extends BaseActivity {
    private static final String LOG_TAG = "ShippingMethod";
    private RecyclerView shipViaListView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MyAdapter mAdapter;
    private AlertDialog dialog;
    private ShoppingCartHeaderDb myShoppingCartHeaderDb;
    private MultiStateTaxDb myMultiStateTaxDb;
    private ProductTaxDb myProductTaxDb;
    private OrderDetailDb myOrderDetailDb;
    private MyPreferences myPre;
    private MyRequestReceiver myReceiver;
    private ShoppingCartHeader shoppingCartHeader;
    /**
     * The same list object is handed to MyAdapter, so displayShipViaList only has to refill it in
     * place and notify the adapter.
     */
    private ArrayList<ShipVia> shipViaList = new ArrayList<ShipVia>();
    private Account account;
    private DecimalFormat priceExtFormat;
    /**
     * True from a header sync or reprice request until any broadcast reaches the receiver; while
     * true, row taps still store the method in preferences but skip the database update and sync.
     */
    private boolean waitForResponse = false;
    /**
     * Action string the web service broadcasts replies under; it is read from resources in
     * onResume before the filter is built.
     */
    private String PROCESS_RESPONSE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shipping_method);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        myPre = new MyPreferences(this);
        priceExtFormat = myPre.getPriceExtFormat();

        openDatabase();

        account = myPre.getAccount();
        // The cart header is keyed by company, customer, ship-to and user; its S2k reference id
        // goes with every request sent here.
        shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                account.getCustomer(), account.getShipto(), myPre.getUserId());

        // Must run after shipViaList exists and before any reply can arrive, because
        // displayShipViaList relies on mAdapter.
        viewSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();

        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        registerReceiver(myReceiver, filter);

        // Sent on every resume, so coming back to the screen reloads the options from the server.
        sendGetShippingOptionRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; replies that arrive while paused are not
        // received.
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onDestroy() {
        closeDatabase();

        super.onDestroy();
    }

    /*** Options Menu ******************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.base, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Leaves without calling setResult, so the caller gets the default cancelled result
            // rather than RESULT_OK.
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * All four helpers are opened against the base context and stay open until onDestroy.
     */
    private void openDatabase() {
        myOrderDetailDb = new OrderDetailDb(getBaseContext());
        myOrderDetailDb.open();
        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(getBaseContext());
        myShoppingCartHeaderDb.open();
        myMultiStateTaxDb = new MultiStateTaxDb(getBaseContext());
        myMultiStateTaxDb.open();
        myProductTaxDb = new ProductTaxDb(getBaseContext());
        myProductTaxDb.open();
    }

    /**
     * Each field is checked for null, so closing also works if only some of the helpers were
     * created.
     */
    private void closeDatabase() {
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
    }

    private void viewSetup() {
        shipViaListView = (RecyclerView) findViewById(R.id.shippingMethods);
        shipViaListView.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        shipViaListView.addItemDecoration(itemDecoration);
        mLayoutManager = new LinearLayoutManager(this);
        shipViaListView.setLayoutManager(mLayoutManager);
        mAdapter = new MyAdapter(shipViaList);
        shipViaListView.setAdapter(mAdapter);
    }

    private void displayShipViaList(ArrayList<ShipVia> shipVias) {
        // Clears and refills the list instead of replacing it, keeping the reference the adapter
        // holds.
        shipViaList.clear();
        shipViaList.addAll(shipVias);
        mAdapter.notifyDataSetChanged();
    }

    private void sendGetShippingOptionRequest() {
        Intent intent;

        intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "GetShippingOptions");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", account.getCompany());
        intent.putExtra("s2kRefernceNo", shoppingCartHeader.getS2kReferenceId());

        this.startService(intent);
        // Loading the options is not a blocking request, so row taps stay enabled.
        this.waitForResponse = false;
    }

    /**
     * The receiver reacts to a "SyncOrderHeader" reply by starting the reprice, so this call
     * begins the chain that ends in finishActivity.
     */
    private void syncOrderHeader() {
        S2kUtility.sendUnSyncedShoppingCartHeader(this, "");
        this.waitForResponse = true;
    }

    private void sendCartRepriceRequest() {
        // Cart-level promos are dropped first so the reprice reply decides them afresh.
        myOrderDetailDb.deleteCartLevelPromos();
        List<OrderDetail> details = myOrderDetailDb.getShoppingList(account.getCompany(), account.getCustomer(),
                account.getShipto());
        // Reads the method saved by the adapter's onClick, which the request sends as its shipVia
        // code.
        ShipVia shipVia = myPre.getShipMethod();

        // Recomputes the cart summary locally with the new ship method before the server reprice.
        S2kUtility.getSummaryInfo(myPre, myOrderDetailDb, myProductTaxDb, myMultiStateTaxDb,
                shoppingCartHeader, false);

        ShipToAddress shipToAddress;
        Gson gson;

        shipToAddress = new ShipToAddress(account);
        gson = new Gson();

        // With no detail lines no request is sent, no dialog appears and the activity stays open.
        if (details.size() > 0) {
            Intent intent;

            intent = new Intent(this, MyWebService.class);
            intent.putExtra("requestType", "CartReprice");
            intent.putExtra("requestURL", myPre.getServiceUrl());
            intent.putExtra("sessionId", myPre.getSessionId());
            intent.putExtra("company", account.getCompany());
            intent.putExtra("customer", account.getCustomer());
            intent.putExtra("shipto", account.getShipto());
            intent.putExtra("s2kReferenceId", shoppingCartHeader.getS2kReferenceId());
            intent.putExtra("location", account.getLocation());
            intent.putExtra("shipVia", shipVia.getCode());

            this.startService(intent);
            // Blocks row taps until the "CartReprice" reply clears the flag in the receiver.
            this.waitForResponse = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(ShippingMethodActivity.this);
            // Non-cancelable, so only the receiver can close it, either in the "CartReprice"
            // branch or in its finally block.
            builder.setMessage("Please wait while we verify your order ...")
                    .setCancelable(false);

            dialog = builder.create();
            dialog.show();
        }
    }

    private void sendSyncOrderDetailRequest() {
        boolean isOnline = myPre.getCurrentOnlineStatus();
        // Forces the online flag on just for the detail sync, then puts back the value it had
        // before.
        myPre.setCurrentOnlineStatus(true);
        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
        myPre.setCurrentOnlineStatus(isOnline);

    }

    /**
     * Returns RESULT_OK with an empty intent; the chosen method is passed through preferences and
     * the cart header database, not through extras.
     */
    private void finishActivity() {
        Intent myIntent = new Intent();

        setResult(RESULT_OK, myIntent);
        finish();
    }

    /**
     * Handles replies by their requestType extra; the web service is expected to put the body in
     * the "response" extra as a JSON object string.
     */
    public class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            String response;
            JSONObject jsonObject;
            Gson gson = new Gson();

            response = intent.getStringExtra("response");
            // Cleared before parsing, so a failed or unexpected reply still unblocks row taps.
            waitForResponse = false;

            try {
                jsonObject = new JSONObject(response);

                if (requestType.equalsIgnoreCase("GetShippingOptions")) {
                    Type type = new TypeToken<ArrayList<ShipVia>>() {
                    }.getType();

                    // The "shipViaMethods" field holds a JSON array string that Gson turns into
                    // ShipVia objects through the TypeToken.
                    ArrayList<ShipVia> shipViaMethods = gson.fromJson(jsonObject.getString("shipViaMethods"), type);

                    displayShipViaList(shipViaMethods);
                } else if (requestType.equalsIgnoreCase("SyncOrderHeader")) {
                    // The header is now on the server, so the cart can be repriced with the chosen
                    // ship method.
                    sendCartRepriceRequest();
                } else if (requestType.equalsIgnoreCase("CartReprice")) {
                    // The dialog is closed before the reply is checked, so error and success paths
                    // both remove it.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // If "errorCode" is missing, getString throws JSONException, which skips the
                    // rest and falls through to the finally block.
                    String errorCode = jsonObject.getString("errorCode");
                    // Any non-empty code shows the server's "message" text and keeps the user on
                    // this screen to pick again.
                    if (errorCode != null && errorCode.isEmpty() == false) {
                        S2kUtility.getErrorAlert(ShippingMethodActivity.this, jsonObject.getString("message"));
                    } else {
                        Type type = new TypeToken<ArrayList<PromoInfo>>() {
                        }.getType();

                        // See if any promo info to display
                        if (jsonObject.isNull("giftList") == true) {
                            // A null or missing gift list means nothing to show, so the selection
                            // is done.
                            finishActivity();
                        } else {
                            ArrayList<PromoInfo> promoList = gson.fromJson(jsonObject.getString("giftList"), type);
                            if (promoList.size() > 0) {
                                PromoInfo promoInfo = promoList.get(0);
                                if (promoInfo.getPromoItem() != null) {
                                    promoInfo.getPromoQty();
                                }
                            } else {
                                // An empty gift array is handled the same as a null one.
                                finishActivity();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finally {
                // Runs on every path, including a JSONException, so the non-cancelable wait dialog
                // is closed unless a new request has just been sent while handling this response.
                if (!waitForResponse && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /* ********************************************************************
	 * Adapter class
	 */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements View.OnClickListener {
        /**
         * Points at the activity's shipViaList; the adapter never copies it.
         */
        private ArrayList<ShipVia> shipVias;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private View layout;
            private TextView desc;
            private TextView charge;

            public ViewHolder(View v) {
                super(v);
                layout = v;
                desc = (TextView) v.findViewById(R.id.desc);
                charge = (TextView) v.findViewById(R.id.charge);
            }
        }

        public MyAdapter(ArrayList<ShipVia> list) {
            shipVias = list;
        }

        /**
         * Returns null for an out-of-range position instead of throwing.
         */
        public ShipVia getItem(int position) {
            if (isPositionValid(position) == false) {
                return null;
            }

            return shipVias.get(position);
        }

        public ShipVia removeItem(int position) {
            if (isPositionValid(position) == false) {
                return null;
            }

            return shipVias.remove(position);
        }

        /**
         * For a list of 3 items, positions 0 to 2 pass; -1 and 3 fail.
         */
        private boolean isPositionValid(int position) {
            return (position < 0 || position >= shipVias.size()) ? false : true;
        }

        @Override
        public void onClick(View v) {
            // The tag is the adapter position stored in onBindViewHolder, so it identifies the row
            // tapped.
            int position = (int) v.getTag();
            ShipVia shipVia = shipVias.get(position);

            myPre.setShipMethod(shipVia);
            if (!waitForResponse) {
                // Shipping and handling charges are stored as strings on the cart header, ahead of
                // the header sync that follows.
                myShoppingCartHeaderDb.updateShipViaInfo(shipVia.getCode(), String.valueOf(shipVia.getShippingCharges()),
                        String.valueOf(shipVia.getHandlingCharges()), shoppingCartHeader);
                syncOrderHeader();
            }
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shipvia_row, parent, false);
            ViewHolder vh = new ViewHolder(v);
            // One listener, the adapter, serves every row; it tells rows apart by the view tag.
            vh.itemView.setOnClickListener(this);
            return vh;

        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            ShipVia shipVia = shipVias.get(position);

            holder.desc.setText(shipVia.getDesc());
            // Only the shipping charge is shown, with the currency prefix; handling charges are
            // saved on tap but not displayed.
            holder.charge.setText(myPre.getCurrency() + priceExtFormat.format(shipVia.getShippingCharges()));

            // Rebinding resets the tag, so a recycled view always carries its current position.
            holder.itemView.setTag(position);
            // Alternates row colors: even positions such as 0 and 2 get the light tint, odd
            // positions get white.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundColor(Color.rgb(247,248,253));
            } else {
                holder.itemView.setBackgroundColor(Color.rgb(255,255,255));
            }
        }

        @Override
        public int getItemCount() {
            return shipVias.size();
        }
    }
}
