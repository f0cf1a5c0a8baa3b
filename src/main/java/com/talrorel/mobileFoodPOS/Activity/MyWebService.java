/*
 * Runs each queued request on the IntentService worker thread: onHandleIntent reads the request
 * type, may skip the call when nothing local is waiting to be sent, and passes the intent to
 * handleWebRequest. handleWebRequest gets the endpoint from getRequestURL and the form body from
 * getContentValues and getPostDataString, then POSTs it. processWebResponse either returns the
 * body unparsed or loads it into local database tables and preferences, clearing the session when
 * the server reports failure. A failed request becomes a serialized WebServiceError and can clear
 * a sync-success preference through offlineSyncErrorHandler, and onHandleIntent then broadcasts
 * the resulting string together with the request type. URLString and traceId are written by
 * getRequestURL and read by the error handling, while myPre is created at the start of
 * onHandleIntent and read by processWebResponse and getOrders.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.IntentService;
import android.content.Intent;
import android.database.SQLException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.AccountNote;
import com.talrorel.mobileFoodPOS.Object.AppPreference;
import com.talrorel.mobileFoodPOS.Object.Contact;
import com.talrorel.mobileFoodPOS.Object.ErrorMessage;
import com.talrorel.mobileFoodPOS.Object.OpenCart;
import com.talrorel.mobileFoodPOS.Object.Order;
import com.talrorel.mobileFoodPOS.Object.OrderHeader;
import com.talrorel.mobileFoodPOS.Object.Payment;
import com.talrorel.mobileFoodPOS.Object.PaymentType;
import com.talrorel.mobileFoodPOS.Object.ShoppingCartDetail;
import com.talrorel.mobileFoodPOS.Object.ShoppingCartHeader;
import com.talrorel.mobileFoodPOS.Object.WebServiceError;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.ARHistoryDb;
import com.talrorel.mobileFoodPOS.Utility.ARPaymentHistoryDb;
import com.talrorel.mobileFoodPOS.Utility.AccountDb;
import com.talrorel.mobileFoodPOS.Utility.AccountNoteDb;
import com.talrorel.mobileFoodPOS.Utility.ContactDb;
import com.talrorel.mobileFoodPOS.Utility.CustomerDivPriceListDb;
import com.talrorel.mobileFoodPOS.Utility.CustomerPriceListDb;
import com.talrorel.mobileFoodPOS.Utility.DepartmentDb;
import com.talrorel.mobileFoodPOS.Utility.DepartmentOfflineDb;
import com.talrorel.mobileFoodPOS.Utility.DivPromoPriceDb;
import com.talrorel.mobileFoodPOS.Utility.InventoryDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OpenARDb;
import com.talrorel.mobileFoodPOS.Utility.OpenARPaymentHeaderDb;
import com.talrorel.mobileFoodPOS.Utility.OpenARTempDb;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.OrderGuideDb;
import com.talrorel.mobileFoodPOS.Utility.OrderHeaderDb;
import com.talrorel.mobileFoodPOS.Utility.PriceListDb;
import com.talrorel.mobileFoodPOS.Utility.ProductDb;
import com.talrorel.mobileFoodPOS.Utility.PromoPriceListDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;
import com.talrorel.mobileFoodPOS.Utility.SalesDetailListDb;
import com.talrorel.mobileFoodPOS.Utility.ShoppingCartHeaderDb;
import com.talrorel.mobileFoodPOS.Utility.StateDb;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@code MyWebService} class is a web service handler class
 * 
 *
 */
public class MyWebService  extends IntentService{
	/**
	 * The system creates the service through this no-argument constructor, and IntentService uses
	 * the name it is given for its worker thread.
	 */
	public MyWebService() {
		super("MyWebService");
	}

	/**
	 * Broadcast action string, read from a string resource in onHandleIntent just before each
	 * broadcast, so it stays empty until the first request finishes.
	 */
	private String PROCESS_RESPONSE = "";

	
	/**
	 * Full address of the current request, written by getRequestURL and logged again when the
	 * request fails.
	 */
	private String URLString = "";
	/**
	 * Timestamp from S2kUtility that is sent as the traceId query parameter and reused as the
	 * error code. getRequestURL leaves it unchanged for a blank request type, so it can still hold
	 * the value from an earlier request handled by the same instance.
	 */
	private String traceId = "";

	private static final int WAIT_TIMEOUT = 60 * 1000;//1 minute
	/**
	 * Connect timeout in milliseconds, 5 * 1000 = 5000.
	 */
	private static final int REGISTRATION_TIMEOUT = 5 * 1000;
	/**
	 * Read timeout in milliseconds, 10 * 1000 = 10000, applied while waiting for the response
	 * body.
	 */
	private static final int REQUEST_TIMEOUT = 10 * 1000;

	
	/**
	 * Extra key under which the broadcast carries the response string.
	 */
	public final static String RESPONSE_STRING = "response";
	/**
	 * Extra key read from the incoming intent and written back on the broadcast, so receivers can
	 * tell which request a response belongs to.
	 */
	public final static String REQUEST_TYPE = "requestType";
	/**
	 * Extra key for the base service address; getRequestURL appends a path and the trace id to it.
	 */
	public final static String URL_STRING = "requestURL";
	
	
	public static final String LOG_TAG = "MyWebService";
	/**
	 * Created again for each intent in onHandleIntent. processWebResponse, goToLogIn callers and
	 * getOrders read it, so they depend on onHandleIntent running first.
	 */
	private MyPreferences myPre;

	

