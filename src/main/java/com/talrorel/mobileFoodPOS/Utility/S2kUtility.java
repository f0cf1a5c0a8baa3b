/*
 * Static helpers shared across the point-of-sale app. Most of them build sync requests for the
 * cart header, cart lines, orders, payments, contacts and account notes, and pass them as Intent
 * extras to the MyWebService service. The bulk methods instead call the server directly with
 * blocking OkHttp requests and write the replies back into the local databases. Account context is
 * read from MyPreferences on each call, and most cart work is keyed on company, customer and
 * ship-to. Other helpers compute cart totals and tax, adjust line quantities for backorders and
 * unit changes, format times and numbers with Locale.US, size popup windows and inspect SQLite
 * tables. The class keeps no state of its own; everything persistent lives in preferences and
 * databases.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Activity.MyWebService;
import com.talrorel.mobileFoodPOS.Activity.OrderDetailRecyclerViewAdapter;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.ErrorMessage;
import com.talrorel.mobileFoodPOS.Object.InquiryDetail;
import com.talrorel.mobileFoodPOS.Object.ItemPrice;
import com.talrorel.mobileFoodPOS.Object.LastEntity;
import com.talrorel.mobileFoodPOS.Object.Order;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.Object.OrderHeader;
import com.talrorel.mobileFoodPOS.Object.Payment;
import com.talrorel.mobileFoodPOS.Object.ProductUOM;
import com.talrorel.mobileFoodPOS.Object.ShipToAddress;
import com.talrorel.mobileFoodPOS.Object.ShoppingCartDetail;
import com.talrorel.mobileFoodPOS.Object.ShoppingCartHeader;
import com.talrorel.mobileFoodPOS.Object.SummaryInfo;
import com.talrorel.mobileFoodPOS.Object.WebServiceParam;
import com.talrorel.mobileFoodPOS.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the only fields are constants, so calls never depend on each other
 * except through preferences and the local databases.
 */
public class S2kUtility {

    /**
     * Tag used by most Log calls in this class.
     */
    public static final String LOG_TAG = "S2kUtility";

    /**
     * Cart id written into each new header by prepareShoppingCartHeader and used by
     * emptyDepositInCart to pick which deposits to clear, so both sides refer to the same cart.
     */
    public static final String DEFAULT_CART = "S2kShoppingCart";

    /**
     * Collection path under which sendToFirebaseFirestore stores each order document.
     */
    private static final String FIREBASE_DOC_DIR = "AndroidOE/";

    /**
     * Two-digit month strings for card expiry pickers; getExpiryMonthList copies them, so a caller
     * can change its list without changing this array.
     */
    private static final String[] MONTHS = {
            "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"
    };

    /**
     * Only Email has an expression in getFieldPattern; for ZipCode and Phone the expression is
     * null and isValidField reports false.
     */
    public enum FieldType {Email, ZipCode, Phone}

    /**
     * Resolves the account to sync, or null when none can be found, so callers must check. Office
     * users (type "O") get the stored account, or else one built from the stored company and the
     * store's account with a blank ship-to. Other users get the stored account, or else one built
     * from the last entity, but only when that entity's account text is non-empty.
     */
    public static Account getAccountForSync(Context context) {
        Account account = null;
        MyPreferences myPre = new MyPreferences(context);
        if(myPre.getUserType().equals("O")) { // for office pos
            if(myPre.getAccount()!=null){
                account = myPre.getAccount();
            } else {
                account = new Account();
                account.setCompany(myPre.getCompany());
                account.setCustomer(myPre.getStoreInfo().getStoreAccount());
                // The store account has no ship-to, so a blank one is sent.
                account.setShipto("");
            }
        } else {
            if (myPre.getAccount() != null) {   // use the account stored in preferences, if any.
                account = myPre.getAccount();
            } else if (myPre.getLastEntity() != null) {
                LastEntity lastEntity = myPre.getLastEntity();
                // last entity may exist without an account, so check if it is empty or not.
                if (!lastEntity.getAccount().isEmpty()) {
                    account = new Account();
                    account.setCompany(lastEntity.getCompany());
                    account.setCustomer(lastEntity.getAccount());
                    account.setShipto(lastEntity.getShipTo());
                }
            }
        }

        // Stays null for a non-office user who has neither a stored account nor a last entity with
        // an account.
        return account;
    }

    /**
     * Copies the service URL, session id and account keys from params into extras; the requestType
     * extra names the request for MyWebService, and startService returns at once without waiting
     * for the result.
     */
    public static void sendSyncSingleAccountRequest(WebServiceParam params, Context context){
        Intent intent = new Intent(context, MyWebService.class);
        intent.putExtra("requestType", "SyncSingleAccount");
        intent.putExtra("requestURL", params.getServiceURL());
        intent.putExtra("sessionId", params.getSessionId());
        intent.putExtra("company", params.getCompany());
        intent.putExtra("customer", params.getCustomer());
        intent.putExtra("shipTo", params.getShipTo());
        context.startService(intent);
    }

    /**
     * Unlike the single-account request, the URL and session id come from preferences, and no
     * account keys are sent.
     */
    public static void sendSyncOrders(Context context){
        MyPreferences myPre = new MyPreferences(context);
        Intent intentOrder = new Intent(context, MyWebService.class);
        intentOrder.putExtra("requestType", "SyncOrders");
        intentOrder.putExtra("requestURL", myPre.getServiceUrl());
        intentOrder.putExtra("sessionId", myPre.getSessionId());
        context.startService(intentOrder);
    }

    /**
     * Sends the cart header for the stored account, and does nothing when there is none. When
     * syncType is "NEW", a fresh header is built from the account and stored in place of any
     * existing one. For any other value, the stored header is read back as it is. The header goes
     * out as JSON with its status replaced by syncType.
     */
    public static void sendUnSyncedShoppingCartHeader(Context context, String syncType){
        ShoppingCartHeader myShoppingCartHeader;
        MyPreferences myPre = new MyPreferences(context);
        Account myAccount = myPre.getAccount();
        if(myAccount==null) return;

        // send ShoppingCartHeader first
        Intent intentHeader = new Intent(context, MyWebService.class);
        intentHeader.putExtra("requestType", "SyncOrderHeader");
        intentHeader.putExtra("requestURL", myPre.getServiceUrl());
        intentHeader.putExtra("sessionId", myPre.getSessionId());
        ShoppingCartHeaderDb shoppingCartHeaderDb = new ShoppingCartHeaderDb(context);
        shoppingCartHeaderDb.open();

        // The delete runs before the submit so that any earlier header for the same company,
        // customer, ship-to and user is removed before the new one is saved.
        if(syncType.equals("NEW")) {
            myShoppingCartHeader = prepareShoppingCartHeader(myAccount, myPre);
            shoppingCartHeaderDb.deleteShoppingCartHeader(
                    myShoppingCartHeader.getCompany(),
                    myShoppingCartHeader.getCustomer(),
                    myShoppingCartHeader.getShipto(),
                    myPre.getUserId());
            shoppingCartHeaderDb.submitShoppingCartHeader(myShoppingCartHeader);
        } else {
            myShoppingCartHeader = shoppingCartHeaderDb.getShoppingCartHeader(
                    myAccount.getCompany(),
                    myAccount.getCustomer(),
                    myAccount.getShipto(),
                    myPre.getUserId());
        }
        // The database is closed before the intent is sent; the header object is already in
        // memory, so nothing more is read from the database.
        shoppingCartHeaderDb.close();

        // This extra takes the header's stored status before the next lines overwrite it. Example:
        // stored status "NEW" and syncType "UPDATE" give a "status" extra of "NEW", while the JSON
        // carries "UPDATE".
        intentHeader.putExtra("status", myShoppingCartHeader.getStatus());
        intentHeader.putExtra("company", myShoppingCartHeader.getCompany());
        Gson headerGSon = new Gson();

        myShoppingCartHeader.setStatus(syncType);
        intentHeader.putExtra("orderHeaderData", headerGSon.toJson(myShoppingCartHeader));
        context.startService(intentHeader);
    }

    /**
     * Writes the whole Order as the document named orderId. Firestore's set replaces any document
     * with that id. The returned task is not observed, so this method returns before the write
     * completes and reports no failure.
     */
    public static void sendToFirebaseFirestore(String orderId, Order fullOrder){
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(FIREBASE_DOC_DIR)
                .document(orderId)
                .set(fullOrder);
    }

    /**
     * Sends the stored account's unsynced cart lines to the service. When the cart has no lines,
     * its deposits are cleared first. That step runs even while offline, because the online check
     * comes after it. Lines are only read and sent when the preference flag says the device is
     * online.
     */
    public static void sendUnSyncedShoppingCartDetail(Context context, OrderDetailDb orderDetailDb){
        MyPreferences myPre = new MyPreferences(context);

        Log.v("S2kUtility", "myPre.getCurrentOnlineStatus() "+myPre.getCurrentOnlineStatus());

        Account myAccount = myPre.getAccount();
        if(myAccount==null) return;

        boolean shoppingCartIsEmpty = orderDetailDb.isShoppingCartEmpty(
                myAccount.getCompany(),
                myAccount.getCustomer(),
                myAccount.getShipto()
        );
        // Clearing deposits for an empty cart runs before the online check, so it also happens
        // offline.
        if(shoppingCartIsEmpty){
            emptyDepositInCart(context, myAccount);
        }

        // only sync when online at this moment
        if(!myPre.getCurrentOnlineStatus()) return;

        List<OrderDetail> orderDetailList = orderDetailDb.getUnsyncedOrderDetails(
                myAccount.getCompany(),
                myAccount.getCustomer(),
                myAccount.getShipto()
        );

        // No intent is started when there is nothing unsynced.
        if (orderDetailList.size() > 0){
            Intent intent = new Intent(context, MyWebService.class);
            intent.putExtra("requestType", "SyncOrderDetail");
            intent.putExtra("requestURL", myPre.getServiceUrl());
            intent.putExtra("sessionId", myPre.getSessionId());
            intent.putExtra("company", myAccount.getCompany());

            // Each line is converted separately, and each conversion opens the header database to
            // copy in the cart's reference id.
            List<ShoppingCartDetail> cartDetailList = convertOrderDetailListToCartDetailList(context, orderDetailList);
            Gson detailGSon = new Gson();
            // The TypeToken gives Gson the list's element type, which erasure removes from the
            // List object at runtime.
            intent.putExtra("orderDetailData", detailGSon.toJson(
                    cartDetailList,
                    new TypeToken<List<ShoppingCartDetail>>(){}.getType()
                    ));
            context.startService(intent);
        }
    }

