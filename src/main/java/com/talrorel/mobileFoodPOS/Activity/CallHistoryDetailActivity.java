/*
 * Shows one call-history entry as read-only text. onCreate parses the JSON passed by the
 * call-history list under callHistoryJson into a CallHistory, opens the follow-up reason database,
 * finds the text views and fills them. The reason code is turned into its description through that
 * database, which stays open until onDestroy closes it.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talrorel.mobileFoodPOS.Object.CallHistory;
import com.talrorel.mobileFoodPOS.Object.CallHistoryDescription;
import com.talrorel.mobileFoodPOS.Object.FollowUpReason;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.FollowUpReasonDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

public class CallHistoryDetailActivity extends BaseActivity {
    private static final String LOG_TAG = "CallHistoryDetail";
    private CallHistory callHistory;
    private TextView accountName;
    private TextView entryType;
    private TextView contact;
    private TextView name;
    private TextView phone;
    private TextView email;
    private TextView priority;
    private TextView relatedTo;
    private TextView privateEntry;
    private TextView startDate;
    private TextView dueDate;
    private TextView reason;
    private TextView assignTo;
    private TextView subjectDesc;
    private TextView desc;
    private FollowUpReasonDb myFollowUpReasonDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_history_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // If the extra is missing, the empty default is parsed; if Gson throws a syntax error,
        // callHistory stays null, and displayDetail then dereferences it, so the caller must pass
        // valid JSON.
        String jsonStr = extras.getString("callHistoryJson", "");
        try {
            callHistory = new Gson().fromJson(jsonStr, CallHistory.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // The database must be open before displayDetail runs, because the reason lookup queries
        // it.
        openDatabases();
        viewSetup();

        displayDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabases();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.call_history_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDatabases() {
        myFollowUpReasonDb = new FollowUpReasonDb(getBaseContext());
        myFollowUpReasonDb.open();
    }

    private void closeDatabases() {
        if( myFollowUpReasonDb!=null){
            myFollowUpReasonDb.close();
        }
    }

    private void viewSetup() {
        accountName = (TextView) findViewById(R.id.accountName);
        entryType = (TextView) findViewById(R.id.entryType);
        contact = (TextView) findViewById(R.id.contact);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        email = (TextView) findViewById(R.id.email);
        priority = (TextView) findViewById(R.id.priority);
        relatedTo = (TextView) findViewById(R.id.relatedTo);
        privateEntry = (TextView) findViewById(R.id.privateEntry);
        startDate = (TextView) findViewById(R.id.startDate);
        dueDate = (TextView) findViewById(R.id.dueDate);
        reason = (TextView) findViewById(R.id.reason);
        assignTo = (TextView) findViewById(R.id.assignedTo);
        subjectDesc = (TextView) findViewById(R.id.subjectDesc);
        desc = (TextView) findViewById(R.id.description);
    }

    private void displayDetail() {
        accountName.setText(callHistory.getAccountName());
        entryType.setText(callHistory.getEntryTypeDesc());
        contact.setText(callHistory.getContact());
        name.setText(callHistory.getEnteredByName());
        phone.setText(callHistory.getPhone());
        email.setText(callHistory.getEmail());
        priority.setText(callHistory.getPriorityDesc());
        relatedTo.setText(callHistory.getRelatedToDesc());
        // "Y" in any letter case shows YES and every other value shows NO; getPrivateNote must not
        // return null.
        privateEntry.setText(callHistory.getPrivateNote().equalsIgnoreCase("Y")?"YES":"NO");
        startDate.setText(S2kUtility.convertDateWithFormat(callHistory.getEventDate(), "yyyyMMdd", "E, MMM dd, yyyy"));
        // An end date of "0" is shown as blank, and any other value is formatted the same way as
        // the start date.
        if( callHistory.getEventEndDate().equalsIgnoreCase("0")) {
            dueDate.setText("");
        } else {
            dueDate.setText(S2kUtility.convertDateWithFormat(callHistory.getEventEndDate(), "yyyyMMdd", "E, MMM dd, yyyy"));
        }
        // The company number is turned into text for the lookup; the result is dereferenced, so
        // the reason code must exist in the database for that company.
        FollowUpReason followUpReason = myFollowUpReasonDb.getFollowUpReasonFromCode(String.valueOf(callHistory.getCompany()), callHistory.getReason());
        reason.setText(followUpReason.getDescription());
        assignTo.setText(callHistory.getAssignedToName());
        subjectDesc.setText(callHistory.getSubject());

        CallHistoryDescription callHistoryDescription = callHistory.getDescription();
        desc.setText(getDescriptionString(callHistoryDescription));
    }

    /**
     * Returns the notes text only; joining it to "" turns null notes into the literal text null.
     */
    private String getDescriptionString(CallHistoryDescription description) {
        String str = "";
        str = str + description.getNotes();
        return str;
    }
}
