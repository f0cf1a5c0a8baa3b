/*
 * Shows one account note read-only, or a blank editable note when the "newNoteFlag" extra is true.
 * A new note is written to the local AccountNoteDb, and then S2kUtility.sendUpdateAccountNotes is
 * called. The screen closes with RESULT_OK only when a broadcast for "UpdateAccountNotes" answers
 * "true". The database is open from onCreate to onDestroy. The receiver is registered from onStart
 * to onStop.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talrorel.mobileFoodPOS.Object.AccountNote;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.AccountNoteDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

public class AccountNotesDetailActivity extends BaseActivity {
    private static final String LOG_TAG = "AccountNotesDetail";
    /**
     * Set once a save has been sent and cleared by the next broadcast of any kind; while it is
     * set, saveNote returns without writing a second copy.
     */
    private boolean waitForResponse = false;
    /**
     * Read from a string resource in onStart; only broadcasts whose action equals this string
     * reach the receiver.
     */
    private String PROCESS_RESPONSE = "";

    private MyRequestReceiver myReceiver;
    private AccountNoteDb myAccountNoteDb;
    private MyPreferences myPre;

    private TextView comment;
    private TextView time;
    private TextView date;

    private String company;
    private String customer;
    private String customerName;
    /**
     * Stays null when a new note is being added or when the JSON extra fails to parse.
     */
    private AccountNote accountNote = null;
    private boolean newNoteFlag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_notes_detail);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        myPre = new MyPreferences(getBaseContext());
        Bundle bundle = getIntent().getExtras();
        // Defaults to false, so an intent without the flag opens the view-only mode and relies on
        // "accountNoteJson".
        newNoteFlag = bundle.getBoolean("newNoteFlag",false);
        company = bundle.getString("company");
        customer = bundle.getString("customer");
        customerName = bundle.getString("customerName");
        if(!newNoteFlag) {
            String jsonData = bundle.getString("accountNoteJson");
            try{
                Gson gson = new Gson();
                // Gson fills AccountNote fields by matching JSON field names.
                accountNote = gson.fromJson(jsonData,AccountNote.class);
            }catch(JsonSyntaxException e){
                e.printStackTrace();
            }
        }
        // The order matters: displayNoteInfo writes into the views, so viewSetup must bind them
        // first.
        openDatabase();
        viewSetup();
        displayNoteInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // From API 33 a runtime-registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        // Paired with onStart, so a response that arrives while the screen is stopped is not
        // delivered here.
        unregisterReceiver(myReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        closeDatabase();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_notes_detail, menu);
        MenuItem saveItem = menu.findItem(R.id.save);
        // The save action is shown only when adding a note; existing notes cannot be edited.
        saveItem.setVisible(newNoteFlag);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
            return true;
        }
        if (id == R.id.save) {
            // Trimming makes input of only spaces count as empty, which shows the error alert
            // instead of saving.
            String commentText = comment.getText().toString().trim();
            if(commentText.isEmpty()){
                S2kUtility.getErrorAlert(this,"Please Enter Your Note");
            }else{
                saveNote(commentText);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openDatabase(){
        myAccountNoteDb = new AccountNoteDb(getBaseContext());
        myAccountNoteDb.open();
    }
    private void closeDatabase(){
        if(myAccountNoteDb!=null){
            myAccountNoteDb.close();
        }
    }
    private void viewSetup(){
        comment = (TextView) findViewById(R.id.comment);
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
    }

    private void displayNoteInfo(){
       if(newNoteFlag){
           setTitle("Add Notes");
           date.setVisibility(View.INVISIBLE);
           time.setVisibility(View.INVISIBLE);
           comment.setEnabled(true);

       }else{
           setTitle("Notes Detail");
           date.setVisibility(View.VISIBLE);
           time.setVisibility(View.VISIBLE);
           comment.setEnabled(false);
           comment.setText(accountNote.getComment());
           // The stored date is parsed as yyyyMMdd digits and shown as weekday, month name, day
           // and year; the time below is parsed as HHmmss and shown as 12-hour time with an AM/PM
           // marker.
           date.setText(S2kUtility.convertDateWithFormat(accountNote.getDate(),"yyyyMMdd","EEEE, MMM d, yyyy"));
           time.setText(S2kUtility.convertDateWithFormat(accountNote.getTime(),"HHmmss","hh:mm aaa"));
       }
    }

    private void saveNote(String comment){
        // Blocks repeated taps on save while an update is still outstanding.
        if(waitForResponse){
            return;
        }
        AccountNote accountNote = new AccountNote();
        accountNote.setComment(comment);
        accountNote.setStatus("A");
        accountNote.setCompany(company);
        accountNote.setCustomer(customer);
        accountNote.setUser(myPre.getUserId());
        // These are the same formats that displayNoteInfo parses when the note is shown later.
        accountNote.setDate(S2kUtility.getCurrentTimeWithFormat("yyyyMMdd"));
        accountNote.setTime(S2kUtility.getCurrentTimeWithFormat("HHmmss"));
        accountNote.setRecordType("CS");
        // The note is stored locally before the update call; that call receives only the service
        // URL and session id from preferences.
        myAccountNoteDb.addAccountNote(accountNote);

        S2kUtility.sendUpdateAccountNotes(this,myPre.getServiceUrl(),myPre.getSessionId());
        waitForResponse = true;
    }

    private void finishActivity(){
        Intent resultIntent = new Intent();
        // The caller receives RESULT_OK with an empty intent, which signals that a note was added.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private class MyRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
            // This is cleared before the type and response are checked, so a failed or unrelated
            // reply still lets the user tap save again.
            waitForResponse = false;

            //process results from webService
            if(requestType.trim().equalsIgnoreCase("UpdateAccountNotes")){
                // Only a trimmed, case-insensitive "true" closes the screen; any other reply
                // leaves the typed note in place.
                if(response.trim().equalsIgnoreCase("true")){
                    finishActivity();
                }
            }
        }
    }
}
