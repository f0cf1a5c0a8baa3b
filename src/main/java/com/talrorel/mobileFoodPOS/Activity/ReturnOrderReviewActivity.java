/*
 * Shows a return cart's totals and its ship-to and bill-to addresses, then submits the return
 * through a two-step exchange with MyWebService. Confirming the submit asks the service for the
 * next order number, and the inner receiver turns that reply into a return-type order header
 * carrying the number. When the app preference asks for a signature, SignatureCapture runs first
 * and its result completes the header; otherwise the header is stored at once. Storing moves the
 * return cart lines to a new cart id and starts an order sync, and a successful sync reply opens
 * ReturnConfirmActivity. The databases opened in onCreate, the header and the confirmation number
 * are fields shared across these asynchronous steps until onDestroy.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OrderHeader;
import com.talrorel.mobileFoodPOS.Object.StoreInfo;
import com.talrorel.mobileFoodPOS.Object.SummaryInfo;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.AccountDb;
import com.talrorel.mobileFoodPOS.Utility.FirebaseHelper;
import com.talrorel.mobileFoodPOS.Utility.MultiStateTaxDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.OrderHeaderDb;
import com.talrorel.mobileFoodPOS.Utility.ProductTaxDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnOrderReviewActivity extends BaseActivity {

	private MyPreferences myPre;
	
	private AccountDb myAccountDb;
	private OrderDetailDb myOrderDetailDb;
	private OrderHeaderDb myOrderHeaderDb;
	private MultiStateTaxDb myMultiStateTaxDb;
	private ProductTaxDb myProductTaxDb;
	
	private MyRequestReceiver myReceiver;
	private boolean waitForResponse;
	private ProgressDialog progressDialog;
	/**
	 * Order number of the return just stored, kept so the later SyncOrders reply, which is not
	 * read for a number, can open the confirmation page with it; empty until a header is stored.
	 */
	private String thankYouPageOrderNo;
	
	private Account account;
	private SummaryInfo summaryInfo;
	/**
	 * Built when the order number arrives and kept across the signature activity, because
	 * onActivityResult adds the signature to this same object before storing it.
	 */
	private OrderHeader orderHeader;
	private FirebaseHelper mFirebaseHelper;
	
	private DecimalFormat priceExtFormat;
	private String currency;
	
	// used to retrieve broadcast receiver for service response
	private String PROCESS_RESPONSE = "";
	
	private static String LOG_TAG = "ReturnReview";

	private TextView shipToName;
	private TextView subTotal;
	private TextView handling;
	private TextView discount;
	private TextView discountPct;
	private TextView misc;
	private TextView tax;
	private TextView orderTotal;
	
	private TextView accountId;
	private TextView sName;
	private TextView sAddr1;
	private TextView sAddr2;
	private TextView sAddr3;
	private TextView bName;
	private TextView bAddr1;
	private TextView bAddr2;
	private TextView bAddr3;
	
	//request ids
	private static final int SIGNATURE_CAPTURE = 1;
	/**
	 * Request codes let onActivityResult tell which child activity returned; only
	 * SIGNATURE_CAPTURE is acted on there.
	 */
	private static final int ORDER_CONFIRM = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
    	waitForResponse = false;
		thankYouPageOrderNo = "";
    	
		setContentView(R.layout.activity_return_order_review);
		getActionBar().setTitle("Return Review");
		getActionBar().setDisplayHomeAsUpEnabled(true);	
		
		myPre = new MyPreferences(this);
	    account = myPre.getAccount();
	    
		priceExtFormat = myPre.getPriceExtFormat();
		currency = myPre.getCurrency();
		
		// The databases must be open before the display calls, since displaySummaryInfo reads the
		// cart through them, and viewSetup must run before any setText on the views.
		openDatabase();
		viewSetup();

		displaySummaryInfo();
		displayBillingAddrInfo();
		displayShippingAddrInfo();
	}
	
	private void viewSetup(){
		shipToName = (TextView)findViewById(R.id.shipToName);
		subTotal = (TextView)findViewById(R.id.subTotal);
		handling = (TextView)findViewById(R.id.handling);
		discount = (TextView)findViewById(R.id.discount);
		discountPct = (TextView)findViewById(R.id.discountPct);
		misc = (TextView)findViewById(R.id.misc);
		tax = (TextView)findViewById(R.id.tax);
		orderTotal = (TextView)findViewById(R.id.orderTotal);
		
		accountId = (TextView)findViewById(R.id.accountId);
		sName = (TextView)findViewById(R.id.sName);
		sAddr1 = (TextView)findViewById(R.id.sAddr1);
		sAddr2 = (TextView)findViewById(R.id.sAddr2);
		sAddr3 = (TextView)findViewById(R.id.sAddr3);
		bName = (TextView)findViewById(R.id.bName);
		bAddr1 = (TextView)findViewById(R.id.bAddr1);
		bAddr2 = (TextView)findViewById(R.id.bAddr2);
		bAddr3 = (TextView)findViewById(R.id.bAddr3);
	}
	

	@Override
	protected void onDestroy() {
		// unregister the receiver
		if (myReceiver != null) {
			// Unregistering comes before closing the databases so no late service reply can reach
			// handlers that write to closed databases.
			unregisterReceiver(myReceiver);
		}
		closeDatabase();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The receiver is registered on the first resume and stays until the activity is
		// destroyed, so replies that arrive while it is paused are still delivered here.
		super.onResume();
		if (myReceiver != null) {
			return;
		}
		
		// set up message receiver from MyWebService
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		myReceiver = new MyRequestReceiver();
		// From Android 13 on, a runtime-registered receiver takes an export flag;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which is where
		// MyWebService replies come from.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, filter);
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()){
	    case android.R.id.home:
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	private void openDatabase(){
		myAccountDb = new AccountDb(getBaseContext());
		myAccountDb.open();
		myOrderDetailDb = new OrderDetailDb(getBaseContext());
		myOrderDetailDb.open();
		myOrderHeaderDb = new OrderHeaderDb(getBaseContext());
		myOrderHeaderDb.open();
		myMultiStateTaxDb = new MultiStateTaxDb(getBaseContext());
		myMultiStateTaxDb.open();
		myProductTaxDb = new ProductTaxDb(getBaseContext());
		myProductTaxDb.open();
	}
	
	private void closeDatabase(){
		if(myAccountDb != null)
			myAccountDb.close();
		if(myOrderDetailDb != null)
			myOrderDetailDb.close();
		if(myOrderHeaderDb != null)
			myOrderHeaderDb.close();
		if(myMultiStateTaxDb != null)
			myMultiStateTaxDb.close();
		if(myProductTaxDb != null)
			myProductTaxDb.close();
	}
	
	private void displaySummaryInfo(){
		
		// Totals are computed from the current cart lines and tax tables and stored in the field;
		// the same call runs again at submit time, so the header reflects the cart then, not this
		// snapshot.
		summaryInfo = S2kUtility.getSummaryInfo(myPre, myOrderDetailDb, myProductTaxDb, myMultiStateTaxDb,
				null, true);
		
		subTotal.setText(priceExtFormat.format(summaryInfo.getSubTotal()));
		// Freight and handling charges share one view as two formatted amounts joined by a slash.
		handling.setText(priceExtFormat.format(summaryInfo.getFreight()) + "/"
				+ priceExtFormat.format(summaryInfo.getHandCharges()));
		discount.setText(priceExtFormat.format(summaryInfo.getDiscount()));
		// The percentage is stored as a fraction: 0.125 becomes "(12.5%)", and a zero percentage
		// clears the view instead of showing "(0.0%)".
		if(summaryInfo.getDiscountPct() != 0) 
			discountPct.setText("(" + 
					String.format("%.1f", summaryInfo.getDiscountPct() * 100) + "%)");
		else
			discountPct.setText("");
		misc.setText(priceExtFormat.format(summaryInfo.getMiscCharges()));
		
		tax.setText(priceExtFormat.format(summaryInfo.getTax()));
		// Only the order total carries the currency prefix; the other amounts show bare numbers.
		orderTotal.setText(currency + priceExtFormat.format(summaryInfo.getOrderTotal()));
	}
	
	private void displayShippingAddrInfo() {
		// check if it is guest user or regular user
		if (myPre.getUserType().equalsIgnoreCase("O")) {
			StoreInfo storeInfo = myPre.getStoreInfo();
			accountId.setText(storeInfo.getStoreAccount());
			shipToName.setText(storeInfo.getName());

			sName.setText(storeInfo.getName());
			sAddr1.setText(storeInfo.getAddress1());
			sAddr2.setText(storeInfo.getAddress2());
			sAddr3.setText(storeInfo.getCity() + " " + storeInfo.getState()
					+ " " + storeInfo.getZip() + " " + storeInfo.getCountry());
		} else {
			// With a ship-to set, customer 1001 and ship-to 02 display as "1001-02"; with an empty
			// ship-to only "1001" is shown.
			if (!account.getShipto().isEmpty()) {
				accountId.setText(account.getCustomer() + "-"
						+ account.getShipto());
			} else {
				accountId.setText(account.getCustomer());
			}
			shipToName.setText(account.getSname());

			sName.setText(account.getSname());
			sAddr1.setText(account.getSaddress1());
			sAddr2.setText(account.getSaddress2());
			sAddr3.setText(account.getScity() + " " + account.getSstate() + " "
					+ account.getSzip() + " " + account.getScountry());
		}
	}
	
	private void displayBillingAddrInfo(){
		// a separate billing address is shown only when a ship-to is set
		if(!account.getShipto().isEmpty()){
			bName.setText(account.getCname());
			bAddr1.setText(account.getCaddress1());
			bAddr2.setText(account.getCaddress2());
			bAddr3.setText(account.getCcity() + " " + account.getCstate() + " " +
					account.getCzip() + " " + account.getCcountry());
			bAddr1.setVisibility(View.VISIBLE);
			bAddr2.setVisibility(View.VISIBLE);
			bAddr3.setVisibility(View.VISIBLE);
		} else{
			bName.setText("Same as shipping address");
			bAddr1.setText("");
			bAddr2.setText("");
			bAddr3.setText("");
			// GONE rather than INVISIBLE, so the three empty address rows take no space and the
			// layout closes up under the name line.
			bAddr1.setVisibility(View.GONE);
			bAddr2.setVisibility(View.GONE);
			bAddr3.setVisibility(View.GONE);
		}
	}
	
	public void checkBtnClick(View v) {
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder;
		// Only the submit view reacts; any other id that reaches this handler does nothing.
		switch (v.getId()) {
		case R.id.submit:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("Return will be submitted for processing. You cannot update the return after this, please confirm?")
					.setPositiveButton("Confirm",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Nothing is sent until Confirm is pressed; Cancel only
									// dismisses the dialog and leaves the cart untouched.
									placeReturnAction();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			builder.create().show();
			break;
		}
	}

	private void placeReturnAction(){
		// Submitting always starts with fetching an order number; the header cannot be built until
		// the receiver gets one back.
		sendGetOrderNumberRequest();
	}
	
	private void sendGetOrderNumberRequest(){
		Intent intent = new Intent(this, MyWebService.class);
		// The reply comes back as a broadcast whose requestType is this same string, which is how
		// the receiver picks the branch that handles it.
		intent.putExtra("requestType", "GetNextCustomerOrder");
		intent.putExtra("requestURL", myPre.getServiceUrl());
		intent.putExtra("sessionId", myPre.getSessionId());
		intent.putExtra("company", account.getCompany());
		startService(intent);
		
		waitForResponse = true;
		// The dialog stays up until the receiver dismisses it on any reply, keeping the user from
		// submitting again while the request is out.
		showProgressBar("Please wait while we process your returns ...");	
	}
	
	private void showProgressBar(String title){
		// One dialog is reused. Later calls show it again with the new message.
		if(progressDialog == null){
			// The last argument makes the dialog indeterminate; the passed text becomes the
			// message under the fixed title.
			progressDialog = ProgressDialog.show(this, "Please Wait", title, true);
		}
		else{
			progressDialog.setMessage(title);
			progressDialog.show();
		}
	}
	
	private void dismissProgressBar(){
		// shut off the progress bar
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	private void orderHeaderSubmitWithOrderNo(String orderNo){
	
		// A local summary is computed here and shadows the field, so the header is built from
		// totals taken at the moment the order number arrives.
		SummaryInfo summaryInfo = S2kUtility.getSummaryInfo(myPre, myOrderDetailDb, myProductTaxDb, myMultiStateTaxDb,
				null, true);
		orderHeader = S2kUtility.prepareOrderHeader(this, account, summaryInfo, null);			
		// The number returned by the service becomes the order number of this return and later of
		// the confirmation page.
		orderHeader.setS2kOrderNo(orderNo);
		
		Log.v(LOG_TAG, "order header set s2korder " + orderNo);
		
		orderHeader.setUserId(myPre.getUserId());
		orderHeader.setS2kReferenceId("0");
		// Freight is forced to "0.0" on the return header, whatever freight the summary held.
		orderHeader.setFreight("0.0");
		orderHeader.setShipVia(account.getShipVia());
		orderHeader.setTerms(account.getTerms());
		orderHeader.setLocation(account.getLocation());
		orderHeader.setPoNumber("");
		orderHeader.setContactName("");
		orderHeader.setSpecialNote("");
		orderHeader.setComments("");
		orderHeader.setComment1("");
		orderHeader.setComment2("");
		orderHeader.setSignature("");
		orderHeader.setContactEmail("");
		// "R" marks this header as a return, which also gates the refund tracking in
		// submitOrderHeaderToDb.
		orderHeader.setOrderType("R");	
		orderHeader.setInvoiceNumber("");
		
		orderHeader.setStoreCode(myPre.getStoreInfo().getStore());
		
		orderHeader.setOvrrideShipTo("");
		orderHeader.setoBillToPhone("");
		orderHeader.setTaxId("");
		orderHeader.setRequestedShipDate("");
		
		// With signatures required, storing waits for SignatureCapture; if the user backs out, the
		// header is never stored and submitting again asks for a new order number.
		if(myPre.getAppPreference().getOrderEntrySignature()){
			gotoSignature();
		}
		else{
			submitOrderHeaderToDb();
		}
	}

	private void submitOrderHeaderToDb() {
		// The header and its moved cart lines share this id, built from the current time in the
		// given date-time pattern.
		String orderId = S2kUtility
				.generateTimeWithInputFormat("yyyyMMdd.HH:mm:ss.SSSZ");
		// The header is stored first, so a failed save leaves the return cart in place.
		if (!myOrderHeaderDb.submitOrder(orderHeader, false, orderId)) {
			S2kUtility.getErrorAlert(this, "The return could not be saved on this device.");
			return;
		}
		// move the return cart lines to the new cart id
		myOrderDetailDb.updateCartId(account.getCompany(),
				account.getCustomer(), account.getShipto(),
				"RETURNS2kShoppingCart", orderId);
		if (myPre.getAllowEcommerceDataTracking()
				&& orderHeader.getOrderType() == "R") {
			mFirebaseHelper = new FirebaseHelper();
			// Refund tracking gets the lines just moved, read back under the new cart id, together
			// with the header.
			mFirebaseHelper
					.refunds_checkout(myOrderDetailDb
							.getOrderDetailsWithCartId(
									orderHeader.getCompany(),
									orderHeader.getCustomer(),
									orderHeader.getShipto(), orderId),
							orderHeader, getApplicationContext());
		}

		// Saved before the sync starts, since the sync reply reaches the receiver later and needs
		// this number for the confirmation page.
		thankYouPageOrderNo = orderHeader.getS2kOrderNo();

		// send submit order to web
		S2kUtility.sendSyncOrders(ReturnOrderReviewActivity.this);

		// The same dialog is shown again with a new message and stays up until the sync reply
		// arrives.
		showProgressBar("Please wait while we submit your order ...");
	}

	private void gotoOrderConfirm(String orderNo){
		Intent intent = new Intent(this, ReturnConfirmActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderType", "return");
		bundle.putString("orderNo", orderNo);
		intent.putExtras(bundle);
		// Started for a result under ORDER_CONFIRM, with the order type and number passed in the
		// extras bundle.
		startActivityForResult(intent, ORDER_CONFIRM);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	private void gotoSignature(){
		Intent intent = new Intent(this, SignatureCapture.class);
		startActivityForResult(intent, SIGNATURE_CAPTURE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
	    // See which child activity is calling us back.
	    super.onActivityResult(requestCode, resultCode, data);
	    // Any result other than RESULT_OK from the signature screen leaves the header unstored and
	    // the cart as it was.
	    if (requestCode == SIGNATURE_CAPTURE) {
	   
	        if (resultCode == RESULT_OK) {
	        	Bundle extras = data.getExtras();
	    		String signatureData = extras.getString("signatureData");
	    		// The signature string from the child activity replaces the empty signature set
	    		// when the header was built.
	    		orderHeader.setSignature(signatureData);
	    		submitOrderHeaderToDb();
	        }
	    }
	}
	
	private void finishActivity(){
		Intent resultIntent = new Intent();
		setResult(RESULT_OK, resultIntent);
		finish();
	}
		
	private void sendToAnalytics(String user_action) {
	}
	
	public class MyRequestReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("requestType");
			String responseData = intent.getStringExtra("response");
			
			Gson gson = new Gson();
			
			// Any response clears the wait flag and closes the progress dialog before it is
			// parsed, so a reply with success false, or a SyncOrders reply with bad JSON, leaves
			// the user on this page with no alert.
			waitForResponse = false;
			dismissProgressBar();
			
			// Each branch matches a requestType string sent by this activity, compared without
			// regard to case.
			if(type.equalsIgnoreCase("GetNextCustomerOrder")){
				try {
					JSONObject ojb = new JSONObject(responseData);
					if(ojb.getBoolean("success")){
						// isNull is true both when nextOrder is missing and when it is JSON null,
						// and either case shows the error alert instead of building a header.
						if(!ojb.isNull("nextOrder")){
							String next = ojb.getString("nextOrder");
							orderHeaderSubmitWithOrderNo(next);
						}
						else{
							S2kUtility.getErrorAlert(ReturnOrderReviewActivity.this,
									"Can not process return now, please contact customer service");
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					S2kUtility.getErrorAlert(ReturnOrderReviewActivity.this,
							"Can not process return now, please contact customer service");
				}				
			}
			else if(type.equalsIgnoreCase("SyncOrders")){
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					if(jsonObj.getBoolean("success")){
						// Only a successful sync moves on to the confirmation page, using the
						// order number saved when the header was stored.
						gotoOrderConfirm(thankYouPageOrderNo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
