/*
 * Shows a payment confirmation with the amount and payment type taken from the launching intent,
 * plus the customer details of the account stored in MyPreferences. onCreate loads the extras and
 * the account before findViews and displayViews, which depend on those fields being set. The
 * continue button closes the screen with RESULT_OK and an empty intent.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

public class PaymentConfirmActivity extends BaseActivity {

	private static final String LOG_TAG = "PaymentConfirm";
	private TextView heading;
	private TextView customerId;
	private TextView customerName;
	private TextView address1;
	private TextView address2;
	private TextView address3;
	private TextView phone;
	private TextView email;
	private double totalPayment;
	private String paymentType;
	private MyPreferences myPre;
	private Account account;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_confirm);
		// Up navigation is off, so the continue button is the on-screen way to leave.
		this.getActionBar().setDisplayHomeAsUpEnabled(false);
		
		Bundle extras = getIntent().getExtras();
		// getExtras() returns null when the intent carries no extras, so the caller must pass
		// them. Missing keys fall back to 0 and an empty string.
		totalPayment = extras.getDouble("totalPayment", 0);
		paymentType = extras.getString("paymentType", "");
		myPre = new MyPreferences(this);
		account = myPre.getAccount();
		
		findViews();
		displayViews();
	}
	
	private void findViews() {	
		heading = (TextView) findViewById(R.id.heading);
		customerId = (TextView) findViewById(R.id.customerNo);
		customerName = (TextView) findViewById(R.id.customerName);
		address1 = (TextView) findViewById(R.id.customerAddr1);
		address2 = (TextView) findViewById(R.id.customerAddr2);
		address3 = (TextView) findViewById(R.id.customerAddr3);
		phone = (TextView) findViewById(R.id.phone);
		email = (TextView) findViewById(R.id.email);
	}
	
	private void displayViews() {
		// The amount uses the double's default text form, so 12.5 shows as "12.5" and 10 shows as
		// "10.0", with no currency formatting.
		String paymentMsg = "Payment in the amount of " + totalPayment + " is paid using " + 
				paymentType + ". Thank you!";
		heading.setText(paymentMsg);
		
		customerId.setText(account.getCustomer());
		customerName.setText(account.getCname());
		address1.setText(account.getCaddress1().trim());
		// Lines two and three share one view. The outer trim drops the joining space when either
		// part is empty; for example, "Suite 4" and "" give "Suite 4".
		address2.setText((account.getCaddress2().trim() + " " + account.getCaddress3().trim()).trim());
		// City, state, zip and country are joined by single spaces without an outer trim, so empty
		// parts leave extra spaces.
		address3.setText(account.getCcity().trim() + " " + account.getCstate().trim() + " " +
				account.getCzip().trim() + " " + account.getCcountry().trim());
		phone.setText("Phone: " + account.getPhone());
		email.setText("Email: " + account.getEmail());
	}
	
	public void checkBtnClick(View view) {
		int id = view.getId();
		if (id == R.id.continueBtn) {
			finishActivity();
		}
	}
	
	private void finishActivity() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
