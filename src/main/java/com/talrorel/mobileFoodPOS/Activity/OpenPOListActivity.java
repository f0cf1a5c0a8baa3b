/*
 * Shows one product's details and its open purchase orders, both passed in as JSON extras by the
 * calling screen. onCreate reads preferences and the quantity format, turns the order detail and
 * PO list into objects with Gson, opens the order-detail database, then calls viewSetup. viewSetup
 * fills the header views and hands the list to the adapter through displayPOList. The database
 * stays open until onDestroy, and leaving through the Up button always reports RESULT_CANCELED.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.OpenPO;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.Object.ProductCost;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OpenPOListActivity extends BaseActivity {

    private static final String LOG_TAG = "ProductCostActivity";
    private ProductCost productCost;
    private TextView desc1;
    private TextView desc2;
    private TextView desc3;
    private TextView itemNO;
    private TextView availQty;
    private TextView brand;
    private ImageView itemImage;
    private RecyclerView poListView;
    private MyOpenPOAdapter mAdapter;
    private MyPreferences myPre;
    private DecimalFormat qtyFormat;
    private ArrayList<OpenPO> openPOList;
    private OrderDetail orderDetail;
    private String docid;
    /**
     * Must run after orderDetail, myPre and qtyFormat are set in onCreate, because it reads all
     * three to fill the header. The availability value sets both the quantity text and its colour
     * through S2kUtility.
     */
    private void viewSetup(){
        poListView = (RecyclerView) findViewById(R.id.poListView);
        desc1 = (TextView)findViewById(R.id.desc1);
        desc2 = (TextView)findViewById(R.id.desc2);
        desc3 = (TextView)findViewById(R.id.desc3);
        itemNO = (TextView)findViewById(R.id.itemNo);
        availQty = (TextView)findViewById(R.id.availQty);
        brand = (TextView)findViewById(R.id.brandNo);
        itemImage = (ImageView)findViewById(R.id.itemImage);
        desc1.setText(orderDetail.getDesc1());
        desc2.setText(orderDetail.getDesc2());
        desc3.setText(orderDetail.getDesc3());
        itemNO.setText(orderDetail.getItemNumber());
        itemNO.setTextColor(S2kUtility.getItemNumberTextColor(this,orderDetail.getStatus()));
        availQty.setTextColor(S2kUtility.getAvailQtyTextColor(this,orderDetail.getAvailability().doubleValue()));
        availQty.setText(S2kUtility.getAvailQtyText(orderDetail.getAvailability().doubleValue(),myPre.getDisplayInventory(),qtyFormat));
        brand.setText(orderDetail.getBrand());

        poListView = (RecyclerView) findViewById(R.id.poListView);
        poListView.setHasFixedSize(true);
        poListView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        poListView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts with an empty list so the RecyclerView has an adapter before any data
        // is bound; displayPOList then swaps in openPOList.
        mAdapter = new MyOpenPOAdapter(new ArrayList<OpenPO>());
        poListView.setAdapter(mAdapter);
        displayPOList();
    }
    /**
     * Passes the parsed list and this activity to the adapter, then forces a full redraw because
     * the whole list is replaced at once.
     */
    private void displayPOList(){
        mAdapter.setActivityLists(openPOList,this);
        mAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_p_o_list);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        Gson gson = new Gson();
        myPre = new MyPreferences(this);
        qtyFormat = myPre.getQtyFormat();
        Bundle extras = getIntent().getExtras();

        String orderDetailJson = extras.getString("orderDetailJson");
        // Defaults to an empty string when the extra is absent. Gson returns null for empty input,
        // so openPOList can be null here.
        String openPOListJson = extras.getString("openPOListJson","");
        openPOList = gson.fromJson(openPOListJson,new TypeToken<ArrayList<OpenPO>>(){}.getType());
        docid = extras.getString("docid","");

        // A malformed orderDetailJson is only logged, and orderDetail then keeps its previous
        // value, which is null on first creation.
        try {
            orderDetail = gson.fromJson(orderDetailJson,OrderDetail.class);

            Log.v(LOG_TAG," orderDetail costDouble = "+orderDetail.getCost() );
        }  catch (JsonSyntaxException e){
            e.printStackTrace();
        }

        Log.v(LOG_TAG,"docid = "+docid);

        // Opened before viewSetup and kept open for the activity's lifetime; closeDatabase in
        // onDestroy releases it.
        openDatabase();

        viewSetup();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // false means nothing in the cart changed, so the caller gets RESULT_CANCELED.
            finishActivity(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets RESULT_OK when cartChanged is true and RESULT_CANCELED otherwise, each with an empty
     * Intent, then finishes.
     */
    private void finishActivity(boolean cartChanged){

        Intent returnIntent = new Intent();
        if (cartChanged)
            setResult(Activity.RESULT_OK, returnIntent);
        else
            setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    private OrderDetailDb myOrderDetailDb;

    @Override
    protected void onDestroy(){
        super.onDestroy();
        closeDatabase();
    }


    private void openDatabase(){
        myOrderDetailDb = new OrderDetailDb(this);
        myOrderDetailDb.open();
    }
    /**
     * The null check covers onDestroy running when openDatabase never ran, for example if onCreate
     * threw before reaching it.
     */
    private void closeDatabase(){
        if(myOrderDetailDb != null)
            myOrderDetailDb.close();
    }
}
