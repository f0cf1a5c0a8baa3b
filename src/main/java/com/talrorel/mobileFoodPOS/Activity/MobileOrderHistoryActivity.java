/*
 * Shows the signed-in account's order history from the local order-header database as a searchable
 * list and lets the user reprint a receipt or open an order's detail. onCreate opens the database,
 * wires the views and loads the list through displayHistoryListView, which the refresh button and
 * search callbacks call again to rebuild the list from a new cursor query. Each reload replaces
 * orderHeaderArrayList, and the inner adapter reads from that list. Row and print-button clicks go
 * to onClick, which maps the clicked view's tag back to an index in that same list.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OrderHeader;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.GetOrderDetailTask;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderHeaderDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.util.ArrayList;

public class MobileOrderHistoryActivity extends BaseActivity implements View.OnClickListener,SearchView.OnQueryTextListener {
    private static final String LOG_TAG = "MobileOrderHistory";
    private MyPreferences myPre;
    private OrderHeaderDb orderHeaderDb;
    private Account myAccount;
    private Button refreshBtn;
    private SearchView searchView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView historyRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Stays empty unless the activity was started with a "date" extra; passed unchanged as the
     * last filter of every history query.
     */
    private String dailySummaryDate = "";
    /**
     * Replaced on every reload; row tags are indexes into the current list, so clicks always
     * resolve against the latest query result.
     */
    private ArrayList<OrderHeader> orderHeaderArrayList = new ArrayList<>();
    /**
     * Request codes passed to startActivityForResult for the detail screen (1) and the print
     * screen (2).
     */
    private static int ORDER_HISTORY_DETAIL_INT = 1;
    private static final int PRINTER_JOB = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_order_history);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Order History");

        // The account read here supplies the company, customer and shipto filters for every
        // history query.
        myPre = new MyPreferences(this);
        myAccount = myPre.getAccount();

        //for daily summary if being launch from this
        if (getIntent().hasExtra("date")) {
            dailySummaryDate = getIntent().getStringExtra("date");
        }

        //init db and view set up
        openDatabases();
        viewSetup();
        displayHistoryListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the database opened in onCreate; the null check covers an activity destroyed
        // before openDatabases ran.
        closeDatabases();
    }

    private void openDatabases() {
        orderHeaderDb = new OrderHeaderDb(this);
        orderHeaderDb.open();
    }

    private void closeDatabases() {
        if (orderHeaderDb != null) orderHeaderDb.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //action bar back button
                finish();
                return true;
            case R.id.syncOrders:
                S2kUtility.sendSyncOrders(this);
                // Breaks rather than returning, so the sync item also falls through to the
                // superclass handler.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void viewSetup() {
        searchView = (SearchView) findViewById(R.id.searchView);
        refreshBtn = (Button) findViewById(R.id.refreshBtn);
        historyRecyclerView = (RecyclerView) findViewById(R.id.historyRecyclerView);

        //Setup layout manager
        mLayoutManager = new LinearLayoutManager(this);
        historyRecyclerView.setLayoutManager(mLayoutManager);

        searchView.setOnQueryTextListener(this);

        refreshBtn.setOnClickListener(this);

        // Any touch on the list hides the soft keyboard left open by the search field.
        historyRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(
                        MobileOrderHistoryActivity.this.INPUT_METHOD_SERVICE);
                View focused = MobileOrderHistoryActivity.this.getCurrentFocus();
                if (focused != null) {
                    keyboard.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }

                // Returning false leaves the touch unconsumed, so scrolling and row clicks still
                // work.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One listener serves the refresh button, every row and every row's print button,
        // dispatched by view id.
        int vId = view.getId();

        if (vId == R.id.refreshBtn) {
            displayHistoryListView();
        }
        if (vId == R.id.printBtn) {
            // The print button carries no tag itself, so the position is read from its parent
            // view; this cast assumes that parent holds the Integer set in onBindViewHolder.
            int pos = (Integer) ((View) view.getParent()).getTag();
            OrderHeader orderHeader = orderHeaderArrayList.get(pos);

            printOrderReceipt(orderHeader);
        }
        if (vId == R.id.historyRow) {
            // The row view's tag is its adapter position, set on every bind.
            int pos = (Integer) view.getTag();
            OrderHeader orderHeader = orderHeaderArrayList.get(pos);

            gotoMobileOrderHistoryDetail(orderHeader);
        }
    }

    private void printOrderReceipt(OrderHeader orderHeader) {
        // Identifies the order to print by company, customer, shipto and cart id, with jobType
        // telling the print screen which job to run.
        Bundle b = new Bundle();

        b.putString("jobType", "orderReceipt");
        b.putString("company", orderHeader.getCompany());
        b.putString("customerId", orderHeader.getCustomer());
        b.putString("shiptoId", orderHeader.getShipto());
        b.putString("cartId", orderHeader.getCartId());

        Intent intent = new Intent(this, MobilePrintingActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, PRINTER_JOB);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoMobileOrderHistoryDetail(OrderHeader orderHeader) {
        Intent intent = new Intent(this, MobileOrderHistoryDetailActivity.class);
        // The whole header is passed as a Gson JSON string, so the detail screen must parse it
        // back into an OrderHeader.
        intent.putExtra("orderHeader", new Gson().toJson(orderHeader));

        startActivityForResult(intent, ORDER_HISTORY_DETAIL_INT);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Rebuilds the list from scratch: filters by user id, trimmed search text, account
     * company/customer/shipto, the preference keep-days value and the summary date, then installs
     * a new adapter.
     */
    private void displayHistoryListView() {
        orderHeaderArrayList = new ArrayList<>();
        Cursor cursor = orderHeaderDb.getHistoryList(myPre.getUserId(),
                searchView.getQuery().toString().trim(),
                myAccount.getCompany(),
                myAccount.getCustomer(),
                myAccount.getShipto(),
                myPre.getHistoryKeepDays(),
                dailySummaryDate);

        // moveToFirst runs before the do-while because the loop reads a row before advancing; with
        // a null or empty cursor the list stays empty and an empty adapter is still installed.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                OrderHeader order = orderHeaderDb.getOrderHeader(cursor);
                Log.v(LOG_TAG, "pw001 order header orderDate " + order.getOrderDate());
                orderHeaderArrayList.add(order);
            } while (cursor.moveToNext());
        }
        // Every header is copied into the list first, so the cursor can be closed before the
        // adapter reads anything.
        if (cursor != null) cursor.close();

        //display adapter
        mAdapter = new MyAdapter(orderHeaderArrayList);
        historyRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        displayHistoryListView();

        // Returning false leaves the SearchView's default submit handling in place after the
        // reload.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // With the flag on, the list reloads while typing once the text reaches three characters
        // or is cleared: "ab" does nothing, "abc" reloads. With it off, only clearing the field
        // reloads, and other text waits for submit.
        if (myPre.getTypeHeaderSearchFlag()) {
            if (newText.length() >= 3 || newText.length() == 0) {
                displayHistoryListView();
            }
        } else {
            if (newText.length() == 0) displayHistoryListView();
        }

        return false;
    }

    public class MyAdapter extends RecyclerView.Adapter<MobileOrderHistoryActivity.MyAdapter.ViewHolder>{
        private ArrayList<OrderHeader> headers;

        public MyAdapter(ArrayList<OrderHeader> headers) {
            this.headers = headers;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_row,parent,false);
            ViewHolder vh = new ViewHolder(layout);

            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            // Each row reads its header from the list given to the constructor, which
            // displayHistoryListView makes the same list as orderHeaderArrayList.
            OrderHeader order = headers.get(i);

            //Customer
            if (order.getShipto().trim().isEmpty()) {
                holder.storeId.setText(order.getCustomer().trim());
            } else {
                // Joins customer and shipto with a dash, for example customer "C001" and shipto
                // "S02" show as "C001-S02". A blank shipto shows the customer alone.
                holder.storeId.setText(order.getCustomer().trim() + "-" + order.getShipto().trim());
            }

            //Shipto
            holder.name.setText(order.getShiptoName().trim());
            String address = order.getShiptoAddress1().trim() + " " + order.getShiptoAddress2().trim();
            // The joined line is trimmed again so a blank second address line leaves no trailing
            // space.
            holder.addr1.setText(address.trim());
            holder.addr2.setText(order.getShiptoCity().trim() + " " + order.getShiptoState().trim() + " " + order.getShiptoZip().trim() + " " + order.getShiptoCountry().trim());

            //Order Total
            holder.orderTotal.setText(myPre.getAppPreference().getCurrency() + order.getOrderTotal());

            //Order Number
            holder.orderNo.setText(order.getS2kOrderNo().trim().isEmpty() ? "NA" : order.getS2kOrderNo().trim());

            //Print icon
            if (!myPre.getAppPreference().getBluetoothPrint() || order.getS2kOrderNo().isEmpty()) {
                holder.printBtn.setVisibility(View.INVISIBLE);
            } else {
                holder.printBtn.setVisibility(View.VISIBLE);
            }

            //Order Date
            holder.orderDate.setText(S2kUtility.convertDateWithFormat(order.getOrderDate(), "EEEE, MMM d, yyyy hh:mm aaa", "MMM d, yyyy hh:mm aaa"));

            // Submission Date
            holder.syncDate.setText(S2kUtility.convertDateWithFormat(order.getSyncTimeStamp(), "EEEE, MMM d, yyyy hh:mm aaa", "MMM d, yyyy hh:mm aaa"));

            //Status
            if (S2kUtility.isNetworkAvailable(MobileOrderHistoryActivity.this) && !order.getS2kOrderNo().isEmpty()) {
                if (!order.getOrderStatus().trim().isEmpty()) holder.status.setText(order.getOrderStatus());

                //Status
                new GetOrderDetailTask(holder.status, holder.statusText, holder.name, order, MobileOrderHistoryActivity.this).execute();
            } else {
                // Otherwise both status views are forced visible, and the row shows "Queued" until
                // the order has a sync timestamp, then its stored status.
                holder.status.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);

                if (order.getSyncTimeStamp().trim().isEmpty()) {
                    holder.status.setText("Queued");
                } else {
                    holder.status.setText(order.getOrderStatus());
                }

            }

            //tag each row so that can use for later
            holder.itemView.setTag(i);

            // Alternating shading: even positions such as 0 and 2 get a light tinted background,
            // odd positions white.
            if (i % 2 == 0) //if even
            {
                holder.itemView.setBackgroundColor(Color.rgb(247, 248, 253));
            } else {
                holder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
            }
        }

        @Override
        public int getItemCount() {
            // Counts the activity's current list rather than the constructor's list.
            return orderHeaderArrayList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private TextView storeId;
            private TextView name;
            private TextView addr1;
            private TextView addr2;
            private TextView orderTotal;
            private TextView orderNo;
            private TextView orderDate;
            private TextView syncDate;
            private ImageButton printBtn;
            private TextView status;
            private TextView statusText;

            public ViewHolder(View itemView) {
                super(itemView);

                storeId = itemView.findViewById(R.id.storeId);
                name = itemView.findViewById(R.id.name);
                addr1 = itemView.findViewById(R.id.addr1);
                addr2 = itemView.findViewById(R.id.addr2);
                orderTotal = itemView.findViewById(R.id.orderTotal);
                orderNo = itemView.findViewById(R.id.orderNo);
                orderDate = itemView.findViewById(R.id.orderDate);
                syncDate = itemView.findViewById(R.id.syncDate);
                printBtn = itemView.findViewById(R.id.printBtn);
                status = itemView.findViewById(R.id.status);
                statusText = itemView.findViewById(R.id.statusText);

                // Both the print button and the whole row report clicks to the activity, which
                // tells them apart by view id.
                printBtn.setOnClickListener(MobileOrderHistoryActivity.this);
                itemView.setOnClickListener(MobileOrderHistoryActivity.this);
            }
        }
    }


}
