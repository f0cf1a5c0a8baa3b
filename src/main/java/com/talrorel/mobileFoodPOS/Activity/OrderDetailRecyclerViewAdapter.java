/*
 * A RecyclerView adapter that shows order-detail lines, each row with an image, descriptions,
 * price, quantities and plus/minus buttons. The row, image, plus and minus views all share one
 * OnClickListener, this adapter. It reads the row position from the view tag set in
 * onBindViewHolder and passes it to the CustomItemClickListener. Lines whose price still needs
 * syncing get a GetProductPriceTask, which receives this adapter and the row position. These tasks
 * start either from fillContent for the first rows or from getPricingfor for a range the caller
 * chooses. Image loading is limited the same way, using the static range of visible rows. The item
 * list is held by reference and is not copied.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.mobileFoodPOS.Object.ErrorMessage;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.GetProductPriceTask;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderDetailRecyclerViewAdapter extends RecyclerView.Adapter<OrderDetailRecyclerViewAdapter.ViewHolder>
	implements View.OnClickListener {

	private static final String LOG_TAG = "RecyclerViewAdapter";
	private ArrayList<OrderDetail> orderDetails;
	private CustomItemClickListener customItemClickListener;

	/**
	 * When true, each row hides the plus/minus buttons and the available quantity.
	 */
	public boolean returnCartFlag = false;

	private Context mContext;
	public MyPreferences myPre;

	/**
	 * These are static, so every instance shares one visible range. fillContent reads it to decide
	 * which rows get an image url.
	 */
	public static int visibleItemsStart, visibleItemsEnd;

	@Override
	public void onClick(View view) {
		// The tag holds the position given at the last bind. The bounds check drops clicks on
		// positions that no longer exist, for example after removeItem shrinks the list.
		int position = (Integer) view.getTag();

		if (isPositionValid(position)) {
			customItemClickListener.onItemClick(view, position);
		}

	}


	/**
	 * This constructor leaves the list and the listener null. setOrderDetails must be called
	 * before the RecyclerView asks for getItemCount, and setCustomItemClickListener must be called
	 * before any click.
	 */
	public OrderDetailRecyclerViewAdapter(Context mContext) {
		this.mContext = mContext;
		myPre = new MyPreferences(this.mContext);
	}

	public OrderDetailRecyclerViewAdapter(Context mContext, ArrayList<OrderDetail> orderDetails,
										  CustomItemClickListener onClickListener) {
		this.mContext = mContext;
		myPre = new MyPreferences(this.mContext);
		this.customItemClickListener = onClickListener;
		this.orderDetails = orderDetails;

	}


	public void setOrderDetails(ArrayList<OrderDetail> orderDetails) {
		this.orderDetails = orderDetails;
	}


	public void setReturnCartFlag(Boolean returnCar) {
		this.returnCartFlag = returnCar;
	}

	public void setCustomItemClickListener(CustomItemClickListener customItemClickListener) {
		this.customItemClickListener = customItemClickListener;
	}

	/**
	 * Both ends of the range are included, and positions at or past the list size are skipped. For
	 * example, start 10 and end 20 on 15 items checks positions 10 to 14. Each line that needs a
	 * price sync starts its own task.
	 */
	public void getPricingfor(int startPosition, int endPosition,OrderDetailRecyclerViewAdapter returnCartRecyclerViewAdapter) {

		for(int position = startPosition; position<= endPosition; position++) {

			OrderDetail orderDetail;
			if (orderDetails.size() != 0 && orderDetails.size() > position) {
				Log.v("Current Size", String.valueOf(orderDetails.size()) + " - "+ position);
				orderDetail = orderDetails.get(position);

				if (orderDetail.isNeedSyncPrice()) {
					new GetProductPriceTask(mContext, returnCartRecyclerViewAdapter, position).execute();
				}
			}
		}

	}

	/**
	 * Does nothing when image loading is off in the app preferences. Rows that have no laid-out
	 * holder right now are skipped; they get their image from fillContent when they are bound.
	 */
	public void getImageForVisibleItems(int startPosition, int endPosition, RecyclerView recyclerView) {
		if (myPre.getAppPreference().getAllowItemImageLoad() == false) return;

		for(int position = startPosition; position<= endPosition; position++) {

			OrderDetail orderDetail;
			if (orderDetails.size() != 0 && orderDetails.size() > position) {
				orderDetail = orderDetails.get(position);
				String url = S2kUtility.getImageURL(orderDetail, myPre, true);

				RecyclerView.ViewHolder tempViewHolder =recyclerView.findViewHolderForAdapterPosition(position);
				if (tempViewHolder == null) continue;
				OrderDetailRecyclerViewAdapter.ViewHolder viewHolder = (ViewHolder) tempViewHolder;
				ImageView itemImage = viewHolder.itemImage;
				Log.v(LOG_TAG, "image url = " + url);
				ImageLoader.getInstance().displayImage(url, itemImage);
			}
		}

		// This rebinds every row, which runs fillContent again for each visible holder.
		notifyDataSetChanged();
	}

	/**
	 * Because the fields are static, a range set through one adapter is seen by all of them.
	 */
	public void setVisibleItemStartAndEnd(int start, int end) {
		visibleItemsStart = start;
		visibleItemsEnd = end;
	}

	public interface CustomItemClickListener {
		public void onItemClick(View v, int position);

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
		OrderDetailRecyclerViewAdapter.ViewHolder viewHolder = new OrderDetailRecyclerViewAdapter.ViewHolder(view);

		// One listener serves all four views. onItemClick receives the clicked view, so the
		// receiver can tell row, image, plus and minus apart by id.
		view.setOnClickListener(this);
		viewHolder.itemImage.setOnClickListener(this);
		viewHolder.plusBtn.setOnClickListener(this);
		viewHolder.minusBtn.setOnClickListener(this);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {

		viewHolder.fillContent(mContext, this, position, returnCartFlag);

		// Tags are reset on every bind because a recycled holder can move to a new position.
		viewHolder.itemView.setTag(position);
		viewHolder.itemImage.setTag(position);
		viewHolder.plusBtn.setTag(position);
		viewHolder.minusBtn.setTag(position);

		// Even positions get a pale blue-grey background and odd positions get white, giving
		// striped rows.
		if (position % 2 == 0) {
			viewHolder.itemView.setBackgroundColor(Color.rgb(247, 248, 253));
		} else {
			viewHolder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
		}
	}


	@Override
	public int getItemCount() {
		return orderDetails.size();
	}

	public ArrayList<OrderDetail> getItems() {
		return orderDetails;
	}

	/**
	 * Returns null instead of throwing when the position is out of range.
	 */
	public OrderDetail getItem(int position) {
		if (!isPositionValid(position)) {
			return null;
		}

		return orderDetails.get(position);
	}

	/**
	 * Removes the line from the shared list but does not notify the RecyclerView; the caller has
	 * to do that.
	 */
	public OrderDetail removeItem(int position) {
		if (!isPositionValid(position)) {
			return null;
		}

		return orderDetails.remove(position);
	}

	private boolean isPositionValid(int position) {
		return position >= 0 && position < orderDetails.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView itemImage, pickupIcon;
		private TextView itemNumber, desc1, desc2, price,
				qty, availQty, boQty, cartDesc, errorMsg;
		private ImageButton plusBtn, minusBtn;
		private View layout;

		public ViewHolder(View view) {
			super(view);

			layout = view;
			itemImage = (ImageView) view.findViewById(R.id.itemImage);
			desc1 = (TextView) view.findViewById(R.id.desc1);
			desc2 = (TextView) view.findViewById(R.id.desc2);
			price = (TextView) view.findViewById(R.id.price);
			errorMsg = (TextView) view.findViewById(R.id.errorMsg);
			itemNumber = (TextView) view.findViewById(R.id.itemNumber);
			qty = (TextView) view.findViewById(R.id.qty);
			availQty = (TextView) view.findViewById(R.id.availQty);
			boQty = (TextView) view.findViewById(R.id.boQty);
			cartDesc = (TextView) view.findViewById(R.id.cartDesc);
			pickupIcon = (ImageView) view.findViewById(R.id.pickupIcon);
			plusBtn = (ImageButton) view.findViewById(R.id.plusBtn);
			minusBtn = (ImageButton) view.findViewById(R.id.minusBtn);

		}

		public void fillContent(Context context, OrderDetailRecyclerViewAdapter returnCartRecyclerViewAdapter,
								int position, boolean returnCartFlag) {

			OrderDetail orderDetail = returnCartRecyclerViewAdapter.getItem(position);
			Log.v(LOG_TAG, "pw000 pos " + position + " item " + orderDetail.getItemNumber());
			Log.v(LOG_TAG, "pw000 pos small image url" + orderDetail.getSmallImage());

			// A new preferences instance is built on each bind to read the current quantity, price
			// and extended-price formats and the currency.
			MyPreferences myPre = new MyPreferences(context);
			DecimalFormat Qtyformat = myPre.getQtyFormat();
			DecimalFormat Priceformat = myPre.getPriceFormat();
			DecimalFormat PriceExtFormat = myPre.getPriceExtFormat();
			String currency = myPre.getCurrency();

			itemNumber.setText(orderDetail.getItemNumber());
			// A non-blank customer item number replaces the item number in the row.
			if (!orderDetail.getCustomerItemNo().trim().isEmpty()) {
				itemNumber.setText(orderDetail.getCustomerItemNo());
			}

			desc1.setText(orderDetail.getDesc1());
			desc2.setText(orderDetail.getDesc2());

			// only the first rows and the currently visible rows get an image url
			String url = "";
			// Rows 0 to 15 and rows inside the shared visible range get a real url, and any other
			// row gets an empty one. For example, with a visible range of 40 to 48, row 30 gets ""
			// and row 42 gets its url.
			if (position <= 15 || (position >= visibleItemsStart && position <= visibleItemsEnd)) {
				url = S2kUtility.getImageURL(orderDetail, myPre, true);
			}

			// Setting the placeholder first stops a recycled holder from showing the previous
			// row's image.
			itemImage.setImageResource(R.drawable.no_image);  //set to no image first
			if (myPre.getAppPreference().getAllowItemImageLoad()) {
				ImageLoader.getInstance().displayImage(url, itemImage);
			} else {
				itemImage.setVisibility(View.GONE);
			}

			// The colour is reset to the one for status "A". Only the full-detail branch below
			// recolours it by the line's real status.
			itemNumber.setTextColor(S2kUtility.getItemNumberTextColor(context, "A")); //set to normal color then later change by status

			// Every optional view is hidden first because holders are recycled. Each branch below
			// then shows only what applies to it.
			qty.setVisibility(View.INVISIBLE);
			price.setVisibility(View.INVISIBLE);
			availQty.setVisibility(View.INVISIBLE);
			boQty.setVisibility(View.INVISIBLE);
			cartDesc.setVisibility(View.INVISIBLE);
			pickupIcon.setVisibility(View.INVISIBLE);
			errorMsg.setVisibility(View.INVISIBLE);


			// There are three cases. A line with an error shows only the error text and hides
			// plus/minus. A line that needs a price sync and sits in rows 0 to 15 starts a price
			// task and leaves price and quantities hidden. Every other line gets the full detail.
			if (orderDetail.getErrorMessage() != null) {
				ErrorMessage errorMessage = orderDetail.getErrorMessage();

				errorMsg.setVisibility(View.VISIBLE);
				errorMsg.setText(errorMessage.getDescription());

				plusBtn.setVisibility(View.INVISIBLE);
				minusBtn.setVisibility(View.INVISIBLE);

			} else if (orderDetail.isNeedSyncPrice() && position <= 15){
				new GetProductPriceTask(context, returnCartRecyclerViewAdapter, position).execute();
				Log.v(LOG_TAG, "isNeedSyncPrice online price task execute");
			} else {

				Log.v(LOG_TAG, "position " + position + " orderdetail syncstatus =" + orderDetail.getSyncStatus());

				itemNumber.setTextColor(S2kUtility.getItemNumberTextColor(context, orderDetail.getStatus()));

				availQty.setTextColor(S2kUtility.getAvailQtyTextColor(context, orderDetail.getAvailability()));
				availQty.setText(S2kUtility.getAvailQtyText(orderDetail.getAvailability(), myPre.getDisplayInventory(), Qtyformat));
				price.setTextColor(S2kUtility.getOverridePriceTextColor(context, orderDetail.getOverridePriceFlag()));

				// The override price replaces the list price when the override flag is set, and
				// the price text is then coloured to match.
				double thePrice = orderDetail.getOverridePriceFlag() ? orderDetail.getOverridePrice(): orderDetail.getPrice();

				price.setText(currency + Priceformat.format(thePrice) + "/" + orderDetail.getUom());
				// When a standard UOM is present, the unit price is shown per standard unit. For
				// example, a price of 20.00 with a standard weight of 4 shows 5.00 per standard
				// UOM.
				if (!orderDetail.getStdUom().isEmpty()) {
					price.setText(currency + Priceformat.format(thePrice / orderDetail.getStdWeight()) + "/" + orderDetail.getStdUom());
				}
				price.setVisibility(View.VISIBLE);
				availQty.setVisibility(View.VISIBLE);

				plusBtn.setVisibility(View.VISIBLE);
				minusBtn.setVisibility(View.VISIBLE);

				if(orderDetail.getPickup().equals("Y")) {
					pickupIcon.setVisibility(View.VISIBLE);
				}else{
					pickupIcon.setVisibility(View.INVISIBLE);
				}

				// A line with an empty docid shows no quantity, back-order quantity or total.
				if(orderDetail.getDocid().isEmpty()) {
					qty.setVisibility(View.INVISIBLE);
					boQty.setVisibility(View.INVISIBLE);
					cartDesc.setVisibility(View.INVISIBLE);
				}  else {
					// A zero quantity or status "D" hides the quantity views, but their text is
					// still filled in below.
					if (orderDetail.getQuantity() == 0 || orderDetail.getStatus().equals("D")) {
						qty.setVisibility(View.INVISIBLE);
						boQty.setVisibility(View.INVISIBLE);
						cartDesc.setVisibility(View.INVISIBLE);
					} else {
						qty.setVisibility(View.VISIBLE);

						if (orderDetail.getBoQuantity() == 0) {
							boQty.setVisibility(View.INVISIBLE);
						} else {
							boQty.setVisibility(View.VISIBLE);
						}
						cartDesc.setVisibility(View.VISIBLE);
					}

					// The total is the per-UOM price times the ship quantity, not the
					// per-standard-unit figure. For example, 2.50 times 4 gives 10.00.
					double extPrice = thePrice * orderDetail.getShipQuantity();
					cartDesc.setText("Total " + currency + PriceExtFormat.format(extPrice));

					qty.setText(Qtyformat.format(orderDetail.getShipQuantity()));
					boQty.setText("BO Qty " + Qtyformat.format(orderDetail.getBoQuantity()));
				}

				// Applied after the other visibility settings, so a return cart always hides
				// plus/minus and the available quantity.
				if (returnCartFlag) {
					plusBtn.setVisibility(View.INVISIBLE);
					minusBtn.setVisibility(View.INVISIBLE);
					availQty.setVisibility(View.INVISIBLE);
				}

				Log.v(LOG_TAG, "orderDetail.isNeedSyncPrice() " + orderDetail.isNeedSyncPrice());
				// Rows past 15 reach this branch even when their sync flag is set. For them, a
				// price task starts here only while the current online status is false.
				if (orderDetail.isNeedSyncPrice() && (!myPre.getCurrentOnlineStatus())) {
					Log.v(LOG_TAG, "isNeedSyncPrice online price task execute");
					new GetProductPriceTask(context, returnCartRecyclerViewAdapter, position).execute();
				}
			}

			//set the view tag as position
			itemView.setTag(position);

		}

	}


}
