/*
 * Shows five download categories as list rows and runs their data sync by starting background
 * services with request intents, then reacting to the broadcasts that come back. A row's download
 * button, the sync-all button, or a confirmed restart calls one of the send methods. Each send
 * method starts the services and marks the matching row DOWNLOADING through updateAndRefreshRow.
 * MyRequestReceiver handles each response in one of three ways: it records a part's success in a
 * field, sends the next batch for a category while the stored done flag is false, or finishes the
 * category by sending SyncComplete requests, storing a sync-date text and marking the row STOPPED.
 * The option list, the title-to-position map and the adapter are shared state, so
 * setupDownloadOptions must run before viewSetup, and both must run before any send method.
 * Leaving the screen or opening a detail view is allowed only while no row is DOWNLOADING.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Row statuses live only in memory and are rebuilt as STOPPED on every create, while the sync-date
 * texts and server dates are kept in MyPreferences.
 */
public class DataDownloadActivity extends BaseActivity {
    private static final String LOG_TAG = "DataDownloadActivity";
    /**
     * Pattern handed to S2kUtility.getCurrentTimeWithFormat when a category finishes successfully;
     * the returned text is stored in preferences and shown under the row title.
     */
    private static final String SYNCDATE_FORMAT_PATTERN = "MMM d, yyyy hh:mm aaa";
    private RecyclerView dataDownloadRecyclerView;
    // RecyclerView.Adapter (or a subclass thereof)
    private RecyclerView.Adapter mAdapter;
    private Button downloadAllBtn;
    private MyPreferences myPre;
    /**
     * Row titles in display order; each title's index is its row position, so "Master" is 0 and
     * "Pricing" is 3. These strings must match the equalsIgnoreCase checks in checkBtnClick and
     * onBindViewHolder and the *_DATA constants passed to updateAndRefreshRow.
     */
    private final String[] DOWNLOAD_OPTIONS = {"Master", "Products", "Inventory", "Pricing", "Sales History"};
    /**
     * Row model for the list. The adapter is given this same list object, so status changes
     * written here show up after a notify call on mAdapter.
     */
    private ArrayList<DataSyncOption> optionList = new ArrayList<DataSyncOption>();
    /**
     * Title-to-position lookup filled alongside optionList; updateAndRefreshRow uses it to turn a
     * title into a row index.
     */
    private Map<String, Integer> titlePositionMap = new HashMap<String, Integer>();
    /**
     * Null until the first onResume and again after onDestroy; the null check in onResume relies
     * on this to register the receiver only once.
     */
    private MyRequestReceiver myReceiver;
    /**
     * Request code passed to startActivityForResult in gotoDataDownloadDetail.
     */
    private final static int DATA_DOWNLOAD_DETAIL = 1;

    /**
     * The SYNC_TYPE_* values go out as the "syncType" extra and choose the syncDate in
     * sendSyncCompleteRequest. The public *_DATA values are row titles from DOWNLOAD_OPTIONS.
     * "Products" and "Inventory" serve as both a sync type and a title.
     */
    private final static String SYNC_TYPE_ACCOUNTS = "Accounts";
    public final static String MASTER_DATA = "Master";
    private final static String SYNC_TYPE_DEPTS = "Departments";
    private final static String SYNC_TYPE_PRODUCTS = "Products";
    public final static String PRODUCT_DATA = "Products";
    private final static String SYNC_TYPE_PROMOPRICE = "PromoPrice";
    private final static String SYNC_TYPE_PROMODIVPRICE = "PromoDivPrice";
    private final static String SYNC_TYPE_CUSTPRICE = "CustPrice";
    private final static String SYNC_TYPE_CUSTDIVPRICE = "CustDivPrice";
    private final static String SYNC_TYPE_LISTPRICE = "ListPrice";
    public final static String PRICING_DATA = "Pricing";
    private final static String SYNC_TYPE_INVENTORY = "Inventory";
    public final static String INVENTORY_DATA = "Inventory";
    private final static String SYNC_TYPE_SALES = "Sales";
    public final static String SALES_DATA = "Sales History";
    /**
     * Broadcast action used for the receiver's filter; it stays empty until onResume loads it from
     * resources.
     */
    private String PROCESS_RESPONSE = "";

    /**
     * Outcomes of the one-shot parts of the product and pricing syncs. MyRequestReceiver sets them
     * from each response text, and they are read only when the last products or list-price batch
     * arrives. They start true and no send method resets them, so each keeps the value from the
     * most recent response of its type.
     */
    private boolean departmentsSyncSuccess = true;
    private boolean orderGuideSyncSuccess = true;
    private boolean promoPriceSyncSuccess = true;
    private boolean promoDivPriceSyncSuccess = true;
    private boolean custPriceSyncSuccess = true;
    private boolean custDivPriceSyncSuccess = true;

    /**
     * Row state. DOWNLOADING shows the row's progress bar and makes isSyncingDone return false,
     * which blocks Up navigation and opening details.
     */
    public enum SyncStatus {
        STOPPED,
        DOWNLOADING
    }

