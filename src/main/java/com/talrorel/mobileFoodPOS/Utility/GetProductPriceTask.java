/*
 * Refreshes the price of one order line shown in a recycler list, then writes the result into the
 * local order-detail table and the adapter's list and redraws that row. The source is a web
 * service or the local product tables, chosen by the online flag in preferences. The constructor
 * captures the adapter's item at a position and its item list. doInBackground picks
 * checkOnlinePrice or checkOfflinePrice, and onPostExecute notifies the adapter only on true. The
 * online path posts URL-encoded fields to GetProductPricing and hands the reply to
 * processWebResponse. Both paths replace the list entry only while the position is still inside
 * the list.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.Activity.OrderDetailRecyclerViewAdapter;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.ErrorMessage;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProductPriceTask extends AsyncTask<OrderDetail, Void, Boolean> {
  private static final String LOG_TAG = "GetProductPriceTask";
  private static final int WAIT_TIMEOUT = 60000;
  private static final int REGISTRATION_TIMEOUT = 5000;   // 5 seconds
  /**
   * 10000 ms is the read timeout for the pricing request; the 5 second constant bounds connecting.
   */
  private static final int REQUEST_TIMEOUT = 10000;

  private Context myContext;
  private OrderDetailDb myOrderDetailDb;
  private MyPreferences myPre;
  private OrderDetail orderDetail;
  private RecyclerView.Adapter mAdapter;
  private ArrayList<OrderDetail> orderDetails;
  /**
   * The position is fixed at construction, so if the list shrinks before the task finishes,
   * isValidPosition blocks writes past its end.
   */
  private int position = 0;

  public GetProductPriceTask(Context context, OrderDetailRecyclerViewAdapter adapter, int position) {
    myContext = context;
    myPre = new MyPreferences(myContext);

    this.orderDetail = adapter.getItem(position);
    this.mAdapter = adapter;
    // set() calls in the background write into this list. onPostExecute then asks the adapter to
    // redraw the same position.
    this.orderDetails = adapter.getItems();
    this.position = position;
  }

  @Override
  protected Boolean doInBackground(OrderDetail... orderDetails) {
    Boolean priceUpdated = false;

    if (myPre.getCurrentOnlineStatus()) {
      Log.v(LOG_TAG, "check online price");
      priceUpdated = checkOnlinePrice(orderDetail);
    } else {
      Log.v(LOG_TAG, "check offline price");
      priceUpdated = checkOfflinePrice(orderDetail);
    }

    return priceUpdated;
  }

  @Override
  protected void onPostExecute(Boolean isSuccess) {
    super.onPostExecute(isSuccess);
    // Only a true result triggers a redraw. A failed online request returns false and leaves the
    // row as drawn.
    if (isSuccess) {
      Log.v(LOG_TAG, "update row " + position);
      mAdapter.notifyItemChanged(position);
    }
  }



  private Boolean checkOnlinePrice(OrderDetail orderDetail) {

    InputStream inputStream = null;
    Boolean priceUpdated = false;

    String webMethUrl = prepareURLString();
    HashMap<String, String> postDataParams = getContentValues(orderDetail);
    Log.v(LOG_TAG, "getProductPricing request URL is " + webMethUrl);

    try {
      URL url = new URL(webMethUrl);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(REGISTRATION_TIMEOUT);
      conn.setReadTimeout(REQUEST_TIMEOUT);

      conn.setRequestMethod("POST");
      conn.setDoInput(true);
      conn.setDoOutput(true);


      OutputStream os = conn.getOutputStream();
      BufferedWriter writer = new BufferedWriter(
              new OutputStreamWriter(os, "UTF-8"));
      // getOutputStream already opens the connection, so the later connect() has no further
      // effect; the body is fully written before the response code is read.
      writer.write(getPostDataString(postDataParams));

      writer.flush();
      writer.close();
      os.close();

      conn.connect();
      int responseCode = conn.getResponseCode();
      // A non-200 code is only logged. It and any IOException, timeouts included, return false.
      if (responseCode == HttpURLConnection.HTTP_OK) {
        inputStream = conn.getInputStream();
        priceUpdated = processWebResponse(inputStream);
        inputStream.close();
      } else {
        Log.v(LOG_TAG, "response code " + responseCode);
      }
      conn.disconnect();

    } catch (IOException e) {
      e.printStackTrace();
    }

    return priceUpdated;
  }

  private String prepareURLString() {
    StringBuilder strBuilder0 = new StringBuilder();
    strBuilder0.append(myPre.getServiceUrl());
    String methodName = "GetProductPricing";
    strBuilder0.append("/" + methodName);

    // The result is the stored service URL followed by "/GetProductPricing".
    String webMethUrl = new String(strBuilder0);
    return webMethUrl;
  }

  private HashMap<String, String> getContentValues(OrderDetail anOrderDetail) {
    HashMap<String, String> contentValues = new HashMap<>();

    contentValues.put("sessionId", myPre.getSessionId());
    contentValues.put("company", anOrderDetail.getCompany());
    contentValues.put("customerId", anOrderDetail.getCustomer());

    contentValues.put("shiptoId", anOrderDetail.getShipto());
    contentValues.put("itemNumber", anOrderDetail.getItemNumber());
    contentValues.put("location", anOrderDetail.getLocation());

    contentValues.put("quantity", String.valueOf(anOrderDetail.getQuantity()));
    contentValues.put("uom", anOrderDetail.getUom());

    contentValues.put("desc1", anOrderDetail.getDesc1());
    contentValues.put("desc2", anOrderDetail.getDesc2());

    contentValues.put("docId", anOrderDetail.getDocid());
    // validateSku is always sent as an empty string.
    contentValues.put("validateSku", "");

    return contentValues;
  }

  private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
    StringBuilder result = new StringBuilder();
    boolean first = true;
    // HashMap iteration order is unspecified, so the field order in the body can vary. Example:
    // {uom=CS, quantity=2} yields "uom=CS&quantity=2" or "quantity=2&uom=CS", with each key and
    // value form-encoded (space becomes '+').
    for (Map.Entry<String, String> entry : params.entrySet()) {
      if (first)
        first = false;
      else
        result.append("&");

      result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
      result.append("=");
      result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
    }

    return result.toString();
  }

  private Boolean processWebResponse(InputStream inputStream) {
    String response = null;
    Boolean isProductUpdated = false;

    try {
      Gson gson = null;
      JSONObject jsonObject = null;
      response = IOUtils.toString(inputStream, "UTF-8");
      Log.v(LOG_TAG, "onlinePrice sync reponse" + response);

      gson = new Gson();
      jsonObject = new JSONObject(response);

      // If success is false, or true with neither errorInfo nor productInfo, the result stays
      // false and the row is not redrawn.
      Boolean isSuccess = jsonObject.getBoolean("success");

      if (isSuccess) {
        // errorInfo takes precedence: when present, productInfo is not read and the error is
        // attached to the current list entry.
        if (!jsonObject.isNull("errorInfo")) {
          String errorObject = jsonObject.getString("errorInfo");
          ErrorMessage errorMessage;
          errorMessage = gson.fromJson(errorObject, ErrorMessage.class);
          if (isValidPosition(position)) {
            orderDetails.get(position).setErrorMessage(errorMessage);
            isProductUpdated = true;
          }
        } else if (!jsonObject.isNull("productInfo")) {
          String productInfoJson = jsonObject.getString("productInfo");
          OrderDetail parsedOrderDetail = gson.fromJson(productInfoJson, OrderDetail.class);
          // The weight-item conversion and unit from the reply are copied into the standard weight
          // and unit fields before anything is saved.
          parsedOrderDetail.setStdWeight(parsedOrderDetail.getForWeightItemConv());
          parsedOrderDetail.setStdUom(parsedOrderDetail.getForWeightItemUOM());
          Log.v(LOG_TAG, "productInfoJson = " + productInfoJson);

          myOrderDetailDb = new OrderDetailDb(myContext);
          myOrderDetailDb.open();
          // A non-empty docId means the priced item already has a local row.
          String docId = myOrderDetailDb.getItemDocid(parsedOrderDetail);
          Log.d(LOG_TAG, "GET DOCID FROM PRODUCTINFO DOCID = " + docId);

          // For a stored row, availability, standard weight and price are written. The row is then
          // re-read so the list receives the stored version, not the raw reply.
          if (!docId.isEmpty()) {
            // update item availability
            myOrderDetailDb.updateAvailQty(parsedOrderDetail.getAvailability(), docId);

            //update stdWt
            myOrderDetailDb.updateStdWt(parsedOrderDetail, docId);

            // update price after parsed the pricing
            myOrderDetailDb.updatePrice(parsedOrderDetail, docId);
            OrderDetail orderDetailWithDocId = myOrderDetailDb.getOrderDetailWithDocId(docId);
            Log.v(LOG_TAG, "pw000 docid is existed, parsedOrderDetail " + parsedOrderDetail.getItemNumber() + " QTY = " +
                    parsedOrderDetail.getQuantity() + " price = " + parsedOrderDetail.getPrice() + " avail = " + parsedOrderDetail.getAvailability() + " sync price: " + parsedOrderDetail.isNeedSyncPrice());
            // The sync flag is cleared only on the in-memory copy placed in the list.
            orderDetailWithDocId.setNeedSyncPrice(false);

            if (isValidPosition(position))
              orderDetails.set(position, orderDetailWithDocId);

          } else {
            Log.v(LOG_TAG, "pw000 docid is not existed parsed orderDetail " + parsedOrderDetail.getItemNumber() + " QTY = " +
                    parsedOrderDetail.getQuantity() + " price = " + parsedOrderDetail.getPrice() + " sync price: " + parsedOrderDetail.isNeedSyncPrice());
            parsedOrderDetail.setNeedSyncPrice(false);

            // Update orderdetails accordingly
            if (isValidPosition(position)) {
              OrderDetail currentOrderDetail = orderDetails.get(position);
              // Without a local row, the parsed item replaces the list entry. Empty image fields
              // in the reply are filled from the current entry so its images are kept.
              if (parsedOrderDetail.getSmallImage().isEmpty()) {
                parsedOrderDetail.setSmallImage(currentOrderDetail.getSmallImage());
              }

              if (parsedOrderDetail.getLargeImage().isEmpty()) {
                parsedOrderDetail.setLargeImage(currentOrderDetail.getLargeImage());
              }

              orderDetails.set(position, parsedOrderDetail);
            }
          }
          myOrderDetailDb.close();
          // This is true even when the position was out of range, so a redraw is still requested.
          isProductUpdated = true;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return isProductUpdated;
  }

  private boolean isValidPosition(int position) {
    if ((position >= 0) && (position < orderDetails.size())) {
      return true;
    } else {
      return false;
    }
  }

  private boolean checkOfflinePrice(OrderDetail orderDetail) {
    ProductDb myProductDb = new ProductDb(myContext);
    myProductDb.open();
    myProductDb.attachDatabase();

    AccountDb myAccountDb = new AccountDb(myContext);
    myAccountDb.open();
    ArrayList<Account> accountList;

    // The account list for the current company and customer is fetched; only its first entry is
    // used for pricing.
    accountList = myAccountDb.getAccountList(myPre.getCompany(), myPre.getAccount().getCustomer());

    // The same orderDetail object passed here is the one saved and placed in the list below.
    S2kUtility.offlineGetProductPricing(accountList.get(0), orderDetail,  myPre.getCompanyInfo().isPriceByLoc(), myProductDb, myContext);

    myProductDb.close();
    myAccountDb.close();

    myOrderDetailDb = new OrderDetailDb(myContext);
    myOrderDetailDb.open();
    String docId = myOrderDetailDb.getItemDocid(orderDetail);
    Log.d(LOG_TAG, "GET DOCID FROM PRODUCTINFO DOCID = " + docId);
    // This mirrors the online branch, but only the price is written to the stored row.
    if (!docId.isEmpty()) {
      // update price after parsed the pricing
      myOrderDetailDb.updatePrice(orderDetail, docId);
      OrderDetail orderDetailWithDocId = myOrderDetailDb.getOrderDetailWithDocId(docId);
      Log.v(LOG_TAG, "pw000 docid is existed, parsedOrderDetail " + orderDetail.getItemNumber() + " QTY = " +
              orderDetail.getQuantity() + " price = " + orderDetail.getPrice() + " avail = " + orderDetail.getAvailability() + " sync price: " + orderDetail.isNeedSyncPrice());
      orderDetailWithDocId.setNeedSyncPrice(false);
      if (isValidPosition(position)) {
        orderDetails.set(position, orderDetailWithDocId);
      }
    } else {
      Log.v(LOG_TAG, "pw000 docid is not existed parsed orderDetail " + orderDetail.getItemNumber() + " QTY = " +
              orderDetail.getQuantity() + " price = " + orderDetail.getPrice() + " sync price: " + orderDetail.isNeedSyncPrice());
      orderDetail.setNeedSyncPrice(false);
      if (isValidPosition(position)) {
        orderDetails.set(position, orderDetail);
      }
    }

    myOrderDetailDb.close();
    // The offline path always reports success, so the row is always redrawn.
    return true;
  }

}
