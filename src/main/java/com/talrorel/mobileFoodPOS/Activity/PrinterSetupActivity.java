/*
 * Lets the user pick a paired Bluetooth printer, connect to it through StarIOPort, print test
 * text, and save the pick as the mobile or the POS printer in MyPreferences. The spinner writes
 * the current choice to the generic printer MAC and name preferences. onClick reads them back for
 * connect, print and save, so a selection must come before any button. The open port is shared by
 * connect, print and disconnect. The mobile switch picks both the port settings string and whether
 * the test print is plain text or a raster document.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.talrorel.mobileFoodPOS.Object.RasterDocument;
import com.talrorel.mobileFoodPOS.Object.RasterDocument.RasPageEndMode;
import com.talrorel.mobileFoodPOS.Object.RasterDocument.RasSpeed;
import com.talrorel.mobileFoodPOS.Object.RasterDocument.RasTopMargin;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.StarPrinterUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class PrinterSetupActivity extends BaseActivity implements OnClickListener{

	private static final String LOG_TAG = "PrinterSetupActivity";
	private MyPreferences myPre;
	private Button connectBtn;
	private Button printBtn;
	private Button saveBtn;
	private TextView statusText;
	private EditText inputText;
	private Spinner printerSpinner;
	private TextView mobilePrinter;
	private TextView posPrinter;
	private ArrayAdapter<String> printerAdapter;
	/**
	 * Stays null until starPrinterConnect succeeds; testPrinting writes to whatever port holds.
	 */
	private StarIOPort port = null;
	private Switch mobilePrinterSwitch;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice bluetoothDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printer_setup);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Printer Setup");
		this.myPre = new MyPreferences(this);
		
		viewSetup();
		// The switch starts checked and locked. Only picking a printer whose name matches the
		// expected printer name unlocks it.
		mobilePrinterSwitch.setChecked(true);
		mobilePrinterSwitch.setEnabled(false);
		
		// Each saved printer shows as "MAC(name)", or "Unknown" when either part is blank after
		// trimming.
		String posPrinterMac = myPre.getPosPrinterMacAddress().trim();
		String posPrinterPortName = myPre.getPosPrinterPortName().trim();
		if (posPrinterMac.isEmpty() || posPrinterPortName.isEmpty()) {
			posPrinter.setText("Unknown");
		} else {
			posPrinter.setText(posPrinterMac + "(" + posPrinterPortName + ")");
		}
		
		String mobilePrinterMac = myPre.getMobilePrinterMacAddress().trim();
		String mobilePrinterPortName = myPre.getMobilePrinterPortName().trim();
		if (mobilePrinterMac.isEmpty() || mobilePrinterPortName.isEmpty()) {
			mobilePrinter.setText("Unknown");
		} else {
			mobilePrinter.setText(mobilePrinterMac + "(" + mobilePrinterPortName + ")");
		}
		
		statusText.setText("");
		findBT();
	}
	
	/**
	 * Gets the default adapter and asks the user to turn Bluetooth on if it is off; request code 0
	 * is not handled here. The bonded devices then fill the spinner. Any exception is only
	 * printed.
	 */
	private void findBT() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter == null) {
                statusText.setText("No bluetooth adapter available");
            } 
            if(!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0 );
            }
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if(pairedDevices.size() > 0) {
                this.displayPrinterList(pairedDevices); 
            }
            else {
            	statusText.setText("Bluetooth not device found.");
            }
        } catch(Exception e) { 
            e.printStackTrace();
        }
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
		statusText = (TextView)findViewById(R.id.hintText);
		mobilePrinter = (TextView)findViewById(R.id.mobilePrinter);
		posPrinter = (TextView)findViewById(R.id.POSPrinter);
		connectBtn = (Button) findViewById(R.id.connectBtn);
		printBtn = (Button) findViewById(R.id.printBtn);
		saveBtn = (Button)findViewById(R.id.savePrinterBtn);
		inputText = (EditText)findViewById(R.id.inputText);
		mobilePrinterSwitch = (Switch)findViewById(R.id.switch1);
		printerSpinner = (Spinner) findViewById(R.id.printerSpinner);
		connectBtn.setOnClickListener(this);
		printBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}
	
	/**
	 * Builds three parallel lists indexed by spinner position. Position 0 is the prompt, with an
	 * empty MAC and name, so the device at position n sits at index n in all three. For example,
	 * two paired devices give a printers array of length 3.
	 */
	private void displayPrinterList(Set<BluetoothDevice> pairedDevices) {
		String[] printers = new String[pairedDevices.size() + 1];
		final ArrayList<String> macAddresStrings = new ArrayList<String>();
		final ArrayList<String> portNameArray = new ArrayList<String>();
		
		int i = 1;
		printers[0] = "Please choose your printer";
		macAddresStrings.add("");
		portNameArray.add("");
		for (BluetoothDevice device : pairedDevices) {
			printers[i] = device.getAddress() + " (" + device.getName() + ")";
			macAddresStrings.add(device.getAddress());
			portNameArray.add(device.getName());
			i++;
		}
		
		printerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, printers);
		printerSpinner.setAdapter(printerAdapter);
		
		printerSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Choosing an entry whose MAC differs from the stored one releases the current
				// port and disables all three buttons, so the user must connect again.
				// Re-selecting the stored MAC keeps the connection and button states.
				if (!myPre.getPrinterMacAddress().equals(macAddresStrings.get(position))) {
					disconnectStarPrinter();
					statusText.setText("");
					printBtn.setEnabled(false);
					saveBtn.setEnabled(false);
					connectBtn.setEnabled(false);
				}
				
				String portName = portNameArray.get(position).trim();
				// Only a device whose Bluetooth name equals this string, ignoring case, enables
				// connect and unlocks the switch; for any other device connect stays disabled.
				if (portName.equalsIgnoreCase("Star Micronics")) {
					connectBtn.setEnabled(true);
					mobilePrinterSwitch.setChecked(true);
					mobilePrinterSwitch.setEnabled(true);
				}
				
				// The choice is stored for every position, so selecting the prompt writes empty
				// strings.
				myPre.setPrinterMacAddress(macAddresStrings.get(position));
				myPre.setPrinterPortName(portNameArray.get(position));
				Log.v(LOG_TAG, "portName " + myPre.getPrinterPortName() + " mac addr " + myPre.getPrinterMacAddress());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Does nothing when no port was ever opened. A StarIOPortException from the release is
	 * ignored.
	 */
	private void disconnectStarPrinter() {
		if (port != null) {
            try {
            	connectBtn.setEnabled(false);
                StarIOPort.releasePort(port);
                
                try {
					// Blocks the calling thread, which is the UI thread for every caller here, for
					// 500 ms after the release. The connect button is enabled again only when the
					// sleep completes without interruption.
					Thread.sleep(500);
					connectBtn.setEnabled(true);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                
            } catch (StarIOPortException e) {}
        }
	}
	
	@Override
	protected void onDestroy() {
		disconnectStarPrinter();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		String printerMacAddress = myPre.getPrinterMacAddress();
		String printerPortName = myPre.getPrinterPortName();
		
		Log.v(LOG_TAG, "Printer is " + printerPortName);
		
		int id = view.getId();
        
		if (id == R.id.connectBtn) {
			Log.d("Test", "Connect button clicked.");
			statusText.setText("");
			// A colon-separated Bluetooth address such as "00:11:22:33:44:55" has 17 characters.
			// Any shorter value, including the prompt's empty string, counts as no printer
			// selected.
			if (printerMacAddress.length() < 0 || printerMacAddress.length() < 17) {
				statusText.setText("Printer not Selected!");
			} else {
				if (printerPortName.equalsIgnoreCase("Star Micronics")) {
					starPrinterConnect(printerPortName, printerMacAddress);
				} 
			}
		} else if (id == R.id.printBtn) {
			if (printerPortName.equalsIgnoreCase("Star Micronics")) {
				// This port name only affects the settings lookup and a log line in printSample.
				// The bytes go to the port already opened by connect.
				String portName = "BT:" + printerPortName;
				String portSettings = getPortSettingsOption(portName);
				printSample(this, portName, portSettings);
			}
		} else if (id == R.id.savePrinterBtn) {
			// Copies the current selection into the mobile preferences when the switch is on, or
			// the POS preferences when it is off, and refreshes that label.
			if (mobilePrinterSwitch.isChecked()) {
				myPre.setMobilePrinterMacAddress(myPre.getPrinterMacAddress());
				myPre.setMobilePrinterPortName(myPre.getPrinterPortName());
				mobilePrinter.setText(myPre.getMobilePrinterMacAddress() + "(" +
						myPre.getMobilePrinterPortName() + ")");
			} else {
				myPre.setPosPrinterMacAddress(myPre.getPrinterMacAddress());
				myPre.setPosPrinterPortName(myPre.getPrinterPortName());
				posPrinter.setText(myPre.getPosPrinterMacAddress() + "(" +
						myPre.getPosPrinterPortName() + ")");
			}
		}
	}
	
	/**
	 * Releases any old port, opens "BT:" plus the MAC with a 10000 ms timeout, and stores the
	 * firmware's ModelName as the mobile printer model even when the switch is off. Print and save
	 * are enabled only on success. On failure only the status text changes.
	 */
	private void starPrinterConnect(String pName, String mac) {
    	String portName = "BT:" + mac;
    	String portSettings = getPortSettingsOption(portName);
    	
        try {
            disconnectStarPrinter();
            statusText.setText("Trying to connect printer");
            port = StarIOPort.getPort(portName, portSettings, 10000, this);
            
            Map<String, String> ModelCapability = port.getFirmwareInformation();
            String modelName = ModelCapability.get("ModelName");
            Log.v(LOG_TAG, "model name is " + modelName);
            
            myPre.setMobilePrinterModelName(modelName);
            statusText.setText("");
            printBtn.setEnabled(true);
            saveBtn.setEnabled(true);
        } catch (StarIOPortException e) {
        	Log.v(LOG_TAG, "exception is " + e);
        	statusText.setText("Failed to connect printer");
        }
	}
	
	/**
	 * For a port name starting with "BT:" in any case, the mobile switch gives "mini;l" and the
	 * POS setting gives ";l"; any other port gives "".
	 */
	private String getPortSettingsOption(String portName) {
		String portSetting = "";
		
		if (mobilePrinterSwitch.isChecked()) {
			if(portName.toUpperCase().startsWith("BT:")){
	    		portSetting += "mini";
	    		portSetting += ";l";
	    	}
			
		} else {
			if(portName.toUpperCase().startsWith("BT:")){
	    		portSetting += ";l";
	    	}
		}
    	return portSetting;
    }
	
	/**
	 * In mobile mode, sends the trimmed text framed by a newline and CRLF, followed by two
	 * newlines. Otherwise, sends raster begin commands, the text rendered as raster data, and end
	 * commands. Each byte[] is boxed into Byte[] to join the list, then flattened back in
	 * testPrinting.
	 */
	private void printSample(Context context, String portName, String portSettings) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		
		if (mobilePrinterSwitch.isChecked()) {
			String str = "\n" + inputText.getText().toString().trim() + "\r\n";
			
			// getBytes() uses the platform default charset.
			byte[] data = str.getBytes();
			Byte[] b = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, b);	
			list.addAll(Arrays.asList(b));
			
			data = "\n\n".getBytes();
			b = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, b);
			list.addAll(Arrays.asList(b));
						
		} else {
			// Medium speed with feed and full cut at page end; the numeric margins are passed as
			// 0.
			RasterDocument rasterDoc = new RasterDocument(
        			RasSpeed.Medium, RasPageEndMode.FeedAndFullCut, RasPageEndMode.FeedAndFullCut, 
        			RasTopMargin.Standard, 0, 0, 0);
			
			byte[] commands = rasterDoc.BeginDocumentCommandData();
			Byte[] b = new Byte[commands.length];
			StarPrinterUtility.CopyArray(commands, b);	
			list.addAll(Arrays.asList(b));
			
			commands = StarPrinterUtility.
					createRasterCommand(inputText.getText().toString(), 13, 0);
			b = new Byte[commands.length];
			StarPrinterUtility.CopyArray(commands, b);
			list.addAll(Arrays.asList(b));
			
			commands = rasterDoc.EndDocumentCommandData();
			b = new Byte[commands.length];
			StarPrinterUtility.CopyArray(commands, b);	
			list.addAll(Arrays.asList(b));
		}
		
        Log.v(LOG_TAG, "send command port name " + portName);
        testPrinting(list);
	}
    
    /**
     * Sends the whole buffer in one writePort call; write errors are only printed. It needs a port
     * opened by a prior successful connect.
     */
    private void testPrinting(ArrayList<Byte> list) {
    	
    	byte[] data = StarPrinterUtility.convertFromListByteArrayTobyteArray(list);
        try {
			port.writePort(data, 0, data.length);
		} catch (StarIOPortException e) {
			e.printStackTrace();
		}
    }
}
