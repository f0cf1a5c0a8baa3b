/*
 * Lists the current account's return-cart lines with total units and subtotal. A tapped line goes
 * to ReturnProductDetailActivity, and the next button goes to ReturnOrderReviewActivity. onCreate
 * reads the account and formats, opens three tables and builds the list once. onResume then
 * reloads lines and totals from the database each time, which is how edits made in the detail
 * screen appear. orderDetailList is the single list the adapter holds, so it is cleared and
 * refilled in place rather than replaced. The tables stay open until onDestroy.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.Object.SummaryInfo;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MultiStateTaxDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.ProductTaxDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The return cart: lists the current account's return lines, opens a line in the return detail
 * screen, and goes on to the return review.
 */
public class ReturnShoppingCartActivity extends BaseActivity implements OrderDetailRecyclerViewAdapter.CustomItemClickListener {
    /**
     * Request code passed to startActivityForResult when the detail screen is opened.
     */
    private static final int RETURN_DETAIL = 1;

    private MyPreferences myPre;
    /**
     * Its company, customer and ship-to choose which return lines are listed.
     */
    private Account account;
    private DecimalFormat priceExtFormat;
    private DecimalFormat qtyFormat;

    private OrderDetailDb myOrderDetailDb;
    /**
     * The two tax tables are opened only so they can be passed into the summary calculation.
     */
    private MultiStateTaxDb myMultiStateTaxDb;
    private ProductTaxDb myProductTaxDb;

    private TextView totalUnits;
    private TextView subTotal;
    private RecyclerView returnList;
    /**
     * Handed to the adapter once in viewSetup; later loads change its contents, so the adapter
     * keeps seeing the same list object.
     */
    private ArrayList<OrderDetail> orderDetailList = new ArrayList<>();
    private OrderDetailRecyclerViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_shopping_cart);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        myPre = new MyPreferences(this);
        account = myPre.getAccount();
        priceExtFormat = myPre.getPriceExtFormat();
        qtyFormat = myPre.getQtyFormat();

        // The tables must be open before onResume, which runs after onCreate and reads them.
        openDatabase();

        viewSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so lines changed in the return detail screen show here.
        displayReturnCart();
        displaySummaryInfo();
    }

    @Override
    protected void onDestroy() {
        closeDatabase();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDatabase() {
        myOrderDetailDb = new OrderDetailDb(getBaseContext());
        myOrderDetailDb.open();
        myMultiStateTaxDb = new MultiStateTaxDb(getBaseContext());
        myMultiStateTaxDb.open();
        myProductTaxDb = new ProductTaxDb(getBaseContext());
        myProductTaxDb.open();
    }

    private void closeDatabase() {
        if (myOrderDetailDb != null) {
            myOrderDetailDb.close();
        }
        if (myMultiStateTaxDb != null) {
            myMultiStateTaxDb.close();
        }
        if (myProductTaxDb != null) {
            myProductTaxDb.close();
        }
    }

    private void viewSetup() {
        totalUnits = (TextView) findViewById(R.id.totalUnits);
        subTotal = (TextView) findViewById(R.id.subTotal);

        returnList = (RecyclerView) findViewById(R.id.returnList);
        returnList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OrderDetailRecyclerViewAdapter(this);
        mAdapter.setOrderDetails(orderDetailList);
        // Return rows show no plus/minus buttons and no availability.
        mAdapter.setReturnCartFlag(true);
        mAdapter.setCustomItemClickListener(this);
        returnList.setAdapter(mAdapter);
    }

    private void displaySummaryInfo() {
        // No cart header: a return carries no freight or handling.
        SummaryInfo summaryInfo = S2kUtility.getSummaryInfo(myPre, myOrderDetailDb, myProductTaxDb, myMultiStateTaxDb,
                null, true);
        // Only the subtotal and unit total of the summary are displayed here.
        subTotal.setText(priceExtFormat.format(summaryInfo.getSubTotal()));
        totalUnits.setText(qtyFormat.format(summaryInfo.getTotalUnit()));
    }

    private void displayReturnCart() {
        List<OrderDetail> orderDetails = myOrderDetailDb.getReturnShoppingList(account.getCompany(),
                account.getCustomer(), account.getShipto(), true);
        // Clearing first drops any line that was removed in the detail screen.
        orderDetailList.clear();
        for (OrderDetail od : orderDetails) {
            // The adapter's price task looks lines up in the sales cart, so a return line it
            // priced would be replaced by a row without its return-cart docid; the stored price
            // is shown instead.
            od.setNeedSyncPrice(false);
            orderDetailList.add(od);
        }
        // A full refresh, because any line may have been added, removed or changed.
        mAdapter.notifyDataSetChanged();
    }

    // from OrderDetailRecyclerViewAdapter
    @Override
    public void onItemClick(View v, int position) {
        // Only taps on the row itself are handled; other views the adapter reports are ignored.
        if (v.getId() == R.id.itemRow) {
            OrderDetail orderDetail = orderDetailList.get(position);
            // A line carrying an error shows that error's description in an alert instead of
            // opening for editing.
            if (orderDetail.getErrorMessage() != null) {
                S2kUtility.getErrorAlert(ReturnShoppingCartActivity.this, orderDetail.getErrorMessage().getDescription());
            } else {
                gotoReturnProductDetailActivity(orderDetail);
            }
        }
    }

    public void checkBtnClick(View view) {
        if (view.getId() == R.id.nextBtn) {
            // Nothing to review while the return cart is empty.
            if (orderDetailList.size() > 0) {
                gotoReturnOrderReview();
            }
        }
    }

    private void gotoReturnProductDetailActivity(OrderDetail orderDetail) {
        Intent intent = new Intent(this, ReturnProductDetailActivity.class);
        Bundle bundle = new Bundle();
        // fromShoppingCart tells the detail screen to use this line's own docid instead of
        // searching the return cart for it.
        bundle.putBoolean("fromShoppingCart", true);
        bundle.putBoolean("fromQuickReturn", false);
        // The line travels as Gson JSON, which the detail screen decodes back into an OrderDetail.
        bundle.putString("detailString", new Gson().toJson(orderDetail));
        intent.putExtras(bundle);

        startActivityForResult(intent, RETURN_DETAIL);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoReturnOrderReview() {
        // The review screen is started with no extras and no request for a result.
        Intent intent = new Intent(this, ReturnOrderReviewActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
