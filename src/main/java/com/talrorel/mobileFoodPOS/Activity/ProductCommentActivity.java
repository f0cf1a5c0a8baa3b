/*
 * Edits the general and internal comments of one order line. The current comments and the row's
 * docid arrive as intent extras, and the done button writes both back through OrderDetailDb. The
 * database is opened in onCreate and closed in onDestroy, so it is open for every button press.
 * The caller gets RESULT_OK only when a docid was given and updateProductComments returned true.
 * Otherwise it gets RESULT_CANCELED, which is also what the home button returns.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;

public class ProductCommentActivity extends BaseActivity {

	private static final String LOG_TAG = "ProductCommentActivity";
	private EditText generalComment;
	private TextView internalText;
	private EditText internalComment;
	private OrderDetailDb myOrderDetailDb;
	private MyPreferences myPre;
	
	private String docid;
	private String generalComments;
	private String internalComments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_comment);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		myPre = new MyPreferences(this);
		Bundle extras = getIntent().getExtras();
		// Missing extras default to empty strings; an empty docid means done saves nothing.
		generalComments = extras.getString("generalComments", "");
		internalComments = extras.getString("internalComments", "");
		docid = extras.getString("docid", "");
		Log.v(LOG_TAG, "docid = "+docid);
		
		openDatabase();
		viewSetup();
		displayComments();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if (id == android.R.id.home) {
	    	finishActivity(false);
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabase();
	}
	
	private void openDatabase() {
		myOrderDetailDb = new OrderDetailDb(this);
		myOrderDetailDb.open();
	}
	
	private void closeDatabase() {
		if (myOrderDetailDb != null)
			myOrderDetailDb.close();
	}
	
	private void viewSetup() {
		generalComment = (EditText)findViewById(R.id.generalComment);
		internalText = (TextView)findViewById(R.id.internalText);
		internalComment = (EditText)findViewById(R.id.internalComment);
		
		// internal comments are hidden from customer users
		if (myPre.getUserType().equalsIgnoreCase("C")) {
			// INVISIBLE still reserves the layout space. The hidden field keeps the passed-in
			// internal text, so a customer's save writes it back trimmed rather than clearing it.
			internalText.setVisibility(View.INVISIBLE);
			internalComment.setVisibility(View.INVISIBLE);
		} else {
			internalText.setVisibility(View.VISIBLE);
			internalComment.setVisibility(View.VISIBLE);
		}
	}	
	
	private void displayComments() {
		generalComment.setText(generalComments);
		internalComment.setText(internalComments);
	}
	
	public void checkBtnClick(View view) {
		int id = view.getId();
		if (id == R.id.doneBtn) {
			// Both comments are trimmed, so a whitespace-only comment is saved as an empty string.
			String general =  generalComment.getText().toString().trim();
			String internal = internalComment.getText().toString().trim();
			if (docid.isEmpty()) {
				finishActivity(false);
			} else {
				boolean r = myOrderDetailDb.updateProductComments(general, internal, docid);
				// The update result is logged and decides whether the caller gets RESULT_OK.
				Log.v(LOG_TAG, "comments updated " + r);
				finishActivity(r);
			}
		}
	}
	
	/**
	 * The intent carries no extras; only the result code reports the outcome.
	 */
	private void finishActivity(boolean status) {
		Intent intent = new Intent();
		if (status)
			setResult(Activity.RESULT_OK, intent);
		else
			setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}
}
