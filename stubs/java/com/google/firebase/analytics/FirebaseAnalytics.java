/*
 * getInstance builds a new object on every call, whereas the real one returns a single shared
 * instance.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: logs what it is given and sends nothing.
 */
public class FirebaseAnalytics {
    private static final String LOG_TAG = "FirebaseAnalytics";

    public static class Param {
        public static final String AFFILIATION = "affiliation";
        public static final String CURRENCY = "currency";
        public static final String ITEMS = "items";
        public static final String ITEM_BRAND = "item_brand";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_VARIANT = "item_variant";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
        public static final String SHIPPING = "shipping";
        public static final String TAX = "tax";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.v(LOG_TAG, "screen " + screenName);
    }

    public void setUserProperty(String name, String value) {
        Log.v(LOG_TAG, "user property " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        Log.v(LOG_TAG, "event " + name + " " + params);
    }
}
