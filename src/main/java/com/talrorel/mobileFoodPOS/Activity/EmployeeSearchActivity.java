/*
 * Lists the employees of one company that match a search and hands the chosen one back to the
 * calling screen. Each query goes out as a GetEmployeeList request through startService on
 * MyWebService. The reply comes back as a broadcast, and MyRequestReceiver parses it with Gson
 * into the list MyAdapter shows, along with a count message. The receiver is registered only
 * between onStart and onStop, and waitForResponse lets only one request be outstanding at a time.
 * Tapping a row returns that Employee as the parcelable extra "employee" with RESULT_OK.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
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
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.Employee;
import com.talrorel.mobileFoodPOS.Object.ErrorMessage;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SearchView.OnQueryTextListener itself, so typing and submitting in searchView both
 * lead to sendGetEmployeeListRequest.
 */
public class EmployeeSearchActivity extends BaseActivity implements
        SearchView.OnQueryTextListener {
    private static final String LOG_TAG = "EmployeeSearchActivity";

    private MyPreferences myPre;

    private String company;
    private SearchView searchView;
    private TextView messageView;
    private RecyclerView employeeListView;
    private MyAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;


    private ArrayList<Employee> employeeList = new ArrayList<>();

    /**
     * Broadcast action that MyRequestReceiver listens for. It is read from
     * R.string.serviceResponse in onStart, before the filter is built.
     */
    private String PROCESS_RESPONSE = "";
    private MyRequestReceiver myReceiver;
    /**
     * True from sending a request until a broadcast response arrives or the activity stops. While it is set, new queries
     * are not sent, so this screen has at most one GetEmployeeList request outstanding.
     */
    private boolean waitForResponse = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_search);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        myPre = new MyPreferences(getBaseContext());

        Bundle bundle = getIntent().getExtras();
        // The company extra defaults to an empty string when absent, and it is sent unchanged with
        // every request from this screen.
        company = bundle.getString("company", "");

        viewSetup();

    }


    @Override
    protected void onStart() {
        super.onStart();

        PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);

        // The filter matches on both this action and CATEGORY_DEFAULT, so a reply broadcast must
        // carry both to reach onReceive.
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        myReceiver = new MyRequestReceiver();
        registerReceiver(myReceiver, filter);

        // Re-sends the current query on every start, unless a request is already outstanding. On
        // first launch the query is empty, so queryString "" is sent.
        if (!waitForResponse)
            sendGetEmployeeListRequest(searchView.getQuery().toString().trim());

    }

    @Override
    protected void onStop() {
        unregisterReceiver(myReceiver);
        // A reply sent while unregistered is lost, so onStart sends the query again.
        waitForResponse = false;
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void viewSetup() {
        searchView = (SearchView) this.findViewById(R.id.searchView);
        messageView = (TextView) findViewById(R.id.message);
        employeeListView = (RecyclerView) findViewById(R.id.employeeList);

        searchView.setOnQueryTextListener(this);
        searchView.requestFocus();

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        employeeListView.setHasFixedSize(true);
        employeeListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        employeeListView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new MyAdapter(employeeList);
        employeeListView.setAdapter(mAdapter);

        // This touch listener only hides the soft keyboard when the list is touched, so the user
        // can see more rows while scrolling.
        employeeListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls
                // and rows still get their clicks.
                return false;
            }

        });
    }

    /**
     * Picks the message by comparing the two counts. For example, 5 and 5 gives "Found 5 employee"
     * in dark green, and 0 and 0 gives "Found 0 employee" in red. 20 and 57 gives "Displaying 20
     * of 57 employee". A totalCount larger than totalMatch clears the text.
     */
    private void displayMessage(int totalCount, int totalMatch) {
        messageView.setTextColor(getResources().getColor(R.color.darkGreen));
        if (totalCount == totalMatch) {
            messageView.setText("Found " + totalCount + " employee");
            if (totalCount == 0) messageView.setTextColor(getResources().getColor(R.color.red));

        } else if (totalCount < totalMatch) {
            messageView.setText("Displaying " + totalCount + " of " + totalMatch + " employee");

        } else {
            messageView.setText("");
        }
    }

    private void displayEmployeeList(ArrayList<Employee> employeeList) {
        // Replaces the adapter's list reference instead of copying into it, then redraws every
        // row.
        mAdapter.setupEmployeeList(employeeList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Returning false lets SearchView carry out its own default submit handling after the
        // request is sent.
        if (!waitForResponse) sendGetEmployeeListRequest(newText.trim());

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // While a reply is pending, the change is dropped. Nothing re-sends it later, so the
        // latest text only goes out on the next change, submit or restart.
        if (waitForResponse) return true;
        // The length is checked before trimming. "ab" sends nothing, "abc" sends "abc", and
        // clearing the field sends "" again. Three spaces pass the check but are sent as "".
        if (newText.length() >= 3 || newText.isEmpty()) {
            sendGetEmployeeListRequest(newText.trim());
        }
        return false;
    }

    private void sendGetEmployeeListRequest(String searchString) {

        // These extras are read by MyWebService. The requestType set here is what onReceive later
        // compares against "GetEmployeeList".
        Intent msgIntent = new Intent(this, MyWebService.class);

        msgIntent.putExtra("requestURL", myPre.getServiceUrl());
        msgIntent.putExtra("sessionId", myPre.getSessionId());
        msgIntent.putExtra("requestType", "GetEmployeeList");

        msgIntent.putExtra("company", company);
        msgIntent.putExtra("queryString", searchString);

        startService(msgIntent);

        // Cleared in MyRequestReceiver.onReceive and in onStop.
        waitForResponse = true;
    }

    /**
     * The result contract for the caller: the chosen Employee as parcelable "employee" inside the
     * extras, with RESULT_OK, after which this screen closes.
     */
    private void finishActivity(Employee employee) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("employee", employee);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The adapter is also the click listener shared by every row, and it maps a clicked view back
     * to its Employee through the view's tag.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements View.OnClickListener {
        private ArrayList<Employee> employeeArrayList;

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(ArrayList<Employee> employeeList) {
            // Starts out holding the same ArrayList instance as the activity's employeeList field,
            // until setupEmployeeList swaps in the parsed list.
            this.employeeArrayList = employeeList;
        }

        public void setupEmployeeList(ArrayList<Employee> employeeList) {
            this.employeeArrayList = employeeList;
        }

        public Employee getItem(int position) {
            if (!isPositionValid(position))
                return null;

            return employeeArrayList.get(position);
        }

        public Employee removeItem(int position) {
            if (!isPositionValid(position))
                return null;

            return employeeArrayList.remove(position);
        }

        private boolean isPositionValid(int position) {
            return position >= 0 && position < employeeArrayList.size();
        }

        @Override
        public void onClick(View v) {
            // Retrieve the employee that was clicked on
            int itemPosition = (int) v.getTag();
            // The tag is the position the row was last bound at (set in onBindViewHolder), and it
            // indexes the adapter's current list.
            Employee employee = employeeArrayList.get(itemPosition);
            finishActivity(employee);
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            private View layout;
            private TextView employeeName, employeeNo, phone, email;

            public ViewHolder(View layout) {
                super(layout);
                this.layout = layout;

                employeeName = (TextView) layout.findViewById(R.id.employeeName);
                employeeNo = (TextView) layout.findViewById(R.id.employeeNo);
                phone = (TextView) layout.findViewById(R.id.phone);
                email = (TextView) layout.findViewById(R.id.email);
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.employee_row, parent, false);

            MyAdapter.ViewHolder vh = new ViewHolder(layout);
            // Every row shares the adapter as its click listener, rather than getting a new
            // listener for each view.
            vh.itemView.setOnClickListener(this);

            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder,
                                     int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            Employee employee = employeeArrayList.get(position);
            holder.employeeName.setText(employee.getName());
            // The employee number column shows the value of getEmployee().
            holder.employeeNo.setText(employee.getEmployee());
            holder.phone.setText("Phone " + employee.getPhone());
            holder.email.setText("Email " + employee.getEmail());

            // Stores the bound position on the row so that onClick can find which employee was
            // tapped.
            holder.itemView.setTag(position);

            // Shows the row of even position in different color
            if (position % 2 == 0) {
                // Even positions (0, 2, 4...) get a pale tint and odd positions get white, giving
                // alternating row colours.
                holder.itemView.setBackgroundColor(Color.rgb(247, 248, 253));
            } else {
                holder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return employeeArrayList.size();
        }
    }

    private class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");

            // The message and the waiting flag are cleared before parsing. Even a reply that fails
            // to parse therefore frees the screen to send the next query.
            messageView.setText("");
            waitForResponse = false;

            try {
                Gson gson = new Gson();

                JSONObject jsonObj = new JSONObject(response);
                // On success, only GetEmployeeList replies change the list. Any other requestType
                // on this action is ignored, apart from clearing the message.
                if (jsonObj.getBoolean("success")) {
                    if (requestType.trim().equalsIgnoreCase("GetEmployeeList")) {
                        Type listType = new TypeToken<ArrayList<Employee>>() {
                        }.getType();
                        // The "employeeList" value is a JSON string that Gson turns into
                        // ArrayList<Employee> through the TypeToken, replacing the activity's list
                        // field.
                        employeeList = gson.fromJson(jsonObj.getString("employeeList"), listType);

                        // A missing count falls back to 0. If both are missing, displayMessage
                        // shows "Found 0 employee" in red, whatever the list size is.
                        int totalCount = jsonObj.has("totalCount")? jsonObj.getInt("totalCount"):0;
                        int totalHits = jsonObj.has("totalHits")? jsonObj.getInt("totalHits"):0;
                        displayMessage(totalCount, totalHits);

                        displayEmployeeList(employeeList);
                    }
                } else {
                    // On failure, the "errorMessage" string is parsed into ErrorMessage and only
                    // its description is shown. The list is left unchanged.
                    ErrorMessage errorMessage = gson.fromJson(jsonObj.getString("errorMessage"), ErrorMessage.class);
                    messageView.setText(errorMessage.getDescription());
                }

            } catch (JSONException e) {
                // A JSON error, such as a missing "success" key, is only printed to the log. The
                // message view stays cleared.
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

}
