/*
 * Fetches one order's status from a web service on a background thread and shows it in two text
 * views, saving a new status to the local order table. doInBackground makes the request only while
 * the customer view is still referenced. getOrderDetailsStatusOnly posts the form fields from
 * getNameValuePair and parses the JSON reply with Gson. onPostExecute runs on the UI thread and
 * shows the returned status, or falls back to the header's stored status or "Sent". The header
 * passed to the constructor is shared and updated in place when a new status arrives.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.Object.OrderHeader;
import com.talrorel.mobileFoodPOS.Object.OrderInquirySummary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderDetailTask extends AsyncTask<OrderHeader, Void, OrderInquirySummary> {
  private MyPreferences myPreferences;
  private final WeakReference<TextView> statusTextViewReference;
  private final WeakReference<TextView> statusViewReference;
  private final WeakReference<TextView> customerTextViewReference;
  private OrderHeader orderHeader;
  private Context myContext;
  /**
   * 60000 ms (60 seconds) serves both as the socket read timeout and as the wait for a connection
   * from the client's manager.
   */
  private static final int WAIT_TIMEOUT = 60000;
  private static final int REGISTRATION_TIMEOUT = 5000;   // 5 seconds
  public static final String LOG_TAG = "GetOrderDetailStatus";

  public GetOrderDetailTask(TextView statusView, TextView statusTextView, TextView customerTextView, OrderHeader orderHeader, Context myContext) {
    // Use a WeakReference to ensure the TextViews can be garbage collected
    this.statusViewReference = new WeakReference<>(statusView);
    this.statusTextViewReference = new WeakReference<>(statusTextView);
    this.customerTextViewReference = new WeakReference<>(customerTextView);
    this.orderHeader = orderHeader;
    this.myContext = myContext;
    myPreferences = new MyPreferences(myContext);
  }

  @Override
  protected OrderInquirySummary doInBackground(OrderHeader... orderHeaders) {
    OrderInquirySummary orderInquirySummary = null;
    // If the customer view has been collected, no request is made and null is returned, so
    // onPostExecute falls back to the stored status.
    if (customerTextViewReference.get() != null) {
      if (orderHeader.getShipto().trim().isEmpty()) {
        orderHeader.getCustomer().trim();
        orderHeader.getShiptoName().trim();
      } else {
        orderHeader.getCustomer().trim();
        orderHeader.getShipto().trim();
        orderHeader.getShiptoName().trim();
      }

      // This uses the header given to the constructor; the arguments passed to execute() are not
      // read.
      orderInquirySummary = getOrderDetailsStatusOnly(orderHeader, myContext);
    }
    return orderInquirySummary;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

  }

  @Override
  protected void onPostExecute(OrderInquirySummary orderInquirySummary) {
    super.onPostExecute(orderInquirySummary);

    // A cancelled task is handled like a failed request, so the stored status is shown rather than
    // a fresh one.
    if (isCancelled()) {
      orderInquirySummary = null;
    }

    if (statusViewReference != null) {
      final TextView statusTextView = statusTextViewReference.get();
      final TextView statusView = statusViewReference.get();
      if (statusView != null) {
        if (orderInquirySummary != null) {
          statusTextView.setVisibility(View.VISIBLE);
          statusView.setVisibility(View.VISIBLE);
          // An empty description means the summary carried no status: "Sent" is shown and nothing
          // is written to the database.
          if (orderInquirySummary.getStatusDescription().isEmpty())
            statusView.setText("Sent");
          else {
            statusView.setText(orderInquirySummary.getStatusDescription());

            // Update the order status in the database
            OrderHeaderDb myOrderHeaderDb = new OrderHeaderDb(myContext);
            myOrderHeaderDb.open();
            myOrderHeaderDb.updateOrderStatus(orderHeader, orderInquirySummary.getStatusDescription());
            myOrderHeaderDb.close();
            orderHeader.setOrderStatus(orderInquirySummary.getStatusDescription());
          }
        } else {
          statusTextView.setVisibility(View.VISIBLE);
          statusView.setVisibility(View.VISIBLE);

          // Example: after a failed request, a header whose status is " Open " shows " Open "
          // untrimmed, because only the emptiness test trims; a blank status shows "Sent".
          if (!orderHeader.getOrderStatus().trim().isEmpty()) {
            statusView.setText(orderHeader.getOrderStatus());
          } else
            statusView.setText("Sent");
        }
      }
    }
  }

  /**
   * Returns null when the request fails, the reply is not 200, or the service reports no success.
   */
  private OrderInquirySummary getOrderDetailsStatusOnly(OrderHeader orderHeader, Context context) {
    OrderInquirySummary orderSummaryParsed = null;

    boolean error = false;

    String methodName = "GetOrderDetails";
    // The method name is appended to the stored base, so a base of X becomes X/GetOrderDetails.
    String webMethUrl = myPreferences.getServiceUrl() + "/" + methodName;

    // Use the default HttpClient
    HttpClient httpClient = new DefaultHttpClient();
    try {
      Log.v(LOG_TAG, "The request URL is " + webMethUrl);
      HttpParams httpParameters = httpClient.getParams();
      // Set the timeout in milliseconds until a connection is established.
      HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
      // Set the default socket timeout (SO_TIMEOUT)
      // in milliseconds which is the timeout for waiting for data.
      HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
      ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);

      // Generate the order details request
      HttpPost request = new HttpPost(webMethUrl);
      // The form body is URL-encoded as UTF-8 from the six pairs built below.
      request.setEntity(new UrlEncodedFormEntity(getNameValuePair(orderHeader), "utf-8"));

      // Load some content.
      HttpResponse response = httpClient.execute(request);
      StatusLine statusLine = response.getStatusLine();
      Log.v(LOG_TAG, "HTTP Status: " + statusLine.getStatusCode());
      if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
        // Read
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        response.getEntity().writeTo(out);
        // The whole body is buffered in memory first; out.toString() decodes it with the platform
        // default charset.
        out.close();

        String result = out.toString();
        try {
          // Prepare to receive the response
          Gson gson = new Gson();
          JSONObject jsonObject = new JSONObject(result);
          //  process the response
          if (jsonObject.getBoolean("success")) {
            Log.v(LOG_TAG, "response string " + result);
            String orderSummary = jsonObject.getString("orderSummary");
            // "orderSummary" is read as a string and parsed a second time by Gson into the summary
            // type.
            orderSummaryParsed = gson.fromJson(orderSummary, OrderInquirySummary.class);
          } else {
            // An unsuccessful reply clears the stored session id, so the next request built from
            // preferences sends an empty sessionId.
            myPreferences.setSessionId("");
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        error = true;
        Log.w("HTTP1:", statusLine.getReasonPhrase());
        // The content is closed to release the connection. The thrown IOException is caught below,
        // so a non-200 reply also ends with a null result.
        response.getEntity().getContent().close();
        throw new IOException(statusLine.getReasonPhrase());
      }
    } catch (ClientProtocolException e) {
      Log.w(LOG_TAG, webMethUrl);
      Log.w("HTTP2:", e);
      error = true;
    } catch (IOException e) {
      Log.w(LOG_TAG, webMethUrl);
      Log.w("HTTP3:", e);
      error = true;
    } catch (Exception e) {
      Log.w(LOG_TAG, webMethUrl);
      Log.w("HTTP4:", e);
      error = true;
    } finally {
      // Each call builds its own client, and shutting down its manager in finally releases the
      // connection on every path, including exceptions.
      httpClient.getConnectionManager().shutdown();
    }
    if (error) {
      Log.v(LOG_TAG, "Error getting online price");
    }
    return orderSummaryParsed;
  }

  private ArrayList<NameValuePair> getNameValuePair(OrderHeader orderHeader) {
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

    // The session id is read when the request is built, so a value cleared by an earlier
    // unsuccessful call is sent as empty.
    nameValuePairs.add(new BasicNameValuePair("sessionId", myPreferences.getSessionId()));
    nameValuePairs.add(new BasicNameValuePair("company", orderHeader.getCompany()));
    nameValuePairs.add(new BasicNameValuePair("customerId", orderHeader.getCustomer()));
    nameValuePairs.add(new BasicNameValuePair("orderNo", orderHeader.getS2kOrderNo()));
    // The back-order code "000" and statusOnly "true" are fixed and sent with every request.
    nameValuePairs.add(new BasicNameValuePair("backOrderCode", "000"));
    nameValuePairs.add(new BasicNameValuePair("statusOnly", "true"));
    return nameValuePairs;
  }
}
