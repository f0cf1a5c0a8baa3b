/*
 * Shows every field of one contact, chosen by the row id the launching intent carries. Coded
 * fields are turned into display names: the contact method through a fixed code-to-text table, and
 * address type, state, country, department, job title and application through lookup databases
 * keyed by company and code. The lookup databases are opened in onCreate and closed in onDestroy.
 * displayContactInfo runs on each onResume, so the fields show saved changes after the edit screen
 * returns. The edit action opens ContactEditActivity for the same row.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.CRMType;
import com.talrorel.mobileFoodPOS.Object.Contact;
import com.talrorel.mobileFoodPOS.Object.ContactAddress;
import com.talrorel.mobileFoodPOS.Object.ContactApplication;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.AccountDb;
import com.talrorel.mobileFoodPOS.Utility.CRMAddressTypeDb;
import com.talrorel.mobileFoodPOS.Utility.CRMApplicationDb;
import com.talrorel.mobileFoodPOS.Utility.CRMDepartmentDb;
import com.talrorel.mobileFoodPOS.Utility.CRMJobTitleDb;
import com.talrorel.mobileFoodPOS.Utility.ContactDb;
import com.talrorel.mobileFoodPOS.Utility.CountryDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.StateDb;

import java.util.ArrayList;

public class ContactDetailActivity extends BaseActivity {

    /**
     * No onActivityResult handles this code; onResume reads the contact again when the edit screen
     * returns.
     */
    private static final int CONTACT_EDIT = 1;
    private AccountDb accountDb;
    private ContactDb contactDb;
    private MyPreferences myPre;
    private String rowId;
    private Account account;
    private StateDb stateDb;
    private CountryDb countryDb;
    private CRMAddressTypeDb crmAddressTypeDb;
    private CRMDepartmentDb crmDepartmentDb;
    private CRMJobTitleDb crmJobTitleDb;
    private CRMApplicationDb crmApplicationDb;

    /**
     * Parallel to codeList: the code at index k is shown as the text at index k. Entries must be
     * added to both arrays in the same order.
     */
    private final String[] descList = {
            "By Phone",
            "By Mail",
            "By E-Mail",
            "By Fax",
            "By Others"
    };

    private final String[] codeList = {"Phone", "Mail", "Email", "Fax", "Others"};

    private TextView firstName, middleName, lastName;
    private TextView contactMethod, phone, email;
    private TextView address1, address2, address3;
    private TextView city, zip, state, country;
    private TextView department, jobTitle, application;
    private TextView addressType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        // Show the Up button in the action bar.
        android.app.ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a rowId extra; without any extras getExtras returns null
        // and this line throws. ContactActivity passes the row's _id.
        rowId = extras.getString("rowId");

        // Opened before onResume, which queries every helper through displayContactInfo.
        openDatabase();
        myPre = new MyPreferences(this);
        account = myPre.getAccount();

        viewSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, not just once in onCreate, so returning from the edit screen
        // shows the saved values.
        displayContactInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabases();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact_detail, menu);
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
            case R.id.edit:
                gotoContactEdit(rowId);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Eight helpers are opened here. Each one has a matching close in closeDatabases, and a new
     * lookup table needs an entry in both places.
     */
    private void openDatabase() {
        accountDb = new AccountDb(this.getBaseContext());
        accountDb.open();

        contactDb = new ContactDb(this.getBaseContext());
        contactDb.open();

        stateDb = new StateDb(this.getBaseContext());
        stateDb.open();

        countryDb = new CountryDb(this.getBaseContext());
        countryDb.open();

        crmAddressTypeDb = new CRMAddressTypeDb(this.getBaseContext());
        crmAddressTypeDb.open();

        crmDepartmentDb = new CRMDepartmentDb(this.getBaseContext());
        crmDepartmentDb.open();

        crmJobTitleDb = new CRMJobTitleDb(this.getBaseContext());
        crmJobTitleDb.open();

        crmApplicationDb = new CRMApplicationDb(this.getBaseContext());
        crmApplicationDb.open();
    }

    /**
     * The null checks skip any helper that was never created.
     */
    private void closeDatabases() {
        if (accountDb != null) accountDb.close();
        if (contactDb != null) contactDb.close();
        if (stateDb != null) stateDb.close();
        if (countryDb != null) countryDb.close();
        if (crmAddressTypeDb != null) crmAddressTypeDb.close();
        if (crmDepartmentDb != null) crmDepartmentDb.close();
        if (crmJobTitleDb != null) crmJobTitleDb.close();
        if (crmApplicationDb != null) crmApplicationDb.close();
    }

    private void viewSetup() {
        firstName = (TextView) findViewById(R.id.firstName);
        middleName = (TextView) findViewById(R.id.middleName);
        lastName = (TextView) findViewById(R.id.lastName);
        contactMethod = (TextView) findViewById(R.id.contactMethod);
        phone = (TextView) findViewById(R.id.phone);
        email = (TextView) findViewById(R.id.email);

        addressType = (TextView) findViewById(R.id.addressType);
        address1 = (TextView) findViewById(R.id.address1);
        address2 = (TextView) findViewById(R.id.address2);
        address3 = (TextView) findViewById(R.id.address3);
        city = (TextView) findViewById(R.id.city);
        zip = (TextView) findViewById(R.id.zip);
        state = (TextView) findViewById(R.id.state);
        country = (TextView) findViewById(R.id.country);
        department = (TextView) findViewById(R.id.department);
        jobTitle = (TextView) findViewById(R.id.jobTitle);
        application = (TextView) findViewById(R.id.application);
    }

    private void displayContactInfo() {
        // The whole contact is loaded by row id, including its address and application lists,
        // which are read below.
        Contact contact = contactDb.getContactInfo(rowId);
        firstName.setText(contact.getFirstName());
        middleName.setText(contact.getMiddleName());
        lastName.setText(contact.getLastName());
        // The stored code is shown as text through the codeList/descList table.
        String strDesc = getContactDesc(contact.getContactMethod());
        contactMethod.setText(strDesc);
        phone.setText(contact.getPhone());
        email.setText(contact.getEmail());

        // Each coded field is looked up by the contact's company plus its code, and the result's
        // name is shown. This assumes the lookup returns an object even for an unknown code.
        CRMType addrType = crmAddressTypeDb.getCRMTypeFromCode(contact.getCompany(), contact.getAddressType());
        addressType.setText(addrType.getName());

        ArrayList<ContactAddress> addrList = contact.getAddressList();
        ArrayList<ContactApplication> applicationList = contact.getApplicationList();
        // Only the first address is shown. With no addresses these fields are cleared.
        if (addrList != null && addrList.size() > 0) {
            ContactAddress contactAddress = addrList.get(0);
            address1.setText(contactAddress.getAddress1());
            address2.setText(contactAddress.getAddress2());
            address3.setText(contactAddress.getAddress3());
            city.setText(contactAddress.getCity());
            zip.setText(contactAddress.getZip());

            // State and country come from the first address and use the same company-and-code
            // lookup.
            CRMType stateType = stateDb.getCRMTypeFromCode(contact.getCompany(), contactAddress.getState());
            state.setText(stateType.getName());

            CRMType countryType = countryDb.getCRMTypeFromCode(contact.getCompany(), contactAddress.getCountry());
            country.setText(countryType.getName());
        } else {
            address1.setText("");
            address2.setText("");
            address3.setText("");
            city.setText("");
            zip.setText("");
            state.setText("");
            country.setText("");
        }

        // Department and job title are resolved the same way, from fields on the contact itself.
        CRMType typeDepartment = crmDepartmentDb.getCRMTypeFromCode(contact.getCompany(), contact.getDepartment());
        department.setText(typeDepartment.getName());

        CRMType typeJobTitle = crmJobTitleDb.getCRMTypeFromCode(contact.getCompany(), contact.getJobTitle());
        jobTitle.setText(typeJobTitle.getName());

        // Only the first application is shown. With none, the field is cleared.
        if (applicationList != null && applicationList.size() > 0) {
            ContactApplication contactApplication = applicationList.get(0);
            // Only the first application's code is resolved to a name.
            CRMType typeApp = crmApplicationDb.getCRMTypeFromCode(contact.getCompany(), contactApplication.getContactApp());
            application.setText(typeApp.getName());
        } else {
            application.setText("");
        }
    }

    private void gotoContactEdit(String id) {
        // Start Contact Edit
        Intent rxIntent = new Intent(this, ContactEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("rowId", id);
        rxIntent.putExtras(bundle);
        // Uses the same row id that this screen was opened with.
        startActivityForResult(rxIntent, CONTACT_EDIT);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Looks up the code case-insensitively in codeList and returns the text at the same index. For
     * example, "email" matches index 2 and gives "By E-Mail". A code with no match, such as
     * "Text", leaves position at 0 and gives "By Phone".
     */
    public String getContactDesc(String code) {
        int position = 0;
        for (int k = 0; k < codeList.length; k++) {
            // code must be non-null, because the call is made on code itself.
            if (code.equalsIgnoreCase(codeList[k])) {
                position = k;
                break;
            }
        }
        // Keeps the index inside descList; this only matters if codeList ever holds more entries
        // than descList.
        if (position >= descList.length) return descList[0];
        else return descList[position];
    }
}
