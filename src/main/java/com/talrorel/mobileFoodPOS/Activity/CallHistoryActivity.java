/*
 * Shows the call history of one contact or account: a header comes from the local contact database
 * or the stored account, and the list comes from a web-service reply. onCreate reads the company,
 * access id and contact sequence from the intent extras, opens ContactDb and registers a receiver
 * for the service-response action. onResume asks MyWebService for SyncActivities and sends
 * contacts, unless an earlier request is still pending. The receiver clears the pending flag,
 * parses the JSON reply and rebuilds the list adapter. Tapping a row opens the detail screen with
 * the entry as JSON, the menu opens the edit screen, and onDestroy closes the database and
 * unregisters the receiver.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.CallHistory;
import com.talrorel.mobileFoodPOS.Object.Contact;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.ContactDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallHistoryActivity extends BaseActivity {
    private static final String LOG_TAG = "CallHistory";
    private MyRequestReceiver receiver;
    /**
     * The broadcast action string, loaded from resources in onCreate before the receiver is
     * registered.
     */
    private String PROCESS_RESPONSE = "";
    private TextView accountName;
    private TextView address1;
    private ListView callHistoryListView;
    private MyPreferences myPreferences;
    /**
     * Set to true after a sync request is started and cleared by any received broadcast; while
     * true, onResume sends nothing and row taps are ignored.
     */
    private boolean waitForResponse=false;
    /**
     * Replaced as a whole by each successful reply, after which a new adapter is built over it.
     */
    private ArrayList<CallHistory> callHistoryList = new ArrayList<CallHistory>();
    private ContactDb myContactDb;
    private String company;
    private String accessId;
    private String contactSeq;
    private Contact contact;
    /**
     * Request codes passed to startActivityForResult to tell the detail screen and the edit screen
     * apart.
     */
    private static final int CALL_HISTORY_DETAIL = 1;
    private static final int CALL_HISTORY_EDIT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_history);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        myPreferences = new MyPreferences(this);
        openDatabases();

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras because getExtras is dereferenced; a missing key becomes an
        // empty string.
        company = extras.getString("company", "");
        accessId = extras.getString("accessId", "");
        contactSeq = extras.getString("contactSeq", "");
        // The contact is looked up only when all three keys are non-empty; otherwise contact stays
        // null and the header shows the stored account instead.
        if( !(company.isEmpty() || accessId.isEmpty() ||contactSeq.isEmpty()) ){
            contact = myContactDb.getContact(company, accessId, contactSeq);
        }

        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyRequestReceiver();
        // Registered here and unregistered in onDestroy, so replies that arrive while the detail
        // or edit screen is on top still reach this activity and clear waitForResponse.
        registerReceiver(receiver, filter);

        viewSetup();
        displayHeadView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from the detail or edit screen triggers a
        // fresh sync, unless a reply is still outstanding.
        if(!waitForResponse) {
            sendSyncCallHistoryRequest(company, accessId, contactSeq);
            S2kUtility.sendContacts(this, myPreferences.getServiceUrl(), myPreferences.getSessionId(), accessId, company);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabases();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.call_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.newCall) {
            Intent intent = new Intent(this, CallHistoryEditActivity.class);
            Bundle bundle = new Bundle();
            // company must be numeric text here; the empty default from onCreate makes
            // Integer.valueOf throw NumberFormatException, and the access id is passed under the
            // key accessKey rather than accessId.
            bundle.putInt("company", Integer.valueOf(company));
            bundle.putString("accessKey", accessId);
            bundle.putString("contactSeq", contactSeq);
            intent.putExtras(bundle);
            startActivityForResult(intent, CALL_HISTORY_EDIT);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openDatabases() {
        myContactDb = new ContactDb(getBaseContext());
        myContactDb.open();
    }

    private void closeDatabases() {
        if( myContactDb!=null){
            myContactDb.close();
        }
    }

    private void viewSetup() {
        accountName = (TextView) findViewById(R.id.accountName);
        address1 = (TextView) findViewById(R.id.addr1);
        callHistoryListView = (ListView)findViewById(R.id.callHistoryList);

        accountName.setTextColor(Color.BLACK);
        callHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!waitForResponse) {
                    // The adapter item is the CallHistory that MyArrayAdapter holds at that
                    // position.
                    CallHistory callHistory = (CallHistory) parent.getItemAtPosition(position);
                    gotoCallHistoryDetail(callHistory);
                }
            }
        });
    }

    private void displayHeadView() {
        if(contact!=null) {
            // The name parts are joined with single spaces; a blank middle name is left out.
            String name = contact.getFirstName()+" "+(contact.getMiddleName().trim().isEmpty() ? "" : contact.getMiddleName()+" ")+contact.getLastName();
            accountName.setText(name);
            address1.setText(contact.getEmail());
        } else
            displayAccountInfo();
    }

    private void displayAccountInfo() {
        Account account = myPreferences.getAccount();
        // With no stored account the header keeps whatever text the layout provides.
        if( account!=null) {
            accountName.setText(account.getCname());
            String addr = "";
            // The non-blank address parts are joined by ", ". Each getter must return non-null,
            // because trim is called on it.
            if( !account.getCaddress1().trim().isEmpty() )
                addr = addr + account.getCaddress1().trim();
            if( !account.getCaddress2().trim().isEmpty() )
                addr = addr + (addr.isEmpty() ? "" : ", ") + account.getCaddress2().trim();
            if( !account.getCaddress3().trim().isEmpty() )
                addr = addr + (addr.isEmpty() ? "" : ", ") + account.getCaddress3().trim();
            address1.setText(addr);
        }
    }

    private void displayCallHistoryList() {
        // A new adapter is built over the list that the last reply put in callHistoryList.
        MyArrayAdapter myAdapter = new MyArrayAdapter(this, R.layout.call_history_row, callHistoryList);
        callHistoryListView.setAdapter(myAdapter);
    }

    private void sendSyncCallHistoryRequest(String company, String accessId, String contactSeq) {
        Intent serviceIntent = new Intent(CallHistoryActivity.this, MyWebService.class);
        serviceIntent.putExtra("requestURL", myPreferences.getServiceUrl());
        serviceIntent.putExtra("sessionId", myPreferences.getSessionId());
        serviceIntent.putExtra("requestType", "SyncActivities");
        serviceIntent.putExtra("company", company );
        serviceIntent.putExtra("access", accessId );
        serviceIntent.putExtra("contactSeq", contactSeq );
        startService(serviceIntent);

        // Set only after startService returns; until a broadcast arrives, later resumes send no
        // further request.
        waitForResponse = true;
    }

    private void gotoCallHistoryDetail(CallHistory callHistory) {
        Intent intent = new Intent(this, CallHistoryDetailActivity.class);
        Bundle bundle = new Bundle();
        // The entry is passed as JSON text, and the detail screen parses it back with Gson from
        // the same key.
        bundle.putString("callHistoryJson", new Gson().toJson(callHistory));
        intent.putExtras(bundle);
        startActivityForResult(intent, CALL_HISTORY_DETAIL);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private class MyRequestReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
            // The flag is cleared before requestType is checked, so a reply of any request type
            // unblocks new syncs and row taps.
            waitForResponse = false;

            // requestType must be non-null; surrounding spaces and letter case are ignored when
            // comparing.
            if (requestType.trim().equalsIgnoreCase("SyncActivities")) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // When success is false, the list and the view are left unchanged; a malformed
                    // reply or a missing key throws JSONException, which is only printed.
                    if( jsonObj.getBoolean("success")==true ) {
                        Gson gson = new Gson();
                        Type myType = new TypeToken<ArrayList<CallHistory>>(){}.getType();
                        // The text of myActivityList is parsed by Gson into a list of CallHistory
                        // through the TypeToken, because a generic list type cannot be passed as a
                        // plain class.
                        callHistoryList = gson.fromJson(jsonObj.getString("myActivityList"), myType);
                        displayCallHistoryList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class MyArrayAdapter extends ArrayAdapter<CallHistory> {

        public MyArrayAdapter(Context context, int textViewResourceId, ArrayList<CallHistory> itemList) {
            super(context, textViewResourceId, itemList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and only a null convertView causes a new row to be
            // inflated.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.call_history_row, parent, false);
            }

            CallHistory callHistory = getItem(position);
            if (convertView != null) {
                TextView subject = (TextView) convertView.findViewById(R.id.subject);
                TextView phone = (TextView) convertView.findViewById(R.id.phone);
                TextView date = (TextView) convertView.findViewById(R.id.date);
                TextView time = (TextView) convertView.findViewById(R.id.time);
                TextView priority = (TextView) convertView.findViewById(R.id.priority);

                subject.setText(callHistory.getSubject());
                phone.setText(callHistory.getPhone());
                // The stored yyyyMMdd date becomes weekday, short month, day and year, and HHmm
                // time becomes 12-hour time with a marker, for example 1430 becomes 02:30 PM.
                date.setText(S2kUtility.convertDateWithFormat(callHistory.getEventDate(), "yyyyMMdd", "E, MMM d, yyyy") );
                time.setText(S2kUtility.convertDateWithFormat(callHistory.getEventTime(), "HHmm", "hh:mm aaa"));
                Log.v(LOG_TAG, "callHistory.getEventTime() "+callHistory.getEventTime());
                priority.setText(callHistory.getPriorityDesc());
                // The row keeps its CallHistory as a tag, although clicks read the item through
                // getItemAtPosition.
                convertView.setTag(callHistory);
                // Even positions get the light tint rgb(247, 248, 253) and odd positions get
                // white, matching the stripes used in BaseRecyclerViewAdapter.
                if (position%2 == 0) {
                    convertView.setBackgroundColor(Color.rgb(247, 248, 253));
                } else {
                    convertView.setBackgroundColor(Color.rgb(255, 255, 255));
                }
            }
            return convertView;
        }
    }
}
