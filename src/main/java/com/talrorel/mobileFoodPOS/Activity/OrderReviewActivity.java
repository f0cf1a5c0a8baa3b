/*
 * Builds the review from local state: the cart header and totals come from the databases, and the
 * ship-via list and delivery dates come from JSON extras. The submit path runs placeOrderAction,
 * then SignatureCapture if the app preference asks for it, then submitOrderHeaderToDb.
 * submitOrderHeaderToDb stores the header under a time-stamped orderId, moves the cart lines and
 * tenders to that id, resets the cart header and sends SyncOrders. waitForResponse blocks a second
 * submit and lets the receiver act on the next SyncOrders reply, which it matches to this order by
 * orderId before opening the confirmation. summaryInfo is shared state set by displaySummaryInfo
 * and read by the payment, amount-due and submit code, so displaySummaryInfo has to run before
 * them.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.Deposit;
import com.talrorel.mobileFoodPOS.Object.OrderHeader;
import com.talrorel.mobileFoodPOS.Object.ShipVia;
import com.talrorel.mobileFoodPOS.Object.ShoppingCartHeader;
import com.talrorel.mobileFoodPOS.Object.StoreInfo;
import com.talrorel.mobileFoodPOS.Object.SummaryInfo;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.DepositDb;
import com.talrorel.mobileFoodPOS.Utility.FirebaseHelper;
import com.talrorel.mobileFoodPOS.Utility.MultiStateTaxDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.OrderHeaderDb;
import com.talrorel.mobileFoodPOS.Utility.ProductTaxDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;
import com.talrorel.mobileFoodPOS.Utility.ShoppingCartHeaderDb;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Review of the cart before it is placed: ship-to, PO number, ship via, delivery date, totals and,
 * when the app collects order payments, the tenders taken. Submit stores the order like a return
 * is stored, sends SyncOrders and opens the confirmation with the order number the reply gives.
 */
public class OrderReviewActivity extends BaseActivity {

	private MyPreferences myPre;

	private OrderDetailDb myOrderDetailDb;
	private OrderHeaderDb myOrderHeaderDb;
	private ShoppingCartHeaderDb myShoppingCartHeaderDb;
	private DepositDb myDepositDb;
	private MultiStateTaxDb myMultiStateTaxDb;
	private ProductTaxDb myProductTaxDb;

	private MyRequestReceiver myReceiver;
	/**
	 * True from the moment SyncOrders is sent until its reply is handled. While it is true, Submit
	 * does nothing, and only while it is true does the receiver act on SyncOrders replies.
	 */
	private boolean waitForResponse;
	private ProgressDialog progressDialog;

	private Account account;
	private ShoppingCartHeader shoppingCartHeader;
	/**
	 * Totals from the last displaySummaryInfo call; displayPaymentInfo and getAmountDue subtract
	 * paid tenders from its order total.
	 */
	private SummaryInfo summaryInfo;
	/**
	 * Built in placeOrderAction and kept through the signature screen, because the signature
	 * result and the SyncOrders reply both finish it.
	 */
	private OrderHeader orderHeader;
	/**
	 * Time stamp given when the order is stored; the cart lines and tenders are moved to it, and
	 * the reply's headers are matched against it.
	 */
	private String orderId = "";
	private ArrayList<ShipVia> shipViaList;
	private ArrayList<String> deliveryDatesList;

	private DecimalFormat priceExtFormat;
	private String currency;

	// used to retrieve broadcast receiver for service response
	private String PROCESS_RESPONSE = "";

	private TextView shipToName;
	private TextView accountId;
	private TextView sName;
	private TextView sAddr1;
	private TextView sAddr2;
	private TextView sAddr3;
	private EditText poNumber;
	private TextView shipVia;
	private LinearLayout deliveryDateLayout;
	private Spinner deliveryDate;
	private TextView subTotal;
	private TextView handling;
	private TextView discount;
	private TextView discountPct;
	private TextView misc;
	private TextView tax;
	private TextView orderTotal;
	private LinearLayout paymentLayout;
	private LinearLayout depositList;
	private TextView paidAmt;
	private TextView amtDue;

	//request ids
	private static final int SHIPPING_METHOD = 1;
	/**
	 * Request codes that onActivityResult tells apart; each one is acted on only with RESULT_OK.
	 */
	private static final int TENDER = 2;
	private static final int SIGNATURE_CAPTURE = 3;
	private static final int ORDER_CONFIRM = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waitForResponse = false;

