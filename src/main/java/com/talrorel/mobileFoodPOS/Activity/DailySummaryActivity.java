/*
 * Shows one row per day of sales and payment totals in a RecyclerView, with links to that day's
 * order and payment history. onCreate finds the list view and has DailySummaryUtil open its
 * database, build the summaries, hand them back and close again. It then attaches a linear layout
 * manager and an adapter over that list. Each bound row shows counts and amounts formatted with
 * the price format from preferences, and its two underlined labels open the history screens with
 * the row's date as an extra. The sync menu item sends pending orders and then pending payments
 * through S2kUtility.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.Object.DailySummary;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.DailySummaryUtil;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DailySummaryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter mAdapter;
    /**
     * Starts empty and is replaced by the util's list in constructDailySummaryDataList.
     */
    private ArrayList<DailySummary> myDailySummaryDataList = new ArrayList<DailySummary>();
    private MyPreferences myPre;

    /**
     * Price format from preferences; the adapter puts a "$" prefix on each amount it formats.
     */
    private DecimalFormat format;

    /**
     * Request codes passed to startActivityForResult; they tell the order history launch apart
     * from the payment history launch.
     */
    private static final int MOBILE_ORDER_HISTORY_INT = 1;
    private static final int MOBILE_PAYMENT_HISTORY_INT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_summary);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Daily Summary");

        // private vars
        myPre = new MyPreferences(this);
        format = myPre.getPriceExtFormat();

        findView();
        // The list must be built before displaySummaryList creates the adapter, because the
        // adapter keeps the list reference it is given.
        constructDailySummaryDataList();
        displaySummaryList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.daily_summary, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Orders are sent before payments. This branch does not return, so the call falls through
        // to the base class handler.
        if (id == R.id.syncTransactions) {
            // send pending orders
            S2kUtility.sendSyncOrders(this);
            // send pending payments
            S2kUtility.sendPaymentsNow(this);
        }

        return super.onOptionsItemSelected(item);
    }

    private void findView(){

        recyclerView = (RecyclerView) findViewById(R.id.summaryList);
    }

    private void constructDailySummaryDataList(){

        // The util's database is open only while the list is built and is closed right after the
        // list is taken, so this activity keeps no database open.
        DailySummaryUtil dailySummaryUtil = new DailySummaryUtil(this);
        dailySummaryUtil.openDatabase();
        dailySummaryUtil.dailySummaryListConstructor();

        myDailySummaryDataList = dailySummaryUtil.getSummaryArrayList();

        dailySummaryUtil.closeDatabase();
    }

    private void displaySummaryList(){

        // A fixed size lets RecyclerView skip re-measuring itself when row content changes.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new MyAdapter(myDailySummaryDataList);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Adapter over the summary list. Bound rows read the activity's format field and launch the
     * history screens through the activity.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private ArrayList<DailySummary> summaryDataList;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private View view;
            private TextView orderHistoryText, paymentHistoryText;
            private TextView dateText, orderCount, orderTotalAmount, quoteCount, quoteTotalAmount,
                    returnCount, returnTotalAmount, paymentCount, paymentTotalAmount, cashDepositAmount,
                    checkDepositAmount, creditCardDepositAmount, cashPaymentAmount, checkPaymentAmount, creditCardPaymentAmount;

            public MyViewHolder(View v) {

                super(v);
                this.view = v;

                orderHistoryText = ((TextView) view.findViewById(R.id.orderHistoryBtnText));
                paymentHistoryText = ((TextView) view.findViewById(R.id.paymentHistoryBtnText));
                dateText = ((TextView) view.findViewById(R.id.date));
                orderCount = ((TextView) view.findViewById(R.id.orderCount));
                quoteCount = ((TextView) view.findViewById(R.id.quoteCount));
                returnCount = ((TextView) view.findViewById(R.id.returnCount));
                paymentCount = ((TextView) view.findViewById(R.id.paymentCount));
                paymentTotalAmount = ((TextView) view.findViewById(R.id.paymentTotalAmt));
                orderTotalAmount = ((TextView) view.findViewById(R.id.orderTotalAmt));
                quoteTotalAmount = ((TextView) view.findViewById(R.id.quoteTotalAmt));
                returnTotalAmount = ((TextView) view.findViewById(R.id.returnTotalAmt));
                cashDepositAmount = ((TextView) view.findViewById(R.id.cashDeposit));
                checkDepositAmount = ((TextView) view.findViewById(R.id.checkDeposit));
                creditCardDepositAmount = ((TextView) view.findViewById(R.id.creditCardDeposit));
                paymentCount = ((TextView) view.findViewById(R.id.paymentCount));
                paymentTotalAmount = ((TextView) view.findViewById(R.id.paymentTotalAmt));
                cashPaymentAmount = ((TextView) view.findViewById(R.id.cashPayment));
                checkPaymentAmount = ((TextView) view.findViewById(R.id.checkPayment));
                creditCardPaymentAmount = ((TextView) view.findViewById(R.id.creditCardPayment));
            }
        }

        public MyAdapter(ArrayList<DailySummary> myDataset) {

            summaryDataList= myDataset;
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView adds the row to its parent itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_summary_row, parent, false);

            MyViewHolder vh = new MyViewHolder(v);

            return vh;
        }

        @Override
        public void onBindViewHolder(MyAdapter.MyViewHolder holder, final int pos) {

            // The summary is final so the click listeners below capture the row bound at this
            // moment. The listeners are reset on every bind because holders are reused across
            // positions.
            final DailySummary object = summaryDataList.get(pos);

            // Dates are stored as yyyy/MM/dd and shown as the weekday name, short month, day and
            // year.
            holder.dateText.setText(S2kUtility.convertDateWithFormat(object.getDate(), "yyyy/MM/dd", "EEEE, MMM d, yyyy"));

            holder.orderCount.setText(String.valueOf(object.getOrderCount()));
            holder.quoteCount.setText(String.valueOf(object.getQuoteCount()));
            holder.returnCount.setText(String.valueOf(object.getReturnCount()));

            // Order, quote and return totals share the activity's price format with a "$" prefix,
            // matching the deposit and payment amounts below.
            holder.orderTotalAmount.setText("$"+format.format(object.getOrderAmount()));
            holder.quoteTotalAmount.setText("$"+format.format(object.getQuoteAmount()));
            holder.returnTotalAmount.setText("$"+format.format(object.getReturnAmount()));

            // Deposit totals are split into cash, check and credit card, and shown separately from
            // the payment totals below.
            holder.cashDepositAmount.setText("$"+format.format(object.getCashDeposit()));
            holder.checkDepositAmount.setText("$"+format.format(object.getCheckDeposit()));
            holder.creditCardDepositAmount.setText("$"+format.format(object.getCreditCardDeposit()));

            holder.paymentCount.setText(String.valueOf(object.getPaymentCount()));
            holder.paymentTotalAmount.setText("$"+format.format(object.getPaymentTotalAmount()));

            holder.cashPaymentAmount.setText("$"+format.format(object.getCashAmount()));
            holder.checkPaymentAmount.setText("$"+format.format(object.getCheckAmount()));
            holder.creditCardPaymentAmount.setText("$"+format.format(object.getCreditCardAmount()));

            // Rows alternate backgrounds: even positions (0, 2, …) get a light tint and odd
            // positions get white. Both branches set a color because a recycled view would
            // otherwise keep the color of the row it last showed.
            if (pos % 2 == 0) {
                holder.itemView.setBackgroundColor(Color.rgb(247, 248, 253));
            } else {
                holder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            // underline "order history" so it looks clickable
            holder.orderHistoryText.setPaintFlags(holder.orderHistoryText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // underline "payment history" so it looks clickable
            holder.paymentHistoryText.setPaintFlags(holder.paymentHistoryText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // add onClickListener
            holder.orderHistoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToOrderHistory(object);
                }
            });
            // add onClickListener
            holder.paymentHistoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToPaymentHistory(object);
                }
            });

            holder.orderHistoryText.setClickable(true);
            holder.paymentHistoryText.setClickable(true);
        }

        @Override
        public int getItemCount() {

            return summaryDataList.size();
        }

        private void goToOrderHistory(DailySummary object) {
            Intent intent =
                    new Intent(DailySummaryActivity.this, MobileOrderHistoryActivity.class);
            // Passes the summary's raw date string, in its stored yyyy/MM/dd form rather than the
            // display form.
            intent.putExtra("date", object.date);
            startActivityForResult(intent, MOBILE_ORDER_HISTORY_INT);
            // Slides the history screen in from the right once it is launched.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        private void goToPaymentHistory(DailySummary object) {
            Intent intent =
                    new Intent(DailySummaryActivity.this, MobilePaymentHistoryActivity.class);
            intent.putExtra("date", object.date);
            // Uses the same date extra and slide animation as the order history launch, under its
            // own request code.
            startActivityForResult(intent, MOBILE_PAYMENT_HISTORY_INT);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }
}
