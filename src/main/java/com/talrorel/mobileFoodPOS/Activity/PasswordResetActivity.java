/*
 * Collects an email address, checks it, derives a daily SHA-512 key from it and starts
 * MyWebService with a password-reset request. The reply comes back as a broadcast, and
 * MyRequestReceiver turns it into a green or red message in webResponse. The receiver listens for
 * the action named by the serviceResponse string resource. It is registered in onCreate and
 * unregistered in onDestroy, so replies reach this screen only while it exists.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity {

	private MyRequestReceiver myReceiver;
	/**
	 * Action name loaded from resources in onCreate; it must equal the action the service
	 * broadcasts its replies with, or the receiver never fires.
	 */
	private String PROCESS_RESPONSE = "";
	private String serviceUrl;
	private String securityKey;
	
	EditText email;
	Button resetBtn;
	TextView webResponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_reset);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Forgot Password");
		
		serviceUrl = getResources().getString(R.string.serviceURL);
		email = (EditText) findViewById(R.id.email);
		resetBtn = (Button) findViewById(R.id.resetBtn);
		webResponse = (TextView)findViewById(R.id.webResponse);
		
		// define the intent filter and register receiver
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		myReceiver = new MyRequestReceiver();
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	/**
	 * Acts only on the reset button. A blank field and a failed pattern check each show a red
	 * message and send nothing. Otherwise the key is built from the same text and the request is
	 * sent.
	 */
	public void checkBtnClick(View view) {
		if (view.getId() == R.id.resetBtn) {
			String str = email.getText().toString();
			if (!str.isEmpty()) {
				Boolean r = isValidEmail(str);
				if (r) {
					String s = generateSecurityKey(email.getText().toString());
					sendResetPasswordService(str, s);
				} else {
					webResponse.setTextColor(Color.RED);
					webResponse.setText("Invalid email address provided. Please try again.");
				}
			} else {
				webResponse.setTextColor(Color.RED);
				webResponse.setText("Email address cannot be blank. Please try again.");
			}
		}
	}
	
	/**
	 * Receives every broadcast that matches the filter but acts only on requestType
	 * "ResetPassword". The "response" extra must be JSON with string fields "success" and
	 * "message". Any JSONException, including a missing field, shows a generic server error
	 * instead.
	 */
	public class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String requestType = intent.getStringExtra("requestType");		
        	String responseJsonStr = intent.getStringExtra("response");
        	if (requestType.equalsIgnoreCase("ResetPassword")) {
        		Log.v("here", "response is" + responseJsonStr);
        		
        		try {
					JSONObject obj = new JSONObject(responseJsonStr);
					String success = obj.getString("success");
					String msg = obj.getString("message");
					// The comparison ignores case, so "true" and "TRUE" both count as success; any
					// other value shows the server's message in red.
					if (success.equalsIgnoreCase("True")) {
						webResponse.setTextColor(getResources().getColor(R.color.darkGreen));
						webResponse.setText(msg);
					} else {
						webResponse.setTextColor(Color.RED);
						webResponse.setText(msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					webResponse.setTextColor(Color.RED);
					webResponse.setText("Server error, please try again later");
				}
        	}        
        }   
	}
	
	/**
	 * Appends a fixed salt and today's date (yyyyMMdd in GMT) to the email, hashes the result with
	 * SHA-512 and returns it as 128 lowercase hex characters. The same email gives the same key
	 * all day and a new one after midnight GMT. Returns "" if SHA-512 is unavailable.
	 */
	public static String generateSecurityKey(String email) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		// GMT keeps the date independent of the device zone; for example, 23:30 at UTC-5 is
		// already the next day in GMT, and that next date is used.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Log.v("HASHIS", dateFormat.format(new Date()) + "");
		
		String key = email + "SECURITY_SALT_PLACEHOLDER" + dateFormat.format(new Date());
		
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("SHA-512");
            // getBytes() uses the platform default charset, so the hash depends on that encoding
            // for non-ASCII emails.
            digest.update(key.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a signed byte such as -1 into 255 ("ff" rather than
                // "ffffffff"). The padding turns 0x0A into "0a", so every byte takes exactly two
                // characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
            
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Packs the request type, service URL, email and key as extras for MyWebService. The input and
	 * the message are cleared right after the start call, before any reply; the receiver fills
	 * webResponse later.
	 */
	public void sendResetPasswordService(String email, String securityKey) {
		Intent intent = new Intent(this, MyWebService.class);
		intent.putExtra("requestType", "ResetPassword");
		intent.putExtra("requestURL", serviceUrl);
		intent.putExtra("email", email);
		intent.putExtra("securityKey", securityKey);
		startService(intent);
		this.email.setText("");
		webResponse.setText("");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if (id == android.R.id.home) {
	    	finish();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * method is used for checking valid email id format.
	 * 
	 * @param target
	 * @return boolean true for valid false for invalid
	 */
	public static final boolean isValidEmail(CharSequence target) {
		// matches() requires the whole text to fit the pattern, so an address followed by extra
		// text fails.
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
}
