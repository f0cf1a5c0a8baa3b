/*
 * Collects a name, address and phone for a new user without customer details and sends them to
 * MyWebService as a "ProfileCustomerInfo" request. userId, password and name come in as extras
 * from NewUserCustomerInfoActivity, which passes this screen's RESULT_OK on to its own caller.
 * Replies arrive as broadcasts on the R.string.serviceResponse action. MyRequestReceiver catches
 * them; it is registered in onCreate and unregistered in onDestroy.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserMissingCustomerInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Broadcast action that the receiver filters on; it is loaded from resources in onCreate.
     */
    private String              PROCESS_RESPONSE = "";
    private MyPreferences myPre;
    private MyRequestReceiver   myReceiver;

    // Control view
    private EditText            name;
    private EditText            address;
    private EditText            phone;
    private Button              doneBtn;

    // passed from the previous screen
    private String              userId;
    private String              password;
    private String              userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_missing_customer_info);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        myPre = new MyPreferences(this);

        // The action must be read before the IntentFilter below is built from it.
        PROCESS_RESPONSE = this.getResources().getString(R.string.serviceResponse);

        IntentFilter iFilter = new IntentFilter(PROCESS_RESPONSE);
        iFilter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // This register call is paired with unregisterReceiver in onDestroy.
        registerReceiver(myReceiver, iFilter);

        Bundle intentParam = getIntent().getExtras();
        userId = intentParam.getString("userId");
        password = intentParam.getString("password");
        // The incoming name is stored as userName because the field name holds the EditText.
        userName=intentParam.getString("name");

        viewSetup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Finishing without setResult leaves RESULT_CANCELED, so the previous screen stays
                // open.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(myReceiver);
    }

    private void viewSetup(){
        name    = (EditText) findViewById(R.id.name);
        address = (EditText) findViewById(R.id.addr);
        phone   = (EditText) findViewById(R.id.phone);
        doneBtn = (Button) findViewById(R.id.doneBtn);

        doneBtn.setOnClickListener(this);
    }

    // *********************************************************************************************************************
    // Onclick listener
    // *********************************************************************************************************************
    @Override
    public void onClick(View v) {
        // Only doneBtn has this listener, so any click here is a Done press; nothing is sent while
        // a field is blank.
        if(!emptyFieldCheck()){
            sendCustomerInfoRequest();
        }
    }

    private boolean emptyFieldCheck(){
        // Returns true if any of the three fields is empty after trimming.
        if(name.getText().toString().trim().isEmpty() || address.getText().toString().trim().isEmpty()||phone.getText().toString().trim().isEmpty()){
            return true;
        }else{
            return false;
        }
    }


    private void sendCustomerInfoRequest(){
        Intent serviceRequest = new Intent(this, MyWebService.class);

        // The receiver accepts a reply only if its requestType matches this one.
        serviceRequest.putExtra("requestType","ProfileCustomerInfo");
        serviceRequest.putExtra("requestURL",myPre.getServiceUrl());
        serviceRequest.putExtra("sessionId", myPre.getSessionId());

        serviceRequest.putExtra("userId", userId);
        serviceRequest.putExtra("password",password);
        serviceRequest.putExtra("userName", userName);
        // userId is sent again as the email value.
        serviceRequest.putExtra("email", userId);
        // accountName comes from this screen's field, separate from userName passed in from the
        // previous screen.
        serviceRequest.putExtra("accountName", name.getText().toString().trim());
        serviceRequest.putExtra("accountAddress", address.getText().toString().trim());
        serviceRequest.putExtra("phone", phone.getText().toString().trim());

        startService(serviceRequest);
    }

    public class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            JSONObject      json;
            String          requestType;
            String          result;

            requestType = intent.getStringExtra("requestType");
            result      = intent.getStringExtra("response");

            // The customer-info screen listens on the same action, so this check keeps its replies
            // from being handled here.
            if(requestType.equalsIgnoreCase("ProfileCustomerInfo")){
                try {
                    json = new JSONObject(result);

                    // Even on success, a non-empty message is shown and the screen stays open.
                    // Only an empty message closes it. A missing "message" key counts as empty.
                    if(json.getBoolean("success")){
                        String message=json.optString("message");
                        if(!message.trim().isEmpty()){
                            AlertDialog.Builder alert = new AlertDialog.Builder(NewUserMissingCustomerInfoActivity.this);
                            alert.setMessage(message);
                            alert.setPositiveButton("Ok",null);
                            alert.create().show();
                        }else{
                            goBackToLoginScreen();
                        }

                    }else{
                        // When success is false, any server message is ignored and the generic
                        // text is shown.
                        AlertDialog.Builder alert = new AlertDialog.Builder(NewUserMissingCustomerInfoActivity.this);
                        alert.setMessage("Server error, please try again later");
                        alert.setPositiveButton("Ok",null);
                        alert.create().show();

                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    AlertDialog.Builder alert = new AlertDialog.Builder(NewUserMissingCustomerInfoActivity.this);
                    alert.setMessage("Server error, please try again later");
                    alert.setPositiveButton("Ok",null);
                    alert.create().show();
                }
            }
        }

        /**
         * RESULT_OK reaches NewUserCustomerInfoActivity.onActivityResult, which then closes that
         * screen as well.
         */
        private void goBackToLoginScreen(){
            Intent returnIntent = new Intent();
            NewUserMissingCustomerInfoActivity.this.setResult(Activity.RESULT_OK, returnIntent);
            NewUserMissingCustomerInfoActivity.this.finish();
        }
    }

}
