/*
 * Lists the notes stored locally for one company/customer pair and keeps them in step with the
 * server. onCreate reads the pair from the intent extras, opens the note and inquiry databases,
 * and builds the list. onStart registers a receiver for the service's response broadcast, then
 * decides whether to push unsynced notes, pull a sync, or just show local data. Each request sets
 * waitForResponse, which the receiver clears; while it is set, the refresh, reset and
 * detail-return paths start no new request. The search box re-queries the database on every change
 * to filter the list.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.ActionBar;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.Object.AccountNote;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.AccountNoteDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderInquiryDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.util.ArrayList;

public class AccountNotesActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Request code for the note detail screen; onActivityResult syncs again only for this code
     * with RESULT_OK.
     */
    private static final int ACCOUNT_NOTE_DETAIL = 1;

    private static final String LOG_TAG = "AccountNotes";
    private RecyclerView.LayoutManager mLayoutManager;
    private MyAdapter mAdapter;

    /**
     * Action of the response broadcast, read from a string resource in onStart; it is empty until
     * then.
     */
    private String PROCESS_RESPONSE = "";
    private MyRequestReceiver myReceiver;
    /**
     * True from the moment a request is sent until the receiver gets a response; it keeps the
     * refresh, reset and detail-return paths from overlapping requests.
     */
    private boolean waitForResponse = false;
    private AccountNoteDb myAccountNoteDb;
    private OrderInquiryDb myOrderInquiryDb;
    /**
     * Shared by reference with the adapter; displayNoteList clears and refills it in place, so the
     * adapter sees the new rows after notifyDataSetChanged.
     */
    private ArrayList<AccountNote> notesList = new ArrayList<AccountNote>();

    private MyPreferences myPre;
    private TextView message;
    private SearchView search;
    private String company, customer, type,customerName,key;

    private RecyclerView notesListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_notes);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        myPre = new MyPreferences(getBaseContext());

        Bundle extras = getIntent().getExtras();
        company = extras.getString("company");
        customer = extras.getString("customer");
        customerName = extras.getString("customerName");

        // The key and type identify this customer's notes in the per-user sync records kept by
        // OrderInquiryDb; e.g. company "01" and customer "1001" give "01/1001".
        key = company + "/" + customer;
        type = "accountNotes";

        // The databases are opened here and closed only in onDestroy, so they stay open across
        // stop and start while onStart queries them.
        openDatabase();
        viewSetup();
    }

    @Override
    protected void onStart(){
        super.onStart();

        PROCESS_RESPONSE = this.getResources().getString(R.string.serviceResponse);
        IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // The receiver is registered in onStart and unregistered in onStop, so broadcasts reach it
        // only while the screen is started.
        registerReceiver(myReceiver, intentFilter);

        // Runs on every start, so coming back to this screen can trigger a new sync.
        checkUserSyncDataExist();
    }

    @Override
    protected void onStop(){
        unregisterReceiver(myReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Each database is closed only after the activity has finished its own teardown.
        closeDatabase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_notes, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.add) {
            // Add opens the detail screen with no note and the new-note flag set.
            gotoAccountNoteDetail(true, null);
            return true;
        }
        else if(id == android.R.id.home){
            finish();
            return true;
        }
        else if(id == R.id.reset && !waitForResponse){

            myAccountNoteDb.resetSyncedNotes(company, customer);
            sendSyncAccountNotesRequest();
        }

        return super.onOptionsItemSelected(item);
    }

    private void openDatabase(){
        myAccountNoteDb = new AccountNoteDb(this.getBaseContext());
        myAccountNoteDb.open();

        myOrderInquiryDb = new OrderInquiryDb(this.getBaseContext());
        myOrderInquiryDb.open();
    }

    private void closeDatabase(){

        // The null checks let this run even if a database object was never created.
        if(myAccountNoteDb != null) {
            myAccountNoteDb.close();
        }

        if(myOrderInquiryDb != null){
            myOrderInquiryDb.close();
        }
    }

    public void checkUserSyncDataExist(){

        // A request is sent only when the network is up and needToSendRequest says this key and
        // type are due. Pending local notes are pushed first, and the receiver chains a sync after
        // a successful push. When nothing is due, local data is shown at once.
        if(S2kUtility.isNetworkAvailable(this) && S2kUtility.needToSendRequest(key, myOrderInquiryDb,type)){

            if(myAccountNoteDb.isUnsynedNotesExist()){
                sendUpdateAccountNotesRequest();
            }
            else{
                sendSyncAccountNotesRequest();
            }
        }
        else{
            displaySyncDate();
            displayNoteList();
        }

    }

    private void viewSetup(){

        search = (SearchView) findViewById(R.id.search);
        message = (TextView)findViewById(R.id.message);
        notesListView = (RecyclerView)findViewById(R.id.notesList);

        search.setOnQueryTextListener(this);
        search.requestFocus();

        notesListView.setHasFixedSize(true);
        notesListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mLayoutManager = new LinearLayoutManager(this);
        notesListView.setLayoutManager(mLayoutManager);
        mAdapter = new MyAdapter(notesList);
        notesListView.setAdapter(mAdapter);

        // hide the keyboard when the list is touched
        notesListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
    }

    private void displaySyncDate(){

        // The login-time server date from preferences is shown unless OrderInquiryDb has a
        // per-user timestamp for this key; in that case the later of the two is shown.
        String initialSyncTime = myPre.getSyncAccountNotesServerDate();
        long userPastSyncTime = myOrderInquiryDb.getUserSyncTimeStamp(key,type);
        String userSyncTime = "";

        if(userPastSyncTime == -1){
            // no user sync date record in database
            // meaning user just sync with server login time
            userSyncTime = initialSyncTime;
            message.setText("Updated: " + userSyncTime);
        }
        else{
            // The stored timestamp is formatted to text first, because getLatestTime compares two
            // date strings.
            String userPastSyncTimeString = S2kUtility.getFormatedTimeStamp(userPastSyncTime, "EEE, MMM d, yyyy hh:mm aaa");

            Log.v(LOG_TAG, "initialSyncTime = " + initialSyncTime + "  userSyncTime = " + userPastSyncTime);
            // compare these two dates and display greater date
            userSyncTime = S2kUtility.getLatestTime(initialSyncTime, userPastSyncTimeString);
            message.setText("Updated: " + userSyncTime);
        }
    }

    private void displayNoteList(){
        // The trimmed search text is passed as the filter, so the list reflects both the database
        // and the current query.
        String keyword = search.getQuery().toString().trim();
        ArrayList<AccountNote> accountNotes = myAccountNoteDb.getAccountNotesList(company, customer, keyword);
        notesList.clear();
        notesList.addAll(accountNotes);

        Log.v(LOG_TAG, "notesList size = " + notesList.size() + " accountNotes size = " + accountNotes.size());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Both submit and every text change re-run the query; returning false leaves the SearchView's
     * default handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        displayNoteList();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        displayNoteList();
        return false;
    }

    /**
     * Refresh shows "Updating..." and then, while a request is pending, only redraws from local
     * data. With unsynced notes it pushes them and redraws at once if no request went out.
     * Otherwise it sends a sync, and the reply broadcast does the redraw.
     */
    public void checkBtnClick(View view){

        if(view.getId() == R.id.refresh){
            message.setText("Updating...");

            if(waitForResponse){
                displaySyncDate();
                displayNoteList();
                return;
            }

            if(myAccountNoteDb.isUnsynedNotesExist()){
                sendUpdateAccountNotesRequest();
                if(!waitForResponse){
                    displaySyncDate();
                    displayNoteList();
                }
            }
            else{
                sendSyncAccountNotesRequest();
            }
        }

    }

    private void sendUpdateAccountNotesRequest(){

        // Returns without sending when nothing is unsynced or the network is down; waitForResponse
        // stays false, which lets checkBtnClick tell that no request went out.
        if(!myAccountNoteDb.isUnsynedNotesExist())
            return;

        if(!S2kUtility.isNetworkAvailable(this)) {
            return;
        }

        String requestURL = myPre.getServiceUrl();
        String sessionId = myPre.getSessionId();

        S2kUtility.sendUpdateAccountNotes(this, requestURL, sessionId);
        // Set only after the send call, so the request must actually have been issued.
        waitForResponse = true;
    }

    private void sendSyncAccountNotesRequest(){

        // The request carries the value from getMaxNoteId as syncDate, together with the customer
        // but not the company.
        String syncDate = myAccountNoteDb.getMaxNoteId(company, customer);

        Intent service = new Intent(this, MyWebService.class);
        service.putExtra("requestType", "SyncAccountNotes");
        service.putExtra("requestURL", myPre.getServiceUrl());
        service.putExtra("sessionId", myPre.getSessionId());
        service.putExtra("customerId", customer);
        service.putExtra("syncDate", syncDate);
        // The service's reply comes back through the broadcast registered in onStart, whose
        // handler clears waitForResponse.
        startService(service);

        waitForResponse = true;
    }


    private class MyRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //UI update here
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");

            // Cleared before branching, so any response, success or failure, frees the screen to
            // send again.
            waitForResponse = false;

            if(requestType.trim().equalsIgnoreCase("SyncAccountNotes")){

                // Only a "true" reply records a user sync time for this key; displaySyncDate shows
                // that time and needToSendRequest consults it. On failure the list is still
                // redrawn from local data.
                if(response.trim().equalsIgnoreCase("true")){
                    myOrderInquiryDb.updateUserSync(myPre.getUserId(), key, type);
                }
                displaySyncDate();
                displayNoteList();
            }
            else if(requestType.trim().equalsIgnoreCase("UpdateAccountNotes")){

                if(response.trim().equalsIgnoreCase("true")){
                    // A successful push chains straight into a sync, which sets waitForResponse
                    // again, so the redraw waits for the sync reply.
                    sendSyncAccountNotesRequest();
                }
                else{
                    displaySyncDate();
                    displayNoteList();
                }
            }
        }
    }



    /**
     * Adapter over the activity's notesList. The one adapter instance is the click listener for
     * every row and finds the clicked note through the position stored in the row's tag.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>
            implements View.OnClickListener{

        private ArrayList<AccountNote> accountNotes;

        public MyAdapter(ArrayList<AccountNote> accountNotes) {
            this.accountNotes = accountNotes;
        }

        /**
         * Returns null for an out-of-range position instead of throwing; removeItem follows the
         * same rule.
         */
        public AccountNote getItem(int postion){

            if(!isPositionValid(postion) )
                return null;

            return accountNotes.get(postion);
        }

        public AccountNote removeItem(int position){

            if(!isPositionValid(position) )
                return null;

            return accountNotes.remove(position);
        }

        private boolean isPositionValid(int position) {
            return (position >= 0 && position < accountNotes.size());
        }

        @Override
        public void onClick(View v) {
            // The tag holds the position written in onBindViewHolder, so it matches the list as it
            // was at the last bind.
            int position = (Integer)v.getTag();
            AccountNote accountNote = accountNotes.get(position);
            gotoAccountNoteDetail(false, accountNote);
        }

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder{

            private View layout;
            private TextView note,date,time;

            public ViewHolder(View v) {
                super(v);

                layout = v;
                note = (TextView)layout.findViewById(R.id.note);
                date = (TextView)layout.findViewById(R.id.date);
                time = (TextView)layout.findViewById(R.id.time);
            }
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(
                    viewGroup.getContext());

            View itemView = inflater.inflate(R.layout.account_note_row,
                    viewGroup, false);

            ViewHolder holder = new ViewHolder(itemView);
            itemView.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder holder, int position) {

            AccountNote accountNote = accountNotes.get(position);
            holder.note.setText(accountNote.getComment());
            holder.date.setText(S2kUtility.convertDateWithFormat(accountNote.getDate(), "yyyyMMdd", "EEEE, MMM d, yyyy"));
            // Times are stored as HHmmss and shown in 12-hour form, e.g. 143000 shows as 02:30 PM;
            // dates are stored as yyyyMMdd and shown with the weekday spelled out.
            holder.time.setText(S2kUtility.convertDateWithFormat(accountNote.getTime(), "HHmmss", "hh:mm aaa"));

            holder.itemView.setTag(position);

            // Alternate background color
            if(position % 2 == 0){
                holder.itemView.setBackgroundColor(Color.rgb(247, 248, 253));
            }else{
                holder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
            }
        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return accountNotes.size();
        }
    }

    private void gotoAccountNoteDetail(boolean newNoteFlag, AccountNote accountNote){

        // The detail screen always receives company, customer and name. An existing note is also
        // sent as Gson JSON under accountNoteJson, while a new note sends no JSON.
        Intent intent = new Intent(this, AccountNotesDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("company", company);
        bundle.putString("customer", customer);
        bundle.putString("customerName", customerName);
        bundle.putBoolean("newNoteFlag", newNoteFlag);

        if(!newNoteFlag){
            Gson gson = new Gson();
            bundle.putString("accountNoteJson", gson.toJson(accountNote));
        }

        intent.putExtras(bundle);
        startActivityForResult(intent, ACCOUNT_NOTE_DETAIL);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){

        // A note saved on the detail screen (RESULT_OK) triggers a sync so the list picks it up,
        // unless a request is already pending.
        if(requestCode == ACCOUNT_NOTE_DETAIL && resultCode == RESULT_OK){

            if(waitForResponse)
                return;

            sendSyncAccountNotesRequest();
        }
    }
}
