/*
 * Shows one order's details on two tabs: a list of line items and a summary with dates, totals,
 * addresses, comments and tracking numbers. onCreate decodes the order header passed as JSON,
 * registers a receiver for the service-response broadcast, builds the tabs and then asks
 * MyWebService for "GetOrderDetails". The refresh button sends the same request again. When a
 * reply arrives, MyRequestReceiver parses its "order" object with Gson, hands the line items to
 * MyArrayAdapter and passes the summary, bill-to, ship-to and tracking data to displaySummary. The
 * header is shared state read by the status label, the menu, the request and the email-invoice
 * launch, so it must be decoded before any of them run.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrorel.mobileFoodPOS.Object.BillTo;
import com.talrorel.mobileFoodPOS.Object.InquiryDetail;
import com.talrorel.mobileFoodPOS.Object.InquiryDetailSummary;
import com.talrorel.mobileFoodPOS.Object.OrderInquiryHeader;
import com.talrorel.mobileFoodPOS.Object.OrderInquiryInfo;
import com.talrorel.mobileFoodPOS.Object.ShipTo;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;
import com.talrorel.mobilepos.Utility.TrackingNumberUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, both for the refresh button and for the item image in
 * every row; onClick tells them apart by view id.
 */
public class OrderInquiryDetail extends BaseActivity implements OnClickListener {

	/**
	 * Tag for the verbose log of each raw detail response.
	 */
	private static String LOG_TAG = "OrderInquiryDetail";

	/**
	 * Broadcast action that the receiver listens for; it stays empty until onCreate reads it from
	 * resources.
	 */
	private String PROCESS_RESPONSE = "";
	private MyPreferences myPre;
	private MyRequestReceiver myReceiver;

	/**
	 * Both formats come from preferences: priceFormat is used for unit and discounted prices,
	 * qtyFormat for shipped and back-ordered quantities.
	 */
	private DecimalFormat priceFormat, qtyFormat;
	
	/**
	 * Decoded from the launching intent; supplies company, customer, order number and back-order
	 * code to the request and the email screen, and the status text to the view and the menu.
	 */
	private OrderInquiryHeader header;
	private String imageURL = "";
	private String smallImageSuffix = "";

	private TextView updateTimeText;
	private Button refreshBtn;
	private TabHost tabHost;
	private ListView detaiListView;
	private MyArrayAdapter arrayAdapter;
	
	/**
	 * Set from the foodPackage resource flag; when true and a row has a non-blank pcUOM, that row
	 * shows its price per that unit and appends the catch weight to the shipped quantity.
	 */
	private boolean foodPrice;
	
	/**
	 * Request codes passed to startActivityForResult for the email-invoice and item-image screens.
	 */
	private static int EMAIL_INVOICE = 2;
	private final static int ITEM_IMAGE = 1;
	
