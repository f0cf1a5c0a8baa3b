/*
 * Base for the app's screens. It creates MyPreferences in onCreate. On every resume, if ecommerce
 * data tracking is enabled, it reports the action bar title to Firebase Analytics as the current
 * screen and as the "Screen_Name" user property.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

public class BaseActivity extends Activity {
    private static final String LOG_TAG = "BaseActivity";
    MyPreferences mypre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mypre = new MyPreferences(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the subclass's onCreate, so a title set there, such as in displayNoteInfo, is
        // the one reported.
        String actionBarTitle = getActionBar().getTitle().toString();
        logGoogleScreenName(actionBarTitle);
    }
    private void logGoogleScreenName(String actionBarTitle){
        if (mypre.getAllowEcommerceDataTracking()) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            mFirebaseAnalytics.setCurrentScreen(this, actionBarTitle, null);
            mFirebaseAnalytics.setUserProperty("Screen_Name", actionBarTitle);
        }
    }
}
