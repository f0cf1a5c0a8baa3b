package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.StoreInfo;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

/**
 * Confirmation screen shown after a return is submitted. As on the order confirmation, back is
 * ignored and the continue button starts a fresh home task.
 */
public class ReturnConfirmActivity extends BaseActivity {

    private TextView heading, subHeading, shiptoName, shiptoAddr1, shiptoAddr2, shiptoAddr3;

    private String orderNo = "", orderType;
    private MyPreferences myPre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_confirm);

        getActionBar().setDisplayHomeAsUpEnabled(false);

        Bundle extras = getIntent().getExtras();
        orderNo = extras.getString("orderNo", "");
        orderType = extras.getString("orderType", "return");

        myPre = new MyPreferences(this);

        viewSetup();

        displayReturnConfirmInfo();
    }

    private void viewSetup() {
        heading = (TextView) findViewById(R.id.heading);
        subHeading = (TextView) findViewById(R.id.subHeading);
        shiptoName = (TextView) findViewById(R.id.shiptoName);
        shiptoAddr1 = (TextView) findViewById(R.id.shiptoAddr1);
        shiptoAddr2 = (TextView) findViewById(R.id.shiptoAddr2);
        shiptoAddr3 = (TextView) findViewById(R.id.shiptoAddr3);
    }

    private void displayReturnConfirmInfo() {

        heading.setText("Your " + orderType + " has been placed.");
        subHeading.setText("Return No " + orderNo);

        // User type "O" takes the ship-to address from the store info, as the return review does.
        if (myPre.getUserType().equalsIgnoreCase("O")) {

            StoreInfo resultObj = myPre.getStoreInfo();
            shiptoName.setText(resultObj.getName());
            shiptoAddr1.setText(resultObj.getAddress1());
            shiptoAddr2.setText(resultObj.getAddress2());
            shiptoAddr3.setText(resultObj.getCity() + " " + resultObj.getState() + " "
                    + resultObj.getZip() + " " + resultObj.getCountry());

        } else {

            Account resultObj = myPre.getAccount();
            shiptoName.setText(resultObj.getSname());
            shiptoAddr1.setText(resultObj.getSaddress1());
            shiptoAddr2.setText(resultObj.getSaddress2());
            shiptoAddr3.setText(resultObj.getScity() + " " + resultObj.getSstate() + " "
                    + resultObj.getSzip() + " " + resultObj.getScountry());
        }
    }

    public void checkBtnClick(View v) {

        if (v.getId() == R.id.continueBtn) {

            // For user type "O", the account goes back to the default store's account before
            // going home.
            if (myPre.getUserType().trim().equalsIgnoreCase("O")) {
                myPre.setAccount(myPre.getAccountForDefaultStore());
            }
            goBackTOHome();
        }
    }

    private void goBackTOHome() {
        Intent output = new Intent(this, HomeMenuActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from home cannot return to the
        // return screens.
        output.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(output);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Swallowing back keeps the user from re-entering the submitted return.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }
}
