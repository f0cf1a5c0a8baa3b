/*
 * Shows the current account's invoices chosen for payment. Each row has its date, PO number,
 * amount due and amount to pay, and the payment total appears below. onCreate opens the open-AR
 * table, loads the rows and total once, and hands the rows to an ArrayAdapter subclass; nothing
 * reloads them later. The table stays open until onDestroy closes it.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OpenAR;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OpenARDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Read-only list of the invoices selected for payment and the amount paid on each, the same rows
 * the payment review submits.
 */
public class SelectedOpenARActivity extends BaseActivity {

    private MyPreferences myPre;
    private Account myAccount;
    private OpenARDb openARDb;
    /**
     * One price format shared by every row's due and pay amounts.
     */
    private DecimalFormat df;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_open_ar);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        myPre = new MyPreferences(this);
        df = myPre.getPriceFormat();
        myAccount = myPre.getAccount();
        openARDb = new OpenARDb(this);
        openARDb.open();

        ListView listView = (ListView) findViewById(R.id.listView);
        TextView totalAmt = (TextView) findViewById(R.id.totalAmt);
        // The rows and the total are both read for myAccount, so they describe the same selection.
        listView.setAdapter(new SelectedAdapter(this, openARDb.getDetails(myAccount)));
        totalAmt.setText("Total to pay: $" + openARDb.getPaymentTotal(myAccount));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen that is destroyed before the table was created.
        if (openARDb != null) {openARDb.close();}
    }

    /**
     * Binds each OpenAR to an open_ar_row view with the selection checkbox hidden, since nothing
     * can be chosen on this screen.
     */
    private class SelectedAdapter extends ArrayAdapter<OpenAR> {

        public SelectedAdapter(Context context, ArrayList<OpenAR> list) {
            super(context, R.layout.open_ar_row, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // The checkbox is hidden only when a row is inflated; a recycled view came from this
            // adapter, so its checkbox is already hidden.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.open_ar_row, parent, false);
                view.findViewById(R.id.selectBox).setVisibility(View.GONE);
            }
            // The invoice date is reformatted from yyyyMMdd into weekday, month, day and year;
            // both amounts use df.
            OpenAR openAR = getItem(position);
            ((TextView) view.findViewById(R.id.invNo)).setText(openAR.getInv());
            ((TextView) view.findViewById(R.id.invDate)).setText(
                    S2kUtility.convertDateWithFormat(openAR.getInvDate(), "yyyyMMdd", "E, MMM d, yyyy"));
            ((TextView) view.findViewById(R.id.poNumber)).setText(openAR.getCuspo());
            ((TextView) view.findViewById(R.id.dueAmt)).setText("Due $" + df.format(openAR.getDueAmount()));
            ((TextView) view.findViewById(R.id.payAmt)).setText("Pay $" + df.format(openAR.getCurrentAmount()));
            return view;
        }
    }
}
