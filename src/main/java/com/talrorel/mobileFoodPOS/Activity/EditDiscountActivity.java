/*
 * Edits the current account's order discount as a percentage. The incoming "discount" extra is a
 * fraction and is shown multiplied by 100, while the saved value is the entered percent divided by
 * 100. A save always writes the account to preferences, and writes it to the AccountDb table only
 * when offline. The AccountDb is opened in onCreate and closed in onDestroy.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.AccountDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

public class EditDiscountActivity extends BaseActivity {

	private static final String LOG_TAG = "EditDiscountActivity";

	private EditText discountEdit;
	/**
	 * Fraction passed in by the caller, for example 0.125 for 12.5 %.
	 */
	private double discountVal;
	private TextView message, originalDiscount;
	private MyPreferences myPre;
	private Account account;
	private AccountDb myAccountDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_discount);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		discountVal = extras.getDouble("discount", 0);
		myPre = new MyPreferences(this);
		account = myPre.getAccount();
		openDatabases();
		viewSetup();		
	}
	
	@Override
	protected void onDestroy() {
		closeDatabases();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_discount, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void openDatabases() {		
		myAccountDb = new AccountDb(this.getBaseContext());
		myAccountDb.open();
	}

	private void closeDatabases() {		
		if (myAccountDb != null) {
			myAccountDb.close();
		}
	}

	private void viewSetup() {
		discountEdit = (EditText) findViewById(R.id.discountEdit);
		message = (TextView) findViewById(R.id.message);
		originalDiscount = (TextView) findViewById(R.id.originalDiscount);
		if (discountVal != 0) {
			// A zero discount leaves the field empty. Otherwise 0.125 is shown as "12.5".
			discountEdit.setText(String.format(Locale.US, "%.1f", discountVal * 100));
		}
		discountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Re-validates on every keystroke so the warning tracks the field without waiting
				// for save.
				if (isValidDiscountVal(s.toString())) {
					message.setVisibility(View.INVISIBLE);
				} else {
					message.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		message.setVisibility(View.INVISIBLE);
		// Shows the account's original discount next to the edited one, also converted from a
		// fraction to a percent.
		originalDiscount.setText("Original Discount Pct " + account.getOrginOrdDiscount().doubleValue()*100 + " %");
	}

	/**
	 * Acts only for the save button. A typed "15" is stored as 0.15 on the account, and the screen
	 * then closes with RESULT_OK. Invalid input keeps the screen open and shows the warning.
	 */
	public void checkBtnClick(View v) {
		if (v.getId() == R.id.save) {
			String discountStr = discountEdit.getText().toString().trim();
			final boolean isValidDiscountVal = isValidDiscountVal(discountStr);			
			if (isValidDiscountVal) {
				message.setVisibility(View.INVISIBLE);
				double newDiscountVal = S2kUtility.safeDoubleValue(discountStr);
				account.setOrdDiscount(newDiscountVal / 100);
				if(myPre.getCurrentOnlineStatus()) {
					myPre.setAccount(account);
				} else {
					myPre.setAccount(account);
					myAccountDb.updateDiscountPct(account);
				}
				finishActivity();
			} else {				
				message.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Accepts exactly zero, or a value from 0.1 to 99.9 inclusive. So "0.05" and "100" fail, and
	 * "99.9" passes.
	 */
	private boolean isValidDiscountVal(String discountStr) {
		double newDiscountVal = S2kUtility.safeDoubleValue(discountStr);
		// zero is allowed
		if(newDiscountVal == 0) {
			return true;
		}
		// any percentage less than 0.1 or more than 99.9 % is not allowed
		if (newDiscountVal < 0.1 || newDiscountVal > 99.9) {
			return false;
		}
		return true;
	}

	private void finishActivity() {
		// The result carries no data, so the caller must read the new discount from the stored
		// account.
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}
}
