/*
 * Robolectric tests of the offline data screen. They cover downloading all groups or one group,
 * restarting the sync, a price load that fails part way, a group's table detail, and an
 * unreachable server. Row position on DataDownloadActivity's list is the index into GROUPS, and
 * TABLES names the tables expected to be filled for each group. A group counts as downloaded when
 * its syncDate text matches DATE and every listed table in that group's database has at least one
 * row. Clicks start services, which the tests run with ServiceHost.runStartedServices before
 * reading the screen.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.stream.JsonReader;
import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;
import com.talrorel.mobileFoodPOS.Utility.CustomerDivPriceListDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.StringReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Offline data: download all or one group, restart sync, and the detail of a group (B1-B3). */
@RunWith(RobolectricTestRunner.class)
public class DataDownloadTest {

    /**
     * Each index is both the row position on the screen and the group name passed to
     * S2kUtility.getDataBaseHelper.
     */
    private static final String[] GROUPS = {"Master", "Products", "Inventory", "Pricing", "Sales History"};
    /** The main tables of each group, in the order of GROUPS. */
    private static final String[][] TABLES = {{"Account"}, {"Product", "DepartmentOffline", "OrderGuide"},
            {"Inventory", "Location"}, {"PriceList", "PromoPrice", "CustPrice", "CustDivPrice"}, {"SalesDetailList"}};
    /**
     * Matches a capitalised three-letter month, a one- or two-digit day, a four-digit year, and a
     * two-digit hh:mm followed by AM or PM.
     */
    private static final String DATE = "[A-Z][a-z]{2} \\d{1,2}, \\d{4} \\d{2}:\\d{2} [AP]M";

    /**
     * The tests open databases and read started services and preferences through this application
     * object.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static DataDownloadActivity open() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.pick(home, "Download Data");
        return AppDriver.next(home, DataDownloadActivity.class);
    }

    /** The row at the position, as laid out now (the host draws no frames by itself). */
    private static View row(RecyclerView list, int position) {
        // The list is measured and laid out at a fixed 480 by 1600 before each lookup so that view
        // holders exist. A position that does not fit in that height has no holder, and reading
        // its itemView would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(DataDownloadActivity screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.dataDownloadList), position);
    }

    private static String date(DataDownloadActivity screen, int position) {
        return ((TextView) row(screen, position).findViewById(R.id.syncDate)).getText().toString();
    }

    private long count(String group, String table) {
        // Opens the group's database, counts the table's rows, and closes it again.
        SQLiteDatabase db = S2kUtility.getDataBaseHelper(app, group);
        long count = S2kUtility.getTotalCount(db, table);
        db.close();
        return count;
    }

    private void assertDownloaded(DataDownloadActivity screen, int group) {
        assertTrue(GROUPS[group] + ": " + date(screen, group), date(screen, group).matches(DATE));
        for (String table : TABLES[group]) {
            assertTrue(table, count(GROUPS[group], table) > 0);
        }
    }

    @Test
    public void downloadAllFillsEveryGroup() {
        DataDownloadActivity screen = open();
        for (int i = 0; i < GROUPS.length; i++) {
            // Before any download, every row reads "NEVER".
            assertEquals("NEVER", date(screen, i));
        }

        screen.findViewById(R.id.syncAll).performClick();
        ServiceHost.runStartedServices();

        for (int i = 0; i < GROUPS.length; i++) {
            assertDownloaded(screen, i);
        }
    }

    @Test
    public void eachGroupDownloadsAlone() {
        DataDownloadActivity screen = open();

        for (int i = 0; i < GROUPS.length; i++) {
            // After group i downloads on its own, every later group must still read "NEVER".
            // Earlier groups are not checked again.
            row(screen, i).findViewById(R.id.downloadBtn).performClick();
            ServiceHost.runStartedServices();
            assertDownloaded(screen, i);
            for (int j = i + 1; j < GROUPS.length; j++) {
                assertEquals("NEVER", date(screen, j));
            }
        }
    }

