/*
 * Asks the web service to email an invoice for one order. The order number and backorder value
 * come from intent extras, and the customer details come from the account stored in preferences.
 * Submitting while a network is available starts MyWebService with the request and closes the
 * screen right away, without waiting for a reply. With no network, the warning text is shown and
 * the screen stays open.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

public class EmailInvoiceActivity extends BaseActivity implements
		View.OnClickListener {
	private String orderNo;
	private Account myAccount;
	private MyPreferences myPre;
	private Switch updEmailSwitch;
	private TextView updEmailText, errMsgText;
	private String backOrd;
	private EditText emailInput;
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_invoice);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		orderNo = extras.getString("order");
		backOrd = extras.getString("backOrd");
		myPre = new MyPreferences(this);
		myAccount = myPre.getAccount();
		viewSetup();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void viewSetup() {
		emailInput = (EditText) findViewById(R.id.email);
		updEmailText = (TextView) findViewById(R.id.updateText);
		updEmailSwitch = (Switch) findViewById(R.id.updateSwitch);
		errMsgText = (TextView) findViewById(R.id.warningMsg);
		errMsgText.setVisibility(View.INVISIBLE);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		// Only user type "S" sees the switch that asks the server to update the account's email.
		if (myPre.getUserType().equalsIgnoreCase("S")) {
			updEmailText.setVisibility(View.VISIBLE);
			updEmailSwitch.setVisibility(View.VISIBLE);
		} else {
			updEmailText.setVisibility(View.INVISIBLE);
			updEmailSwitch.setVisibility(View.INVISIBLE);
		}
		submitBtn.setOnClickListener(this);
		// Shows the warning up front when the device is offline, before the user tries to submit.
		if (!S2kUtility.isNetworkAvailable(this)) {
			errMsgText.setVisibility(View.VISIBLE);
		}
		// Pre-fills the field when the account has a non-blank email, so the user can send without
		// typing.
		if (!myAccount.getEmail().trim().isEmpty()) {
			emailInput.setText(myAccount.getEmail());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submitBtn) {
			// Checks the network again at submit time, because it may have changed since the
			// screen opened.
			if (S2kUtility.isNetworkAvailable(this)) {
				sendEmailInvoiceWebRequest(emailInput.getText().toString()
						.trim(), updEmailSwitch.isChecked() ? "Y" : "N");
				finish();
			} else {
				errMsgText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Packs the session, account keys, order and flags into extras for MyWebService. The updMail
	 * flag is "Y" or "N" from the switch, and docType "INV" marks the document as an invoice.
	 */
	private void sendEmailInvoiceWebRequest(String email, String updEmailFlag) {
		Intent iService = new Intent(this, MyWebService.class);
		iService.putExtra("requestType", "sendS2kEmail");
		iService.putExtra("requestURL", getResources()
				.getString(R.string.serviceURL));
		iService.putExtra("sessionId", myPre.getSessionId());
		iService.putExtra("company", myAccount.getCompany());
		iService.putExtra("customerId", myAccount.getCustomer());
		iService.putExtra("shiptoId", myAccount.getShipto().trim());
		iService.putExtra("order", orderNo);
		iService.putExtra("backOrder", backOrd);
		iService.putExtra("updMail", updEmailFlag);
		iService.putExtra("docType", "INV");
		iService.putExtra("emailId", email);
		startService(iService);
	}
}
