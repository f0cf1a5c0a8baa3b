/*
 * Lets a user change their password and email, sending both as one UpdateAccountInfo request to
 * the web service and reacting to its broadcast reply. onCreate reads an optional session id from
 * the intent and registers an inner receiver for the service-response action before any request
 * can go out; onDestroy unregisters it. Both the password button and the email button call
 * sendChangePasswordRequest, which sends the current field values, clears the password fields and
 * sets waitForResponse so no further request starts until the receiver clears it. When a session
 * id is passed in, the email section is hidden and that id is sent instead of the stored one.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener{

	private EditText currentPwd, newPwd, confirmPwd, email;
	private TextView errMsg;
    private TextView emailErrMsg;
	private Button submitBtn, emailSubmitBtn;
	private Switch showTextSwitch;
	private ConstraintLayout emailLayout;
	private MyPreferences myPre;

	private MyRequestReceiver myReceiver;
	/**
	 * Set true when a request is sent and cleared by the receiver; while true, neither button
	 * sends another request.
	 */
	private boolean waitForResponse = false;
	/**
	 * Broadcast action read from resources; the receiver only sees broadcasts carrying this
	 * action.
	 */
	private String PROCESS_RESPONSE = "";
	/**
	 * Empty unless passed in; a non-empty value hides the email section and replaces the stored
	 * session id in the request.
	 */
	private String sessionId = "";
	private String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Change User Information");
		myPre = new MyPreferences(this);

		if (getIntent().hasExtra("sessionId")){
			Bundle extra = getIntent().getExtras();
			sessionId = extra.getString("sessionId", "");
		}
		if (getIntent().hasExtra("userId")){
			Bundle extra = getIntent().getExtras();
			userId = extra.getString("userId", "");
		}

		PROCESS_RESPONSE = (this.getBaseContext()).getResources().getString(R.string.serviceResponse);
		IntentFilter myFilter = new IntentFilter(PROCESS_RESPONSE);
		myFilter.addCategory(Intent.CATEGORY_DEFAULT);
		myReceiver = new MyRequestReceiver();
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		this.registerReceiver(myReceiver, myFilter);

		viewSetup();


	}

	//set up the view widgets
	private void viewSetup(){
		currentPwd = (EditText) findViewById(R.id.currentPwdInput);
		newPwd = (EditText) findViewById(R.id.newPwdInput);
		confirmPwd = (EditText) findViewById(R.id.confirmPwdInput);
		email = (EditText) findViewById(R.id.emailInput);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		emailSubmitBtn = (Button) findViewById(R.id.emailSubmitBtn);
		showTextSwitch = (Switch) findViewById(R.id.showTextSwitch);
		errMsg = (TextView) findViewById(R.id.errorMsg);
        emailErrMsg = (TextView) findViewById(R.id.emailErrorMsg);
		submitBtn.setOnClickListener(this);
		emailSubmitBtn.setOnClickListener(this);
		showTextSwitch.setOnCheckedChangeListener(this);
		// Email field is prefilled from preferences, so inputValidation's email check normally
		// passes.
		email.setText(myPre.getEmail().trim());
        emailLayout = findViewById(R.id.emailLayout);
        // A passed-in session id hides the email section.
        if (!sessionId.isEmpty()){
            emailLayout.setVisibility(View.INVISIBLE);
        }
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		this.unregisterReceiver(myReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id){
			// Validation runs on every click and shows its message even while waiting, but a
			// request goes out only when valid and not waiting.
			case R.id.submitBtn:{
				boolean valid = inputValidation();
				if ( (!waitForResponse) && (valid) ){
					sendChangePasswordRequest();
				}
				break;
			}
            // Email is checked for blank, then for pattern; a valid email sends the same request
            // as the password button, so the password fields' contents go along with it.
            case R.id.emailSubmitBtn:{
                emailErrMsg.setText("");
                if (email.getText().toString().isEmpty()){
                    emailErrMsg.setText("Email address cannot be blank. Please try again.");
                }else {
                    boolean validEmailAddr = isValidEmail(email.getText().toString().trim());
                    if (!validEmailAddr) {
                        emailErrMsg.setText("Email address is not valid. Please try again.");
                    } else if (!waitForResponse) {
                        sendChangePasswordRequest();
                    }
                }
                break;
            }
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Switch on shows all three password fields as plain text; off masks them again.
		if (isChecked){
			currentPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			confirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else {
			currentPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			confirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	private void sendChangePasswordRequest() {
		// Set before starting the service so a quick second click is ignored.
		waitForResponse = true;
		Intent intent = new Intent(ChangePasswordActivity.this, MyWebService.class);
		intent.putExtra("requestType", "UpdateAccountInfo");
		intent.putExtra("requestURL", myPre.getServiceUrl());
		// Prefer the session id passed in; otherwise use the one stored in preferences.
		if (!sessionId.isEmpty()) {
			intent.putExtra("sessionId", sessionId);
		}else {
			intent.putExtra("sessionId", myPre.getSessionId());
		}
		intent.putExtra("oldPassword", currentPwd.getText().toString().trim());
		intent.putExtra("newPassword", newPwd.getText().toString().trim());
		intent.putExtra("email", email.getText().toString().trim());
		startService(intent);

		// After sending, the password fields and both messages are cleared; the email stays.
		currentPwd.setText("");
		newPwd.setText("");
		confirmPwd.setText("");
        errMsg.setText("");
		emailErrMsg.setText("");
	}

	/**
	 * Checks run in order and the first failure sets the message and focus; the alphanumeric check
	 * below then runs regardless and can replace that message. Example: old "x", new and confirm
	 * "ab!" pass the chain, then "!" matches and the result is false.
	 */
	private boolean inputValidation(){

		boolean isValid = false;
		String oldPwd = currentPwd.getText().toString().trim();
		String newPassword = newPwd.getText().toString().trim();
		String confirmPd = confirmPwd.getText().toString().trim();
		String emailAddr = email.getText().toString().trim();

		if (oldPwd.isEmpty()){
			errMsg.setText("Current password field is empty!");
			currentPwd.requestFocus();
		}else if (newPassword.isEmpty()){
			errMsg.setText("New password field is empty!");
			newPwd.requestFocus();
		}else if (confirmPd.isEmpty()){
			errMsg.setText("Confirm password field is empty!");
			confirmPwd.requestFocus();
		}else if (emailAddr.isEmpty()){
			errMsg.setText("Email field is empty!");
			email.requestFocus();
		}else if (!newPassword.equals(confirmPd)){
			errMsg.setText("Confirm password does not match with new password!");
			confirmPwd.requestFocus();
		}else if (newPassword.length() < 3){
			errMsg.setText("Minimum length of password is 3!");
			newPwd.requestFocus();
		}else if ( (newPassword.equals(oldPwd)) && (newPassword.equals(confirmPd)) ){
			errMsg.setText("New password and Current password cannot be same!");
			newPwd.requestFocus();
		}else {
			isValid = true;
		}

		// Matches any character outside letters and digits, including a space inside the password.
		Pattern regex = Pattern.compile("[^a-zA-Z0-9]");
		Matcher matcher = regex.matcher(newPassword);
		if (matcher.find()){
			isValid = false;
			errMsg.setText("New password should only contain alphanumerics!");
			newPwd.requestFocus();
		}

		return isValid;
	}

    /**
     * Null returns false; otherwise the whole text must match Android's EMAIL_ADDRESS pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

	/**
	 * Inner receiver for the service reply; it reads and writes the outer activity's
	 * waitForResponse.
	 */
	public class MyRequestReceiver extends BroadcastReceiver{

		public MyRequestReceiver(){
			//this constructor does nothing
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String reqType = intent.getStringExtra("requestType");
			String response = intent.getStringExtra("response");
			// Cleared before the request type is checked, so any broadcast on this action lets
			// sending resume.
			waitForResponse = false;

			if (reqType.equalsIgnoreCase("UpdateAccountInfo")){
                Log.v("here", "response is" + response);
				JSONObject result;
				try {
					// The reply must be JSON with "code" and "message"; bad JSON or a missing key
					// lands in the catch, which only prints the trace and leaves the screen open.
					result = new JSONObject(response);
					String code = result.getString("code");
					String message = result.getString("message");
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChangePasswordActivity.this);

					// A code starting with ERR or ACT shows the message in a dialog whose Ok
					// button does nothing, keeping the screen open; any other code closes the
					// activity.
					if (code.startsWith("ERR")){
						alertDialog.setMessage(message);
						alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						});
						alertDialog.create().show();
					}else if (code.startsWith("ACT")){
						alertDialog.setMessage(message);
						alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						});
						alertDialog.create().show();
					}else {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
