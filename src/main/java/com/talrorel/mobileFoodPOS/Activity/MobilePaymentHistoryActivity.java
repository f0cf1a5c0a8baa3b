/*
 * Lists the signed-in account's stored payments from the local payment header database and lets
 * each row open a detail screen or a receipt printing screen. The query is filtered by user id,
 * the retention day count from preferences, the account's company, customer and ship-to, and an
 * optional date passed in by the launching intent. The database is opened in onCreate before the
 * list is built and closed in onDestroy. Rows and print buttons carry their list position as a
 * tag, and onClick uses it to index paymentArrayList, which is the same list the adapter displays.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.Payment;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OpenARPaymentHeaderDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.util.ArrayList;

public class MobilePaymentHistoryActivity extends BaseActivity implements
		View.OnClickListener {
	private OpenARPaymentHeaderDb mobilePaymentHeaderDb;
	/**
	 * Filled once by displayPaymentList and shared with the adapter by reference, so a tag
	 * position matches the same index here.
	 */
	private ArrayList<Payment> paymentArrayList = new ArrayList<Payment>();
	private ListView paymentListView;
	private MyPreferences myPre;
	private Account myAccount;
	/**
	 * Stays empty unless the intent carries a "date" extra, and is passed to the history query
	 * either way.
	 */
	private String dailySummaryDate = "";
	private static int PAYMENT_HISTORY_DETAIL_INT = 1;
	private static final int PRINTER_JOB = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_payment_history);
		
		//set up action bar for the activity
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setTitle("Payment History");
		
		//get the account
		myPre = new MyPreferences(this);
		myAccount = myPre.getAccount();
		
		if (this.getIntent().hasExtra("date") == true) {
			dailySummaryDate = this.getIntent().getStringExtra("date");
		}
		
		//view set up
		viewSetup();
		// viewSetup must run first so paymentListView exists, and the database must be open before
		// displayPaymentList queries it.
		openDatabaes();
		displayPaymentList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closeDatabases checks for null, so it does nothing if the database was never opened.
		closeDatabases();
	}

	private void openDatabaes() {
		mobilePaymentHeaderDb = new OpenARPaymentHeaderDb(this);
		mobilePaymentHeaderDb.open();
	}

	private void closeDatabases() {
		if (mobilePaymentHeaderDb != null) {
			mobilePaymentHeaderDb.close();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_history, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if(id==android.R.id.home)
		{
			finish();
			return true;
		}
		
		//sync all payments
		if(id == R.id.syncOrders)
		{
			// After sending the payments, control falls through to the superclass, so its return
			// value is what this item reports.
			S2kUtility.sendPaymentsNow(this);
		}
		
		return super.onOptionsItemSelected(item);
	}

	private void viewSetup() {
		paymentListView = (ListView) this.findViewById(R.id.paymentList);
	}

	private void displayPaymentList() {
		// query the past payments history based on user Id and keep history
		Cursor c = mobilePaymentHeaderDb.getPaymentHistory(
				myPre.getUserId(),
				myPre.getDaysKeepHistory(), myAccount.getCompany(),
				myAccount.getCustomer(), myAccount.getShipto(),
				dailySummaryDate);
		// A null or empty cursor leaves the list empty, but the adapter is still attached so the
		// list shows no rows; do/while is used because moveToFirst already positions on the first
		// row.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				// get the object
				Payment payment = mobilePaymentHeaderDb.getDetail(c);
				paymentArrayList.add(payment);
			} while (c.moveToNext());
		}
		// The cursor can be closed here because every row has already been copied into a Payment
		// object.
		if (c != null) {
			c.close();
		}

		// set up the list view adapter
		MyArrayAdapter adatper = new MyArrayAdapter(this,
				R.layout.payment_history_row, paymentArrayList);
		paymentListView.setAdapter(adatper);
	}

	/**
	 * Inner class so getView can read myAccount and register the enclosing activity as the click
	 * listener; every row shows the same account header, and only the payment fields differ.
	 */
	public class MyArrayAdapter extends ArrayAdapter<Payment> {
		private ArrayList<Payment> dataList;

		public MyArrayAdapter(Context context, int textViewResourceId,
				ArrayList<Payment> objects) {
			super(context, textViewResourceId, objects);
			dataList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Reuses a recycled row view and inflates a new one only when none is offered.
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.payment_history_row, parent, false);

			}

			Payment orderHistory = dataList.get(position);

			// set up the view
			if (v != null) {
				TextView accountIdView = (TextView) v
						.findViewById(R.id.accountId);
				TextView accountNameView = (TextView) v.findViewById(R.id.name);
				TextView addr1View = (TextView) v.findViewById(R.id.addr1);
				TextView addr2View = (TextView) v.findViewById(R.id.addr2);
				TextView paymentDateView = (TextView) v
						.findViewById(R.id.paymentDate);
				TextView syncDateView = (TextView) v
						.findViewById(R.id.syncDate);
				TextView totalPaymentView = (TextView) v
						.findViewById(R.id.totalPayment);
				TextView paidByView = (TextView) v.findViewById(R.id.paidBy);
				ImageButton printBtn = (ImageButton) v
						.findViewById(R.id.printBtn);

				// fill in the views
				accountIdView.setText(myAccount.getCustomer().trim());
				accountNameView.setText(myAccount.getCname().trim());
				addr1View.setText(myAccount.getCaddress1().trim() + " "
						+ myAccount.getCaddress2().trim() + " "
						+ myAccount.getCaddress3().trim());
				addr2View.setText(myAccount.getCcity().trim() + " "
						+ myAccount.getCstate().trim() + " "
						+ myAccount.getCzip().trim() + " "
						+ myAccount.getCcountry().trim());
				paymentDateView.setText(orderHistory.getPaymentDate());
				syncDateView.setText(orderHistory.getSyncTimeStamp());
				// The total is appended exactly as the payment returns it, with no number
				// formatting.
				totalPaymentView.setText("Total Payment is "
						+ "$" + orderHistory.getPaymentTotal());
				paidByView.setText("Paid by " + orderHistory.getPaymentType());
				
				//set up on click listener
				printBtn.setOnClickListener(MobilePaymentHistoryActivity.this);
				v.setOnClickListener(MobilePaymentHistoryActivity.this);
				
				//set up tag
				v.setTag(position);
				printBtn.setTag(position);
			}

			// handle alternating row color
			if (position % 2 == 0) {
				v.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			return v;
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Both the row and its print button carry an Integer position tag set in getView, so the
		// cast holds for either source.
		int pos = (Integer) v.getTag();
		
		if(viewId == R.id.paymentRow)
		{
			Payment payment = paymentArrayList.get(pos);
			goToPaymentHistoryDetail(payment);
			
		}else if(viewId == R.id.printBtn)
		{
			Payment payment = paymentArrayList.get(pos);
			printOpenARPayment(payment);
		}
	}
	
	private void printOpenARPayment(Payment payment)
	{
		// These keys are read by MobilePrintingActivity, where the "paymentReceipt" job type
		// selects the payment receipt path built from company, customer and batch id.
		Bundle data = new Bundle();
		
		//job relate bundle
		data.putString("jobType", "paymentReceipt");
		data.putString("company", payment.getCompany());
		data.putString("customerId", payment.getCustomer());
		data.putString("batchId", payment.getBatchId());
		
		//go to printing activity
		Intent printAct = new Intent(this,MobilePrintingActivity.class);
		printAct.putExtras(data);
		startActivityForResult(printAct, PRINTER_JOB);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	private void goToPaymentHistoryDetail(Payment payment) {
		// go to payment history detail activity
		Intent nextAct = new Intent(this,
				MobilePaymentHistoryDetailActivity.class);
		Gson gson = new Gson();
		// The payment travels as JSON under "payment", and MobilePaymentHistoryDetailActivity
		// parses it back into a Payment with Gson.
		String paymentStr = gson.toJson(payment);
		nextAct.putExtra("payment", paymentStr);
		startActivityForResult(nextAct, PAYMENT_HISTORY_DETAIL_INT);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