		setContentView(R.layout.activity_order_review);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		myPre = new MyPreferences(this);
		account = myPre.getAccount();
		priceExtFormat = myPre.getPriceExtFormat();
		currency = myPre.getCurrency();

		// freightCharge is not read: the cart has already written it into the cart header, which
		// the totals are taken from.
		Bundle extras = getIntent().getExtras();
		Gson gson = new Gson();
		// A missing extra falls back to "[]", which gives an empty list, so the size and isEmpty
		// checks below still work.
		shipViaList = gson.fromJson(extras.getString("shipViaList", "[]"), new TypeToken<ArrayList<ShipVia>>(){}.getType());
		deliveryDatesList = gson.fromJson(extras.getString("deliveryDatesList", "[]"), new TypeToken<ArrayList<String>>(){}.getType());

		openDatabase();
		viewSetup();

		displayShippingAddrInfo();
		displayShipVia();
		displayDeliveryDates();
		// The summary is shown before the payments, because displayPaymentInfo reads summaryInfo
		// for the amount due.
		displaySummaryInfo();
		displayPaymentInfo();

		// The card types of the card tender come only from this reply.
		if (myPre.getAppPreference().getCollectOrderPayments()) {
			sendGetPaymentTypesRequest();
		}
	}

	private void viewSetup() {
		shipToName = (TextView) findViewById(R.id.shipToName);
		accountId = (TextView) findViewById(R.id.accountId);
		sName = (TextView) findViewById(R.id.sName);
		sAddr1 = (TextView) findViewById(R.id.sAddr1);
		sAddr2 = (TextView) findViewById(R.id.sAddr2);
		sAddr3 = (TextView) findViewById(R.id.sAddr3);
		poNumber = (EditText) findViewById(R.id.poNumber);
		shipVia = (TextView) findViewById(R.id.shipVia);
		deliveryDateLayout = (LinearLayout) findViewById(R.id.deliveryDateLayout);
		deliveryDate = (Spinner) findViewById(R.id.deliveryDate);
		subTotal = (TextView) findViewById(R.id.subTotal);
		handling = (TextView) findViewById(R.id.handling);
		discount = (TextView) findViewById(R.id.discount);
		discountPct = (TextView) findViewById(R.id.discountPct);
		misc = (TextView) findViewById(R.id.misc);
		tax = (TextView) findViewById(R.id.tax);
		orderTotal = (TextView) findViewById(R.id.orderTotal);
		paymentLayout = (LinearLayout) findViewById(R.id.paymentLayout);
		depositList = (LinearLayout) findViewById(R.id.depositList);
		paidAmt = (TextView) findViewById(R.id.paidAmt);
		amtDue = (TextView) findViewById(R.id.amtDue);
	}

	@Override
	protected void onDestroy() {
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		// The receiver is removed before the databases close, so no late reply reaches closed
		// tables.
		closeDatabase();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered on the first resume and stays until the activity is
		// destroyed, so the order reply that arrives while the screen is paused is still seen.
		if (myReceiver != null) {
			return;
		}
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		myReceiver = new MyRequestReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, filter);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void openDatabase() {
		// Each table is opened once here and held until closeDatabase in onDestroy.
		myOrderDetailDb = new OrderDetailDb(getBaseContext());
		myOrderDetailDb.open();
		myOrderHeaderDb = new OrderHeaderDb(getBaseContext());
		myOrderHeaderDb.open();
		myShoppingCartHeaderDb = new ShoppingCartHeaderDb(getBaseContext());
		myShoppingCartHeaderDb.open();
		myDepositDb = new DepositDb(getBaseContext());
		myDepositDb.open();
		myMultiStateTaxDb = new MultiStateTaxDb(getBaseContext());
		myMultiStateTaxDb.open();
		myProductTaxDb = new ProductTaxDb(getBaseContext());
		myProductTaxDb.open();
	}

	private void closeDatabase() {
		if (myOrderDetailDb != null)
			myOrderDetailDb.close();
		if (myOrderHeaderDb != null)
			myOrderHeaderDb.close();
		if (myShoppingCartHeaderDb != null)
			myShoppingCartHeaderDb.close();
		if (myDepositDb != null)
			myDepositDb.close();
		if (myMultiStateTaxDb != null)
			myMultiStateTaxDb.close();
		if (myProductTaxDb != null)
			myProductTaxDb.close();
	}

	private void sendGetPaymentTypesRequest() {
		Intent intent = new Intent(this, MyWebService.class);
		intent.putExtra("requestType", "GetPaymentTypes");
		intent.putExtra("requestURL", myPre.getServiceUrl());
		intent.putExtra("sessionId", myPre.getSessionId());
		intent.putExtra("company", account.getCompany());
		startService(intent);
	}

	private void displayShippingAddrInfo() {
		// check if it is guest user or regular user
		if (myPre.getUserType().equalsIgnoreCase("O")) {
			// For user type "O", the store's account and address fill the ship-to fields instead
			// of the account's.
			StoreInfo storeInfo = myPre.getStoreInfo();
			accountId.setText(storeInfo.getStoreAccount());
			shipToName.setText(storeInfo.getName());

			sName.setText(storeInfo.getName());
			sAddr1.setText(storeInfo.getAddress1());
			sAddr2.setText(storeInfo.getAddress2());
			sAddr3.setText(storeInfo.getCity() + " " + storeInfo.getState()
					+ " " + storeInfo.getZip() + " " + storeInfo.getCountry());
		} else {
			// A ship-to is added after a dash, for example customer 1001 with ship-to 02 shows
			// "1001-02".
			if (!account.getShipto().isEmpty()) {
				accountId.setText(account.getCustomer() + "-" + account.getShipto());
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

	/**
	 * The method chosen at checkout, or later on the shipping method screen. Blue text marks it as
	 * changeable, which needs the app preference and more than one method to choose from.
	 */
	private void displayShipVia() {
		shipVia.setText(myPre.getShipMethod().getDesc());
		if (isShipViaChangeAllowed()) {
			shipVia.setTextColor(ContextCompat.getColor(this, R.color.lightBlue));
		} else {
			shipVia.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGray));
		}
	}

	private boolean isShipViaChangeAllowed() {
		// For example, with the preference on but only one method in the list, the method cannot
		// be changed and the shipVia tap is ignored.
		return myPre.getAppPreference().getAllowShipViaChange() && shipViaList.size() > 1;
	}

	private void displayDeliveryDates() {
		// With no dates, the spinner is hidden and placeOrderAction leaves the requested ship date
		// unset.
		if (deliveryDatesList.isEmpty()) {
			deliveryDateLayout.setVisibility(View.GONE);
			return;
		}
		ArrayList<String> dateTexts = new ArrayList<>();
		for (String date : deliveryDatesList) {
			// The spinner shows the converted texts in the same order as the raw yyyyMMdd list, so
			// the selected position indexes that raw list in placeOrderAction.
			dateTexts.add(S2kUtility.convertDateWithFormat(date, "yyyyMMdd", "EEE, MMMM dd, yyyy"));
		}
		ArrayAdapter<String> dateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dateTexts);
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		deliveryDate.setAdapter(dateAdapter);
	}

	private void displaySummaryInfo() {
		// The cart header is looked up by company, customer, ship-to and the signed-in user id.
		shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
				account.getCustomer(), account.getShipto(), myPre.getUserId());
		summaryInfo = S2kUtility.getSummaryInfo(myPre, myOrderDetailDb, myProductTaxDb, myMultiStateTaxDb,
				shoppingCartHeader, false);

		subTotal.setText(priceExtFormat.format(summaryInfo.getSubTotal()));
		// Freight and handling share one label, separated by a slash.
		handling.setText(priceExtFormat.format(summaryInfo.getFreight()) + "/"
				+ priceExtFormat.format(summaryInfo.getHandCharges()));
		discount.setText(priceExtFormat.format(summaryInfo.getDiscount()));
		// The percentage is held as a fraction, so 0.05 shows as "(5.0%)"; zero leaves the label
		// blank.
		if (summaryInfo.getDiscountPct() != 0)
			discountPct.setText("(" + String.format("%.1f", summaryInfo.getDiscountPct() * 100) + "%)");
		else
			discountPct.setText("");
		misc.setText(priceExtFormat.format(summaryInfo.getMiscCharges()));
		tax.setText(priceExtFormat.format(summaryInfo.getTax()));
		orderTotal.setText(currency + priceExtFormat.format(summaryInfo.getOrderTotal()));
	}

	/**
	 * Tenders are shown and taken only when the app collects order payments. They stay in the
	 * default cart until the order is submitted.
	 */
	private void displayPaymentInfo() {
		if (!myPre.getAppPreference().getCollectOrderPayments()) {
			paymentLayout.setVisibility(View.GONE);
			return;
		}
		// Old rows are removed first, because this runs again after each tender and after a
		// shipping change.
		depositList.removeAllViews();
		for (Deposit deposit : myDepositDb.getDepositList(account.getCompany(), account.getCustomer(),
				account.getShipto(), DepositDb.DEFAULT_CART)) {
			View row = getLayoutInflater().inflate(R.layout.deposit_row, depositList, false);
			((TextView) row.findViewById(R.id.paymentType)).setText(deposit.getPaymentTypeDisplay());
			((TextView) row.findViewById(R.id.paymentAmount)).setText(currency + priceExtFormat.format(deposit.getTenderAmt()));
			depositList.addView(row);
		}
		double paid = myDepositDb.getPaidAmount(account.getCompany(), account.getCustomer(),
				account.getShipto(), DepositDb.DEFAULT_CART);
		paidAmt.setText(currency + priceExtFormat.format(paid));
		// For example, a 120.00 total with 50.00 paid shows 70.00 due; the difference is shown as
		// computed, so overpayment shows a negative amount.
		amtDue.setText(currency + priceExtFormat.format(summaryInfo.getOrderTotal() - paid));
	}

	/**
	 * Reads the paid amount from the database at call time, not from the displayed label.
	 */
	private double getAmountDue() {
		return summaryInfo.getOrderTotal() - myDepositDb.getPaidAmount(account.getCompany(),
				account.getCustomer(), account.getShipto(), DepositDb.DEFAULT_CART);
	}

	public void checkBtnClick(View v) {
		int id = v.getId();
		if (id == R.id.submit) {
			// While the order reply is awaited, further Submit taps are ignored.
			if (!waitForResponse) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Order will be submitted for processing. You cannot update the order after this, please confirm?")
						.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								placeOrderAction();
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		} else if (id == R.id.shipVia) {
			if (isShipViaChangeAllowed()) {
				Intent intent = new Intent(this, ShippingMethodActivity.class);
				startActivityForResult(intent, SHIPPING_METHOD);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		} else if (id == R.id.cashBtn) {
			gotoTender(CashPaymentActivity.class, null);
		} else if (id == R.id.checkBtn) {
			gotoTender(CheckPaymentActivity.class, "Check");
		} else if (id == R.id.offlineBtn) {
			gotoTender(CheckPaymentActivity.class, "Offline");
		} else if (id == R.id.creditCardBtn) {
			gotoTender(CreditCardPaymentActivity.class, null);
		}
	}

	private void gotoTender(Class<?> tenderActivity, String paymentType) {
		Intent intent = new Intent(this, tenderActivity);
		Bundle bundle = new Bundle();
		// Locale.US keeps a dot as the decimal separator whatever the device locale, so 70.5 is
		// sent as "70.50".
		bundle.putString("balance", String.format(Locale.US, "%.2f", getAmountDue()));
		// Marks the tender as an order payment rather than an open-invoice payment.
		bundle.putBoolean("isForARPayment", false);
		if (paymentType != null) {
			bundle.putString("paymentType", paymentType);
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, TENDER);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Builds the sale header from the totals worked out again at submit time and the cart header
	 * that the checkout synced with the server.
	 */
	private void placeOrderAction() {
		// Recomputes the totals so the header carries current figures, and refreshes the labels as
		// a side effect.
		displaySummaryInfo();
		orderHeader = S2kUtility.prepareOrderHeader(this, account, summaryInfo, null);
		orderHeader.setS2kReferenceId(shoppingCartHeader.getS2kReferenceId());
		orderHeader.setShipVia(shoppingCartHeader.getShipVia());
		orderHeader.setTerms(account.getTerms());
		orderHeader.setPoNumber(poNumber.getText().toString().trim());
		// The spinner position indexes the raw date list, in the order built by
		// displayDeliveryDates.
		if (!deliveryDatesList.isEmpty()) {
			orderHeader.setRequestedShipDate(deliveryDatesList.get(deliveryDate.getSelectedItemPosition()));
		}

		// With the signature preference, storing waits for a RESULT_OK from SignatureCapture in
		// onActivityResult.
		if (myPre.getAppPreference().getOrderEntrySignature()) {
			gotoSignature();
		} else {
			submitOrderHeaderToDb();
		}
	}

	private void submitOrderHeaderToDb() {
		// A millisecond time stamp with its zone offset, used as the cart id for this order.
		orderId = S2kUtility.generateTimeWithInputFormat("yyyyMMdd.HH:mm:ss.SSSZ");
		// The header is stored first, so a failed save leaves the cart and its tenders in place.
		if (!myOrderHeaderDb.submitOrder(orderHeader, false, orderId)) {
			S2kUtility.getErrorAlert(this, "The order could not be saved on this device.");
			return;
		}
		// move the cart lines and its tenders to the new cart id
		myOrderDetailDb.updateCartId(account.getCompany(), account.getCustomer(), account.getShipto(),
				OrderDetailDb.DEFAULT_CART, orderId);
		// The tenders taken on the review move with the lines, so the default cart starts empty
		// for the next order.
		myDepositDb.updateCart(account.getCompany(), account.getCustomer(), account.getShipto(), orderId);

		// The placed cart is done with: its server reference and stored tax are cleared.
		myShoppingCartHeaderDb.resetShoppingCartHeader(shoppingCartHeader);
		myPre.setTaxAmount("");

		// The flag is raised with the request, and the receiver clears it when it handles the
		// reply.
		S2kUtility.sendSyncOrders(OrderReviewActivity.this);
		waitForResponse = true;
		showProgressBar("Please wait while we submit your order ...");
	}

	private void showProgressBar(String title) {
		// The same dialog is reused on later calls instead of a new one being made.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "Please Wait", title, true);
		} else {
			progressDialog.show();
		}
	}

	private void dismissProgressBar() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out, and it closes the screen. The
	 * stored order keeps its orderId.
	 */
	private void showSyncOrdersFailed() {
		new AlertDialog.Builder(this)
				.setMessage("The order was stored on this device but the server did not confirm it.")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.create().show();
	}

	private void gotoSignature() {
		Intent intent = new Intent(this, SignatureCapture.class);
		startActivityForResult(intent, SIGNATURE_CAPTURE);
	}

	private void gotoOrderConfirm(String orderNo) {
		Intent intent = new Intent(this, OrderConfirmActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderType", "order");
		bundle.putString("orderNo", orderNo);
		intent.putExtras(bundle);
		startActivityForResult(intent, ORDER_CONFIRM);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result is ignored. A cancelled signature, for example, leaves the order
		// unstored, and Submit can be pressed again.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == SHIPPING_METHOD) {
			// The new method and its charges are in the preferences and the cart header.
			displayShipVia();
			displaySummaryInfo();
			displayPaymentInfo();
		} else if (requestCode == TENDER) {
			displayPaymentInfo();
		} else if (requestCode == SIGNATURE_CAPTURE) {
			// The header gets the captured signature before it is stored.
			orderHeader.setSignature(data.getExtras().getString("signatureData"));
			submitOrderHeaderToDb();
		} else if (requestCode == ORDER_CONFIRM) {
			// The confirmation's resendSyncAccount flag goes back to the cart.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	public class MyRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("requestType");
			String responseData = intent.getStringExtra("response");

			// A SyncOrders reply that arrives while no submit is pending is ignored.
			if (type.equalsIgnoreCase("SyncOrders") && waitForResponse) {
				waitForResponse = false;
				dismissProgressBar();
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					if (jsonObj.getBoolean("success")) {
						// SyncOrders sends every open order; this one is found by its cart id.
						ArrayList<OrderHeader> headers = new Gson().fromJson(jsonObj.getString("headerList"),
								new TypeToken<ArrayList<OrderHeader>>(){}.getType());
						// If no header's cart id matches, the order number is not set here, and
						// the confirmation gets whatever the header already holds.
						for (OrderHeader header : headers) {
							if (header.getCartId().trim().equals(orderId)) {
								orderHeader.setS2kOrderNo(header.getS2kOrderNo().trim());
							}
						}
						// Checkout tracking runs only when the user's preference allows it. The
						// lines are read under orderId because they were moved there before the
						// request.
						if (myPre.getAllowEcommerceDataTracking()) {
							new FirebaseHelper().ecommerce_checkout(myOrderDetailDb.getOrderDetailsWithCartId(
									account.getCompany(), account.getCustomer(), account.getShipto(), orderId),
									orderHeader, getApplicationContext());
						}
						gotoOrderConfirm(orderHeader.getS2kOrderNo());
					} else {
						showSyncOrdersFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showSyncOrdersFailed();
				}
			}
		}
	}

}
