/*
 * Builds one new call-history entry from the form and sends it to the server through MyWebService,
 * then waits for the broadcast reply. onCreate reads the company, access key and contact sequence
 * from the extras, loads that contact, and registers MyRequestReceiver before viewSetup fills the
 * form. startCalendar and dueCalendar are shared by the date and time pickers, displayDates and
 * the request builder. dueCalendar stays null until a due date is set. waitForResponse is set once
 * the service is started and cleared by the receiver, so a second Save tap is ignored while a
 * request is out.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.CallHistoryEntryType;
import com.talrorel.mobileFoodPOS.Object.CallHistoryPriority;
import com.talrorel.mobileFoodPOS.Object.CallHistoryRelatedTo;
import com.talrorel.mobileFoodPOS.Object.Contact;
import com.talrorel.mobileFoodPOS.Object.Employee;
import com.talrorel.mobileFoodPOS.Object.FollowUpReason;
import com.talrorel.mobileFoodPOS.Object.MenuOption;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.ContactDb;
import com.talrorel.mobileFoodPOS.Utility.FollowUpReasonDb;
import com.talrorel.mobileFoodPOS.Utility.MenuOptionAdapter;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a new call, task, event or alert for an account or one of its contacts. The entry is sent
 * as MaintainAccountActivity; a successful reply returns RESULT_OK, and the server's message is
 * shown otherwise.
 */
public class CallHistoryEditActivity extends BaseActivity {

    /**
     * Request code for EmployeeSearchActivity; onActivityResult acts only on this code.
     */
    private static final int EMPLOYEE_SEARCH = 1;

    private MyPreferences myPre;
    private MyRequestReceiver myReceiver;
    private int company;
    /**
     * contactSeq is "" when no contact was given. It is sent as is and chooses the default Related
     * To row.
     */
    private String accessKey, contactSeq;
    private Contact contact;
    private String contactName;

    private TextView accountName, startDate, startTime, dueDate, assignedTo;
    private Spinner entryTypeSpinner, prioritySpinner, relatedToSpinner, reasonSpinner;
    private Switch privateSwitch;
    private EditText subject, description;