	/**
	 * Handles one intent at a time on the worker thread. For SyncOrders and UpdateAccountNotes it
	 * first checks the local tables and makes no request when there is nothing to send. In that
	 * case routeLine stays "" and the broadcast still goes out. Example: SyncOrders with no
	 * pending orders broadcasts requestType "SyncOrders" with response "".
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Rebuilt here so that every later step of this request shares the same preference helper.
		myPre = new MyPreferences(this);
		String routeLine = "";
		// The caller must set this extra, because the trim call below throws NullPointerException
		// when it is missing, and then no broadcast is sent.
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		if(intent != null){
			// Request types are compared after trimming and without regard to case here, while
			// several later comparisons skip the trim.
			if(requestType.trim().equalsIgnoreCase("SyncOrders")){
				boolean ordersExist = ordersExist();
				if(ordersExist){
					routeLine = handleWebRequest(intent);
				}
			}else if(requestType.trim().equalsIgnoreCase("UpdateAccountNotes")){
				// Pending account notes are checked the same way as orders, so an empty notes
				// table produces no request.
				boolean acctNotesExist = accountNotesExist();
				if(acctNotesExist)
					routeLine = handleWebRequest(intent);
			}
			else{
				// Every other request type goes to the server unconditionally.
				routeLine = handleWebRequest(intent);
			}
		}

						
		// Receivers must register for the action from the serviceResponse string resource with
		// CATEGORY_DEFAULT to get this intent.
		Intent broadcastIntent = new Intent();
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		broadcastIntent.setAction(PROCESS_RESPONSE);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(REQUEST_TYPE, requestType);
		// Carries the serialized WebServiceError on failure, the raw or processed body on success,
		// and "" when the request was skipped or the server asked for a new login.
		broadcastIntent.putExtra(RESPONSE_STRING, routeLine);
		sendBroadcast(broadcastIntent);

		
	}
	
	/**
	 * Runs one POST and returns the string to broadcast. Any exception in the URL, connection,
	 * body, or response handling sets hasExceptionOccured, and the method then returns a
	 * WebServiceError as JSON instead of the processWebResponse result.
	 */
	private String handleWebRequest(Intent intent){
		// Once set by any catch below, this flag switches the method to the error path at the end.
		boolean hasExceptionOccured = false;
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		String jsonObj= "",webResponseContent = "";
		// Filled in by the catch blocks with traceId and the exception message; for request types
		// other than Login those values are overwritten before serialization.
		WebServiceError wsErrorObj = new WebServiceError();
		// Stays false and is the value handed to setSuccess, so the error object always reports
		// failure.
		boolean noError = false;
		
		// Must run before the log line and the request, because it also sets traceId, which the
		// catch blocks and the error description use.
		URLString = getRequestURL(intent);
		// only the parameter names are logged, the values may hold passwords and card data
		Log.v("MyWebService","The request URL is " + URLString + "\n" + getContentValues(intent).keySet());

		// send data to web service

		URL url  = null;
		 // A malformed address leaves url null, so the connection block is skipped and only the
		 // error path runs.
		 try {
		      url = new URL(URLString);
		 } catch (MalformedURLException e) {
			 // Marks the failure so the caller still gets an error object rather than an empty
			 // string.
			 hasExceptionOccured = true;
		     e.printStackTrace();
		 }
		 if(url != null){
			 HttpURLConnection connection = null;
			 try {
					// Configured as a POST with both input and output enabled so the form body can
					// be written and the response read.
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(REGISTRATION_TIMEOUT);
					connection.setReadTimeout(REQUEST_TIMEOUT);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					
					// The body is written and the streams closed before the response code is read.
					// getOutputStream already opens the connection, so the explicit connect below
					// is ignored by HttpURLConnection.
					OutputStream os = connection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					// Builds the parameter map a second time after the log line. For SyncOrders,
					// SyncContacts and UpdateAccountNotes this queries the local tables again, so
					// the body holds what they contain at this moment.
					writer.write(getPostDataString(getContentValues(intent)));

					writer.flush();
					writer.close();
					os.close();
					connection.connect();
					// Reading the response code waits for the server, and the read timeout applies
					// here.
					int responseCode = connection.getResponseCode();
					// Anything other than 200 is turned into an IOException. Example: a 500 reply
					// gives the message "500 Internal Server Error", which becomes the description
					// in the catch below, and it is kept only for Login requests.
					if (responseCode != HttpURLConnection.HTTP_OK) {
					    throw new IOException(
					    		responseCode + " " + connection.getResponseMessage()
					    );

					}else{
						// A 200 reply passes the body stream to processWebResponse, and its return
						// value becomes the broadcast response.
						connection.getInputStream();
						//return response stream content
						jsonObj=processWebResponse(requestType,connection.getInputStream());
					}
			} catch (IOException ex) {
				hasExceptionOccured = true;
				ErrorMessage errMsg = wsErrorObj.getErrorMessage();
				errMsg.setCode(traceId);
				errMsg.setDescription(ex.getLocalizedMessage());
				ex.printStackTrace();
				Log.w(LOG_TAG,URLString);
				Log.w("HTTP3:", ex);
				Log.v("MyWebService","Exception " + ex);
			}
			 catch (Exception ex) {
				hasExceptionOccured = true;
				ErrorMessage errMsg = wsErrorObj.getErrorMessage();
				errMsg.setCode(traceId);
				errMsg.setDescription(ex.getLocalizedMessage());
				Log.w(LOG_TAG,URLString);
				Log.w("HTTP4:", ex);
				ex.printStackTrace();
			}
			 finally {
				// The connection is released whether the request succeeded or failed.
				if(connection != null){
					connection.disconnect();
				}
			}
		 }
		
	 	

		
		// Turns any failure into a JSON error object so receivers always get parseable text on
		// this path.
		if(hasExceptionOccured){
			wsErrorObj.setSuccess(noError);
			// Login keeps the specific message set in the catch. Other types get code "error" and
			// a generic description; with traceId T the description becomes "Web service error
			// traceId: T".
			if(!requestType.trim().equalsIgnoreCase("Login")){
				ErrorMessage errMsg = wsErrorObj.getErrorMessage();
				errMsg.setCode("error");
				errMsg.setDescription("Web service error traceId: " + traceId);
			}
			
			// Serializes the error object with Gson as the response string.
			Gson gson = new Gson();
			// convert java object to JSON format,
			// and returned as JSON formatted string
			try {
				jsonObj  = gson.toJson(wsErrorObj,WebServiceError.class );
			} catch (Exception ex) {
				ex.printStackTrace();
				// Falls back to the plain text "error" if serialization itself fails.
				jsonObj = "error";
			}
			
			// Clears the matching sync-success preference so the offline sync can detect the
			// failed step.
			offlineSyncErrorHandler(requestType);

		}
		// On success this is the processWebResponse result; on failure it is the error JSON.
		webResponseContent = jsonObj;
		
		return webResponseContent;
	}

	/*
	 * @param Intent - intent obj passed to intentService
	 * @return - complete url address
	 */
	private String getRequestURL(Intent intent){
		// Builds the endpoint as base + "/" + request type, then swaps in a different path for a
		// few aliases. Example: base B with type "GetOrdersForReturn" gives "B/GetOrders".
		String reqURL;
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		
		// Default path uses the request type unchanged, for example "B/SyncProducts".
		reqURL= intent.getStringExtra(URL_STRING) + "/" + requestType;
		
		// These aliases send a request type to another server path while getContentValues still
		// chooses parameters by the original type. Example: ProfileCustomerInfo posts its own
		// fields to ProfileRegistration.
		if (requestType.equalsIgnoreCase("ProfileCustomerInfo")){
			reqURL=intent.getStringExtra(URL_STRING) + "/ProfileRegistration";
		}else if(requestType.equalsIgnoreCase("SyncDepartmentsOffline")){
			reqURL = intent.getStringExtra(URL_STRING) + "/SyncDepartments";
		}else if(requestType.equalsIgnoreCase("SyncOrderGuide")){
			// Gives the same path as the default rule for this type.
			reqURL = intent.getStringExtra(URL_STRING) + "/SyncOrderGuide";
		}else if(requestType.equalsIgnoreCase("SyncShoppingListOffline")){
			reqURL = intent.getStringExtra(URL_STRING) + "/SyncShoppingList";
		}else if(requestType.equalsIgnoreCase("GetOrdersForReturn")){
			reqURL = intent.getStringExtra(URL_STRING) + "/GetOrders";
		}
		// The trace id is appended only for a non-blank type, giving for example
		// "B/SyncDepartments?traceId=<stamp>"; a blank type gets no query string and traceId keeps
		// its old value.
		if(!requestType.trim().isEmpty()){
			// The stamp is also kept in the field so errors can report it.
			traceId = S2kUtility.getRequestTraceTimeStamp(getBaseContext()); 
			reqURL = reqURL + "?traceId=" + traceId; 
		}
		return reqURL;
	}
	