    /**
     * Opens its own DepositDb and closes it after clearing this account's deposits under
     * DEFAULT_CART; the caller does not need an open database.
     */
    public static void emptyDepositInCart(Context context, Account account){
        DepositDb depositDb = new DepositDb(context);
        depositDb.open();
        depositDb.emptyDeposit(
                account.getCompany(),
                account.getCustomer(),
                account.getShipto(),
                DEFAULT_CART
                );
        depositDb.close();
    }

    /**
     * Only the URL and session id are passed; the request carries no account keys.
     */
    public static void sendUpdateAccountNotes(Context context, String sURL, String sessionId){
        Log.v(LOG_TAG, "send sendUpdateAccountNotes");
        Intent intent = new Intent(context, MyWebService.class);
        intent.putExtra("requestType", "UpdateAccountNotes");
        intent.putExtra("requestURL", sURL);
        intent.putExtra("sessionId", sessionId);
        context.startService(intent);
    }

    /**
     * Passes the access id and company along with the URL and session id; all values are taken
     * from the arguments, not from preferences.
     */
    public static void sendContacts(Context context, String sURL, String sessionId, String accessId, String company){
        Intent intent = new Intent(context, MyWebService.class);
        intent.putExtra("requestType", "SyncContacts");
        intent.putExtra("requestURL", sURL);
        intent.putExtra("company", company);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("accessId", accessId);
        context.startService(intent);
    }

    /**
     * Returns true when no sync time is stored for this user and request type (stored value -1);
     * otherwise the age check in excceedTimeLimit decides.
     */
    public static boolean needToSendRequest(String userId, OrderInquiryDb orderInquiryDb, String requestType){
        long lastTimeStamp = orderInquiryDb.getUserSyncTimeStamp(userId, requestType);
        if(lastTimeStamp==-1) return true;  // there is no records saved in db
        return excceedTimeLimit(lastTimeStamp, requestType);
    }

    /**
     * True once at least timeLimit milliseconds have passed since lastTimeStamp. The type is
     * trimmed and compared case-insensitively. Both named types set the same 3600000 ms as the
     * default. Example: a stamp from 59 minutes ago gives false; one from exactly 60 minutes ago
     * gives true because the test is >=. A stamp in the future gives a negative difference, and so
     * false.
     */
    public static boolean excceedTimeLimit(long lastTimeStamp, String requestType){
        long timeLimit = 3600000;  // 60 mins
        if(requestType.trim().equalsIgnoreCase("getRepSales")){
            timeLimit = 3600000;  // 60 mins
        } else if (requestType.trim().equalsIgnoreCase("getCustomerSales")){
            timeLimit = 3600000;  // 60 mins
        }
        if(System.currentTimeMillis()-lastTimeStamp >= timeLimit){
            return  true;
        } else {
            return false;
        }
    }

    // convert OrderDetailList to ShoppingCartDetailList
    private static List<ShoppingCartDetail> convertOrderDetailListToCartDetailList(Context context, List<OrderDetail> orderDetailList){
        // The output keeps the input order, with one cart line per order line; an empty input
        // gives an empty list.
        List<ShoppingCartDetail> shoppingCartDetailList = new ArrayList<>();
        for(OrderDetail orderDetail : orderDetailList){
            ShoppingCartDetail cartDetail = mappingOrderDetailToShoppingCartDetail(context, orderDetail);
            shoppingCartDetailList.add(cartDetail);
        }
        return shoppingCartDetailList;
    }

    /**
     * Builds the server's cart-line shape from a local order line. The cart's reference id comes
     * from the stored header for the line's own company, customer and ship-to plus the current
     * user, so a header must already be stored for that key. Quantities are sent as text.
     */
    private static ShoppingCartDetail mappingOrderDetailToShoppingCartDetail(Context context, OrderDetail orderDetail){
        MyPreferences myPre = new MyPreferences(context);
        ShoppingCartDetail myShoppingCartDetail = new ShoppingCartDetail();
        myShoppingCartDetail.setDocid(orderDetail.getDocid());

        // An empty line number leaves the cart line's default. Non-numeric text makes
        // Integer.valueOf throw NumberFormatException.
        if(!orderDetail.getLineNo().isEmpty()) {
            myShoppingCartDetail.setLineNo(Integer.valueOf(orderDetail.getLineNo()));
        }

        // convert 'D' flag to 'RESET'
        myShoppingCartDetail.setStatus(orderDetail.getStatus());
        if(orderDetail.getStatus().equals("D")) myShoppingCartDetail.setStatus("RESET");
        myShoppingCartDetail.setUserId(myPre.getUserId());

        myShoppingCartDetail.setCompany(orderDetail.getCompany());
        myShoppingCartDetail.setCustomer(orderDetail.getCustomer());
        myShoppingCartDetail.setShipto(orderDetail.getShipto());
        myShoppingCartDetail.setLocation(orderDetail.getLocation());
        // Cart lines carry a blank store code; only the header carries the store.
        myShoppingCartDetail.setStoreCode("");

        ShoppingCartHeaderDb shoppingCartHeaderDb = new ShoppingCartHeaderDb(context);
        shoppingCartHeaderDb.open();
        // The header is looked up with the keys of the order line itself, not those of the
        // preference account.
        ShoppingCartHeader myShoppingCartHeader = shoppingCartHeaderDb.getShoppingCartHeader(
                orderDetail.getCompany(),
                orderDetail.getCustomer(),
                orderDetail.getShipto(),
                myPre.getUserId()
        );
        shoppingCartHeaderDb.close();
        Log.v(LOG_TAG, "myShoppingCartHeader refId = "+myShoppingCartHeader.getS2kReferenceId());
        myShoppingCartDetail.setS2kReferenceId(myShoppingCartHeader.getS2kReferenceId());
        myShoppingCartDetail.setSyncId(orderDetail.getTimeStamp());

        myShoppingCartDetail.setS2kOrderNo("");
        myShoppingCartDetail.setItemNumber(orderDetail.getItemNumber());
        myShoppingCartDetail.setDesc1(orderDetail.getDesc1());
        myShoppingCartDetail.setDesc2(orderDetail.getDesc2());
        myShoppingCartDetail.setDesc3(orderDetail.getDesc3());
        myShoppingCartDetail.setUom(orderDetail.getUom());

        // Locale.US keeps a point as the decimal separator whatever the device settings.
        // Example: 2.0 becomes "2.000000".
        myShoppingCartDetail.setOrderQuantity(String.format(Locale.US, "%f", orderDetail.getQuantity()));
        myShoppingCartDetail.setShipQuantity(String.format(Locale.US, "%f", orderDetail.getShipQuantity()));
        myShoppingCartDetail.setBoQuantity(String.format(Locale.US, "%f", orderDetail.getBoQuantity()));

        // The base price and the override price travel separately, with the flag telling the
        // server which one applies.
        myShoppingCartDetail.setUnitPrice(orderDetail.getPrice());
        myShoppingCartDetail.setOverridePriceFlag(orderDetail.getOverridePriceFlag());
        myShoppingCartDetail.setOverridePrice(orderDetail.getOverridePrice());

        myShoppingCartDetail.setTaxable(orderDetail.getTaxable());
        myShoppingCartDetail.setCreditReasonCode("");

        myShoppingCartDetail.setGeneralComments(orderDetail.getGeneralComments());
        myShoppingCartDetail.setInternalComments(orderDetail.getInternalComments());
        myShoppingCartDetail.setSyncId(orderDetail.getSyncId());
        myShoppingCartDetail.setPriceCode(orderDetail.getPriceCode());

        return myShoppingCartDetail;
    }


    /**
     * True as soon as any network reports CONNECTED. A missing ConnectivityManager or a null info
     * array gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if(conMan==null) return false;
        
        NetworkInfo[] netInfo = conMan.getAllNetworkInfo();

        if (netInfo != null) {
            for (NetworkInfo ni : netInfo) {
                // if one of network is available, we can use http services.
                if (ni.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * getPayments returns an empty string when there are no payments, and then no intent is
     * started.
     */
    public static void sendPaymentsNow(Context context) {
        String paymentsListJson = getPayments(context);

        // if there is any payment, send them now.
        if (!paymentsListJson.trim().isEmpty()) {
            MyPreferences myPre = new MyPreferences(context);
            Intent intent = new Intent(context, MyWebService.class);
            intent.putExtra("requestType", "SyncPayments");
            intent.putExtra("requestURL", myPre.getServiceUrl());
            intent.putExtra("sessionId", myPre.getSessionId());
            intent.putExtra("paymentData", paymentsListJson);
            context.startService(intent);
        }
    }

    /**
     * Reads every payment in the local payment database and returns them as a JSON array, or an
     * empty string when there are none, so callers can test with isEmpty.
     */
    public static String getPayments(Context context) {
        // fetch all payments in local database
        ArrayList<Payment> paymentArr = new ArrayList<>();
        OpenARPaymentHeaderDb paymentDb = new OpenARPaymentHeaderDb(context);
        paymentDb.open();
        paymentArr = paymentDb.getPayments();
        paymentDb.close();

        // there are some payment records in local database
        if(paymentArr.size()!=0){
            Gson gson = new Gson();
            return gson.toJson(paymentArr);
        }else{
            return "";
        }
    }