    /**
     * The order of calls matters. setupDownloadOptions fills the list before viewSetup hands it to
     * the adapter. Every send method needs the mAdapter created in viewSetup, because
     * updateAndRefreshRow notifies it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_download);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        myPre = new MyPreferences(this);
        setupDownloadOptions();
        viewSetup();
    }


    @Override
    protected void onResume() {
        super.onResume();
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);

        // The filter matches only broadcasts whose action equals the resource string and that
        // carry the default category.
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered on the first resume and stays registered until the activity
        // is destroyed, so responses broadcast while it is paused are still delivered here.
        if (myReceiver == null) {
            myReceiver = new MyRequestReceiver();
            registerReceiver(myReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the one-time registration in onResume. Nulling the field lets a later resume
        // register a fresh receiver instead of skipping it.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.data_download, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation is refused while any row is DOWNLOADING. In that case an error alert is
        // shown, and the event is still reported as handled.
        if (id == android.R.id.home) {
            if (isSyncingDone()) {
                finish();
            } else {
                S2kUtility.getErrorAlert(DataDownloadActivity.this, "Please finish data sync");
            }
            return true;
        }

        // This only opens the confirmation dialog; nothing is reset until OK is pressed. The item
        // is then also passed on to super.
        if (id == R.id.restartSync) {
            resetAllDataAlert();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing both collections first keeps a rerun from duplicating rows or leaving stale
     * positions. Every row starts STOPPED.
     */
    private void setupDownloadOptions() {
        optionList.clear();
        titlePositionMap.clear();

        for (int i = 0; i < DOWNLOAD_OPTIONS.length; i++) {
            String title = DOWNLOAD_OPTIONS[i];
            DataSyncOption option = new DataSyncOption(title, SyncStatus.STOPPED);
            optionList.add(option);
            titlePositionMap.put(title, i);
        }
    }


