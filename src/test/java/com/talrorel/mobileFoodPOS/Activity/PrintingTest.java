/*
 * Drives the app from sign-in through printer set-up to printing an order's receipt, and checks
 * the text the Star printer port wrote into a temporary folder. The @Before method makes AsyncTask
 * work run inline, points the "starprinter.dir" system property at the folder and registers one
 * bonded Bluetooth device. The @After method clears the property again. The main test prints a
 * test page, saves the printer, places an order, opens it from the order history and prints its
 * receipt. The public static helpers pairPrinter, connectPrinter and printed let other test
 * classes repeat the same set-up and read the same output.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.starmicronics.stario.StarIOPort;
import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** F9 printer set-up with a paired Bluetooth printer, then an order receipt printed on it. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    /**
     * Bluetooth address of the paired printer; it builds both the spinner label the test expects
     * and the "BT:" port name whose output file printed() reads.
     */
    private static final String MAC = "00:11:62:0A:1B:2C";

    /**
     * JUnit gives each test a new folder and deletes it afterwards, so one test never reads
     * another test's printer output.
     */
    @Rule
    public TemporaryFolder printerDir = new TemporaryFolder();

    @Before
    public void pairPrinter() {
        pairPrinter(printerDir);
    }

    /** Pairs a Star printer over Bluetooth, whose stand-in writes into the folder. */
    public static void pairPrinter(TemporaryFolder printerDir) {
        // Runs AsyncTask work on the calling thread at once, so background printing started by a
        // click is finished before the next assertion reads the file.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Points printer output at this test's folder.
        System.setProperty("starprinter.dir", printerDir.getRoot().getPath());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter must report enabled, and the device must be in its bonded set, for the
        // set-up screen to offer the printer; the bonded set holds just this one device.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(printer).setName("Star Micronics");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    @After
    public void forgetPrinterDir() {
        // System properties are shared by the whole JVM, so the property is cleared to keep a
        // later test from using a folder JUnit has already deleted.
        System.clearProperty("starprinter.dir");
    }

    @Test
    public void printerSetUpThenOrderReceiptPrinted() throws Exception {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        PrinterSetupActivity setup = connectPrinter(home);
        // Before saving, the spinner label has a space before the parenthesis; the saved label
        // checked below has none.
        assertEquals(MAC + " (Star Micronics)", ((Spinner) setup.findViewById(R.id.printerSpinner)).getSelectedItem());
        ((EditText) setup.findViewById(R.id.inputText)).setText("Test page");
        setup.findViewById(R.id.printBtn).performClick();
        assertTrue(printed().contains("Test page"));
        setup.findViewById(R.id.savePrinterBtn).performClick();
        assertEquals(MAC + "(Star Micronics)", ((TextView) setup.findViewById(R.id.mobilePrinter)).getText().toString());

        // The two values given to checkOut reappear below as receipt lines, each ending in CRLF.
        OrderReviewActivity review = AppDriver.checkOut(home, "20020", "10050");
        AppDriver.submit(review);
        // Submitting starts services; running them here creates the order before the confirm
        // screen is reached.
        ServiceHost.runStartedServices();
        OrderConfirmActivity confirm = AppDriver.next(review, OrderConfirmActivity.class);
        confirm.findViewById(R.id.continueBtn).performClick();
        home = AppDriver.next(confirm, HomeMenuActivity.class);
        AppDriver.pick(home, "Your Orders");
        MobileOrderHistoryActivity history = AppDriver.next(home, MobileOrderHistoryActivity.class);
        // The first history row supplies the order number and total that the receipt must show.
        View row = ((RecyclerView) history.findViewById(R.id.historyRecyclerView)).findViewHolderForAdapterPosition(0).itemView;
        String orderNo = ((TextView) row.findViewById(R.id.orderNo)).getText().toString();
        String total = ((TextView) row.findViewById(R.id.orderTotal)).getText().toString();
        row.findViewById(R.id.printBtn).performClick();
        MobilePrintingActivity printing = AppDriver.next(history, MobilePrintingActivity.class);
        printing.findViewById(R.id.mobilePrinterBtn).performClick();
        assertEquals("Printing process is now complete", ((TextView) printing.findViewById(R.id.printerStatus)).getText().toString());

        String receipt = printed();
        assertTrue(receipt.contains("Order Number: " + orderNo));
        assertTrue(receipt.contains("20020\r\n"));
        assertTrue(receipt.contains("10050\r\n"));
        // For a shown total of "$12.34", the "$" is dropped and the dot escaped to give "12\.34";
        // the line must read "Order Total", one or more spaces, "$12.34", then CRLF, and (?s) lets
        // .* span line breaks.
        assertTrue(receipt.matches("(?s).*Order Total +\\$" + total.replace("$", "").replace(".", "\\.") + "\r\n.*"));
        // US-English weekday, month name, two-digit day and four-digit year; the receipt must have
        // it at the start of a line, followed by a space.
        String today = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US).format(new Date());
        assertTrue(receipt.contains("\r\n" + today + " "));
    }

    /** Printer Setup from the home menu: picks the paired printer and connects to it. */
    public static PrinterSetupActivity connectPrinter(HomeMenuActivity home) {
        AppDriver.pick(home, "Printer Setup");
        PrinterSetupActivity setup = AppDriver.next(home, PrinterSetupActivity.class);
        ((Spinner) setup.findViewById(R.id.printerSpinner)).setSelection(1);
        // Idles the main looper so the spinner's selection is handled before Connect is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.connectBtn).performClick();
        return setup;
    }

    public static String printed() throws Exception {
        // ISO-8859-1 maps every byte to exactly one char, so printer control bytes decode without
        // error and the text parts stay searchable with contains and matches.
        return new String(Files.readAllBytes(StarIOPort.getOutputFile("BT:" + MAC).toPath()), StandardCharsets.ISO_8859_1);
    }
}