	// --------- Activity life cycle -----------

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_inquiry_detail);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Detail");

		myPre = new MyPreferences(this);

		// The filter matches the service-response action plus the default category; the receiver
		// is registered here and unregistered in onDestroy, so replies are handled only while this
		// activity exists.
		PROCESS_RESPONSE = getResources()
				.getString(R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);

		myReceiver = new MyRequestReceiver();
		registerReceiver(myReceiver, filter);
		
		foodPrice = getResources().getBoolean(R.bool.foodPackage);
		
		imageURL = myPre.getAppPreference().getImageURL();
		smallImageSuffix = myPre.getAppPreference().getSmallImageSuffix();

		priceFormat = myPre.getPriceFormat();
		qtyFormat = myPre.getQtyFormat();
		
		// ImageLoader is a singleton and must be initialised before the adapter calls displayImage
		// on it.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);		
		ImageLoader.getInstance().init(config);

		// The launching intent must carry a "header" extra holding an OrderInquiryHeader as JSON;
		// it is decoded before viewSetup and the request because both read the header.
		Bundle extras = this.getIntent().getExtras();
		String headerJson = extras.getString("header");
	    Gson gson = new Gson();
	    
		header = gson.fromJson(headerJson, OrderInquiryHeader.class);

		viewSetup();

		// The first fetch runs on open; its result arrives later through MyRequestReceiver.
		sendGetInquiryDetailRequest();
	}

	/**
	 * The up arrow closes the screen and the email item opens the invoice email screen; any other
	 * item goes to the base class.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			this.finish();
			return true;
		} else if (id == R.id.emailInv) {
			goToEmailInvoice();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void onDestroy() {
		super.onDestroy();

		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(myReceiver);
	}
	
	// --------- view set up -----------

	private void viewSetup() {
		
		updateTimeText = (TextView)findViewById(R.id.updateTime);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);

		refreshBtn.setOnClickListener(this);

		tabHost = (TabHost) findViewById(R.id.tabHost);
		// setup() must run before addTab when the TabHost is looked up by id.
		tabHost.setup();

		// Each tab shows a child view of the layout: the Detail tab holds the product list and the
		// Summary tab holds the fields that displaySummary fills.
		TabHost.TabSpec spec1 = tabHost.newTabSpec("Detail");
		spec1.setContent(R.id.detailTab);
		spec1.setIndicator("Detail");

		TabHost.TabSpec spec2 = tabHost.newTabSpec("Summary");
		spec2.setContent(R.id.summaryTab);
		spec2.setIndicator("Summary");

		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		
		detaiListView = (ListView)findViewById(R.id.productList);
		
		TextView statusText = (TextView) findViewById(R.id.status);
		// The status comes from the header, so it shows before the details load.
		statusText.setText(header.getStatusDescription());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Reuses the history row menu; viewDetail is hidden, and email invoice shows only when the
		// trimmed status equals "Invoiced" ignoring case, so " invoiced " shows it and "Open"
		// hides it.
		getMenuInflater().inflate(R.menu.arhistory_row_menu, menu);

		MenuItem viewDetailItem = menu.findItem(R.id.viewDetail);
		MenuItem emailInvItem = menu.findItem(R.id.emailInv);

		viewDetailItem.setVisible(false);

		if (header.getStatusDescription().trim()
				.equalsIgnoreCase("Invoiced")) {
			emailInvItem.setVisible(true);
		} else {
			emailInvItem.setVisible(false);
		}

		return true;
	}

	// --------- goto email invoice -----------
	
	private void goToEmailInvoice() {

		Intent intent = new Intent(this, EmailInvoiceActivity.class);
		// Order number and back-order code are passed as strings.
		intent.putExtra("order", String.valueOf(header.getOrderNo()));
		intent.putExtra("backOrd", String.valueOf(header.getBackOrderCode()));

		startActivityForResult(intent, EMAIL_INVOICE);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	// --------- display methods -----------
	
	private void displaySummary(InquiryDetailSummary summary, BillTo billTo,
								ShipTo shipTo, ArrayList<String> trackingInfo) {

		TextView ordNo = (TextView) findViewById(R.id.orderNo);
		TextView ordDate = (TextView) findViewById(R.id.orderDate);
		TextView reqShipDate = (TextView) findViewById(R.id.reqDate);
		TextView invDate = (TextView) findViewById(R.id.invDate);
		TextView invNo = (TextView) findViewById(R.id.invNo);

		// The order number is shown as "orderNo-backOrderCode", so order 12345 with code 0 shows
		// "12345-0".
		ordNo.setText(Integer.toString(summary.getOrderNo()) + "-"
				+ Integer.toString(summary.getBackOrderCode()));
		
		// Dates arrive as yyyyMMdd integers and are reformatted to a weekday, month, day and year;
		// a value of 0 means no date and leaves the field blank.
		if (summary.getOrderDate() != 0)
			ordDate.setText(S2kUtility.convertDateWithFormat(
					Integer.toString(summary.getOrderDate()),
					"yyyyMMdd", "E, MMM dd, yyyy"));
		else
			ordDate.setText("");

		if (summary.getReqShipDate() != 0)
			reqShipDate
					.setText(S2kUtility.convertDateWithFormat(Integer.toString(summary
							.getReqShipDate()), "yyyyMMdd",
							"E, MMM dd, yyyy"));
		else
			reqShipDate.setText("");

		if (summary.getInvoiceDate() != 0)
			invDate.setText(S2kUtility.convertDateWithFormat(
					Integer.toString(summary.getInvoiceDate()),
					"yyyyMMdd", "E, MMM dd, yyyy"));
		else
			invDate.setText("");

		// An invoice number of 0 is shown as blank.
		if (summary.getInvoiceNo() != 0)
			invNo.setText(Integer.toString(summary.getInvoiceNo()));
		else
			invNo.setText("");

		TextView materialTotal = (TextView) findViewById(R.id.materialTotal);
		TextView discount1 = (TextView) findViewById(R.id.discount1);
		TextView discountPct1 = (TextView) findViewById(R.id.discPct1);
		TextView discount2 = (TextView) findViewById(R.id.discount2);
		TextView discountPct2 = (TextView) findViewById(R.id.discPct2);
		TextView discount3 = (TextView) findViewById(R.id.discount3);
		TextView discountPct3 = (TextView) findViewById(R.id.discPct3);
		TextView handlingCharge = (TextView) findViewById(R.id.handling);
		TextView freight = (TextView) findViewById(R.id.freight);
		TextView miscCharge = (TextView) findViewById(R.id.miscCharge);
		TextView tax = (TextView) findViewById(R.id.tax);
		TextView orderTotal = (TextView) findViewById(R.id.orderTotal);
		TextView orderDeposit = (TextView) findViewById(R.id.orderDeposit);

		TextView orderNoText = (TextView) findViewById(R.id.orderNoText);
		TextView orderDateText = (TextView) findViewById(R.id.orderDateText);

		// Type "R" in any case relabels the header as a return and colours the total red; any
		// other type keeps the order labels and a dark green total.
		if (summary.getType().equalsIgnoreCase("R")) {
			orderNoText.setText("Return No");
			orderDateText.setText("Return Date");

			orderTotal.setTextColor(getResources().getColor(R.color.red));

		} else {
			orderNoText.setText("Order No");
			orderDateText.setText("Order Date");
			orderTotal.setTextColor(getResources().getColor(R.color.darkGreen));
		}

		// Amounts use two decimals and discount percentages one decimal plus "%", so 7.5 shows
		// "7.50" and a 10 percent discount shows "10.0%".
		materialTotal.setText(String.format("%.2f", summary
				.getMaterialTotal()));
		discount1.setText(String.format("%.2f", summary.getDiscount1()));
		discountPct1.setText(String.format("%.1f",
				summary.getDiscountPct1())
				+ "%");
		discount2.setText(String.format("%.2f", summary.getDiscount2()));
		discountPct2.setText(String.format("%.1f",
				summary.getDiscountPct2())
				+ "%");
		discount3.setText(String.format("%.2f", summary.getDiscount3()));
		discountPct3.setText(String.format("%.1f",
				summary.getDiscountPct3())
				+ "%");
		handlingCharge.setText(String.format("%.2f",
				summary.getHandlingCharge()));
		freight.setText(String.format("%.2f", summary.getFreight()));
		miscCharge.setText(String.format("%.2f", summary.getMiscCharge()));
		tax.setText(String.format("%.2f", summary.getTax()));
		orderTotal.setText(String.format("%.2f", summary.getOrderTotal()));
		orderDeposit.setText(String.format("%.2f", summary.getOrderDeposit()));

		TextView accountId = (TextView) findViewById(R.id.accountId);
		TextView saddr1 = (TextView) findViewById(R.id.saddr1);
		TextView saddr2 = (TextView) findViewById(R.id.saddr2);
		TextView saddr3 = (TextView) findViewById(R.id.saddr3);
		
		TextView sname = (TextView) findViewById(R.id.sname);
		
		// The account id is the bill-to id joined directly to the ship-to id, with no separator.
		accountId.setText(billTo.getId() + shipTo.getId());
		sname.setText(shipTo.getName().trim());
		saddr1.setText(shipTo.getAddress1().trim());
		saddr2.setText(shipTo.getAddress2().trim() + " " + shipTo.getAddress3().trim());
		saddr3.setText(shipTo.getCity().trim() + " " + shipTo.getState().trim()
				+ " " + shipTo.getZip().trim() + " "
				+ shipTo.getCountry().trim());

		TextView cname = (TextView) findViewById(R.id.cname);
		TextView caddr1 = (TextView) findViewById(R.id.caddr1);
		TextView caddr2 = (TextView) findViewById(R.id.caddr2);
		TextView caddr3 = (TextView) findViewById(R.id.caddr3);
		cname.setText(billTo.getName().trim());
		caddr1.setText(billTo.getAddress1().trim());
		caddr2.setText(billTo.getAddress2().trim() + " " + billTo.getAddress3().trim());
		caddr3.setText(billTo.getCity().trim() + " " + billTo.getState().trim()
				+ " " + billTo.getZip().trim() + " "
				+ billTo.getCountry().trim());

		TextView shipDate = (TextView) findViewById(R.id.shipDate);
		TextView poNumber = (TextView) findViewById(R.id.poNumber);
		TextView shipVia = (TextView) findViewById(R.id.shipVia);

		// The ship date follows the same rule as the other dates: 0 leaves the field blank.
		if (summary.getShipDate() != 0)
			shipDate.setText(S2kUtility.convertDateWithFormat(Integer
					.toString(summary.getShipDate()), "yyyyMMdd",
					"E, MMM dd, yyyy"));
		else
			shipDate.setText("");

		// The PO number is trimmed; shipVia is shown as received.
		poNumber.setText(summary.getPoNumber().trim());
		shipVia.setText(summary.getShipVia());
		
		TextView specialInstructionTitle = (TextView) findViewById(R.id.specialInstructionTitle);
		RelativeLayout specialInstructionLayout = (RelativeLayout)findViewById(R.id.specialInstructionLayout);
		TextView specialInstruction = (TextView) findViewById(R.id.specialInstruction);
		specialInstruction.setText(summary.getSpecialInstruction());
		
		// The special instruction section is removed from the layout when its text is empty; the
		// text must not be null.
		if (!summary.getSpecialInstruction().isEmpty()) {
			specialInstructionTitle.setVisibility(View.VISIBLE);
			specialInstructionLayout.setVisibility(View.VISIBLE);
		} else {
			specialInstructionTitle.setVisibility(View.GONE);
			specialInstructionLayout.setVisibility(View.GONE);
		}
		
		TextView commentsTitleView = (TextView) findViewById(R.id.commentsTitle);
		RelativeLayout commentsLayout = (RelativeLayout)findViewById(R.id.commentsLayout);
		TextView comments1 = (TextView) findViewById(R.id.comments1);
		TextView comments2 = (TextView) findViewById(R.id.comments2);
		TextView comments3 = (TextView) findViewById(R.id.comments3);
		
		comments1.setText(summary.getComment1());
		comments2.setText(summary.getComment2());
		comments3.setText(summary.getComment3());

		// The comments section is hidden only when all three comments are empty; if any one has
		// text, all three labels are shown.
		if (summary.getComment1().isEmpty() && summary.getComment2().isEmpty() && summary.getComment3().isEmpty()) {
			commentsTitleView.setVisibility(View.GONE);
			commentsLayout.setVisibility(View.GONE);
		} else {
			commentsTitleView.setVisibility(View.VISIBLE);
			commentsLayout.setVisibility(View.VISIBLE);
		}


		//Tracking Info Section
		TextView trackingInfoTitle = (TextView) findViewById(R.id.trackingInfoTitle);
		LinearLayout trackingInfoLayout = (LinearLayout) findViewById(R.id.trackingInfoLayout);

		// trackingInfo must not be null. Old labels are removed before new ones are added, because
		// displaySummary runs again on every refresh and would otherwise repeat the list.
		if (!trackingInfo.isEmpty()) {
			trackingInfoTitle.setVisibility(View.VISIBLE);
			trackingInfoLayout.setVisibility(View.VISIBLE);

			removePreviousTrackingLabels(trackingInfoLayout);
			displayTrackingNumber(trackingInfo, trackingInfoLayout);
		} else {
			trackingInfoTitle.setVisibility(View.GONE);
			trackingInfoLayout.setVisibility(View.GONE);
		}

	}

	@SuppressLint("ResourceAsColor")
	private void displayTrackingNumber(ArrayList<String> trackingInfo, LinearLayout trackingLabelsLayout) {
		// Each tracking number gets its own label. TrackingNumberUtility decides whether a number
		// carries usable tracking data; only those labels are styled as underlined light-blue
		// links that show tracking information when tapped, and the others stay plain text.
		for (final String trackingNumber : trackingInfo) {
			final TextView trackingNumberLabel = new TextView(this);
			trackingNumberLabel.setText(trackingNumber);
			trackingNumberLabel.setTextSize(16.0f);

			final TrackingNumberUtility util = new TrackingNumberUtility(trackingNumber, this, this);

			if (util.isTrackingNumberContainsValidTrackingInformation()) {
				trackingNumberLabel.setTextColor(getResources().getColor(R.color.lightBlue));
				trackingNumberLabel.setPaintFlags(trackingNumberLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

				trackingNumberLabel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						util.displayTrackingInformation();
					}
				});
			}

			trackingLabelsLayout.addView(trackingNumberLabel);
		}
	}

	/**
	 * Clears every child of the tracking layout, which holds only the labels added by
	 * displayTrackingNumber.
	 */
	private void removePreviousTrackingLabels(LinearLayout trackingLabelsLayout) {
		trackingLabelsLayout.removeAllViews();
	}

	/**
	 * Joins the entries with newlines and adds no trailing newline, then trims; ["A","B"] gives
	 * "A\nB" and an empty list gives "".
	 */
	private String getTrackingInfoString(ArrayList<String> trackingInfo) {
		String tracking = "";
		
		StringBuilder trackingInfoBuilder = new StringBuilder();
		
		for (int i = 0; i < trackingInfo.size(); i++) {
			trackingInfoBuilder.append(trackingInfo.get(i));
			
			if (i < trackingInfo.size() - 1) {
				trackingInfoBuilder.append("\n");
			}
		}
		
		tracking = trackingInfoBuilder.toString();
			 
		return tracking.trim();
	}
	
	// --------- network methods -----------
	
	private void sendGetInquiryDetailRequest() {		
		// "Updating..." stays until the receiver replaces it with the update time or with the
		// failure text.
		updateTimeText.setText("Updating...");
		
		Intent intent = new Intent(this, MyWebService.class);
		// The session and service URL come from preferences, and the order identifiers come from
		// the header; the receiver acts only on replies whose requestType is "GetOrderDetails".
		intent.putExtra("requestType", "GetOrderDetails");
		intent.putExtra("requestURL", myPre.getServiceUrl());
		intent.putExtra("sessionId", myPre.getSessionId());
		
		intent.putExtra("company", header.getCompany());
		intent.putExtra("customerId", header.getCustomer());
		intent.putExtra("orderNo", Integer.toString(header.getOrderNo()));
		intent.putExtra("backOrderCode", Integer.toString(header.getBackOrderCode()));
		
		this.startService(intent);
	}
	
	// ------------------------------------------------
	// ----------- methods for OnClickListener --------
	// ------------------------------------------------
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.refreshBtn:
			
			sendGetInquiryDetailRequest();
			
			break;
			case R.id.itemImage:
				// The tag is the row position, set in getView, and is used to fetch the matching
				// line from the adapter.
				int position = (Integer)(view.getTag());
				InquiryDetail detail = arrayAdapter.getItem(position);
				gotoInquiryItemImageActivty(detail);
				break;
			default:
		}
		
	}

	private void displayDetailList(ArrayList<InquiryDetail> detailList) {
		
		// A new adapter is built on every load, so a refresh replaces the whole list instead of
		// updating it.
		arrayAdapter = new MyArrayAdapter(this, R.layout.order_inquiry_detail_row, detailList);
		
		detaiListView.setAdapter(arrayAdapter);
	}

	// ---------------------------------------------------
	// ---------- MyArrayAdapter and its helper ----------
	// ---------------------------------------------------

	public class MyArrayAdapter extends ArrayAdapter<InquiryDetail> {

		/**
		 * The same list passed to super, so getItem(position) in onClick and
		 * detailArray.get(position) here refer to the same entry.
		 */
		private List<InquiryDetail> detailArray;

		public MyArrayAdapter(Context context, int textViewResourceId,
				List<InquiryDetail> detailList) {
			super(context, textViewResourceId, detailList);
			this.detailArray = detailList;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so every visibility and text set below must be set on both
			// branches, or a row would keep the state of the line it showed before.
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Passing the parent with false gives the row the parent's layout params without
				// attaching it; the ListView attaches it.
				v = vi.inflate(R.layout.order_inquiry_detail_row, parent, false);
			}

			InquiryDetail detail = detailArray.get(position);

			if (v != null) {
				RelativeLayout detailLayout = (RelativeLayout) v
						.findViewById(R.id.detail);
				TextView descriptionLabel = (TextView) v
						.findViewById(R.id.description);

				// Comment lines show only description1 and description2 joined by a space in a
				// single label; item lines hide that label and fill the detail layout instead.
				if (detail.isComment()) {
					detailLayout.setVisibility(View.GONE);
					descriptionLabel.setVisibility(View.VISIBLE);

					descriptionLabel.setText(detail.getDescription1() + " "
							+ detail.getDescription2());
				} else {

					detailLayout.setVisibility(View.VISIBLE);
					descriptionLabel.setVisibility(View.GONE);

					TextView itemLabel = (TextView) v.findViewById(R.id.item);
					itemLabel.setText(detail.getItemNumber());

					TextView discountLabel = (TextView) v
							.findViewById(R.id.discount);
					// only show it when discount pct is not 0
					discountLabel.setVisibility(View.INVISIBLE);
					// The discount text uses the discount's own string form and the formatted line
					// price, for example "(10% off $9.50)".
					if (detail.getDiscount().doubleValue() != 0) {

						discountLabel.setVisibility(View.VISIBLE);
						discountLabel.setText("(" + detail.getDiscount() + "%"
								+ " off " + "$"
								+ priceFormat.format(detail.getLinePrice())
								+ ")");
					}

					TextView desc1Label = (TextView) v.findViewById(R.id.desc1);
					desc1Label.setText(detail.getDescription1());

					TextView desc2Label = (TextView) v.findViewById(R.id.desc2);
					desc2Label.setText(detail.getDescription2());

					TextView unitPriceLabel = (TextView) v
							.findViewById(R.id.price);

					TextView lineTotalLabel = (TextView) v
							.findViewById(R.id.lineTotal);
					TextView lineTotalText = (TextView) v
							.findViewById(R.id.lineTotalText);

					// With pricing hidden, the unit price and discount are made invisible but keep
					// their space, while the line total and its caption are removed; the else
					// branch shows them again for recycled rows.
					if (myPre.isHidePricing()) {

						unitPriceLabel.setVisibility(View.INVISIBLE);
						discountLabel.setVisibility(View.INVISIBLE);
						lineTotalLabel.setVisibility(View.GONE);
						lineTotalText.setVisibility(View.GONE);
					} else {

						unitPriceLabel.setVisibility(View.VISIBLE);
						lineTotalLabel.setVisibility(View.VISIBLE);
						lineTotalText.setVisibility(View.VISIBLE);
						if (detail.getDiscount().doubleValue() != 0) {
							discountLabel.setVisibility(View.VISIBLE);
						}
						unitPriceLabel.setText("$"
								+ priceFormat.format(detail.getPrice()) + "/"
								+ detail.getUom());
						lineTotalLabel.setText("$"
								+ String.format("%.2f", detail.getExtPrice()));
						// For food packages, a non-blank pcUOM replaces the unit price with the
						// price per that unit, for example "$4.25/LB".
						if (foodPrice && !detail.getPcUOM().trim().isEmpty()) {
							unitPriceLabel.setText("$" + priceFormat.format(detail.getPricePcUOM()) + "/" + detail.getPcUOM());
						}
					}

					TextView qtyShipLabel = (TextView) v
							.findViewById(R.id.shipQty);
					String shipQty = qtyFormat.format(detail.getQtyShip());

					TextView qtyBOLabel = (TextView) v
							.findViewById(R.id.backOrdQty);
					qtyBOLabel.setText(qtyFormat.format(detail.getQtyBo()));

					TextView boQtyText = (TextView) v
							.findViewById(R.id.boQtyText);
					// The back-order quantity and its caption are shown only when it is non-zero;
					// INVISIBLE keeps their space so the row layout does not shift.
					if (detail.getQtyBo().doubleValue() != 0) {
						boQtyText.setVisibility(View.VISIBLE);
						qtyBOLabel.setVisibility(View.VISIBLE);
					} else {
						boQtyText.setVisibility(View.INVISIBLE);
						qtyBOLabel.setVisibility(View.INVISIBLE);
					}

					// The catch weight is appended with two decimals, so if qtyFormat gives "2", a
					// weight of 10.5 and pcUOM "LB" show "2 @10.50 LB".
					if (foodPrice && !detail.getPcUOM().trim().isEmpty()) {
						shipQty += " @" + String.format("%.2f", detail.getTotalCatchWeight()) + " " + detail.getPcUOM();
					}
					qtyShipLabel.setText(shipQty);
				
					TextView lotInfo = (TextView)v.findViewById(R.id.lotInfo);
					lotInfo.setText(Html.fromHtml("<u>Lot Info</u>"));
					
					// The lot label is visible only when the lot list is present and non-empty;
					// its tag then holds the line.
					if (detail.getLotList() != null) {
						if (detail.getLotList().size() > 0) {
							lotInfo.setVisibility(View.VISIBLE);
							lotInfo.setTag(detail);
						}
						else {
							lotInfo.setVisibility(View.INVISIBLE);
						}
					}
					else {
						lotInfo.setVisibility(View.INVISIBLE);
					}
					
					ImageView itemImageView = (ImageView) v.findViewById(R.id.itemImage);
					// Tapping the image goes to onClick in the activity, which uses the position
					// stored in the tag below.
					itemImageView.setOnClickListener(OrderInquiryDetail.this);
					
					if (myPre.getAppPreference().getAllowItemImageLoad()) {
			    		
			    		// This row image URL is built with true, while the full-screen image
			    		// screen builds its URL with false.
			    		String url = S2kUtility.getInquiryDetailImageURL(detail, myPre, true);
			    		
			    		// The placeholder is set before loading, so a recycled row does not show
			    		// the previous line's image while the new one loads.
			    		itemImageView.setImageResource(R.drawable.no_image);
			    		if (myPre.getAppPreference().getAllowItemImageLoad()) {
			    			ImageLoader.getInstance().displayImage(url, itemImageView);
			    		}
			    		else
			    			itemImageView.setVisibility(View.GONE);
			    		
			    	}
			    	else
			    		itemImageView.setVisibility(View.GONE);
					
					itemImageView.setTag(position);
				}

				// Rows alternate backgrounds: even positions get a light tint and odd positions
				// are white.
				if (position % 2 == 0)
					v.setBackgroundColor(Color.rgb(247, 248, 253));
				else
					v.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			return v;

		}
	}
	
	// ----------------------------------------------------------------
	// ------------------ receiver that handle response ---------------
	// ----------------------------------------------------------------

	public class MyRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// requestType must not be null, because equalsIgnoreCase is called on it; replies for
			// other request types are parsed and then ignored.
			String requestType = intent.getStringExtra("requestType");
			String response = intent.getStringExtra("response");

			Gson gson = new Gson();

			JSONObject jsonObject;

			try {
				// A reply that is not valid JSON goes to the catch block, which shows the failure
				// text only for this screen's request type.
				jsonObject = new JSONObject(response);

				if (requestType.equalsIgnoreCase("GetOrderDetails")) {
					
					// The timestamp updates as soon as a valid JSON reply arrives, even if it
					// carries no order.
					updateTimeText.setText("Updated: " + S2kUtility.generateTimeWithInputFormat("E, MMM dd, yyyy")) ;
					
					Log.v(LOG_TAG, response);
					
					if (!jsonObject.isNull("order")) {
						OrderInquiryInfo info = gson.fromJson(jsonObject.getString("order"), OrderInquiryInfo.class);
						
						if (info != null) {
							// Nothing is redrawn unless the detail list is present; when it is,
							// the summary, bill-to, ship-to and tracking data must also be
							// present, because displaySummary dereferences them.
							if (info.getOrderDetailList() != null) {
								displayDetailList(info.getOrderDetailList());
								displaySummary(info.getOrderSummary(),
										info.getBillTo(), info.getShipTo(), info.getTrackingInfo());
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// The constant comes first in this comparison, so a null requestType is simply
				// skipped here.
				if ("GetOrderDetails".equalsIgnoreCase(requestType)) {
					updateTimeText.setText("Update failed. Tap refresh to retry.");
				}
			}



		}

	}
	
	// ----------------------------------------------------------------
	// ------------- methods for handling Image OnClickListener -------
	// ----------------------------------------------------------------
	
	
	private void gotoInquiryItemImageActivty(InquiryDetail detail) {
		
		// The full-screen URL is built with false; the line is also passed to the image screen as
		// Gson JSON.
		String url = S2kUtility.getInquiryDetailImageURL(detail, myPre, false);
		
		Intent intent = new Intent(this, InquiryItemImageActivity.class);
		Bundle extras = new Bundle();
		extras.putString("url", url);
		extras.putString("inquiryDetailJson", new Gson().toJson(detail));
		intent.putExtras(extras);
		
		startActivityForResult(intent, ITEM_IMAGE);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	
}
