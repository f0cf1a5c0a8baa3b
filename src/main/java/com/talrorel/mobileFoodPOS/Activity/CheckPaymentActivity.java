/*
 * Records a check or other offline payment against a balance passed in by the launching intent.
 * onCreate reads the balance, payment type and AR flag from the extras, opens the account, deposit
 * and cart-header databases, and loads the account and its cart header before viewSetup labels the
 * screen by payment type and prefills the tender with the full balance. On the done action the
 * tender and the check or reference number are validated; valid input is saved as a Deposit for
 * the tender as entered, with no change worked out, and the activity returns RESULT_OK. The
 * databases stay open until onDestroy.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.Deposit;
import com.talrorel.mobileFoodPOS.Object.ShoppingCartHeader;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.AccountDb;
import com.talrorel.mobileFoodPOS.Utility.DepositDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;
import com.talrorel.mobileFoodPOS.Utility.ShoppingCartHeaderDb;

import java.text.DecimalFormat;

public class CheckPaymentActivity extends BaseActivity implements TextWatcher{

    private static final String LOG_TAG = "CheckPaymentActivity";

    private TextView balanceDue;
    private EditText tenderAmt, checkNumber;
    private TextView validationMsg, checkNumberText;

    private DepositDb myDepositDb;
    private AccountDb myAccountDb;
    private ShoppingCartHeaderDb myShoppingCartHeaderDb;
    private Account account;
    private ShoppingCartHeader shoppingCartHeader;
    private DecimalFormat df;
    private MyPreferences myPre;

    /**
     * Amount due, parsed from the "balance" extra; shown in the label and used to prefill the
     * tender.
     */
    private double balance;
    /**
     * "Check" in any letter case selects check labels and messages; any other value gets
     * offline-payment and reference labels. Also stored as the deposit's type and display type.
     */
    private String paymentType;
    /**
     * Copied onto the deposit as its open-AR flag; false when the extra is absent.
     */
    private boolean isForARPayment;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_payment);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        String balanceStr = extras.getString("balance", "");
        balance = S2kUtility.safeDoubleValue(balanceStr);
        paymentType = extras.getString("paymentType");
        isForARPayment = extras.getBoolean("isForARPayment",false);

        myPre = new MyPreferences(CheckPaymentActivity.this);
        // Must run before the cart-header lookup below, which uses myShoppingCartHeaderDb.
        openDatabases();
        df = myPre.getPriceExtFormat();
        account = myPre.getAccount();
        // Cart header for this account and user; its S2k reference id becomes the deposit's
        // reference number.
        shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(), account.getCustomer(), account.getShipto(), myPre.getUserId());
        viewSetup();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        closeDatabases();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cash_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            // isInputsValid already rejects a tender of zero or below, so every input that passes
            // it is submitted before the activity returns RESULT_OK.
            case R.id.done:
                String tender = tenderAmt.getText().toString().trim();
                String check = checkNumber.getText().toString().trim();
                if(isInputsValid(tender, check)){
                    double tenderDouble = S2kUtility.safeDoubleValue(tender);
                    if(tenderDouble > 0){
                        submitCheckPayment(tenderDouble, check);
                    }
                    finishActivity();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openDatabases(){
        myAccountDb = new AccountDb(getBaseContext());
        myAccountDb.open();
        myDepositDb = new DepositDb(getBaseContext());
        myDepositDb.open();
        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(getBaseContext());
        myShoppingCartHeaderDb.open();
    }

    private void closeDatabases(){
        if(myAccountDb != null){
            myAccountDb.close();
        }
        if(myDepositDb != null){
            myDepositDb.close();
        }
        if(myShoppingCartHeaderDb != null){
            myShoppingCartHeaderDb.close();
        }
    }

    private void viewSetup(){
        balanceDue = (TextView) findViewById(R.id.balanceDue);
        tenderAmt = (EditText) findViewById(R.id.tenderAmt);
        validationMsg = (TextView)  findViewById(R.id.validationMsg);
        checkNumberText = (TextView) findViewById(R.id.checkNumberText);
        checkNumber = (EditText) findViewById(R.id.checkNumber);

        // Both fields share one listener whose only job is to hide the validation message on any
        // edit.
        tenderAmt.addTextChangedListener(this);
        checkNumber.addTextChangedListener(this);

        // The label and title switch on the payment type; the same text field holds either a check
        // number or a reference number.
        if(paymentType.equalsIgnoreCase("Check")){
            setTitle("Check Payment");
            checkNumberText.setText("Check No");
        }else {
            setTitle("Offline Payment");
            checkNumberText.setText("Ref No");
        }
        validationMsg.setVisibility(View.INVISIBLE);

        // Tender starts as the formatted balance, so pressing done without editing pays the full
        // amount.
        tenderAmt.setText(df.format(balance));
        balanceDue.setText("$" + df.format(balance));
        // Focus starts on the number field, since the tender is already filled in.
        checkNumber.requestFocus();
    }

    /**
     * Amount is checked first, then the number; the first failure sets its message, shows it and
     * moves focus to the field at fault.
     */
    private boolean isInputsValid(String tenderAmt, String checkNo){
        double tender = S2kUtility.safeDoubleValue(tenderAmt);
        // Amounts of zero or below are refused.
        if(tender <= 0){
            validationMsg.setText("Please input a valid amount");
            validationMsg.setVisibility(View.VISIBLE);
            this.tenderAmt.requestFocus();
            return false;
        }
        if(checkNo.isEmpty()){
            if(paymentType.equalsIgnoreCase("Check")){
                validationMsg.setText("Check Number is required");
            }else {
                validationMsg.setText("Reference Number is required");
            }
            validationMsg.setVisibility(View.VISIBLE);
            checkNumber.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The number entered, check or reference, goes into the deposit's check-number field.
     */
    private void submitCheckPayment(double tenderAmt, String checkNo){
        Deposit deposit = new Deposit();
        deposit.setCompany(account.getCompany());
        deposit.setCustomer(account.getCustomer());
        deposit.setShipto(account.getShipto());
        deposit.setRefNumber(shoppingCartHeader.getS2kReferenceId());
        deposit.setForOpenAR(isForARPayment);
        deposit.setPaymentType(paymentType);
        deposit.setPaymentTypeDisplay(paymentType);
        deposit.setTenderAmt(tenderAmt);
        deposit.setCheckNumber(checkNo);

        // Fixed cart id used for every deposit from this screen.
        deposit.setCartId("S2kShoppingCart");
        // Deposit is dated with the current date in yyyy/MM/dd form.
        deposit.setDailySummaryDate(S2kUtility.getCurrentTimeWithFormat("yyyy/MM/dd"));

        myDepositDb.submitPayment(deposit);
    }

    /**
     * An empty result intent with RESULT_OK tells the caller the payment screen is done.
     */
    private void finishActivity(){
        Intent data = new Intent();
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    //method to catch changes in text fields
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit to either field hides the message left by a failed validation.
        validationMsg.setVisibility(View.INVISIBLE);
    }
}
