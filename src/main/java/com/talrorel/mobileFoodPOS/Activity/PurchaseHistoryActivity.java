/*
 * Lists past sales lines of a product, each row showing order and back-order number, invoice
 * number and date, sold quantity and the price paid with any discount. onCreate parses the
 * sales-detail JSON extra into a list, reads the price and quantity patterns from preferences,
 * configures the RecyclerView and then attaches the adapter, which uses those patterns while
 * binding. Rows that have lots show a Lot Info link; checkButtonClick reads the row's
 * SalesDetailInfo from that link's tag and opens LotInformationActivity with the line's lots
 * serialised as JSON.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.SalesDetailInfo;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PurchaseHistoryActivity extends BaseActivity {
	private static final String LOG_TAG = PurchaseHistoryActivity.class.getSimpleName();
    /**
     * Request code used when starting the lot screen.
     */
    private static final int LOT_INFORMATION = 1;
    private String salesDetailListJson;
    private MyPreferences myPre;
    private DecimalFormat priceFormat, qtyFormat;
	private RecyclerView salesDetailRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<SalesDetailInfo> salesDetailInfoList;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_history);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // No default is given, so a missing extra yields null, and Gson returns null for null
        // input, leaving salesDetailInfoList null.
        salesDetailListJson = bundle.getString("salesDetailListJson");
        try{
            Gson gson = new Gson();
            Type salesDetailInfoListType = new TypeToken<ArrayList<SalesDetailInfo>>(){}.getType();
            salesDetailInfoList = gson.fromJson(salesDetailListJson, salesDetailInfoListType);
        }catch(JsonSyntaxException e){
            e.printStackTrace();
        }

        // Both patterns must be read before displayHistoryListView, since every bound row formats
        // with them.
        myPre = new MyPreferences(this);
        priceFormat = myPre.getPriceFormat();
        qtyFormat = myPre.getQtyFormat();

        viewSetup();
        displayHistoryListView();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
	    	case android.R.id.home:
			    finish();
		        return true;
		    default:
		    	return super.onOptionsItemSelected(item);
	    }
	}	
	
	private void viewSetup() {
        salesDetailRecyclerView = (RecyclerView) findViewById(R.id.purchaseHistoryList);
        salesDetailRecyclerView.setHasFixedSize(true); // for improving performance if size of content is fixed
        salesDetailRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mLayoutManager = new LinearLayoutManager(this);
        salesDetailRecyclerView.setLayoutManager(mLayoutManager);
	}

	private void displayHistoryListView() {
        mAdapter = new MyAdapter(salesDetailInfoList);
        salesDetailRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
	}

    public void checkButtonClick(View v){
        switch (v.getId()){
            case R.id.lotInfo:
                Intent intent = new Intent(this, LotInformationActivity.class);
                Bundle bundle = new Bundle();
                // The tag is the SalesDetailInfo set by onBindViewHolder for rows with lots; rows
                // without lots hide the link, and an invisible view takes no clicks.
                SalesDetailInfo salesDetailInfo = (SalesDetailInfo)v.getTag();
                Gson gson = new Gson();
                String lotsInfoJsonStr = gson.toJson(salesDetailInfo.getLotList());
                bundle.putBoolean("fromOrderInquiryDetail", true);
                bundle.putString("lotsInfoJson", lotsInfoJsonStr);
                intent.putExtras(bundle);
                startActivityForResult(intent, LOT_INFORMATION);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private ArrayList<SalesDetailInfo> salesDetailInfos;

        public MyAdapter(ArrayList<SalesDetailInfo> salesDetailInfos) {
            this.salesDetailInfos = salesDetailInfos;
        }

        @Override
        public int getItemCount() {
            return salesDetailInfos.size();
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.purchase_history_row, parent, false);
            // The cast back to ViewHolder holds because the object just built is a
            // MyAdapter.ViewHolder.
            RecyclerView.ViewHolder viewHolder = new MyAdapter.ViewHolder(layout);
            return (ViewHolder) viewHolder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView orderNo, invoiceNo, invoiceDate, price, qty, lotInfo;
            /**
             * The layout's own text colours, captured once so binding can restore them on rows
             * that are not open price.
             */
            private ColorStateList defaultPriceColors;

            public ViewHolder(View v) {
                super(v);
                orderNo=(TextView)v.findViewById(R.id.orderNo);
                invoiceDate=(TextView)v.findViewById(R.id.invoiceDate);
                price=(TextView)v.findViewById(R.id.price);
                qty=(TextView)v.findViewById(R.id.qty);
                invoiceNo = (TextView)v.findViewById(R.id.invoiceNo);
                lotInfo = (TextView)v.findViewById(R.id.lotInfo);
                defaultPriceColors = price.getTextColors();
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            final SalesDetailInfo salesDetailInfo = salesDetailInfos.get(i);
            // Html.fromHtml renders the label underlined so it reads as a link; the text is reset
            // on every bind.
            viewHolder.lotInfo.setText(Html.fromHtml("<u>Lot Info</u>"));
            if(salesDetailInfo.getLotList() != null && salesDetailInfo.getLotList().size()>0) {
                viewHolder.lotInfo.setVisibility(View.VISIBLE);
                viewHolder.lotInfo.setTag(salesDetailInfo);
            } else {
                // INVISIBLE rather than GONE keeps the link's space, so rows with and without lots
                // keep the same layout.
                viewHolder.lotInfo.setVisibility(View.INVISIBLE);
            }

            String soldQty = salesDetailInfo.getSoldQty();
            String invoiceNo = salesDetailInfo.getInvoice();
            String order = salesDetailInfo.getOrder();
            String backOrder = salesDetailInfo.getBackOrder();
            // Order and back-order are joined with " - ", the back-order passed through
            // S2kUtility's formatter.
            viewHolder.orderNo.setText(order + " - " + S2kUtility.getFormattedBackOrderNumber(backOrder));

            // soldQty is a string and must parse as a number; Double.valueOf throws
            // NumberFormatException otherwise.
            String qtyText = qtyFormat.format((Double.valueOf(soldQty)));
            if(!salesDetailInfo.getPcUOM().trim().isEmpty()){//catch weight item
                qtyText = qtyText + "@" + priceFormat.format(salesDetailInfo.getTotalCatchWeight()) + "/"+ salesDetailInfo.getPcUOM();
            }
            viewHolder.qty.setText(qtyText);
            viewHolder.invoiceNo.setText(invoiceNo);

            //invoice date
            int invoiceDateInt = salesDetailInfo.getInvoiceDate();
            // The integer's digits are read as yyyyMMdd and rewritten as abbreviated month, day
            // and year.
            String invoiceDateStr = S2kUtility.convertDateWithFormat(String.valueOf(invoiceDateInt), "yyyyMMdd", "MMM d, yyyy");
            viewHolder.invoiceDate.setText(invoiceDateStr);

            double linePrice = salesDetailInfo.getLinePrice();
            String soldUOM = salesDetailInfo.getSoldUom();
            double lineDiscountDouble = salesDetailInfo.getLineDiscount();
            double lastPriceDouble = salesDetailInfo.getLastSaleprice();
            // Defaults to the last sale price per sold unit followed by a space; catch-weight
            // lines replace it with the price per weight unit.
            String lastPriceString = priceFormat.format(lastPriceDouble) + "/"+ soldUOM +" ";
            if(!salesDetailInfo.getPcUOM().trim().isEmpty()) { //catch weight item
                double pcPriceDouble = salesDetailInfo.getPricePcUOM();//price per pcUOM
                lastPriceString = priceFormat.format(pcPriceDouble) + "/"+ salesDetailInfo.getPcUOM();
            }
            // A non-zero discount appends "(discount% off linePrice)", so a discount of 10 on a
            // line price of 4.5 adds roughly "(10% off 4.5)", with digits shaped by the price
            // pattern.
            if(lineDiscountDouble != 0){
                lastPriceString += "(" + priceFormat.format(lineDiscountDouble) + "% off "+ priceFormat.format(linePrice) + ")";
            }
            viewHolder.price.setText(lastPriceString);
            if(salesDetailInfo.getPriceCode().equals("OP")){ //if open price, red color
                viewHolder.price.setTextColor(getResources().getColor(R.color.red));
            } else {
                // recycled rows must not keep the red color of a previous row
                viewHolder.price.setTextColor(viewHolder.defaultPriceColors);
            }

            // Same alternating shading as the inventory list: even indexes pale blue-grey, odd
            // white, both set so recycled rows never keep a stale colour.
            if (i % 2 == 0) {
                viewHolder.itemView.setBackgroundColor(Color.rgb(247,248,253));
            }else {
                viewHolder.itemView.setBackgroundColor(Color.rgb(255,255,255));
            }
        }
    }

}
