/*
 * Shows one product's six cost figures beside the item's descriptions, item number, brand and
 * available quantity. onCreate parses the product-cost and order-detail JSON extras with Gson,
 * opens the order-detail database and only then fills the views, so both objects must be set
 * before viewSetup runs. The database stays open for the life of the screen and is closed in
 * onDestroy; the image helper queries it to reload the stored detail. The home button finishes
 * with a canceled result.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.Object.ProductCost;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.text.DecimalFormat;

public class ProductCostActivity extends BaseActivity {
	private final static String LOG_TAG = "ProductCostActivity";
	private ProductCost productCost;
	private TextView avgCost, lastCost, otherCost, stdCost, marketCost, salesRepCost;
	private MyPreferences myPre;
	private OrderDetailDb myOrderDetailDb;
	private OrderDetail orderDetail;
	private ImageView itemImage;
	private String docid, internalComments, generalComments;
	private TextView desc1, desc2, desc3, itemNO, availQty, brand;
	private DecimalFormat qtyFormat;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_cost);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Gson gson = new Gson();
		myPre = new MyPreferences(this);
		qtyFormat = myPre.getQtyFormat();
        Bundle bundle = getIntent().getExtras();
        String orderDetailJsonStr = bundle.getString("orderDetailJson");
        // A missing cost extra defaults to an empty string, for which Gson returns null, so
        // callers must always pass productCostJson.
        String productCostJsonStr = bundle.getString("productCostJson", "");
        productCost = new ProductCost();
        productCost = gson.fromJson(productCostJsonStr, ProductCost.class);
		docid = bundle.getString("docid", "");
		// Malformed order-detail JSON is only printed as a stack trace, yet viewSetup reads
		// orderDetail unconditionally, so the caller must send valid JSON.
		try{
			orderDetail = gson.fromJson(orderDetailJsonStr, OrderDetail.class);
            Log.v(LOG_TAG, " orderDetail costDouble = " + orderDetail.getCost());
		}catch(JsonSyntaxException e){
			e.printStackTrace();
		}
        Log.v(LOG_TAG, "docid = " + docid);

		// Opened before the views are filled and kept open until onDestroy, so
		// gotoItemImageActivity can query it at any point.
		openDatabase();
		viewSetup();

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				// false selects RESULT_CANCELED, telling the caller nothing was saved.
				finishActivity(false);
		        return true;
		    default:
		    	return super.onOptionsItemSelected(item);
		}
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabase();
	}

	private void openDatabase() {
		myOrderDetailDb = new OrderDetailDb(this);
		myOrderDetailDb.open();
	}

	private void closeDatabase() {
		// Covers onDestroy running when onCreate never reached openDatabase.
		if (myOrderDetailDb != null)
			myOrderDetailDb.close();
	}

	private void gotoItemImageActivity() {
		String imageURL = S2kUtility.getImageURL(orderDetail, myPre, false);
		Intent intent = new Intent(this, ItemImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", imageURL);
		Gson gson = new Gson();
		// When the item has a stored docid, the field orderDetail is replaced by the database row,
		// so the image screen and later calls here see the saved quantity rather than the intent's
		// copy; getItemDocid must return a non-null string for the isEmpty check.
		String docIdStr = myOrderDetailDb.getItemDocid(orderDetail);
		if(!docIdStr.isEmpty()) {
			orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docIdStr);
			Log.v(LOG_TAG, "gotoItemImage orderDetail docid " + docIdStr + " qty = " + orderDetail.getQuantity());
		}
		String orderDetailJsonStr = gson.toJson(orderDetail);
		bundle.putString("orderDetailJson", orderDetailJsonStr);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void viewSetup() {
		avgCost = (TextView)findViewById(R.id.averageCost);
		lastCost = (TextView)findViewById(R.id.lastCost);
		otherCost = (TextView)findViewById(R.id.otherCost);
		stdCost = (TextView)findViewById(R.id.stdCost);
		marketCost = (TextView)findViewById(R.id.marketCost);
		salesRepCost = (TextView)findViewById(R.id.salesRepCost);

		// Each cost is "$" followed by the getter's value as string concatenation renders it, with
		// no price pattern applied.
		avgCost.setText("$" + productCost.getAverage());
		lastCost.setText("$" + productCost.getLast());
		otherCost.setText("$" + productCost.getOther());
		stdCost.setText("$" + productCost.getStandard());
		marketCost.setText("$" + productCost.getMarket());
		salesRepCost.setText("$" + productCost.getSalesRep());

		desc1 = (TextView) findViewById(R.id.desc1);
		desc2 = (TextView) findViewById(R.id.desc2);
		desc3 = (TextView) findViewById(R.id.desc3);
		itemNO = (TextView) findViewById(R.id.itemNo);
		availQty = (TextView) findViewById(R.id.availQty);
		brand = (TextView) findViewById(R.id.brandNo);
		itemImage = (ImageView) findViewById(R.id.itemImage);

		desc1.setText(orderDetail.getDesc1());
		desc2.setText(orderDetail.getDesc2());
		desc3.setText(orderDetail.getDesc3());
		itemNO.setText(orderDetail.getItemNumber());
		itemNO.setTextColor(S2kUtility.getItemNumberTextColor(this, orderDetail.getStatus()));

		// Availability sets both the colour and the text; the text also depends on the
		// display-inventory preference and the quantity pattern read in onCreate.
		availQty.setTextColor(S2kUtility.getAvailQtyTextColor(this, orderDetail.getAvailability().doubleValue()));
		availQty.setText(S2kUtility.getAvailQtyText(orderDetail.getAvailability().doubleValue(), myPre.getDisplayInventory(), qtyFormat));
		brand.setText(orderDetail.getBrand());

	}
		
	/**
	 * The empty intent carries no data; only the result code tells the caller whether a save
	 * happened.
	 */
	private void finishActivity(boolean isSaveDone){
		Intent i = new Intent();
		if (isSaveDone) {
			setResult(RESULT_OK, i);
		} else {
			setResult(RESULT_CANCELED, i);
		}
		finish();
	}
}
