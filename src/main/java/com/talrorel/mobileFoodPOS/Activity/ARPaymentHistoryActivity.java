/*
 * Shows a customer's A/R payments in a searchable list and refreshes them through a background
 * service and a broadcast reply. onCreate registers the receiver, opens the payment database,
 * loads the account and sends a "SyncARPaymentHistory" request. A successful reply triggers
 * displayARPaymentHistory, which loads ARPaymentHistory entries filtered by the search text and
 * sets a new MyArrayAdapter. Each row layout holds both a check section and an invoice detail
 * section. The adapter shows one or the other depending on whether the entry is a dummy header.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.ARPaymentHistory;
import com.talrorel.mobileFoodPOS.Object.ARPaymentHistoryDetail;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.ARPaymentHistoryDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.util.ArrayList;

public class ARPaymentHistoryActivity extends BaseActivity implements View.OnClickListener,
        SearchView.OnQueryTextListener {

    private SearchView searchView;
    private Button refreshBtn;
    private TextView statusMsg;
    private ListView listView;

    private ARPaymentHistoryDb arPaymentHistoryDb;
    private MyRequestReceiver myReceiver;
    /**
     * Broadcast action read from resources in onCreate; it stays empty until then.
     */
    private String PROCESS_RESPONSE;
    private Account myAccount;
    /**
     * A new adapter is created on each display that has results. The field still points at the
     * last one after the list is emptied.
     */
    private MyArrayAdapter arrayAdapter;
    private MyPreferences myPre;

    public ARPaymentHistoryActivity() {
        super();
        PROCESS_RESPONSE = "";
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        String title = "Payment History";
        getActionBar().setTitle(title);

        PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // Registering before the views exist is fine, because onReceive only runs on the main
        // thread after onCreate has set statusMsg and the database.
        registerReceiver(myReceiver, filter);

        openDatabases();
        myPre = new MyPreferences(this);
        // myAccount must be loaded before sendGetPaymentHistoryRequest reads its company and
        // customer.
        myAccount = myPre.getAccount();

        viewSetup();
        sendGetPaymentHistoryRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // There is no cursor to release, because the list data is an in-memory ArrayList. Only the
        // database and the receiver are torn down.
        closeDatabases();
        unregisterReceiver(myReceiver);
    }

    private void openDatabases() {
        arPaymentHistoryDb = new ARPaymentHistoryDb(this);
        arPaymentHistoryDb.open();
    }

    private void closeDatabases() {
        if (arPaymentHistoryDb != null) {
            arPaymentHistoryDb.close();
        }
    }

    private void viewSetup() {
        searchView = (SearchView) findViewById(R.id.searchView);
        refreshBtn = (Button) findViewById(R.id.refreshBtn);
        statusMsg = (TextView) findViewById(R.id.statusMsg);
        listView = (ListView) findViewById(R.id.listView);

        refreshBtn.setOnClickListener(this);
        searchView.setOnQueryTextListener(this);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touching the list hides the keyboard opened by the search box. Returning false
                // keeps scrolling and clicks working.
                if (ARPaymentHistoryActivity.this.getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(ARPaymentHistoryActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    private void sendGetPaymentHistoryRequest() {
        // Replaced by MyRequestReceiver with either an update time or a failure message.
        statusMsg.setText("Loading...");
        Intent msgIntent = new Intent(this, MyWebService.class);
        msgIntent.putExtra("requestType", "SyncARPaymentHistory");
        msgIntent.putExtra("requestURL", getResources().getString(R.string.serviceURL));
        msgIntent.putExtra("sessionId", myPre.getSessionId());
        msgIntent.putExtra("company", myAccount.getCompany().trim());
        msgIntent.putExtra("customerId", myAccount.getCustomer().trim());
        startService(msgIntent);
    }

    @Override
    public void onClick(View v) {
        // Clears the filter so the list rebuilt after the reply shows every payment.
        searchView.setQuery("", false);
        sendGetPaymentHistoryRequest();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Every submit and keystroke reloads the list from the database. Returning false keeps the
        // SearchView's default behavior.
        displayARPaymentHistory();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        displayARPaymentHistory();
        return false;
    }

    private void displayARPaymentHistory() {
        String search = searchView.getQuery().toString().trim();
        // getHeaderList takes company and customer before the trimmed search text; a blank search
        // leads to the "no payment history" message when nothing is found.
        ArrayList<ARPaymentHistory> headerList = arPaymentHistoryDb.getHeaderList(myAccount.getCompany(),
                                                        myAccount.getCustomer(), search);

        if (headerList.size() == 0) {
            if (searchView.getQuery().toString().trim().isEmpty()) {
                statusMsg.setText("Currently there are no A/R payment history available!");
            } else {
                statusMsg.setText("Nothing matches your search criteria!");
            }

            // With no results, the list is cleared by removing its adapter.
            listView.setAdapter(null);
        } else {
            arrayAdapter = new MyArrayAdapter(this, R.layout.ar_payment_history_row, headerList);
            listView.setAdapter(arrayAdapter);
        }
    }

    public class MyRequestReceiver extends BroadcastReceiver {
        public void onReceive(Context c, Intent i) {
            String requestType = i.getStringExtra("requestType");
            String response = i.getStringExtra("response");

            // Only replies tagged "SyncARPaymentHistory" are handled, since other screens share
            // the broadcast action. A trimmed, case-insensitive "true" marks success.
            if (requestType.equalsIgnoreCase("SyncARPaymentHistory")) {
                if (response.trim().equalsIgnoreCase("true")) {
                    String dateStr = S2kUtility.generateTimeWithInputFormat("MMM d, yyyy hh:mm aaa");
                    statusMsg.setText("Updated: " + dateStr);
                    displayARPaymentHistory();
                } else {
                    statusMsg.setText("Search failed, try again later");
                }
            }
        }
    }

    public class MyArrayAdapter extends ArrayAdapter<ARPaymentHistory> {

        /**
         * The same list handed to ArrayAdapter, kept so getView can fetch the entry by position.
         */
        private ArrayList<ARPaymentHistory> dataList;

        public MyArrayAdapter(Context context, int layoutID, ArrayList<ARPaymentHistory> dataList) {
            super(context, layoutID, dataList);
            this.dataList = dataList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; a row is inflated only when there is none to
            // recycle.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.ar_payment_history_row, parent, false);
            }

            ARPaymentHistory history = dataList.get(position);

            if (view != null) {
                RelativeLayout headerLayout = (RelativeLayout) view.findViewById(R.id.headerLayout);
                RelativeLayout detailLayout = (RelativeLayout) view.findViewById(R.id.detailLayout);

                // Dummy header entries show only the detail section, filled from their first
                // detail; real headers show only the check number and amount. Both sections live
                // in one layout, so each branch sets both visibilities, and a recycled row of the
                // other kind still displays correctly.
                if (history.isDummyHeader() == true) {
                    detailLayout.setBackgroundColor(Color.rgb(255, 255, 255));
                    headerLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);

                    TextView invDate = (TextView) view.findViewById(R.id.invDate);
                    TextView refNo = (TextView) view.findViewById(R.id.refNo);
                    TextView invNo = (TextView) view.findViewById(R.id.invNo);
                    TextView paidAmt = (TextView) view.findViewById(R.id.paidAmt);

                    // The cast and index 0 require a dummy header to carry at least one
                    // ARPaymentHistoryDetail.
                    ARPaymentHistoryDetail detail = (ARPaymentHistoryDetail) history.getDetaiList().get(0);
                    // The invoice date arrives as yyyyMMdd and is shown as month name, day, year
                    // and a 12-hour time with AM/PM.
                    String invoiceDate = S2kUtility.convertDateWithFormat(detail.getInvDate(), "yyyyMMdd",
                                           "MMM d, yyyy hh:mm aaa");
                    invDate.setText(invoiceDate);
                    refNo.setText(detail.getReference());
                    invNo.setText(detail.getInvoice());
                    // The amount is appended after "$" exactly as the record returns it, without a
                    // price format.
                    paidAmt.setText("$" + detail.getCheckAmount());
                } else {
                    headerLayout.setBackgroundColor(Color.rgb(247 , 248, 253));
                    headerLayout.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);

                    TextView checkNo = (TextView) view.findViewById(R.id.checkNo);
                    TextView checkAmt = (TextView) view.findViewById(R.id.checkAmt);

                    checkNo.setText(history.getCheck());
                    // Header rows show the check number and total check amount, again prefixed
                    // with "$" without further formatting.
                    checkAmt.setText("$" + history.getCheckAmount());
                }
            }
            return view;
        }
    }
}
