/*
 * Makes check payments on open invoices and reads them back through Daily Summary's payment
 * history. One test makes the send fail, checks the stored unsent payment and its detail, resends
 * it, and checks that neither resend menu sends it a second time. The other test saves a Bluetooth
 * printer, makes a payment and prints its receipt to the file that the StarIO port writes.
 * reviewCheckPayment builds the review screen through an ActivityController and keeps the invoice
 * number in a field, so a test can later destroy that screen and compare listed or printed invoice
 * numbers against it.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.starmicronics.stario.StarIOPort;
import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** The device's AR payment history: detail, resending unsent payments, printing a receipt. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryTest {

    /**
     * Gives the printer output a directory, passed on through the starprinter.dir property, that
     * is removed after each test.
     */
    @Rule
    public TemporaryFolder printerDir = new TemporaryFolder();

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The invoice the last payment was made on, and the review screen it was made in. */
    private String invoice;
    /**
     * Kept so that a test can drive the review screen's lifecycle itself.
     */
    private ActivityController<OpenARPaymentReviewActivity> reviewScreen;

    /** Picks the amount on the account's oldest open invoice and fills in a check payment. */
    private OpenARPaymentReviewActivity reviewCheckPayment(HomeMenuActivity home, String amount) {
        AppDriver.pick(home, "Your Account");
        AccountActivity account = AppDriver.next(home, AccountActivity.class);
        account.findViewById(R.id.resetBtn).performClick();
        OpenARActivity openAR = AppDriver.next(account, OpenARActivity.class);
        ListView invoices = openAR.findViewById(R.id.listView);
        // Records the number of row 0's invoice before paying on it, for later checks against the
        // history and the receipt.
        invoice = text(AppDriver.row(invoices, 0), R.id.invNo);
        invoices.performItemClick(null, 0, 0);
        ((EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).setText(amount);
        AppDriver.confirm();
        openAR.findViewById(R.id.continueBtn).performClick();
        // The review screen is built from the intent the list screen started, so this test owns
        // its controller and can pause, stop and destroy it.
        reviewScreen = Robolectric.buildActivity(OpenARPaymentReviewActivity.class,
                shadowOf(openAR).getNextStartedActivity()).setup();
        OpenARPaymentReviewActivity review = reviewScreen.get();
        review.findViewById(R.id.checkRadio).performClick();
        ((EditText) review.findViewById(R.id.checkNo)).setText("7001");
        return review;
    }

    private static void submit(OpenARPaymentReviewActivity review) {
        review.findViewById(R.id.submitBtn).performClick();
        // The payment is sent only after the confirmation is accepted.
        AppDriver.confirm();
    }

    /** Daily Summary, then the payment history of today's row. */
    private static MobilePaymentHistoryActivity openTodaysPayments(HomeMenuActivity home) {
        AppDriver.pick(home, "Daily Summary");
        DailySummaryActivity summary = AppDriver.next(home, DailySummaryActivity.class);
        RecyclerView days = summary.findViewById(R.id.summaryList);
        // The RecyclerView is measured and laid out by hand at 1080×1920 so that it creates its
        // rows; without a layout pass getChildAt(0) would return null.
        days.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 1080, 1920);
        // The first child is today's row, and its payment history button opens the list of today's
        // payments.
        days.getChildAt(0).findViewById(R.id.paymentHistoryBtnText).performClick();
        return AppDriver.next(summary, MobilePaymentHistoryActivity.class);
    }

    /** Whether a SyncPayments request was started since the last look. */
    private static boolean paymentsSent() {
        // Drains every started service intent from the queue, so a later call sees only new ones;
        // |= keeps the result true once any of them is a SyncPayments request.
        boolean sent = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            sent |= "SyncPayments".equals(intent.getStringExtra("requestType"));
        }
        return sent;
    }

    @Test
    public void unsentPaymentIsResentAndThenShownAsSent() {
        // rep1 pays 7.00 by check for customer 2000.
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "2000");
        OpenARPaymentReviewActivity review = reviewCheckPayment(home, "7.00");
        // The server cannot be reached while the payment is submitted.
        MyPreferences myPre = new MyPreferences(RuntimeEnvironment.getApplication());
        // Port 1 on the loopback address makes the send fail to connect; the saved URL is put back
        // right after the submit.
        String serviceUrl = myPre.getServiceUrl();
        myPre.setServiceUrl("http://127.0.0.1:1");
        submit(review);
        assertEquals("Sync openAR payments failed, please try again later",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        myPre.setServiceUrl(serviceUrl);
        // The user leaves the review screen.
        reviewScreen.pause().stop().destroy();

        MobilePaymentHistoryActivity history = openTodaysPayments(home);
        ListView payments = history.findViewById(R.id.paymentList);
        // The failed payment is still listed, with an empty sync date that marks it as unsent.
        assertEquals(1, payments.getAdapter().getCount());
        View row = AppDriver.row(payments, 0);
        assertEquals("Total Payment is $7.00", text(row, R.id.totalPayment));
        assertEquals("Paid by Check", text(row, R.id.paidBy));
        assertEquals("", text(row, R.id.syncDate));

        row.performClick();
        MobilePaymentHistoryDetailActivity detail = AppDriver.next(history, MobilePaymentHistoryDetailActivity.class);
        // The screen-level totals are read from the decor view, and the detail line must name the
        // paid invoice and its amount.
        assertEquals("$7.00", text(detail.getWindow().getDecorView(), R.id.paymentTotal));
        assertEquals("$7.00", text(detail.getWindow().getDecorView(), R.id.invPayment));
        View paid = AppDriver.row((ListView) detail.findViewById(R.id.detailList), 0);
        assertEquals(invoice, text(paid, R.id.invoiceNo));
        assertEquals("7.00", text(paid, R.id.currentAmount));

        // The history's syncOrders menu resends unsent payments, and runStartedServices runs them,
        // after which a reopened history shows a sync date.
        shadowOf(history).clickMenuItem(R.id.syncOrders);
        ServiceHost.runStartedServices();
        row = AppDriver.row((ListView) openTodaysPayments(home).findViewById(R.id.paymentList), 0);
        assertFalse(text(row, R.id.syncDate).isEmpty());

        // Once sent, it is not sent again by either resend.
        shadowOf(history).clickMenuItem(R.id.syncOrders);
        // The second resend from the history must start no SyncPayments request; paymentsSent also
        // drains the queue before the summary's resend is checked.
        assertFalse(paymentsSent());
        AppDriver.pick(home, "Daily Summary");
        DailySummaryActivity summary = AppDriver.next(home, DailySummaryActivity.class);
        shadowOf(summary).clickMenuItem(R.id.syncTransactions);
        assertFalse(paymentsSent());
    }

    @Test
    public void paymentReceiptIsPrintedOnTheMobilePrinter() throws Exception {
        // The StarIO port writes the printer's output under this directory, where
        // StarIOPort.getOutputFile finds it.
        System.setProperty("starprinter.dir", printerDir.getRoot().getPath());
        // A bonded device on an enabled adapter is what printer setup can list and connect to.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Star Micronics");
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));

        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.pick(home, "Printer Setup");
        PrinterSetupActivity setup = AppDriver.next(home, PrinterSetupActivity.class);
        ((Spinner) setup.findViewById(R.id.printerSpinner)).setSelection(1);
        // Idles the main looper after picking spinner position 1 so the selection is handled
        // before connecting.
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.connectBtn).performClick();
        setup.findViewById(R.id.savePrinterBtn).performClick();
        // The saved printer is shown as its address followed by its name in parentheses.
        assertEquals("00:11:22:33:44:55(Star Micronics)", text(setup.getWindow().getDecorView(), R.id.mobilePrinter));

        AppDriver.chooseAccount(home, "3000");
        submit(reviewCheckPayment(home, "12.34"));
        MobilePaymentHistoryActivity history = openTodaysPayments(home);
        AppDriver.row((ListView) history.findViewById(R.id.paymentList), 0).findViewById(R.id.printBtn).performClick();
        MobilePrintingActivity printing = AppDriver.next(history, MobilePrintingActivity.class);
        printing.findViewById(R.id.mobilePrinterBtn).performClick();

        assertEquals("Printing process is now complete", text(printing.getWindow().getDecorView(), R.id.printerStatus));
        // ISO-8859-1 maps each byte to one char, so the printer's control bytes cannot break the
        // text checks on the receipt.
        String receipt = new String(Files.readAllBytes(StarIOPort.getOutputFile("BT:00:11:22:33:44:55").toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(receipt.contains("Account Number: 3000"));
        assertTrue(receipt.contains(invoice));
        assertTrue(receipt.contains("$12.34"));
        assertTrue(receipt.contains("Total Payment $12.34"));
        assertTrue(receipt.contains("Paid using Check"));
        // Clears the property so that later tests in the same JVM do not pick up this printer
        // directory.
        System.clearProperty("starprinter.dir");
    }
}
