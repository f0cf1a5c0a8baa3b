/*
 * Shows the saved account's name, address, phone and ID above the account's OeMessage text.
 * onCreate binds the text views, loads the account from MyPreferences, and fills both parts only
 * when an account is saved. The header is built with blank-aware joins, so empty address or
 * ship-to values add no stray separators.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

public class AccountMessageActivity extends BaseActivity {

    private static final String LOG_TAG = "AccountMessageActivity";

    private TextView accountName, address1, address2,address3;
    private TextView phoneNo, accountId;
    private TextView messageView;
    private MyPreferences myPre;
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_message);

        ActionBar actionBar = getActionBar();
        // Enables the up arrow, which onOptionsItemSelected handles by finishing the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);

        viewSetup();
        myPre = new MyPreferences(this);
        account = myPre.getAccount();

        if(account != null){
            displayAccountInfo();
            displayAccountMessage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void viewSetup(){
        accountName = (TextView) findViewById(R.id.accountName);
        address1 = (TextView) findViewById(R.id.addr1);
        address2 = (TextView) findViewById(R.id.addr2);
        address3 = (TextView) findViewById(R.id.addr3);
        phoneNo = (TextView) findViewById(R.id.phone);
        accountId = (TextView) findViewById(R.id.accountId);
        messageView = (TextView) findViewById(R.id.messageView);
    }

    private void displayAccountInfo(){
        Account account = myPre.getAccount();

        accountName.setTextColor(Color.BLACK);
        accountName.setText(account.getCname());
        address1.setText(account.getCaddress1());

        String temp = account.getCaddress2().trim();

        if(!account.getCaddress3().trim().isEmpty()){
            if(temp.isEmpty())
                temp = account.getCaddress3().trim();
            else
                temp = temp + " " + account.getCaddress3().trim();
        }

        address2.setText(temp);

        // City and state are separated by a comma, e.g. "Springfield, IL 62701 US"; zip and
        // country are added untrimmed.
        temp = account.getCcity().trim() + ", " + account.getCstate().trim()
                + " " + account.getCzip() + " " + account.getCcountry();

        address3.setText(temp);

        phoneNo.setText("Phone " + account.getPhone());
        // The ID is the trimmed customer number, with " - " and the ship-to appended only when the
        // ship-to is not blank; e.g. "1001" and "02" give "1001 - 02".
        temp = account.getCustomer().trim();

        if(!account.getShipto().trim().isEmpty())
            temp = temp + " - " + account.getShipto();

        accountId.setText(temp);
    }

    private void displayAccountMessage(){
        // Reads the account field loaded in onCreate, which onCreate has already checked for null.
        messageView.setText(account.getOeMessage());
    }
}
