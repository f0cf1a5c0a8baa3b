/*
 * Checks the device's order history and daily summary against orders whose send did not go
 * through. Each test places an order and takes the started sync service off the queue without
 * running it, so the order stays queued on the device. Each test then resends the order from a
 * menu, and ServiceHost.runStartedServices runs the service this starts. After that the history
 * must show the order number and status that come from the server.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** F7 device order history, detail and resend; F10 daily summary and sending pending orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    @Before
    public void runBackgroundTasksInPlace() {
        // AsyncTask work runs on the calling thread, so the background loads have finished when
        // the next line reads the screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Places an order whose SyncOrders request is lost on the way (no connection). */
    private static HomeMenuActivity placeQueuedOrder(String item) {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        AppDriver.submit(AppDriver.checkOut(home, item));
        // Taking the started service off the queue without running it stands for the lost request
        // and leaves the order queued.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return home;
    }

    @Test
    public void historyShowsAQueuedOrderItsDetailAndResendsIt() {
        HomeMenuActivity home = placeQueuedOrder("10040");
        AppDriver.pick(home, "Your Orders");
        MobileOrderHistoryActivity history = AppDriver.next(home, MobileOrderHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.historyRecyclerView);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // Before it is sent, the order has no server number ("NA") and its status is "Queued".
        assertEquals("NA", text(row, R.id.orderNo));
        assertEquals("Queued", text(row, R.id.status));
        assertEquals("1000-001", text(row, R.id.storeId));

        row.performClick();
        MobileOrderHistoryDetailActivity detail = AppDriver.next(history, MobileOrderHistoryDetailActivity.class);
        ListView lines = detail.findViewById(R.id.detailList);
        assertEquals(1, lines.getCount());
        assertEquals("10040", text(lines.getAdapter().getView(0, null, lines), R.id.itemNumber));

        // The syncOrders menu starts the send service, which runStartedServices then runs.
        shadowOf(history).clickMenuItem(R.id.syncOrders);
        ServiceHost.runStartedServices();
        // After the refresh the main looper is idled so that posted updates land, and the row is
        // fetched again because its holder may have been rebound.
        history.findViewById(R.id.refreshBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row = rows.findViewHolderForAdapterPosition(0).itemView;
        // Once sent, the order number is all digits.
        assertTrue(text(row, R.id.orderNo).matches("\\d+"));
        // The status comes from the server's order inquiry.
        assertEquals("Open", text(row, R.id.status));

        // The order is found by the number the server gave it.
        String orderNo = text(row, R.id.orderNo);
        ((SearchView) history.findViewById(R.id.searchView)).setQuery(orderNo, true);
        // A submitted query must narrow the list to just the one order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(orderNo, text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.orderNo));
    }

    @Test
    public void dailySummaryCountsTodaysOrderAndSendsItWhenPending() {
        HomeMenuActivity home = placeQueuedOrder("10010");
        AppDriver.pick(home, "Daily Summary");
        DailySummaryActivity summary = AppDriver.next(home, DailySummaryActivity.class);
        // The first row of the summary is today's row.
        View today = ((RecyclerView) summary.findViewById(R.id.summaryList)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1", text(today, R.id.orderCount));

        // The syncTransactions menu sends the pending order, and runStartedServices runs the
        // service this starts.
        shadowOf(summary).clickMenuItem(R.id.syncTransactions);
        ServiceHost.runStartedServices();
        today.findViewById(R.id.orderHistoryBtnText).performClick();
        MobileOrderHistoryActivity history = AppDriver.next(summary, MobileOrderHistoryActivity.class);
        View row = ((RecyclerView) history.findViewById(R.id.historyRecyclerView)).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(text(row, R.id.orderNo).matches("\\d+"));
        // The total on the history row must equal today's total in the summary.
        assertEquals(text(today, R.id.orderTotalAmt), text(row, R.id.orderTotal));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
