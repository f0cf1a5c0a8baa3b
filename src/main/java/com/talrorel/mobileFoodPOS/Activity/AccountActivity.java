/*
 * Shows the saved customer account on one screen. onCreate inflates the layout, binds every view
 * in viewSetup, then reads the account from MyPreferences. Only when an account exists does it
 * fill the customer block and the aging block. The aging captions come from the company's AR
 * bucket settings and the amounts from the account, so both records are read through the same
 * preferences object. The three bottom buttons share this activity as click listener, and onClick
 * routes each one to a screen started for a result with a slide transition.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.CompanyInfo;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

import java.util.Locale;

/**
 * Implements View.OnClickListener so that one onClick can dispatch all three bottom buttons by
 * view id.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    private TextView customerId,customerName,address1,address2,address3;
    private TextView phone,email;
    private TextView futureText,currentText,age1Text,age2Text,age3Text,age4Text;
    private TextView futureAmt,currentAmt,balDueAmt,age1Amt,age2Amt,age3Amt,age4Amt;
    private TextView ARTerms;
    private Button   openARBtn,ARHistoryBtn,paymentHistoryBtn;

    private MyPreferences myPre;
    /**
     * Stays null until onCreate reads it from preferences; both display methods dereference it,
     * which is why onCreate checks it before calling them.
     */
    private Account account = null;

    /**
     * Request codes passed to startActivityForResult, one per destination screen, so a returned
     * result can be told apart by the screen it came from.
     */
    private static final int AR_HISTORY_ACTIVITY = 1;
    private static final int PAYMENT_HISTORY_ACTIVITY = 2;
    private static final int OPEN_AR_ACTIVITY = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        ActionBar actionBar = getActionBar();
        // Shows the up arrow; tapping it arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Views must be bound before the display methods run, because those methods write straight
        // into these fields.
        viewSetup();

        myPre = new MyPreferences(this);
        account = myPre.getAccount();

        // With no saved account, the views keep whatever text the layout gives them and the
        // buttons still work.
        if(account != null){
            displayCustomerInfo();
            displayAgingInfo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow just finishes this activity, so the previous screen on the back stack
        // reappears.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // The button with id resetBtn is the one bound to openARBtn, so it opens the open-AR
        // screen.
        if(id == R.id.resetBtn){
            goToOpenARActivity();
        }
        else if(id == R.id.ARHistoryBtn){
            goToARHistoryActivity();
        }
        else if(id == R.id.paymentHistoryBtn){
            goToPaymentHistoryActivity();
        }

    }

    private void goToOpenARActivity(){
        Intent intent = new Intent(this, OpenARActivity.class);
        startActivityForResult(intent, OPEN_AR_ACTIVITY);
        // Called right after starting the activity so the new screen slides in from the right
        // while this one slides out to the left.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void goToARHistoryActivity(){
        Intent intent = new Intent(this, ARHistoryActivity.class);
        startActivityForResult(intent, AR_HISTORY_ACTIVITY);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void goToPaymentHistoryActivity(){
        Intent intent = new Intent(this, ARPaymentHistoryActivity.class);
        startActivityForResult(intent, PAYMENT_HISTORY_ACTIVITY);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Views are found through the nested layouts (scroll view, parent layout, then each section),
     * so every id is resolved inside its own section.
     */
    private void viewSetup(){

        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
        RelativeLayout parentLayout = (RelativeLayout)scrollView.findViewById(R.id.parentLayout);
        RelativeLayout customerLayout  = (RelativeLayout)parentLayout.findViewById(R.id.customerInfoLayout);
        RelativeLayout ageLayout  = (RelativeLayout)parentLayout.findViewById(R.id.ageInfoLayout);
        RelativeLayout btnLayout  = (RelativeLayout)parentLayout.findViewById(R.id.btnLayout);

        // customer info section
        customerId = (TextView)customerLayout.findViewById(R.id.customerNo);
        customerName = (TextView)customerLayout.findViewById(R.id.customerName);
        address1 = (TextView)customerLayout.findViewById(R.id.customerAddr1);
        address2 = (TextView)customerLayout.findViewById(R.id.customerAddr2);
        address3 = (TextView)customerLayout.findViewById(R.id.customerAddr3);
        phone = (TextView)customerLayout.findViewById(R.id.phone);
        email = (TextView)customerLayout.findViewById(R.id.email);

        // aging section
        futureText = (TextView)ageLayout.findViewById(R.id.futureText);
        currentText = (TextView)ageLayout.findViewById(R.id.currText);
        age1Text = (TextView)ageLayout.findViewById(R.id.age1Text);
        age2Text = (TextView)ageLayout.findViewById(R.id.age2Text);
        age3Text = (TextView)ageLayout.findViewById(R.id.age3Text);
        age4Text = (TextView)ageLayout.findViewById(R.id.age4Text);

        age1Amt = (TextView)ageLayout.findViewById(R.id.age1);
        age2Amt = (TextView)ageLayout.findViewById(R.id.age2);
        age3Amt = (TextView)ageLayout.findViewById(R.id.age3);
        age4Amt = (TextView)ageLayout.findViewById(R.id.age4);
        futureAmt = (TextView)ageLayout.findViewById(R.id.future);
        currentAmt = (TextView)ageLayout.findViewById(R.id.current);
        balDueAmt = (TextView)ageLayout.findViewById(R.id.balanceDue);
        ARTerms = (TextView)ageLayout.findViewById(R.id.terms);

        // bottom buttons
        openARBtn = (Button)btnLayout.findViewById(R.id.resetBtn);
        ARHistoryBtn = (Button)btnLayout.findViewById(R.id.ARHistoryBtn);
        paymentHistoryBtn  = (Button)btnLayout.findViewById(R.id.paymentHistoryBtn);

        openARBtn.setOnClickListener(this);
        ARHistoryBtn.setOnClickListener(this);
        paymentHistoryBtn.setOnClickListener(this);
    }

    private void displayCustomerInfo(){

        // display customerId
        customerId.setText(account.getCustomer());
        customerName.setText(account.getCname());
        address1.setText(account.getCaddress1().trim());
        address2.setText((account.getCaddress2().trim() + " " + account.getCaddress3().trim()).trim());

        // City, state, zip and country are each trimmed and joined by single spaces, but the
        // joined text is not trimmed again, so a blank part leaves an extra space.
        String address3Text = account.getCcity().trim() + " " + account.getCstate().trim()
                              + " " + account.getCzip().trim() +" " + account.getCcountry().trim();

        address3.setText(address3Text);

        phone.setText("Phone: " + account.getPhone());
        email.setText("Email: " + account.getEmail());
    }

    /**
     * The captions come from the company's bucket settings and the amounts from the account,
     * matched by position: future, current, then aging buckets 1 to 4.
     */
    private void displayAgingInfo(){
        CompanyInfo companyInfo = myPre.getCompanyInfo();

        futureText.setText(companyInfo.getArBuckets().getFutureText());
        currentText.setText(companyInfo.getArBuckets().getCurrText());
        age1Text.setText(companyInfo.getArBuckets().getAge1Text());
        age2Text.setText(companyInfo.getArBuckets().getAge2Text());
        age3Text.setText(companyInfo.getArBuckets().getAge3Text());
        age4Text.setText(companyInfo.getArBuckets().getAge4Text());

        // Every amount is shown with exactly two decimals, e.g. 1234.5 becomes 1234.50; the
        // current amount is formatted with the US locale, so its separator is always a period.
        currentAmt.setText(String.format(Locale.US, "%.2f",account.getCurr()));
        futureAmt.setText(String.format("%.2f",account.getFuture()));
        age1Amt.setText(String.format("%.2f",account.getAge1()));
        age2Amt.setText(String.format("%.2f",account.getAge2()));
        age3Amt.setText(String.format("%.2f",account.getAge3()));
        age4Amt.setText(String.format("%.2f",account.getAge4()));
        balDueAmt.setText(String.format("%.2f",account.getBaldue()));
        ARTerms.setText(account.getTermsDesc().trim());

    }

}
