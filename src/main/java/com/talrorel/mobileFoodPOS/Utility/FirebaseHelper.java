/*
 * Sends one analytics event per call for a finished order, with a Bundle per order line collected
 * into the items list and the header supplying transaction id, total, tax and freight.
 * ecommerce_checkout logs ecommerce_purchase, and refunds_checkout logs purchase_refund with the
 * same payload. Between calls, the only state kept is the analytics instance, which each call
 * fetches again.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.Object.OrderHeader;

import java.util.ArrayList;

public class FirebaseHelper {
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProductDb productDb;

    /**
     * Header total, tax and freight are strings parsed with Double.parseDouble. A null throws
     * NullPointerException and text such as "12,50" throws NumberFormatException, both before any
     * event is sent.
     */
    public void ecommerce_checkout(ArrayList<OrderDetail> detailList,OrderHeader header,Context context) {
        mFirebaseAnalytics= FirebaseAnalytics.getInstance(context);

        ArrayList<Bundle> bundleArray = new ArrayList<>();
        for (OrderDetail detail : detailList) {
            Bundle order = new Bundle();
            // Name, id and variant are trimmed, so these getters must not return null here; brand
            // and category go in untrimmed.
            order.putString(FirebaseAnalytics.Param.ITEM_NAME, detail.getDesc1().trim());
            order.putString(FirebaseAnalytics.Param.ITEM_ID, detail.getItemNumber().trim());
            order.putDouble(FirebaseAnalytics.Param.QUANTITY, detail.getQuantity());
            order.putString(FirebaseAnalytics.Param.ITEM_BRAND, detail.getManufacturerName());
            order.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, detail.getDivisionName());
            //Item variant is desc2
            order.putString(FirebaseAnalytics.Param.ITEM_VARIANT, detail.getDesc2().trim());
            Log.v("JA-001"," Brand (Manufacturer name) is: "+detail.getManufacturerName());
            Log.v("JA-001"," Category (division name ) is: "+detail.getDivisionName());
            // The reported price is the override when the flag is set, else the list price. For
            // example, a list price of 4.50 with an override of 3.99 reports 3.99 and
            // price_override "true".
            if (detail.getOverridePriceFlag()) {
                order.putDouble(FirebaseAnalytics.Param.PRICE, detail.getOverridePrice());
            }
            else {
                order.putDouble(FirebaseAnalytics.Param.PRICE, detail.getPrice());
            }
            // The flag is also sent as a custom text parameter so overridden lines can be told
            // apart in the reports.
            order.putString("price_override", detail.getOverridePriceFlag().toString());
            order.putString("uom", detail.getUom());
            bundleArray.add(order);
        }


        // Construct checkout information
        Bundle checkoutBundle = new Bundle();
        // The line bundles are attached under the standard items key as a parcelable list.
        checkoutBundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, bundleArray);
        checkoutBundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, header.getS2kOrderNo());
        checkoutBundle.putString(FirebaseAnalytics.Param.AFFILIATION, "Order Entry Android App");
        checkoutBundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(header.getOrderTotal()));
        checkoutBundle.putDouble(FirebaseAnalytics.Param.TAX, Double.parseDouble(header.getTax()));
        // The currency is fixed as USD for every order.
        checkoutBundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        checkoutBundle.putDouble(FirebaseAnalytics.Param.SHIPPING, Double.parseDouble(header.getFreight()));


        // Send the event
        mFirebaseAnalytics.logEvent("ecommerce_purchase", checkoutBundle);

        Log.v("JA-001","Refund Bundle "+ checkoutBundle.toString()) ;
    }

    /**
     * Builds the same payload as ecommerce_checkout under a different event name, so item or
     * header field changes belong in both methods.
     */
    public void refunds_checkout(ArrayList<OrderDetail> detailList,OrderHeader header,Context context) {
        mFirebaseAnalytics= FirebaseAnalytics.getInstance(context);

        ArrayList<Bundle> bundleArray = new ArrayList<>();
        for (OrderDetail detail : detailList) {
            Bundle order = new Bundle();
            order.putString(FirebaseAnalytics.Param.ITEM_NAME, detail.getDesc1().trim());
            order.putString(FirebaseAnalytics.Param.ITEM_ID, detail.getItemNumber().trim());
            order.putDouble(FirebaseAnalytics.Param.QUANTITY, detail.getQuantity());

            order.putString(FirebaseAnalytics.Param.ITEM_BRAND, detail.getManufacturerName());
            order.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, detail.getDivisionName());
            order.putString(FirebaseAnalytics.Param.ITEM_VARIANT, detail.getDesc2().trim());
            Log.v("JA-001"," Brand (Manufacturer name) is: "+detail.getManufacturerName() + " -REF -  "+detail.getManufacturerName());
            Log.v("JA-001"," Category (division name ) is: "+detail.getDivisionName() + " - " + detail.getDivisionName());
            // Same price rule as the purchase event: the override when flagged, else the list
            // price.
            if (detail.getOverridePriceFlag()) {
                order.putDouble(FirebaseAnalytics.Param.PRICE, detail.getOverridePrice());
            }
            else {
                order.putDouble(FirebaseAnalytics.Param.PRICE, detail.getPrice());
            }
            order.putString("price_override", detail.getOverridePriceFlag().toString());
            order.putString("uom", detail.getUom());
            bundleArray.add(order);
        }


        // Construct checkout information
        Bundle checkoutBundle = new Bundle();
        checkoutBundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, bundleArray);
        checkoutBundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, header.getS2kOrderNo());
        checkoutBundle.putString(FirebaseAnalytics.Param.AFFILIATION, "Order Entry Android App");
        checkoutBundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(header.getOrderTotal()));
        checkoutBundle.putDouble(FirebaseAnalytics.Param.TAX, Double.parseDouble(header.getTax()));
        checkoutBundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        checkoutBundle.putDouble(FirebaseAnalytics.Param.SHIPPING, Double.parseDouble(header.getFreight()));


        // Send the event
        mFirebaseAnalytics.logEvent("purchase_refund", checkoutBundle);

        Log.v("JA-001","Refund Bundle "+ checkoutBundle.toString()) ;
    }
}