	/*
	 * @param Intent - intent obj passed to intentService
	 * @return HashMap<String, String> - the request parameter names with their values
	 */
	private HashMap<String, String> getContentValues(Intent intent){
		// Maps the request type to the form fields read from intent extras. Branches that trim an
		// extra throw NullPointerException when it is missing. Branches without trim store null,
		// and getPostDataString then throws. Either way handleWebRequest reports an error. A type
		// that matches no branch gives an empty map and an empty body.
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		HashMap<String,String> reqKeyValues = new HashMap<String,String>();
		// Login is checked in its own if statement, separate from the chain below, but matches
		// none of that chain's types, so its map holds only these fields.
		if(requestType.trim().equalsIgnoreCase("Login")){
			reqKeyValues.put("userId",intent.getStringExtra("userId").trim());
			reqKeyValues.put("password",intent.getStringExtra("password").trim());
			// deviceId is always sent as an empty string.
			reqKeyValues.put("deviceId", "");
			reqKeyValues.put("appType",intent.getStringExtra("appType").trim());
			reqKeyValues.put("osType",intent.getStringExtra("osType").trim());
			reqKeyValues.put("appVersion",intent.getStringExtra("appVersion").trim());
		}
		
		if(requestType.trim().equalsIgnoreCase("GetMasterData")){
			// Inside the chain below only the first matching branch adds fields, so a type listed
			// in two branches gets the fields of the earlier one.
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
		}else if(requestType.trim().equalsIgnoreCase("CheckAppVersion")){
			reqKeyValues.put("sessionId",intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("buildNo", intent.getStringExtra("buildNo").trim());
			reqKeyValues.put("appType",intent.getStringExtra("appType").trim());
		}else if(requestType.trim().equalsIgnoreCase("CheckAppPreferences")){
			reqKeyValues.put("appType", intent.getStringExtra("appType").trim());
		}else if(requestType.trim().equalsIgnoreCase("UpdateAccountInfo")){
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("oldPassword",intent.getStringExtra("oldPassword").trim());
			reqKeyValues.put("newPassword",intent.getStringExtra("newPassword").trim());
			reqKeyValues.put("email",intent.getStringExtra("email").trim());
			
		}else if(requestType.trim().equalsIgnoreCase("SyncContacts")){
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
			reqKeyValues.put("accessId", intent.getStringExtra("accessId").trim());
			// The contacts field is not an extra; it is the JSON array of unsynced contacts read
			// from the local table.
			reqKeyValues.put("contacts",getUnsyncedContacts());
			
		}else if(requestType.trim().equalsIgnoreCase("SyncActivities")){
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
			reqKeyValues.put("access", intent.getStringExtra("access").trim());
			// contactSeq is sent only when it is non-blank, so the server sees no contactSeq field
			// at all for an empty value.
			String contactSeq = intent.getStringExtra("contactSeq").trim();
			if(!contactSeq.isEmpty()){
				reqKeyValues.put("contactSeq", contactSeq);
			}
		}else if(requestType.trim().equalsIgnoreCase("MaintainAccountActivity")){
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("activity", intent.getStringExtra("activity").trim());
		}else if (requestType.trim().equalsIgnoreCase("SyncSingleAccount")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
			reqKeyValues.put("customer", intent.getStringExtra("customer").trim());
			reqKeyValues.put("shipTo", intent.getStringExtra("shipTo").trim());
		}else if (requestType.trim().equalsIgnoreCase("SyncOrderHeader")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
			reqKeyValues.put("orderHeaderData", intent.getStringExtra("orderHeaderData").trim());
		}else if (requestType.trim().equalsIgnoreCase("GetShippingOptions")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
			reqKeyValues.put("s2kRefernceNo", intent.getStringExtra("s2kRefernceNo").trim());
		}else if (requestType.trim().equalsIgnoreCase("CartReprice")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
			reqKeyValues.put("customer", intent.getStringExtra("customer").trim());
			reqKeyValues.put("shipto", intent.getStringExtra("shipto").trim());
			reqKeyValues.put("s2kReferenceId", intent.getStringExtra("s2kReferenceId").trim());
		}else if (requestType.trim().equalsIgnoreCase("GetOrders")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
			reqKeyValues.put("customerId", intent.getStringExtra("customerId").trim());
			reqKeyValues.put("shiptoId", intent.getStringExtra("shiptoId").trim());
			reqKeyValues.put("queryString", intent.getStringExtra("queryString").trim());
		}else if (requestType.trim().equalsIgnoreCase("GetOrdersForReturn")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
			reqKeyValues.put("customerId", intent.getStringExtra("customerId").trim());
			reqKeyValues.put("shiptoId", intent.getStringExtra("shiptoId").trim());
			reqKeyValues.put("queryString", intent.getStringExtra("queryString").trim());
			reqKeyValues.put("forReturns", intent.getStringExtra("forReturns").trim());
		}else if (requestType.trim().equalsIgnoreCase("GetOrderDetails")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
			reqKeyValues.put("customerId", intent.getStringExtra("customerId").trim());
			reqKeyValues.put("orderNo", intent.getStringExtra("orderNo").trim());
			reqKeyValues.put("backOrderCode", intent.getStringExtra("backOrderCode").trim());
		}else if (requestType.trim().equalsIgnoreCase("SyncARHistory")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
			reqKeyValues.put("customerId", intent.getStringExtra("customerId").trim());
		}else if (requestType.trim().equalsIgnoreCase("SyncARPaymentHistory")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
			reqKeyValues.put("customerId", intent.getStringExtra("customerId").trim());
		}else if (requestType.trim().equalsIgnoreCase("GetCustomerList")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("customerId", intent.getStringExtra("customerId").trim());
			reqKeyValues.put("queryString", intent.getStringExtra("queryString").trim());
			// page and rows are optional and, unlike the required fields above, are sent without
			// trimming.
			if(intent.hasExtra("page")){
				reqKeyValues.put("page", intent.getStringExtra("page"));
			}
			if(intent.hasExtra("rows")){
				reqKeyValues.put("rows",intent.getStringExtra("rows"));
			}
		}else if (requestType.trim().equalsIgnoreCase("SyncOpenAR")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
			reqKeyValues.put("customerId", intent.getStringExtra("customerId").trim());
		}else if (requestType.trim().equalsIgnoreCase("GetPaymentTypes")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
		}else if (requestType.trim().equalsIgnoreCase("SyncPayments")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("paymentData", intent.getStringExtra("paymentData").trim());
		}else if (requestType.trim().equalsIgnoreCase("ProfileRegistration")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("userId", intent.getStringExtra("userId").trim());
		}else if (requestType.trim().equalsIgnoreCase("ProfileRegistrationCreate")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("userId", intent.getStringExtra("userId").trim());
			reqKeyValues.put("password", intent.getStringExtra("password").trim());
			reqKeyValues.put("userName", intent.getStringExtra("userName").trim());
			reqKeyValues.put("email", intent.getStringExtra("email").trim());
			reqKeyValues.put("account", intent.getStringExtra("account").trim());
			reqKeyValues.put("invoiceNo", intent.getStringExtra("invoiceNo").trim());
			reqKeyValues.put("invoiceTotal", intent.getStringExtra("invoiceTotal").trim());
			reqKeyValues.put("company",intent.getStringExtra("company").trim());
		}else if (requestType.trim().equalsIgnoreCase("ProfileCustomerInfo")) {
			// ProfileCustomerInfo sends no sessionId; getRequestURL routes it to the
			// ProfileRegistration path.
			reqKeyValues.put("userId", intent.getStringExtra("userId").trim());
			reqKeyValues.put("userName", intent.getStringExtra("userName").trim());
			reqKeyValues.put("password", intent.getStringExtra("password").trim());
			reqKeyValues.put("email", intent.getStringExtra("email").trim());
			reqKeyValues.put("accountName", intent.getStringExtra("accountName").trim());
			reqKeyValues.put("accountAddress", intent.getStringExtra("accountAddress").trim());
			reqKeyValues.put("phone", intent.getStringExtra("phone").trim());
		}else if (requestType.trim().equalsIgnoreCase("GetProductList")) {
			// The product branches pass extras through untrimmed, so surrounding spaces reach the
			// server unchanged.
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("company", intent.getStringExtra("company"));
			reqKeyValues.put("location", intent.getStringExtra("location"));
			reqKeyValues.put("customerId", intent.getStringExtra("customerId"));
			reqKeyValues.put("division", intent.getStringExtra("division"));
			reqKeyValues.put("queryString", intent.getStringExtra("queryString"));
			// shiptoId is sent only when present and non-blank after trimming.
			if(intent.hasExtra("shiptoId")){
				String shiptoId = intent.getStringExtra("shiptoId").trim();
				if(!shiptoId.isEmpty()){
					reqKeyValues.put("shiptoId", shiptoId);
				}	
			}
			if(intent.hasExtra("withInPromotions")){
				reqKeyValues.put("withInPromotions", intent.getStringExtra("withInPromotions"));
			}
			if(intent.hasExtra("withInPriorShopping")){
				reqKeyValues.put("withInPriorShopping", intent.getStringExtra("withInPriorShopping"));
			}
			
			if(intent.hasExtra("guideNo")){
				reqKeyValues.put("guideNo", intent.getStringExtra("guideNo"));
			}
			
			if(intent.hasExtra("inStock")){
				reqKeyValues.put("inStock", intent.getStringExtra("inStock"));
			}
			
			if(intent.hasExtra("page")){
				reqKeyValues.put("page", intent.getStringExtra("page"));
			}
			if(intent.hasExtra("rows")){
				reqKeyValues.put("rows",intent.getStringExtra("rows"));
			}
		}else if(requestType.trim().equalsIgnoreCase("GetProductDetail")){
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("company", intent.getStringExtra("company"));
			reqKeyValues.put("location", intent.getStringExtra("location"));
			reqKeyValues.put("itemNumber", intent.getStringExtra("itemNumber"));
		}else if(requestType.trim().equalsIgnoreCase("GetProductPricing")){
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("company", intent.getStringExtra("company"));
			reqKeyValues.put("customerId", intent.getStringExtra("customerId"));
			reqKeyValues.put("shiptoId", intent.getStringExtra("shiptoId"));
			reqKeyValues.put("itemNumber", intent.getStringExtra("itemNumber"));
			reqKeyValues.put("location", intent.getStringExtra("location"));
			reqKeyValues.put("quantity", intent.getStringExtra("quantity"));
			reqKeyValues.put("uom", intent.getStringExtra("uom"));
			// desc1 and desc2 are null-checked so a missing one is left out rather than sent as
			// null, which getPostDataString could not encode.
			String desc1 = intent.getStringExtra("desc1");
			if(desc1 != null){
				reqKeyValues.put("desc1",desc1);
			}
			String desc2 = intent.getStringExtra("desc2");
			if(desc2 != null){
				reqKeyValues.put("desc2", desc2);
			}
			reqKeyValues.put("docId", intent.getStringExtra("docId"));
			reqKeyValues.put("validateSku", intent.getStringExtra("validateSku"));
		}else if (requestType.trim().equalsIgnoreCase("SyncShoppingList")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("company", intent.getStringExtra("company"));
			reqKeyValues.put("customerId", intent.getStringExtra("customerId"));
			reqKeyValues.put("shiptoId", intent.getStringExtra("shiptoId"));
			reqKeyValues.put("itemNumber", intent.getStringExtra("itemNumber"));
			reqKeyValues.put("syncId", intent.getStringExtra("syncId"));
			reqKeyValues.put("syncType", intent.getStringExtra("syncType"));
		}else if(requestType.trim().equalsIgnoreCase("SyncShoppingListOffline")){
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("syncId", intent.getStringExtra("syncId"));
			reqKeyValues.put("syncType", intent.getStringExtra("syncType"));
			reqKeyValues.put("syncDate", intent.getStringExtra("syncDate"));
		}else if (requestType.trim().equalsIgnoreCase("GetNextCustomerOrder")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("company", intent.getStringExtra("company"));
		}else if (requestType.trim().equalsIgnoreCase("SyncOrderDetail")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("company", intent.getStringExtra("company"));
			// The order detail JSON comes from the caller and is logged before it is added to the
			// map.
			String  orderDetail = intent.getStringExtra("orderDetailData").trim();
			Log.v("MyWebService","orderDetail data: " + orderDetail);
			reqKeyValues.put("orderDetailData",orderDetail);
		}else if (requestType.trim().equalsIgnoreCase("SyncOrders")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			// orderData is built from the local order tables by getOrders rather than taken from
			// the intent.
			reqKeyValues.put("orderData", getOrders());
		}else if (requestType.trim().equalsIgnoreCase("SyncDepartments")||requestType.trim().equalsIgnoreCase("SyncDepartmentsOffline")) {
			// SyncDepartments and SyncDepartmentsOffline send the same fields; company and
			// location are added only when present.
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			if(intent.hasExtra("company")){
				reqKeyValues.put("company", intent.getStringExtra("company"));
			}
			if(intent.hasExtra("location")){
				reqKeyValues.put("location", intent.getStringExtra("location"));
			}
		}else if (requestType.trim().equalsIgnoreCase("SyncOrderGuide")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("syncDate", intent.getStringExtra("syncDate"));
			reqKeyValues.put("syncId", intent.getStringExtra("syncId"));
			// syncType is fixed to "OrderGuide" here instead of coming from the intent.
			reqKeyValues.put("syncType", "OrderGuide");
			if(intent.hasExtra("company")){
				reqKeyValues.put("company", intent.getStringExtra("company"));
			}
		}else if (requestType.trim().equalsIgnoreCase("GetOpenShoppingCarts")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
		}else if (requestType.trim().equalsIgnoreCase("UpdateAccountInfo")){
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("oldPassword", intent.getStringExtra("oldPassword"));
			reqKeyValues.put("newPassword", intent.getStringExtra("newPassword"));
			reqKeyValues.put("email", intent.getStringExtra("email"));
		}else if (requestType.trim().equalsIgnoreCase("ResetPassword")){
			reqKeyValues.put("securityKey", intent.getStringExtra("securityKey"));
			reqKeyValues.put("email", intent.getStringExtra("email"));
		}else if (requestType.trim().equalsIgnoreCase("UpdateAccountNotes")){
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			// The notes JSON is read from the local table and logged before it is trimmed and
			// sent.
			String acctNotes = getAccountNotes();
			Log.v("MyWebService","send UPDATE_ACCOUNT_NOTES " + acctNotes);
			reqKeyValues.put("accountNotes", acctNotes.trim());
		}else if (requestType.trim().equalsIgnoreCase("SyncAccountNotes")){
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("customerId", intent.getStringExtra("customerId"));
			reqKeyValues.put("syncDate", intent.getStringExtra("syncDate"));
		}else if (requestType.trim().equalsIgnoreCase("CreditCardAuthorization")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("company", intent.getStringExtra("company"));
			reqKeyValues.put("customerId", intent.getStringExtra("customerId"));
			reqKeyValues.put("name", intent.getStringExtra("name"));
			reqKeyValues.put("address", intent.getStringExtra("address"));
			reqKeyValues.put("zip", intent.getStringExtra("zip"));
			reqKeyValues.put("sale", intent.getStringExtra("sale"));
			reqKeyValues.put("paymentType", intent.getStringExtra("paymentType"));
			reqKeyValues.put("cardNumber", intent.getStringExtra("cardNumber"));
			reqKeyValues.put("expiryDate", intent.getStringExtra("expiryDate"));
			reqKeyValues.put("cvv2", intent.getStringExtra("cvv2"));
			reqKeyValues.put("swipeData", intent.getStringExtra("swipeData"));
			reqKeyValues.put("amount", intent.getStringExtra("amount"));
			reqKeyValues.put("cartId", intent.getStringExtra("cartId"));
		}else if (requestType.trim().equalsIgnoreCase("SyncAccounts") ||
				requestType.trim().equalsIgnoreCase("SyncPromoPrice") ||
				requestType.trim().equalsIgnoreCase("SyncPromoDivPrice") ||
				requestType.trim().equalsIgnoreCase("SyncCustPrice") ||
				requestType.trim().equalsIgnoreCase("SyncCustDivPrice")) {
			// These five price and account sync types share one parameter set; processWebResponse
			// then sends each to its own table.
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("syncId", intent.getStringExtra("syncId"));
			reqKeyValues.put("syncType", intent.getStringExtra("syncType"));
			reqKeyValues.put("syncDate", intent.getStringExtra("syncDate"));
		}else if (requestType.trim().equalsIgnoreCase("SyncProducts") ||
				requestType.trim().equalsIgnoreCase("SyncInventory")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("syncId", intent.getStringExtra("syncId"));
			reqKeyValues.put("syncType", intent.getStringExtra("syncType"));
			reqKeyValues.put("syncDate", intent.getStringExtra("syncDate"));
			reqKeyValues.put("partialSync", intent.getStringExtra("partialSync"));
		}else if (requestType.trim().equalsIgnoreCase("SyncListPrice")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("syncId", intent.getStringExtra("syncId"));
			reqKeyValues.put("syncType", intent.getStringExtra("syncType"));
			reqKeyValues.put("syncDate", intent.getStringExtra("syncDate"));
			reqKeyValues.put("partialSync", intent.getStringExtra("partialSync"));
			reqKeyValues.put("firstTime", intent.getStringExtra("firstTime"));
		}else if (requestType.trim().equalsIgnoreCase("SyncComplete")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("syncId", intent.getStringExtra("syncId"));
			reqKeyValues.put("syncType", intent.getStringExtra("syncType"));
			// The syncDate extra is sent under the key startTime for this request.
			reqKeyValues.put("startTime", intent.getStringExtra("syncDate"));
		}else if (requestType.trim().equalsIgnoreCase("GetEmployeeList")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("company", intent.getStringExtra("company"));
			reqKeyValues.put("queryString", intent.getStringExtra("queryString"));
		}else if (requestType.trim().equalsIgnoreCase("sendS2kEmail")) {
			// Each sendS2kEmail extra is trimmed, so every one of these nine extras must be
			// present.
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId").trim());
			reqKeyValues.put("company", intent.getStringExtra("company").trim());
			reqKeyValues.put("customerId", intent.getStringExtra("customerId").trim());
			reqKeyValues.put("shiptoId", intent.getStringExtra("shiptoId").trim());
			reqKeyValues.put("order", intent.getStringExtra("order").trim());
			reqKeyValues.put("backOrder", intent.getStringExtra("backOrder").trim());
			reqKeyValues.put("updMail", intent.getStringExtra("updMail").trim());
			reqKeyValues.put("docType", intent.getStringExtra("docType").trim());
			reqKeyValues.put("emailId", intent.getStringExtra("emailId").trim());
		}else if (requestType.trim().equalsIgnoreCase("ReturnReprice")) {
			reqKeyValues.put("sessionId", intent.getStringExtra("sessionId"));
			reqKeyValues.put("company", intent.getStringExtra("company"));
			reqKeyValues.put("customerId", intent.getStringExtra("customerId"));
			reqKeyValues.put("shiptoId", intent.getStringExtra("shiptoId"));
			reqKeyValues.put("orderData", intent.getStringExtra("orderData"));
			reqKeyValues.put("discountPct", intent.getStringExtra("discountPct"));
			reqKeyValues.put("shiptoAddress", intent.getStringExtra("shiptoAddress"));
			reqKeyValues.put("location", intent.getStringExtra("location"));
			reqKeyValues.put("miscCharges", intent.getStringExtra("miscCharges"));
			reqKeyValues.put("freight", intent.getStringExtra("freight"));
			reqKeyValues.put("handCharges", intent.getStringExtra("handCharges"));
		}
		
		// Field order in the body follows HashMap iteration, which is unspecified.
		return reqKeyValues;
	}
	// convert from HashMap<String,String> to "first_param=hello&second_param=OK"
	private String getPostDataString(HashMap<String,String> params)
			throws UnsupportedEncodingException {
		// Joins the map as "key=value" pairs separated by "&", each side URL-encoded as UTF-8.
		// Example: {"userId":"a b", "note":"x&y"} gives "userId=a+b&note=x%26y", or the other
		// order, since HashMap order is not fixed. An empty map gives "". A null value makes
		// URLEncoder.encode throw NullPointerException, which ends the request as an error.
		StringBuilder result = new StringBuilder();
		// The flag puts "&" before every pair except the first, so the string has no leading
		// separator.
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first)
				first = false;
			else
				result.append("&");

			// Keys are encoded too, so a key with a space or "&" would not break the pair
			// structure.
			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return result.toString();
	}

	
	/**
	 * method to handle offline sync data push error
	 * 
	 * @param requestType
	 */
	private void offlineSyncErrorHandler(String requestType){
		// Uses its own MyPreferences instead of the myPre field. Types with no branch here, such
		// as SyncDepartmentsOffline and SyncOrderGuide, leave every flag unchanged.
		MyPreferences myPre = new MyPreferences(getBaseContext());
		// Comparisons here do not trim, so a type with surrounding spaces sets no flag.
		if(requestType.equalsIgnoreCase("SyncAccounts")){
			myPre.setAccountSyncSuccess(false);
		}else if(requestType.equalsIgnoreCase("SyncProducts")){
			myPre.setProductSyncSuccess(false);
		}else if(requestType.equalsIgnoreCase("SyncPromoPrice") ||
				requestType.equalsIgnoreCase("SyncPromoDivPrice") || 
				requestType.equalsIgnoreCase("SyncCustPrice") || 
				requestType.equalsIgnoreCase("SyncCustDivPrice") ||
				requestType.equalsIgnoreCase("SyncListPrice")){
			// All five price request types share one price flag, so a failure in any of them marks
			// the price sync as failed.
			myPre.setPriceSyncSuccess(false);
		}else if (requestType.equalsIgnoreCase("SyncInventory")) {
			myPre.setInventorySyncSuccess(false);
		}else if(requestType.equalsIgnoreCase("SyncShoppingListOffline")){
			// The offline shopping list sync reports through the sales history flag.
			myPre.setSalesHistorySyncSuccess(false);
		}
	}
	
