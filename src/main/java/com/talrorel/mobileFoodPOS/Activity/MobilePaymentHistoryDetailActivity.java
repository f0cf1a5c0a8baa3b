/*
 * Shows one payment, rebuilt from the JSON "payment" extra, as totals at the top and a list of its
 * open AR items below. The invoice total is the sum of each item's current amount, and the
 * overpayment is whatever part of the payment total exceeds that sum, or zero. The screen finishes
 * at once if no payment could be read.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.Object.OpenAR;
import com.talrorel.mobileFoodPOS.Object.Payment;
import com.talrorel.mobileFoodPOS.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MobilePaymentHistoryDetailActivity extends BaseActivity {
	private static final String LOG_TAG = "PaymentDetailActivity";
	private Payment payment;
	private ListView detailListView;
	private TextView totalPayment,overPayment,invPayment;
	/**
	 * Formats amounts to two decimals, so 3.5 shows as "3.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_payment_history_detail);
		
		//set up action bar for this activity
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setTitle("Payment Detail");

		//get the object by Gson
		String string = this.getIntent().getExtras().getString("payment");
		Log.v(LOG_TAG, "string = "+string);
		// The extra must be present, because trim is called on it; a blank string skips parsing
		// and leaves payment null.
		if (string.trim().isEmpty() == false) {
			Gson gson = new Gson();
			payment = new Payment();
			payment = gson.fromJson(string, Payment.class);
		}

		// Returning after finish keeps view setup and display from running with a null payment.
		if (payment == null) {
			finish();
			return;
		}

		//view set up
		viewSetup();	
		
		//display table info
		displayPaymentInfo();
		
		//display detail list
		displayDetailList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	private void viewSetup() {
		totalPayment = (TextView)findViewById(R.id.paymentTotal);
		overPayment = (TextView)findViewById(R.id.overPayment);
		invPayment = (TextView)findViewById(R.id.invPayment);
		detailListView = (ListView) findViewById(R.id.detailList);
	}
	
	private void displayPaymentInfo()
	{
		totalPayment.setText("$"+payment.getPaymentTotal());
		
		//client side calculating over payment and invoice payment so far
		double invPaymentTotal = 0.0;
		// Worked example: items with current amounts 60 and 25 give 85; with a payment total of
		// 100 the overpayment is 15, and with a total of 80 it stays 0.
		for(OpenAR openAr:payment.getOpenARList()){
			invPaymentTotal += openAr.getCurrentAmount();
		}
		
		double overPaymentTotal = 0.0;
		// The payment total must convert with Double.valueOf, otherwise a NumberFormatException is
		// thrown here.
		double paymentTotalDouble = Double.valueOf(payment.getPaymentTotal());
		if(paymentTotalDouble>invPaymentTotal)
		{
			overPaymentTotal = paymentTotalDouble - invPaymentTotal;
		}
		
		//set up view
		overPayment.setText("$"+df.format(overPaymentTotal));
		invPayment.setText("$"+df.format(invPaymentTotal));
		
		
	}
	
	private void displayDetailList()
	{
		MyArrayAdatper adaper = new MyArrayAdatper(this,
				R.layout.payment_history_detail_row, payment.getOpenARList());
		detailListView.setAdapter(adaper);
	}

	/**
	 * Binds the payment's open AR list directly, so row positions index that list.
	 */
	public class MyArrayAdatper extends ArrayAdapter<OpenAR> {

		private ArrayList<OpenAR> dataList;

		public MyArrayAdatper(Context context, int textViewResourceId,
				ArrayList<OpenAR> objects) {
			super(context, textViewResourceId, objects);
			dataList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.payment_history_detail_row, parent,
						false);

			}

			//get the openAR object
			OpenAR openAR = dataList.get(position);

			// set up the view
			if (v != null) {
				TextView invoiceNoView = (TextView) v
						.findViewById(R.id.invoiceNo);
				TextView invoiceDateView = (TextView) v
						.findViewById(R.id.invoiceDate);
				TextView invoiceAmountView = (TextView) v
						.findViewById(R.id.invoiceAmount);
				TextView paidAmountView = (TextView) v
						.findViewById(R.id.paidAmount);
				TextView dueAmountView = (TextView) v
						.findViewById(R.id.dueAmount);
				TextView currentAmountView = (TextView) v
						.findViewById(R.id.currentAmount);
				TextView dueDateView = (TextView) v.findViewById(R.id.dueDate);
				TextView transTypeView = (TextView)v.findViewById(R.id.transType);

				//init all the views
				invoiceNoView.setText(openAR.getInv());
				invoiceDateView.setText(openAR.getInvDateLong());
				invoiceAmountView.setText(df.format(openAR.getInvAmt()));
				paidAmountView.setText(df.format(openAR.getPaidAmt()));
				// The due column shows the due amount minus this payment's current amount, so a
				// due amount of 50 with a current amount of 20 shows "30.00".
				dueAmountView.setText(df.format(openAR.getDueAmount()
						- openAR.getCurrentAmount()));
				currentAmountView.setText(df.format(openAR.getCurrentAmount()));
				dueDateView.setText(openAR.getDueDateLong());
				
				//display the trans type if it is not "Invoice"
				transTypeView.setVisibility(View.GONE);
				String transType = openAR.getTransType();
				if(transType.trim().equals("Invoice")==false)
				{
					transTypeView.setVisibility(View.VISIBLE);
					transTypeView.setText(transType);
				}	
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
}
