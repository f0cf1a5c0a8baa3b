/*
 * Shows a customer's accounts-receivable history in a searchable list backed by a local database,
 * and refreshes that data through a background service. onCreate registers a broadcast receiver,
 * opens the database, loads the account from preferences and sends a "SyncARHistory" request. When
 * the receiver gets a successful reply, displayARHistory queries the database with the current
 * search text and swaps in a new cursor adapter. Each row's menu button carries its ARHistory
 * record as a tag. The tapped record is kept in clickedARHistory so the popup menu can open the
 * order detail or email screen for it.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.Object.ARHistory;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OrderInquiryHeader;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.ARHistoryDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.text.DecimalFormat;

public class ARHistoryActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

    private SearchView searchView;
    private Button refreshBtn;
    private TextView statusMsg;
    private ListView listView;

    private ARHistoryDb arHistoryDb;
    private MyRequestReceiver myReceiver;
    /**
     * Action string of the broadcasts the receiver listens for; it is read from resources in
     * onCreate, so it is empty until then.
     */
    private String PROCESS_RESPONSE;

    private Account myAccount;
    private MyCursorAdapter historyAdapter;
    private MyPreferences myPre;
    /**
     * Starts as a two-decimal format, but onCreate replaces it with the format stored in
     * preferences, and that is the one the rows use.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    /**
     * Record whose menu button was tapped last. The button's click handler sets it and both menu
     * actions read it, so those actions only run after a tap has set it.
     */
    private ARHistory clickedARHistory = null;

    /**
     * Request codes passed to startActivityForResult for the order detail and email invoice
     * screens.
     */
    private static int INQUIRY_DETAIL = 1;
    private static int EMAIL_INVOICE = 2;

    public ARHistoryActivity() {
        super();
        PROCESS_RESPONSE = "";
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arhistory);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        String title = "A/R History";
        getActionBar().setTitle(title);

        PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // The receiver is registered before the views and database exist. Broadcasts reach
        // onReceive on the main thread only after onCreate returns, and by then statusMsg and
        // arHistoryDb are set.
        registerReceiver(myReceiver, filter);

        openDatabases();
        myPre = new MyPreferences(this);
        // myPre must be created before these reads. myAccount must be loaded before
        // sendGetARHistoryRequest trims its company and customer.
        df = myPre.getPriceFormat();
        myAccount = myPre.getAccount();

        viewSetup();
        sendGetARHistoryRequest();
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
        // Detaching the cursor from the adapter closes it before the database itself is closed on
        // the next step.
        if (historyAdapter != null) {
            historyAdapter.changeCursor(null);
        }
        closeDatabases();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myReceiver);
    }

    private void openDatabases() {
        arHistoryDb = new ARHistoryDb(this);
        arHistoryDb.open();
    }

    private void closeDatabases() {
        if (arHistoryDb != null) {
            arHistoryDb.close();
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
                // Any touch on the list hides the soft keyboard left open by the search box.
                // Returning false lets the list still scroll and handle clicks.
                if (ARHistoryActivity.this.getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(ARHistoryActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    private void sendGetARHistoryRequest() {
        // This text stays until MyRequestReceiver replaces it with an update time or a failure
        // message.
        statusMsg.setText("Loading...");
        Intent msgIntent = new Intent(this, MyWebService.class);
        msgIntent.putExtra("requestType", "SyncARHistory");
        msgIntent.putExtra("requestURL", getResources().getString(R.string.serviceURL));
        msgIntent.putExtra("sessionId", myPre.getSessionId());
        // Company and customer are trimmed before sending, while the local query in
        // displayARHistory passes them untrimmed.
        msgIntent.putExtra("company", myAccount.getCompany().trim());
        msgIntent.putExtra("customerId", myAccount.getCustomer().trim());
        startService(msgIntent);
    }

    @Override
    public void onClick(View v) {
        // The search text is cleared first so the list shown after the refreshed data arrives is
        // not filtered by an old query.
        searchView.setQuery("", false);
        sendGetARHistoryRequest();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Both submit and each text change requery the database. Returning false leaves the
        // SearchView's own handling in place.
        displayARHistory();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        displayARHistory();
        return false;
    }

    private void displayARHistory() {
        // The search text is trimmed, so a query of only spaces counts as empty and gets the "no
        // history" message rather than the "no match" one.
        String search = searchView.getQuery().toString().trim();
        Cursor c = arHistoryDb.getARHistoryList(search, myAccount.getCompany(), myAccount.getCustomer());

        if (c.getCount() == 0) {
            if (searchView.getQuery().toString().trim().isEmpty()) {
                statusMsg.setText("Currently there are no A/R history available!");
            } else {
                statusMsg.setText("Nothing matches your search criteria!");
            }

            // With no rows, the fresh cursor is closed here and the list is left with no adapter.
            // The old adapter's cursor is released too and the field is cleared, so onDestroy
            // skips it.
            c.close();
            listView.setAdapter(null);
            if (historyAdapter != null) {
                historyAdapter.changeCursor(null);
                historyAdapter = null;
            }
        } else {
            // Only the invoice column is mapped for default binding. getView fills every field,
            // invNo included, from the ARHistory built for the row.
            String[] from = new String[]{"invoice"};
            int[] to = new int[]{R.id.invNo};
            // The old adapter is kept until the list has been given the new one, so its cursor is
            // closed only after the list stops reading from it.
            MyCursorAdapter oldAdapter = historyAdapter;
            historyAdapter = new MyCursorAdapter(this, R.layout.arhistory_row, c, from, to,
                    SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            listView.setAdapter(historyAdapter);
            historyAdapter.notifyDataSetChanged();
            if (oldAdapter != null) {
                oldAdapter.changeCursor(null);
            }
        }
    }

    public class MyRequestReceiver extends BroadcastReceiver {
        public void onReceive(Context c, Intent i) {
            String requestType = i.getStringExtra("requestType");
            String response = i.getStringExtra("response");

            // The reply is acted on only when its request type is "SyncARHistory", because the
            // payment history screen's requests use the same broadcast action. A response of
            // "true", ignoring case and surrounding spaces, means the sync succeeded.
            if (requestType.equalsIgnoreCase("SyncARHistory")) {
                if (response.trim().equalsIgnoreCase("true")) {
                    String dateStr = S2kUtility.generateTimeWithInputFormat("MMM d, yyyy hh:mm aaa");
                    statusMsg.setText("Updated: " + dateStr);
                    // The list is rebuilt from the database only on success; on failure the rows
                    // already shown stay.
                    displayARHistory();
                } else {
                    statusMsg.setText("Search failed, try again later");
                }
            }
        }
    }

    /**
     * Adapter over the history cursor. It is the click listener for every row's menu button, and
     * the popup menu it opens reports back through onMenuItemClick.
     */
    private class MyCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener,
            PopupMenu.OnMenuItemClickListener {

        public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView binds or recycles the row. getItemAtPosition then returns the
            // adapter's cursor moved to this position, from which getARHistoryDetail builds the
            // record.
            View view = super.getView(position, convertView, parent);
            Cursor c = (Cursor) listView.getItemAtPosition(position);
            ARHistory history = arHistoryDb.getARHistoryDetail(c);

            TextView invNo = (TextView) view.findViewById(R.id.invNo);
            TextView invDate = (TextView) view.findViewById(R.id.invDate);
            TextView poNumber = (TextView) view.findViewById(R.id.poNumber);
            TextView paidDate = (TextView) view.findViewById(R.id.paidDate);
            TextView invAmt = (TextView) view.findViewById(R.id.invAmt);
            TextView transType = (TextView) view.findViewById(R.id.transType);
            Button menuBtn = (Button) view.findViewById(R.id.menuBtn);
            menuBtn.setOnClickListener(this);
            // The record is stored on the button, so the click handler knows which row was tapped
            // even when row views are recycled.
            menuBtn.setTag(history);

            String invoiceNo = history.getInv();
            invNo.setText(invoiceNo);

            // Invoice and paid dates arrive as yyyyMMdd strings and are rewritten as weekday,
            // month name, day and four-digit year.
            String invoiceDate = S2kUtility
                    .convertDateWithFormat(history.getInvDate(), "yyyyMMdd", "E, MMM d, yyyy");
            invDate.setText(invoiceDate);

            String cusPo = history.getCuspo();
            poNumber.setText(cusPo);

            String payDate = S2kUtility.convertDateWithFormat(history.getPayDate(), "yyyyMMdd", "E, MMM d, yyyy");
            paidDate.setText(payDate);

            double amount = history.getInvAmt();
            invAmt.setText("$" + df.format(amount));
            transType.setText(history.getTransType());

            // Rows alternate by position: 0, 2 and 4 get the pale blue-grey tint, and 1, 3 and 5
            // are white. Both branches set a color because a recycled view keeps its previous one.
            if (position % 2 == 0) {
                view.setBackgroundColor(Color.rgb(247 , 248, 253));
            } else { // Odd
                view.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            return view;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menuBtn:
                    ARHistory history = (ARHistory) v.getTag();
                    clickedARHistory = history;
                    PopupMenu popupMenu = new PopupMenu(ARHistoryActivity.this, v);
                    popupMenu.getMenuInflater().inflate(R.menu.arhistory_row_menu, popupMenu.getMenu());

                    // If either the invoice or the order number evaluates to 0, both actions are
                    // removed from the menu, since each one needs an order to look up.
                    int invoiceNo = S2kUtility.safeIntValue(clickedARHistory.getInv().trim());
                    int orderNo = S2kUtility.safeIntValue(clickedARHistory.getOrderNo().trim());
                    if (invoiceNo == 0 || orderNo == 0) {
                        popupMenu.getMenu().removeItem(R.id.viewDetail);
                        popupMenu.getMenu().removeItem(R.id.emailInv);
                    }

                    popupMenu.setOnMenuItemClickListener(this);
                    popupMenu.show();
                    break;
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean result = false;
            switch (item.getItemId()) {
                case R.id.viewDetail:
                    goToOrderInquiryDetail();
                    break;

                case R.id.emailInv:
                    goToEmailInvoice();
                    break;
            }
            return result;
        }

        private void goToEmailInvoice() {
            Intent intent = new Intent(ARHistoryActivity.this, EmailInvoiceActivity.class);
            // The order and back-order values are passed on as the record's strings, without
            // trimming.
            intent.putExtra("order", clickedARHistory.getOrderNo());
            intent.putExtra("backOrd", clickedARHistory.getBckOrd());
            startActivityForResult(intent, EMAIL_INVOICE);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        private void goToOrderInquiryDetail() {
            // Builds an inquiry header from the clicked record. It passes the header to
            // OrderInquiryDetail as a Gson JSON string under the "header" extra.
            OrderInquiryHeader header = new OrderInquiryHeader();
            header.setCompany(clickedARHistory.getCompany());
            header.setCustomer(clickedARHistory.getCustomer());
            // This path is reached only through the detail menu item, which is offered only when
            // the order number evaluated to non-zero.
            header.setOrderNo(Integer.parseInt(clickedARHistory.getOrderNo().trim()));
            header.setBackOrderCode(S2kUtility.safeIntValue(clickedARHistory.getBckOrd().trim()));

            Gson gson = new Gson();
            String headerJson = gson.toJson(header);

            Intent i = new Intent(ARHistoryActivity.this, OrderInquiryDetail.class);
            i.putExtra("header", headerJson);
            startActivityForResult(i, INQUIRY_DETAIL);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
