/*
 * Runs S2kUtility.bulkDetailSync off the UI thread and can show a non-cancelable progress dialog
 * while it runs. When it is built with a ShoppingCartActivity, it then calls that activity's
 * checkoutBtnClick(false).
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talrorel.mobileFoodPOS.Activity.ShoppingCartActivity;

public class BulkAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
	private Context myContext;
	private MyPreferences myPreferences;
	/**
	 * Only written to the log; it does not change what the task does.
	 */
	private Boolean myValue = false;
	private Boolean blockUI;
	private AlertDialog alertDialog;
	private AlertDialog alert;
	private final ProgressDialog dialog;
	private ShoppingCartActivity myActivity;

	public static final String LOG_TAG = "S2kUtility";

	public BulkAsyncTask(Context context, Boolean value, Boolean bUi) {
		myContext = context;
		myPreferences = new MyPreferences(myContext);
		myValue = value;
		blockUI = bUi;

		alert = alertDialog;
		dialog = new ProgressDialog(context);
		myActivity = null;
	}

	public BulkAsyncTask(Context context, Boolean value, Boolean bUi,
			ShoppingCartActivity myActivity) {
		myContext = context;
		myPreferences = new MyPreferences(myContext);
		myValue = value;
		blockUI = bUi;

		alert = alertDialog;
		dialog = new ProgressDialog(context);
		this.myActivity = myActivity;
	}

	@Override
	protected Boolean doInBackground(Boolean... params) {
		Log.v(LOG_TAG, "doInBackground " + myValue);
		S2kUtility.bulkDetailSync(myContext);

		// Returns true whatever bulkDetailSync does, so onPostExecute always receives true.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		super.onPostExecute(result);
		Log.v(LOG_TAG, "onPostExecute " + result);
		// The dialog is shown in onPreExecute only when blockUI is true, so the same flag guards
		// the dismissal.
		if (blockUI) {

			dialog.dismiss();
		}

		// Only the four-argument constructor sets myActivity; the three-argument one leaves it
		// null, so this callback is skipped.
		if (myActivity != null) {
			myActivity.checkoutBtnClick(false);
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (blockUI) {
			dialog.setMessage("Please wait, while we sync your shopping cart");
			dialog.setCancelable(false);
			dialog.show();
		}
	}

}
