/*
 * Drives quick order and the order pad: items entered by typing or scanning, the error dialog for
 * an unknown item, a repeated submit, and the stock alert on the pad. Before each test, AsyncTask
 * work is set to run inline, so list rows are final when asserted. The line helper reads the list
 * adapter's data rather than the screen, and returns null when the item is absent. Each submit is
 * followed by ServiceHost.runStartedServices, which completes the add before anything is checked.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.firebasebarcodescan.LivePreview;
import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** F1 quick order (type or scan, +1 each time, the server's error) and F2 order pad. */
@RunWith(RobolectricTestRunner.class)
public class QuickOrderTest {

    @Before
    public void runBackgroundTasksInPlace() {
        // The row pricing tasks run where they are started, so the rows are final when asserted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void quickOrderTypedOrScannedAddsOneEachTime() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        // The same item entered twice gives one line with quantity 2, not two lines.
        QuickOrderActivity quick = AppDriver.quickOrder(home, "10020", "10020");
        RecyclerView list = quick.findViewById(R.id.productList);
        assertEquals(2.0, line(list, "10020").getQuantity(), 0.0);

        // The scanner returns the UPC of item 20010.
        quick.findViewById(R.id.scanBtn).performClick();
        LivePreview scanner = AppDriver.next(quick, LivePreview.class);
        // The scan screen's content holds a form whose first child is the barcode field and whose
        // second child is the button that returns it.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("082846020107");
        form.getChildAt(1).performClick();
        // Returns the scan result to quick order, which adds the scanned item.
        AppDriver.back(scanner, quick);
        assertEquals(1.0, line(list, "20010").getQuantity(), 0.0);

        // The line count is taken before the unknown item, to show that nothing is added.
        int lines = list.getAdapter().getItemCount();
        ((SearchView) quick.findViewById(R.id.searchView)).setQuery("99999", true);
        ServiceHost.runStartedServices();
        // The server's error is shown in the newest alert dialog.
        assertEquals("Item 99999 not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(lines, list.getAdapter().getItemCount());
        assertNull(line(list, "99999"));
    }

    @Test
    public void orderPadAddsTheTypedQuantity() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        AppDriver.pick(home, "Order Pad");
        OrderPadActivity pad = AppDriver.next(home, OrderPadActivity.class);
        ((EditText) pad.findViewById(R.id.itemEditText)).setText("20050");
        ((EditText) pad.findViewById(R.id.qtyEditText)).setText("4");
        pad.findViewById(R.id.submit).performClick();
        ServiceHost.runStartedServices();
        // The pad adds the typed quantity of 4, not 1 as a quick order would.
        assertEquals(4.0, line(pad.findViewById(R.id.productList), "20050").getQuantity(), 0.0);
    }

    @Test
    public void quickOrderSubmittedTwiceBeforeThePriceArrivesAddsOnce() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        QuickOrderActivity quick = AppDriver.quickOrder(home);
        SearchView search = quick.findViewById(R.id.searchView);
        search.setQuery("10020", true);
        // The second submit comes before the started services run, so the item's price has not
        // arrived yet.
        search.setQuery("10020", true);
        ServiceHost.runStartedServices();
        // Running both submits still leaves one line with quantity 1.
        assertEquals(1.0, line(quick.findViewById(R.id.productList), "10020").getQuantity(), 0.0);
    }

    @Test
    public void orderPadStockAlertAddsTheNewLineAfterTheOthers() {
        HomeMenuActivity home = AppDriver.signIn("pos1", "pass1");
        AppDriver.chooseAccount(home, "Lakeview");
        AppDriver.pick(home, "Order Pad");
        OrderPadActivity pad = AppDriver.next(home, OrderPadActivity.class);
        padAdd(pad, "20050", "4");
        // 2 of item 20020 are in stock.
        padAdd(pad, "20020", "5");
        StockAlertActivity alert = AppDriver.next(pad, StockAlertActivity.class);
        // The alert stays open until a choice is made.
        assertFalse(alert.isFinishing());
        // Back-ordering splits the 5 into 2 shipped and 3 back-ordered.
        alert.findViewById(R.id.addBackOrdBtn).performClick();
        AppDriver.back(alert, pad);

        RecyclerView list = pad.findViewById(R.id.productList);
        // The earlier line must still be listed with its 4 after the new line is added.
        assertNotNull("the first line is still listed", line(list, "20050"));
        assertEquals(4.0, line(list, "20050").getQuantity(), 0.0);
        OrderDetail added = line(list, "20020");
        assertEquals(2.0, added.getShipQuantity(), 0.0);
        assertEquals(3.0, added.getBoQuantity(), 0.0);
    }

    private static void padAdd(OrderPadActivity pad, String item, String qty) {
        ((EditText) pad.findViewById(R.id.itemEditText)).setText(item);
        ((EditText) pad.findViewById(R.id.qtyEditText)).setText(qty);
        pad.findViewById(R.id.submit).performClick();
        ServiceHost.runStartedServices();
    }

    /** The line of the item as the list shows it, or null. */
    static OrderDetail line(RecyclerView list, String item) {
        // Returns the first line whose item number matches.
        for (OrderDetail detail : ((OrderDetailRecyclerViewAdapter) list.getAdapter()).getItems()) {
            if (detail.getItemNumber().equals(item)) {
                return detail;
            }
        }
        return null;
    }
}
