/*
 * Shows a form for creating or editing one contact: text fields for name, phone, email and one
 * address, and spinners for contact method, address type, state, country, department, job title
 * and application. onCreate opens every lookup database and wires the views. It optionally loads
 * the contact named by the rowId extra into the text fields and the selected* fields, and only
 * then builds each spinner so it can preselect the stored code or crmId. The selected* fields are
 * the shared state: display methods read them to choose a spinner row, the address-type listener
 * rewrites them, and the save path overwrites them from the spinners' current rows before building
 * the Contact. Saving validates first, then adds or updates through ContactDb and returns
 * RESULT_OK; onDestroy closes the adapter cursors and then the databases.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.talrorel.mobileFoodPOS.Object.Account;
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
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;
import com.talrorel.mobileFoodPOS.Utility.StateDb;

import java.util.ArrayList;

public class ContactEditActivity extends BaseActivity {
	private static final String LOG_TAG = "ContactEdit";
	/**
	 * Key of the contact being edited; blank after trimming means a new contact, a test both
	 * onCreate and the save handler make.
	 */
	private String rowId;
	private MyPreferences myPre;
	private Account account;

	// Database
	private AccountDb accountDb;
	private ContactDb contactDb;
	private CRMAddressTypeDb crmAddressTypeDb;
	private StateDb stateDb;
	private CountryDb countryDb;
	private CRMDepartmentDb crmDepartmentDb;
	private CRMJobTitleDb crmJobTitleDb;
	private CRMApplicationDb crmApplicationDb;

	// Spinner adapter
	private SimpleCursorAdapter addressTypeAdapter;
	private ArrayAdapter<String> contactMethodAdapter;
	private SimpleCursorAdapter departmentAdapter;
	private SimpleCursorAdapter jobTitleAdapter;
	private SimpleCursorAdapter applicationAdapter;
	private SimpleCursorAdapter stateAdapter;
	private SimpleCursorAdapter countryAdapter;

	// Contact
	private EditText firstName;
	private EditText middleName;
	private EditText lastName;
	private EditText phone;
	private EditText email;

	// Address
	private EditText address1;
	private EditText address2;
	private EditText address3;
	private EditText city;
	private EditText zip;

	// Contact method
	private Spinner contactMethodSpinner;
	/**
	 * Labels shown in the contact-method spinner, parallel to CODELIST: position i shows
	 * DESCLIST[i] and saves CODELIST[i], e.g. position 2 shows "By E-Mail" and saves "Email". Both
	 * arrays must keep the same length and order.
	 */
	private final String[] DESCLIST = { "By Phone", "By Mail", "By E-Mail", "By Fax", "By Others" };
	private final String[] CODELIST = { "Phone", "Mail", "Email", "Fax", "Others" };

	// Address type
	private Spinner addressTypeSpinner;
	private Spinner stateSpinner;
	private Spinner countrySpinner;

	// CRM
	private Spinner departmentSpinner;
	private Spinner jobTitleSpinner;
	private Spinner applicationSpinner;

	/**
	 * Codes and crmIds currently chosen for each spinner. They start empty, meaning take the first
	 * row; when editing they are filled from the stored contact; and just before saving they are
	 * overwritten from the spinners.
	 */
	private String selectedAddrType;
	private String selectedDepartment;
	private String selectedJobTitle;
	private String selectedApplication;
	private String selectedContactMethod;
	private String selectedState;
	private String selectedCountry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_edit);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		// The caller must supply this extra, since rowId is trimmed below without a null check.
		rowId = extras.getString("rowId");
		// Databases must be open and views found before any display method runs, because those
		// methods query the databases and fill the views.
		openDatabase();
		viewSetup();
		myPre = new MyPreferences(this);
		account = myPre.getAccount();
		// Set to empty strings rather than left null, because every display method calls isEmpty()
		// and trim() on them.
		selectedAddrType = selectedDepartment = selectedJobTitle = selectedApplication = selectedContactMethod = selectedState = selectedCountry = "";
		// Loading the stored contact first sets the selected* values that the spinner builders
		// below use to preselect rows.
		if (!rowId.trim().isEmpty())
			displayContactInfo();
		displayAddressType();
		displayContactMethod();
		displayState();
		displayCountry();
		displayDepartment();
		displayJobTitle();
		displayApplication();
		Log.v(LOG_TAG, "selectedContactMethod is " + selectedContactMethod);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cursors are closed before their databases. The contact-method adapter is skipped because
		// it is backed by arrays, not a cursor.
		closeAdapterCursor(addressTypeAdapter);
		closeAdapterCursor(stateAdapter);
		closeAdapterCursor(countryAdapter);
		closeAdapterCursor(departmentAdapter);
		closeAdapterCursor(jobTitleAdapter);
		closeAdapterCursor(applicationAdapter);
		closeDatabase();
	}

	/**
	 * Closes the cursor behind a cursor adapter, and tolerates an adapter that was never built
	 * because its lookup returned no rows.
	 */
	private void closeAdapterCursor(SimpleCursorAdapter adapter) {
		if (adapter != null && adapter.getCursor() != null)
			adapter.getCursor().close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Up navigation leaves without saving and without setting a result, so the caller sees the
		// default cancelled result.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		// Save runs only when validation passes. Otherwise fieldCheck has already shown an alert,
		// and the call falls through to the superclass, keeping the form open.
		if (id == R.id.save && fieldCheck()) {
			if (rowId.trim().isEmpty())
				addNewContact();
			else
				updateContact();
			// The result carries no data; the caller learns only that a save happened.
			Intent i = new Intent();
			setResult(RESULT_OK, i);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each helper is built on the base context and opened; closeDatabase undoes this in onDestroy.
	 */
	private void openDatabase() {
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();

		contactDb = new ContactDb(getBaseContext());
		contactDb.open();

		stateDb = new StateDb(getBaseContext());
		stateDb.open();

		countryDb = new CountryDb(getBaseContext());
		countryDb.open();

		crmAddressTypeDb = new CRMAddressTypeDb(getBaseContext());
		crmAddressTypeDb.open();

		crmDepartmentDb = new CRMDepartmentDb(getBaseContext());
		crmDepartmentDb.open();

		crmJobTitleDb = new CRMJobTitleDb(getBaseContext());
		crmJobTitleDb.open();

		crmApplicationDb = new CRMApplicationDb(getBaseContext());
		crmApplicationDb.open();
	}

	private void closeDatabase() {
		if (accountDb != null)
			accountDb.close();
		if (contactDb != null)
			contactDb.close();
		if (stateDb != null)
			stateDb.close();
		if (countryDb != null)
			countryDb.close();
		if (crmAddressTypeDb != null)
			crmAddressTypeDb.close();
		if (crmDepartmentDb != null)
			crmDepartmentDb.close();
		if (crmJobTitleDb != null)
			crmJobTitleDb.close();
		if (crmApplicationDb != null)
			crmApplicationDb.close();
	}

	/**
	 * Looks up every view by id and attaches the address-type listener; the view fields stay null
	 * until this runs.
	 */
	private void viewSetup() {
		firstName = (EditText) findViewById(R.id.firstName);
		middleName = (EditText) findViewById(R.id.middleName);
		lastName = (EditText) findViewById(R.id.lastName);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.email);

		address1 = (EditText) findViewById(R.id.address1);
		address2 = (EditText) findViewById(R.id.address2);
		address3 = (EditText) findViewById(R.id.address3);
		city = (EditText) findViewById(R.id.city);
		zip = (EditText) findViewById(R.id.zip);

		contactMethodSpinner = (Spinner) findViewById(R.id.contactMethodSpinner);
		addressTypeSpinner = (Spinner) findViewById(R.id.addressTypeSpinner);
		stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
		countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
		departmentSpinner = (Spinner) findViewById(R.id.departmentSpinner);
		jobTitleSpinner = (Spinner) findViewById(R.id.jobTitleSpinner);
		applicationSpinner = (Spinner) findViewById(R.id.applicationSpinner);

		// Each time the spinner reports a selection, the chosen row's crmId is stored and the form
		// is refilled from the matching saved address.
		addressTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				selectedAddrType = cursor.getString(cursor.getColumnIndexOrThrow("crmId"));

				addressTypeChangeAction();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Reloads the stored contact and copies the first address whose type matches selectedAddrType,
	 * ignoring case and outer spaces, into the email and address fields. With no saved addresses
	 * or no match, the fields keep their current text. Example: choosing crmId "B" when the
	 * contact has addresses of types "A" and "b" loads the "b" one.
	 */
	private void addressTypeChangeAction() {
		Contact contact = contactDb.getContactInfo(rowId);
		ArrayList<ContactAddress> addresses = contact.getAddressList();

		if (addresses == null || addresses.size() <= 0)
			return;

		for (ContactAddress item : addresses) {
			if (item.getAddressType().trim().equalsIgnoreCase(selectedAddrType)) {
				email.setText(item.getEmailId());
				address1.setText(item.getAddress1());
				address2.setText(item.getAddress2());
				address3.setText(item.getAddress3());
				city.setText(item.getCity());
				zip.setText(item.getZip());
				selectedState = item.getState();
				selectedCountry = item.getCountry();
				// Both lists are rebuilt rather than just reselected, which is why displayState
				// and displayCountry close the cursor of the adapter they replace.
				displayState();
				displayCountry();
				break;
			}
		}

	}

	/**
	 * Copies the stored contact into the name, phone and email fields and into the selected*
	 * values. Only the first address and the first application are used; any others are ignored
	 * here.
	 */
	private void displayContactInfo() {
		Contact contact = contactDb.getContactInfo(rowId);
		firstName.setText(contact.getFirstName());
		middleName.setText(contact.getMiddleName());
		lastName.setText(contact.getLastName());
		phone.setText(contact.getPhone());
		email.setText(contact.getEmail());

		selectedContactMethod = contact.getContactMethod();
		selectedAddrType = contact.getAddressType();
		selectedDepartment = contact.getDepartment();
		selectedJobTitle = contact.getJobTitle();

		ArrayList<ContactAddress> addresses = contact.getAddressList();
		ArrayList<ContactApplication> apps = contact.getApplicationList();
		if (addresses != null && addresses.size() > 0) {
			ContactAddress address = addresses.get(0);
			address1.setText(address.getAddress1());
			address2.setText(address.getAddress2());
			address3.setText(address.getAddress3());
			city.setText(address.getCity());
			zip.setText(address.getZip());
			selectedState = address.getState();
			selectedCountry = address.getCountry();
		}
		if (apps != null && apps.size() > 0) {
			ContactApplication app = apps.get(0);
			selectedApplication = app.getContactApp();
		}
		// Puts the text cursor at the end of the trimmed first name.
		firstName.setSelection(firstName.getText().toString().trim().length());
	}

	/**
	 * Builds the contact-method spinner and preselects the code in selectedContactMethod,
	 * comparing case-insensitively after trimming. An empty value selects position 0 and becomes
	 * "Phone"; a stored "email" selects position 2 and is normalised to "Email". A value matching
	 * no code leaves the spinner's default selection and the value unchanged.
	 */
	private void displayContactMethod() {
		contactMethodAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, DESCLIST);
		contactMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		contactMethodSpinner.setAdapter(contactMethodAdapter);
		for (int i = 0; i < CODELIST.length; i++) {
			String code = CODELIST[i];
			if (selectedContactMethod.isEmpty() || selectedContactMethod.trim().equalsIgnoreCase(code.trim())) {
				contactMethodSpinner.setSelection(i);
				selectedContactMethod = code;
				break;
			}
		}
	}

	/**
	 * Fills the address-type spinner with the company's types, showing "name" and matching on
	 * "crmId". The loop index counts rows from the start of the same cursor the adapter uses, so
	 * it equals the spinner position. This match is case-sensitive, unlike the contact method.
	 * With no rows no adapter is created, and the save methods keep the previous selectedAddrType.
	 */
	private void displayAddressType() {
		Cursor cursor = crmAddressTypeDb.getAll(account.getCompany());
		if (cursor.getCount() > 0) {
			String[] from = { "name" };
			int[] to = { android.R.id.text1 };
			addressTypeAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			addressTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			addressTypeSpinner.setAdapter(addressTypeAdapter);
			if (cursor.moveToFirst()) {
				int index = 0;
				do {
					String crmId = cursor.getString(cursor.getColumnIndexOrThrow("crmId"));
					// An empty stored value takes the first row. Otherwise the first row whose
					// trimmed crmId equals the trimmed stored value is chosen, e.g. stored " 7"
					// matches crmId "7".
					if (selectedAddrType.isEmpty() || selectedAddrType.trim().equals(crmId.trim())) {
						addressTypeSpinner.setSelection(index);
						selectedAddrType = crmId.trim();
						break;
					}
					index++;
				} while (cursor.moveToNext());
			}
		}
	}

	/**
	 * Rebuilds the state spinner, showing "description" and matching selectedState against "code".
	 * It runs from onCreate and again on each address-type change, so it swaps in the new adapter
	 * first and only then closes the previous cursor, keeping the spinner from reading a closed
	 * cursor. When the lookup returns no rows, the old adapter stays.
	 */
	private void displayState() {
		Cursor cursor = stateDb.getAll(account.getCompany());
		if (cursor.getCount() > 0) {
			String[] from = { "description" };
			int[] to = { android.R.id.text1 };
			Cursor oldCursor = stateAdapter != null ? stateAdapter.getCursor() : null;
			stateAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			stateSpinner.setAdapter(stateAdapter);
			if (oldCursor != null)
				oldCursor.close();
			if (cursor.moveToFirst()) {
				int index = 0;
				do {
					String code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
					if (selectedState.isEmpty() || selectedState.trim().equals(code.trim())) {
						stateSpinner.setSelection(index);
						selectedState = code.trim();
						break;
					}
					index++;
				} while (cursor.moveToNext());
			}
		}
	}

	/**
	 * Same flow as displayState for countries, with the same close-after-swap order; a null cursor
	 * is treated like an empty one.
	 */
	private void displayCountry() {
		Cursor cursor = countryDb.getAll(account.getCompany());
		if (cursor != null && cursor.getCount() > 0) {
			String[] from = { "description" };
			int[] to = { android.R.id.text1 };
			Cursor oldCursor = countryAdapter != null ? countryAdapter.getCursor() : null;
			countryAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countrySpinner.setAdapter(countryAdapter);
			if (oldCursor != null)
				oldCursor.close();
			if (cursor.moveToFirst()) {
				int index = 0;
				do {
					String code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
					if (selectedCountry.isEmpty() || selectedCountry.trim().equals(code.trim())) {
						countrySpinner.setSelection(index);
						selectedCountry = code.trim();
						break;
					}
					index++;
				} while (cursor.moveToNext());
			}
		}
	}

	/**
	 * Called only from onCreate, so there is no earlier cursor to close here; onDestroy closes
	 * this adapter's cursor. An empty selectedDepartment picks the first department; otherwise the
	 * match is an exact trimmed crmId.
	 */
	private void displayDepartment() {
		Cursor cursor = crmDepartmentDb.getAll(account.getCompany());
		if (cursor != null && cursor.getCount() > 0) {
			String[] from = { "name" };
			int[] to = { android.R.id.text1 };
			departmentAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			departmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			departmentSpinner.setAdapter(departmentAdapter);
			if (cursor.moveToFirst()) {
				int index = 0;
				do {
					String crmId = cursor.getString(cursor.getColumnIndexOrThrow("crmId"));
					if (selectedDepartment.isEmpty() || selectedDepartment.trim().equals(crmId.trim())) {
						departmentSpinner.setSelection(index);
						selectedDepartment = crmId.trim();
						break;
					}
					index++;
				} while (cursor.moveToNext());
			}
		}
	}

	/**
	 * Job titles follow the department pattern: first row when nothing is stored, otherwise an
	 * exact trimmed crmId match.
	 */
	private void displayJobTitle() {
		Cursor cursor = crmJobTitleDb.getAll(account.getCompany());
		if (cursor != null && cursor.getCount() > 0) {
			String[] from = { "name" };
			int[] to = { android.R.id.text1 };
			jobTitleAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			jobTitleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			jobTitleSpinner.setAdapter(jobTitleAdapter);
			if (cursor.moveToFirst()) {
				int index = 0;
				do {
					String crmId = cursor.getString(cursor.getColumnIndexOrThrow("crmId"));
					if (selectedJobTitle.isEmpty() || selectedJobTitle.trim().equals(crmId.trim())) {
						jobTitleSpinner.setSelection(index);
						selectedJobTitle = crmId.trim();
						break;
					}
					index++;
				} while (cursor.moveToNext());
			}
		}
	}

	/**
	 * Applications use the same pattern; the stored value comes only from the contact's first
	 * application.
	 */
	private void displayApplication() {
		Cursor cursor = crmApplicationDb.getAll(account.getCompany());
		if (cursor != null && cursor.getCount() > 0) {
			String[] from = { "name" };
			int[] to = { android.R.id.text1 };
			applicationAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			applicationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			applicationSpinner.setAdapter(applicationAdapter);
			if (cursor.moveToFirst()) {
				int index = 0;
				do {
					String crmId = cursor.getString(cursor.getColumnIndexOrThrow("crmId"));
					if (selectedApplication.isEmpty() || selectedApplication.trim().equals(crmId.trim())) {
						applicationSpinner.setSelection(index);
						selectedApplication = crmId.trim();
						break;
					}
					index++;
				} while (cursor.moveToNext());
			}
		}
	}

	/**
	 * Checks required fields in a fixed order (first name, last name, phone, email, then email
	 * format) and reports only the first failure in an alert. Middle name and the address fields
	 * are optional. Returns true only when every check passes.
	 */
	private boolean fieldCheck() {
		String firstname = firstName.getText().toString().trim();
		String lastname = lastName.getText().toString().trim();
		String phoneNo = phone.getText().toString().trim();
		String emailId = email.getText().toString().trim();
		String errorMsg = "";
		if (firstname.isEmpty()) {
			errorMsg = "First name is empty";
		} else if (lastname.isEmpty()) {
			errorMsg = "Last name is empty";
		} else if (phoneNo.isEmpty()) {
			errorMsg = "Phone is empty";
		} else if (emailId.isEmpty()) {
			errorMsg = "Email is empty";
		} else if (!S2kUtility.isValidField(emailId, S2kUtility.FieldType.Email)) {
			errorMsg = "Email is invalid";
		}
		if (!errorMsg.isEmpty()) {
			S2kUtility.getErrorAlert(this, errorMsg);
			return false;
		} else
			return true;
	}

	/**
	 * Builds a new Contact from the form and hands it to ContactDb.addContact. Company and access
	 * come from the account stored in preferences. Every spinner value is re-read from its current
	 * row, so the saved codes reflect the user's last choice rather than what was loaded.
	 */
	public void addNewContact() {
		Contact contact = new Contact();
		contact.setFirstName(firstName.getText().toString().trim());
		contact.setMiddleName(middleName.getText().toString().trim());
		contact.setLastName(lastName.getText().toString().trim());
		contact.setPhone(phone.getText().toString().trim());
		contact.setEmail(email.getText().toString().trim());

		Account acc = myPre.getAccount();
		contact.setCompany(acc.getCompany());
		contact.setAccess(acc.getAccessId());

		// This blank sequence is copied into the address and application records below, so it must
		// be set before they are built.
		contact.setContactSeq("");

		// Maps the spinner position back to a code through CODELIST, e.g. position 3 saves "Fax".
		selectedContactMethod = this.getSelectedContactMethod(contactMethodSpinner.getSelectedItemPosition());
		Log.v(LOG_TAG, "ADD selectedContactMethod " + selectedContactMethod);
		contact.setContactMethod(selectedContactMethod);

		// When the lookup had no rows there is no adapter, so the earlier selectedAddrType is
		// saved unchanged.
		if (addressTypeAdapter != null && addressTypeAdapter.getCount() > 0) {
			Cursor cursor = (Cursor) addressTypeAdapter.getItem(addressTypeSpinner.getSelectedItemPosition());
			selectedAddrType = cursor.getString(cursor.getColumnIndexOrThrow("crmId"));
		}
		contact.setAddressType(selectedAddrType);

		if (departmentAdapter != null && departmentAdapter.getCount() > 0) {
			Cursor cursor = (Cursor) departmentAdapter.getItem(departmentSpinner.getSelectedItemPosition());
			selectedDepartment = cursor.getString(cursor.getColumnIndexOrThrow("crmId"));
		}
		if (jobTitleAdapter != null && jobTitleAdapter.getCount() > 0) {
			Cursor cursor = (Cursor) jobTitleAdapter.getItem(jobTitleSpinner.getSelectedItemPosition());
			selectedJobTitle = cursor.getString(cursor.getColumnIndexOrThrow("crmId"));
		}
		contact.setDepartment(selectedDepartment);
		contact.setJobTitle(selectedJobTitle);

		// Exactly one address is saved: built from the form and tagged with the chosen address
		// type.
		ArrayList<ContactAddress> addressList = new ArrayList<ContactAddress>();
		ContactAddress address = new ContactAddress();
		address.setCompany(contact.getCompany());
		address.setAccess(contact.getAccess());
		address.setContactSeq(contact.getContactSeq());
		address.setAddressType(selectedAddrType);

		address.setPhone(phone.getText().toString().trim());
		address.setEmailId(email.getText().toString().trim());
		address.setAddress1(address1.getText().toString().trim());
		address.setAddress2(address2.getText().toString().trim());
		address.setAddress3(address3.getText().toString().trim());
		address.setCity(city.getText().toString().trim());
		address.setZip(zip.getText().toString().trim());

		// An adapter exists only if the lookup returned rows, so getItem here reads a real row of
		// the state cursor.
		if (stateAdapter != null) {
			Cursor c = (Cursor) stateAdapter.getItem(stateSpinner.getSelectedItemPosition());
			selectedState = c.getString(c.getColumnIndexOrThrow("code"));
		}

		if (countryAdapter != null) {
			Cursor c2 = (Cursor) countryAdapter.getItem(countrySpinner.getSelectedItemPosition());
			selectedCountry = c2.getString(c2.getColumnIndexOrThrow("code"));
		}
		Log.v(LOG_TAG, "selectedCountry " + selectedCountry);
		address.setState(selectedState);
		address.setCountry(selectedCountry);
		addressList.add(address);
		contact.setAddressList(addressList);

		// Likewise, exactly one application record is attached.
		ArrayList<ContactApplication> appList = new ArrayList<ContactApplication>();
		ContactApplication application = new ContactApplication();
		if (applicationAdapter != null && applicationAdapter.getCount() > 0) {
			Cursor cursor = (Cursor) applicationAdapter.getItem(applicationSpinner.getSelectedItemPosition());
			selectedApplication = cursor.getString(cursor.getColumnIndexOrThrow("crmId"));
		}
		application.setContactApp(selectedApplication);
		application.setCompany(contact.getCompany());
		application.setAccess(contact.getAccess());
		application.setContactSeq(contact.getContactSeq());
		appList.add(application);
		contact.setApplicationList(appList);

		contactDb.addContact(contact);
	}

	/**
	 * Loads the stored contact so its company, access and sequence carry over, overwrites the
	 * editable fields from the form, and saves it through updateContactInfo. The address and
	 * application lists are replaced with one new entry each, so other stored addresses or
	 * applications are not in the contact passed to updateContactInfo.
	 */
	public void updateContact() {
		// Edit existing contact
		Contact contact = contactDb.getContactInfo(rowId);
		contact.setFirstName(firstName.getText().toString().trim());
		contact.setMiddleName(middleName.getText().toString().trim());
		contact.setLastName(lastName.getText().toString().trim());
		contact.setPhone(phone.getText().toString().trim());
		contact.setEmail(email.getText().toString().trim());

		selectedContactMethod = this.getSelectedContactMethod(contactMethodSpinner.getSelectedItemPosition());
		Log.v(LOG_TAG, "UPDATE selectedContactMethod " + selectedContactMethod);
		contact.setContactMethod(selectedContactMethod);

		if (addressTypeAdapter != null && addressTypeAdapter.getCount() > 0) {
			Cursor cursor = (Cursor) addressTypeAdapter.getItem(addressTypeSpinner.getSelectedItemPosition());
			selectedAddrType = cursor.getString(cursor.getColumnIndexOrThrow("crmId"));
		}
		contact.setAddressType(selectedAddrType);

		if (departmentAdapter != null && departmentAdapter.getCount() > 0) {
			Cursor cursor = (Cursor) departmentAdapter.getItem(departmentSpinner.getSelectedItemPosition());
			selectedDepartment = cursor.getString(cursor.getColumnIndexOrThrow("crmId"));
		}
		if (jobTitleAdapter != null && jobTitleAdapter.getCount() > 0) {
			Cursor cursor = (Cursor) jobTitleAdapter.getItem(jobTitleSpinner.getSelectedItemPosition());
			selectedJobTitle = cursor.getString(cursor.getColumnIndexOrThrow("crmId"));
		}
		contact.setDepartment(selectedDepartment);
		contact.setJobTitle(selectedJobTitle);

		ArrayList<ContactAddress> addressList = new ArrayList<ContactAddress>();
		ContactAddress address = new ContactAddress();
		address.setAddressType(selectedAddrType);
		address.setPhone(phone.getText().toString().trim());
		address.setEmailId(email.getText().toString().trim());
		address.setAddress1(address1.getText().toString().trim());
		address.setAddress2(address2.getText().toString().trim());
		address.setAddress3(address3.getText().toString().trim());
		address.setCity(city.getText().toString().trim());
		address.setZip(zip.getText().toString().trim());
		if (stateAdapter != null) {
			Cursor c = (Cursor) stateAdapter.getItem(stateSpinner.getSelectedItemPosition());
			selectedState = c.getString(c.getColumnIndexOrThrow("code"));
		}
		if (countryAdapter != null) {
			Cursor c2 = (Cursor) countryAdapter.getItem(countrySpinner.getSelectedItemPosition());
			selectedCountry = c2.getString(c2.getColumnIndexOrThrow("code"));
		}
		address.setState(selectedState);
		address.setCountry(selectedCountry);
		// Keys are copied from the loaded contact, which ties the new address to this contact.
		address.setCompany(contact.getCompany());
		address.setAccess(contact.getAccess());
		address.setContactSeq(contact.getContactSeq());
		addressList.add(address);
		contact.setAddressList(addressList);

		ArrayList<ContactApplication> appList = new ArrayList<ContactApplication>();
		ContactApplication application = new ContactApplication();
		if (applicationAdapter != null && applicationAdapter.getCount() > 0) {
			Cursor cursor = (Cursor) applicationAdapter.getItem(applicationSpinner.getSelectedItemPosition());
			selectedApplication = cursor.getString(cursor.getColumnIndexOrThrow("crmId"));
		}
		application.setContactApp(selectedApplication);
		application.setCompany(contact.getCompany());
		application.setAccess(contact.getAccess());
		application.setContactSeq(contact.getContactSeq());
		appList.add(application);
		contact.setApplicationList(appList);

		// rowId selects the record to overwrite.
		contactDb.updateContactInfo(rowId, contact);
	}

	/**
	 * Maps a spinner position to its CODELIST code. A position outside the array, such as the -1 a
	 * spinner reports when nothing is selected, falls back to the first code, "Phone".
	 */
	private String getSelectedContactMethod(int index) {
		Log.v(LOG_TAG, "selected contact method index is " + index);
		String result = "";
		if (index >= 0 && index < CODELIST.length)
			result = CODELIST[index];
		else
			result = CODELIST[0];
		return result;
	}

}