    @Test
    public void aDownloadLeftRunningInTheBackgroundStillFinishes() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.pick(home, "Download Data");
        ActivityController<DataDownloadActivity> controller = Robolectric.buildActivity(
                DataDownloadActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        DataDownloadActivity screen = controller.get();

        screen.findViewById(R.id.syncAll).performClick();
        // The services run while the screen is paused, and after resume every group must still
        // show as downloaded. Up navigation must then finish the screen.
        controller.pause();
        ServiceHost.runStartedServices();
        controller.resume();

        for (int i = 0; i < GROUPS.length; i++) {
            assertDownloaded(screen, i);
        }
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void restartSyncDownloadsEverythingAgainFromTheStart() {
        DataDownloadActivity screen = open();
        screen.findViewById(R.id.syncAll).performClick();
        ServiceHost.runStartedServices();

        shadowOf(screen).clickMenuItem(R.id.restartSync);
        // After the restart is confirmed and the looper idled, every row is back to "NEVER". The
        // test expects exactly 11 started service requests, each with syncDate "0", and uses the
        // request type as the assertion message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < GROUPS.length; i++) {
            assertEquals("NEVER", date(screen, i));
        }
        List<Intent> requests = new ArrayList<>(shadowOf(app).getAllStartedServices());
        assertEquals(11, requests.size());
        for (Intent request : requests) {
            assertEquals(request.getStringExtra("requestType"), "0", request.getStringExtra("syncDate"));
        }
        ServiceHost.runStartedServices();
        for (int i = 0; i < GROUPS.length; i++) {
            assertDownloaded(screen, i);
        }
    }

    @Test
    public void aPriceListThatFailsPartWayKeepsTheEarlierPrices() {
        DataDownloadActivity screen = open();
        screen.findViewById(R.id.syncAll).performClick();
        ServiceHost.runStartedServices();
        long before = count("Pricing", "CustDivPrice");

        CustomerDivPriceListDb prices = new CustomerDivPriceListDb(app).open();
        // A reply whose single row has the non-numeric price "n/a" must leave the CustDivPrice row
        // count as it was after the full download.
        prices.loadBulkData(new JsonReader(new StringReader("{\"success\":true,\"custDivPriceList\":[{\"price\":\"n/a\"}]}")));
        prices.close();
        assertEquals(before, count("Pricing", "CustDivPrice"));
    }

    @Test
    public void aGroupShowsItsTablesRowCounts() {
        DataDownloadActivity screen = open();
        screen.findViewById(R.id.syncAll).performClick();
        ServiceHost.runStartedServices();

        // Position 3 is Pricing. Its detail is scanned for the "Price Matrix File" row, whose
        // count must equal the PriceList table's count. The priceMatrix flag makes the test fail
        // if that row is missing.
        row(screen, 3).performClick();
        DataDownloadDetailActivity detail = AppDriver.next(screen, DataDownloadDetailActivity.class);
        assertEquals("Pricing", detail.getTitle().toString());
        RecyclerView tables = detail.findViewById(R.id.summaryList);
        boolean priceMatrix = false;
        for (int i = 0; i < tables.getAdapter().getItemCount(); i++) {
            View table = row(tables, i);
            if (((TextView) table.findViewById(R.id.tableName)).getText().toString().equals("Price Matrix File")) {
                assertEquals(String.valueOf(count("Pricing", "PriceList")),
                        ((TextView) table.findViewById(R.id.rowsCount)).getText().toString());
                priceMatrix = true;
            }
        }
        assertTrue(priceMatrix);
    }

    @Test
    public void aGroupThatCannotReachTheServerIsMarkedFailed() throws Exception {
        DataDownloadActivity screen = open();
        // The socket takes a free local port and is closed at the end of the try, so the service
        // URL points at a port where nothing is listening. Every group must then read "Failed,
        // please try again".
        try (ServerSocket socket = new ServerSocket(0)) {
            new MyPreferences(app).setServiceUrl("http://127.0.0.1:" + socket.getLocalPort());
        }

        screen.findViewById(R.id.syncAll).performClick();
        ServiceHost.runStartedServices();

        for (int i = 0; i < GROUPS.length; i++) {
            assertEquals(GROUPS[i], "Failed, please try again", date(screen, i));
        }
    }
}