    /**
     * Starts at the current date and time. The date and time pickers change this same object in
     * place.
     */
    private Calendar startCalendar = Calendar.getInstance();
    /**
     * Null means no due date, and the request then sends "0" as eventEndDate.
     */
    private Calendar dueCalendar = null;
    /**
     * Employee number as text. It stays "" when the user has no employee number and no employee
     * was picked.
     */
    private String assignedToNo = "";
    /**
     * True from the moment a save request starts until its reply is received.
     */
    private boolean waitForResponse = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history_edit);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        myPre = new MyPreferences(this);

        Bundle extras = getIntent().getExtras();
        // getExtras() is used without a null check, so the caller must always pass extras.
        company = extras.getInt("company");
        accessKey = extras.getString("accessKey", "");
        contactSeq = extras.getString("contactSeq", "");

        ContactDb contactDb = new ContactDb(getBaseContext());
        contactDb.open();
        // The returned contact is used at once and later for phone and email, so it must not be
        // null.
        contact = contactDb.getContact(String.valueOf(company), accessKey, contactSeq);
        contactDb.close();
        // trim drops the joining space when a part is empty. For example, "" + " " + "Smith" gives
        // "Smith", and two empty parts give "", so viewSetup shows the account name instead.
        contactName = (contact.getFirstName() + " " + contact.getLastName()).trim();

        IntentFilter filter = new IntentFilter(getResources().getString(R.string.serviceResponse));
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // Registered before any request can be sent, and unregistered in onDestroy.
        registerReceiver(myReceiver, filter);

        viewSetup();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void viewSetup() {
        accountName = (TextView) findViewById(R.id.accountName);
        startDate = (TextView) findViewById(R.id.startDate);
        startTime = (TextView) findViewById(R.id.startTime);
        dueDate = (TextView) findViewById(R.id.dueDate);
        assignedTo = (TextView) findViewById(R.id.assignedTo);
        entryTypeSpinner = (Spinner) findViewById(R.id.entryTypeSpinner);
        prioritySpinner = (Spinner) findViewById(R.id.prioritySpinner);
        relatedToSpinner = (Spinner) findViewById(R.id.relatedToSpinner);
        reasonSpinner = (Spinner) findViewById(R.id.reasonSpinner);
        privateSwitch = (Switch) findViewById(R.id.privateSwitch);
        subject = (EditText) findViewById(R.id.subject);
        description = (EditText) findViewById(R.id.description);

        Account account = myPre.getAccount();
        if (!contactName.isEmpty()) {
            accountName.setText(contactName);
        } else if (account != null) {
            accountName.setText(account.getCname());
        }

        // A new call of normal priority, related to the contact when one is given.
        entryTypeSpinner.setAdapter(new MenuOptionAdapter(this, R.layout.menu_option_row, CallHistoryEntryType.getEntryTypeList()));
        entryTypeSpinner.setSelection(3);
        prioritySpinner.setAdapter(new MenuOptionAdapter(this, R.layout.menu_option_row, CallHistoryPriority.getPriorityList()));
        prioritySpinner.setSelection(1);
        relatedToSpinner.setAdapter(new MenuOptionAdapter(this, R.layout.menu_option_row, CallHistoryRelatedTo.getRelatedToList()));
        relatedToSpinner.setSelection(contactSeq.isEmpty() ? 0 : 2);

        ArrayList<MenuOption> reasonList = new ArrayList<>();
        FollowUpReasonDb followUpReasonDb = new FollowUpReasonDb(getBaseContext());
        followUpReasonDb.open();
        // Reads the follow-up reasons for this company only.
        Cursor cursor = followUpReasonDb.getAll(String.valueOf(company));
        if (cursor.getCount() > 0) {
            for (FollowUpReason reason : followUpReasonDb.getFollowUpReasonList(cursor)) {
                // The id is the current list size, so ids run 0, 1, 2, … in cursor order.
                reasonList.add(new MenuOption(reasonList.size(), reason.getCode(), reason.getDescription()));
            }
        }
        cursor.close();
        followUpReasonDb.close();
        // The list may be empty. The spinner's selected item is then null, and the request sends
        // "" as the reason.
        reasonSpinner.setAdapter(new MenuOptionAdapter(this, R.layout.menu_option_row, reasonList));

        // Assigned to the user until another employee is chosen.
        if (myPre.getEmployeeNumber() != 0) {
            assignedToNo = String.valueOf(myPre.getEmployeeNumber());
            assignedTo.setText(myPre.getName());
        }
        displayDates();
    }

    private void displayDates() {
        // Shows the start date and time. The due label keeps its layout text while dueCalendar is
        // null.
        startDate.setText(S2kUtility.getFormatedTimeStamp(startCalendar.getTimeInMillis(), "E, MMM dd, yyyy"));
        startTime.setText(S2kUtility.getFormatedTimeStamp(startCalendar.getTimeInMillis(), "hh:mm aaa"));
        if (dueCalendar != null) {
            dueDate.setText(S2kUtility.getFormatedTimeStamp(dueCalendar.getTimeInMillis(), "E, MMM dd, yyyy"));
        }
    }

    /**
     * Changes the given Calendar in place. For a due date, that Calendar becomes dueCalendar only
     * when a date is set, so cancelling the first due pick leaves dueCalendar null.
     */
    private void pickDate(final Calendar calendar, final boolean due) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Keeps the time-of-day fields. The month arrives zero-based from the picker, the
                // same as Calendar uses.
                calendar.set(year, month, dayOfMonth);
                if (due) {
                    dueCalendar = calendar;
                }
                displayDates();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void checkBtnClick(View v) {
        int id = v.getId();

        if (id == R.id.startDate) {
            pickDate(startCalendar, false);
        } else if (id == R.id.dueDate) {
            // The first due pick opens on the start date through a clone, so startCalendar is not
            // changed.
            pickDate(dueCalendar != null ? dueCalendar : (Calendar) startCalendar.clone(), true);
        } else if (id == R.id.startTime) {
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    startCalendar.set(Calendar.MINUTE, minute);
                    displayDates();
                }
            }, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), false).show();
        } else if (id == R.id.assignedTo) {
            Intent intent = new Intent(this, EmployeeSearchActivity.class);
            Bundle bundle = new Bundle();
            // company is passed as a String here, although this screen received it as an int.
            bundle.putString("company", String.valueOf(company));
            intent.putExtras(bundle);
            startActivityForResult(intent, EMPLOYEE_SEARCH);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.saveBtn) {
            sendMaintainAccountActivityRequest();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search keeps the previous assignee.
        if (requestCode == EMPLOYEE_SEARCH && resultCode == RESULT_OK) {
            Employee employee = data.getExtras().getParcelable("employee");
            assignedToNo = employee.getEmployee();
            assignedTo.setText(employee.getName());
        }
    }

    private void sendMaintainAccountActivityRequest() {
        if (waitForResponse) {
            return;
        }
        // A blank subject stops the save before anything is sent, and waitForResponse stays false.
        if (subject.getText().toString().trim().isEmpty()) {
            S2kUtility.getErrorAlert(this, "Please enter a subject.");
            return;
        }
        MenuOption entryType = (MenuOption) entryTypeSpinner.getSelectedItem();
        MenuOption priority = (MenuOption) prioritySpinner.getSelectedItem();
        MenuOption relatedTo = (MenuOption) relatedToSpinner.getSelectedItem();
        MenuOption reason = (MenuOption) reasonSpinner.getSelectedItem();
        Account account = myPre.getAccount();

        // Keys as the server lists the entry back in SyncActivities.
        Map<String, Object> activity = new LinkedHashMap<>();
        activity.put("company", company);
        activity.put("access", accessKey);
        activity.put("contactSeq", contactSeq);
        activity.put("subject", subject.getText().toString().trim());
        activity.put("phone", contact.getPhone());
        activity.put("email", contact.getEmail());
        // The date is sent as yyyyMMdd and the time in 24-hour HHmm. For example, 2:05 PM is sent
        // as "1405".
        activity.put("eventDate", S2kUtility.getFormatedTimeStamp(startCalendar.getTimeInMillis(), "yyyyMMdd"));
        activity.put("eventTime", S2kUtility.getFormatedTimeStamp(startCalendar.getTimeInMillis(), "HHmm"));
        activity.put("eventEndDate", dueCalendar == null ? "0" : S2kUtility.getFormatedTimeStamp(dueCalendar.getTimeInMillis(), "yyyyMMdd"));
        activity.put("entryType", entryType.getCode());
        activity.put("entryTypeDesc", entryType.getDesc());
        activity.put("priority", priority.getCode());
        activity.put("priorityDesc", priority.getDesc());
        activity.put("relatedTo", relatedTo.getCode());
        activity.put("relatedToDesc", relatedTo.getDesc());
        activity.put("privateNote", privateSwitch.isChecked() ? "Y" : "N");
        // reason is null only when the reason list was empty.
        activity.put("reason", reason == null ? "" : reason.getCode());
        activity.put("assignedTo", assignedToNo);
        activity.put("assignedToName", assignedTo.getText().toString());
        activity.put("accountName", account == null ? "" : account.getCname());
        activity.put("contact", contactName);
        activity.put("enteredBy", String.valueOf(myPre.getEmployeeNumber()));
        activity.put("enteredByName", myPre.getName());
        // The notes are sent as a nested object, as {"notes": "…"}.
        activity.put("description", Collections.singletonMap("notes", description.getText().toString().trim()));

        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "MaintainAccountActivity");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        // Gson writes the map's keys in LinkedHashMap insertion order.
        intent.putExtra("activity", new Gson().toJson(activity));
        startService(intent);

        // Set only after the service has started, so a failed check above leaves saving possible.
        waitForResponse = true;
    }

    private class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");

            // Other request types on the same broadcast action are ignored. A reply with no
            // requestType would throw here.
            if (requestType.trim().equalsIgnoreCase("MaintainAccountActivity")) {
                // Cleared before parsing, so any reply, even a failed one, lets the user save
                // again.
                waitForResponse = false;
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // A missing "success" key throws JSONException and ends in the generic alert.
                    if (jsonObj.getBoolean("success")) {
                        CallHistoryEditActivity.this.setResult(RESULT_OK, new Intent());
                        CallHistoryEditActivity.this.finish();
                    } else if (!jsonObj.isNull("errorMessage")) {
                        S2kUtility.getErrorAlert(CallHistoryEditActivity.this, jsonObj.getJSONObject("errorMessage").getString("description"));
                    } else {
                        S2kUtility.getErrorAlert(CallHistoryEditActivity.this, jsonObj.getString("message"));
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed still gets a user-facing alert, and the screen
                    // stays open.
                    e.printStackTrace();
                    S2kUtility.getErrorAlert(CallHistoryEditActivity.this, "Unable to save the entry. Please try again.");
                }
            }
        }
    }
}
