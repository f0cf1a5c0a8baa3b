/*
 * Lists the user's open shopping carts fetched from the web service and lets the user switch to
 * the account behind one of them. Each onResume registers a non-exported receiver for the
 * service-response action, triggers an order sync and starts a GetOpenShoppingCarts request; the
 * receiver parses the reply and rebuilds the list. Tapping a row for a different account asks for
 * confirmation, then sends a SyncSingleAccount request. Its reply becomes the current account in
 * preferences, and if it has an open cart, that cart is written to the two local databases before
 * the activity finishes. The receiver is unregistered in onPause, so replies that arrive while
 * paused are not handled.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OpenCart;
import com.talrorel.mobileFoodPOS.Object.ShoppingCartHeader;
import com.talrorel.mobileFoodPOS.Object.StoreInfo;
import com.talrorel.mobileFoodPOS.Object.WebServiceParam;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;
import com.talrorel.mobileFoodPOS.Utility.ShoppingCartHeaderDb;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenShoppingCartActivity  extends BaseActivity implements View.OnClickListener{
    private static final String LOG_TAG = "OpenCartActivity";
    private RecyclerView openCartRecycleView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MyAdapter adapter;
    private MyPreferences     myPre;

    private OrderDetailDb myOrderDetailDb;
    private ShoppingCartHeaderDb myShoppingCartHeaderDb;
    /**
     * Set after each request is started and cleared at the top of every onReceive.
     */
    private boolean waitForResponse = false;
    private MyRequestReceiver myReceiver;
    /**
     * Intent action shared with the service's broadcasts. It is loaded from a string resource in
     * onResume before the filter is built.
     */
    private String PROCESS_RESPONSE ="";
    /**
     * Starts empty and is replaced as a whole by each GetOpenShoppingCarts reply; row positions
     * index into it.
     */
    private ArrayList<OpenCart>openCartArrayList = new ArrayList<>();
    private TextView emptyListText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_shopping_cart);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setTitle("Open Carts");
        myPre = new MyPreferences(this);

        openDatabases();
        viewSetup();
    }
    /**
     * Both databases stay open from onCreate until onDestroy because the receiver writes to them
     * during that time.
     */
    private void openDatabases(){
        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(this);
        myShoppingCartHeaderDb.open();
        myOrderDetailDb = new OrderDetailDb(this);
        myOrderDetailDb.open();
    }
    private void closeDatabases(){
        if(myShoppingCartHeaderDb != null)
            myShoppingCartHeaderDb.close();
        if (myOrderDetailDb!= null)
            myOrderDetailDb.close();
    }
    @Override
    protected void onResume(){
        super.onResume();
        PROCESS_RESPONSE = this.getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter statusIntentFilter = new IntentFilter(PROCESS_RESPONSE);
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(this, myReceiver, statusIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Pushes pending local orders before asking for the open cart list, each as a separate
        // request.
        S2kUtility.sendSyncOrders(this);
        sendGetOpenCartsRequest();
    }
    @Override
    protected void onPause(){
        super.onPause();
        // Pairs with the registration in onResume, which creates a fresh receiver on each resume.
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        closeDatabases();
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
     * Binds OpenCart entries to open_cart_row rows. The list reference is held rather than copied,
     * and each new reply gets a new adapter.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private ArrayList<OpenCart> openCartOrderList;

        public MyAdapter(ArrayList<OpenCart> openCartOrderList) {
           this.openCartOrderList = openCartOrderList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView accountName;
            private TextView address1;
            private TextView address2;
            private TextView address3;
            private TextView phoneNo;
            private TextView accountId;
            private TextView totalLines;
            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                accountName = (TextView)itemLayoutView.findViewById(R.id.accountName);
                address1 = (TextView)itemLayoutView.findViewById(R.id.addr1);
                address2 = (TextView)itemLayoutView.findViewById(R.id.addr2);
                address3 = (TextView)itemLayoutView.findViewById(R.id.addr3);
                phoneNo = (TextView)itemLayoutView.findViewById(R.id.phone);
                accountId = (TextView)itemLayoutView.findViewById(R.id.accountId);
                totalLines = (TextView)itemLayoutView.findViewById(R.id.totalLine);

                // Row clicks go to the activity's onClick, which reads the row position from the
                // tag set in onBindViewHolder.
                itemLayoutView.setOnClickListener(OpenShoppingCartActivity.this);

            }

        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.open_cart_row, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            ShoppingCartHeader cartHeader = openCartOrderList.get(position).getOrderHeader();
            holder.accountName.setText(cartHeader.getShiptoName().trim());
            holder.address1.setText(cartHeader.getShiptoAddress1());
            String address = cartHeader.getShiptoAddress2().trim();
            if (!cartHeader.getShiptoAddress3().trim().isEmpty()) {
                if (address.isEmpty()) {
                    address = cartHeader.getShiptoAddress3().trim();
                } else {
                    address = address + " " + cartHeader.getShiptoAddress3().trim();
                }
            }
            holder.address2.setText(address);
            holder.address3.setText(cartHeader.getShiptoCity()+", "+ cartHeader.getShiptoState()+" "+ cartHeader.getShiptoZip());
            holder.phoneNo.setText("Phone "+cartHeader.getShiptoPhone());

            // Shows the customer alone, or the customer and ship-to joined by " - ", for example
            // "1001 - 02" when the ship-to is "02".
            String accountString = cartHeader.getCustomer().trim();
            if (!cartHeader.getShipto().trim().isEmpty()){
                accountString = accountString + " - "+ cartHeader.getShipto().trim();
            }
            holder.accountId.setText(accountString);
            holder.totalLines.setText(String.valueOf(cartHeader.getTotalLines()));
            // The adapter position is stored as the tag so onClick can find the matching OpenCart
            // in openCartArrayList.
            holder.itemView.setTag(position);
            // Alternates row colours: even positions get a pale blue-grey tint and odd ones white.
            // Setting a colour in both cases also resets recycled rows.
            if (position %2 == 0) {
                holder.itemView.setBackgroundColor(Color.rgb(247,248, 253));
            } else {
                holder.itemView.setBackgroundColor(Color.rgb(255,255,255));
            }
        }

        public int getItemCount() {

            return openCartOrderList.size();
        }

    }

    /**
     * Only configures the RecyclerView; no adapter is attached until the first open-cart reply
     * reaches displayOpenCartList.
     */
    private void viewSetup(){
        emptyListText = (TextView) findViewById(R.id.emptyListText);
        openCartRecycleView =(RecyclerView) findViewById(R.id.cartList);

        openCartRecycleView.setHasFixedSize(true);
        openCartRecycleView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL ));
        mLayoutManager = new LinearLayoutManager(this);
        openCartRecycleView.setLayoutManager(mLayoutManager);


    }
    /**
     * INVISIBLE rather than GONE keeps the empty-message space in the layout. A new adapter is
     * built on each call because the receiver replaces openCartArrayList with a new list object.
     */
    private void displayOpenCartList(){
        if (openCartArrayList.size() == 0){
            emptyListText.setVisibility(View.VISIBLE);
        } else{
            emptyListText.setVisibility(View.INVISIBLE);
        }
        adapter = new MyAdapter(openCartArrayList);
        openCartRecycleView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
    /**
     * The service replies by broadcast, and MyRequestReceiver matches the reply on this same
     * requestType string.
     */
    private void sendGetOpenCartsRequest(){
        Intent mServiceIntent = new Intent(this,MyWebService.class);
        mServiceIntent.putExtra("requestType", "GetOpenShoppingCarts");
        mServiceIntent.putExtra("requestURL", getResources().getString(R.string.serviceURL));
        mServiceIntent.putExtra("sessionId", myPre.getSessionId());
        startService(mServiceIntent);
        waitForResponse = true;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Matches on the clicked view's id, so only rows whose root view carries this id are
            // handled.
            case R.id.openCart:
                int itemPosition = (Integer) v.getTag();
                final ShoppingCartHeader openCart = openCartArrayList.get(itemPosition).getOrderHeader();
                // Clicking a cart that already belongs to the current account does nothing.
                // Otherwise the switch needs confirmation before any request is sent.
                if(!isCurrentAccount(openCart)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Do you want to change account to "+openCart.getShiptoName().trim())
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                sendSyncSingleAccountRequest(openCart.getCompany().trim(),openCart.getCustomer().trim(),openCart.getShipto().trim());
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
                break;
            default:
                break;
        }
    }

    /**
     * True only when company, customer and ship-to all match the stored account, ignoring case.
     */
    private boolean isCurrentAccount(ShoppingCartHeader openCart){
        Account currentAccount = myPre.getAccount();
        return (openCart.getCompany().equalsIgnoreCase(currentAccount.getCompany()) &&
                openCart.getCustomer().equalsIgnoreCase(currentAccount.getCustomer()) &&
                openCart.getShipto().equalsIgnoreCase(currentAccount.getShipto()));
    }
    /**
     * Builds the request from the stored service URL and session id plus the chosen cart's keys.
     * S2kUtility sends it, and the reply comes back as a SyncSingleAccount broadcast.
     */
    private void sendSyncSingleAccountRequest(String company,String customerId,String shipTo){
        String serviceUrl = myPre.getServiceUrl();
        String sessionId = myPre.getSessionId();
        WebServiceParam wsParam = new WebServiceParam();
        wsParam.setServiceURL(serviceUrl);
        wsParam.setSessionId(sessionId);
        wsParam.setCompany(company);
        wsParam.setCustomer(customerId);
        wsParam.setShipTo(shipTo);
        S2kUtility.sendSyncSingleAccountRequest(wsParam,this);
        waitForResponse = true;
    }
    /**
     * Runs on the main thread for each broadcast matching PROCESS_RESPONSE. The requestType extra
     * selects the branch, and any other type is only logged.
     */
    public class MyRequestReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String requestType = intent.getStringExtra("requestType");
            String receiverString = intent.getStringExtra("response");
            Gson gson = new Gson();
            // Cleared before handling so a request sent from inside this handler can set it again.
            waitForResponse = false;
            Log.v(LOG_TAG, receiverString);
            if (requestType.equalsIgnoreCase("GetOpenShoppingCarts")) {

                try {
                    JSONObject jsonObject = new JSONObject(receiverString);
                    Type arrayListType = new TypeToken<ArrayList<OpenCart>>(){}.getType();
                    // The reply is a JSON object whose openCartList field holds the array. A parse
                    // failure is only logged and leaves the displayed list as it was.
                    openCartArrayList = gson.fromJson(jsonObject.getString("openCartList"), arrayListType);
                    displayOpenCartList();

                }catch (JSONException e){
                    e.printStackTrace();

                }
            } else if (requestType.equalsIgnoreCase("SyncSingleAccount")) {

                try {
                    JSONObject jsonObject = new JSONObject(receiverString);
                    Type arrayListType = new TypeToken<ArrayList<Account>>() {
                    }.getType();
                    // Only the first account in accountsList is used; an empty list leaves
                    // preferences and databases untouched.
                    ArrayList accounts = gson.fromJson(jsonObject.getString("accountsList"), arrayListType);
                    if (accounts.size() > 0) {
                        Account account = (Account) accounts.get(0);

                        // For user type "O", the ship-to name, address, location and tax
                        // percentages come from the stored store info instead of the server's
                        // account.
                        if (myPre.getUserType().equalsIgnoreCase("O")) {

                            StoreInfo storeInfo = myPre.getStoreInfo();
                            // Override account information with store information
                            account.setSname(storeInfo.getName());
                            account.setSaddress1(storeInfo.getAddress1());
                            account.setSaddress2(storeInfo.getAddress2());
                            account.setScity(storeInfo.getCity());
                            account.setSstate(storeInfo.getState());
                            account.setSzip(storeInfo.getZip());
                            account.setScountry(storeInfo.getCountry());
                            account.setLocal1(storeInfo.getLocal1());
                            account.setLocal2(storeInfo.getLocal2());
                            account.setLocation(storeInfo.getLocation());
                            account.setStateTaxPercent(storeInfo.getStateTaxPercent());
                            account.setCountyTaxPercent(storeInfo.getCountyTaxPercent());
                            account.setLoc1taxPercent(storeInfo.getLoc1taxPercent());
                            account.setLoc2taxPercent(storeInfo.getLoc2taxPercent());
                        }
                        // The account is saved before the local cart data is replaced, so it
                        // becomes current even when it has no open cart.
                        myPre.setAccount(account);
                        // Removes any local open cart for this company, customer, ship-to and user
                        // so that the server's copy, if any, takes its place.
                        myShoppingCartHeaderDb.deleteExistOpenShoppingCart(account.getCompany(),
                                                                            account.getCustomer(),account.getShipto(),
                                                                            myPre.getUserId());
                        // Only the first open cart is kept. Its header is rebuilt from the account
                        // and preferences and then takes the server's reference id and status;
                        // detail lines are added under that same reference id.
                        if (account.getOpenCartList().size() > 0) {
                            // Store the account's first open cart locally
                            OpenCart openCart = account.getOpenCartList().get(0);
                            ShoppingCartHeader shoppingCartHeader = S2kUtility.prepareShoppingCartHeader(account, myPre);
                            shoppingCartHeader.setS2kReferenceId(openCart.getOrderHeader().getS2kReferenceId().trim());
                            shoppingCartHeader.setStatus(openCart.getOrderHeader().getStatus().trim());
                            myShoppingCartHeaderDb.submitShoppingCartHeader(shoppingCartHeader);
                            if (openCart.getOrderDetailList().size() > 0){
                                myOrderDetailDb.addOrderDetailToCartFromSyncAccount(openCart.getOrderDetailList(),
                                                                                    openCart.getOrderHeader().getS2kReferenceId());
                            }
                            // Leaves the list once the switched account's cart is stored locally.
                            finish();
                        } else {
                            // waitForResponse was cleared at the top of this handler. So when the
                            // server has no open cart, S2kUtility is asked to send unsynced cart
                            // headers, passing "NEW".
                            if (!waitForResponse) {
                                S2kUtility.sendUnSyncedShoppingCartHeader(OpenShoppingCartActivity.this, "NEW");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
