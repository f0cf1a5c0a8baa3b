/*
 * Shows an error passed in as JSON: onCreate reads the "errorJson" extra, findViews binds the two
 * text views, and displayViews parses the JSON with Gson into ErrorMessage and shows its code and
 * description.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talrorel.mobileFoodPOS.Object.ErrorMessage;
import com.talrorel.mobileFoodPOS.R;

public class HTTPErrorActivity extends BaseActivity {
    private TextView traceIdText;
    private TextView errorText;

    private String errorJson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_httperror);

        Bundle bundle = getIntent().getExtras();
        errorJson = bundle.getString("errorJson", "");

        findViews();
        // The views must be found first, because displayViews writes into traceIdText and
        // errorText.
        displayViews();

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

    private void findViews() {
        traceIdText = (TextView) findViewById(R.id.traceId);
        errorText = (TextView) findViewById(R.id.errorText);
    }

    private void displayViews() {
        ErrorMessage errorMessage;

        Gson gson = new Gson();
        try {
            errorMessage = gson.fromJson(errorJson, ErrorMessage.class);
            traceIdText.setText(errorMessage.getCode());
            errorText.setText(errorMessage.getDescription());

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
