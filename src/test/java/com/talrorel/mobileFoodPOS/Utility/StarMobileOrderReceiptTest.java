package com.talrorel.mobileFoodPOS.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrorel.mobileFoodPOS.Activity.HomeMenuActivity;
import com.talrorel.mobileFoodPOS.Activity.MobilePrintingActivity;
import com.talrorel.mobileFoodPOS.Activity.OrderConfirmActivity;
import com.talrorel.mobileFoodPOS.Activity.OrderReviewActivity;
import com.talrorel.mobileFoodPOS.Activity.PrintingTest;
import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.Object.OrderHeader;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StarMobileOrderReceiptTest {

    @Rule
    public TemporaryFolder printerDir = new TemporaryFolder();

    @After
    public void forgetThePrinter() {
        System.clearProperty("starprinter.dir");
        System.clearProperty("starprinter.model");
    }

    @Test
    public void anSm400ReceiptFromTheOrderConfirmationStartsWithTheCompany() throws Exception {
        System.setProperty("starprinter.model", "SM-T400");
        PrintingTest.pairPrinter(printerDir);
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        PrintingTest.connectPrinter(home).findViewById(R.id.savePrinterBtn).performClick();
        assertEquals("SM-T400", new MyPreferences(home).getMobilePrinterModelName());

        OrderReviewActivity review = AppDriver.checkOut(home, "20020");
        AppDriver.submit(review);
        ServiceHost.runStartedServices();
        OrderConfirmActivity confirm = AppDriver.next(review, OrderConfirmActivity.class);
        confirm.findViewById(R.id.printBtn).performClick();
        AppDriver.next(confirm, MobilePrintingActivity.class).findViewById(R.id.mobilePrinterBtn).performClick();

        String receipt = PrintingTest.printed();
        assertTrue(receipt, receipt.matches("(?s).*Lakeside Food Distributors\r\n2400 Dock Road\r\n.*"
                + "Phone: 608-555-0100\r\n.*Order Number: .*20020.*Order Total.*"));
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
        String cartId = "20240102.10:00:00.000+0000";
        OrderHeaderDb orders = new OrderHeaderDb(home).open();
        orders.submitOrder(order, false, cartId);
        orders.close();

        // The wide (SM-T400) header puts the ship-to lines beside the order lines.
        String wide = receipt(home, "SM-T400", cartId);
        assertTrue(wide, wide.matches("(?s).*Order Number: 500999 +Dock 4 *\r\n.*"));
        // The narrow (SM-T300) receipt ends with the time it was printed.
        String narrow = receipt(home, "SM-T300", cartId);
        String today = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US).format(new Date());
        assertTrue(narrow, narrow.contains("\r\n" + today + " "));
    }

    private static String receipt(HomeMenuActivity home, String model, String cartId) {
        new MyPreferences(home).setMobilePrinterModelName(model);
        return new String(MobilePrintingActivity.convertFromListByteArrayTobyteArray(
                new StarMobileOrderReceipt(home).generatePrintCommand("1", "1000", "001", cartId, false)),
                StandardCharsets.ISO_8859_1);
    }
}
