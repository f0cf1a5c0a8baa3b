/*
 * Drives product search, the shop-by screens, barcode scanning and a row's +/- buttons, and
 * supplies static helpers that other activity tests import. Helpers read state in two ways.
 * shownItems and rowCount use the list adapter, which holds every loaded row. row looks only at
 * laid-out children, so it finds only on-screen rows. Cart checks read the current account's
 * stored shopping list through OrderDetailDb rather than the screen. Each action that starts
 * services is followed by ServiceHost.runStartedServices and then AppDriver.settle, so its results
 * are in place before assertions.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.firebasebarcodescan.LivePreview;
import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Product search (jobs E1-E4): keyword search online and offline, the shop-by scopes, the barcode
 * scanner and +/-1 from a row, against the stand-in ERP server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {

    /** Opens product search from the home menu option and waits for its first list. */
    static ProductSearchActivity open(HomeMenuActivity home, String option) {
        AppDriver.pick(home, option);
        ProductSearchActivity search = AppDriver.next(home, ProductSearchActivity.class);
        // Waits for the first list the screen loads.
        AppDriver.settle();
        return search;
    }

    static void submit(Activity screen, String query) {
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery(query, true);
        // setQuery with true submits the query; the search work runs in a service started by the
        // submit, which is run here.
        ServiceHost.runStartedServices();
        AppDriver.settle();
    }

    static String text(View parent, int id) {
        // The view with the id must be a TextView, or the cast fails.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The item numbers of the list's rows, top to bottom (on screen or scrolled to). */
    static List<String> shownItems(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        List<String> items = new ArrayList<>();
        // Reads the adapter's data, so rows not laid out on screen are included.
        for (OrderDetail row : ((OrderDetailRecyclerViewAdapter) list.getAdapter()).getItems()) {
            items.add(row.getItemNumber());
        }
        return items;
    }

    static View row(Activity screen, int listId, String item) {
        RecyclerView list = screen.findViewById(listId);
        // Only laid-out children are searched; a loaded row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.itemNumber).equals(item)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row on screen for item " + item);
    }

    static int rowCount(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.productList)).getAdapter().getItemCount();
    }

    static String message(Activity screen) {
        return text(screen.getWindow().getDecorView(), R.id.message);
    }

    /** The current account's cart line for an item in a unit, as stored. */
    static OrderDetail cartLine(String item, String uom) {
        // The preferences' current account supplies the company, customer and ship-to that key the
        // shopping list.
        Account account = new MyPreferences(RuntimeEnvironment.getApplication()).getAccount();
        OrderDetailDb db = new OrderDetailDb(RuntimeEnvironment.getApplication());
        // The database is opened per call and closed in the finally block, even when a line is
        // returned early.
        db.open();
        try {
            for (OrderDetail line : db.getShoppingList(account.getCompany(), account.getCustomer(), account.getShipto())) {
                if (line.getItemNumber().equals(item) && line.getUom().equals(uom)) {
                    return line;
                }
            }
            // No stored line for that item and unit; cartQty counts this as 0.
            return null;
        } finally {
            db.close();
        }
    }

    static double cartQty(String item, String uom) {
        OrderDetail line = cartLine(item, uom);
        return line == null ? 0 : line.getQuantity();
    }

    /** Scans a barcode with the scanner stand-in started by the screen's scan button. */
    static void scan(Activity screen, String barcode) {
        screen.findViewById(R.id.scanBtn).performClick();
        LivePreview scanner = AppDriver.next(screen, LivePreview.class);
        // The scan screen's content holds a form whose first child is the barcode field and whose
        // second child is the button that returns it.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(barcode);
        form.getChildAt(1).performClick();
        // Hands the scan screen's result and result code to the calling screen, which the test
        // does itself here.
        shadowOf(screen).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Runs the search or add that the scanned code starts.
        ServiceHost.runStartedServices();
        AppDriver.settle();
    }

    /** Downloads every group on the Download Data screen. */
    static void downloadAll(HomeMenuActivity home) {
        AppDriver.pick(home, "Download Data");
        DataDownloadActivity download = AppDriver.next(home, DataDownloadActivity.class);
        // Starts every download group; running the started services completes them before the
        // caller goes offline.
        download.findViewById(R.id.syncAll).performClick();
        ServiceHost.runStartedServices();
    }

    /** Downloads every group, then switches to offline on the home menu. */
    static void downloadAndGoOffline(HomeMenuActivity home) {
        downloadAll(home);
        // This menu choice switches the app to offline use.
        AppDriver.pick(home, "Work Offline");
    }

    @Test
    public void keywordSearchOnlineShowsPricedRowsPageByPage() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        ProductSearchActivity search = open(home, "Product Search");

        submit(search, "lb");
        // The first page holds 5 of the 7 matches.
        assertEquals("Displaying 5 of 7 Product(s)", message(search));
        assertEquals(5, rowCount(search));
        assertEquals("$29.50/BG", text(row(search, R.id.productList, "10020"), R.id.price));

        // Scrolling to the bottom fetches the next page and adds it to the list.
        ((RecyclerView) search.findViewById(R.id.productList)).smoothScrollToPosition(4);
        // Scrolling to position 4, the last of the first 5 rows, loads the next 2.
        AppDriver.settle();
        assertEquals("Found 7 product(s)", message(search));
        assertEquals(7, rowCount(search));
    }

    @Test
    public void keywordSearchOfflineComesFromTheDownloadedTables() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        downloadAndGoOffline(home);
        ProductSearchActivity search = open(home, "Product Search");

        ((SearchView) search.findViewById(R.id.searchView)).setQuery("oil", true);
        // No started service proves the offline search never goes to the server.
        assertNull(shadowOf(search.getApplication()).peekNextStartedService());
        AppDriver.settle();
        assertEquals("Found 2 product(s)", message(search));
        // List.of requires exactly these two items in this order.
        assertEquals(List.of("10010", "10060"), shownItems(search, R.id.productList));
        // Priced from the downloaded price tables.
        assertEquals("$74.50/CS", text(row(search, R.id.productList, "10010"), R.id.price));

        // Switched back, the search goes to the server again.
        AppDriver.pick(home, "Work Online");
        ProductSearchActivity online = open(home, "Product Search");
        submit(online, "lb");
        assertEquals("Displaying 5 of 7 Product(s)", message(online));
    }

    @Test
    public void shopByPriorHistoryDepartmentAndOrderGuide() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "East");

        ProductSearchActivity prior = open(home, "Shop By Prior History");
        assertEquals("Shop From Prior History", prior.getActionBar().getTitle());
        assertEquals("Found 3 product(s)", message(prior));
        // Sorted first, so the check does not depend on the row order.
        assertEquals(List.of("10020", "20010", "20040"), shownItems(prior, R.id.productList).stream().sorted().toList());

        AppDriver.pick(home, "Shop By Department");
        // Runs the service that picking the menu option starts, before the department is opened.
        ServiceHost.runStartedServices();
        ProductSearchActivity dept = open(home, "Department");
        assertEquals("Dairy & Frozen", dept.getActionBar().getTitle());
        assertEquals("Displaying 5 of 6 Product(s)", message(dept));
        // Each listed item number starts with "200".
        assertTrue(shownItems(dept, R.id.productList).stream().allMatch(item -> item.startsWith("200")));

        // The account names no default guide; its one guide is used and saved for the search.
        AppDriver.pick(home, "Order Guide");
        OrderGuideListActivity guides = AppDriver.next(home, OrderGuideListActivity.class);
        ProductSearchActivity guide = AppDriver.next(guides, ProductSearchActivity.class);
        AppDriver.settle();
        assertEquals("Guide# G3000", guide.getActionBar().getTitle());
        assertEquals("Found 5 product(s)", message(guide));
        assertEquals("20010", shownItems(guide, R.id.productList).get(0));
    }

    @Test
    public void scannedBarcodeSearchesAndQuickOrders() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        ProductSearchActivity search = open(home, "Product Search");
        scan(search, "072846010208");
        // The scanned code is put into the search field as the query.
        assertEquals("072846010208", ((SearchView) search.findViewById(R.id.searchView)).getQuery().toString());
        assertEquals(List.of("10020"), shownItems(search, R.id.productList));

        double before = cartQty("10020", "BG");
        AppDriver.pick(home, "Quick Order");
        QuickOrderActivity quick = AppDriver.next(home, QuickOrderActivity.class);
        scan(quick, "072846010208");
        // A scan on quick order adds one of the item to the cart.
        assertEquals(before + 1, cartQty("10020", "BG"), 0.001);
        assertTrue(shownItems(quick, R.id.productList).contains("10020"));
    }

    @Test
    public void plusAndMinusOnARowUpdateTheCartAndSyncInTheBackground() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        ProductSearchActivity search = open(home, "Product Search");
        submit(search, "lb");
        double before = cartQty("10030", "CS");

        // Two pluses and one minus leave a net change of +1.
        row(search, R.id.productList, "10030").findViewById(R.id.plusBtn).performClick();
        row(search, R.id.productList, "10030").findViewById(R.id.plusBtn).performClick();
        row(search, R.id.productList, "10030").findViewById(R.id.minusBtn).performClick();
        AppDriver.settle();
        assertEquals(before + 1, cartQty("10030", "CS"), 0.001);
        // The changed line stays "Pending" until it is sent to the server.
        assertEquals("Pending", cartLine("10030", "CS").getSyncStatus());

        // The next scroll sends the pending line in the background.
        ((RecyclerView) search.findViewById(R.id.productList)).smoothScrollToPosition(4);
        AppDriver.settle();
        OrderDetail synced = cartLine("10030", "CS");
        // Once sent, the status is cleared and the line has a line number.
        assertEquals("", synced.getSyncStatus());
        assertFalse(synced.getLineNo().isEmpty());
    }

    @Test
    public void visibleRangePastTheLastRowStopsAtTheLastRow() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        ProductSearchActivity search = open(home, "Product Search");
        submit(search, "rice");
        RecyclerView list = search.findViewById(R.id.productList);
        OrderDetailRecyclerViewAdapter adapter = (OrderDetailRecyclerViewAdapter) list.getAdapter();
        // Marks the first row as needing a price, so the pricing call must fetch it.
        adapter.getItems().get(0).setNeedSyncPrice(true);

        // Positions 0 to 1 may reach past the last row of this search; the calls must not fail,
        // and the first row must end up priced.
        adapter.getPricingfor(0, 1, adapter);
        adapter.getImageForVisibleItems(0, 1, list);
        AppDriver.settle();
        assertFalse(adapter.getItems().get(0).isNeedSyncPrice());
        assertEquals("$29.50/BG", text(row(search, R.id.productList, "10020"), R.id.price));
    }
}
