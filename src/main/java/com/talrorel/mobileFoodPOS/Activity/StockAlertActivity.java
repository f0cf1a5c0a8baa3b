/*
 * Shows a stock warning for one order line whose requested quantity may exceed availability, and
 * lets the user cancel, back-order the excess or take the full quantity as in hand. onCreate reads
 * the list position, the added quantity and the line as JSON from the intent extras, opens the
 * order-detail database and fills the views. checkBtnClick sets quantity, ship and back-order
 * amounts, saves through writeToDb and ends through finishActivity, which always returns the docId
 * and position to the caller.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;

import java.text.DecimalFormat;

public class StockAlertActivity extends BaseActivity {

    private final static String LOG_TAG = "StockAlertActivity";

    private MyPreferences myPre;
    private OrderDetailDb myOrderDetailDb;
    private DecimalFormat qtyFormat;

    private ImageView itemImage;
    private TextView item;
    private TextView desc1, desc2;
    private TextView orderQty, availQty;
    private Button cancelBtn, addToBoBtn, addInHandBtn;

    private OrderDetail orderDetail;
    /**
     * The value -1 means no position was passed; onCreate treats it as invalid input and closes
     * with a cancelled result.
     */
    private int position = -1;
    /**
     * This amount is added on top of the line's current quantity rather than replacing it.
     */
    private double addQty = 0d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_alert);
        String orderDetailString;
        Bundle bundle = getIntent().getExtras();
        position = bundle.getInt("position", -1);
        addQty = bundle.getDouble("addQty", 0d);
        orderDetailString = bundle.getString("orderDetailJson");
        Gson gson = new Gson();
        // A JSON parse failure only prints the trace and leaves orderDetail null, which the check
        // below turns into a cancelled exit.
        try {
            orderDetail = gson.fromJson(orderDetailString, OrderDetail.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // This exit happens before the database is opened, so myOrderDetailDb is still null when
        // onDestroy calls closeDatabase, which checks for that.
        if (orderDetail == null || position == -1) {
            finishActivity(false, "", position);
            return;
        }

        myPre = new MyPreferences(this);
        openDatabase();

        qtyFormat = myPre.getQtyFormat();
        findViews();
        fillContent();

    }

    @Override
    protected void onDestroy() {
        closeDatabase();
        super.onDestroy();
    }

    private void openDatabase() {
        myOrderDetailDb = new OrderDetailDb(getBaseContext());
        myOrderDetailDb.open();
    }

    private void closeDatabase() {
        if (myOrderDetailDb != null)
            myOrderDetailDb.close();
    }

    private void findViews() {
        itemImage = (ImageView) findViewById(R.id.itemImage);
        item = (TextView) findViewById(R.id.item);
        desc1 = (TextView) findViewById(R.id.desc1);
        desc2 = (TextView) findViewById(R.id.desc2);
        orderQty = (TextView) findViewById(R.id.orderQty);
        availQty = (TextView) findViewById(R.id.availQty);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        addToBoBtn = (Button) findViewById(R.id.addBackOrdBtn);
        addInHandBtn = (Button) findViewById(R.id.addInHandBtn);
    }

    private void fillContent() {
        double orderQtyDouble;

        // A non-empty customer item number is shown in place of the internal item number.
        if (!orderDetail.getCustomerItemNo().isEmpty())
            item.setText(orderDetail.getCustomerItemNo());
        else
            item.setText(orderDetail.getItemNumber());
        desc1.setText(orderDetail.getDesc1());
        desc2.setText(orderDetail.getDesc2());

        // The displayed total is the existing quantity plus the added amount, e.g. 3 already
        // ordered plus 2 added shows 5.
        orderQtyDouble = orderDetail.getQuantity() + addQty;
        orderQty.setText(qtyFormat.format(orderQtyDouble) + " " + orderDetail.getUom());
        availQty.setText(qtyFormat.format(orderDetail.getAvailability()) + " " + orderDetail.getUom());

    }

    /**
     * Dispatches on the tapped view's ID; any ID other than the three buttons does nothing and
     * leaves the screen open.
     */
    public void checkBtnClick(View v) {

        int index = v.getId();
        String docId;

        double orderQuantity;

        switch (index) {
            case R.id.cancelBtn:
                finishActivity(false, "", position);
                break;

            case R.id.addBackOrdBtn:

                orderQuantity = orderDetail.getQuantity() + addQty;
                // If availability is 5.5 and the total is 8, decimal shipping ships 5.5 and
                // back-orders 2.5, otherwise it ships floor(5.5) = 5 and back-orders 3.
                if (orderQuantity > orderDetail.getAvailability()) {
                    orderDetail.setQuantity(orderQuantity);
                    if (myPre.isAllowDecimalShipQty()) {
                        orderDetail.setShipQuantity(orderDetail.getAvailability());
                        orderDetail.setBoQuantity(orderQuantity - orderDetail.getAvailability());
                    } else {
                        orderDetail.setShipQuantity(Math.floor(orderDetail.getAvailability()));
                        orderDetail.setBoQuantity(orderQuantity - Math.floor(orderDetail.getAvailability()));
                    }
                } else {
                    // When the total fits within availability, all of it ships and nothing is
                    // back-ordered.
                    orderDetail.setQuantity(orderQuantity);
                    orderDetail.setShipQuantity(orderQuantity);
                    orderDetail.setBoQuantity(0d);
                }

                // An empty docId means the save failed, so the caller gets a cancelled result with
                // the same position.
                docId = writeToDb(orderDetail);
                if (!docId.isEmpty()) {
                    finishActivity(true, docId, position);
                } else {
                    finishActivity(false, docId, position);
                }
                break;

            case R.id.addInHandBtn:
                // The in-hand choice ships the full total even when it exceeds availability, with
                // no back-order split.
                orderQuantity = orderDetail.getQuantity() + addQty;

                orderDetail.setQuantity(orderQuantity);
                orderDetail.setShipQuantity(orderQuantity);
                orderDetail.setBoQuantity(0d);
                docId = writeToDb(orderDetail);
                if (!docId.isEmpty()) {
                    finishActivity(true, docId, position);
                } else {
                    finishActivity(false, docId, position);
                }


                break;
            default:
                break;
        }
    }

    /**
     * A line without a docid is inserted and gets the ID that addToCart returns. An existing line
     * is updated with the current online status and keeps its own docid only if updateCart reports
     * success. Otherwise the empty string is returned as the failure signal.
     */
    private String writeToDb(OrderDetail oItem) {

        String lineID = "";

        Log.v(LOG_TAG, "orderDetail.getDocid() " + oItem.getDocid());
        if (oItem.getDocid().isEmpty()) {
            lineID = myOrderDetailDb.addToCart(oItem);
        } else {
            if (myOrderDetailDb.updateCart(oItem, myPre.getCurrentOnlineStatus()))
                lineID = oItem.getDocid();
        }
        Log.v(LOG_TAG, "ADD TO DB DOCID = " + lineID);
        return lineID;
    }

    /**
     * The docId and position extras are sent for both outcomes, so the caller can find the list
     * row even when the result is cancelled.
     */
    private void finishActivity(boolean exitState, String docId, int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("docId", docId);
        bundle.putInt("position", position);
        intent.putExtras(bundle);

        if (exitState) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }
}