    /**
     * Builds and shows the dialog immediately instead of returning it. The context must be able to
     * show a window, such as an Activity. OK only dismisses the dialog.
     */
    public static void getErrorAlert(Context context, String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(errorMsg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Empty input gives false. Otherwise each character must be a Unicode letter or digit, so
     * accented letters pass. Example: "AB12" gives true and "AB-12" gives false.
     */
    public static boolean isAlphanumberic(String inputStr) {
        char[] charList;
        if (inputStr.isEmpty()) return false;
        charList = inputStr.toCharArray();
        for (char c : charList) {
            if (!(Character.isAlphabetic(c) || Character.isDigit(c))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses with oldFormat, then reuses the same formatter with newFormat applied. Example:
     * oldFormat yyyyMMdd and newFormat MM/dd/yyyy reorder the eight digits into month, day and
     * year separated by slashes. If parsing fails, the stack trace is printed and the input is
     * returned unchanged.
     */
    public static String convertDateWithFormat(String oldTime, String oldFormat, String newFormat) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(oldFormat, Locale.US);
            Date date = sdf.parse(oldTime);
            sdf.applyPattern(newFormat);
            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return oldTime;
        }
    }

    /**
     * Formats the current time in the device's default time zone, using Locale.US so month and day
     * names stay in English.
     */
    public static String generateTimeWithInputFormat(String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        long timeStamp=System.currentTimeMillis();
        return sdf.format(timeStamp);
    }

    /**
     * Formats an epoch-millisecond value in the device's default time zone, with US names.
     */
    public static String getFormatedTimeStamp(long timestamp, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(timestamp);
    }

    /**
     * Always uses the yyyyMMdd.HH:mm:ss.SSSZ pattern, which ends in the numeric zone offset;
     * getHistoryTimeStamp uses the same pattern, so the two can be compared.
     */
    public static String getCurrentTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd.HH:mm:ss.SSSZ", Locale.US);
        long timeStamp=System.currentTimeMillis();
        return sdf.format(timeStamp);
    }

    /**
     * Same formatting as generateTimeWithInputFormat, with the pattern supplied by the caller.
     */
    public static String getCurrentTimeWithFormat(String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        long timeStamp=System.currentTimeMillis();
        return sdf.format(timeStamp);
    }


    /**
     * Builds a trace key from the user id, cut to its first 10 characters, plus "_" and the
     * current milliseconds. Example: user id "ABCDEFGHIJKL" gives "ABCDEFGHIJ_" followed by the
     * milliseconds.
     */
    public static String getRequestTraceTimeStamp(Context context){
        MyPreferences myPre = new MyPreferences(context);
        String userId = myPre.getUserId();
        return (userId.length() > 10 ? userId.substring(0, 10) : userId ) + "_" + System.currentTimeMillis();
    }

    /**
     * Lists years as text, starting with the current one. Example: years 3 gives the current year
     * and the two after it. Zero or a negative count gives an empty list. If the year text cannot
     * be parsed, safeIntValue makes the list start at 0.
     */
    public static ArrayList<String> getExpiryYearList(int years){
        ArrayList<String> yearList = new ArrayList<>();

        int year = S2kUtility.safeIntValue(S2kUtility.getCurrentTimeWithFormat("yyyy"));
        int i = 0;
        while(i<years){
            yearList.add(String.valueOf(year));
            year++;
            i++;
        }

        return yearList;
    }

    public static ArrayList<String> getExpiryMonthList(){
        return new ArrayList<>(Arrays.asList(MONTHS));
    }


    /**
     * Chooses the item-number color from the weight type: "A" or empty gives dark green, "I" gives
     * saddle brown, and any other value gives red.
     */
    public static int getItemNumberTextColor(Context context, String withWeightType){
        int tempColor = 0;
        if(withWeightType.equals("A")){
            tempColor = context.getResources().getColor(R.color.darkGreen);
        } else if (withWeightType.equals("")){
            tempColor = context.getResources().getColor(R.color.darkGreen);
        } else if(withWeightType.equals("I")){
            tempColor = context.getResources().getColor(R.color.saddleBrown);
        } else {
            tempColor = context.getResources().getColor(R.color.red);
        }

        return tempColor;
    }

    /**
     * Zero and negative availability both show red; only a positive value shows dark green.
     */
    public static int getAvailQtyTextColor(Context context, double availQty){
        int tempColor = 0;
        if(availQty<= 0){
            tempColor = context.getResources().getColor(R.color.red);
        } else {
            tempColor = context.getResources().getColor(R.color.darkGreen);
        }

        return tempColor;
    }

    /**
     * Red marks a line whose price is overridden; otherwise light blue is used.
     */
    public static int getOverridePriceTextColor(Context context, boolean overridePriceFlag){
        int tempColor = context.getResources().getColor(R.color.lightBlue);
        if(overridePriceFlag) tempColor = context.getResources().getColor(R.color.red);
        return tempColor;
    }

    /**
     * For usage type "A" the text includes the formatted count, and for "Y" it only says whether
     * stock exists; any other type gives empty text. Example: 12 with a "#,##0" formatter gives
     * "12 in Stock", and 0 gives "Out of Stock".
     */
    public static String getAvailQtyText(double availQty, String usageType, DecimalFormat formatter){
        String returnStr = "";
        if(usageType.equals("A")) {
            returnStr = availQty <= 0 ? "Out of Stock" : formatter.format(availQty)+" in Stock";
        } else if (usageType.equals("Y")){
            returnStr = availQty <= 0 ? "Out of Stock" : "In Stock";
        }
        return returnStr;
    }

    /**
     * Messages are joined with no separator, so each message needs its own spacing or line break.
     */
    public static String getCombinedMessage(ArrayList<String> errorMsgList){
        StringBuilder finalMsg = new StringBuilder();
        for(String msg : errorMsgList){
            finalMsg.append(msg);
        }
        return finalMsg.toString();
    }

    // get order detail image based on small image request
    public static String getImageURL(OrderDetail orderDetail, MyPreferences myPre, boolean smallImage){
        // Uses the base image URL plus the line's explicit image name when there is one; otherwise
        // it builds a name from the item number and the configured suffix. Example: item "1001"
        // with small suffix "_s.jpg" gives the base URL followed by "1001_s.jpg".
        String imageURL;
        if(smallImage){
            if(!orderDetail.getSmallImage().isEmpty()) {
                imageURL = myPre.getAppPreference().getImageURL()+orderDetail.getSmallImage();
            } else {
                imageURL = myPre.getAppPreference().getImageURL()
                        +orderDetail.getItemNumber()
                        +myPre.getAppPreference().getSmallImageSuffix();
            }
        } else {
            if(!orderDetail.getLargeImage().isEmpty()) {
                imageURL = myPre.getAppPreference().getImageURL()+orderDetail.getLargeImage();
            } else {
                imageURL = myPre.getAppPreference().getImageURL()
                        +orderDetail.getItemNumber()
                        +myPre.getAppPreference().getLargeImageSuffix();
            }
        }

        return imageURL;
    }

    // get inquiry detail image based on small image request
    public static String getInquiryDetailImageURL(InquiryDetail inquiryDetail, MyPreferences myPre, boolean smallImage){
        // Same rule as getImageURL, applied to an inquiry line.
        String imageURL;
        if(smallImage){
            if(!inquiryDetail.getSmallImage().isEmpty()) {
                imageURL = myPre.getAppPreference().getImageURL()+inquiryDetail.getSmallImage();
            } else {
                imageURL = myPre.getAppPreference().getImageURL()
                        +inquiryDetail.getItemNumber()
                        +myPre.getAppPreference().getSmallImageSuffix();
            }
        } else {
            if(!inquiryDetail.getLargeImage().isEmpty()) {
                imageURL = myPre.getAppPreference().getImageURL()+inquiryDetail.getLargeImage();
            } else {
                imageURL = myPre.getAppPreference().getImageURL()
                        +inquiryDetail.getItemNumber()
                        +myPre.getAppPreference().getLargeImageSuffix();
            }
        }

        return imageURL;
    }

    /**
     * Totals the stored account's cart, or its return cart when returnCart is true. The subtotal
     * is price times ship quantity, negated for return lines. Tax is computed per line but is
     * replaced by an amount stored in preferences when one exists. The discount is the header
     * percentage applied to the subtotal. The header may be null, which leaves freight, handling
     * and the discount percentage at zero.
     */
    public static SummaryInfo getSummaryInfo(MyPreferences myPre, OrderDetailDb orderDetailDb, ProductTaxDb productTaxDb, MultiStateTaxDb multiStateTaxDb, ShoppingCartHeader shoppingCartHeader, boolean returnCart){
        double freight = 0, handCharges = 0, subTotal = 0, tax = 0, discount = 0, discountPct = 0, miscCharges = 0, orderTotal= 0, totalCost=0;
        double totalUnit = 0, shipUnit = 0, backOrdUnit = 0;
        List<OrderDetail> myShoppingCartList;
        double taxInput;
        SummaryInfo mySummaryInfo = new SummaryInfo();

        // shoppingCartHeader could be NULL
        if(shoppingCartHeader!=null && !shoppingCartHeader.getFreightAmt().isEmpty()) freight = safeDoubleValue(shoppingCartHeader.getFreightAmt());
        if(shoppingCartHeader!=null && !shoppingCartHeader.getHandlingAmt().isEmpty()) handCharges = safeDoubleValue(shoppingCartHeader.getHandlingAmt());

        Account myAccount = myPre.getAccount();
        // Without an account, an empty SummaryInfo is returned; the freight and handling read
        // above are not set on it.
        if(myAccount==null) return mySummaryInfo;

        if(returnCart){
            // get return orderDetailList() from db
            myShoppingCartList = orderDetailDb.getReturnShoppingList(
                    myAccount.getCompany(),
                    myAccount.getCustomer(),
                    myAccount.getShipto()
            );
        } else {
            // get shoppingCartList() from db
            myShoppingCartList = orderDetailDb.getShoppingList(
                    myAccount.getCompany(),
                    myAccount.getCustomer(),
                    myAccount.getShipto()
            );
        }

        // calculate subtotal from orderDetailList
        for(OrderDetail orderDetail : myShoppingCartList){
            double unitPrice;

            // discard the item with zero quantity
            if(orderDetail.getQuantity()<=0) continue;

            if(orderDetail.getOverridePriceFlag())
                unitPrice = orderDetail.getOverridePrice();
            else
                unitPrice = orderDetail.getPrice();

            double itemAmt;
            double totalCostPerLineItem;
            // Lines of weight type "C" add nothing to the subtotal, cost or unit counts, but still
            // pass through the tax step with a zero amount.
            if(orderDetail.getWeightType().equalsIgnoreCase("C")) {
                itemAmt = 0.0;  // should not count/display in subtotal
                totalCostPerLineItem = 0.0;  // should not count/display in subtotal
            } else {
                // Only the shipped quantity is billed. Example: price 5.00 with 5 ordered, 3
                // shipped and 2 on backorder gives an amount of 15.00 and adds 5, 3 and 2 to the
                // three unit counts.
                itemAmt = unitPrice * orderDetail.getShipQuantity();
                totalCostPerLineItem = orderDetail.getShipQuantity() * orderDetail.getCost();
                totalUnit = totalUnit + orderDetail.getQuantity();
                shipUnit = shipUnit + orderDetail.getShipQuantity();
                backOrdUnit = backOrdUnit + orderDetail.getBoQuantity();
            }

            // Return lines reduce the subtotal, and their negative amount also lowers the tax;
            // their cost is still added as positive.
            if(orderDetail.getAllowReturn().equalsIgnoreCase("YES")){
                itemAmt = -itemAmt;
            }
            subTotal += itemAmt;
            totalCost += totalCostPerLineItem;

            // calculate tax
            taxInput = itemAmt;
            // The account's order discount is a fraction taken off before tax. Example: an amount
            // of 100 with a discount of 0.10 is taxed on 90.
            taxInput = taxInput - myAccount.getOrdDiscount() * taxInput; // apply Discount

            double pctTaxRate = myAccount.getStateTaxPercent();   // from account

            // check if using multi-state tax
            if(myPre.getAppPreference().getMultiStateTax()){
                String taxForState = "";

                if(myAccount.getOverrideState().isEmpty()){
                    taxForState = myAccount.getSstate();   // use shipto state
                } else {
                    taxForState = myAccount.getOverrideState();  // use override state
                }

                int taxCode =  productTaxDb.getTaxSeqWithCompany(
                        myAccount.getCompany(),
                        myAccount.getLocation(),
                        orderDetail.getItemNumber(),
                        taxForState
                );

                if(taxCode==-1){
                    // if product file doesn't find the tax code, then product is non-taxable
                    orderDetail.setTaxable("");
                }else if(taxCode==0) {
                    // keep the account state tax percent when tax code is zero
                } else {
                    pctTaxRate = multiStateTaxDb.getStateTaxRateWithCompany(myAccount.getCompany(), taxForState, taxCode);
                }
            }

            // check taxable status and compute appropriate tax
            if(orderDetail.getTaxable().equalsIgnoreCase("Y")){
                // The four rates are added together, each applied to the same discounted amount.
                // Example: 90 at state 0.06 and county 0.01, with both local rates at 0, adds
                // 6.30.
                tax += taxInput * pctTaxRate + taxInput * myAccount.getCountyTaxPercent() + taxInput * myAccount.getLoc1taxPercent() + taxInput * myAccount.getLoc2taxPercent();
            }
        } // for loop end

        // A non-empty tax amount stored in preferences replaces the whole computed tax. Return
        // carts and normal carts use separate stored amounts.
        if(returnCart){
            if(!myPre.getReturnTaxAmount().isEmpty()) {
                tax = safeDoubleValue(myPre.getReturnTaxAmount());
            }
        } else {
            if(!myPre.getTaxAmount().isEmpty()) {
                tax = safeDoubleValue(myPre.getTaxAmount());
            }
        }

        // use the discount pct from the header
        if(shoppingCartHeader!=null && shoppingCartHeader.getDiscountPct()!=0){
            discountPct = shoppingCartHeader.getDiscountPct();
        }

        // discount is calculated from subtotal and discount pct
        discount = subTotal * discountPct;

        // Misc charges stay 0 in this method. Example: subtotal 100, tax 6.30, discount percentage
        // 0.10 and freight 5 give 100 + 6.30 − 10 + 5 = 101.30.
        orderTotal = subTotal + tax - discount - miscCharges + freight + handCharges;

        mySummaryInfo.setFreight(freight);
        mySummaryInfo.setHandCharges(handCharges);
        mySummaryInfo.setSubTotal(subTotal);
        mySummaryInfo.setDiscount(discount);
        mySummaryInfo.setDiscountPct(discountPct);
        mySummaryInfo.setMiscCharges(miscCharges);
        mySummaryInfo.setTax(tax);
        mySummaryInfo.setOrderTotal(orderTotal);
        mySummaryInfo.setTotalCost(totalCost);

        mySummaryInfo.setTotalUnit(totalUnit);
        mySummaryInfo.setShipUnit(shipUnit);
        mySummaryInfo.setBackOrdUnit(backOrdUnit);

        return mySummaryInfo;
    }


    // set location, customer and shipto value to orderDetail
    public static OrderDetail prepareOnlinePriceRequestParams(Context context, OrderDetail orderDetail, OrderDetailDb orderDetailDb){
        // Changes the passed line in place with the stored account's location, customer and
        // ship-to. It then returns either that line or the stored copy of it, so callers must use
        // the return value.
        MyPreferences myPre = new MyPreferences(context);
        Account myAccount = myPre.getAccount();
        setAccountInfoToOrderDetail(myAccount, orderDetail);

        // check orderDetail item number has docID in local database
        return getOrderDetailFromDb(orderDetail, orderDetailDb);
    }


    // get orderDetail from local database when its item number has a docID
    public static OrderDetail getOrderDetailFromDb(OrderDetail orderDetail, OrderDetailDb orderDetailDb){
        // An empty doc id means the item is not stored, and the passed object comes back
        // unchanged; otherwise a different object, read from the database, replaces it.
        String docID = orderDetailDb.getItemDocid(orderDetail);
        // there is item docID in local database. better to return the record from local db.
        if(!docID.isEmpty()) orderDetail = orderDetailDb.getOrderDetailWithDocId(docID);
        return orderDetail;
    }


    /**
     * Only location, customer and ship-to are copied; the line's company is left as it was.
     */
    public static void setAccountInfoToOrderDetail(Account account, OrderDetail orderDetail){
        // update location/customerId/shiptoId in orderDetail
        orderDetail.setLocation(account.getLocation());
        orderDetail.setCustomer(account.getCustomer());
        orderDetail.setShipto(account.getShipto());
    }

    public static ShoppingCartHeader prepareShoppingCartHeader(Account myAccount, MyPreferences myPre){
        // Builds a new cart header from the account with status "NEW", zero amounts and an empty
        // reference id. bulkDetailSync reads an empty reference id as a sign that the header still
        // has to be synced to obtain one. The discount percentage starts from the account's order
        // discount, and the store code comes from the stored store info.
        ShoppingCartHeader newShoppingCartHeader = new ShoppingCartHeader();
        newShoppingCartHeader.setAppOS("Android");
        newShoppingCartHeader.setAppVersion("1.0");
        newShoppingCartHeader.setCartId(DEFAULT_CART);
        newShoppingCartHeader.setChargeFreight(myAccount.getChrgFrt());
        newShoppingCartHeader.setChargeHandling(myAccount.getChargeHandling());
        newShoppingCartHeader.setCompany(myAccount.getCompany());
        newShoppingCartHeader.setCustomer(myAccount.getCustomer());
        newShoppingCartHeader.setShipto(myAccount.getShipto());
        newShoppingCartHeader.setDiscountPct(myAccount.getOrdDiscount());
        newShoppingCartHeader.setFreightAmt("0.0");
        newShoppingCartHeader.setHandlingAmt("0.0");
        newShoppingCartHeader.setLatitude("0.0");
        newShoppingCartHeader.setLongitude("0.0");
        newShoppingCartHeader.setLocation(myAccount.getLocation());
        newShoppingCartHeader.setLatitude("0.0");
        newShoppingCartHeader.setLongitude("0.0");
        newShoppingCartHeader.setMiscCharges("0.0");
        newShoppingCartHeader.setS2kOrderNo("");
        newShoppingCartHeader.setS2kReferenceId("");
        newShoppingCartHeader.setShipAddressChanged("");
        newShoppingCartHeader.setShipVia(myAccount.getShipVia());
        newShoppingCartHeader.setShipto(myAccount.getShipto());
        newShoppingCartHeader.setShiptoAddress1(myAccount.getSaddress1());
        newShoppingCartHeader.setShiptoAddress2(myAccount.getSaddress2());
        newShoppingCartHeader.setShiptoAddress3(myAccount.getSaddress3());
        newShoppingCartHeader.setShiptoCity(myAccount.getScity());
        newShoppingCartHeader.setShiptoState(myAccount.getSstate());
        newShoppingCartHeader.setShiptoZip(myAccount.getSzip());
        newShoppingCartHeader.setShiptoCountry(myAccount.getScountry());
        newShoppingCartHeader.setShiptoName(myAccount.getSname());
        newShoppingCartHeader.setShiptoPhone(myAccount.getPhone());
        newShoppingCartHeader.setStatus("NEW");   // marks a new cart
        newShoppingCartHeader.setStoreCode(myPre.getStoreInfo().getStore());
        newShoppingCartHeader.setUserId(myPre.getUserId());
        newShoppingCartHeader.setTerms(myAccount.getTerms());

        return newShoppingCartHeader;
    }

    /**
     * Fills the passed header, or a new one when null. Amounts are formatted with two decimals and
     * a point, whatever the device locale.
     */
    public static OrderHeader prepareOrderHeader(Context context, Account account, SummaryInfo summaryInfo, OrderHeader orderHeader){
        // A passed header is reused and its fields are overwritten; when null is passed, a new
        // header is created.
        if(orderHeader==null) orderHeader = new OrderHeader();
        MyPreferences myPre = new MyPreferences(context);

        orderHeader.setCompany(account.getCompany());
        orderHeader.setCustomer(account.getCustomer());
        orderHeader.setShipto(account.getShipto());
        orderHeader.setLocation(account.getLocation());
        orderHeader.setUserId(myPre.getUserId());

        // These fields are blanked on each call, so values already present on a reused header are
        // lost.
        orderHeader.setPoNumber("");
        orderHeader.setContactName("");

        orderHeader.setContactPhone(account.getPhone());
        orderHeader.setContactEmail(account.getEmail());
        orderHeader.setSpecialNote("");
        orderHeader.setComments("");
        orderHeader.setComment1("");
        orderHeader.setComment2("");
        orderHeader.setSignature("");
        orderHeader.setShipVia("");
        // Order type is always "O" here.
        orderHeader.setOrderType("O");
        orderHeader.setInvoiceNumber("");

        orderHeader.setStoreCode(myPre.getStoreInfo().getStore());

        orderHeader.setCardHolderName(account.getCname());
        orderHeader.setCardHolderZip(account.getCzip());
        orderHeader.setCardHolderAddr(account.getCaddress1());

        orderHeader.setShiptoName(account.getSname());
        orderHeader.setShiptoAddress1(account.getSaddress1());
        orderHeader.setShiptoAddress2(account.getSaddress2());
        orderHeader.setShiptoAddress3(account.getSaddress3());
        orderHeader.setShiptoCity(account.getScity());
        orderHeader.setShiptoState(account.getSstate());
        orderHeader.setShiptoZip(account.getSzip());
        orderHeader.setShiptoCountry(account.getScountry());

        orderHeader.setOvrrideShipTo("");

        // The choice depends only on the override bill-to name: when it is empty, the customer's
        // own address block is used; otherwise the whole override block is used.
        if(account.getoBillToName().isEmpty()){
            orderHeader.setoBillToName(account.getCname());
            orderHeader.setoBillToAddr1(account.getCaddress1());
            orderHeader.setoBillToAddr2(account.getCaddress2());
            orderHeader.setoBillToAddr3(account.getCaddress3());
            orderHeader.setoBillToCity(account.getCcity());
            orderHeader.setoBillToState(account.getCstate());
            orderHeader.setoBillToZipcode(account.getCzip());
            orderHeader.setoBillToCountry(account.getCcountry());
        } else {
            orderHeader.setoBillToName(account.getoBillToName());
            orderHeader.setoBillToAddr1(account.getoBillToAddr1());
            orderHeader.setoBillToAddr2(account.getoBillToAddr2());
            orderHeader.setoBillToAddr3(account.getoBillToAddr3());
            orderHeader.setoBillToCity(account.getoBillToCity());
            orderHeader.setoBillToState(account.getoBillToState());
            orderHeader.setoBillToZipcode(account.getoBillToZipcode());
            orderHeader.setoBillToCountry(account.getoBillToCountry());
        }

        orderHeader.setoBillToPhone("");
        orderHeader.setoBillToEmail("");
        orderHeader.setTaxId("");

        // A null summary leaves all amount fields as they were on the header.
        if(summaryInfo!=null) {
            orderHeader.setOrderTotal(String.format(Locale.US, "%.2f", summaryInfo.getOrderTotal()));
            orderHeader.setTax(String.format(Locale.US, "%.2f", summaryInfo.getTax()));
            orderHeader.setDiscount(String.format(Locale.US, "%.2f", summaryInfo.getDiscount()));
            orderHeader.setMiscCharges(String.format(Locale.US, "%.2f", summaryInfo.getMiscCharges()));
            orderHeader.setFreight(String.format(Locale.US, "%.2f", summaryInfo.getFreight()));
            orderHeader.setHandCharges(String.format(Locale.US, "%.2f", summaryInfo.getHandCharges()));

            // The discount percentage stays numeric; the other amounts become two-decimal text.
            orderHeader.setDiscountPct(summaryInfo.getDiscountPct());
            orderHeader.setSubTotal(String.format(Locale.US, "%.2f", summaryInfo.getSubTotal()));
            // The width of 7 pads with leading spaces. Example: 12.5 gives "  12.50", with two
            // spaces before the five characters.
            orderHeader.setTotalUnit(String.format(Locale.US, "%7.2f", summaryInfo.getTotalUnit()));
        }

        return orderHeader;
    }

    /**
     * Turns a server cart line back into a local order line. Quantities are parsed with
     * safeDoubleValue, so bad text becomes 0. The unit price fills both price fields, and cost
     * comes from the unit cost. Example: line number 3 becomes the text "3".
     */
    public static OrderDetail mappingShoppingCartDetailToOrderDetail(ShoppingCartDetail cartDetail){
        OrderDetail orderDetail  = new OrderDetail();

        orderDetail.setBoQuantity(safeDoubleValue(cartDetail.getBoQuantity()));
        orderDetail.setCartId(cartDetail.getCartId());
        orderDetail.setCompany(cartDetail.getCompany());
        orderDetail.setCustomer(cartDetail.getCustomer());
        orderDetail.setShipto(cartDetail.getShipto());
        orderDetail.setDesc1(cartDetail.getDesc1());
        orderDetail.setDesc2(cartDetail.getDesc2());
        orderDetail.setDesc3(cartDetail.getDesc3());

        orderDetail.setSmallImage(cartDetail.getSmallImage());
        orderDetail.setLargeImage(cartDetail.getLargeImage());

        orderDetail.setLineDiscount(cartDetail.getDiscount());
        orderDetail.setDocid(cartDetail.getDocid());

        orderDetail.setItemNumber(cartDetail.getItemNumber());

        // push line number to order detail
        orderDetail.setLineNo(String.valueOf(cartDetail.getLineNo()));

        orderDetail.setLocation(cartDetail.getLocation());

        orderDetail.setQuantity(safeDoubleValue(cartDetail.getOrderQuantity()));
        orderDetail.setShipQuantity(safeDoubleValue(cartDetail.getShipQuantity()));

        orderDetail.setOverridePrice(cartDetail.getOverridePrice());
        orderDetail.setOverridePriceFlag(cartDetail.getOverridePriceFlag());

        orderDetail.setPriceCode(cartDetail.getPriceCode());
        orderDetail.setS2kRefernceId(cartDetail.getS2kReferenceId());

        orderDetail.setStatus(cartDetail.getStatus());
        orderDetail.setTaxable(cartDetail.getTaxable());
        orderDetail.setUnitPrice(cartDetail.getUnitPrice());

        orderDetail.setPrice(cartDetail.getUnitPrice());
        orderDetail.setCost(cartDetail.getUnitCost());
        orderDetail.setUom(cartDetail.getUom());
        // The conversion factor is set to 1.0 whatever the unit; resolveOrderDetailUomChange and
        // offlineGetProductPricing both read this factor.
        orderDetail.setUomCnv(1.0);

        orderDetail.setUserId(cartDetail.getUserId());

        orderDetail.setInternalComments(cartDetail.getInternalComments());
        orderDetail.setGeneralComments(cartDetail.getGeneralComments());

        orderDetail.setStdUom(cartDetail.getStdUom());
        orderDetail.setStdWeight(cartDetail.getStdWeight());

        return orderDetail;
    }


    /**
     * Returns 0 for null or unparseable text. Example: "12.5" gives 12.5, and "abc" or "" gives 0;
     * Double.parseDouble ignores surrounding whitespace, so " 3 " gives 3.0.
     */
    public static double safeDoubleValue(String s) {
        double value = 0;
        if (s == null) return 0;
        try {
            value = Double.parseDouble(s);
        } catch (NumberFormatException e) {}

        return value;
    }

    /**
     * Returns 0 for null or unparseable text. Integer.parseInt accepts neither decimals nor
     * surrounding spaces, so "12" gives 12 while "12.5" and " 12" give 0.
     */
    public static int safeIntValue(String s) {
        int value = 0;
        if (s == null) return 0;
        try {
            value = Integer.parseInt(s);
        } catch (NumberFormatException e) {
        }

        return value;
    }

    /**
     * Resizes the activity window into a dimmed popup, but only in landscape, where orientation
     * value 2 is Configuration.ORIENTATION_LANDSCAPE. requestWindowFeature must run before the
     * activity sets its content view. Example: a 1920 by 1200 screen gives a 960-wide, 1158-high
     * window, since 1200 × 0.965 = 1158, placed at the bottom edge with the given gravity.
     */
    public static void showAsPopup(Activity activity, int gravity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        // only shown as popup in landscape
        if(orientation == 2) {
            activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams params = activity.getWindow().getAttributes();

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // need to adjust .965 number when tablet has different screen size
            int pHeight = (int) (height * 0.965);

            params.gravity = gravity | Gravity.BOTTOM;
            params.height = pHeight;
            params.width = width/2;
            params.alpha = 1.0f;
            params.dimAmount = 0.5f;
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * Dims behind the window and sizes it in both orientations. Portrait (1) halves only the
     * height, and landscape (2) halves both width and height; any other value keeps the current
     * size. Example: a 1200 by 1920 portrait screen gets a height of 960. Like showAsPopup, it
     * must be called before the content view is set.
     */
    public static void showHalfPopup(Activity activity, int gravity){
        int orientation = activity.getResources().getConfiguration().orientation;
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        if(orientation == 1)   params.height = height/2;
        if(orientation == 2) {
            params.width = width/2;
            params.height = height/2;
        }

        params.gravity = gravity;
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        activity.getWindow().setAttributes(params);

    }

    /**
     * Builds a "field:value " query with a trailing space, skipping empty or blank arguments and
     * trimming the rest. In the item number and cart id, hyphens and double quotes become spaces.
     * Example: company "01", customer "C1" and item "AB-12" give "company:01 customer:C1
     * itemNumber:AB 12 ". The rep id is written under "department".
     */
    public static String getCartQueryString(String companyId, String customerId, String shiptoId, String itemNumber, String cartId, String repId) {
        String queryStr = "";
        if (!companyId.trim().equals("")) {
            queryStr = "company:" + companyId.trim() + " ";
        }

        if (!customerId.trim().equals("")) {
            queryStr += "customer:" + customerId.trim() + " ";
        }

        if (!shiptoId.trim().equals("")) {
            queryStr += "shipto:" + shiptoId.trim() + " ";
        }

        if (!itemNumber.trim().equals("")) {
            itemNumber = itemNumber.trim().replaceAll("-", " ").trim().replaceAll("\"", " ").trim();
            queryStr += "itemNumber:" + itemNumber.trim() + " ";
        }

        if (!cartId.trim().equals("")) {
            cartId = cartId.trim().replaceAll("-", " ").trim().replaceAll("\"", " ").trim();
            queryStr += "cartId:" + cartId.trim() + " ";
        }

        if (!repId.trim().equals("")) {
            queryStr += "department:" + repId.trim() + " ";
        }

        return queryStr;
    }

    public static void resolveQtyChange(boolean backOrderDisplay, boolean backOrderSAO, OrderDetail orderDetail, double changeQty) {
        // nothing to decrease when the quantity is already zero
        if(orderDetail.getQuantity()==0 && changeQty < 0) return;

        Log.v(LOG_TAG, "displayBackorder "+backOrderDisplay);
        double updatedQty = orderDetail.getQuantity() + changeQty;

        // The new quantity never goes below zero.
        if(updatedQty<=0) updatedQty = 0;

        // if +1 qty change, need to check if need to build backorder
        if(changeQty > 0) {
            Log.v(LOG_TAG, "updatedQty/AvailQty "+updatedQty+"/"+orderDetail.getAvailability());
            // When an increase goes beyond availability and backorders are shown, the SAO mode
            // ships exactly the available amount, while the other mode ships the available amount
            // rounded down. Example: 3 plus 2 with 3.5 available gives ship 3.5 and backorder 1.5
            // in SAO mode, or ship 3 and backorder 2 otherwise. Without backorder display, all 5
            // ship.
            if (updatedQty > orderDetail.getAvailability()) { // there is back order
                if (backOrderDisplay) {
                    if (backOrderSAO) {
                        orderDetail.setQuantity(updatedQty);
                        orderDetail.setShipQuantity(orderDetail.getAvailability());
                        orderDetail.setBoQuantity(updatedQty - orderDetail.getAvailability());
                    } else {
                        orderDetail.setQuantity(updatedQty);
                        orderDetail.setShipQuantity(Math.floor(orderDetail.getAvailability()));
                        orderDetail.setBoQuantity(updatedQty - Math.floor(orderDetail.getAvailability()));
                    }
                } else {
                    orderDetail.setQuantity(updatedQty);
                    orderDetail.setShipQuantity(updatedQty);
                    orderDetail.setBoQuantity(0.0);
                }
            } else { // no backorder needed
                orderDetail.setQuantity(updatedQty);
                orderDetail.setShipQuantity(updatedQty);
                orderDetail.setBoQuantity(0.0);
            }
        }
        // if -1 qty change , need to check if need to drop item from cart
        else if (changeQty < 0) {
            // there is backorder, but changeQty does not cause any change in current shipping
            if(orderDetail.getBoQuantity() > 0 && orderDetail.getBoQuantity() + changeQty > 0) {
                orderDetail.setQuantity(updatedQty);
                orderDetail.setBoQuantity(orderDetail.getBoQuantity() + changeQty);
            }
            // otherwise ship quantity follows the updated quantity and backorder is cleared
            else {
                orderDetail.setQuantity(updatedQty);
                orderDetail.setShipQuantity(updatedQty);
                orderDetail.setBoQuantity(0.0);
            }
        }
    }

    // check if adding certain quantity of a particular item type would exceed the available threshold
    public static boolean willExceedAvailQty(String itemType, double itemQty, double itemAvail, double addQty){
        // Types "C" and "S" are never limited. For other types, only a total strictly above
        // availability counts. Example: 4 in the cart, adding 2 with 5 available gives true;
        // adding 1 gives false.
        if(itemType.equalsIgnoreCase("C")||itemType.equalsIgnoreCase("S")) {
            // coupon or charge item doesn't need to check available quantity.
            return false;
        }else{
            double checkQty = itemQty + addQty;
            if(checkQty > itemAvail){
                // show error message
                return true;
            }else{
                // continue add item to cart
                return false;
            }
        }
    }

    /**
     * Clears the doc id, quantities and sync markers so the line can be added to a cart again. The
     * need-to-sync-price flag is set from jobChanged.
     */
    public static void resetOrderDetail(OrderDetail orderDetail, boolean jobChanged){
        orderDetail.setDocid("");
        orderDetail.setQuantity(0.0);
        orderDetail.setShipQuantity(0.0);
        orderDetail.setBoQuantity(0.0);
        orderDetail.setSyncStatus("");
        orderDetail.setStatus("");
        orderDetail.setSyncId("");
        orderDetail.setNeedSyncPrice(jobChanged);
    }


    /**
     * Malformed JSON prints the error and returns the empty list created before the parse.
     */
    public static ArrayList<String> getStringListFromJson(String jsonString){
        Gson gson = new Gson();
        ArrayList<String> stringList = new ArrayList<>();
        try {
            stringList = gson.fromJson(
                    jsonString,
                    new TypeToken<ArrayList<String>>(){}.getType());
        } catch(JsonSyntaxException jSyntax){
            jSyntax.printStackTrace();
        }
        return stringList;
    }


    /**
     * Serializes the strings as a JSON array.
     */
    public static String strListToJson(ArrayList<String> stringList){
        Gson gson = new Gson();
        String jsonString = "";
        try {
            jsonString = gson.toJson(stringList);
        } catch(JsonSyntaxException jsonSyntax) {
        }
        return jsonString;
    }

    /**
     * Same as getStringListFromJson, but for ProductUOM objects; malformed JSON gives the empty
     * list.
     */
    public static ArrayList<ProductUOM> getUomListFromJson(String jsonString){
        Gson gson = new Gson();
        ArrayList<ProductUOM> stringList = new ArrayList<>();
        try {
            stringList = gson.fromJson(
                    jsonString,
                    new TypeToken<ArrayList<ProductUOM>>(){}.getType());
        } catch(JsonSyntaxException jSyntax){
            jSyntax.printStackTrace();
        }
        return stringList;
    }


    /**
     * Serializes the unit list as a JSON array of ProductUOM objects.
     */
    public static String uomListToJson(ArrayList<ProductUOM> stringList){
        Gson gson = new Gson();
        String jsonString = "";
        try {
            jsonString = gson.toJson(stringList);
        } catch(JsonSyntaxException jsonSyntax) {
        }
        return jsonString;
    }

    public static String getQueryString(String inputString){
        // The regex matches either a hyphen or a single backslash, and each match becomes a space
        // before the trim. Example: "AB-12" gives "AB 12".
        return "" + inputString.replaceAll("-|\\\\", " ").trim();
    }

    public static String getPartialSearchQueryString(String inputString){
        // Marks every word except the last as a prefix match by putting "*" after it. Example:
        // "red apple" gives "red* apple". Blank input gives an empty string.
        if(inputString.trim().isEmpty()) return "";
        return inputString.replaceAll(" ", "* ").trim();
    }

    public static String getURLEncodeString(String rawSearchString){
        // Escapes only &, + and #, as %26, %2b and %23; other characters, including spaces and %,
        // are left as they are. Example: "a&b+c" gives "a%26b%2bc".
        rawSearchString = rawSearchString.replaceAll("&", "%26").replaceAll("\\+", "%2b").replaceAll("#", "%23");
        return rawSearchString;
    }


    public static void actionBarSetup(Activity activity, boolean usePhoneAsynT){
        // When the flag is false, the action bar gets a dark gray background; when it is true,
        // nothing changes.
        if(!usePhoneAsynT) {
            activity.getActionBar().setBackgroundDrawable(
                    new ColorDrawable(activity.getResources().getColor(
                            R.color.colorDarkGray)));
        }
    }

    /**
     * Linear search that returns the index of the first line with the same doc id. An empty target
     * returns -1 without scanning.
     */
    public static int getMatchedOrderDetailIndex(String targetDocId, ArrayList<OrderDetail> arrayList){
        if(targetDocId.isEmpty()) return -1;
        for(int i=0; i<arrayList.size(); i++){
            OrderDetail orderDetail = arrayList.get(i);
            if(orderDetail.getDocid().equals(targetDocId)){
                return i;
            }
        }
        return -1;
    }

    /**
     * @param targetDocId  DocID of the order detail <not null>
     * @param orderDetailArr Shopping cart array list <not null>
     * @param orderDetailDb Order detail database <not null>
     * @param orderDetailRecyclerViewAdapter Order detail recycle view adapter <not null>
     */
    public static void updateAndRefreshShoppingList(String targetDocId, ArrayList<OrderDetail> orderDetailArr, OrderDetailDb orderDetailDb, OrderDetailRecyclerViewAdapter orderDetailRecyclerViewAdapter){
        int orderDetailIndex = getMatchedOrderDetailIndex(targetDocId, orderDetailArr);

        // there is no correspondent item in shopping cart arr. need to do nothing.
        if(orderDetailIndex==-1) return;

        // The database copy decides the outcome: a missing record means the line was removed, so
        // it leaves the list and the whole adapter refreshes; otherwise only the matching row is
        // replaced and refreshed.
        OrderDetail targetOrderDetail = orderDetailDb.getOrderDetailWithDocId(targetDocId);

        // remove the item from arr only and notify the Adapter
        if(targetOrderDetail==null){
            orderDetailArr.remove(orderDetailIndex);
            orderDetailRecyclerViewAdapter.notifyDataSetChanged();
        }
        // update the correspondent item in array
        else {
            // The reloaded record is marked as not needing a price sync before it replaces the
            // list entry.
            targetOrderDetail.setNeedSyncPrice(false);
            orderDetailArr.set(orderDetailIndex, targetOrderDetail);
            orderDetailRecyclerViewAdapter.notifyItemChanged(orderDetailIndex);
        }
    }


    /**
     * @param account  Account info <not null>
     * @param orderDetail Current information of order detail <not null>
     * @param compliResource Flag passed to the price lookup
     * @param productDb Product database <not null>
     * @param context Activity or application context <not null>
     */
    public static void offlineGetProductPricing(Account account, OrderDetail orderDetail, boolean compliResource, ProductDb productDb, Context context){
        // The price lookup is given the line's current quantity along with the line and account.
        final double quantity = orderDetail.getQuantity();

        ItemPrice updatedItemPrice = productDb.getPrice(account, orderDetail, quantity, compliResource,  context);

        // update parameters from result
        orderDetail.setPrice(updatedItemPrice.getPrice());
        orderDetail.setLinePrice(updatedItemPrice.getLinePrice());
        orderDetail.setLineDiscount(updatedItemPrice.getLineDiscount());
        orderDetail.setUnitPrice(updatedItemPrice.getUnitPrice());
        orderDetail.setPriceSource(updatedItemPrice.getPriceSource());
        orderDetail.setPriceCode(updatedItemPrice.getPriceCode());

        double availQty = productDb.getInventory(account.getCompany().trim(), account.getLocation().trim(), orderDetail.getItemNumber()).getOnhand(); // onhand quantity is used as the available quantity
        // On hand is counted in the unit of factor 1; the line's unit gets it divided by its factor,
        // as the server gives it: 48 at factor 0.25 is 192.
        if (orderDetail.getUomCnv() > 0) {
            availQty = availQty / orderDetail.getUomCnv();
        }
        // A zero or negative conversion factor leaves the on-hand quantity unscaled.
        orderDetail.setAvailability(availQty);
    }

    /**
     @param millisec current time in milli-second.
     */
    public static String getDisplayableTime(Long millisec) {
        // Shows an abbreviated English month, the day without padding, and a 12-hour time with an
        // AM or PM marker, in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa", Locale.US);
        return dateFormat.format(millisec);
    }


    /**
     @param time   time-stamp in string.
     @param altTime time-stamp in string.
     */
    public static String getLatestTime(String time, String altTime) {
        // Both inputs must use the pattern with a weekday name. The first time is returned only
        // when it is strictly later, so equal times return altTime. If either string fails to
        // parse, altTime is returned.
        String latestTime = time;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy hh:mm aaa", Locale.US);
            Date mainDate = sdf.parse(time);
            Date altDate = sdf.parse(altTime);

            if (mainDate.after(altDate)) {
                latestTime = time;
            } else {
                latestTime = altTime;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return altTime;
        }

        return latestTime;
    }



    public static void setDrawable(Context context, View view, int drawableId) {
        // View.setBackground only exists from API 16, so older versions use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(ContextCompat.getDrawable(context, drawableId));
        } else {
            view.setBackground(ContextCompat.getDrawable(context, drawableId));
        }
    }

    /**
     * Scales by the screen density, and the cast drops the fraction. Example: at density 2.0, 10.3
     * dp gives 20.6, which becomes 20 pixels.
     */
    public static int dpToPx(Context context, float dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps,
                context.getResources().getDisplayMetrics());
    }


    /**
     * Sets a fixed height for itemCount rows, for example 5 rows of 48 dp at density 2.0 give 480
     * pixels. The list must already have layout params, as it does once inflated into a parent.
     */
    public static void setupListViewHeight(Context context, ListView targetListView, int itemCount, float rowHeight){
        ViewGroup.LayoutParams params = targetListView.getLayoutParams();
        params.height = dpToPx(context, itemCount*rowHeight);
        targetListView.setLayoutParams(params);
    }


    /**
     * The email expression is anchored with ^ and $, so find() only succeeds when the whole value
     * matches. A null value, or a type with no expression, ends in a NullPointerException that is
     * caught and gives false.
     */
    public static boolean isValidField(String value, FieldType fieldType) {
        String expression;
        boolean isValid;
        try {
            expression = getFieldPattern(fieldType);
            CharSequence inputStr = value;
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(inputStr);
            isValid = matcher.find();
        } catch (NullPointerException e) {
            isValid = false;
        }
        return isValid;
    }

    public static String getFieldPattern(FieldType fieldType){
        String expression = null;
        if(fieldType == FieldType.Email) {
            expression = "^[a-zA-Z0-9_+&*-]+(?:\\." +
                    "[a-zA-Z0-9_+&*-]+)*@" +
                    "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                    "A-Z]{2,7}$";
        }
        return expression;
    }

    /**
     * Rescales quantities and availability by prevFactor / newFactor, and price and cost by
     * newFactor / prevFactor, so the line total stays the same. Example: quantity 2 with prev
     * factor 1 and new factor 0.25 becomes 8, and price 74.00 becomes 18.50. A zero factor yields
     * Infinity or NaN, as in double division.
     */
    public static void resolveOrderDetailUomChange(OrderDetail orderDetail, ProductUOM prevSelectedUOM, ProductUOM newSelectedUOM){
        // calculate previous Qty with ignorance of UOM
        double origQty = (orderDetail.getQuantity()*prevSelectedUOM.getCnvFactor()) /newSelectedUOM.getCnvFactor();
        double oriShipQty = (orderDetail.getShipQuantity()*prevSelectedUOM.getCnvFactor())/newSelectedUOM.getCnvFactor();
        double oriBoQty = (orderDetail.getBoQuantity()*prevSelectedUOM.getCnvFactor())/newSelectedUOM.getCnvFactor();
        double oriAvailability = (orderDetail.getAvailability()*prevSelectedUOM.getCnvFactor())/newSelectedUOM.getCnvFactor();
        double oriPrice = (orderDetail.getPrice()*newSelectedUOM.getCnvFactor())/prevSelectedUOM.getCnvFactor();
        double oriCost = (orderDetail.getCost()*newSelectedUOM.getCnvFactor())/prevSelectedUOM.getCnvFactor();
        Log.v(LOG_TAG, "orderDetail.getCost() = "+orderDetail.getCost()+" prevUom = "+prevSelectedUOM.getUom()+" prevUom.getCnvFactor() = "+prevSelectedUOM.getCnvFactor()
        +" currUom = "+newSelectedUOM.getUom()+" currUom.getCnvFactor() = "+newSelectedUOM.getCnvFactor());

        orderDetail.setQuantity(origQty);
        orderDetail.setShipQuantity(oriShipQty);
        orderDetail.setBoQuantity(oriBoQty);
        orderDetail.setAvailability(oriAvailability);
        orderDetail.setPrice(oriPrice); // store new UOM price
        orderDetail.setCost(oriCost); // store new UOM cost

        // Storing the new factor matters later: offlineGetProductPricing divides on-hand stock by
        // it.
        orderDetail.setUom(newSelectedUOM.getUom().trim());
        orderDetail.setUomCnv(newSelectedUOM.getCnvFactor());
    }


    /**
     * Pads to at least three digits: "7" gives "007", and "1234" stays "1234". Text that is not a
     * number makes Integer.parseInt throw NumberFormatException.
     */
    public static String getFormattedBackOrderNumber(String BoNum){
        int boInt = Integer.parseInt(BoNum);
        return String.format("%03d", boInt);
    }


    /**
     * Copies in 1 KB chunks; the destination is created or overwritten from the start. The nested
     * finally blocks close the output and then the input, even when a read or write throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }



    /**
     * Deletes depth-first, removing children before their directory, because File.delete does not
     * remove a directory that still has entries. Results of delete are not checked.
     */
    public static void deleteAllFiles(File node) {
        if(node.isDirectory()) {
            for(File childFile: node.listFiles()) {
                deleteAllFiles(childFile);
                Log.v(LOG_TAG, "pw000 file "+childFile.getPath()+" "+childFile.getName()+" deleted");
            }
        }
        node.delete();
    }


    /**
     * The name is matched case-insensitively: Master, Products and Inventory open the first
     * helper, Pricing and Sales History open the second, and any other name gives null. The result
     * is a writable database.
     */
    public static SQLiteDatabase getDataBaseHelper(Context context, String sourceDBName){
        if(sourceDBName.equalsIgnoreCase("Master") || sourceDBName.equalsIgnoreCase("Products") || sourceDBName.equalsIgnoreCase("Inventory")){
            MyDatabaseHelper database_helper = new MyDatabaseHelper(context);
            return  database_helper.getWritableDatabase();
        } else if(sourceDBName.equalsIgnoreCase("Pricing") || sourceDBName.equalsIgnoreCase("Sales History")){
            MyDatabaseHelper1 database_helper = new MyDatabaseHelper1(context);
            return  database_helper.getWritableDatabase();
        } else {
            return null;
        }
    }

    /**
     * Reads table names from sqlite_master in name order. An SQLException prints its trace and
     * returns whatever was collected before it; the cursor is closed in every case.
     */
    public static ArrayList<String> getAllTableNames(SQLiteDatabase db) {
        ArrayList<String> tableArr = new ArrayList<String>();
        String query = "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name ASC";
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if(c != null && c.moveToFirst()) {
                do {
                    String tableName = c.getString(c.getColumnIndexOrThrow("name"));
                    tableArr.add(tableName);

                } while (c.moveToNext());
            }
        } catch(SQLException se) {
            se.printStackTrace();
        } finally {
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }
        return tableArr;
    }