    private void viewSetup() {
        // downloadAllBtn is kept so restartDataSync can fire a click on it.
        downloadAllBtn = (Button) findViewById(R.id.syncAll);
        // use a linear layout manager
        dataDownloadRecyclerView = (RecyclerView) findViewById(R.id.dataDownloadList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        dataDownloadRecyclerView.setLayoutManager(mLayoutManager);
        dataDownloadRecyclerView.setHasFixedSize(true);
        dataDownloadRecyclerView.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // specify an adapter
        mAdapter = new MyAdapter(optionList);
        dataDownloadRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Turns a title into its row position, stores the new status and redraws only that row, which
     * rebinds its progress bar and sync-date text. Example: "Pricing" maps to 3, so
     * optionList.get(3) changes and item 3 is notified. A title missing from titlePositionMap
     * yields a null Integer, and unboxing it throws NullPointerException.
     */
    public void updateAndRefreshRow(String optionTitle, SyncStatus syncStatus) {
        int position = titlePositionMap.get(optionTitle);
        optionList.get(position).status = syncStatus;
        mAdapter.notifyItemChanged(position);
    }


    /**
     * Click handler shared by views and keyed by view id.
     */
    public void checkBtnClick(View v) {
        switch (v.getId()) {
            case R.id.syncAll:
                // send sync request
                sendDataSyncRequest(SYNC_TYPE_ACCOUNTS);
                // The syncAll case starts all five categories back to back without waiting for any
                // response, and each send marks its own row DOWNLOADING. Passing true also sends
                // the department and order-guide requests.
                sendSyncDeptAndProductRequest(true);
                sendPriceSyncRequest(true);
                sendDataSyncRequest(SYNC_TYPE_INVENTORY);
                sendSyncSalesHistoryRequest();

                break;
        }


        switch (v.getId()) {
            case R.id.downloadBtn:
                // The row position comes from the Integer tag on the button's parent, so that
                // parent must be the row view tagged in onBindViewHolder. Without the tag, the
                // cast or the unboxing fails.
                View layout = (View) v.getParent();
                int pos = (Integer) layout.getTag();

                DataSyncOption option = optionList.get(pos);
                // The title chooses the send method; the "Master" row runs the Accounts sync.
                if (option.optionTitle.equalsIgnoreCase("Master")) {
                    // send sync request
                    sendDataSyncRequest(SYNC_TYPE_ACCOUNTS);
                } else if (option.optionTitle.equalsIgnoreCase("Products")) {
                    // send sync request

                    sendSyncDeptAndProductRequest(true);

                } else if (option.optionTitle.equalsIgnoreCase("Inventory")) {
                    // send sync request
                    sendDataSyncRequest(SYNC_TYPE_INVENTORY);

                } else if (option.optionTitle.equalsIgnoreCase("Pricing")) {
                    // send sync request
                    sendPriceSyncRequest(true);

                } else if (option.optionTitle.equalsIgnoreCase("Sales History")) {
                    // send sync request
                    sendSyncSalesHistoryRequest();
                }
        }
    }

    /**
     * Shows an OK/Cancel dialog. Only OK calls restartDataSync, and Cancel just closes the dialog.
     */
    private void resetAllDataAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Restart of Sync");
        builder.setMessage("Your next data sync will do a complete data refresh, please confirm?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        restartDataSync();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Writing "0" as each stored server date means the next Accounts, Products, list price,
     * Inventory and Sales requests send "0" as syncDate. That is the same value the department,
     * order-guide, promo and customer price requests always send. Every shown sync date becomes
     * "NEVER".
     */
    private void restartDataSync() {
        myPre.setSyncAccountsServerDate("0");
        myPre.setSyncProductsServerDate("0");
        myPre.setSyncPriceServerDate("0");

        myPre.setSyncInventoryServerDate("0");
        myPre.setSyncSalesHistoryServerDate("0");

        myPre.setAccountSyncDate("NEVER");
        myPre.setProductSyncDate("NEVER");
        myPre.setPriceSyncDate("NEVER");

        myPre.setInventorySyncDate("NEVER");
        myPre.setSalesHistorySyncDate("NEVER");

        // Resetting statuses in the list does not redraw rows; the sends triggered next notify
        // each row they change.
        for (DataSyncOption curr : optionList) {
            curr.status = SyncStatus.STOPPED;
        }

        // performClick runs whatever click handling is attached to the sync-all button, as a user
        // tap would.
        downloadAllBtn.performClick();
    }


    /**
     * Builds one MyWebService request. Every request carries the service URL, the session id and a
     * fresh trace time stamp from S2kUtility as syncId. Only Accounts and Inventory set
     * requestType and syncDate. The receiver calls this method again for each further Inventory
     * batch.
     */
    public void sendDataSyncRequest(String syncType) {
        Intent startServiceIntent = new Intent(this, MyWebService.class);
        startServiceIntent.putExtra("requestURL", myPre.getServiceUrl());
        startServiceIntent.putExtra("sessionId", myPre.getSessionId());
        startServiceIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
        startServiceIntent.putExtra("syncType", syncType);
        if (syncType.equalsIgnoreCase(SYNC_TYPE_ACCOUNTS)) {
            startServiceIntent.putExtra("requestType", "SyncAccounts");
            startServiceIntent.putExtra("syncDate", myPre.getSyncAccountsServerDate());

        } else if (syncType.equalsIgnoreCase(SYNC_TYPE_INVENTORY)) {
            startServiceIntent.putExtra("requestType", "SyncInventory");
            startServiceIntent.putExtra("syncDate", myPre.getSyncInventoryServerDate());
            startServiceIntent.putExtra("partialSync", "true");
            // Runs on every Inventory start, including continuation batches from the receiver, so
            // the stored success flag is true again before each batch goes out.
            myPre.setInventorySyncSuccess(true);

        } else {
            Log.v(LOG_TAG, "Unknown sync type " + syncType);
        }

        startService(startServiceIntent);

        // update status
        if (syncType.equalsIgnoreCase(SYNC_TYPE_ACCOUNTS)) {
            // A row is marked DOWNLOADING only for the two known types.
            updateAndRefreshRow(MASTER_DATA, SyncStatus.DOWNLOADING);
        } else if (syncType.equalsIgnoreCase(SYNC_TYPE_INVENTORY)) {
            updateAndRefreshRow(INVENTORY_DATA, SyncStatus.DOWNLOADING);
        } else {
            Log.v(LOG_TAG, "Unknown syncType " + syncType);
        }
    }


    /**
     * With firstTime true, three services start: departments and order guide with syncDate "0",
     * plus the first products batch with the stored products server date. With firstTime false, as
     * called from the receiver, only the next products batch starts. Trace: true leads to three
     * starts; then each SyncProducts response with the done flag false and success true sends one
     * more batch, until the done flag is true.
     */
    private void sendSyncDeptAndProductRequest(boolean firstTime) {
        Log.v(LOG_TAG, "pw001 Start Product Data Sync first time " + firstTime);
        if (firstTime == true) {
            // first request also syncs departments and the order guide
            myPre.setProductSyncSuccess(true);
            Intent deptIntent = new Intent(this, MyWebService.class);
            deptIntent.putExtra("requestURL", myPre.getServiceUrl());
            deptIntent.putExtra("sessionId", myPre.getSessionId());
            deptIntent.putExtra("requestType", "SyncDepartmentsOffline");
            // Departments and the order guide ignore the stored products server date and always
            // ask with "0".
            deptIntent.putExtra("syncDate", "0");
            deptIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
            deptIntent.putExtra("syncType", SYNC_TYPE_DEPTS);
            startService(deptIntent);

            Intent orderGuideIntent = new Intent(this, MyWebService.class);
            orderGuideIntent.putExtra("requestURL", myPre.getServiceUrl());
            orderGuideIntent.putExtra("sessionId", myPre.getSessionId());
            orderGuideIntent.putExtra("requestType", "SyncOrderGuide");
            orderGuideIntent.putExtra("syncDate", "0");
            orderGuideIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
            orderGuideIntent.putExtra("syncType", "OrderGuide");
            startService(orderGuideIntent);

            Intent productIntent = new Intent(this, MyWebService.class);
            productIntent.putExtra("requestURL", myPre.getServiceUrl());
            productIntent.putExtra("sessionId", myPre.getSessionId());
            productIntent.putExtra("requestType", "SyncProducts");
            productIntent.putExtra("syncDate", myPre.getSyncProductsServerDate());
            productIntent.putExtra("partialSync", "true");
            productIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
            productIntent.putExtra("syncType", SYNC_TYPE_PRODUCTS);
            startService(productIntent);

            // The row is marked once, even though three requests were started.
            updateAndRefreshRow(PRODUCT_DATA, SyncStatus.DOWNLOADING);

        } else {
            // firstTime == false
            Intent productIntent = new Intent(this, MyWebService.class);
            productIntent.putExtra("requestURL", myPre.getServiceUrl());
            productIntent.putExtra("sessionId", myPre.getSessionId());
            productIntent.putExtra("requestType", "SyncProducts");
            productIntent.putExtra("syncDate", myPre.getSyncProductsServerDate());
            productIntent.putExtra("partialSync", "true");
            productIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
            productIntent.putExtra("syncType", SYNC_TYPE_PRODUCTS);
            startService(productIntent);

            // update status
            updateAndRefreshRow(PRODUCT_DATA, SyncStatus.DOWNLOADING);
        }
    }

    /**
     * Same structure as the product sync, but it uses MyWebService1. With firstTime true, four
     * one-shot price requests with syncDate "0" start along with the first list-price batch. Only
     * the list-price response drives continuation, through sendPriceSyncRequest(false).
     */
    private void sendPriceSyncRequest(boolean firstTime) {
        Log.v(LOG_TAG, "Start Pricing Data Sync");
        if (firstTime == true) {
            // Reset only on the first call, so a failure stored during any list-price batch stays
            // for the whole run.
            myPre.setPriceSyncSuccess(true);

            Intent promoPriceIntent = new Intent(this, MyWebService1.class);
            promoPriceIntent.putExtra("requestURL", myPre.getServiceUrl());
            promoPriceIntent.putExtra("sessionId", myPre.getSessionId());
            promoPriceIntent.putExtra("syncDate", "0");
            promoPriceIntent.putExtra("requestType", "SyncPromoPrice");
            promoPriceIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
            promoPriceIntent.putExtra("syncType", SYNC_TYPE_PROMOPRICE);
            startService(promoPriceIntent);

            Intent promoDivPriceIntent = new Intent(this, MyWebService1.class);
            promoDivPriceIntent.putExtra("requestURL", myPre.getServiceUrl());
            promoDivPriceIntent.putExtra("sessionId", myPre.getSessionId());
            promoDivPriceIntent.putExtra("syncDate", "0");
            promoDivPriceIntent.putExtra("requestType", "SyncPromoDivPrice");
            promoDivPriceIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
            promoDivPriceIntent.putExtra("syncType", SYNC_TYPE_PROMODIVPRICE);
            startService(promoDivPriceIntent);

            Intent custPriceIntent = new Intent(this, MyWebService1.class);
            custPriceIntent.putExtra("requestURL", myPre.getServiceUrl());
            custPriceIntent.putExtra("sessionId", myPre.getSessionId());
            custPriceIntent.putExtra("syncDate", "0");
            custPriceIntent.putExtra("requestType", "SyncCustPrice");
            custPriceIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
            custPriceIntent.putExtra("syncType", SYNC_TYPE_CUSTPRICE);
            startService(custPriceIntent);

            Intent custDivPriceIntent = new Intent(this, MyWebService1.class);
            custDivPriceIntent.putExtra("requestURL", myPre.getServiceUrl());
            custDivPriceIntent.putExtra("sessionId", myPre.getSessionId());
            custDivPriceIntent.putExtra("syncDate", "0");
            custDivPriceIntent.putExtra("requestType", "SyncCustDivPrice");
            custDivPriceIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
            custDivPriceIntent.putExtra("syncType", SYNC_TYPE_CUSTDIVPRICE);
            custDivPriceIntent.putExtra("partialSync", "true");
            startService(custDivPriceIntent);

            Intent listPriceIntent = new Intent(this, MyWebService1.class);
            listPriceIntent.putExtra("requestURL", myPre.getServiceUrl());
            listPriceIntent.putExtra("sessionId", myPre.getSessionId());
            listPriceIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
            listPriceIntent.putExtra("syncType", SYNC_TYPE_LISTPRICE);
            listPriceIntent.putExtra("requestType", "SyncListPrice");
            // Inside this branch firstTime is true, so this extra is always "true" here.
            listPriceIntent.putExtra("firstTime", firstTime ? "true" : "false");
            listPriceIntent.putExtra("syncDate", myPre.getSyncPriceServerDate());
            listPriceIntent.putExtra("partialSync", "true");
            startService(listPriceIntent);

            updateAndRefreshRow(PRICING_DATA, SyncStatus.DOWNLOADING);

        } else {
            // firstTime == false
            Intent listPriceIntent = new Intent(this, MyWebService1.class);
            listPriceIntent.putExtra("requestURL", myPre.getServiceUrl());
            listPriceIntent.putExtra("sessionId", myPre.getSessionId());
            listPriceIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
            listPriceIntent.putExtra("syncType", SYNC_TYPE_LISTPRICE);
            listPriceIntent.putExtra("requestType", "SyncListPrice");
            // Continuation requests carry firstTime "false".
            listPriceIntent.putExtra("firstTime", firstTime ? "true" : "false");
            listPriceIntent.putExtra("syncDate", myPre.getSyncPriceServerDate());
            listPriceIntent.putExtra("partialSync", "true");
            startService(listPriceIntent);

            // update status
            updateAndRefreshRow(PRICING_DATA, SyncStatus.DOWNLOADING);
        }
    }


    /**
     * Sends one sales-history batch through MyWebService1 with the stored sales server date. The
     * stored success flag is reset to true on every call, including continuation batches the
     * receiver starts.
     */
    private void sendSyncSalesHistoryRequest() {
        myPre.setSalesHistorySyncSuccess(true);
        Intent orderServiceIntent = new Intent(this, MyWebService1.class);
        orderServiceIntent.putExtra("requestURL", myPre.getServiceUrl());
        orderServiceIntent.putExtra("sessionId", myPre.getSessionId());
        orderServiceIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
        orderServiceIntent.putExtra("syncType", SYNC_TYPE_SALES);
        orderServiceIntent.putExtra("requestType", "SyncShoppingListOffline");
        orderServiceIntent.putExtra("syncDate", myPre.getSyncSalesHistoryServerDate());
        orderServiceIntent.putExtra("partialSync", "true");
        startService(orderServiceIntent);

        // update status
        updateAndRefreshRow(SALES_DATA, SyncStatus.DOWNLOADING);
    }

    /**
     * Binds optionList rows into views. The options field is the same list object as the
     * activity's optionList, so no copy needs to be kept in sync.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private ArrayList<DataSyncOption> options;

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(ArrayList<DataSyncOption> options) {
            this.options = options;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // create a new view
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.data_download_row, parent, false);
            // The inflated row root must be a RelativeLayout, or the cast above fails.
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            DataSyncOption option = options.get(position);
            // Binding also tags the row with its position for the click handlers and alternates
            // the background colours. Even positions 0, 2 and 4 get rgb(247, 248, 253), and odd
            // positions 1 and 3 get white.
            holder.title.setText(option.optionTitle);
            if (option.status == SyncStatus.STOPPED) {
                // INVISIBLE rather than GONE keeps the bar's space, so the row layout does not
                // shift between states. Any status other than STOPPED shows the bar.
                holder.progressBar.setVisibility(View.INVISIBLE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            // get sync date
            if (option.optionTitle.equalsIgnoreCase("Master")) {
                // The date text is read from preferences at bind time, so a value the receiver
                // stores appears once that row is notified. A title that is not listed shows
                // "NEVER".
                holder.syncDate.setText(myPre.getAccountSyncDate());
            } else if (option.optionTitle.equalsIgnoreCase("Products")) {
                holder.syncDate.setText(myPre.getProductSyncDate());
            } else if (option.optionTitle.equalsIgnoreCase("Inventory")) {
                holder.syncDate.setText(myPre.getInventorySyncDate());
            } else if (option.optionTitle.equalsIgnoreCase("Pricing")) {
                holder.syncDate.setText(myPre.getPriceSyncDate());
            } else if (option.optionTitle.equalsIgnoreCase("Sales History")) {
                holder.syncDate.setText(myPre.getSalesHistorySyncDate());
            } else {
                holder.syncDate.setText("NEVER");
            }

            // set tag
            holder.itemView.setTag(position);

            // even odd row colour
            if (position % 2 == 0)
                holder.itemView.setBackgroundColor(Color.rgb(247, 248, 253));
            else
                holder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Reads the live list size, which is five after setupDownloadOptions.
            return options.size();
        }

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title, syncDate;
            private ProgressBar progressBar;
            private ImageButton downloadBtn;

            public ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                syncDate = (TextView) itemView.findViewById(R.id.syncDate);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                downloadBtn = (ImageButton) itemView.findViewById(R.id.downloadBtn);
                // The listener is set once per holder, but the position is read from the tag at
                // click time, so a recycled holder uses the position from its latest bind.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        DataSyncOption option = options.get(pos);
                        // Details open only when no row is DOWNLOADING and the title is non-empty;
                        // otherwise the same alert as for Up navigation is shown.
                        if (isSyncingDone() && !option.optionTitle.isEmpty()) {
                            gotoDataDownloadDetail(option.optionTitle);
                        } else {
                            S2kUtility.getErrorAlert(DataDownloadActivity.this, "Please finish data sync");
                        }
                    }
                });
            }
        }
    }

    /**
     * Tells MyWebService that one sync type has finished. The syncDate is the stored server date
     * for Accounts, Products, ListPrice, Inventory and Sales, and "0" for Departments and the four
     * promo and customer price types. The SyncComplete responses are ignored by the receiver.
     */
    private void sendSyncCompleteRequest(String syncType) {
        Intent syncCompleteIntent = new Intent(this, MyWebService.class);
        syncCompleteIntent.putExtra("requestURL", myPre.getServiceUrl());
        syncCompleteIntent.putExtra("sessionId", myPre.getSessionId());
        syncCompleteIntent.putExtra("requestType", "SyncComplete");
        syncCompleteIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
        syncCompleteIntent.putExtra("syncType", syncType);
        if (syncType.equalsIgnoreCase(SYNC_TYPE_ACCOUNTS)) {
            syncCompleteIntent.putExtra("syncDate", myPre.getSyncAccountsServerDate());
        } else if (syncType.equalsIgnoreCase(SYNC_TYPE_DEPTS)) {
            syncCompleteIntent.putExtra("syncDate", "0");
        } else if (syncType.equalsIgnoreCase(SYNC_TYPE_PRODUCTS)) {
            syncCompleteIntent.putExtra("syncDate", myPre.getSyncProductsServerDate());
        } else if (syncType.equalsIgnoreCase(SYNC_TYPE_PROMOPRICE) || syncType.equalsIgnoreCase(SYNC_TYPE_PROMODIVPRICE) || syncType.equalsIgnoreCase(SYNC_TYPE_CUSTPRICE) || syncType.equalsIgnoreCase(SYNC_TYPE_CUSTDIVPRICE)) {
            syncCompleteIntent.putExtra("syncDate", "0");
        } else if (syncType.equalsIgnoreCase(SYNC_TYPE_LISTPRICE)) {
            syncCompleteIntent.putExtra("syncDate", myPre.getSyncPriceServerDate());
        } else if (syncType.equalsIgnoreCase(SYNC_TYPE_INVENTORY)) {
            syncCompleteIntent.putExtra("syncDate", myPre.getSyncInventoryServerDate());
        } else if (syncType.equalsIgnoreCase(SYNC_TYPE_SALES)) {
            syncCompleteIntent.putExtra("syncDate", myPre.getSyncSalesHistoryServerDate());
        } else {
            Log.v(LOG_TAG, "Unknown sync type " + syncType);
        }
        startService(syncCompleteIntent);
    }

    /**
     * Dispatches on the "requestType" extra of each broadcast. Every broadcast needs a non-null
     * requestType, and the six one-shot part types also need a non-null "response", because those
     * branches trim it.
     */
    public class MyRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("requestType");
            String s = intent.getStringExtra("response");
            Log.v(LOG_TAG, type + " received response " + s);

            // Accounts arrives as a single response. Success is judged by the stored account flag,
            // not by the response text, and the row is marked STOPPED either way.
            if (type.equalsIgnoreCase("SyncAccounts")) {
                if (myPre.isAccountSyncSuccess()) {
                    // update UI, show accounts sync success
                    sendSyncCompleteRequest(SYNC_TYPE_ACCOUNTS);
                    myPre.setAccountSyncDate(S2kUtility.getCurrentTimeWithFormat(SYNCDATE_FORMAT_PATTERN));
                    S2kUtility.startWriteSyncHistoryService("Account", "DataSync", 1, false, context);
                } else {
                    // update UI, show sync failure
                    myPre.setAccountSyncDate("Failed, please try again");
                    S2kUtility.startWriteSyncHistoryService("Account", "DataSync", 0, false, context);
                }

                updateAndRefreshRow(MASTER_DATA, SyncStatus.STOPPED);

            } else if (type.equalsIgnoreCase("SyncDepartmentsOffline")) {
                // A part counts as successful only when the trimmed text equals "true" ignoring
                // case. For example, " TRUE " counts as success, while "false" or an empty string
                // counts as failure.
                if (s.trim().equalsIgnoreCase("true")) {
                    departmentsSyncSuccess = true;
                } else {
                    departmentsSyncSuccess = false;
                }

            } else if (type.equalsIgnoreCase("SyncOrderGuide")) {
                if (s.trim().equalsIgnoreCase("true")) {
                    orderGuideSyncSuccess = true;
                } else {
                    orderGuideSyncSuccess = false;
                }

            } else if (type.equalsIgnoreCase("SyncProducts")) {
                Log.v(LOG_TAG, "pw001 SYNC_PRODUCTS SYNC DONE " + s + " myPre.isProductSyncSuccess()" + myPre.isProductSyncSuccess());
                // There are three outcomes. If the done flag is true, the category finishes, and
                // it succeeds only if the stored success flag and both part flags are true. If the
                // done flag is false and success is true, the next batch is requested. If the done
                // flag is false and success is false, the category stops as failed without waiting
                // for more batches.
                if (myPre.isDoneSyncProductList()) {
                    if (myPre.isProductSyncSuccess()) {
                        // Both flags hold whatever the latest department and order-guide responses
                        // set; a response that has not arrived yet leaves the earlier value, which
                        // starts as true.
                        if (departmentsSyncSuccess && orderGuideSyncSuccess) {
                            // update UI, show product sync success
                            sendSyncCompleteRequest(SYNC_TYPE_DEPTS);
                            sendSyncCompleteRequest(SYNC_TYPE_PRODUCTS);
                            myPre.setProductSyncDate(S2kUtility.getCurrentTimeWithFormat(SYNCDATE_FORMAT_PATTERN));
                            S2kUtility.startWriteSyncHistoryService("Product", "DataSync", 1, false, context);
                        } else {
                            myPre.setProductSyncDate("Failed, please try again");
                            S2kUtility.startWriteSyncHistoryService("Product", "DataSync", 0, false, context);
                        }
                    } else {
                        // update UI, show sync failure
                        myPre.setProductSyncDate("Failed, please try again");
                        S2kUtility.startWriteSyncHistoryService("Product", "DataSync", 0, false, context);
                    }
                    // Only the finishing and failing paths stop the row; a continuation batch
                    // keeps it DOWNLOADING.
                    updateAndRefreshRow(PRODUCT_DATA, SyncStatus.STOPPED);
                } else {
                    // myPre.isDoneSyncProductList() == false
                    if (myPre.isProductSyncSuccess()) {
                        sendSyncDeptAndProductRequest(false);
                    } else {
                        // update UI, show sync failure
                        myPre.setProductSyncDate("Failed, please try again");
                        S2kUtility.startWriteSyncHistoryService("Product", "DataSync", 0, false, context);
                        updateAndRefreshRow(PRODUCT_DATA, SyncStatus.STOPPED);
                    }
                }

            } else if (type.equalsIgnoreCase("SyncPromoPrice")) {
                if (s.trim().equalsIgnoreCase("true")) {
                    promoPriceSyncSuccess = true;
                } else {
                    promoPriceSyncSuccess = false;
                }
            } else if (type.equalsIgnoreCase("SyncPromoDivPrice")) {
                if (s.trim().equalsIgnoreCase("true")) {
                    promoDivPriceSyncSuccess = true;
                } else {
                    promoDivPriceSyncSuccess = false;
                }
            } else if (type.equalsIgnoreCase("SyncCustPrice")) {
                if (s.trim().equalsIgnoreCase("true")) {
                    custPriceSyncSuccess = true;
                } else {
                    custPriceSyncSuccess = false;
                }
            } else if (type.equalsIgnoreCase("SyncCustDivPrice")) {
                if (s.trim().equalsIgnoreCase("true")) {
                    custDivPriceSyncSuccess = true;
                } else {
                    custDivPriceSyncSuccess = false;
                }
            } else if (type.equalsIgnoreCase("SyncListPrice")) {
                // Same three-way handling as products. Finishing with success also needs all four
                // price part flags to be true, and then a SyncComplete request is sent for each of
                // the five price types.
                if (myPre.isDoneSyncListPrice()) {
                    if (myPre.isPriceSyncSuccess()) {
                        if (promoPriceSyncSuccess && promoDivPriceSyncSuccess && custPriceSyncSuccess && custDivPriceSyncSuccess) {
                            sendSyncCompleteRequest(SYNC_TYPE_PROMOPRICE);
                            sendSyncCompleteRequest(SYNC_TYPE_PROMODIVPRICE);
                            sendSyncCompleteRequest(SYNC_TYPE_CUSTPRICE);
                            sendSyncCompleteRequest(SYNC_TYPE_CUSTDIVPRICE);
                            sendSyncCompleteRequest(SYNC_TYPE_LISTPRICE);
                            myPre.setPriceSyncDate(S2kUtility.getCurrentTimeWithFormat(SYNCDATE_FORMAT_PATTERN));
                            S2kUtility.startWriteSyncHistoryService("PriceSync", "DataSync", 1, false, context);
                        } else {
                            myPre.setPriceSyncDate("Failed, please try again");
                            S2kUtility.startWriteSyncHistoryService("PriceSync", "DataSync", 0, false, context);
                        }
                    } else {
                        myPre.setPriceSyncDate("Failed, please try again");
                        S2kUtility.startWriteSyncHistoryService("PriceSync", "DataSync", 0, false, context);
                    }
                    updateAndRefreshRow(PRICING_DATA, SyncStatus.STOPPED);
                } else {
                    // myPre.isDoneSyncListPrice() == false
                    if (myPre.isPriceSyncSuccess()) {
                        // The next list-price batch carries firstTime "false" and starts no
                        // one-shot price requests.
                        sendPriceSyncRequest(false);
                    } else {
                        myPre.setPriceSyncDate("Failed, please try again");
                        S2kUtility.startWriteSyncHistoryService("PriceSync", "DataSync", 0, false, context);
                        updateAndRefreshRow(PRICING_DATA, SyncStatus.STOPPED);
                    }
                }
            } else if (type.equalsIgnoreCase("SyncInventory")) {
                // Same three-way handling. A continuation goes through sendDataSyncRequest, which
                // resets the stored inventory success flag and marks the row DOWNLOADING again.
                if (myPre.isDoneSyncInventory()) {
                    if (myPre.isInventorySyncSuccess()) {
                        // update UI, show inventory sync success
                        sendSyncCompleteRequest(SYNC_TYPE_INVENTORY);
                        myPre.setInventorySyncDate(S2kUtility.getCurrentTimeWithFormat(SYNCDATE_FORMAT_PATTERN));
                        S2kUtility.startWriteSyncHistoryService("Product", "DataSync", 1, false, context);
                    } else {
                        // update UI, show sync failure
                        myPre.setInventorySyncDate("Failed, please try again");
                        S2kUtility.startWriteSyncHistoryService("Product", "DataSync", 0, false, context);
                    }
                    updateAndRefreshRow(INVENTORY_DATA, SyncStatus.STOPPED);
                } else {
                    // isDoneSyncInventory() == false
                    if (myPre.isInventorySyncSuccess()) {
                        sendDataSyncRequest(SYNC_TYPE_INVENTORY);
                    } else {
                        // update UI, show sync failure
                        myPre.setInventorySyncDate("Failed, please try again");
                        S2kUtility.startWriteSyncHistoryService("Product", "DataSync", 0, false, context);
                        updateAndRefreshRow(INVENTORY_DATA, SyncStatus.STOPPED);
                    }
                }
            } else if (type.equalsIgnoreCase("SyncShoppingListOffline")) {
                // Same three-way handling, with continuation through sendSyncSalesHistoryRequest.
                if (myPre.isDoneSyncSalesHistory()) {
                    if (myPre.isSalesHistorySyncSuccess()) {
                        // update UI, show sales history sync success
                        sendSyncCompleteRequest(SYNC_TYPE_SALES);
                        myPre.setSalesHistorySyncDate(S2kUtility.getCurrentTimeWithFormat(SYNCDATE_FORMAT_PATTERN));
                        S2kUtility.startWriteSyncHistoryService("SalesDetailList", "DataSync", 1, false, context);
                    } else {
                        myPre.setSalesHistorySyncDate("Failed, please try again");
                        S2kUtility.startWriteSyncHistoryService("SalesDetailList", "DataSync", 0, false, context);
                    }
                    updateAndRefreshRow(SALES_DATA, SyncStatus.STOPPED);

                } else {
                    // isDoneSyncSalesHistory == false
                    if (myPre.isSalesHistorySyncSuccess()) {
                        sendSyncSalesHistoryRequest();
                    } else {
                        // update UI, show sync failure
                        myPre.setSalesHistorySyncDate("Failed, please try again");
                        S2kUtility.startWriteSyncHistoryService("SalesDetailList", "DataSync", 0, false, context);
                        updateAndRefreshRow(SALES_DATA, SyncStatus.STOPPED);
                    }

                }

            } else if (type.equalsIgnoreCase("SyncComplete")) {
                // do nothing

            } else {
                // Any type not handled above is only logged, and no row status changes.
                Log.v(LOG_TAG, "unknown type " + type + " received at " + DataDownloadActivity.this.getClass());
            }
        }
    }


    /**
     * A mutable title and status pair. Status is written by updateAndRefreshRow and
     * restartDataSync, and read by the adapter and isSyncingDone.
     */
    private class DataSyncOption {
        public String optionTitle;
        public SyncStatus status;

        public DataSyncOption(String optionTitle, SyncStatus status) {
            this.optionTitle = optionTitle;
            this.status = status;
        }
    }

    /**
     * Stops at the first DOWNLOADING row and returns false. An empty list, or one where every row
     * is STOPPED, returns true.
     */
    private boolean isSyncingDone() {
        boolean isDone = true;

        for (DataSyncOption option : optionList) {
            if (option.status == SyncStatus.DOWNLOADING) {
                isDone = false;
                break;
            }
        }

        return isDone;
    }

    /**
     * Passes the row title as the "syncType" extra, such as "Sales History" rather than the
     * SYNC_TYPE_SALES value "Sales". The slide transition is set right after the start call so
     * that it applies to this launch.
     */
    private void gotoDataDownloadDetail(String downloadType) {
        Intent detailActvIntent = new Intent(this, DataDownloadDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("syncType", downloadType);
        detailActvIntent.putExtras(bundle);

        startActivityForResult(detailActvIntent, DATA_DOWNLOAD_DETAIL);
        // slide animation
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
