/*
 * Collects and checks a new user's e-mail, password and name, then passes them as extras to
 * NewUserCustomerInfoActivity. Nothing is saved or sent from this screen. Errors show in errorMsg
 * and keep the user here.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.R;

/**
 * First step of a new user's registration: e-mail (the user id), password and name, passed on to
 * NewUserCustomerInfoActivity. Its RESULT_OK is passed back to the caller.
 */
public class NewUserProfileActivity extends BaseActivity {

    /**
     * Request code for the next step; onActivityResult acts only on it.
     */
    private static final int NEW_USER_CUSTOMER_INFO = 1;

    private EditText userId;
    private EditText password;
    private EditText name;
    private TextView errorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_profile);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        userId = (EditText) findViewById(R.id.userId);
        password = (EditText) findViewById(R.id.password);
        name = (EditText) findViewById(R.id.name);
        errorMsg = (TextView) findViewById(R.id.errorMsg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void checkBtnClick(View v) {
        if (v.getId() == R.id.nextBtn) {
            String uId = userId.getText().toString().trim();
            // The password is trimmed too, so leading and trailing spaces are never passed on.
            String pw = password.getText().toString().trim();
            String nm = name.getText().toString().trim();

            // The empty check comes first, so a blank e-mail shows the fill-in message, not the
            // invalid-address one.
            if (uId.isEmpty() || pw.isEmpty() || nm.isEmpty()) {
                errorMsg.setText("Please fill in all fields.");
            } else if (!Patterns.EMAIL_ADDRESS.matcher(uId).matches()) {
                errorMsg.setText("Invalid email address provided. Please try again.");
            } else {
                // Clears any earlier error before moving on.
                errorMsg.setText("");
                Intent intent = new Intent(this, NewUserCustomerInfoActivity.class);
                intent.putExtra("userId", uId);
                intent.putExtra("password", pw);
                intent.putExtra("name", nm);
                startActivityForResult(intent, NEW_USER_CUSTOMER_INFO);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NEW_USER_CUSTOMER_INFO && resultCode == RESULT_OK) {
            // Passes the next step's result data back unchanged. On cancel, this screen stays open
            // for corrections.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