	/**
	 * Method to process request response.
	 * 
	 * @param requestType
	 * @param is - inputStream
	 */
	private String processWebResponse(String requestType,InputStream is){
		// Returned as "" when a branch fails to read the stream or never sets a value, and also
		// when a sync is refused and the user is sent to login.
		String resultStr = ""; 
		// Returned instead of the body for types whose data is written locally here.
		String successfulStr = "true";
		
		// These types only need the raw body, so it is returned without parsing, without a success
		// check, and without touching the local database.
		if( (requestType.equalsIgnoreCase("Login")) ||
				(requestType.equalsIgnoreCase("ProfileRegistration")) ||
				(requestType.equalsIgnoreCase("ProfileRegistrationCreate")) ||
				(requestType.equalsIgnoreCase("ProfileCustomerInfo")) ||
				(requestType.equalsIgnoreCase("GetProductPricing")) ||
				(requestType.equalsIgnoreCase("GetOpenShoppingCarts")) ||
				(requestType.equalsIgnoreCase("CreditCardAuthorization")) ||
				(requestType.equalsIgnoreCase("SyncActivities")) ||
				(requestType.equalsIgnoreCase("MaintainAccountActivity")) ||
				(requestType.equalsIgnoreCase("SyncShoppingList")) ||
				(requestType.equalsIgnoreCase("GetEmployeeList")) ||
				(requestType.equalsIgnoreCase("UpdateAccountInfo")) ||
				(requestType.equalsIgnoreCase("ResetPassword")) || 
				(requestType.equalsIgnoreCase("ReturnReprice"))
				){
			try {
				// The whole stream is read as UTF-8; if reading fails, resultStr stays "".
				String data = IOUtils.toString(is, "UTF-8");
				resultStr = data;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if( requestType.equalsIgnoreCase("SyncDepartments")){
			// The body is buffered in memory because it is read twice: once as a JSONObject to
			// check the success flag, and once streamed through JsonReader into the table.
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				IOUtils.copy(is, baos);
				String data = IOUtils.toString(new InputStreamReader(new ByteArrayInputStream(baos.toByteArray()), "UTF-8"));
				resultStr = data;
				JSONObject jsonRootObject;
				// The full body is already stored in resultStr. If it is not valid JSON or has no
				// success key, the JSONException below leaves that body as the result and the
				// table is not changed.
				jsonRootObject = new JSONObject(data);
				boolean success = jsonRootObject.getBoolean("success");
				if(success){
					JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(baos.toByteArray()), "UTF-8"));
					DepartmentDb depDb = new DepartmentDb(this);
					// Every existing department row is deleted before the new data loads, so the
					// table then holds only this response.
					depDb.open();
					depDb.deleteAllItems();
					depDb.loadBulkData(reader);
					depDb.close();
					baos.close();
				}else{
					// Success false ends the session: the session id is cleared, the user is
					// flagged as logged out, the login screen opens, and "" is returned.
					myPre.setSessionId("");
					myPre.setLoggedOut(true);
					goToLogIn();
					return "";
				}
				
				
			} catch (UnsupportedEncodingException e1) {
				// Errors are only logged here; offlineSyncErrorHandler is not called for this
				// type.
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if( requestType.equalsIgnoreCase("GetMasterData")){
			try {
                // Master data goes straight from the stream into StateDb without a success check;
                // the result is whatever loadBulkData returns.
                JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
                StateDb stateDb = new StateDb(this);
                stateDb.open();
                resultStr = stateDb.loadBulkData(reader);
                stateDb.close();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}else if(requestType.equalsIgnoreCase("SyncAccountNotes")){
			try {
                // Buffered so the body can be read again below for the success flag.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The copy must finish before parsing, since the original stream can be read only
                // once; the buffered bytes feed both the loader and the success check.
                IOUtils.copy(is, baos);
                byte[] body = baos.toByteArray();
                is = new ByteArrayInputStream(body);
                JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(body), "UTF-8"));
                AccountNoteDb accountNoteDb = new AccountNoteDb(this);
                accountNoteDb.open();
                // Processed notes are removed before the server's notes load.
                accountNoteDb.deleteProcessedNotes();
                resultStr = accountNoteDb.loadBulkData(reader);
                accountNoteDb.close();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
                // Reads the buffered copy assigned to is above. If the copy failed, this reads
                // what remains of the original stream and the JSON parse will likely fail.
                String response = IOUtils.toString(is, "UTF-8");
				Log.v("MyWebService", requestType + " response " + response);
                
	            JSONObject jsonRootObject = new JSONObject(response);
	            boolean success = jsonRootObject.getBoolean("success");
	            // A failed response still leaves the loadBulkData result in resultStr, unlike the
	            // SyncDepartments branch, which returns "".
	            if(!success){
					myPre.setSessionId("");
					myPre.setLoggedOut(true);
					goToLogIn();
	            }
	        } catch (JSONException je) {
	            je.printStackTrace();
	        } catch (IOException e) {
				e.printStackTrace();
			}
		}else if(requestType.equalsIgnoreCase("SyncAccounts") ||
				requestType.trim().equalsIgnoreCase("SyncDepartmentsOffline") ||
				requestType.trim().equalsIgnoreCase("SyncProducts") ||
				requestType.trim().equalsIgnoreCase("SyncListPrice") || 
				requestType.trim().equalsIgnoreCase("SyncCustPrice") ||
        		requestType.trim().equalsIgnoreCase("SyncCustDivPrice") ||
        		requestType.trim().equalsIgnoreCase("SyncPromoDivPrice") ||
        		requestType.trim().equalsIgnoreCase("SyncPromoPrice") ||
        		requestType.trim().equalsIgnoreCase("SyncInventory") ||
        		requestType.trim().equalsIgnoreCase("SyncOrderGuide") ||
				requestType.equalsIgnoreCase("SyncShoppingListOffline")){
			try {
				// Same buffer-twice pattern as SyncDepartments: parse once for the success flag,
				// then stream the same bytes into the matching table.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				IOUtils.copy(is, baos);
				// Unlike SyncDepartments, resultStr is not set to the body here, so a parse error
				// leaves it as "".
				String data = IOUtils.toString(new InputStreamReader(new ByteArrayInputStream(baos.toByteArray()), "UTF-8"));
				JSONObject jsonRootObject;
				jsonRootObject = new JSONObject(data);
				// A missing success key throws JSONException, which is handled below as a failed
				// sync step.
				boolean success = jsonRootObject.getBoolean("success");
				if(success){
					JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(baos.toByteArray()), "UTF-8"));
					// Exactly one loader runs per type, and its return value becomes the result.
					// This dispatch calls no delete method before loading.
					if(requestType.equalsIgnoreCase("SyncAccounts")){
						AccountDb accDb = new AccountDb(this);
	                    accDb.open();
	                    resultStr=accDb.loadBulkData(reader);
	                    accDb.close();
					}else if(requestType.equalsIgnoreCase("SyncDepartmentsOffline")){
						DepartmentOfflineDb depOfflineDb = new DepartmentOfflineDb(this);
						depOfflineDb.open();
						resultStr = depOfflineDb.loadBulkData(reader);
						depOfflineDb.close();
					}else if(requestType.equalsIgnoreCase("SyncOrderGuide")){
						OrderGuideDb orderGuideDb = new OrderGuideDb(this);
						orderGuideDb.open();
						resultStr = orderGuideDb.loadBulkData(reader);
						orderGuideDb.close();
					}else if (requestType.equalsIgnoreCase("SyncProducts")) {
	                    
	                    ProductDb prodDb = new ProductDb(this);
	                    prodDb.open();
	                    resultStr = prodDb.loadBulkData(reader);
	                    prodDb.close();
		            }else if (requestType.trim().equalsIgnoreCase("SyncPromoPrice")) {
		                    
		                PromoPriceListDb promoPriceList = new PromoPriceListDb(getBaseContext());
		                promoPriceList.open();
		                resultStr = promoPriceList.loadBulkData(reader);
		                promoPriceList.close();	                
		        	}else if(requestType.trim().equalsIgnoreCase("SyncPromoDivPrice")){
		        		DivPromoPriceDb divPromoPriceList = new DivPromoPriceDb(getBaseContext());
		        		divPromoPriceList.open();
		        		resultStr = divPromoPriceList.loadBulkData(reader);
		        		divPromoPriceList.close();
		        	}else if(requestType.trim().equalsIgnoreCase("SyncCustPrice")){
		        		CustomerPriceListDb custPriceList = new CustomerPriceListDb(getBaseContext());
		        		custPriceList.open();
		        		resultStr = custPriceList.loadBulkData(reader);
		        		custPriceList.close();
		        	}else if(requestType.trim().equalsIgnoreCase("SyncCustDivPrice")){
		        		CustomerDivPriceListDb custDivPriceList = new CustomerDivPriceListDb(getBaseContext());
		        		custDivPriceList.open();
		        		resultStr = custDivPriceList.loadBulkData(reader);
		        		custDivPriceList.close();
		        	}else if(requestType.trim().equalsIgnoreCase("SyncListPrice")){
		        		PriceListDb priceList = new PriceListDb(getBaseContext());
		        		priceList.open();
		        		resultStr = priceList.loadBulkData(reader);
		        		priceList.close();
		        	}else if(requestType.equalsIgnoreCase("SyncInventory")){
		        		InventoryDb inventoryDb = new InventoryDb(this);
		        		inventoryDb.open();
		        		resultStr = inventoryDb.loadBulkData(reader);
		        		inventoryDb.close();
		        	}else if(requestType.equalsIgnoreCase("SyncShoppingListOffline")){
		        		SalesDetailListDb salesDetailListDb = new SalesDetailListDb(this);
		        		salesDetailListDb.open();
		        		resultStr = salesDetailListDb.loadBulkData(reader);
		        		salesDetailListDb.close();
		        	}
				}else{
					// Same logout path as SyncDepartments: the session is cleared, login opens,
					// and "" is returned before anything is loaded.
					myPre.setSessionId("");
					myPre.setLoggedOut(true);
					goToLogIn();
					return "";
				}
				
				
				
			} catch (UnsupportedEncodingException e1) {
				// An encoding, JSON or I/O failure marks the matching sync flag as failed so the
				// offline sync can tell that this step did not complete.
				e1.printStackTrace();
				/*
				 * error handler info for offline sync.
				 * 
				 */
				offlineSyncErrorHandler(requestType);
			} catch (JSONException e) {
				e.printStackTrace();
				offlineSyncErrorHandler(requestType);
			} catch (IOException e) {
				e.printStackTrace();
				offlineSyncErrorHandler(requestType);
			}
		
		} else {// parse the JSON response, check the session and store data by request type

			try {
			    // For the remaining types the whole body is read as text and returned as the
			    // result unless a branch below replaces it.
			    String jsonStr = IOUtils.toString(is, "UTF-8");
			    resultStr = jsonStr;
				Log.v("MyWebService", requestType + " response " + jsonStr);
				JSONObject jsonRootObject = new JSONObject(jsonStr);
				boolean success = jsonRootObject.getBoolean("success");
				// Unlike the buffered sync branches, a failed response here only triggers the
				// logout; the type-specific processing below still runs on the same body.
				if(!success){
					//logout 
					myPre.setSessionId("");
					myPre.setLoggedOut(true);
					goToLogIn();
				}
				// Gson is used for typed lists inside the response, while org.json reads the
				// top-level keys.
				String data1;
				Gson gson1 = new Gson();
				// convert JSON to java object,
				// and returned as object
				if(requestType.equalsIgnoreCase("SyncOrders")){
					// headerList is parsed as an array of OrderHeader. If the key is missing, the
					// JSONException is caught at the end of this branch and the body is returned
					// unchanged.
					Type entityType1 = new TypeToken<ArrayList<OrderHeader>>(){}.getType();
					data1= jsonRootObject.getString("headerList");
					ArrayList<OrderHeader> ordHeadList = gson1.fromJson(data1, entityType1);
					OrderHeaderDb orderDb = new OrderHeaderDb(getBaseContext());
					orderDb.open();
					// The returned headers go to theEnd on the order header table.
					orderDb.theEnd(ordHeadList);
					orderDb.close();
				}else if(requestType.equalsIgnoreCase("SyncPayments")){
					// Applied here for every sender: the returned payments are marked sent and
					// their staged invoices cleared.
					Type entityType1 = new TypeToken<ArrayList<Payment>>(){}.getType();
					ArrayList<Payment> paymentList = gson1.fromJson(jsonRootObject.getString("paymentList"), entityType1);
					OpenARPaymentHeaderDb paymentDb = new OpenARPaymentHeaderDb(getBaseContext());
					paymentDb.open();
					paymentDb.theEnd(paymentList);
					paymentDb.close();
					// The temporary invoice rows are deleted after the payment headers are
					// updated, using the same returned list.
					OpenARTempDb openArTempDb = new OpenARTempDb(getBaseContext());
					openArTempDb.open();
					openArTempDb.deleteRecord(paymentList);
					openArTempDb.close();
				}else if(requestType.equalsIgnoreCase("GetPaymentTypes")){
					// Payment types are stored in preferences rather than in a table; the body is
					// still returned.
					Type entityType1 = new TypeToken<ArrayList<PaymentType>>(){}.getType();
					data1= jsonRootObject.getString("paymentTypes");
					ArrayList<PaymentType> paymentTypeList = gson1.fromJson(data1, entityType1);
					// Whatever list Gson produced is stored, including null when the value is JSON
					// null.
					myPre.setPaymentType(paymentTypeList);
				
				}else if(requestType.equalsIgnoreCase("CartReprice")){
				
					try{
					
						// Tax is saved only when taxAmount is present and not JSON null.
						if(!jsonRootObject.isNull("taxAmount")){
							String webTaxAmount = jsonRootObject.getString("taxAmount");
							myPre.setTaxAmount(webTaxAmount);
						}
					
						// Repriced lines go to onlineCartReprice only when the list is present.
						// Gson and SQL errors are caught here, so the body is still returned.
						if(!jsonRootObject.isNull("orderDetailList")){
							Type entityType = new TypeToken<ArrayList<ShoppingCartDetail>>(){}.getType();
							data1= jsonRootObject.getString("orderDetailList");
							ArrayList<ShoppingCartDetail> webCartDetList = gson1.fromJson(data1, entityType);
							OrderDetailDb orderDetailDb = new OrderDetailDb(getBaseContext());
							orderDetailDb.open();
							orderDetailDb.onlineCartReprice(webCartDetList);
							orderDetailDb.close();
						}
					}catch (JsonSyntaxException jse){
						jse.printStackTrace();
					}catch (SQLException sqle){
        				sqle.printStackTrace();	
					}
				
				}else if(requestType.equalsIgnoreCase("SyncSingleAccount")){
					// Only the first account in accountsList is used; an empty list leaves
					// preferences and carts unchanged.
					Log.v("MyWebService", "sync single acct " + jsonStr);
					Type entityType1 = new TypeToken<ArrayList<Account>>(){}.getType();
					data1= jsonRootObject.getString("accountsList");
					ArrayList<Account> acctList = gson1.fromJson(data1, entityType1);
					
					if(acctList.size()>0){
						Account acct = acctList.get(0);
						// After this step orginOrdDiscount matches ordDiscount from the server.
						if(acct.getOrginOrdDiscount() != acct.getOrdDiscount()){
							acct.setOrginOrdDiscount(acct.getOrdDiscount());
						}
						// The synced account becomes the current account in preferences, which the
						// order detail query below reads back.
						myPre.setAccount(acct);
						
						// For user type "O", the account is also kept as the default store account
						// when its customer equals the store account.
						if(myPre.getUserType().equalsIgnoreCase("O") && acct.getCustomer().equalsIgnoreCase(myPre.getStoreInfo().getStoreAccount())){
							myPre.setAccountForDefaultStore(acct);
						}
						OrderDetailDb orderDetailDb = new OrderDetailDb(getBaseContext());
						orderDetailDb.open();
						// Rebuilding the cart is allowed only when the account has no unsynced
						// order lines. If any exist, the local cart is left unchanged.
						List<String> unSyncedOrderDetail = orderDetailDb.getUnsyncedOrderDetailDocIds(myPre.getAccount().getCompany(), myPre.getAccount().getCustomer(), myPre.getAccount().getShipto());
						// With no pending lines, the local open cart for this company, customer,
						// ship-to and user is deleted and then rebuilt from the server's first
						// open cart.
						if(unSyncedOrderDetail.size() == 0){
							ShoppingCartHeaderDb shoppingCartHeaderDb = new ShoppingCartHeaderDb(getBaseContext());
							shoppingCartHeaderDb.open();
							shoppingCartHeaderDb.deleteExistOpenShoppingCart(acct.getCompany(), acct.getCustomer(), acct.getShipto(),myPre.getUserId());
							shoppingCartHeaderDb.close();
							
							ArrayList<OpenCart> openCartList = acct.getOpenCartList();
							// Only the first open cart from the server is restored.
							if(openCartList!=null && openCartList.size()>0){
								Log.v("MyWebService", "this account has open cart");
								OpenCart openCart = openCartList.get(0);
								ShoppingCartHeader openCartHeader = openCart.getOrderHeader();
								// Stays "" when the server cart has no header, so the detail lines
								// are added with an empty reference.
								String s2kRef = "";
								if(openCartHeader != null){
									s2kRef = openCartHeader.getS2kReferenceId();
									Log.v("MyWebService", "REF ID " + s2kRef);
									// A fresh header is built from the account, and only the
									// reference id and status are copied from the server's header.
									ShoppingCartHeader shoppingCartHeader = S2kUtility.prepareShoppingCartHeader(acct,myPre);
									shoppingCartHeader.setS2kReferenceId(s2kRef);
									shoppingCartHeader.setStatus(openCartHeader.getStatus());
									// The header table is reopened here because it was closed
									// right after the delete above.
									shoppingCartHeaderDb.open();
									shoppingCartHeaderDb.submitShoppingCartHeader(shoppingCartHeader);
									shoppingCartHeaderDb.close();
								}
								ArrayList<ShoppingCartDetail> openCartDetailList = openCart.getOrderDetailList();
								if(openCartDetailList != null && openCartDetailList.size()>0){
									// Server cart lines are attached to the local cart under the
									// same reference id.
									orderDetailDb.addOrderDetailToCartFromSyncAccount(openCartDetailList,s2kRef);
								}
							}else{
								// With no server cart, the local unsynced header is pushed with
								// status "NEW".
								S2kUtility.sendUnSyncedShoppingCartHeader(getBaseContext(), "NEW");
								Log.d("MyWebService", "account does not have open cart, sendSyncShoppingCartHeader");
							}
						}
						// Closed at this point on both paths, whether or not the cart was rebuilt.
						orderDetailDb.close();
					}
				}else if(requestType.equalsIgnoreCase("SyncOrderHeader")){
					// Here headerList is a single object, not an array as it is for SyncOrders;
					// its reference id is written to the local header.
					ShoppingCartHeader shoppingCartHeader = gson1.fromJson(jsonRootObject.getString("headerList"), ShoppingCartHeader.class);
					ShoppingCartHeaderDb headerDb = new ShoppingCartHeaderDb(getBaseContext());
					headerDb.open();
					headerDb.updateS2kReferenceId(shoppingCartHeader);
					headerDb.close();
				}else if(requestType.trim().equalsIgnoreCase("UpdateAccountNotes")){
					// Gson, JSON and SQL errors are caught inside this branch, so the result below
					// is "true" even when the notes could not be updated.
					Gson gson = new Gson();
					
					try {
						Type entityType = new TypeToken<ArrayList<AccountNote>>(){}.getType();
						data1= jsonRootObject.getString("notesList");
						ArrayList<AccountNote> notesWithNewid = gson.fromJson(data1, entityType);
						AccountNoteDb acctNoteDb = new AccountNoteDb(getBaseContext());
						acctNoteDb.open();
						acctNoteDb.updateSyncedNotesStatus(notesWithNewid);
						acctNoteDb.close();
					}catch (JsonSyntaxException jse){
						jse.printStackTrace();
					}catch (SQLException sqle){
						sqle.printStackTrace();
					}catch (JSONException je){
						je.printStackTrace();
					}
					// Replaces the body with "true" whatever happened in the try above.
					resultStr = successfulStr;
				}else if(requestType.equalsIgnoreCase("SyncARHistory")){
					try {
			            // The body is parsed again as a JSONObject for the history loader; the
			            // result becomes "true" only if no JSONException occurs.
			            JSONObject jsonObj = new JSONObject(jsonStr);
			            ARHistoryDb arHistory = new ARHistoryDb(this);
			            arHistory.open();
			            // loadBulkData replaces the customer's earlier AR history rows.
			            arHistory.loadBulkData(jsonObj);
			            arHistory.close();
			            // On a JSONException this line is skipped and the raw body is returned.
			            resultStr = successfulStr;
					}catch(JSONException je){
			        	je.printStackTrace();
			        }
				}else if(requestType.equalsIgnoreCase("SyncARPaymentHistory")){
					
					try {
			            // The rows removed and reloaded belong to the account stored in
			            // preferences, not to the customerId extra that was sent.
			            JSONObject jsonObj = new JSONObject(jsonStr);
			            ARPaymentHistoryDb arPaymentHistory = new ARPaymentHistoryDb(this);;
			            arPaymentHistory.open();
			            Account acct = myPre.getAccount();
			            // Existing payment history for that company, customer and ship-to is
			            // deleted before the new rows load.
			            arPaymentHistory.deleteExistData(acct.getCompany(), acct.getCustomer(), acct.getShipto());
			            arPaymentHistory.loadBulkData(jsonObj);
			            arPaymentHistory.close();
			            
			            resultStr = successfulStr;
					}catch(JSONException je){
			        	je.printStackTrace();
			        }
				}else if(requestType.equalsIgnoreCase("SyncOpenAR")){
					try {
						// Open AR is replaced per company and customer, without ship-to, for the
						// account in preferences.
						JSONObject jsonObj = new JSONObject(jsonStr);
						OpenARDb openArDb = new OpenARDb(this);
						openArDb.open();
						OpenARTempDb openArTempDb = new OpenARTempDb(this);
						openArTempDb.open();
						Account acct = myPre.getAccount();
						// The delete runs before the load so the table holds only the new rows for
						// this customer.
						openArDb.deleteExistData(acct.getCompany(), acct.getCustomer());
			            openArDb.loadBulkData(jsonObj);
			            // The temp table update is called after the new open AR rows are loaded.
			            openArTempDb.updateCurrentAmt(acct.getCompany(), acct.getCustomer());
			            openArDb.close();
			            openArTempDb.close();
			            
			            resultStr = successfulStr;
					}catch(JSONException je){
			        	je.printStackTrace();
			        }
				}else if(requestType.equalsIgnoreCase("SyncContacts")){
					//reset the sync status in device
					
					try {
						// Runs only when contactList is present; company and accessId are read
						// from the response, not from the request.
						Log.v("MyWebService","sync contacts response "+ jsonStr);
						JSONObject jsonObj = new JSONObject(jsonStr);
						if(!jsonObj.isNull("contactList")){
							// A missing company or accessId throws JSONException, which the outer
							// catch handles, and the body is returned.
							String company = jsonObj.getString("company");
							String accessId = jsonObj.getString("accessId");
							Type entityType = new TypeToken<ArrayList<Contact>>(){}.getType();
							ArrayList<Contact> contactList = gson1.fromJson(jsonRootObject.getString("contactList"),entityType);
							ContactDb contactdb = new ContactDb(this);
							contactdb.open();
							// An empty list deletes nothing and adds nothing, yet the result is
							// still "true".
							if(contactList != null && contactList.size()>0){
								contactdb.deleteContactRecord(company, accessId);
								//mark all contacts as processed
								for (Contact subc : contactList) {
									// Each contact is stored with status "P" after the earlier
									// rows for that company and accessId are removed.
									subc.setStatus("P");
									contactdb.addContact(subc);
								}
							}
							contactdb.close();
							// Set only inside the contactList check, so a response without
							// contactList returns the body.
							resultStr = successfulStr;
						}
					}catch(JsonSyntaxException jIO){
			        	jIO.printStackTrace();
			        }
				}else{
					// Types such as GetOrders, GetOrderDetails, GetProductList and CheckAppVersion
					// reach this point and return the body after the success check.
					Log.v("MyWebService", "request type " + requestType);
				}
				
			}catch(JSONException je){
	        	// Invalid JSON or a missing success key leaves resultStr as the body already read.
	        	// A Gson JsonSyntaxException outside the inner catches is not caught here and
	        	// becomes an error in handleWebRequest.
	        	je.printStackTrace();
	        } catch (IOException e) {
				// A read failure leaves resultStr as "".
				e.printStackTrace();
			}
			
		}
		// The final result is logged before it is returned.
		Log.v(LOG_TAG,resultStr);
		
		// handleWebRequest uses this value as the response to broadcast.
		return resultStr;
	}
	/**
	 * Opens LoginActivity from the service after a response with success false; every caller first
	 * clears the session id and sets the logged-out flag.
	 */
	private void goToLogIn(){
		Intent intent = new Intent(this,LoginActivity.class);
        // started from a service, so the activity needs a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
	}
	/**
	 * method to see if there are any order records that are ready to send
	 * 
	 * @return
	 */
	private boolean ordersExist(){
		boolean exist = false;
		// Opens the order header table, asks whether any rows are waiting to be sent, and closes
		// it again; onHandleIntent skips SyncOrders when this is false.
		OrderHeaderDb ordHeadDb = new OrderHeaderDb(getBaseContext());
		ordHeadDb.open();
		exist = ordHeadDb.dataExists();
		ordHeadDb.close();
		return exist;
	}
	
	/**
	 * method to wrap order header, detail and payment collection as Json formatted string 
	 * 
	 * @return
	 */
	public String getOrders(){
		// This empty list is replaced by the table's result, so the JSON reflects the orders read
		// from the table.
		ArrayList<Order> list = new ArrayList<Order>();
    	OrderHeaderDb orderHeaderDb = new OrderHeaderDb(getBaseContext());
    	orderHeaderDb.open();
    	list = orderHeaderDb.getOrders();
    	orderHeaderDb.close();
		
    	// Reads the myPre field, so this must run after onHandleIntent has set it. When the debug
    	// flag is on, each order is sent to Firestore under its cart id before serialization.
    	AppPreference appPreference = myPre.getAppPreference();
	    if(appPreference!=null  && appPreference.getAppDebug()){
	        for(Order order : list){
	        	String cartId = order.getOrderHeader().getCartId();
	
	    		S2kUtility.sendToFirebaseFirestore(cartId,order);
	    		
	        }
        }      	
	    // The orders are serialized as one JSON array for the orderData field; an empty list gives
	    // "[]".
	    String jsonData = new Gson().toJson(list);
	    Log.v("MyWebService",jsonData);
    	return jsonData;
	}
	
	/**
	 * method to see if there are any unsynced account notes that are ready to send
	 * 
	 * @return
	 */
	private boolean accountNotesExist(){
		boolean exist = false;
		// Opens the notes table, checks for unsynced notes, and closes it; onHandleIntent skips
		// UpdateAccountNotes when this is false.
		AccountNoteDb acctNoteDb = new AccountNoteDb(getBaseContext());
		acctNoteDb.open();
		exist = acctNoteDb.isUnsynedNotesExist();
		acctNoteDb.close();
		return exist;
	}
	
	/**
	 * method to wrap all unsynced account notes as Json formatted string
	 * 
	 * @return
	 */
	private String getAccountNotes(){
		ArrayList<AccountNote> list = new ArrayList<AccountNote>();
		// Unsynced notes are read in a single open-close cycle and then serialized.
		AccountNoteDb acctNoteDb = new AccountNoteDb(getBaseContext());
		acctNoteDb.open();
		list = acctNoteDb.getUnsyncedAccountNotes();
		acctNoteDb.close();
	    
    	// An empty list serializes as "[]", which getContentValues trims and sends unchanged.
    	return new Gson().toJson(list);
	}
	
	/**
	 * method to wrap all unsynced contacts as Json formatted string
	 * 
	 * @return
	 */
	private String getUnsyncedContacts(){
		ArrayList<Contact> list = new ArrayList<Contact>();
		// Unsynced contacts are read and serialized for the contacts field of SyncContacts.
		ContactDb contactDb  = new ContactDb(getBaseContext());
		contactDb.open();
		list = contactDb.getUnsycnContacts();
		contactDb.close();
	    // The JSON is logged before it is returned; with no unsynced contacts it is "[]".
	    String jsonData = new Gson().toJson(list);
	    Log.v("MyWebService",jsonData);
    	return jsonData;
	}
	

}
