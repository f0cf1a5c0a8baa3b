/*
 * Records a credit card payment for the current account's cart as a locally stored deposit.
 * onCreate reads the balance due and an AR-payment flag from the launching intent's extras, opens
 * the account, deposit and cart-header databases, loads the account and its cart header, and then
 * builds the form. The tender amount is prefilled with the balance, and the card type, expiry
 * month and expiry year spinners are filled from preferences and utility lists. Pressing done
 * checks the fields, saves a deposit when the tender is positive, and finishes with RESULT_OK. The
 * databases stay open until onDestroy.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.Deposit;
import com.talrorel.mobileFoodPOS.Object.PaymentType;
import com.talrorel.mobileFoodPOS.Object.ShoppingCartHeader;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.AccountDb;
import com.talrorel.mobileFoodPOS.Utility.DepositDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;
import com.talrorel.mobileFoodPOS.Utility.ShoppingCartHeaderDb;

import java.text.DecimalFormat;
import java.util.List;

public class CreditCardPaymentActivity extends BaseActivity implements TextWatcher {


    private static final String LOG_TAG = CreditCardPaymentActivity.class.getSimpleName();

    private MyPreferences myPre;
    private DecimalFormat df;
    private List<PaymentType> paymentTypeList;
    private AccountDb myAccountDb;
    private ShoppingCartHeaderDb myShoppingCartHeaderDb;
    private DepositDb myDepositDb;
    /**
     * When true, viewSetup disables the tender amount field, so the submitted tender stays at the
     * prefilled balance.
     */
    private boolean isForARPayment;

    private Account account;
    /**
     * Cart header for the current account's company, customer, shipto and user; its S2k reference
     * id becomes the deposit's reference number.
     */
    private ShoppingCartHeader shoppingCartHeader;

    /**
     * Balance due, parsed from the "balance" string extra; it is shown as the balance and used as
     * the default tender.
     */
    private double balance;

    // view object
    private TextView balanceDue;
    private EditText tenderAmtEditText;
    private Spinner cardTypeSpinner;
    /**
     * Holds the PaymentType list from preferences; submitCreditCardPayment reads the selected
     * entry back through it.
     */
    private PaymentTypeSpinnerArrayAdapter cardTypeAdapter;
    private EditText cardNumberEditText;
    private Spinner expireMonthSpinner;
    private ArrayAdapter<String> expiryMonthAdapter;
    private List<String> expiryMonthList;
    private Spinner expireYearSpinner;
    private ArrayAdapter<String> expiryYearAdapter;
    private List<String> expiryYearList;
    private EditText cvvEditText;
    private TextView message;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_payment);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();

        // The balance arrives as a string extra and is parsed with S2kUtility.safeDoubleValue
        // before df formats it.
        balance = S2kUtility.safeDoubleValue(bundle.getString("balance", ""));
        isForARPayment = bundle.getBoolean("isForARPayment", false);

        myPre = new MyPreferences(this);
        // df must be set before viewSetup, which uses it to format the balance.
        df = myPre.getPriceExtFormat();


        // The databases must be opened before the cart header lookup below, which queries
        // myShoppingCartHeaderDb. They stay open for submitCreditCardPayment and are closed in
        // onDestroy.
        openDatabases();
        account = myPre.getAccount();

        shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(
                account.getCompany(), account.getCustomer(), account.getShipto(), myPre.getUserId());

        viewSetup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabases();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the cash payment menu, whose done item triggers checking and submission here.
        getMenuInflater().inflate(R.menu.cash_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.done) {
            // An incomplete form shows an alert from isAllFieldsValid and keeps the screen open,
            // but the done press is still consumed.
            if (isAllFieldsValid() == true) {
                double value = S2kUtility.safeDoubleValue(tenderAmtEditText.getText().toString().trim());
                // A tender of zero or less skips saving a deposit but still finishes with
                // RESULT_OK below.
                if (value > 0) {
                    submitCreditCardPayment();
                }
                finishActivity();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDatabases() {
        myAccountDb = new AccountDb(getBaseContext());
        myAccountDb.open();

        myDepositDb = new DepositDb(getBaseContext());
        myDepositDb.open();

        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(getBaseContext());
        myShoppingCartHeaderDb.open();
    }

    private void closeDatabases() {
        // Each handle is checked for null, so closing does not depend on every database having
        // been created.
        if (myAccountDb != null) {
            myAccountDb.close();
        }
        if (myDepositDb != null) {
            myDepositDb.close();
        }
        if (myShoppingCartHeaderDb != null) {
            myShoppingCartHeaderDb.close();
        }
    }

    /**
     * Checks the fields in a fixed order and alerts only on the first empty one. For example, with
     * both the amount and the card number blank, only the amount alert is shown. The amount is
     * checked here only for presence; its value is checked in onOptionsItemSelected.
     */
    private boolean isAllFieldsValid() {
        boolean isValid = false;
        // No card type is selected while the server's card types have not been stored.
        String cardType = cardTypeSpinner.getSelectedItem() == null ? "" : cardTypeSpinner.getSelectedItem().toString().trim();
        String expireMonth = expireMonthSpinner.getSelectedItem().toString().trim();
        String expireYear = expireYearSpinner.getSelectedItem().toString().trim();
        String amount = tenderAmtEditText.getText().toString().trim();
        String cardNum = cardNumberEditText.getText().toString().trim();
        String securityCode = cvvEditText.getText().toString().trim();

        if (cardType.isEmpty()) {
            S2kUtility.getErrorAlert(this, "Please select a card type");
        } else if (expireMonth.isEmpty()) {
            S2kUtility.getErrorAlert(this, "Please select an expiry month");
        } else if (expireYear.isEmpty()) {
            S2kUtility.getErrorAlert(this, "Please select an expiry year");
        } else if (amount.isEmpty()) {
            S2kUtility.getErrorAlert(this, "Tender amount is required");
        } else if (cardNum.isEmpty()) {
            S2kUtility.getErrorAlert(this, "Please enter a card number");
        } else if (securityCode.isEmpty()) {
            S2kUtility.getErrorAlert(this, "Please enter a security code");
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void viewSetup() {
        balanceDue = (TextView) findViewById(R.id.balanceDue);
        tenderAmtEditText = (EditText) findViewById(R.id.tenderAmount);
        cardTypeSpinner = (Spinner) findViewById(R.id.cardType);
        cardNumberEditText = (EditText) findViewById(R.id.cardNumber);
        expireMonthSpinner = (Spinner) findViewById(R.id.expiryMonth);
        expireYearSpinner = (Spinner) findViewById(R.id.expiryYear);
        cvvEditText = (EditText) findViewById(R.id.securityCode);
        message = (TextView) findViewById(R.id.message);

        // The balance label and the tender field use the same price format, but only the label
        // gets a "$" prefix, so the tender text can be parsed back as a number.
        String balanceDueStr = "$" + df.format(balance);
        balanceDue.setText(balanceDueStr);

        String tenderAmtStr = df.format(balance);
        tenderAmtEditText.setText(tenderAmtStr);

        if (isForARPayment == true) {
            tenderAmtEditText.setEnabled(false);
        }

        // One watcher serves the tender, card number and security code fields, so an edit to any
        // of them hides the message view.
        tenderAmtEditText.addTextChangedListener(this);
        cvvEditText.addTextChangedListener(this);
        cardNumberEditText.addTextChangedListener(this);

        message.setVisibility(View.INVISIBLE);

        cardNumberEditText.requestFocus();

        // The spinners are filled last, after every view reference has been found.
        displayCardType();
        displayExpiryMonth();
        displayExpiryYear();
    }

    private void displayCardType() {
        paymentTypeList = myPre.getPaymentType();

        cardTypeAdapter = new PaymentTypeSpinnerArrayAdapter(this
                , android.R.layout.simple_spinner_item
                , paymentTypeList);
        cardTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cardTypeSpinner.setAdapter(cardTypeAdapter);
    }

    private void displayExpiryMonth() {
        expiryMonthList = S2kUtility.getExpiryMonthList();
        expiryMonthAdapter = new ArrayAdapter<String>(this
                , android.R.layout.simple_spinner_item
                , expiryMonthList);
        expiryMonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        expireMonthSpinner.setAdapter(expiryMonthAdapter);
    }

    private void displayExpiryYear() {
        expiryYearList = S2kUtility.getExpiryYearList(10);
        expiryYearAdapter = new ArrayAdapter<String>(this
                , android.R.layout.simple_spinner_item
                , expiryYearList);
        expiryYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        expireYearSpinner.setAdapter(expiryYearAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Hides the message view whenever any watched field changes.
        message.setVisibility(View.INVISIBLE);

        String amount = tenderAmtEditText.getText().toString().trim();
    }

    private void submitCreditCardPayment() {

        // The position lookup goes through the adapter, whose getItem returns null for an
        // out-of-range position. isAllFieldsValid has already required a selected card type.
        PaymentType paymentType = cardTypeAdapter.getItem(cardTypeSpinner.getSelectedItemPosition());
        String expireMonth = expireMonthSpinner.getSelectedItem().toString().trim();
        String expireYear = expireYearSpinner.getSelectedItem().toString().trim();
        String tenderAmt = tenderAmtEditText.getText().toString().trim();
        String cardNumber = cardNumberEditText.getText().toString().trim();
        String cvv = cvvEditText.getText().toString().trim();
        double tenderAmount = S2kUtility.safeDoubleValue(tenderAmt);

        Deposit deposit = new Deposit();
        deposit.setCompany(account.getCompany());
        deposit.setCustomer(account.getCustomer());
        deposit.setShipto(account.getShipto());
        deposit.setRefNumber(shoppingCartHeader.getS2kReferenceId());
        // The payment type is the fixed code "CCard". The chosen card's description becomes the
        // display text and its payType becomes the card type.
        deposit.setPaymentType("CCard");
        deposit.setPaymentTypeDisplay(paymentType.getPayDesc());
        deposit.setTenderAmt(tenderAmount);
        deposit.setCardType(paymentType.getPayType());
        deposit.setCardNumber(cardNumber);
        // The deposit stores both the full card number and its masked form.
        deposit.setLast4Digits(getLastFourDigitsFromCreditCard(cardNumber));
        deposit.setCvv(cvv);
        // The expiry is the year text followed directly by the month text, with no separator.
        deposit.setExpDate(expireYear + expireMonth);
        // The summary date uses the yyyy/MM/dd pattern, which is the same pattern
        // DailySummaryActivity parses when showing a day.
        deposit.setDailySummaryDate(S2kUtility.getCurrentTimeWithFormat("yyyy/MM/dd"));
        deposit.setCartId("S2kShoppingCart");

        myDepositDb.submitPayment(deposit);
    }

    /**
     * Masks a card number as twelve asterisks followed by its last four characters. For example,
     * "1234567890123456" gives "************3456" and "98765" gives "************8765". A number
     * of four or fewer characters gives an empty string.
     */
    private String getLastFourDigitsFromCreditCard(String cardNumber) {
        StringBuilder stringBuilder = new StringBuilder();

        if (cardNumber.length() > 4) {
            stringBuilder.append("************");
            stringBuilder.append(cardNumber.substring((cardNumber.length() - 4)));
        }
        return stringBuilder.toString();
    }

    private void finishActivity() {
        // RESULT_OK with an empty intent tells the caller the form was completed, including when
        // no deposit was saved because the tender was zero.
        setResult(RESULT_OK, new Intent());
        finish();
    }


    /**
     * Spinner adapter that shows each PaymentType by its payDesc instead of the default toString
     * text.
     */
    class PaymentTypeSpinnerArrayAdapter extends ArrayAdapter<PaymentType> {

        private List<PaymentType> paymentTypes;

        public PaymentTypeSpinnerArrayAdapter(Context context, int textViewResourceId, List<PaymentType> objects) {

            super(context, textViewResourceId, objects);
            paymentTypes = objects;
        }

        @Override
        public int getCount() {
            return paymentTypes.size();
        }

        @Override
        public PaymentType getItem(int i) {
            // Out-of-range positions, such as the -1 a spinner reports when nothing is selected,
            // return null instead of throwing.
            if (!isValidPosition(i)) {
                return null;
            }
            return paymentTypes.get(i);
        }

        private boolean isValidPosition(int i) {
            return (i >= 0 && i < paymentTypes.size());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Lets ArrayAdapter inflate or recycle the row view, then replaces its text with the
            // payment description.
            TextView txt = (TextView) super.getView(position, convertView, parent);
            txt.setText(paymentTypes.get(position).getPayDesc());
            return txt;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txt = (TextView) super.getDropDownView(position, convertView, parent);
            txt.setText(paymentTypes.get(position).getPayDesc());
            return txt;
        }
    }


}
