package com.talrorel.mobileFoodPOS.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.Activity.HomeMenuActivity;
import com.talrorel.mobileFoodPOS.Activity.MobilePrintingActivity;
import com.talrorel.mobileFoodPOS.Activity.OrderConfirmActivity;
import com.talrorel.mobileFoodPOS.Activity.OrderReviewActivity;
import com.talrorel.mobileFoodPOS.Activity.PrintingTest;
import com.talrorel.mobileFoodPOS.Activity.ProductDetailActivity;
import com.talrorel.mobileFoodPOS.Activity.QuickOrderActivity;
import com.talrorel.mobileFoodPOS.Activity.ShoppingCartActivity;
import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.Object.OrderHeader;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StarMobileOrderReceiptTest {

    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so output printed by one
     * test never reaches the next.
     */
    @Rule
    public TemporaryFolder printerDir = new TemporaryFolder();

    @Before
    public void runBackgroundTasksInPlace() {
        // The work of each AsyncTask runs at once on the calling thread, so a step does not return
        // while a worker thread is still busy.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void forgetThePrinter() {
        // Once these are cleared, StarIOPort falls back to the system temp folder and to SM-T400's
        // narrower sibling SM-T300, so a model set here does not leak into the next test.
        System.clearProperty("starprinter.dir");
        System.clearProperty("starprinter.model");
    }

    @Test
    public void anSm400ReceiptFromTheOrderConfirmationStartsWithTheCompany() throws Exception {
        // This is set before the printer is connected so that the firmware information reports
        // this model, which the save below stores.
        System.setProperty("starprinter.model", "SM-T400");
        PrintingTest.pairPrinter(printerDir);
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        PrintingTest.connectPrinter(home).findViewById(R.id.savePrinterBtn).performClick();
        assertEquals("SM-T400", new MyPreferences(home).getMobilePrinterModelName());

        String receipt = submitAndPrint(AppDriver.checkOut(home, "20020"));
        // (?s) lets . match across lines, and each receipt line ends in \r\n, so the name, street
        // and phone must appear in that order.
        assertTrue(receipt, receipt.matches("(?s).*Lakeside Food Distributors\r\n2400 Dock Road\r\n.*"
                + "Phone: 608-555-0100\r\n.*Order Number: .*20020.*Order Total.*"));
        // The company's address line 3 (city, state, zip) is printed once, with its country.
        assertTrue(receipt, receipt.matches("(?s).*2400 Dock Road\r\n(\r\n)?Madison, WI 53704, US\r\nPhone: .*"));
    }

    @Test
    public void anSm400ReceiptPrintsTheOverridePriceItChargesAndThePoNumberOnce() throws Exception {
        System.setProperty("starprinter.model", "SM-T400");
        PrintingTest.pairPrinter(printerDir);
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        PrintingTest.connectPrinter(home).findViewById(R.id.savePrinterBtn).performClick();
        // The rep picks the first customer found for "Catering" before ordering, so the order goes
        // to that account.
        AppDriver.chooseAccount(home, "Catering");
        QuickOrderActivity quick = AppDriver.quickOrder(home, "10020");
        shadowOf(quick).clickMenuItem(R.id.shoppingCart);
        ShoppingCartActivity cart = AppDriver.next(quick, ShoppingCartActivity.class);

        // The rep opens the cart line and types a price of his own.
        RecyclerView lines = cart.findViewById(R.id.shoppingList);
        // The RecyclerView lays out its rows only when the main looper runs, and getChildCount
        // counts only the rows laid out, so without this step the loop would find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < lines.getChildCount(); i++) {
            View row = lines.getChildAt(i);
            if (((TextView) row.findViewById(R.id.itemNumber)).getText().toString().equals("10020")) {
                // If no row shows 10020, nothing is clicked and next() fails on the missing
                // activity.
                row.performClick();
            }
        }
        ProductDetailActivity detail = AppDriver.next(cart, ProductDetailActivity.class);
        AppDriver.settle();
        ((EditText) detail.findViewById(R.id.qty)).setText("2");
        ((EditText) detail.findViewById(R.id.oPrice)).setText("30.00");
        detail.findViewById(R.id.addBtn).performClick();
        // Returns the detail screen's result to the cart, so the cart holds 2 at 30.00 before
        // checkout.
        AppDriver.back(detail, cart);
        AppDriver.settle();
        shadowOf(cart).clickMenuItem(R.id.checkOut);
        ServiceHost.runStartedServices();
        OrderReviewActivity review = AppDriver.next(cart, OrderReviewActivity.class);
        ((EditText) review.findViewById(R.id.poNumber)).setText("PO-118");

        String receipt = submitAndPrint(review);
        // Item, quantity, description, unit, then the price and the amount it makes.
        assertTrue(receipt, receipt.matches("(?s).*\n10020 +2 [^\n]* 30\\.00 +60\\.00.*"));
        // A split with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of occurrences; for example, "x PO Number: y" gives 2 pieces, which is one
        // occurrence.
        assertEquals(receipt, 1, receipt.split("PO Number:", -1).length - 1);
        assertTrue(receipt, receipt.contains("PO Number: PO-118"));
    }

    @Test
    public void aReceiptPrintedUnderACommaLocaleShowsItsTotalWithAPoint() throws Exception {
        Locale saved = Locale.getDefault();
        // A German default locale writes 12.50 as 12,50, so the receipt must format its numbers
        // without the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            PrintingTest.pairPrinter(printerDir);
            HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
            PrintingTest.connectPrinter(home).findViewById(R.id.savePrinterBtn).performClick();
            String receipt = submitAndPrint(AppDriver.checkOut(home, "10050"));
            assertTrue(receipt, receipt.matches("(?s).*10050\r\n.*Order Total +\\$\\d+\\.\\d\\d\r\n.*"));
        } finally {
            // This runs in finally so that a failed assertion still restores the locale for later
            // tests.
            Locale.setDefault(saved);
        }
    }

    /** Submits the order, taps Print on its confirmation and prints on the saved printer. */
    private static String submitAndPrint(OrderReviewActivity review) throws Exception {
        AppDriver.submit(review);
        // Submit leaves the order sync started but not yet run, so it runs here before the
        // confirmation screen is opened.
        ServiceHost.runStartedServices();
        OrderConfirmActivity confirm = AppDriver.next(review, OrderConfirmActivity.class);
        confirm.findViewById(R.id.printBtn).performClick();
        MobilePrintingActivity printing = AppDriver.next(confirm, MobilePrintingActivity.class);
        printing.findViewById(R.id.mobilePrinterBtn).performClick();
        // The status must read as complete before the printed output is read back.
        assertEquals("Printing process is now complete", ((TextView) printing.findViewById(R.id.printerStatus)).getText().toString());
        return PrintingTest.printed();
    }

    @Test
    public void receiptShipToLineFallsBackToAddressThreeAndPrintTimeIsReadable() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        OrderHeader order = new OrderHeader();
        order.setUserId("cust1");
        order.setCompany("1");
        order.setCustomer("1000");
        order.setShipto("001");
        order.setOrderType("O");
        order.setS2kOrderNo("500999");
        order.setShiptoName("Harbor Street Bistro");
        order.setShiptoAddress1("120 Harbor St");
        order.setShiptoAddress3("Dock 4");
        order.setOrderTotal("0.00");
        order.setSubTotal("0.00");
        order.setTax("0.00");
        order.setDiscount("0.00");
        order.setFreight("0.00");
        // The same id that stores the order is passed to generatePrintCommand in receipt() to find
        // it again.
        String cartId = "20240102.10:00:00.000+0000";
        OrderHeaderDb orders = new OrderHeaderDb(home).open();
        orders.submitOrder(order, false, cartId);
        orders.close();

        // The wide (SM-T400) header puts the ship-to lines beside the order lines.
        String wide = receipt(home, "SM-T400", cartId);
        assertTrue(wide, wide.matches("(?s).*Order Number: 500999 +Dock 4 *\r\n.*"));
        // The narrow (SM-T300) receipt ends with the time it was printed.
        String narrow = receipt(home, "SM-T300", cartId);
        // The narrow receipt must contain today's date in US English long form after a line break,
        // followed by a space and the time.
        String today = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US).format(new Date());
        assertTrue(narrow, narrow.contains("\r\n" + today + " "));
    }

    private static String receipt(HomeMenuActivity home, String model, String cartId) {
        // The generator reads the model from preferences, so saving it before each build picks the
        // wide or narrow layout.
        new MyPreferences(home).setMobilePrinterModelName(model);
        // ISO-8859-1 maps each byte to exactly one char, so the command bytes become a string the
        // regexes can search without decoding errors.
        return new String(MobilePrintingActivity.convertFromListByteArrayTobyteArray(
                new StarMobileOrderReceipt(home).generatePrintCommand("1", "1000", "001", cartId, false)),
                StandardCharsets.ISO_8859_1);
    }
}
