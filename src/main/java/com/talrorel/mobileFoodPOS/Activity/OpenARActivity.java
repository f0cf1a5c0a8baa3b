/*
 * Shows the current account's open invoices, which are read from OpenARDb and refreshed from the
 * server through a SyncOpenAR request to MyWebService. The list is redrawn when the broadcast
 * reply arrives, and the receiver is registered in onCreate before either request is started.
 * Every pick, whether from the row checkbox or the amount dialog, goes through selectInvoice.
 * selectInvoice writes the amount to OpenARDb, stages or removes it in OpenARTempDb, and then
 * reloads the list and total from the database. The activity and the adapter share openARList, and
 * each row's checkbox carries its position back to onClick in its tag.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OpenAR;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OpenARDb;
import com.talrorel.mobileFoodPOS.Utility.OpenARTempDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lists the current account's open invoices. Checking a row pays its whole due amount and a row
 * tap sets the amount to pay. Each pick is written to OpenAR.selectedAmount and staged in
 * OpenARTemp, so a later SyncOpenAR keeps it. Continue opens the payment review.
 */
public class OpenARActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for the payment review; onActivityResult refreshes on it whatever result code
     * the review returns.
     */
    private static final int PAYMENT_REVIEW = 1;

    private MyPreferences myPre;
    private Account myAccount;
    private OpenARDb openARDb;
    private OpenARTempDb openARTempDb;
    private DecimalFormat df;

    private TextView statusMsg;
    private TextView totalAmt;
    private ListView listView;
    private Button continueBtn;
    /**
     * The adapter holds this same list, so displayOpenAR clears and refills it in place rather
     * than replacing it.
     */
    private ArrayList<OpenAR> openARList = new ArrayList<>();
    private OpenARAdapter adapter;

    private MyRequestReceiver myReceiver;
    /**
     * Action of the broadcast that MyWebService replies with; it is read from resources in
     * onCreate.
     */
    private String PROCESS_RESPONSE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_ar);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The receiver is set up before the two requests at the end of onCreate are started, so
        // their replies find it listening.
        PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);
        IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // From Android 13 a runtime receiver must say whether it is exported; not exported limits
        // it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, intentFilter);
        }

        myPre = new MyPreferences(this);
        df = myPre.getPriceFormat();
        myAccount = myPre.getAccount();
        // The databases are opened before any reply can arrive, because the receiver's
        // displayOpenAR reads openARDb.
        openDatabases();
        viewSetup();

        // The list stays empty until this reply is handled; displayOpenAR runs only from the
        // receiver, from selectInvoice and after the payment review.
        sendSyncOpenARRequest();
        // The card types of the payment screens come only from this reply.
        sendGetPaymentTypesRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabases();
        // Pairs with the registration in onCreate.
        unregisterReceiver(myReceiver);
    }

    private void openDatabases() {
        openARDb = new OpenARDb(this);
        openARDb.open();
        openARTempDb = new OpenARTempDb(this);
        openARTempDb.open();
    }

    private void closeDatabases() {
        // Each close is guarded, so onDestroy does not fail on a database that was never created.
        if (openARDb != null) {openARDb.close();}
        if (openARTempDb != null) {openARTempDb.close();}
    }

    private void viewSetup() {
        statusMsg = (TextView) findViewById(R.id.statusMsg);
        totalAmt = (TextView) findViewById(R.id.totalAmt);
        listView = (ListView) findViewById(R.id.listView);
        continueBtn = (Button) findViewById(R.id.continueBtn);

        adapter = new OpenARAdapter(this, openARList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        continueBtn.setOnClickListener(this);
    }

    private void sendSyncOpenARRequest() {
        statusMsg.setText("Loading...");
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "SyncOpenAR");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", myAccount.getCompany().trim());
        intent.putExtra("customerId", myAccount.getCustomer().trim());
        startService(intent);
    }

    private void sendGetPaymentTypesRequest() {
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "GetPaymentTypes");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", myAccount.getCompany().trim());
        startService(intent);
    }

    /**
     * Reloads from the database rather than reusing the objects in memory, so amounts saved by
     * payNow are shown. The status text changes only when the list is empty; otherwise it keeps
     * the "Updated:" text.
     */
    private void displayOpenAR() {
        openARList.clear();
        openARList.addAll(openARDb.getOpenARList(myAccount));
        adapter.notifyDataSetChanged();
        if (openARList.isEmpty()) {
            statusMsg.setText("Currently there are no open invoices!");
        }
        totalAmt.setText("Total to pay: $" + openARDb.getPaymentTotal(myAccount));
    }

    /**
     * A zero amount clears the pick; any other amount is selected and staged.
     */
    private void selectInvoice(OpenAR openAR, double amount) {
        // The amount goes on the object, payNow saves it, the temp table is updated, and the
        // screen is reloaded from the saved state.
        openAR.setCurrentAmount(amount);
        openARDb.payNow(openAR);
        // This is an exact comparison, so only an amount of exactly zero removes the staged row.
        if (amount != 0) {
            openARTempDb.submitOpenARPayment(openAR);
        } else {
            openARTempDb.deleteOpenARPayment(openAR);
        }
        displayOpenAR();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.continueBtn) {
            Intent intent = new Intent(this, OpenARPaymentReviewActivity.class);
            startActivityForResult(intent, PAYMENT_REVIEW);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.selectBox) {
            // The tag is the row position that getView stores as an Integer, which unboxes here.
            OpenAR openAR = openARList.get((int) v.getTag());
            // For example, checking a row with 125.40 due selects 125.40, and unchecking it passes
            // 0, which deletes the staged payment.
            selectInvoice(openAR, ((CheckBox) v).isChecked() ? openAR.getDueAmount() : 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final OpenAR openAR = openARList.get(position);
        final EditText amountEdit = new EditText(this);
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The dialog opens with the current pick, or with the full due amount when nothing is
        // picked. For example, with 80 due and 30 picked it shows 30, and with nothing picked it
        // shows 80.
        double amount = openAR.getCurrentAmount() != 0 ? openAR.getCurrentAmount() : openAR.getDueAmount();
        amountEdit.setText(df.format(amount));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Amount to pay on invoice " + openAR.getInv().trim())
                .setView(amountEdit)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        double amount = S2kUtility.safeDoubleValue(amountEdit.getText().toString().trim());
                        // No more than the due amount is selected, as on a later SyncOpenAR.
                        if (amount > openAR.getDueAmount()) {
                            // For example, 75 typed against 50 due selects 50.
                            amount = openAR.getDueAmount();
                        }
                        selectInvoice(openAR, amount);
                    }
                })
                .setNegativeButton("Cancel", null);
        // Cancel leaves the pick and both tables unchanged.
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYMENT_REVIEW) {
            // A submitted payment has moved the paid amounts and cleared the picks.
            displayOpenAR();
        }
    }

    public class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
            // Only SyncOpenAR replies are handled here; the GetPaymentTypes reply is passed over.
            if (requestType.equalsIgnoreCase("SyncOpenAR")) {
                // A reply counts as success only when its trimmed text is "true", ignoring case;
                // anything else shows the failure message.
                if (response.trim().equalsIgnoreCase("true")) {
                    statusMsg.setText("Updated: " + S2kUtility.generateTimeWithInputFormat("MMM d, yyyy hh:mm aaa"));
                    displayOpenAR();
                } else {
                    statusMsg.setText("Search failed, try again later");
                }
            }
        }
    }

    private class OpenARAdapter extends ArrayAdapter<OpenAR> {

        public OpenARAdapter(Context context, ArrayList<OpenAR> list) {
            super(context, R.layout.open_ar_row, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Rows are recycled, so every field, the checkbox state and the tag are set on
                // each call to avoid stale data from a reused view.
                view = getLayoutInflater().inflate(R.layout.open_ar_row, parent, false);
            }
            OpenAR openAR = getItem(position);
            ((TextView) view.findViewById(R.id.invNo)).setText(openAR.getInv());
            ((TextView) view.findViewById(R.id.invDate)).setText(
                    S2kUtility.convertDateWithFormat(openAR.getInvDate(), "yyyyMMdd", "E, MMM d, yyyy"));
            ((TextView) view.findViewById(R.id.poNumber)).setText(openAR.getCuspo());
            ((TextView) view.findViewById(R.id.dueAmt)).setText("Due $" + df.format(openAR.getDueAmount()));
            ((TextView) view.findViewById(R.id.payAmt)).setText("Pay $" + df.format(openAR.getCurrentAmount()));
            CheckBox selectBox = (CheckBox) view.findViewById(R.id.selectBox);
            // Any nonzero pick checks the box, including a partial amount set in the dialog.
            selectBox.setChecked(openAR.getCurrentAmount() != 0);
            selectBox.setTag(position);
            // Box clicks go to the activity's onClick selectBox branch rather than to onItemClick.
            selectBox.setOnClickListener(OpenARActivity.this);
            return view;
        }
    }
}