    /**
     * DatabaseUtils.queryNumEntries returns the table's row count.
     */
    public static long getTotalCount(SQLiteDatabase db, String tableName) {
        return DatabaseUtils.queryNumEntries(db, tableName);
    }

    /**
     * Returns the highest timeStamp value in the table, or an empty string when the table is empty
     * or the query fails, for example when the column is missing. The order is by column value;
     * for strings from getCurrentTime with the same offset, text order matches time order because
     * the fields have fixed widths and run from year down to milliseconds.
     */
    public static String getLastTimeStamp(SQLiteDatabase db, String tableName) {
        String timeStamp = "";
        String query = "SELECT timeStamp FROM " + tableName + " ORDER BY timeStamp DESC LIMIT 1";
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if(c != null && c.moveToFirst()) {
                timeStamp = c.getString(c.getColumnIndexOrThrow("timeStamp"));
            }
        } catch(SQLException se) {
            se.printStackTrace();
        } finally {
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }
        return timeStamp;
    }

    public static boolean isInputAmtValid(String inputStr) {
        // Accepts 1 to 6 digits, optionally followed by a point and up to 4 decimals. Example:
        // "123456.1234" and "12." pass, while "1234567" and ".5" fail.
        final String astPattern = "^\\d{1,6}(\\.\\d{0,4})?$";
        Pattern pattern = Pattern.compile(astPattern);
        Matcher matAmt = pattern.matcher(inputStr);
        return matAmt.find();
    }

    /**
     * Goes back dayAgo calendar days from now, with Calendar handling month and year boundaries.
     * The pattern matches getCurrentTime, so the result can be compared with stored stamps. A
     * negative dayAgo gives a future time.
     */
    public static String getHistoryTimeStamp(int dayAgo) {
        Date currentTime = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(currentTime);
        calendar.add(Calendar.DATE, -dayAgo);
        String timeStamp = new SimpleDateFormat("yyyyMMdd.HH:mm:ss.SSSZ", Locale.US).format(calendar.getTime());
        return timeStamp;
    }

    /**
     * Copies both the ship-to fields and the override address fields, so the receiver can use
     * either.
     */
    public static ShipToAddress getShipToAddress(Account account) {
        ShipToAddress shipToAddress = new ShipToAddress();
        shipToAddress.setSname(account.getSname());
        shipToAddress.setSaddress1(account.getSaddress1());
        shipToAddress.setSaddress2(account.getSaddress2());
        shipToAddress.setSaddress3(account.getSaddress3());
        shipToAddress.setScity(account.getScity());
        shipToAddress.setSstate(account.getSstate());
        shipToAddress.setSzip(account.getSzip());
        shipToAddress.setScountry(account.getScountry());
        shipToAddress.setOverrideName(account.getOverrideName());
        shipToAddress.setOverrideAddr1(account.getOverrideAddr1());
        shipToAddress.setOverrideAddr2(account.getOverrideAddr2());
        shipToAddress.setOverrideAddr3(account.getOverrideAddr3());
        shipToAddress.setOverrideCity(account.getOverrideCity());
        shipToAddress.setOverrideState(account.getOverrideState());
        shipToAddress.setOverrideZipcode(account.getOverrideZipcode());
        shipToAddress.setOverrideCountry(account.getOverrideCountry());

        return shipToAddress;
    }

    /**
     * Blocking HTTP is used throughout, so this must run off the main thread. For the stored
     * account's unsynced lines, it first makes sure a cart header exists and has a reference id,
     * creating and syncing the header if needed. Each line is then priced, unless its price is
     * overridden or its quantity is zero, and sent one at a time. With no unsynced lines, it only
     * logs.
     */
    public static void bulkDetailSync(Context context) {
        Log.v(LOG_TAG, "bulkDetailSync");
        MyPreferences myPre = new MyPreferences(context);
        OrderDetailDb orderDetailDb = new OrderDetailDb(context);
        orderDetailDb.open();
        ShoppingCartHeaderDb shoppingCartHeaderDb = new ShoppingCartHeaderDb(context);
        shoppingCartHeaderDb.open();
        List<String> orderDetailList = orderDetailDb.getUnsyncedOrderDetailDocIds(
                myPre.getAccount().getCompany(),
                myPre.getAccount().getCustomer(),
                myPre.getAccount().getShipto()
        );
        if (orderDetailList.size() > 0) {
            Log.v(LOG_TAG, "bulkDetailSync found " + orderDetailList.size());

            // For first item in cart, check if cart exists. If not, create one
            String cartReferenceId = shoppingCartHeaderDb.checkShoppingCartHeader(
                    myPre.getAccount().getCompany(),
                    myPre.getAccount().getCustomer(),
                    myPre.getAccount().getShipto(),
                    myPre.getUserId()
            );
            // "nil" means no header is stored; the new header is saved, and the id is cleared so
            // the next step syncs it.
            if (cartReferenceId.equalsIgnoreCase("nil")) {
                ShoppingCartHeader newShoppingCartHeader = prepareShoppingCartHeader(myPre.getAccount(), myPre);
                shoppingCartHeaderDb.submitShoppingCartHeader(newShoppingCartHeader);
                cartReferenceId = "";
            }
            if (cartReferenceId.isEmpty()) {
                // bulkSyncOrderHeader returns the server's reference id, or an empty string on any
                // failure.
                cartReferenceId = bulkSyncOrderHeader(context);
            }

            Log.v(LOG_TAG, "bulkDetailSync");
            // Lines are sent only when a reference id came back or the stored header check now
            // yields a non-empty value.
            if (!cartReferenceId.isEmpty() || !shoppingCartHeaderDb.checkShoppingCartHeader(myPre.getAccount().getCompany(),
                    myPre.getAccount().getCustomer(),
                    myPre.getAccount().getShipto(),
                    myPre.getUserId()).isEmpty()) {
                Log.v(LOG_TAG, "bulkDetailSync");
                for (String orderDetailDocid : orderDetailList) {
                    OrderDetail orderDetail = orderDetailDb.getOrderDetailWithDocId(orderDetailDocid);
                    orderDetail.setS2kRefernceId(cartReferenceId);
                    if (!orderDetail.getOverridePriceFlag() && orderDetail.getQuantity()!=0) {
                        // price the item first, then sync the updated record
                        if (bulkSyncGetProductPricingRequest(context, orderDetail)) {
                            // The line is read again after pricing so that the sync sends the
                            // price that the pricing request wrote. If pricing returns false, the
                            // line is not sent in this pass.
                            bulkSyncOrderDetail(context, orderDetailDb.getOrderDetailWithDocId(orderDetailDocid));
                        }
                    } else {
                        bulkSyncOrderDetail(context, orderDetail);
                    }
                }
            }
        } else {
            Log.v(LOG_TAG, "bulkDetailSync found 0");
        }
        shoppingCartHeaderDb.close();
        orderDetailDb.close();
    }

    /**
     * Sends the stored header as JSON in a query parameter of a blocking GET to the service's
     * SyncOrderHeader endpoint. On success, it reads "headerList" from the reply, saves the
     * returned reference id locally and returns it. A failed status, an unreadable reply or an IO
     * error returns an empty string. The header database is closed on each return path.
     */
    public static String bulkSyncOrderHeader(Context context) {
        Log.v(LOG_TAG, "bulkSyncOrderHeader");
        MyPreferences myPre = new MyPreferences(context);
        ShoppingCartHeaderDb shoppingCartHeaderDb = new ShoppingCartHeaderDb(context);
        shoppingCartHeaderDb.open();

        Gson headerGSon = new Gson();
        ShoppingCartHeader shoppingCartHeader = shoppingCartHeaderDb.getShoppingCartHeader(
                myPre.getAccount().getCompany(),
                myPre.getAccount().getCustomer(),
                myPre.getAccount().getShipto(),
                myPre.getUserId()
        );
        String headerJson = headerGSon.toJson(shoppingCartHeader);

        String sURL = myPre.getServiceUrl();
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(sURL+"/SyncOrderHeader").newBuilder();
        urlBuilder.addQueryParameter("sessionId", myPre.getSessionId());
        urlBuilder.addQueryParameter("company", myPre.getAccount().getCompany());
        urlBuilder.addQueryParameter("orderHeaderData", headerJson);
        String getUrl = urlBuilder.build().toString();
        // keep the session id out of the log
        String logUrl = urlBuilder.build().newBuilder().removeAllQueryParameters("sessionId").build().toString();
        Log.v(LOG_TAG, "bulkSyncOrderHeader Request URL "+logUrl);
        Request request = new Request.Builder().url(getUrl).build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()){
                String res = response.body().string();
                Log.v(LOG_TAG,"SyncOrderHeader response " + res);
                try {
                    JSONObject JSONresponse = new JSONObject(res);
                    // The "headerList" value is itself JSON text, which Gson parses into a header.
                    ShoppingCartHeader header = headerGSon.fromJson(JSONresponse.getString("headerList"), ShoppingCartHeader.class);
                    shoppingCartHeaderDb.updateS2kReferenceId(header);
                    shoppingCartHeaderDb.close();
                    return header.getS2kReferenceId();
                } catch (JSONException err){
                    err.printStackTrace();
                    shoppingCartHeaderDb.close();
                    return "";
                }
            }
            else {
                response.close();
                shoppingCartHeaderDb.close();
                return "";
            }
        }
        catch (IOException err) {
            err.printStackTrace();
            shoppingCartHeaderDb.close();
            return "";
        }
    }

    /**
     * Asks the server to price one line through a blocking GET. Any successful HTTP status returns
     * true, even when the body cannot be read or the server's success flag is false; only a failed
     * status or an IO error returns false. When product info comes back and matches a stored line,
     * that line's availability and standard weight are updated, and its price too unless the
     * returned line is overridden.
     */
    public static boolean bulkSyncGetProductPricingRequest(Context context, OrderDetail orderDetail) {
        Log.v(LOG_TAG, "bulkSyncGetProductPricingRequest");
        MyPreferences myPre = new MyPreferences(context);
        OrderDetailDb orderDetailDb = new OrderDetailDb(context);
        orderDetailDb.open();
        List<ShoppingCartDetail> cartDetailList = new ArrayList<ShoppingCartDetail>();
        cartDetailList.add(mappingOrderDetailToShoppingCartDetail(context, orderDetail));
        Gson cartDetailGSon = new Gson();
        cartDetailGSon.toJson(cartDetailList,
                new TypeToken<List<ShoppingCartDetail>>() {
                }.getType());
        String sURL = myPre.getServiceUrl();
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(sURL + "/GetProductPricing").newBuilder();
        urlBuilder.addQueryParameter("sessionId", myPre.getSessionId());
        urlBuilder.addQueryParameter("company", myPre.getAccount().getCompany());
        urlBuilder.addQueryParameter("customerId", myPre.getAccount().getCustomer());
        urlBuilder.addQueryParameter("shiptoId", myPre.getAccount().getShipto());
        urlBuilder.addQueryParameter("location", myPre.getAccount().getLocation());
        urlBuilder.addQueryParameter("quantity", String.valueOf(orderDetail.getQuantity()));
        urlBuilder.addQueryParameter("itemNumber", orderDetail.getItemNumber());
        urlBuilder.addQueryParameter("uom", orderDetail.getUom());
        urlBuilder.addQueryParameter("desc1", orderDetail.getDesc1());
        urlBuilder.addQueryParameter("desc2", orderDetail.getDesc2());
        urlBuilder.addQueryParameter("docId", orderDetail.getDocid());
        urlBuilder.addQueryParameter("validateSku", "");
        String getUrl = urlBuilder.build().toString();
        // keep the session id out of the log
        String logUrl = urlBuilder.build().newBuilder().removeAllQueryParameters("sessionId").build().toString();

        Log.v(LOG_TAG, "bulkSyncGetProductPricing Request URL " + logUrl);
        Request request = new Request.Builder().url(getUrl).build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                Log.v(LOG_TAG, "syncPrice response success");
                try {
                    String reponse = response.body().string();
                    Log.v(LOG_TAG, "onlinePriceSync reponse" + reponse);
                    JSONObject jsonObject = new JSONObject(reponse);
                    if (jsonObject.getBoolean("success")) {
                        if (!jsonObject.isNull("errorInfo")) {
                            Type errorListType = new TypeToken<ErrorMessage>() {
                            }.getType();
                            cartDetailGSon.fromJson(jsonObject.getString("errorInfo"), errorListType);
                        } else if (!jsonObject.isNull("productInfo")){
                            String javaProductInfo = jsonObject.getString("productInfo");
                            OrderDetail detail = cartDetailGSon.fromJson(javaProductInfo, OrderDetail.class);
                            // The standard weight and its unit come from the returned
                            // weight-conversion fields.
                            detail.setStdWeight(detail.getForWeightItemConv()); // set std weight
                            detail.setStdUom(detail.getForWeightItemUOM()); // set std weight UOM
                            Log.v(LOG_TAG, "productInfoJson = " + javaProductInfo);
                            InvalidItemDb invalidItemDb = new InvalidItemDb(context);
                            invalidItemDb.open();
                            // The stored line is found from the returned product's item fields,
                            // not from the doc id sent in the request.
                            String docId = orderDetailDb.getItemDocid(detail);
                            Log.d(LOG_TAG, "GET DOCID FROM PRODUCTINFO DOCID = " + docId);
                            if (!docId.isEmpty()) {
                                orderDetailDb.updateAvailQty(detail.getAvailability(), docId);
                                orderDetailDb.updateStdWt(detail, docId);
                                if (!detail.getOverridePriceFlag())
                                    orderDetailDb.updatePrice(detail, docId);
                            }
                            invalidItemDb.close();
                        }
                    }
                } catch (IOException ioErr) {
                    ioErr.printStackTrace();
                } catch (JSONException jsonErr){
                    jsonErr.printStackTrace();
                }
                orderDetailDb.close();
                return true;
            } else {
                Log.v(LOG_TAG, "syncPrice response failure");
                response.close();
                orderDetailDb.close();
                return false;
            }
        } catch (IOException err) {
            err.printStackTrace();
            orderDetailDb.close();
            return false;
        }
    }

    /**
     * Sends one line as a one-element JSON list in a blocking GET to the SyncOrderDetail endpoint.
     * For each line in the reply's "detailList", the stored line with the same doc id gets the
     * returned line number, status and sync id. Failures are only logged, and nothing is returned.
     */
    public static void bulkSyncOrderDetail(Context context, OrderDetail orderDetail){
        Log.v(LOG_TAG, "bulkSyncOrderDetail");
        MyPreferences myPre = new MyPreferences(context);
        OrderDetailDb orderDetailDb = new OrderDetailDb(context);
        orderDetailDb.open();

        List<ShoppingCartDetail> cartDetailList = new ArrayList<ShoppingCartDetail>();
        cartDetailList.add(mappingOrderDetailToShoppingCartDetail(context, orderDetail));
        Gson cartDetailGSon = new Gson();
        String OrderDetailJson = cartDetailGSon.toJson(cartDetailList,
                new TypeToken<List<ShoppingCartDetail>>(){}.getType());

        String sURL = myPre.getServiceUrl();
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(sURL+"/SyncOrderDetail").newBuilder();
        urlBuilder.addQueryParameter("sessionId", myPre.getSessionId());
        urlBuilder.addQueryParameter("company", myPre.getAccount().getCompany());
        urlBuilder.addQueryParameter("orderDetailData", OrderDetailJson);
        String getUrl = urlBuilder.build().toString();
        // keep the session id out of the log
        String logUrl = urlBuilder.build().newBuilder().removeAllQueryParameters("sessionId").build().toString();
        Log.v(LOG_TAG, "bulkSyncOrderDetail Request URL " + logUrl);
        Request request = new Request.Builder().url(getUrl).build();

        try {
            Response response = client.newCall(request).execute();
            if(response.isSuccessful()) {
                Log.v(LOG_TAG, "SYNC ORDER DETAIL RECEIVED AT YOUR PRODUCT");
                String res = response.body().string();
                Log.v(LOG_TAG, res);
                try{
                    JSONObject JSONresponse = new JSONObject(res);
                    Type detailListType = new TypeToken<ArrayList<OrderDetail>>(){}.getType();
                    ArrayList<OrderDetail> detailList = cartDetailGSon.fromJson(JSONresponse.getString("detailList"), detailListType);
                    for (OrderDetail listItem : detailList) {
                        // Results are matched to stored lines by doc id, so lines returned without
                        // a stored doc id update nothing.
                        orderDetailDb.updateLineNoAndStatus(listItem.getLineNo(), listItem.getDocid(), listItem.getSyncId());
                    }
                    orderDetailDb.close();
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            } else {
                Log.v("Failure","");
                response.close();
            }
        } catch (IOException err) {
            err.printStackTrace();
        }
        orderDetailDb.close();
    }

    public static void startWriteSyncHistoryService(String requestURL, String sessionId,
                                                    int quantity,
                                                    boolean success,
                                                    Context context) {
    }
}
