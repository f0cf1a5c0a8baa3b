/*
 * Prints order or payment receipts on a Star Micronics Bluetooth printer through StarIO. Intent
 * extras choose the job type ("orderReceipt" or "paymentReceipt") and supply the keys the receipt
 * generators need. The mobile printer button uses the printer stored in preferences, while the
 * print button uses the paired device picked in the spinner, whose selection is written back to
 * preferences, and prints only when that device matches the stored mobile printer's MAC. Both
 * paths build a "BT:" port name, get "mini;l" settings, turn the generator's byte list into an
 * array, and hand it to startPOSPrintingJob. That method opens the port, checks status before and
 * after writing, always releases the port, and reports progress in the static printerStatus view.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.StarMobileARPaymentReceipt;
import com.talrorel.mobileFoodPOS.Utility.StarMobileOrderReceipt;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MobilePrintingActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String LOG_TAG = "MobilePrintingActivity";

	private Button mobilePrinterBtn,  printingBtn;
	private Switch summaryOnlySwitch;
	/**
	 * Static so the static startPOSPrintingJob can report progress; it holds the view of the most
	 * recently created instance of this activity.
	 */
	private static TextView printerStatus;
	private MyPreferences myPre;
	private Spinner printerSpinner;
	private ArrayAdapter<String> printerAdapter;
	/**
	 * The payment history screen sends only jobType, company, customerId and batchId, so for its
	 * jobs shipto and cartId stay null.
	 */
	private String jobType,company,customer,shipto,cartId,batchId;

	private String portName, portSetting, mobilePrinterName, mobileMacAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_printing);

		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setTitle("Printing");

		// view set up
		viewSetup();
		myPre = new MyPreferences(this);
		
		//get the bundle from intent
		Bundle data = this.getIntent().getExtras();
		// jobType must be present, because displayLayout and onClick call trim on it.
		jobType = data.getString("jobType");
		company = data.getString("company");
		customer = data.getString("customerId");
		shipto = data.getString("shiptoId");
		cartId = data.getString("cartId");
		batchId = data.getString("batchId");

		displayLayout();
		displayPrinterList();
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
		summaryOnlySwitch = (Switch) findViewById(R.id.summaryOnlySwitch);
		mobilePrinterBtn = (Button) findViewById(R.id.mobilePrinterBtn);
		printingBtn = (Button) findViewById(R.id.printBtn);
		printerSpinner = (Spinner) findViewById(R.id.printerSpinner);
		printerStatus = (TextView)findViewById(R.id.printerStatus);

		// on click listener
		printingBtn.setOnClickListener(this);
		mobilePrinterBtn.setOnClickListener(this);
	}

	private void displayLayout() {
		// check the job type and change the layout
		if (jobType.trim().equalsIgnoreCase("orderReceipt")) {
			// summaryOnlySwitch
			summaryOnlySwitch.setVisibility(View.VISIBLE);
		}
		
		//disable mobile printer if it is not set up in the preference screen
		if(myPre.getMobilePrinterMacAddress().isEmpty() && myPre.getMobilePrinterPortName().isEmpty())
		{
			mobilePrinterBtn.setEnabled(false);
		}
	}

	private void displayPrinterList() {
		// print all the printer available on this device
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		// Without a Bluetooth adapter the spinner gets no adapter, so no selection is ever written
		// to preferences.
		if (bluetoothAdapter == null) {
			// Device does not support Bluetooth
			Log.v(LOG_TAG, "not support");
		} else {
			Set<BluetoothDevice> bondedDevices = bluetoothAdapter
					.getBondedDevices();

			// Add each address to an array
			ArrayList<String> macAddressList = new ArrayList<String>();
			ArrayList<String> macAddresStrings = new ArrayList<String>();
			ArrayList<String> portNameStrings = new ArrayList<String>();

			// add the first one
			macAddressList.add("Please choose your printer");
			macAddresStrings.add("");
			portNameStrings.add("");

			// loop the bluetooth paired device
			for (BluetoothDevice iter : bondedDevices) {
				String deviceName = iter.getName();
				String macAddress = iter.getAddress();
				// Labels read as "address (name)", while the parallel lists keep the bare address
				// and device name.
				macAddressList.add(macAddress + " (" + deviceName + ")");
				macAddresStrings.add(macAddress);
				portNameStrings.add(deviceName);
			}

			// Create an array adapter for the spinner, using the Bluetooth
			// device array
			printerAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, macAddressList);
			printerSpinner.setAdapter(printerAdapter);

			// set up the item click listener
			printerSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							printerStatus.setText("");
							// The selected position indexes the parallel lists, so the label the
							// user picked maps to that device's address and name.
							myPre.setPrinterMacAddress(macAddresStrings
									.get(position));
							myPre.setPrinterPortName(portNameStrings
									.get(position));
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mobilePrinterBtn) {
			// send to mobile printer
			mobileMacAddr = myPre.getMobilePrinterMacAddress();
			mobilePrinterName = myPre.getMobilePrinterPortName();

			// Printing proceeds only when the stored mobile printer name equals "Star Micronics",
			// ignoring case; any other name leaves this click with no effect.
			if (mobilePrinterName.equalsIgnoreCase("Star Micronics")) {
				// The "BT:" prefix is what makes getPortSettingsOption return "mini;l".
				portName = "BT:" + mobileMacAddr;
				portSetting = getPortSettingsOption(portName, true);
				
				// print the receipt
				printerStatus.setText("Printing process started...");
				if (jobType.trim().equalsIgnoreCase("orderReceipt")) {
					StarMobileOrderReceipt receiptPrinter = new StarMobileOrderReceipt(this);
					List<Byte> bytes = receiptPrinter.generatePrintCommand(company,
							customer, shipto,cartId,summaryOnlySwitch.isChecked());

					// convert byteList to byteArray
					byte[] byteArrayToPrint = convertFromListByteArrayTobyteArray(bytes);

					// start the POS printing job
					startPOSPrintingJob(portSetting, portName, byteArrayToPrint,this);
				} else if (jobType.trim().equalsIgnoreCase("paymentReceipt")) {
					// A job type other than the two handled here prints nothing, even though the
					// status already reads as started.
					startPOSPrintingJob(portSetting, portName, convertFromListByteArrayTobyteArray(
							new StarMobileARPaymentReceipt(this).generatePrintCommand(company, customer, batchId)), this);
				}
			}
		} else if (id == R.id.printBtn) {
			String macAddress = myPre.getPrinterMacAddress();
			myPre.getPrinterPortName();
			// Together these conditions require at least 17 characters, the length of a
			// colon-separated MAC such as 00:11:22:33:44:55.
			if (macAddress.length() >= 0 && macAddress.length() >= 17) {
				//only when the mac address is equal to the mobile Mac address
				if(macAddress.equalsIgnoreCase(myPre.getMobilePrinterMacAddress()))
				{
					// get the portName and portSetting
					String printerPortName = "BT:" + macAddress;

					portSetting = getPortSettingsOption(printerPortName, true);
					printerStatus.setText("Printing process started...");
					if (jobType.trim().equalsIgnoreCase("orderReceipt")) {
						StarMobileOrderReceipt receiptPrinter = new StarMobileOrderReceipt(this);
						List<Byte> bytes = receiptPrinter.generatePrintCommand(company,
								customer, shipto,cartId,summaryOnlySwitch.isChecked());

						// convert byteList to byteArray
						byte[] byteArrayToPrint = convertFromListByteArrayTobyteArray(bytes);

						// start the POS printing job
						startPOSPrintingJob(portSetting, printerPortName,
								byteArrayToPrint,this);
					} else if (jobType.trim().equalsIgnoreCase("paymentReceipt")) {
						startPOSPrintingJob(portSetting, printerPortName, convertFromListByteArrayTobyteArray(
								new StarMobileARPaymentReceipt(this).generatePrintCommand(company, customer, batchId)), this);
					}
				}

			} else {
				//set the printer status to indicate no printer selected.
				printerStatus.setText("Printer not Selected!");
			}

		}
	}

	/**
	 * Unboxes each element in order; an empty list gives an empty array, and a null element would
	 * throw a NullPointerException.
	 */
	public static byte[] convertFromListByteArrayTobyteArray(
			List<Byte> ByteArray) {
		byte[] byteArray = new byte[ByteArray.size()];

		for (int index = 0; index < byteArray.length; index++) {
			Byte DoByte = ByteArray.get(index);
			byteArray[index] = DoByte.byteValue();
		}

		return byteArray;
	}

	/**
	 * For a "BT:" port this returns "mini;l" when mini is true and ";l" otherwise; any other port
	 * name gets an empty string. Both callers in this class pass true.
	 */
	public static String getPortSettingsOption(String portName, boolean mini) {
		String portSettings = "";

		if (mini) {
			if (portName.toUpperCase().startsWith("BT:")) {
				portSettings += "mini";
				portSettings += ";l";
			}
		} else {
			if (portName.toUpperCase().startsWith("BT:")) {
				portSettings += "";
				portSettings += ";l";
			}
		}

		return portSettings;
	}

	/**
	 * Runs synchronously on the caller's thread; from onClick that is the UI thread, which waits
	 * through the open timeout and the end-block timeout.
	 */
	public static void startPOSPrintingJob(String portSetting, String portName,
			byte[] byteArrayToPrint,Context context) {
		Log.v(LOG_TAG, "port name " + portName + " port setting " + portSetting);

		StarIOPort port = null;
		try {
			// Waits up to 10000 ms to open the port; a failure throws before port is assigned,
			// which the catch block uses to tell a connection failure apart from other errors.
			port = StarIOPort.getPort(portName, portSetting, 10000, context);
			Log.v(LOG_TAG, "port Name = " + port.getPortName().toString()
					+ "port Setting = " + port.getPortSettings().toString());

			// give the Bluetooth port a moment after opening
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			// Status is read before writing, and an offline printer aborts the job through the
			// same catch path as the other errors.
			StarPrinterStatus status = port.beginCheckedBlock();

			if (true == status.offline) {
				throw new StarIOPortException("Printer is offline");
			}

			// The static view may be null when this method runs without this activity having
			// created it, so each update is guarded.
			if (printerStatus != null) {
				printerStatus.setText("Printing process started...");
			}

			port.writePort(byteArrayToPrint, 0, byteArrayToPrint.length);
			
			if(printerStatus!=null)
			{
				// This is set as soon as the write returns, before endCheckedBlock confirms the
				// result; a later error replaces it in the catch block.
				printerStatus.setText("Printing process is now complete");
			}

			// change the timeout of the endCheckedBlock method
			port.setEndCheckedBlockTimeoutMillis(30000);
			status = port.endCheckedBlock();

			// Only the first problem found is reported, checked in the order cover open, paper
			// empty, then offline.
			if (true == status.coverOpen) {
				throw new StarIOPortException("Printer cover is open");
			} else if (true == status.receiptPaperEmpty) {
				throw new StarIOPortException("Receipt paper is empty");
			} else if (true == status.offline) {
				throw new StarIOPortException("Printer is offline");
			}

		} catch (StarIOPortException e) {
			e.printStackTrace();

			String errMsg = e.getMessage();

			// A null port means opening failed, so a fixed connection message is shown; otherwise
			// the exception's own message is shown.
			if (port == null) {
				if (printerStatus != null) {
					printerStatus
							.setText("Fail to connect printer within the timeout period.");
				}
			} else if (printerStatus != null) {
				printerStatus.setText(errMsg);
			}

			Log.v(LOG_TAG, "exception is " + e.getMessage());
		} finally {
			// The port is released after both success and failure, and any error while releasing
			// it is ignored.
			if (port != null) {
				try {
					StarIOPort.releasePort(port);
				} catch (StarIOPortException e) {
				}

			}
		}
	}
}
