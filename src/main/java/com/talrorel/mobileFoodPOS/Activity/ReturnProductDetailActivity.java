/*
 * Shows one return line and saves the quantity and credit reason entered for it back into the
 * return cart. onCreate decodes the line from the Gson "detailString" extra and opens the
 * order-detail and credit-reason tables. When a stored return-cart row is found, it takes the
 * place of the decoded line before the views are built and filled. The save button replaces the
 * stored row through saveToReturnCart, and finishActivity hands the new docid back to the caller.
 * Both tables stay open from onCreate until onDestroy, and the spinner's positions line up with
 * creditReasonList, which the save step relies on.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.Object.CreditReason;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.CreditReasonDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Return quantity and credit reason for one line of the return cart. Opened from the return cart
 * (fromShoppingCart) or from quick returns, where the line has just been put in the return cart.
 */
public class ReturnProductDetailActivity extends BaseActivity {

    /**
     * Supplies the number formats and currency symbol for display, and the maximum quantity
     * checked on save.
     */
    private MyPreferences myPre;
    /**
     * Opened in openDatabase during onCreate and closed in onDestroy; every lookup and the save go
     * through these two tables.
     */
    private OrderDetailDb myOrderDetailDb;
    private CreditReasonDb myCreditReasonDb;

    private DecimalFormat priceFormat;
    private DecimalFormat qtyFormat;
    private String currency;

    private TextView itemNo, desc1, desc2, price;
    private EditText quantity;
    private Spinner reasonSpinner;

    /**
     * Starts as the line decoded from the intent and is replaced by the stored return-cart row
     * when one is found. saveToReturnCart changes this object and then stores it.
     */
    private OrderDetail orderDetail;
    /**
     * Holds the same order as the spinner's entries, so a spinner position indexes this list
     * directly. It stays empty when the credit-reason table has no rows.
     */
    private ArrayList<CreditReason> creditReasonList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_product_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // Defaults to false, so a caller that omits the flag gets the quick-return lookup.
        boolean fromShoppingCart = bundle.getBoolean("fromShoppingCart", false);
        // The whole line arrives as JSON and is rebuilt here, including any docid it already
        // carries.
        orderDetail = new Gson().fromJson(bundle.getString("detailString"), OrderDetail.class);

        myPre = new MyPreferences(this);
        priceFormat = myPre.getPriceFormat();
        qtyFormat = myPre.getQtyFormat();
        currency = myPre.getCurrency();

        openDatabase();

        // A cart line carries its return-cart docid. A quick-return product is looked up in the
        // return cart, where quick order has already added it, so its stored quantity and reason
        // are shown.
        String docId = fromShoppingCart ? orderDetail.getDocid() : myOrderDetailDb.getReturnsItemDocid(orderDetail);
        // An empty docid means no stored row was found, and the line from the intent is shown as
        // given.
        if (!docId.isEmpty()) {
            OrderDetail storedDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
            // If the docid matches no row, the decoded line is kept.
            if (storedDetail != null) {
                orderDetail = storedDetail;
            }
        }

