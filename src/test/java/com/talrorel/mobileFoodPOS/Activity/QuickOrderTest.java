package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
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
        QuickOrderActivity quick = AppDriver.quickOrder(home, "10020", "10020");
        RecyclerView list = quick.findViewById(R.id.productList);
        assertEquals(2.0, line(list, "10020").getQuantity(), 0.0);

        // The scanner returns the UPC of item 20010.
        quick.findViewById(R.id.scanBtn).performClick();
        LivePreview scanner = AppDriver.next(quick, LivePreview.class);
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("082846020107");
        form.getChildAt(1).performClick();
        AppDriver.back(scanner, quick);
        assertEquals(1.0, line(list, "20010").getQuantity(), 0.0);

        int lines = list.getAdapter().getItemCount();
        ((SearchView) quick.findViewById(R.id.searchView)).setQuery("99999", true);
        ServiceHost.runStartedServices();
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
        assertEquals(4.0, line(pad.findViewById(R.id.productList), "20050").getQuantity(), 0.0);
    }

    /** The line of the item as the list shows it, or null. */
    static OrderDetail line(RecyclerView list, String item) {
        for (OrderDetail detail : ((OrderDetailRecyclerViewAdapter) list.getAdapter()).getItems()) {
            if (detail.getItemNumber().equals(item)) {
                return detail;
            }
        }
        return null;
    }
}
