/*
 * Shows one order line's item image in a zoomable view above a one-row list of that same line,
 * lets the user change its quantity there, and hands the changed cart document back to the caller.
 * onCreate reads the image URL, an optional list position and the order detail JSON from the
 * intent extras, opens the product and order-detail databases (closed in onDestroy) and sets up
 * the views. onResume rebuilds the list adapter over orderDetailList. Plus and minus taps go
 * through S2kUtility.resolveQtyChange and then addToCart, which stores the line, reloads it by
 * document ID and remembers that ID in updatedDocID. Back and Up report the ID and position
 * through setResult, and the share menu sends the item text with the displayed bitmap saved as a
 * PNG.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.ProductDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ItemImageActivity extends BaseActivity implements OrderDetailRecyclerViewAdapter.CustomItemClickListener{

    private static final String LOG_TAG = ItemImageActivity.class.getSimpleName();

    /**
     * Request code given to startActivityForResult when StockAlertActivity is opened.
     */
    private static final int STOCK_ALERT = 1;
    private String imageURL;
    private ZoomableImageView itemImageView;
    private RecyclerView productList;
    private RecyclerView.LayoutManager mLayoutManager;
    private OrderDetailRecyclerViewAdapter mAdapter;
    /**
     * Filled in onCreate from the orderDetailJson extra; shareItemInformation reads index 0 and
     * addToCart replaces the entry at the tapped position.
     */
    private ArrayList<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
    private ProductDb myProductDb;
    private OrderDetailDb myOrderDetailDb;
    private MyPreferences myPre;

    /**
     * List position supplied by the caller, or -1 when no position extra was sent; it is echoed
     * back in the result.
     */
    private int updatedPosition = -1;
    /**
     * Cart document ID from the last successful addToCart; while it is still empty the Up button
     * finishes without setting a result.
     */
    private String updatedDocID = "";

    private boolean allowItemImageLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.item_image);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; url is the address that viewSetup passes to the
        // image loader.
        imageURL = extras.getString("url");

        // Without this extra updatedPosition keeps its -1 default.
        if(extras.containsKey("position"))
            updatedPosition = extras.getInt("position", -1);

        try {
            Gson gson = new Gson();
            // A JsonSyntaxException is only logged, and orderDetailList is then left empty.
            OrderDetail myOrderDetail = gson.fromJson(extras.getString("orderDetailJson"), OrderDetail.class);
            orderDetailList.add(myOrderDetail);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        myPre = new MyPreferences(this);
        // The databases are opened before the views are built and stay open until onDestroy;
        // addToCart depends on myOrderDetailDb being open.
        openDatabase();
        viewSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is built over the same list on every resume, so the row shows any in-place
        // changes made to orderDetailList.
        displayProductList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // closeDatabase skips any database object that was never created.
        closeDatabase();
        super.onDestroy();
    }

    private void openDatabase(){

        myProductDb = new ProductDb(this);
        myProductDb.open();

        myOrderDetailDb = new OrderDetailDb(this);
        myOrderDetailDb.open();

    }

    private void closeDatabase(){

        if(myProductDb != null) myProductDb.close();
        if(myOrderDetailDb != null) myOrderDetailDb.close();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.item_image_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if(id == android.R.id.home){
            // Up returns a result only when the caller gave a position and at least one cart write
            // succeeded; otherwise the activity just finishes and the caller gets the default
            // canceled result.
            if(updatedPosition != -1 && !updatedDocID.isEmpty()){
                finishActivity(true, updatedDocID, updatedPosition);
            }
            else{
                finish();
            }
            return true;
        }
        else if(id == R.id.share_menu){
            shareItemInformation();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts docId and position into the result intent under "docId" and "position", sets RESULT_OK
     * or RESULT_CANCELED as resultOk says, then finishes.
     */
    private void finishActivity(boolean resultOk, String docId, int position){

        Intent myIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("docId", docId);
        mBundle.putInt("position", position);
        myIntent.putExtras(mBundle);
        if(resultOk){
            setResult(RESULT_OK, myIntent);
        }
        else{
            setResult(RESULT_CANCELED, myIntent);
        }
        finish();

    }

    /**
     * Shares four text lines: trimmed item number, price prefixed with "$", then trimmed desc1 and
     * desc2. The image is attached, with type image/*, only when a content URI could be made;
     * otherwise the type is text/plain.
     */
    private void shareItemInformation(){

        // Index 0 must exist, and the item number, desc1 and desc2 must be non-null for the trim
        // calls.
        OrderDetail myOrderDetail = orderDetailList.get(0);
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(myOrderDetail.getItemNumber().trim());
        strBuilder.append("\n");
        strBuilder.append("$" + myOrderDetail.getPrice());
        strBuilder.append("\n");
        strBuilder.append(myOrderDetail.getDesc1().trim());
        strBuilder.append("\n");
        strBuilder.append(myOrderDetail.getDesc2().trim());
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, strBuilder.toString());

        // This is null when the view holds no bitmap or the PNG could not be written.
        Uri imageUri = getImageViewBitmapUri();
        if(imageUri != null){
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            sendIntent.setType("image/*");
        }
        else{
            sendIntent.setType("text/plain");
        }
        // The read grant lets the app picked in the chooser open the FileProvider content URI.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, "send"));

    }

    /**
     * Writes the bitmap now shown in itemImageView as a PNG into the app's external Pictures
     * directory and returns a FileProvider content URI for it, using the authority in
     * R.string.authority. The file name carries the current milliseconds, so repeated shares do
     * not overwrite each other. PNG is lossless, so the quality argument of 100 has no effect.
     * Returns null when the drawable is not a BitmapDrawable or an IOException occurs.
     */
    public Uri getImageViewBitmapUri(){

        Uri myUri = null;

        if(itemImageView.getDrawable() instanceof BitmapDrawable){
            Bitmap myBitmap = ((BitmapDrawable) itemImageView.getDrawable()).getBitmap();
            try {
                File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "share_image_" + System.currentTimeMillis() + ".png");

                FileOutputStream out = new FileOutputStream(file);
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                myUri = FileProvider.getUriForFile(this, getResources().getString(R.string.authority), file);
            }
            catch (IOException e) {
                e.printStackTrace();
            }

        }

        return myUri;
    }

    private void viewSetup(){

        itemImageView = (ZoomableImageView)findViewById(R.id.imageView);

        productList = (RecyclerView)findViewById(R.id.productList);

        // The drawable is checked right after displayImage, so the rescale below runs only if a
        // BitmapDrawable is already set at that moment.
        ImageLoader.getInstance().displayImage(imageURL, itemImageView);

        if(itemImageView.getDrawable() instanceof BitmapDrawable){
            Bitmap bitmap = ((BitmapDrawable) itemImageView.getDrawable()).getBitmap();
            // Both sides are fixed at 600, so a 1200x800 bitmap becomes 600x600 and the aspect
            // ratio is not kept.
            Bitmap b = Bitmap.createScaledBitmap(bitmap, 600, 600, true);
            itemImageView.setImageBitmap(b);
        }
    }

    private void displayProductList(){

        productList.setHasFixedSize(true);

        // add a dividers between list items
        if(productList.getItemDecorationCount() == 0)
            productList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mLayoutManager = new LinearLayoutManager(this);
        productList.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new OrderDetailRecyclerViewAdapter(this);

        ((OrderDetailRecyclerViewAdapter)mAdapter).setOrderDetails(orderDetailList);
        ((OrderDetailRecyclerViewAdapter)mAdapter).setCustomItemClickListener(this);

        productList.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(View v, int position) {

        // Handles taps by view ID; a tap on the item image does nothing.
        switch(v.getId()){
            case R.id.itemRow:
                OrderDetail myOrderDetail = orderDetailList.get(position);
                // A row tap shows an alert only when the line carries an error message.
                if(myOrderDetail.getErrorMessage() != null){
                    S2kUtility.getErrorAlert(ItemImageActivity.this, myOrderDetail.getErrorMessage().getDescription());
                }
                break;
            case R.id.plusBtn:
                myOrderDetail = orderDetailList.get(position);
                // resolveQtyChange applies +1.0 here (and -1.0 for minus) under the backorder and
                // decimal-ship-quantity preferences; addToCart then stores the result.
                S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), myOrderDetail, 1.0);
                addToCart(myOrderDetail, position);
                break;
            case R.id.minusBtn:
                myOrderDetail = orderDetailList.get(position);
                S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), myOrderDetail, -1.0);
                addToCart(myOrderDetail, position);
                break;
            case R.id.itemImage:
                break;
        }
    }

    /**
     * Looks up the cart document for this item. If there is none it inserts the item; otherwise it
     * puts that ID on the item and updates it. An ID that is empty after these steps, for example
     * when updateCart returns false, stops the method before the list is touched. On success the
     * row is replaced with the record reloaded by its ID, updatedDocID is set, and only that row
     * is redrawn.
     */
    public void addToCart(final OrderDetail itemCart, int position){

        String cartDocId = myOrderDetailDb.getItemDocid(itemCart);

        // The online and offline branches differ only in the flag given to updateCart, which is
        // the current online status.
        if(myPre.getCurrentOnlineStatus()){
            if(cartDocId.isEmpty()){
                cartDocId = myOrderDetailDb.addToCart(itemCart);
            }
            else{   // Update item cart when there is an existing order detail cart
                itemCart.setDocid(cartDocId);
                if(!myOrderDetailDb.updateCart(itemCart, true)){
                    cartDocId = "";
                }
            }
        }
        else{
            if(cartDocId.isEmpty()){
                cartDocId = myOrderDetailDb.addToCart(itemCart);
            }
            else{   // Update item cart when there is an existing order detail cart
                itemCart.setDocid(cartDocId);
                if(!myOrderDetailDb.updateCart(itemCart, false)){
                    cartDocId = "";
                }
            }
        }

        if(cartDocId.isEmpty()) return;

        // The line is reloaded so the row shows the values as they were stored, not the edited
        // in-memory copy.
        OrderDetail myOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(cartDocId);
        orderDetailList.set(position, myOrderDetail);

        updatedDocID = myOrderDetail.getDocid();
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Builds the same result as the three-argument overload but takes docId and position from
     * updatedDocID and updatedPosition.
     */
    private void finishActivity(boolean resultOk){
        Intent myIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("docId", updatedDocID);
        mBundle.putInt("position", updatedPosition);
        myIntent.putExtras(mBundle);
        if(resultOk){
            setResult(RESULT_OK, myIntent);
        }
        else{
            setResult(RESULT_CANCELED, myIntent);
        }
        finish();
    }

    /**
     * Opens StockAlertActivity for a result under STOCK_ALERT, passing the position, the quantity
     * as addQty and the order detail as JSON; the slide animations apply to this transition.
     */
    private void gotoStockAlertActivity(OrderDetail orderDetail, double qty, int position){

        Intent intent = new Intent(this, StockAlertActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putDouble("addQty", qty);

        Gson gson = new Gson();
        bundle.putString("orderDetailJson", gson.toJson(orderDetail, OrderDetail.class));

        intent.putExtras(bundle);
        startActivityForResult(intent, STOCK_ALERT);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);

    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with the current ID and position, even when the ID is
        // empty and the position is -1, unlike the Up button.
        finishActivity(true, updatedDocID, updatedPosition);
    }
}