        // viewSetup must run first, because it binds the views and loads creditReasonList, and
        // displayReturnInfo reads both.
        viewSetup();
        displayReturnInfo();
    }

    @Override
    protected void onDestroy() {
        closeDatabase();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without calling setResult, so the caller receives RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * closeDatabase null-checks each table, so onDestroy still works if the screen stopped before
     * this method assigned them.
     */
    private void openDatabase() {
        myOrderDetailDb = new OrderDetailDb(getBaseContext());
        myOrderDetailDb.open();
        myCreditReasonDb = new CreditReasonDb(getBaseContext());
        myCreditReasonDb.open();
    }

    private void closeDatabase() {
        if (myOrderDetailDb != null) {
            myOrderDetailDb.close();
        }
        if (myCreditReasonDb != null) {
            myCreditReasonDb.close();
        }
    }

    private void viewSetup() {
        itemNo = (TextView) findViewById(R.id.itemNo);
        desc1 = (TextView) findViewById(R.id.desc1);
        desc2 = (TextView) findViewById(R.id.desc2);
        price = (TextView) findViewById(R.id.price);
        quantity = (EditText) findViewById(R.id.qty);
        reasonSpinner = (Spinner) findViewById(R.id.reasonSpinner);

        // getCreditReasonList needs a cursor on a row, so an empty table leaves the list empty.
        Cursor cursor = myCreditReasonDb.getAll("");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                creditReasonList = myCreditReasonDb.getCreditReasonList(cursor);
            }
            cursor.close();
        }
        // Labels are the reason descriptions, added in list order so that each spinner position
        // matches its index in creditReasonList.
        ArrayList<String> reasonDescList = new ArrayList<>();
        for (CreditReason creditReason : creditReasonList) {
            reasonDescList.add(creditReason.getDescription());
        }
        ArrayAdapter<String> reasonAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, reasonDescList);
        reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonSpinner.setAdapter(reasonAdapter);
    }

    private void displayReturnInfo() {
        itemNo.setText(orderDetail.getItemNumber());
        // A non-blank customer item number replaces the internal item number in the display.
        if (!orderDetail.getCustomerItemNo().trim().isEmpty()) {
            itemNo.setText(orderDetail.getCustomerItemNo());
        }
        desc1.setText(orderDetail.getDesc1());
        desc2.setText(orderDetail.getDesc2());

        // With the override flag set, the overridden price replaces the list price. For example,
        // currency "$", override 2.0 and uom "CS" show "$2.00/CS" under a two-decimal format.
        double thePrice = orderDetail.getOverridePriceFlag() ? orderDetail.getOverridePrice() : orderDetail.getPrice();
        price.setText(currency + priceFormat.format(thePrice) + "/" + orderDetail.getUom());

        // A zero quantity shows a blank field instead of 0, so pressing save without typing
        // returns canceled.
        if (orderDetail.getQuantity() == 0) {
            quantity.setText("");
        } else {
            quantity.setText(qtyFormat.format(orderDetail.getQuantity()));
        }

        // The line's stored reason is preselected; otherwise the first reason is.
        for (int i = 0; i < creditReasonList.size(); i++) {
            if (creditReasonList.get(i).getCode().equals(orderDetail.getReturnReasonCode())) {
                reasonSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Only the save button acts here; views with any other id are ignored.
     */
    public void checkBtnClick(View view) {
        if (view.getId() == R.id.saveBtn) {
            String qtyString = quantity.getText().toString().trim();
            // A blank quantity returns canceled without touching the return cart.
            if (qtyString.isEmpty()) {
                finishActivity(false, "");
            } else {
                // The trimmed text is parsed into the quantity that saveToReturnCart checks and
                // stores.
                saveToReturnCart(S2kUtility.safeDoubleValue(qtyString));
            }
        }
    }

    /**
     * The stored line is replaced by one with the new quantity and reason, since the return cart
     * has no update for the reason. A quantity of zero only removes the line.
     */
    private void saveToReturnCart(double qty) {
        // Over the limit, an alert is shown and the screen stays open with nothing changed. For
        // example, a limit of 999 rejects 1000.
        if (qty > myPre.getMaxQtyLimit()) {
            S2kUtility.getErrorAlert(this, "Exceed the quantity limit " + myPre.getMaxQtyLimit());
            return;
        }

        // Returns are not split into ship and back-order quantities.
        orderDetail.setQuantity(qty);
        orderDetail.setShipQuantity(qty);
        orderDetail.setBoQuantity(0.0);
        // With no reasons loaded, the spinner is not read and the line keeps the reason code it
        // already had.
        if (!creditReasonList.isEmpty()) {
            orderDetail.setReturnReasonCode(creditReasonList.get(reasonSpinner.getSelectedItemPosition()).getCode());
        }

        // The old row is deleted by company, customer, ship-to, item, unit and return key before
        // any insert, so the line cannot be stored twice.
        myOrderDetailDb.deleteReturnItemIfExist(orderDetail.getCompany(), orderDetail.getCustomer(),
                orderDetail.getShipto(), orderDetail.getItemNumber(), orderDetail.getUom(), orderDetail.getReturnKey());

        String docId = "";
        // Only a positive quantity is added back. Zero or less leaves the line deleted and still
        // returns RESULT_OK, with an empty docid.
        if (qty > 0) {
            docId = myOrderDetailDb.addToReturnCart(orderDetail);
        }
        finishActivity(true, docId);
    }

    /**
     * Both outcomes put a "docId" extra in the result, empty on cancel or removal, so the caller
     * can read it either way.
     */
    private void finishActivity(boolean ok, String docId) {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("docId", docId);
        returnIntent.putExtras(bundle);
        if (ok) {
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED, returnIntent);
        }
        finish();
    }
}
