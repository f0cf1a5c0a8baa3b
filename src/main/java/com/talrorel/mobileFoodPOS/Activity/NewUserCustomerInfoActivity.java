/*
 * Collects a new user's customer number, invoice number, invoice total and company, then sends a
 * "ProfileRegistrationCreate" request to MyWebService. userId, password and name arrive as intent
 * extras. They go into that request, or through the "click here" link to
 * NewUserMissingCustomerInfoActivity. Service replies come back as broadcasts on the action from
 * R.string.serviceResponse. MyRequestReceiver catches them; it is registered in onCreate and
 * unregistered in onDestroy. A successful registration, or RESULT_OK from the missing-info screen,
 * closes this screen with RESULT_OK for its caller.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserCustomerInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener{

    /**
     * Broadcast action that the receiver filters on; it is loaded from resources in onCreate.
     */
    private String PROCESS_RESPONSE = "";
    private MyPreferences myPre;

    private Button          registerBtn;
    private TextView        clickHereText;

    private String          password;
    private EditText        customerNo;


    private String          userId;
    private String          name;
    private EditText        invoiceNo;
    private EditText        invoiceTotal;
    private TextView        companyText;
    private Spinner       	companySpinner;
    private String              company;


    /**
     * Parallel lists: index i of companyDescArray is shown in the spinner and index i of
     * companyCodeArray is the code sent, so both must be filled in the same order.
     */
    private ArrayList<String> companyDescArray= new ArrayList<String>();
    private ArrayList<String> companyCodeArray= new ArrayList<String>();

    private MyRequestReceiver myReceiver;

    /**
     * Request code for the missing-info screen, matched again in onActivityResult.
     */
    private static int NEW_USER_MISSING_CUSTOMER_INFO=1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_customer_info);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Customer Info");

        // The action must be read before the IntentFilter below is built from it.
        PROCESS_RESPONSE = this.getResources().getString(R.string.serviceResponse);

        IntentFilter iFilter = new IntentFilter(PROCESS_RESPONSE);
        iFilter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // This register call is paired with unregisterReceiver in onDestroy.
        registerReceiver(myReceiver, iFilter);

        myPre = new MyPreferences(this);

        // The starting intent is expected to carry userId, password and name extras.
        Bundle intentParam = getIntent().getExtras();
        userId = intentParam.getString("userId");
        password = intentParam.getString("password");
        name=intentParam.getString("name");
        viewSetup();

        // Default to the first company in the list
        company="301";

        // setupCompanyArray must run first, because displayCompanyList builds the spinner adapter
        // from companyDescArray.
        setupCompanyArray();
        displayCompanyList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(myReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Code "301" sits at index 0, matching the default company set in onCreate and the spinner's
     * first entry.
     */
    private void setupCompanyArray(){
        companyCodeArray.add("301");
        companyCodeArray.add("1");

        companyDescArray.add("ABC Stationery");
        companyDescArray.add("Example Corporation");

    }

    private void viewSetup(){
        customerNo = (EditText) findViewById(R.id.customerNo);
        invoiceNo= (EditText)findViewById(R.id.invNo);
        invoiceTotal= (EditText)findViewById(R.id.invTotal);
        companyText= (TextView)findViewById(R.id.companyText);

        companySpinner=(Spinner)findViewById(R.id.company);
        registerBtn = (Button) findViewById(R.id.registerBtn);
        clickHereText= (TextView)findViewById(R.id.clickHere);

        registerBtn.setOnClickListener(this);
        clickHereText.setOnClickListener(this);
    }

    // *********************************************************************************************************************
    // Onclick listener
    // *********************************************************************************************************************
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.registerBtn:
                // The request is sent only when all three fields hold non-blank text; otherwise
                // the click does nothing visible.
                if(!emptyFieldCheck()){
                    sendProfileRegisterRequest();
                }

                break;

            case R.id.clickHere:
                goToMissingCustomerInfoActivity();
                break;
        }
    }


    private void goToMissingCustomerInfoActivity(){
        // Forwards the same credentials, and the result comes back through onActivityResult under
        // NEW_USER_MISSING_CUSTOMER_INFO.
        Intent intent = new Intent(this, NewUserMissingCustomerInfoActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("password", password);
        intent.putExtra("name",name);
        startActivityForResult(intent, NEW_USER_MISSING_CUSTOMER_INFO);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void displayCompanyList() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, companyDescArray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        companySpinner.setAdapter(dataAdapter);

        // Spinner selections update company through onItemSelected.
        companySpinner.setOnItemSelectedListener(this);

    }

    /**
     * Returns true if any of the three fields is empty after trimming, so "  " counts as empty.
     */
    private boolean emptyFieldCheck(){
        if(customerNo.getText().toString().trim().isEmpty() || invoiceNo.getText().toString().trim().isEmpty()||invoiceTotal.getText().toString().trim().isEmpty()){
            return true;
        }else{
            return false;
        }
    }

    private void sendProfileRegisterRequest(){
        // The receiver accepts a reply only if its requestType matches the one set here.
        Intent serviceRequest = new Intent(this, MyWebService.class);

        serviceRequest.putExtra("requestType","ProfileRegistrationCreate");
        serviceRequest.putExtra("requestURL", myPre.getServiceUrl());
        serviceRequest.putExtra("sessionId", myPre.getSessionId());

        serviceRequest.putExtra("userId", userId);
        serviceRequest.putExtra("password",password);
        serviceRequest.putExtra("userName", name);
        // userId is sent again as the email value.
        serviceRequest.putExtra("email", userId);
        serviceRequest.putExtra("account", customerNo.getText().toString().trim());
        serviceRequest.putExtra("invoiceNo", invoiceNo.getText().toString().trim());
        serviceRequest.putExtra("invoiceTotal", invoiceTotal.getText().toString().trim());
        // company holds the code for the spinner selection, or "301" before any selection.
        serviceRequest.putExtra("company", company);

        startService(serviceRequest);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position indexes the code list, e.g. position 1 ("Example Corporation")
        // gives "1".
        company=companyCodeArray.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The missing-info screen listens on the same broadcast action, so while both are alive each
     * reply reaches both, and the requestType check separates them.
     */
    public class MyRequestReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            JSONObject      json;
            String          requestType;
            String          result;

            requestType = intent.getStringExtra("requestType");
            result      = intent.getStringExtra("response");

            if(requestType.equalsIgnoreCase("ProfileRegistrationCreate")){
                try {
                    // A response that is not a JSON object throws JSONException and shows the
                    // generic server error alert.
                    json = new JSONObject(result);

                    // A missing "success" or "message" key throws JSONException, which shows a
                    // server error alert.
                    if(json.getBoolean("success")){
                        goBackToLoginScreen();
                    }else{
                        // On failure the server's own message is shown and the screen stays open
                        // so the user can retry.
                        String message = json.getString("message");
                        AlertDialog.Builder alert = new AlertDialog.Builder(NewUserCustomerInfoActivity.this);
                        alert.setMessage(message);
                        alert.setPositiveButton("Ok",null);
                        alert.create().show();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    AlertDialog.Builder alert = new AlertDialog.Builder(NewUserCustomerInfoActivity.this);
                    alert.setMessage("Server error, please try again later");
                    alert.setPositiveButton("Ok",null);
                    alert.create().show();
                }
            }
        }

        /**
         * RESULT_OK tells the caller that registration is done.
         */
        private void goBackToLoginScreen(){
            Intent returnIntent = new Intent();
            NewUserCustomerInfoActivity.this.setResult(Activity.RESULT_OK, returnIntent);
            NewUserCustomerInfoActivity.this.finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the missing-info screen closes this one, passing its data on; going
        // back from there leaves this screen open.
        if (requestCode == NEW_USER_MISSING_CUSTOMER_INFO && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK,data);
            finish();
        }
    }
}
