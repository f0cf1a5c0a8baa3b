/*
 * Takes a cash tender against a balance passed in by the launching intent, shows the change as the
 * clerk types, and on the done action records a deposit for the part of the tender that covers the
 * balance. onCreate reads the balance and AR flag from the extras, opens the deposit and
 * cart-header databases, and loads the account and its cart header before viewSetup formats the
 * balance. afterTextChanged keeps the change field current, and the done action reads that field
 * back to subtract it from the tender, so the displayed change is shared state between the two.
 * Both databases stay open until onDestroy.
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
import com.talrorel.mobileFoodPOS.Utility.DepositDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;
import com.talrorel.mobileFoodPOS.Utility.ShoppingCartHeaderDb;

import java.text.DecimalFormat;

public class CashPaymentActivity extends BaseActivity implements TextWatcher {

    private static final String LOG_TAG = "CashPaymentActivity";

    private TextView balanceDue;
    private EditText tenderAmt, refNo;
    private TextView changeAmt, validationMsg;

    private DepositDb myDepositDb;
    private ShoppingCartHeaderDb myShoppingCartHeaderDb;
    private Account account;
    private ShoppingCartHeader shoppingCartHeader;
    private DecimalFormat df;
    private MyPreferences myPre;

    /**
     * Amount due, parsed from the "balance" extra; used for the balance label and for every change
     * calculation.
     */
    private double balance;
    /**
     * Copied onto the deposit as its open-AR flag; false when the extra is absent.
     */
    private boolean isForARPayment;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_payment_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        String balanceStr = extras.getString("balance", "");
        balance = S2kUtility.safeDoubleValue(balanceStr);
        isForARPayment = extras.getBoolean("isForARPayment", false);

        myPre = new MyPreferences(CashPaymentActivity.this);
        // Must run before the cart-header lookup below, which uses myShoppingCartHeaderDb.
        openDatabases();
        account = myPre.getAccount();
        // Cart header for this account and user; its S2k reference id becomes the deposit's
        // reference number in submitCashPayment.
        shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(), account.getCustomer(), account.getShipto(), myPre.getUserId());
        df = myPre.getPriceExtFormat();

        viewSetup();
    }

    @Override
    protected void onDestroy() {
        closeDatabases();
        super.onDestroy();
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

            // Done action: validate, work out the amount actually applied, record a deposit only
            // if it is positive, then return RESULT_OK. Example: balance 12.50, tender 20 gives
            // change 7.50, so 20 - 7.50 = 12.50 is recorded; tender 5 gives change 0, so 5 is
            // recorded.
            case R.id.done:
                String tender = tenderAmt.getText().toString().trim();
                String reference = refNo.getText().toString().trim();
                if(isInputsValid(tender, reference)){
                    String change = changeAmt.getText().toString().trim();
                    double actualTenderAmt = getActualTenderAmt(tender, change);
                    // A tender of zero records nothing, but the activity still finishes with
                    // RESULT_OK.
                    if(actualTenderAmt > 0){
                        submitCashPayment(actualTenderAmt);
                    }

                    finishActivity();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openDatabases(){
        myDepositDb = new DepositDb(getBaseContext());
        myDepositDb.open();
        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(getBaseContext());
        myShoppingCartHeaderDb.open();
    }

    private void closeDatabases(){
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
        changeAmt = (TextView) findViewById(R.id.changeAmt);
        refNo = (EditText) findViewById(R.id.refNo);
        validationMsg = (TextView)  findViewById(R.id.validationMsg);

        // Every edit to the tender field recalculates the change through afterTextChanged.
        tenderAmt.addTextChangedListener(this);

        // Hidden until isInputsValid reports a problem.
        validationMsg.setVisibility(View.INVISIBLE);

        balanceDue.setText("$" + df.format(balance));
    }

    /**
     * Only the tender is checked: an empty tender shows the message and blocks submission; the
     * reference may be empty.
     */
    private boolean isInputsValid(String tenderAmt, String reference){
        if(tenderAmt.isEmpty()){
            validationMsg.setText("Tender amount is required");
            validationMsg.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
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
        // Any edit hides a message left by a failed validation.
        validationMsg.setVisibility(View.INVISIBLE);

        String tender = tenderAmt.getText().toString().trim();
        double tenderValue = S2kUtility.safeDoubleValue(tender);
        // Change is tender minus balance, floored at zero: tender 20, balance 12.50 gives 7.50;
        // tender 10 gives 0.
        double change = tenderValue - balance;
        if(change < 0){
            change = 0;
        }
        changeAmt.setText(df.format(change));
    }

    /**
     * The change comes back as the formatted text of the change field, so the recorded amount
     * follows what the screen displays.
     */
    private double getActualTenderAmt(String tender, String change){
        double tenderDouble = S2kUtility.safeDoubleValue(tender);
        double changeDouble = S2kUtility.safeDoubleValue(change);
        return tenderDouble - changeDouble;
    }

    private void submitCashPayment(double actualTenderAmt){
        Deposit deposit = new Deposit();
        deposit.setCompany(account.getCompany());
        deposit.setCustomer(account.getCustomer());
        deposit.setShipto(account.getShipto());
        deposit.setRefNumber(shoppingCartHeader.getS2kReferenceId());
        deposit.setForOpenAR(isForARPayment);
        deposit.setPaymentType("Cash");
        deposit.setPaymentTypeDisplay("Cash");
        deposit.setTenderAmt(actualTenderAmt);
        // As for the AR cash payment, the reference number is stored in the check number field.
        deposit.setCheckNumber(refNo.getText().toString().trim());
        deposit.setDailySummaryDate(S2kUtility.getCurrentTimeWithFormat("yyyy/MM/dd"));

        // Fixed cart id used for every cash deposit from this screen.
        deposit.setCartId("S2kShoppingCart");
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
}
