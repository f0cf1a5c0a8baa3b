/*
 * Lets a user review the open AR invoices selected for the current account, add an optional extra
 * amount, choose credit card, check or cash, and submit the payment. onCreate registers a receiver
 * for the service response action, opens three database helpers and fills the views; onDestroy
 * closes and unregisters them. A confirmed card payment first goes to MyWebService for
 * authorization, and only a response with no message leads the receiver to call submitPayment;
 * check and cash payments call submitPayment directly. submitPayment stores the payment header,
 * updates the invoices and calls S2kUtility.sendPaymentsNow, and a later SyncPayments broadcast
 * with success true opens PaymentConfirmActivity, whose RESULT_OK finishes this screen. The
 * waitForResponse flag ignores further submit clicks while a request is outstanding.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OpenAR;
import com.talrorel.mobileFoodPOS.Object.Payment;
import com.talrorel.mobileFoodPOS.Object.PaymentType;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OpenARDb;
import com.talrorel.mobileFoodPOS.Utility.OpenARPaymentHeaderDb;
import com.talrorel.mobileFoodPOS.Utility.OpenARTempDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenARPaymentReviewActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, TextWatcher {
    private static String LOG_TAG = "OpenARPaymentReviewActivity";
    /**
     * Request codes passed to startActivityForResult and told apart again in onActivityResult.
     */
    private static final int SELECTED_OPEN_AR = 1;
    private static final int PAYMENT_CONFIRM = 2;
    private MyPreferences myPre;
    private ArrayList<String> monthArray = new ArrayList<>();
    private ArrayList<String> yearArray = new ArrayList<>();
    /**
     * Index 0 holds a placeholder added in arraySetup, and each later index lines up with the same
     * position in cardTypeSpinner, because paymentDescArray is built from this list in the same
     * order.
     */
    private ArrayList<PaymentType> paymentTypeArray = new ArrayList<>();
    private ArrayList<String> paymentDescArray = new ArrayList<>();
    private Account myAccount;
    /**
     * Holds "CCard", "Check" or "Cash", and picks the validation rules, the submit path and the
     * wording of the confirmation dialog; it stays "CCard" until the radio group reports another
     * choice.
     */
    private String selectedPayment = "CCard";
    /**
     * Set just before a card authorization is sent, passed as its cartId and then stored on the
     * payment header for card payments only.
     */
    private String batchId = "";
    private RadioGroup paymentGroup;
    private RadioButton cashRadioBtn;
    private RadioButton checkRadioBtn;
    private EditText extraAmt;
    private EditText cardNumber;
    private EditText securityCode;
    private EditText refNo;
    private EditText checkNo;
    private TextView customerNo;
    private TextView customerName;
    private TextView selectedInvoice;
    private TextView paymentAmt;
    private TextView totalAmt;
    private TextView processText;
    private OpenARDb openARDb;
    private OpenARTempDb openARTempDb;
    private OpenARPaymentHeaderDb openARPaymentHeaderDb;
    private Button viewDetailsBtn;
    private Spinner cardTypeSpinner;
    private Spinner monthSpinner;
    private Spinner yearSpinner;
    private Button submitBtn;
    /**
     * Set true after a request is started and cleared by the receiver on any response it gets;
     * while true, submit clicks do nothing.
     */
    private boolean waitForResponse;
    private MyRequestReceiver myReceiver;
    private RelativeLayout checkLayout;
    private RelativeLayout cashLayout;
    private RelativeLayout creditCardLayout;
    /**
     * Action string read from resources in onCreate; the receiver's filter matches only this
     * action.
     */
    private String PROCESS_RESPONSE = "";
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_arpayment_review);
        getActionBar().setTitle("Review");
        // The action must be loaded before the filter is built, since the filter is created from
        // it.
        PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);
        IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // The RECEIVER_NOT_EXPORTED constant exists from API 33, so newer devices register the
        // receiver as not exported and older ones use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, intentFilter);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        myPre = new MyPreferences(OpenARPaymentReviewActivity.this);
        myAccount = myPre.getAccount();
        // Order matters: the database helpers must be open and the views bound before the display
        // methods query openARDb and set text, and arraySetup must fill paymentDescArray before
        // displayPaymentType wraps it in an adapter.
        openDatabases();
        arraySetup();
        viewSetup();
        displayAccountInformation();
        displayPaymentInformation();
        displayPaymentType();
        displayExpiryYearAndMonth();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow closes this screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes onCreate: closes the helpers opened by openDatabases and unregisters the receiver
        // registered there.
        closeDatabases();
        unregisterReceiver(myReceiver);
    }

    private void arraySetup() {
        monthArray = S2kUtility.getExpiryMonthList();
        yearArray = S2kUtility.getExpiryYearList(10);
        paymentTypeArray = myPre.getPaymentType();
        // The placeholder has only a description, so spinner position 0 means no card type chosen
        // and is rejected by submitPaymentValidation. For example, with two stored types the
        // spinner shows three entries, and position 2 maps to paymentTypeArray.get(2), the second
        // stored type.
        PaymentType payType = new PaymentType();
        payType.setPayDesc("Please Select One");
        paymentTypeArray.add(0, payType);
        for(PaymentType pay : paymentTypeArray) {
            paymentDescArray.add(pay.getPayDesc());
        }
    }

    private void viewSetup() {
        customerNo = (TextView) findViewById(R.id.customerNo);
        customerName = (TextView) findViewById(R.id.customerName);
        selectedInvoice = (TextView) findViewById(R.id.selectedInvText);
        paymentAmt = (TextView) findViewById(R.id.paymentAmt);
        extraAmt = (EditText) findViewById(R.id.extraPayment);
        cardNumber = (EditText) findViewById(R.id.cardNo);
        securityCode = (EditText) findViewById(R.id.cvv);
        refNo = (EditText) findViewById(R.id.refNo);
        checkNo = (EditText) findViewById(R.id.checkNo);
        totalAmt = (TextView) findViewById(R.id.totalAmt);
        creditCardLayout = (RelativeLayout) findViewById(R.id.creditCardLayout);
        cashLayout = (RelativeLayout) findViewById(R.id.cashLayout);
        checkLayout = (RelativeLayout) findViewById(R.id.checkLayout);
        paymentGroup = (RadioGroup) findViewById(R.id.paymentTypeGroup);
        cashRadioBtn = (RadioButton) findViewById(R.id.cashRadio);
        checkRadioBtn = (RadioButton) findViewById(R.id.checkRadio);
        viewDetailsBtn = (Button) findViewById(R.id.viewDetailBtn);
        cardTypeSpinner = (Spinner) findViewById(R.id.cardTypeSpinner);
        monthSpinner = (Spinner) findViewById(R.id.expiryMonthSpinner);
        yearSpinner = (Spinner) findViewById(R.id.expiryYearSpinner);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        processText = (TextView) findViewById(R.id.processText);
        paymentGroup.setOnCheckedChangeListener(this);
        viewDetailsBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        extraAmt.addTextChangedListener(this);
        // User type "C", compared case-insensitively, hides the cash and check choices; every
        // other user type sees them.
        if (myPre.getUserType().equalsIgnoreCase("C")) {
            cashRadioBtn.setVisibility(View.GONE);
            checkRadioBtn.setVisibility(View.GONE);
        } else {
            cashRadioBtn.setVisibility(View.VISIBLE);
            checkRadioBtn.setVisibility(View.VISIBLE);
        }
    }

    private void displayAccountInformation() {
        customerNo.setText(myAccount.getCustomer());
        customerName.setText(myAccount.getCname());
        // The number of rows this query returns for the account is shown as the count of selected
        // invoices; the cursor is closed right after counting, and a null cursor shows 0.
        Cursor invoiceCursor = openARDb.getItems(myAccount, "", "", true);
        int totalNo = 0;
        if (invoiceCursor != null) {
            totalNo = invoiceCursor.getCount();
            invoiceCursor.close();
        }
        selectedInvoice.setText(totalNo + " invoice(s) selected");
    }

    private void displayPaymentInformation() {
        // The total is the invoice payment total from the database plus the extra amount, where an
        // empty field counts as 0. For example 120.5 plus 10 gives 130.5, shown as "130.50".
        String paymentTotal = openARDb.getPaymentTotal(myAccount);
        paymentAmt.setText("$"+paymentTotal);
        Double paymentSelection = Double.valueOf(paymentTotal);
        Double extraSelection = 0.00;
        if (!extraAmt.getText().toString().trim().isEmpty()) {
            extraSelection = S2kUtility.safeDoubleValue(extraAmt.getText().toString().trim());
        }
        Double total = paymentSelection + extraSelection;
        // Formatted with Locale.US so the decimal separator is a point and there is no "$" prefix;
        // this text is later reused as the amount in the confirm dialog, the authorization
        // request, the payment header and the confirmation bundle.
        totalAmt.setText(String.format(Locale.US, "%.2f", total));
    }


    private void openDatabases() {
        openARDb = new OpenARDb(OpenARPaymentReviewActivity.this);
        openARDb.open();
        openARTempDb = new OpenARTempDb(OpenARPaymentReviewActivity.this);
        openARTempDb.open();
        openARPaymentHeaderDb = new OpenARPaymentHeaderDb(OpenARPaymentReviewActivity.this);
        openARPaymentHeaderDb.open();
    }

    private void closeDatabases() {
        // The null checks skip helpers that openDatabases never created.
        if (openARDb != null) {openARDb.close();}
        if (openARTempDb != null) {openARTempDb.close();}
        if (openARPaymentHeaderDb != null) {openARPaymentHeaderDb.close();}
    }

    private void displayPaymentType() {
        // The adapter is built over paymentDescArray, so spinner positions match indexes into
        // paymentTypeArray.
        ArrayAdapter<String> payTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, paymentDescArray);
        payTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardTypeSpinner.setAdapter(payTypeAdapter);
    }

    private void displayExpiryYearAndMonth() {
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearArray);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, monthArray);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Shows only the input layout for the chosen method and records that choice; any other id
        // leaves the layouts and selectedPayment unchanged.
        if (checkedId == R.id.creditCardRadio) {
            creditCardLayout.setVisibility(View.VISIBLE);
            checkLayout.setVisibility(View.GONE);
            cashLayout.setVisibility(View.GONE);
            selectedPayment = "CCard";
        } else if (checkedId == R.id.checkRadio) {
            creditCardLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.VISIBLE);
            cashLayout.setVisibility(View.GONE);
            selectedPayment = "Check";
        } else if (checkedId == R.id.cashRadio) {
            creditCardLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);
            cashLayout.setVisibility(View.VISIBLE);
            selectedPayment = "Cash";
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.submitBtn) {
            // Validation runs only when no request is pending; Yes in the dialog continues to
            // submitConfirmAction, and Cancel just closes the dialog with nothing submitted.
            if (!waitForResponse && submitPaymentValidation()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Payment in the amount of " +
                        totalAmt.getText().toString().trim() + " will be paid using " +
                        selectedPayment + ". Please confirm?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitConfirmAction();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else if (viewId == R.id.viewDetailBtn) {
            // The result of the details screen is ignored in onActivityResult, so the amounts
            // shown here are not refreshed when it returns.
            Intent dIntent = new Intent(OpenARPaymentReviewActivity.this, SelectedOpenARActivity.class);
            startActivityForResult(dIntent, SELECTED_OPEN_AR);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    private void submitConfirmAction() {
        // Card payments are only authorized at this point and are recorded later by the receiver;
        // check and cash payments are recorded immediately.
        if (selectedPayment.equalsIgnoreCase("CCard")) {
            sendCreditCardAuthorizationRequest();
        } else {
            submitPayment();
        }
    }

    private boolean submitPaymentValidation() {
        // The total is worked out again from the database and the field with safeDoubleValue
        // rather than read from totalAmt.
        String paymentTotal = openARDb.getPaymentTotal(myAccount);
        String extraAmount = extraAmt.getText().toString().trim();
        double extraSelection = 0.00;
        if (!extraAmount.isEmpty()) {
            extraSelection = S2kUtility.safeDoubleValue(extraAmt.getText().toString().trim());
        }
        double paymentSelection = S2kUtility.safeDoubleValue(paymentTotal);
        double total = paymentSelection + extraSelection;
        Log.v(LOG_TAG, "totalAmt = " + total);
        boolean result = false;
        StringBuilder message = new StringBuilder();
        // The checks stop at the first failure: a total of 0 or less, as with a negative extra
        // amount, is rejected before any field is looked at, and cash has no required field. The
        // message of the failed check is shown in an error alert.
        if (total <= 0.00) {
            message.append("Your total amount is 0");
        } else if (selectedPayment.equalsIgnoreCase("CCard")) {
            int cardTypeIndex = cardTypeSpinner.getSelectedItemPosition();
            if (cardTypeIndex == 0) {
                message.append("Please select card type.");
            } else if (cardNumber.getText().toString().trim().isEmpty()) {
                message.append("Please input card number.");
            } else if (securityCode.getText().toString().trim().isEmpty()) {
                message.append("Please input security code.");
            } else {
                result = true;
            }
        } else if (selectedPayment.equalsIgnoreCase("Check")) {
            if (checkNo.getText().toString().trim().isEmpty()) {
                message.append("Please input check number.");
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        if (!result) {
            S2kUtility.getErrorAlert(OpenARPaymentReviewActivity.this, message.toString());
        }
        return result;
    }

    private void sendCreditCardAuthorizationRequest() {
        int cardTypeIndex = cardTypeSpinner.getSelectedItemPosition();
        // Validation has already rejected position 0, so the index points at a real payment type.
        String cardType = paymentTypeArray.get(cardTypeIndex).getPayType();
        String cardNo = cardNumber.getText().toString().trim();
        // A timestamp down to milliseconds plus the zone offset serves as the batch id, which
        // later links the authorization to the stored payment header.
        batchId = S2kUtility.generateTimeWithInputFormat("yyyyMMdd.HH:mm:ss.SSSZ");
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "CreditCardAuthorization");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", myAccount.getCompany());
        intent.putExtra("customerId", myAccount.getCustomer());
        intent.putExtra("name", myAccount.getCname());
        intent.putExtra("address", myAccount.getCaddress1());
        intent.putExtra("zip", myAccount.getCzip());
        intent.putExtra("sale", "s");
        intent.putExtra("paymentType", cardType);
        intent.putExtra("cardNumber", cardNo);
        // The expiry is sent as year followed by month, while submitPayment stores month followed
        // by year.
        intent.putExtra("expiryDate", yearSpinner.getSelectedItem().toString() + monthSpinner.getSelectedItem().toString());
        intent.putExtra("cvv2", securityCode.getText().toString().trim());
        intent.putExtra("swipeData", "");
        intent.putExtra("amount", totalAmt.getText().toString().trim());
        intent.putExtra("cartId", batchId);
        // The service reply arrives later as a broadcast to MyRequestReceiver; the flag set after
        // it blocks repeat submits until then.
        startService(intent);
        showProgressBar("Credit card authorization in progress...");
        waitForResponse = true;
    }

    private void submitPayment() {
        Payment onePayment = new Payment();
        onePayment.setCompany(myAccount.getCompany());
        onePayment.setCustomer(myAccount.getCustomer());
        onePayment.setShipto(myAccount.getShipto());
        onePayment.setUserId(myPre.getUserId());
        // The amount recorded is the displayed total text, that is, the invoice total plus any
        // extra amount.
        onePayment.setPaymentTotal(totalAmt.getText().toString().trim());
        if (selectedPayment.equalsIgnoreCase("CCard")) {
            onePayment.setPaymentType("CCard");
            int cardTypeIndex = cardTypeSpinner.getSelectedItemPosition();
            onePayment.setCardType(paymentTypeArray.get(cardTypeIndex).getPayType());
            onePayment.setCardNumber(cardNumber.getText().toString().trim());
            // Only the card type, number and expiry are stored here; the security code is not set
            // on the Payment.
            onePayment.setExpiryDate(monthSpinner.getSelectedItem().toString() + yearSpinner.getSelectedItem().toString());
        } else if (selectedPayment.equalsIgnoreCase("Check")) {
            onePayment.setPaymentType(selectedPayment);
            onePayment.setCheckNumber(checkNo.getText().toString().trim());
        } else if (selectedPayment.equalsIgnoreCase("Cash")) {
            onePayment.setPaymentType(selectedPayment);
            // For cash, the reference number is stored in the check number field.
            onePayment.setCheckNumber(refNo.getText().toString().trim());
        }
        Gson gson = new Gson();
        ArrayList<OpenAR> detailInformation = openARDb.getDetails(myAccount);
        // The selected invoice details for the account are serialized to JSON with Gson and kept
        // on the payment as a string.
        onePayment.setDetailInformation((gson.toJson(detailInformation)).trim());
        if (selectedPayment.equalsIgnoreCase("CCard")) {
            onePayment.setBatchId(batchId);
            // The flag passed is true only for card payments, which also carry the batch id used
            // in their authorization.
            openARPaymentHeaderDb.submitPayment(onePayment, true);
        } else {
            openARPaymentHeaderDb.submitPayment(onePayment, false);
        }
        // Runs after the header is stored and before the send is started; the progress dialog then
        // stays up until the receiver gets a response.
        openARDb.updateInvoices(detailInformation);
        sendOpenARPayment();
        waitForResponse = true;
        showProgressBar("Please wait while we submit your payment ...");
    }

    private void sendOpenARPayment() {
        S2kUtility.sendPaymentsNow(OpenARPaymentReviewActivity.this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit of the extra amount recomputes and redisplays the total.
        displayPaymentInformation();
    }

    public class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Authorization and payment sync replies share one action, and the requestType extra
            // picks the branch; any other type is ignored.
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
            // The flag is cleared and the dialog hidden before parsing, so even a reply that fails
            // to parse lets the user submit again.
            waitForResponse = false;
            dismissProgressBar();
            try {
                JSONObject jObject = new JSONObject(response);
                if (requestType.equalsIgnoreCase("CreditCardAuthorization")) {
                    // A non-null "message" means the authorization failed, so it is shown and
                    // nothing is recorded; without one the payment is stored and sent.
                    if (!jObject.isNull("message")) {
                        String message = jObject.getString("message");
                        S2kUtility.getErrorAlert(OpenARPaymentReviewActivity.this, message);
                    } else {
                        submitPayment();
                    }
                } else if (requestType.equalsIgnoreCase("SyncPayments")) {
                    // A missing "success" key throws JSONException, which the catch below only
                    // prints.
                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        // MyWebService has already marked the returned payments sent and removed
                        // them from the temp table.
                        // The confirmation screen opens only after a successful sync.
                        gotoPaymentConfirmActivity();
                    } else {
                        S2kUtility.getErrorAlert(OpenARPaymentReviewActivity.this, "Sync openAR payments failed, please try again later");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void cleanCreditCardFields() {
        // Only the card number and security code are cleared; the card type and expiry selections
        // are kept.
        cardNumber.setText("");
        securityCode.setText("");
    }

    private void showProgressBar(String message) {
        // The dialog is created once; later calls show the same instance again with the new message.
        if (progressDialog == null) {
            // Indeterminate, since no progress amount is known while waiting for a broadcast.
            progressDialog = ProgressDialog.show(this,
                    "Please Wait", //title
                    message, //message
                    true //indeterminate
            );
        } else {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    private void dismissProgressBar() {
        // Also safe to call when nothing is showing, as it checks the dialog exists and is visible
        // first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void gotoPaymentConfirmActivity() {
        Intent intent = new Intent(OpenARPaymentReviewActivity.this, PaymentConfirmActivity.class);
        Bundle bundle = new Bundle();
        // The amount passed on is parsed from the same total text shown in the confirmation
        // dialog.
        bundle.putDouble("totalPayment", S2kUtility.safeDoubleValue(totalAmt.getText().toString().trim()));
        bundle.putString("paymentType", selectedPayment);
        intent.putExtras(bundle);
        if (selectedPayment.equalsIgnoreCase("CCard")) {
            cleanCreditCardFields();
        }
        // The result comes back to onActivityResult under PAYMENT_CONFIRM.
        startActivityForResult(intent, PAYMENT_CONFIRM);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the details screen are ignored; a RESULT_OK from the confirmation screen
        // closes this one, and any other result leaves it open.
        if (requestCode == SELECTED_OPEN_AR) {

        } else if (requestCode == PAYMENT_CONFIRM) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }
}
