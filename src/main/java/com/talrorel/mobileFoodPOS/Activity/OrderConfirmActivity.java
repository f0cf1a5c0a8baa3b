/*
 * Shows the confirmation screen after an order is placed. onCreate reads the order number and
 * order type from the launching intent, opens the order-header database, binds the views and fills
 * in the heading and the ship-to block. When the user type is "O", the ship-to block comes from
 * the saved store info; otherwise it comes from the ship-to fields of the saved account. The
 * continue button clears the task and returns to the home menu, and the print button looks up the
 * placed order and passes its keys to the printing screen. The database stays open from onCreate
 * until onDestroy.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OrderHeader;
import com.talrorel.mobileFoodPOS.Object.StoreInfo;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderHeaderDb;

public class OrderConfirmActivity extends BaseActivity {

	private static final String LOG_TAG = "OrderConfirmActivity";

	private ConstraintLayout shiptoView;
	private TextView heading, subHeading, shiptoName, shiptoAddr1, shiptoAddr2, shiptoAddr3;
	private Button printBtn;

	private String orderNo = "", orderType;
	private MyPreferences myPre;

	private OrderHeaderDb myOrderHeaderDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);

		// Up navigation is turned off, and onBackPressed swallows the back key, so the two buttons
		// are the only way to leave.
		getActionBar().setDisplayHomeAsUpEnabled(false);

		// The launching intent must carry extras. If a key is missing, the order number falls back
		// to an empty string and the type falls back to "order".
		Bundle extras = getIntent().getExtras();
		orderNo = extras.getString("orderNo", "");
		orderType = extras.getString("orderType", "order");

		// Preferences must exist before viewSetup, which reads the Bluetooth print setting from
		// them.
		myPre = new MyPreferences(this);

		// The database is opened here and kept open so that a print click can query it at any
		// time. onDestroy closes it.
		openDatabase();

		viewSetup();

		displayOrderConfirmInfo();

	}

	@Override
	protected void onDestroy() {
		closeDatabase();
		super.onDestroy();
	}

	private void openDatabase() {
		myOrderHeaderDb = new OrderHeaderDb(getBaseContext());
		myOrderHeaderDb.open();
	}

	private void closeDatabase() {
		if(myOrderHeaderDb != null)
			myOrderHeaderDb.close();
	}

	private void viewSetup() {
		heading = (TextView) findViewById(R.id.heading);
		subHeading = (TextView) findViewById(R.id.subHeading);

		shiptoView = (ConstraintLayout) findViewById(R.id.shiptoView);
		shiptoName = (TextView) findViewById(R.id.shiptoName);
		shiptoAddr1 = (TextView) findViewById(R.id.shiptoAddr1);
		shiptoAddr2 = (TextView) findViewById(R.id.shiptoAddr2);
		shiptoAddr3 = (TextView) findViewById(R.id.shiptoAddr3);

		printBtn = (Button) findViewById(R.id.printBtn);

		// The print button is shown only when Bluetooth printing is enabled in the app
		// preferences, so gotoPrinterActivity is reachable only in that case.
		if(myPre.getAppPreference().getBluetoothPrint()) {
			printBtn.setVisibility(View.VISIBLE);
		} else {
			printBtn.setVisibility(View.GONE);
		}
	}

	private void displayOrderConfirmInfo() {

		// The order type from the intent goes straight into the text. With the default type, the
		// heading reads "Your order has been placed."
		heading.setText("Your " + orderType + " has been placed.");
		subHeading.setText("Order No " + orderNo);

		// The user type is trimmed and compared without regard to case, so " o" also takes the
		// store-info branch.
		if (myPre.getUserType().trim().equalsIgnoreCase("O")) {

			StoreInfo  resultObj = myPre.getStoreInfo();
			shiptoName.setText(resultObj.getName());
			shiptoAddr1.setText(resultObj.getAddress1());
			shiptoAddr2.setText(resultObj.getAddress2());
			// City, state, zip and country are joined with single spaces. An empty part leaves a
			// double space.
			shiptoAddr3.setText(resultObj.getCity() + " " + resultObj.getState() + " "
					+ resultObj.getZip() + " " + resultObj.getCountry());

		} else {

			Account resultObj = myPre.getAccount();

			shiptoName.setText(resultObj.getSname());
			shiptoAddr1.setText(resultObj.getSaddress1());
			shiptoAddr2.setText(resultObj.getSaddress2());
			shiptoAddr3.setText(resultObj.getScity() + " " + resultObj.getSstate() + " "
					+ resultObj.getSzip() + " " + resultObj.getScountry());
		}
	}

	/**
	 * Dispatches on the id of the clicked view. Any id other than continue or print does nothing.
	 */
	public void checkBtnClick(View v) {

		int id = v.getId();

		if (id == R.id.continueBtn) {

			// Before leaving, "O" users have their saved account put back to the default store
			// account, so the screens that follow start from the store's account.
			if(myPre.getUserType().trim().equalsIgnoreCase("O")) {
				resetAccountToStoreAccount();
			}
			goBackTOHome();

		} else if (id == R.id.printBtn) {
			gotoPrinterActivity();
		}
	}

	private void gotoPrinterActivity() {
		// The placed order is found by its number, for the receipt job's company, customer,
		// ship-to and cart.
		OrderHeader orderHeader = myOrderHeaderDb.getOrderHeaderWithDocid(
				myOrderHeaderDb.getOrderHistoryIdWith(myPre.getUserId(), orderNo));
		Bundle b = new Bundle();
		b.putString("jobType", "orderReceipt");
		b.putString("company", orderHeader.getCompany());
		b.putString("customerId", orderHeader.getCustomer());
		b.putString("shiptoId", orderHeader.getShipto());
		b.putString("cartId", orderHeader.getCartId());

		Intent intent = new Intent(this, MobilePrintingActivity.class);
		intent.putExtras(b);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void goBackTOHome() {
		Intent output = new Intent(this, HomeMenuActivity.class);
		// NEW_TASK together with CLEAR_TASK empties the back stack. This confirmation and the
		// order screens before it can then no longer be reached with back.
		output.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(output);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void resetAccountToStoreAccount() {
		//reset account back to default store setting
		Account printAccount = myPre.getAccountForDefaultStore();
		myPre.setAccount(printAccount);
	}

	/**
	 * Returns resendSyncAccount set to true for "O" users and false for everyone else, then
	 * finishes.
	 */
	private void finishActivity() {
		Intent data = new Intent();
		Bundle bundle = new Bundle();

		if(myPre.getUserType().trim().equalsIgnoreCase("O")) {
			bundle.putBoolean("resendSyncAccount", true);
		} else {
			bundle.putBoolean("resendSyncAccount", false);
		}
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Deliberately empty, so leaving goes through the continue button.
	 */
	@Override
	public void onBackPressed() {
		//do nothing
	}

}
