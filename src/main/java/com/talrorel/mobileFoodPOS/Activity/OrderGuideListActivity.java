/*
 * Lists order guides and lets the user pick one. The pick is written into the saved account's
 * order guide, and product search opens marked as coming from an order guide. When the current
 * online status is false the list comes from the local order-guides database; otherwise it comes
 * from the account's own guide list. With exactly one guide the choice is made automatically and
 * the screen finishes, and with any other count, including zero, the list is shown. The database
 * is opened in onCreate and closed in onStop.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OrderGuidesList;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderGuidesListDb;

import java.util.ArrayList;

public class OrderGuideListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private MyArrayAdapter arrayAdapter;
	/**
	 * Replaced as a whole in displayDepartmentListFromDb; the empty list is only the starting
	 * value.
	 */
	ArrayList<OrderGuidesList> orderGuideList = new ArrayList<>();
	private Account myAccount = null;
	private MyPreferences myPre;
	private OrderGuidesListDb myOrderGuidesListDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_guide_list);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle("Order Guides");

		myPre = new MyPreferences(this);
		// The account is read once here for loading the list and the single-guide case.
		// onItemClick reads it again from preferences before writing it back.
		myAccount = myPre.getAccount();

		openDatabase();
		displayDepartmentListFromDb();

	}

	private void displayDepartmentListFromDb() {
		// Note the inverted test: the local database is used only when the current online status
		// is false.
		if(!myPre.getCurrentOnlineStatus()) {
			orderGuideList = myOrderGuidesListDb.getOrderGuidesList();
		} else {
			orderGuideList = myAccount.getOrderGuides();
		}
		// A single guide is set on the account and saved, and product search opens at once. The
		// list views are never set up in that case.
		if(orderGuideList.size() == 1) {
			myAccount.setOrderGuide(orderGuideList.get(0).getGuide());
			myPre.setAccount(myAccount);
			gotoProductSearch();
			finish();
		} else {
			findViews();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// In the shown code the database is used only while the list loads in onCreate, and it is
		// closed once the screen stops.
		closeDatabase();
	}

	private void openDatabase() {
		myOrderGuidesListDb = new OrderGuidesListDb(this);
		myOrderGuidesListDb.open();
	}
	private void closeDatabase() {
		if(myOrderGuidesListDb != null)
			myOrderGuidesListDb.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		switch(item.getItemId()){

			// The Up arrow just finishes this screen without changing the order guide.
			case android.R.id.home:
				this.finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void findViews(){
		listView = (ListView) findViewById(R.id.orderGuideList);
		listView.setOnItemClickListener(this);

		displayCustomerList(orderGuideList);
	}

	private void gotoProductSearch() {
		Intent intent = new Intent(this, ProductSearchActivity.class);
		intent.putExtra("isFromOrderGuide", true);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void displayCustomerList(ArrayList<OrderGuidesList> orderGuideListNew){
		// The adapter gets the same list object, and getView reads rows from it by position.
		arrayAdapter = new MyArrayAdapter(this, R.layout.order_guide_row, orderGuideListNew);

		listView.setAdapter(arrayAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		OrderGuidesList selectedOrderGuide = (OrderGuidesList) adapterView.getItemAtPosition(position);

		// The guide is saved into the account before product search opens. Unlike the single-guide
		// case, this screen stays on the back stack.
		Log.v("OrderGuide set to ", selectedOrderGuide.getGuide());
		Account myAccount = myPre.getAccount();
		myAccount.setOrderGuide(selectedOrderGuide.getGuide());
		myPre.setAccount(myAccount);

		gotoProductSearch();
	}

	public class MyArrayAdapter extends ArrayAdapter<OrderGuidesList> {

		private ArrayList<OrderGuidesList> orderGuideList;

		public MyArrayAdapter(Context context, int textViewResourceId, ArrayList<OrderGuidesList> obj) {
			super(context, textViewResourceId, obj);
			orderGuideList = obj;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			// A row layout is inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				LayoutInflater orderGuideRow = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = orderGuideRow.inflate(R.layout.order_guide_row, parent, false);
			}

			OrderGuidesList orderGuideListRow = orderGuideList.get(position);

			// Lookup view for data population

			if (convertView != null) {
				Log.v("orderGuideLISTSize ", "Hello " + orderGuideList.size());
				TextView orderGuideNo = (TextView) convertView.findViewById(R.id.orderGuideNo);
				TextView orderGuideDesc = (TextView) convertView.findViewById(R.id.orderGuideDesc);

				// Populate the data into the template view using the data object
				orderGuideNo.setText(orderGuideListRow.getGuide());
				orderGuideDesc.setText(orderGuideListRow.getDescription());

				// Uses the same alternating row colours as the order-detail rows.
				if (position % 2 == 0) {
					convertView.setBackgroundColor(Color.rgb(247, 248, 253));
				} else {
					convertView.setBackgroundColor(Color.rgb(255, 255, 255));
				}
			}
			// Return the completed view to render on screen
			return convertView;
		}
	}
}
