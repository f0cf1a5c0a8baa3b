/*
 * Shows one inquiry item with a large zoomable image, its item number, descriptions, discount and
 * price. onCreate reads the "url" extra and parses "inquiryDetailJson" with Gson into an
 * InquiryDetail. It takes the price format from MyPreferences before viewSetup, because viewSetup
 * needs all three. The image is loaded asynchronously by Universal Image Loader, and the listener
 * replaces it with a rescaled copy.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talrorel.mobileFoodPOS.Object.InquiryDetail;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

import java.text.DecimalFormat;

public class InquiryItemImageActivity extends BaseActivity {
	private static final String LOG_TAG = "InquiryItemImageActivity";

    private MyPreferences myPre;

    private String imageURL;
	private InquiryDetail inquiryDetail;

	private ZoomableImageView imageView;

	private DecimalFormat priceFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_item_image);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);


        Bundle bundle = getIntent().getExtras();
		imageURL = bundle.getString("url");

		try {
			// A JsonSyntaxException is only printed, and inquiryDetail keeps its previous value.
			inquiryDetail = new Gson().fromJson(bundle.getString("inquiryDetailJson"), InquiryDetail.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

        myPre = new MyPreferences(this);
		priceFormat = myPre.getPriceFormat();

		viewSetup();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings action is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}else if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void viewSetup(){
		imageView = (ZoomableImageView) findViewById(R.id.imageView);
		TextView itemNumber = (TextView) findViewById(R.id.item);
		TextView desc1 = (TextView) findViewById(R.id.desc1);
		TextView desc2 = (TextView) findViewById(R.id.desc2);
		TextView discount = (TextView) findViewById(R.id.discount);
		TextView price = (TextView) findViewById(R.id.price);

		ImageLoader.getInstance().displayImage(imageURL, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The loaded bitmap is scaled to exactly 600x600 with filtering, whatever its
				// original aspect ratio, before it goes into the zoomable view.
				Bitmap bitmapNew = Bitmap.createScaledBitmap(loadedImage, 600, 600, true);
				imageView.setImageBitmap(bitmapNew);
			}
		});

		itemNumber.setText(inquiryDetail.getItemNumber());

		discount.setVisibility(View.INVISIBLE);
		// A non-zero discount shows, for example, "(10% off $" followed by the line price in
		// priceFormat, then ")".
		if (inquiryDetail.getDiscount() != 0) {
			discount.setVisibility(View.VISIBLE);
			discount.setText("(" + inquiryDetail.getDiscount() + "% off $" + priceFormat.format(inquiryDetail.getLinePrice()) + ")");
		}

		desc1.setText(inquiryDetail.getDescription1());
		desc2.setText(inquiryDetail.getDescription2());

		// Hiding pricing also hides the discount. Otherwise the discount is made visible again
		// only when it is non-zero.
		if (myPre.isHidePricing()) {
			price.setVisibility(View.INVISIBLE);
			discount.setVisibility(View.INVISIBLE);

        } else {
			price.setVisibility(View.VISIBLE);
			if (inquiryDetail.getDiscount() != 0) discount.setVisibility(View.VISIBLE);

			price.setText("$" + priceFormat.format(inquiryDetail.getPrice()) + "/" + inquiryDetail.getUom());
			// A non-blank piece UOM replaces the base text, for example "$" plus the formatted
			// getPricePcUOM() plus "/EA" instead of the price per getUom().
			if (!inquiryDetail.getPcUOM().trim().isEmpty()) {
				price.setText("$" + priceFormat.format(inquiryDetail.getPricePcUOM()) + "/" + inquiryDetail.getPcUOM());
			}
		}

	}


}
