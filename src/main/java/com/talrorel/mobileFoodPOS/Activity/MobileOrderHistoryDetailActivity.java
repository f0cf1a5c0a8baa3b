/*
 * Shows one past order in two panes that a radio group switches between: a searchable list of its
 * line items, and a summary of totals, payments, addresses and notes. The order header arrives as
 * JSON in the launching intent's "orderHeader" extra. onCreate parses it, opens the deposit and
 * order-detail databases, fills both panes and then hides the summary pane. Both database helpers
 * stay open for the activity's life, because the display methods and the payment row adapter query
 * them while rows are drawn. onDestroy closes them after the payment adapter has let go of its
 * cursor.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.mobileFoodPOS.Object.Deposit;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.Object.OrderHeader;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.DepositDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MobileOrderHistoryDetailActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, SearchView.OnQueryTextListener {

    private final static String LOG_TAG = "HistoryDetailActivity";
    private final static int DEPOSIT_INFO = 1;
    private RadioGroup radioGroup;
    private RadioButton radioButton1, radioButton2;
    private ScrollView orderSummaryLayout;
    private ConstraintLayout orderDetailLayout, paymentInfoView;
    private TextView poNumber, contactPhone, contactEmail, shipDate, deposit, amtDue, paymentInfoText;
    private ListView paymentInfoListView, detailListView;
    private TextView subtotal, shippingHandlingCharge, discount, misc, tax, orderTotal, accountId;
    private TextView sname, saddr1, saddr2, saddr3;
    private TextView cname, caddr1, caddr2, caddr3;
    private TextView comment1, comment2, comment3, specialNotes;
    private MyPreferences myPre;
    private String currency;
    private DecimalFormat priceFormat, qtyFormat, priceExtFormat;
    private SearchView searchView;
    /**
     * Set only when the order has a positive paid amount and the deposit cursor is non-null;
     * otherwise it stays null, which onDestroy checks.
     */
    private MyCursorAdapter paymentInfoAdapter;
    /**
     * Parsed from the intent extra; its company, customer, ship-to and cart id form the key for
     * every deposit and detail query below.
     */
    private OrderHeader myOrderHeader;
    private DepositDb myDepositDb;
    private OrderDetailDb orderDetailDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_order_history_detail);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("History Detail");

        myPre = new MyPreferences(this);
        priceFormat = myPre.getPriceFormat();
        priceExtFormat = myPre.getPriceExtFormat();
        qtyFormat = myPre.getQtyFormat();
        currency = myPre.getCurrency();

        // viewSetup has to run first because both display methods write into the views it looks
        // up, and openDatabases has to run before them because they query the helpers.
        viewSetup();

        openDatabases();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String recdStr = extras.getString("orderHeader");
        Log.v(LOG_TAG, "string = " + recdStr);
        // Only a non-blank string is parsed, and the Gson result replaces the empty OrderHeader
        // created just before it; a blank string leaves myOrderHeader null.
        if (!recdStr.trim().isEmpty()) {
            Gson gson = new Gson();
            myOrderHeader = new OrderHeader();
            myOrderHeader = gson.fromJson(recdStr, OrderHeader.class);
        }

        // Without a header there is no key for the queries, so the activity closes before any
        // display method dereferences it.
        if (myOrderHeader == null) {
            finish();
            return;
        }

        displayOrderSummaryInfo();

        displayOrderDetailList();

        // The summary is filled while hidden, so the detail pane is what shows until radioButton2
        // is checked.
        orderSummaryLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // changeCursor(null) closes the adapter's current cursor; this happens before
        // closeDatabase, so the cursor is released before its database is closed.
        if (paymentInfoAdapter != null)
            paymentInfoAdapter.changeCursor(null);
        closeDatabase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDatabases() {
        myDepositDb = new DepositDb(this);
        myDepositDb.open();

        orderDetailDb = new OrderDetailDb(this);
        orderDetailDb.open();
    }

    /**
     * Each helper is closed only if it was created.
     */
    private void closeDatabase() {
        if (myDepositDb != null)
            myDepositDb.close();
        if (orderDetailDb != null)
            orderDetailDb.close();
    }

    private void viewSetup() {

        radioGroup = findViewById(R.id.radioGroup);
        radioButton1 = findViewById(R.id.radioButton1);
        radioButton2 = findViewById(R.id.radioButton2);

        orderSummaryLayout = findViewById(R.id.orderSummaryLayout);
        orderDetailLayout = findViewById(R.id.orderDetailLayout);

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.requestFocus();
        searchView.setOnQueryTextListener(this);
        detailListView = findViewById(R.id.detailList);

        poNumber = findViewById(R.id.poNumber);
        contactPhone = findViewById(R.id.contactPhone);
        contactEmail = findViewById(R.id.contactEmail);
        shipDate = findViewById(R.id.shipDate);

        deposit = findViewById(R.id.deposit);
        amtDue = findViewById(R.id.amtDue);
        paymentInfoText = findViewById((R.id.paymentInfoText));
        paymentInfoView = findViewById(R.id.paymentInfoView);
        paymentInfoListView = findViewById(R.id.depositList);

        subtotal = findViewById(R.id.subTotal);
        shippingHandlingCharge = findViewById(R.id.shippingHandling);
        discount = findViewById(R.id.discount);
        misc = findViewById(R.id.miscCharge);
        tax = findViewById(R.id.tax);
        orderTotal = findViewById(R.id.totalAmt);

        accountId = findViewById(R.id.accountId);
        sname = findViewById(R.id.sname);
        saddr1 = findViewById(R.id.saddr1);
        saddr2 = findViewById(R.id.saddr2);
        saddr3 = findViewById(R.id.saddr3);
        cname = findViewById(R.id.cname);
        caddr1 = findViewById(R.id.caddr1);
        caddr2 = findViewById(R.id.caddr2);
        caddr3 = findViewById(R.id.caddr3);
        comment1 = findViewById(R.id.comment1);
        comment2 = findViewById(R.id.comment2);
        comment3 = findViewById(R.id.comment3);
        specialNotes = findViewById(R.id.specialNotes);

        // The listener is registered after every view has been looked up, because onCheckedChanged
        // toggles the two layouts found above.
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Header amounts such as subtotal and tax are shown as the header's own text, while the paid
     * and due figures are formatted with the currency prefix and priceExtFormat. The ship date is
     * converted from yyyyMMdd into a weekday, full month, day and year form.
     */
    private void displayOrderSummaryInfo() {

        Log.v(LOG_TAG, "po Number = " + myOrderHeader.getPoNumber());
        poNumber.setText(myOrderHeader.getPoNumber().trim());
        contactPhone.setText(myOrderHeader.getContactPhone().trim());
        contactEmail.setText(myOrderHeader.getContactEmail().trim());
        shipDate.setText(S2kUtility.convertDateWithFormat(myOrderHeader.getRequestedShipDate().trim(), "yyyyMMdd", "EEE, MMMM dd, yyyy"));

        // Paid amount for this order, looked up by company, customer, ship-to and cart id.
        Double paidAmount = myDepositDb.getPaidAmount(myOrderHeader.getCompany(), myOrderHeader.getCustomer(), myOrderHeader.getShipto(), myOrderHeader.getCartId());
        deposit.setText(currency + priceExtFormat.format(paidAmount));
        // The payment list is built only when something has been paid, so an unpaid order never
        // creates paymentInfoAdapter.
        if (paidAmount > 0) {
            paymentInfoText.setVisibility(View.VISIBLE);
            paymentInfoView.setVisibility(View.VISIBLE);
            displayDepositList();
        } else {
            paymentInfoText.setVisibility(View.GONE);
            paymentInfoView.setVisibility(View.GONE);
        }
        // The order total must be numeric text for Double.valueOf; for example, a total of
        // "120.00" with 45.5 paid gives 74.5 due.
        Double due = Double.valueOf(myOrderHeader.getOrderTotal()) - paidAmount;
        amtDue.setText(currency + priceExtFormat.format(due));

        subtotal.setText(myOrderHeader.getSubTotal());
        shippingHandlingCharge.setText(myOrderHeader.getFreight() + "/" + myOrderHeader.getHandCharges());
        discount.setText(myOrderHeader.getDiscount());
        misc.setText(myOrderHeader.getMiscCharges());
        tax.setText(myOrderHeader.getTax());
        orderTotal.setText(myOrderHeader.getOrderTotal());

        accountId.setText(myOrderHeader.getShipto());
        accountId.setText(myOrderHeader.getCustomer() + "-" + myOrderHeader.getShipto());
        sname.setText(myOrderHeader.getShiptoName());
        saddr1.setText(myOrderHeader.getShiptoAddress1().trim());
        saddr2.setText(myOrderHeader.getShiptoAddress2().trim());
        // City, state, zip and country are each trimmed and joined by single spaces; the bill-to
        // line below is built the same way.
        saddr3.setText(myOrderHeader.getShiptoCity().trim() + " " + myOrderHeader.getShiptoState().trim() + " " + myOrderHeader.getShiptoZip().trim() + " " + myOrderHeader.getShiptoCountry().trim());

        cname.setText(myOrderHeader.getoBillToName().trim());
        caddr1.setText(myOrderHeader.getoBillToAddr1().trim());
        caddr2.setText(myOrderHeader.getoBillToAddr2().trim());
        caddr3.setText(myOrderHeader.getoBillToCity().trim() + " " + myOrderHeader.getoBillToState().trim() + " " + myOrderHeader.getoBillToZipcode().trim() + " " + myOrderHeader.getoBillToCountry().trim());

        // The three comment views take getComments, getComment1 and getComment2 in that order.
        comment1.setText(myOrderHeader.getComments().trim());
        comment2.setText(myOrderHeader.getComment1().trim());
        comment3.setText(myOrderHeader.getComment2().trim());

        specialNotes.setText(myOrderHeader.getSpecialNote().trim());
    }

    /**
     * Binds the cursor's tenderAmt column to paymentAmount, although MyCursorAdapter.getView later
     * overwrites that text. Flag 0x2 registers a content observer. As CursorAdapter requires, the
     * cursor must include an _id column.
     */
    private void displayDepositList() {
        Cursor cursor = myDepositDb.getDepositCursor(myOrderHeader.getCompany(), myOrderHeader.getCustomer(), myOrderHeader.getShipto(), myOrderHeader.getCartId());

        // A null cursor leaves the payment list without an adapter.
        if (cursor != null) {
            String[] columns = new String[]{"tenderAmt"};
            int[] to = new int[]{R.id.paymentAmount};

            paymentInfoAdapter = new MyCursorAdapter(this, R.layout.deposit_row, cursor, columns, to, 0x2);

            paymentInfoListView.setAdapter(paymentInfoAdapter);
        }
    }

    /**
     * Re-queries on every call, filtering by the current search text after trimming it, and
     * replaces the list's adapter with a new one instead of updating the old one.
     */
    private void displayOrderDetailList() {
        ArrayList<OrderDetail> detailList = null;

        detailList = orderDetailDb.getOrderDetailList(myOrderHeader.getCompany(), myOrderHeader.getCustomer(), myOrderHeader.getShipto(), myOrderHeader.getCartId(), searchView.getQuery().toString().trim());

        MyArrayAdapter dialogAdapter = new MyArrayAdapter(this, R.layout.mobile_history_detail_row, detailList);
        detailListView.setAdapter(dialogAdapter);
    }

    /**
     * radioButton1 shows the item list and radioButton2 shows the summary; any other id changes
     * nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        if (id == R.id.radioButton1) {
            orderDetailLayout.setVisibility(View.VISIBLE);
            orderSummaryLayout.setVisibility(View.GONE);
        } else if (id == R.id.radioButton2) {
            orderDetailLayout.setVisibility(View.GONE);
            orderSummaryLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        displayOrderDetailList();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing "ch" leaves the list as it is, "chi" re-queries with that filter, and clearing
        // the box reloads the unfiltered list.
        if (s.length() < 3 && s.length() != 0) {
            // queries of one or two characters do not refresh the list
        } else if (s.length() == 0) displayOrderDetailList();
        else
            displayOrderDetailList();
        return false;
    }

    public void checkButtonClick(View view) {
        int id = view.getId();
    }

    /**
     * Draws one OrderDetail per row from the list built in displayOrderDetailList; dataList is the
     * same list handed to the superclass.
     */
    private class MyArrayAdapter extends ArrayAdapter<OrderDetail> {

        private ArrayList<OrderDetail> dataList;

        public MyArrayAdapter(Context context, int textViewResourceId, ArrayList<OrderDetail> dataList) {
            super(context, textViewResourceId, dataList);
            this.dataList = dataList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.mobile_history_detail_row, parent, false);
            }

            OrderDetail line;
            ImageView image;
            TextView desc1, desc2, price, itemNumber, availQty, cartDesc;

            line = dataList.get(position);
            if (convertView != null) {

                image = (ImageView) convertView.findViewById(R.id.itemImage);
                desc1 = (TextView) convertView.findViewById(R.id.desc1);
                desc2 = (TextView) convertView.findViewById(R.id.desc2);
                price = (TextView) convertView.findViewById(R.id.price);
                itemNumber = (TextView) convertView.findViewById(R.id.itemNumber);
                availQty = (TextView) convertView.findViewById(R.id.availQty);
                cartDesc = (TextView) convertView.findViewById(R.id.cartDesc);

                itemNumber.setText(line.getItemNumber());
                desc1.setText(line.getDesc1().trim());
                desc2.setText(line.getDesc2().trim());

                // The override price wins whenever its flag is set; for example, a price of 10
                // with an override of 8 gives 8.
                double lprice = line.getOverridePriceFlag() == true ? line.getOverridePrice() : line.getPrice();

                // With quantity 3, an effective price of 8 and unit EA, a two-decimal price format
                // gives "3 @ " + currency + "8.00/EA".
                price.setText(qtyFormat.format(line.getShipQuantity()) + " @ " + currency + priceFormat.format(lprice) + "/" + line.getUom());

                String imgUrl = S2kUtility.getImageURL(line, myPre, true);
                Log.v(LOG_TAG, "image url = " + imgUrl);
                ImageLoader.getInstance().displayImage(imgUrl, image);

                // The extension uses the shipped quantity times the effective price, so 3 at 8
                // shows "Total " + currency + 24 in priceExtFormat.
                double totalExt = lprice * line.getShipQuantity();
                cartDesc.setText("Total " + currency + priceExtFormat.format(totalExt));


                // The text and its colour both come from the line's availability; the text also
                // depends on the display-inventory preference.
                availQty.setText(S2kUtility.getAvailQtyText(line.getAvailability(), myPre.getDisplayInventory(), qtyFormat));
                availQty.setTextColor(S2kUtility.getAvailQtyTextColor(MobileOrderHistoryDetailActivity.this, line.getAvailability()));
            }

            // The background is set on every call, because a recycled row would otherwise keep the
            // colour of its earlier position; even rows are pale blue-gray and odd rows are white.
            if (position % 2 == 0)
                convertView.setBackgroundColor(Color.rgb(247, 248, 253));
            else
                convertView.setBackgroundColor(Color.rgb(255, 255, 255));

            return convertView;
        }

    }

    /**
     * Lets SimpleCursorAdapter inflate and bind each deposit row, then rebuilds the row's text,
     * colours and icon from a Deposit read from that row of the cursor.
     */
    private class MyCursorAdapter extends SimpleCursorAdapter {


        public MyCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
            super(context, layout, cursor, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            // For a cursor adapter with no list headers, this returns the adapter's cursor already
            // moved to this row, which getDepositFromCursor then reads.
            Cursor cursor = (Cursor) paymentInfoListView.getItemAtPosition(position);

            ImageView statusIcon = (ImageView) row.findViewById(R.id.statusIcon);
            TextView paymentType = (TextView) row.findViewById(R.id.paymentType);
            TextView paymentAmount = (TextView) row.findViewById(R.id.paymentAmount);

            Deposit deposit = myDepositDb.getDepositFromCursor(cursor);

            // Only the last four characters are shown when there are at least four, so "123456"
            // shows "***3456"; a shorter value is shown whole.
            paymentType.setText("Pay by " + deposit.getPaymentType() + " ***" + (deposit.getLast4Digits().length() >= 4 ? deposit.getLast4Digits().substring(deposit.getLast4Digits().length() - 4) : deposit.getLast4Digits()));

            // The icon is cleared first so that a recycled row does not keep the previous
            // deposit's icon.
            statusIcon.setImageDrawable(null);
            String voidStatus = deposit.getVoidStatus();
            // The status comparison ignores case: "Y" draws the void icon with gray text, "D"
            // draws the void icon with red text, and anything else draws the edit icon with a
            // black type and a dark green amount.
            if (voidStatus.equalsIgnoreCase("Y")) {
                S2kUtility.setDrawable(MobileOrderHistoryDetailActivity.this, statusIcon, R.drawable.void_icon);
                paymentType.setTextColor(getResources().getColor(R.color.colorDarkGray));
                paymentAmount.setTextColor(getResources().getColor(R.color.colorDarkGray));
            } else if (voidStatus.equalsIgnoreCase("D")) {
                S2kUtility.setDrawable(MobileOrderHistoryDetailActivity.this, statusIcon, R.drawable.void_icon);
                paymentType.setTextColor(getResources().getColor(R.color.red));
                paymentAmount.setTextColor(getResources().getColor(R.color.red));
            } else {
                S2kUtility.setDrawable(MobileOrderHistoryDetailActivity.this, statusIcon, R.drawable.edit);
                paymentType.setTextColor(Color.BLACK);
                paymentAmount.setTextColor(getResources().getColor(R.color.darkGreen));
            }

            // Replaces the raw tenderAmt text bound by the superclass with the currency prefix and
            // priceExtFormat.
            paymentAmount.setText(currency + priceExtFormat.format(deposit.getTenderAmt()));

            // Uses the same alternating backgrounds as the item list, set on every call for the
            // same recycling reason.
            if (position % 2 == 0)
                row.setBackgroundColor(Color.rgb(247, 248, 253));
            else
                row.setBackgroundColor(Color.rgb(255, 255, 255));

            return row;
        }

    }


}
