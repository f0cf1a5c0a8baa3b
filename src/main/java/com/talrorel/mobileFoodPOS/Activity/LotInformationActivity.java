/*
 * Lists inventory lots that arrive as a JSON extra. onCreate parses "lotsInfoJson" into a list
 * with Gson, reads number formats from preferences, and sets up the RecyclerView before attaching
 * the inner MyAdapter. The "fromOrderInquiryDetail" flag switches every row between an expiration
 * date with available quantity and a hidden expiry with committed quantity.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.graphics.Color;
import android.os.Bundle;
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
import com.talrorel.mobileFoodPOS.Object.InventoryLots;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class LotInformationActivity extends BaseActivity {

    private static final String LOG_TAG = LotInformationActivity.class.getSimpleName();
    private ArrayList<InventoryLots> inventoryLotsList;
    private RecyclerView inventoryLotsRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The raw JSON from the launching intent, kept after it is parsed.
     */
    private String inventoryLotsListJson;
    private DecimalFormat priceFormat;
    private DecimalFormat qtyFormat;
    private MyPreferences myPre;
    /**
     * Set once from the intent (false when the extra is absent), so every bound row uses the same
     * layout mode.
     */
    private boolean fromOrderInquiryDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lot_information);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        inventoryLotsListJson = extras.getString("lotsInfoJson");
        fromOrderInquiryDetail = extras.getBoolean("fromOrderInquiryDetail", false);
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass captures the generic type, so Gson builds an
            // ArrayList of InventoryLots and not a list of untyped maps.
            Type type = new TypeToken<ArrayList<InventoryLots>>(){}.getType();
            inventoryLotsList = gson.fromJson(inventoryLotsListJson, type);
        } catch (JsonSyntaxException e) {
            // A parse failure is only logged, and inventoryLotsList is left unset.
            e.printStackTrace();
        }

        myPre = new MyPreferences(this);
        priceFormat = myPre.getPriceFormat();
        // qtyFormat formats the quantity in every row.
        qtyFormat = myPre.getQtyFormat();

        // viewSetup has to run first so the RecyclerView and its layout manager exist before
        // displayInventoryLots attaches the adapter.
        viewSetup();
        displayInventoryLots();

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

    private void viewSetup(){

        inventoryLotsRecyclerView = (RecyclerView)findViewById(R.id.lotInfoList);

        inventoryLotsRecyclerView.setHasFixedSize(true);

        // add a dividers between list items
        inventoryLotsRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mLayoutManager = new LinearLayoutManager(this);
        inventoryLotsRecyclerView.setLayoutManager(mLayoutManager);

    }

    private void displayInventoryLots(){

        mAdapter = new MyAdapter(inventoryLotsList);

        inventoryLotsRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds each InventoryLots entry to a lot_information_row view. It keeps the list reference it
     * is given, so the row count follows that list's size.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private ArrayList<InventoryLots> inventoryLotsData;

        public MyAdapter(ArrayList<InventoryLots> inventoryLotsData) {
            this.inventoryLotsData = inventoryLotsData;
        }

        @Override
        public int getItemCount() {
            return inventoryLotsData.size();
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of the row layout must be a RelativeLayout, or this cast throws.
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lot_information_row, parent, false);
            return new MyAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {

            InventoryLots myInventoryLots = inventoryLotsData.get(position);

            holder.lot.setText(myInventoryLots.getLot());
            holder.lotDesc.setText(myInventoryLots.getDescription());

            if(!fromOrderInquiryDetail){
                // The stored expiration date in yyyyMMdd form is shown as a month abbreviation,
                // day and year, such as the MMM d, yyyy pattern gives.
                holder.expDate.setText(S2kUtility.convertDateWithFormat(myInventoryLots.getExpDate(), "yyyyMMdd", "MMM d, yyyy"));
                holder.qty.setText(qtyFormat.format(myInventoryLots.getAvailQty()));
            }
            else{
                // INVISIBLE keeps the space in the layout. These views are never made visible
                // again, but since the flag never changes the recycled holders stay consistent.
                holder.expDate.setVisibility(View.INVISIBLE);
                holder.expDateText.setVisibility(View.INVISIBLE);
                holder.qty.setText(qtyFormat.format(myInventoryLots.getCommittedQty()));
            }

            // Colors alternate: even positions get RGB 247,248,253 and odd ones white. The color
            // is set on every bind so a recycled view never keeps the color of its old position.
            if(position%2 == 0)
                holder.itemView.setBackgroundColor(Color.rgb(247,248,253));
            else
                holder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
        }

        /**
         * Caches the row's five text views so findViewById runs only once per view.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView lot;
            private TextView lotDesc;
            private TextView qty;
            private TextView expDate;
            private TextView expDateText;

            public ViewHolder(View v) {
                super(v);
                lot = (TextView)v.findViewById(R.id.lot);
                lotDesc = (TextView)v.findViewById(R.id.lotDesc);
                qty = (TextView)v.findViewById(R.id.qty);
                expDate = (TextView)v.findViewById(R.id.exp);
                expDateText = (TextView)v.findViewById(R.id.expText);

            }

        }
    }
}
