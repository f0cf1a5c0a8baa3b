/*
 * Shows the contacts of the account saved in preferences as a striped list, with the account's
 * name and address in a header. The contact list is read from a local contact database through a
 * cursor adapter. It is redrawn on every resume, after a successful edit returns, and when the
 * sync broadcast reports success. Tapping a row opens the detail screen for that row's _id. A
 * row's more-options button opens a popup for the row's contact, using the position that getView
 * stores in the row's tag. Both databases and the receiver are set up in onCreate and released in
 * onDestroy.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.Contact;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.AccountDb;
import com.talrorel.mobileFoodPOS.Utility.ContactDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

public class ContactActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Broadcast action name read from a string resource in onCreate; the receiver only hears
     * intents sent with this action.
     */
    private String PROCESS_RESPONSE = "";
    private MyRequestReceiver receiver;
    private MyPreferences myPreferences;
    private static final String LOG_TAG = "Contacts";
    /**
     * Request codes for started screens; onActivityResult acts only on CONTACT_EDIT.
     */
    private static final int CONTACT_DETAIL = 1;
    private static final int CONTACT_EDIT = 2;
    private MyCursorAdapter contactAdapter;
    private AccountDb myAccountDb;
    private ContactDb myContactDb;
    /**
     * Read once in onCreate. onResume and displayContactList call methods on it without a null
     * check, so preferences must already hold an account when this screen opens.
     */
    private Account account = null;
    private TextView accountName, address1;
    private ListView contactList;
    /**
     * Set by checkButtonClick just before its popup is shown, and read by onMenuItemClick when the
     * user picks an item.
     */
    private Contact selectedContact = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Show the Up button in the action bar.
        android.app.ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        myPreferences = new MyPreferences(this);

        // Opened before any query runs, because onResume lists contacts straight after onCreate.
        openDatabases();
        account = myPreferences.getAccount();

        PROCESS_RESPONSE = getBaseContext().getResources().getString(
                R.string.serviceResponse);
        IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyRequestReceiver();
        // Registered here and unregistered in onDestroy, so sync results still redraw the list
        // while the screen is paused behind another activity.
        registerReceiver(receiver, intentFilter);

        viewSetup();
        displayAccountInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sync Contacts
        S2kUtility.sendContacts(this, myPreferences.getServiceUrl(), myPreferences.getSessionId(),
                account.getAccessId(), account.getCompany());

        // The sync request above goes out on every resume, but the list is drawn at once from
        // local data. When the SyncContacts broadcast arrives, MyRequestReceiver draws it again.
        displayContactList();
    }

    @Override
    protected void onDestroy() {
        closeDatabases();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contacts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;
            // Opens the edit screen with CONTACT_EDIT, so a RESULT_OK return redraws the list
            // through onActivityResult.
            case R.id.newContact:
                // New Contact Edit
                Intent rxIntent = new Intent(this, ContactEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("rowId", "");
                rxIntent.putExtras(bundle);
                startActivityForResult(rxIntent, CONTACT_EDIT);
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDatabases() {
        myAccountDb = new AccountDb(this.getBaseContext());
        myAccountDb.open();

        myContactDb = new ContactDb(this.getBaseContext());
        myContactDb.open();
    }

    private void closeDatabases() {
        if (myAccountDb != null) myAccountDb.close();
        if (myContactDb != null) myContactDb.close();
    }

    private void viewSetup() {
        accountName = (TextView) findViewById(R.id.accountName);
        address1 = (TextView) findViewById(R.id.addr1);
        contactList = (ListView) findViewById(R.id.contactList);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Start Contact Detail
                Cursor clickCursor = (Cursor) contactList.getItemAtPosition(i);
                // Any cursor given to a CursorAdapter must have an _id column, so this lookup
                // matches what the adapter already needs; the row id goes to the detail screen as
                // a string.
                String rowId = clickCursor.getString(clickCursor.getColumnIndexOrThrow("_id"));
                Log.v(LOG_TAG, "Row id " + rowId);
                gotoContactDetail(rowId);

            }
        });
    }

    private void displayAccountInfo() {
        // Reads the account again instead of using the field; if none is stored, the header keeps
        // its layout defaults.
        Account account = myPreferences.getAccount();
        if (account != null) {
            // Account name
            accountName.setTextColor(Color.BLACK);
            accountName.setText(account.getCname());
            // Address
            String strAddress = "";
            // Blank lines are skipped and the rest are joined with ", ". For example, "12 Main
            // St", "" and " Suite 4 " give "12 Main St, Suite 4".
            if (!account.getCaddress1().trim().isEmpty()) strAddress += account.getCaddress1().trim();
            if (!account.getCaddress2().trim().isEmpty()) strAddress += (strAddress.isEmpty() ? "" : ", ") + account.getCaddress2().trim();
            if (!account.getCaddress3().trim().isEmpty()) strAddress += (strAddress.isEmpty() ? "" : ", ") + account.getCaddress3().trim();
            // Display Addess
            address1.setText(strAddress);
        }
    }

    private void displayContactList() {
        // Contacts are filtered by the account's company and access id. If the cursor is null, the
        // list keeps its current adapter.
        Cursor contactCursor = myContactDb.getContacts(account.getCompany(), account.getAccessId());
        if (contactCursor != null) {
            String[] columns = new String[]{"email"};
            int[] view = new int[]{R.id.email};
            // The new adapter is set before the old cursor is closed, so the list never binds rows
            // from a closed cursor.
            MyCursorAdapter oldAdapter = contactAdapter;
            contactAdapter = new MyCursorAdapter(this,
                    R.layout.contact_row,
                    contactCursor,
                    columns,
                    view,
                    CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

            contactList.setAdapter(contactAdapter);
            if (oldAdapter != null && oldAdapter.getCursor() != null) oldAdapter.getCursor().close();
        }
    }

    /**
     * The popup targets the row whose tag is on the button's direct parent. getView sets that tag,
     * so the button must sit directly inside the row view.
     */
    public void checkButtonClick(View v) {
        if (v.getId() == R.id.moreOptionBtn) {
            PopupMenu popup = new PopupMenu(ContactActivity.this, v);
            View row = (View) v.getParent();
            // Unboxing fails with a NullPointerException if the parent row has no tag.
            int position = (Integer) row.getTag();

            Cursor contactCursor = (Cursor) contactList.getItemAtPosition(position);
            // The cursor from getItemAtPosition is already moved to that row, so the Contact is
            // built from that row alone.
            selectedContact = myContactDb.getContactFromCursor(contactCursor);

            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.contact_more_option, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.callHistory:
                // Uses the contact captured when the popup was opened, not the current list
                // position.
                gotoCallHistory(selectedContact.getCompany(),
                        selectedContact.getAccess(), selectedContact.getContactSeq());
            default:
                return false;
        }
    }

    private void gotoContactDetail(String id) {
        Intent rxIntent = new Intent(ContactActivity.this, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("rowId", id);
        rxIntent.putExtras(bundle);
        startActivityForResult(rxIntent, CONTACT_DETAIL);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoCallHistory(String company, String accessId, String contactSeq) {
        // Started without a result request, because coming back from call history only needs the
        // refresh that onResume already does.
        Intent rxIntent = new Intent(ContactActivity.this, CallHistoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("company", company);
        bundle.putString("accessId", accessId);
        bundle.putString("contactSeq", contactSeq);
        rxIntent.putExtras(bundle);
        startActivity(rxIntent);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only a saved edit triggers a redraw here; onResume also redraws on any return.
        if (requestCode == CONTACT_EDIT && resultCode == RESULT_OK) {
            displayContactList();
        }
    }

    // Contact list adapter
    private class MyCursorAdapter extends SimpleCursorAdapter {

        /**
         * FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch its cursor for changes.
         */
        public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass binds only the email column. The name and phone are filled in by hand
            // below from the same cursor row.
            View row = super.getView(position, convertView, parent);
            // getItemAtPosition returns this adapter's cursor moved to the given position, so the
            // fields below come from the row being drawn.
            Cursor clickCursor = (Cursor) contactList.getItemAtPosition(position);

            TextView name = (TextView) row.findViewById(R.id.name);
            TextView phone = (TextView) row.findViewById(R.id.phone);

            String firstName = clickCursor.getString(clickCursor.getColumnIndexOrThrow("firstName"));
            String middleName = clickCursor.getString(clickCursor.getColumnIndexOrThrow("middleName"));
            String lastName = clickCursor.getString(clickCursor.getColumnIndexOrThrow("lastName"));

            // middleName must be non-null. "Ann", "J", "Lee" shows "Ann J. Lee", and a blank
            // middle name shows "Ann Lee".
            if (middleName.trim().isEmpty()) {
                name.setText(firstName + " "+ lastName);
            }
            else {
                name.setText(firstName + " "+ middleName +". "+ lastName);
            }

            // Phone Number
            String contactPhone = clickCursor.getString(clickCursor.getColumnIndexOrThrow("phone"));
            phone.setText(contactPhone);

            // The position is stored so checkButtonClick can find the matching cursor row from the
            // button's parent.
            row.setTag(Integer.valueOf(position));

            //Different background color for row
            if (position % 2 == 0) {
                row.setBackgroundColor(Color.rgb(247, 248, 253));
            } else {
                row.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            return row;
        }
    }

    private class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras must be present, because trim on a missing extra throws a
            // NullPointerException.
            String requestType = intent.getStringExtra("requestType");
            String responseCode = intent.getStringExtra("response");

            // The list is redrawn only when a SyncContacts request reports "true"; other request
            // types on the same action are ignored.
            if (requestType.trim().equalsIgnoreCase("SyncContacts") &&
                    responseCode.trim().equalsIgnoreCase("true")) {
                displayContactList();
            }
        }

    }
}
