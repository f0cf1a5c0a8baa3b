/*
 * Searches customers through paged "GetCustomerList" requests to MyWebService and lists the
 * results. The user can then pick one and make it the current account in MyPreferences. Replies
 * arrive as broadcasts to MyRequestReceiver. A fresh search replaces the list, and reaching the
 * bottom of the list appends the next page. When a reply cannot be parsed as JSON and offline use
 * is allowed, the list falls back to Account rows stored in AccountDb. Picking a web customer
 * sends a "SyncSingleAccount" request and saves the first account that comes back. Picking a
 * stored account saves it directly.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.Customer;
import com.talrorel.mobileFoodPOS.Object.WebServiceParam;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.AccountDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener,AdapterView.OnItemClickListener {
    private MyRequestReceiver myReceiver;
    private AccountDb myAccountDb;
    /**
     * Filled in onResume from a string resource; it is the broadcast action the receiver listens
     * for.
     */
    private String PROCESS_RESPONSE ="";
    /**
     * True while a search request is outstanding; the scroll listener checks it so that only one
     * next-page request is in flight at a time.
     */
    private boolean waitForResponse = false;

    private MyPreferences myPre;
    // UI reference
    private TextView statusMsg;
    private SearchView searchView;
    private ListView listView;

    /**
     * True only for next-page requests; the receiver uses it to decide between appending and
     * replacing the list.
     */
    private boolean isSearchByScroll = false;
    /**
     * Updated from "totalCount" and "totalHits" in each reply; more pages are requested only while
     * the count is below the hits, e.g. 5 against 12 lets a scroll ask for page 2.
     */
    private int totalProductCount = 0;
    private int totalProductHits = 0;
    /**
     * Page size, sent as a string extra with every request.
     */
    private String ROWS = "5";
    /**
     * One-based page number; reset to 1 for every fresh search.
     */
    private int pageNo = 1;
    private MyArrayAdapter madapter;
    /**
     * Holds every customer page loaded for the current search; the customer adapter is built on
     * this same list object.
     */
    ArrayList<Customer> finalCustomerList = new ArrayList<Customer>();
    private MyArrayAdapter arrayAdapter;
    /**
     * Read once in onCreate; its customer id goes into every search request.
     */
    private Account myAccount = null;
    private MyAccountArrayAdapter accountArrayAdapter;
    /**
     * True while the list shows stored Account rows instead of Customer rows; onItemClick uses it
     * to choose the cast and the action.
     */
    private boolean loadFromAccountDbFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_search);

        myPre = new MyPreferences(this);
        myAccount = myPre.getAccount();
        openDatabases();
        viewSetup();
        // Needs listView, so it must run after viewSetup.
        infiniteScrollView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The receiver is registered in onResume, so each return to the screen re-registers it and
        // reruns the search from page 1.
        PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);

        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        myReceiver = new MyRequestReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, filter);
        }

        pageNo = 1;
        isSearchByScroll = false;
        sendGetCustomerListRequest();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so replies that arrive while the screen is paused are not handled.
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onDestroy() {
        closeDatabases();
        super.onDestroy();
    }
    private void openDatabases(){
        myAccountDb = new AccountDb(this);
        myAccountDb.open();
    }

    private void closeDatabases(){
        if(myAccountDb!=null){
            myAccountDb.close();
        }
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
        searchView = (SearchView) findViewById(R.id.searchView);
        listView = (ListView) findViewById(R.id.listView);
        statusMsg = (TextView) findViewById(R.id.statusMsg);
        searchView.setOnQueryTextListener(this);
        listView.setOnItemClickListener(this);
    }

    private void sendGetCustomerListRequest(){
        // The query is trimmed, and an empty query is sent as an empty string.
        String queryString = searchView.getQuery().toString().trim();
        Intent intent = new Intent(this,MyWebService.class);
        intent.putExtra("requestType", "GetCustomerList");
        // The service URL comes from a string resource here, while the item click path uses
        // myPre.getServiceUrl().
        intent.putExtra("requestURL", getResources().getString(R.string.serviceURL));
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("queryString", queryString);
        // Sends the current account's trimmed customer id, or an empty string when there is no
        // account or its customer is blank.
        if(myAccount !=null && !myAccount.getCustomer().isEmpty()) {
            intent.putExtra("customerId", myAccount.getCustomer().trim());
        }else{
            intent.putExtra("customerId", "");
        }
        intent.putExtra("page", Integer.toString(pageNo));
        intent.putExtra("rows", ROWS);
        startService(intent);
        statusMsg.setText("Searching, please wait...");
        statusMsg.setTextColor(getResources().getColor(R.color.lightBlue));
        waitForResponse = true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        pageNo = 1;
        isSearchByScroll = false;
        sendGetCustomerListRequest();
        // Returning false lets SearchView also apply its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone does not search; only clearing the query reloads page 1, and submit handles
        // everything else.
        if (searchView.getQuery().toString().trim().isEmpty()) {
            pageNo = 1;
            isSearchByScroll = false;
            sendGetCustomerListRequest();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item type follows the flag: Account when stored rows are shown, Customer
        // otherwise.
        if (loadFromAccountDbFlag) {
            final Account account = (Account) parent.getItemAtPosition(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to change account to " + account.getCname() + " ?");
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A stored account is saved as the current account without any server call.
                    myPre.setAccount(account);
                    finish();
                }
            });

            builder.create().show();
        }else {
            final Customer c = (Customer) parent.getItemAtPosition(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to change account to " + c.getName() + " ?");
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Builds the sync request from the chosen customer's company, customer and
                    // ship-to; the receiver's "SyncSingleAccount" branch saves the returned
                    // account and closes the screen.
                    String serviceURL = myPre.getServiceUrl();
                    String sessionId = myPre.getSessionId();
                    WebServiceParam param = new WebServiceParam();
                    param.setServiceURL(serviceURL);
                    param.setSessionId(sessionId);
                    param.setCompany(c.getCompany());
                    param.setCustomer(c.getCustomer());
                    param.setShipTo(c.getShipTo());
                    S2kUtility.sendSyncSingleAccountRequest(param, AccountSearchActivity.this);
                }
            });

            builder.create().show();
        }
    }

    /**
     * A new adapter is created on each call; it holds the given list itself, so rows added to that
     * list later appear after notifyDataSetChanged.
     */
    private void displayCustomerList(ArrayList<Customer> dataList){
        arrayAdapter = new MyArrayAdapter(this,R.layout.account_row,dataList);
        listView.setAdapter(arrayAdapter);
    }
    private void displayAccountList(ArrayList<Account> dataList){
        accountArrayAdapter = new MyAccountArrayAdapter(this,R.layout.account_row,dataList);
        listView.setAdapter(accountArrayAdapter);
    }

    /**
     * Renders Customer rows into account_row, reusing a recycled row view when the list passes one
     * in.
     */
    public class MyArrayAdapter extends ArrayAdapter<Customer> {
        private ArrayList<Customer> dataList;
        public MyArrayAdapter(Context context, int resource, ArrayList<Customer> objects) {
            super(context, resource, objects);
            dataList = objects;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.account_row, parent, false);
            }
            Customer c = dataList.get(position);
            if (v != null) {
                TextView accountName = (TextView) v.findViewById(R.id.accountName);
                TextView addr1 = (TextView) v.findViewById(R.id.addr1);
                TextView addr2 = (TextView) v.findViewById(R.id.addr2);
                TextView addr3 = (TextView) v.findViewById(R.id.addr3);
                TextView phone = (TextView) v.findViewById(R.id.phone);
                TextView accountId = (TextView) v.findViewById(R.id.accountId);
                accountName.setText(c.getName());
                addr1.setText(c.getAddress1());

                //address 2
                String address2 = c.getAddress2().trim();
               // A non-blank address3 is joined into the second line: "A" and "B" become "A B",
               // and an empty address2 gives "B" alone.
               if(!c.getAddress3().trim().isEmpty()) {
                   if (address2.isEmpty()) {
                       address2 = c.getAddress3().trim();
                   } else {
                       address2 = address2 + " " + c.getAddress3().trim();
                   }
               }
                addr2.setText(address2);

                //address 3
                addr3.setText(c.getCity().trim()+", "+c.getState().trim()+" "+c.getZip());

                //phone
                phone.setText("Phone " +c.getPhone());

                //Account #
                String accountNum = c.getCustomer().trim();
                // A non-blank ship-to is appended after " - ", so customer "100" with ship-to "2"
                // shows "100 - 2".
                if(!c.getShipTo().trim().isEmpty()){
                    accountNum = accountNum+" - "+c.getShipTo();
                }
                accountId.setText(accountNum);
                //Set background color
                if (position % 2 == 0) {
                    // Alternate rows are tinted: even positions get a light tint and odd positions
                    // are white.
                    v.setBackgroundColor(Color.rgb(247, 248, 253));
                } else {
                    v.setBackgroundColor(Color.rgb(255, 255, 255));
                }

            }
            return v;
        }
    }
    /**
     * Renders stored Account rows with the same layout and rules as MyArrayAdapter, except that
     * the third line also ends with the country.
     */
    public class MyAccountArrayAdapter extends ArrayAdapter<Account> {
        private ArrayList<Account> dataList;
        public MyAccountArrayAdapter(Context context, int resource, ArrayList<Account> objects) {
            super(context, resource, objects);
            dataList = objects;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.account_row, parent, false);
            }
            Account a = dataList.get(position);

            if (v != null) {
                TextView accountName = (TextView) v.findViewById(R.id.accountName);
                TextView addr1 = (TextView) v.findViewById(R.id.addr1);
                TextView addr2 = (TextView) v.findViewById(R.id.addr2);
                TextView addr3 = (TextView) v.findViewById(R.id.addr3);
                TextView phone = (TextView) v.findViewById(R.id.phone);
                TextView accountId = (TextView) v.findViewById(R.id.accountId);
                accountName.setText(a.getCname());
                addr1.setText(a.getCaddress1());

                //address 2
                String address2 = a.getCaddress2().trim();
                if(!a.getCaddress3().trim().isEmpty()) {
                    if (address2.isEmpty()) {
                        address2 = a.getCaddress3().trim();
                    } else {
                        address2 = address2 + " " + a.getCaddress3().trim();
                    }
                }
                addr2.setText(address2);

                //address 3
                addr3.setText(a.getCcity().trim()+", "+a.getCstate().trim()+" "+a.getCzip()+" "+a.getCcountry());

                //phone
                phone.setText("Phone " + a.getPhone());

                //Account #
                String accountNum = a.getCustomer().trim();
                if(!a.getShipto().trim().isEmpty()){
                    accountNum = accountNum+" - "+a.getShipto();
                }
                accountId.setText(accountNum);
                //Set background color
                if (position % 2 == 0) {
                    v.setBackgroundColor(Color.rgb(247, 248, 253));
                } else {
                    v.setBackgroundColor(Color.rgb(255, 255, 255));
                }

            }
            return v;
        }
    }
    public class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
            // Cleared before parsing, so a reply that fails still lets scrolling request pages
            // again.
            waitForResponse = false;
            Gson gson = new Gson();
            try {
                // Any parse failure, including a missing "totalCount", "totalHits" or list key,
                // goes to the catch branch.
                JSONObject jsonObject = new JSONObject(response);
                if(requestType.equalsIgnoreCase("GetCustomerList")) {
                    int totalCount = jsonObject.getInt("totalCount");
                    totalProductCount = totalCount;
                    int totalHits = jsonObject.getInt("totalHits");
                    totalProductHits = totalHits;
                    statusMsg.setTextColor(getResources().getColor(R.color.darkGreen));
                    // Equal figures mean everything matched is listed; e.g. totalCount 5 and
                    // totalHits 12 show "Displaying 5 of 12 Customer(s)", and a count of 0 turns
                    // the message red.
                    if (totalCount == totalHits) {
                        statusMsg.setText(" Found " + totalCount + " Customer(s)");
                        if(totalCount ==0){
                            statusMsg.setTextColor(getResources().getColor(R.color.red));
                        }
                    } else {
                        statusMsg.setText("Displaying " + totalCount + " of " + totalHits + " Customer(s)");
                    }
                    Type type = new TypeToken<ArrayList<Customer>>() {
                    }.getType();
                    ArrayList<Customer> cList = gson.fromJson(jsonObject.getString("customerList"), type);
                    // The customer adapter was built on finalCustomerList itself, so a scroll page
                    // added to it shows after notifyDataSetChanged; while stored accounts are shown,
                    // the customer list is put back. A fresh search, or an empty list, replaces the
                    // list and the adapter.
                    if(!finalCustomerList.isEmpty() && isSearchByScroll){
                        finalCustomerList.addAll(cList);
                        if(loadFromAccountDbFlag){
                            displayCustomerList(finalCustomerList);
                        }else {
                            arrayAdapter.notifyDataSetChanged();
                        }
                    }else{
                        finalCustomerList = cList;
                        displayCustomerList(finalCustomerList);
                    }
                    // After any customer reply the list holds Customer rows again, so item clicks
                    // go through the sync path.
                    loadFromAccountDbFlag = false;
                }else if(requestType.equalsIgnoreCase("SyncSingleAccount")){
                    Type type = new TypeToken<ArrayList<Account>>() {
                    }.getType();
                    ArrayList<Account> aList = gson.fromJson(jsonObject.getString("accountsList"), type);
                    // An empty account list leaves the screen open with nothing saved.
                    if(aList.size()>0){
                        Account account = aList.get(0);
                        myPre.setAccount(account);
                        finish();
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
                // Undoes the page increment of a failed next-page request, e.g. a failed page 3
                // sets pageNo back to 2 so the next scroll asks for page 3 again.
                if("GetCustomerList".equalsIgnoreCase(requestType) && isSearchByScroll && pageNo > 1){
                    pageNo = pageNo - 1;
                }
                //Check if offline is allowed
                if(myPre.getAppPreference().getAllowOffline() && !myPre.getSyncAccountsServerDate().equalsIgnoreCase("0")){
                    loadFromAccountDbFlag = true;
                    getCustomerListFromAccountDb();
                }else {
                    // The message depends on whether S2kUtility reports a network as available.
                    if (S2kUtility.isNetworkAvailable(AccountSearchActivity.this)) {
                        statusMsg.setText("Search failed, try again later");
                    } else {
                        statusMsg.setText("Please check your internet connection");
                    }
                    statusMsg.setTextColor(getResources().getColor(R.color.red));
                }
            }

        }
    }
    private void infiniteScrollView(){
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Check if the last view is visible
                if (!waitForResponse){
                    // canScrollVertically(1) is false once the list cannot move further down,
                    // which means the last row is reached.
                    if (!listView.canScrollVertically(1)) {
                        Log.v("Scroll", " done");
                        //  go to next Page
                        if(totalProductCount < totalProductHits){
                            pageNo = pageNo + 1;
                            isSearchByScroll = true;
                            sendGetCustomerListRequest();
                            waitForResponse = true;
                            // Hides the keyboard so it does not cover the rows being loaded.
                            hideKeyboard(getApplicationContext(), view);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    /**
     * Hides the soft keyboard for the window the view is attached to; a null view or a view
     * without a window token is skipped.
     */
    public static void hideKeyboard(Context context, View view) {
        try {
            if(view !=null) {
                // A view that is not attached to a window has no token, so there is nothing to
                // hide from.
                if(view.getWindowToken()!=null) {

                    IBinder binder = view.getWindowToken();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(binder, 0);
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    private void getCustomerListFromAccountDb(){
        // Matches stored accounts against the company in preferences and the current query text,
        // so the offline list follows the same search.
        ArrayList<Account> accountList = myAccountDb.getAccountList(myPre.getCompany(), searchView.getQuery().toString().trim());
        statusMsg.setText(" Found " + accountList.size() + " Customer(s)");
        statusMsg.setTextColor(getResources().getColor(R.color.darkGreen));
        displayAccountList(accountList);
    }
}
