/*
 * Drives the product detail screen through the app: opening it from a search row, changing the
 * unit, adding quantities online and offline, the stock-alert choices when an order exceeds stock,
 * and the options-menu screens for cost, inventory, purchase history and lots. Search, row lookup
 * and stored cart reads come from ProductSearchTest's static helpers. Each helper that opens or
 * returns to a screen then calls AppDriver.settle, so pricing work has finished before anything is
 * asserted. Cart quantities are compared with a reading taken before the change, so the checks
 * hold whatever the account's cart already held.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static com.talrorel.mobileFoodPOS.Activity.ProductSearchTest.cartLine;
import static com.talrorel.mobileFoodPOS.Activity.ProductSearchTest.cartQty;
import static com.talrorel.mobileFoodPOS.Activity.ProductSearchTest.open;
import static com.talrorel.mobileFoodPOS.Activity.ProductSearchTest.row;
import static com.talrorel.mobileFoodPOS.Activity.ProductSearchTest.submit;
import static com.talrorel.mobileFoodPOS.Activity.ProductSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * Product detail (jobs E5-E7): change the unit, add and update the cart online and with offline
 * pricing, the stock-shortage choice, item cost, all-location inventory, purchase history and lots.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    /** Searches from the home menu and opens the detail of the item's row. */
    static ProductDetailActivity openDetail(HomeMenuActivity home, String query, String item) {
        ProductSearchActivity search = open(home, "Product Search");
        submit(search, query);
        // The second overload does the row click and the screen switch.
        return openDetail(search, item);
    }

    static ProductDetailActivity openDetail(ProductSearchActivity search, String item) {
        // row() searches only the list's laid-out children, so the item must be on screen or an
        // AssertionError is thrown.
        row(search, R.id.productList, item).performClick();
        ProductDetailActivity detail = AppDriver.next(search, ProductDetailActivity.class);
        // Lets the detail screen's loading finish before its fields are read.
        AppDriver.settle();
        return detail;
    }

    /** Hands a finished screen's result back and lets the pricing tasks it starts finish. */
    static void returnResult(Activity from, Activity to) {
        // Delivers the finished screen's result to the screen that started it.
        AppDriver.back(from, to);
        AppDriver.settle();
    }

    static void add(ProductDetailActivity detail, String qty) {
        ((EditText) detail.findViewById(R.id.qty)).setText(qty);
        // Depending on stock, the click either finishes the detail screen or opens
        // StockAlertActivity, as the tests below show.
        detail.findViewById(R.id.addBtn).performClick();
    }

    static void chooseUom(ProductDetailActivity detail, String uom) {
        Spinner spinner = detail.findViewById(R.id.uomSpinner);
        // Matches each spinner item against the unit with equals, so the items must be strings
        // equal to the unit code.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(uom)) {
                spinner.setSelection(i);
                // Lets the price refresh for the new unit finish before the caller reads the
                // price.
                AppDriver.settle();
                return;
            }
        }
        // Reached only when no spinner entry equals the unit.
        throw new AssertionError("no unit " + uom);
    }

    static String screenText(Activity screen, int id) {
        // Searches the whole window, so any view with that id on the screen is found.
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void changeUnitThenAddAndUpdateTheCartOnline() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        ProductSearchActivity search = open(home, "Product Search");
        submit(search, "olive");
        double before = cartQty("10010", "EA");

        ProductDetailActivity detail = openDetail(search, "10010");
        assertEquals("$74.50/CS", screenText(detail, R.id.price));
        assertEquals("Bella Oliva Imports", screenText(detail, R.id.manufacturerName));
        assertEquals("Grocery", screenText(detail, R.id.divisionName));
        chooseUom(detail, "EA");
        // The case price spread over four eaches: 74.50 / 4 = 18.625, shown rounded as $18.63.
        assertEquals("$18.63/EA", screenText(detail, R.id.price));
        add(detail, "3");
        returnResult(detail, search);
        assertEquals(before + 3, cartQty("10010", "EA"), 0.001);
        assertEquals("Grocery", cartLine("10010", "EA").getDivisionName());
        // The row shows the quantity as a whole number; with 1.0 in the cart before, it must read
        // "4".
        assertEquals(String.valueOf((int) before + 3), text(row(search, R.id.productList, "10010"), R.id.qty));

        // Opened again, the row's unit is kept and the entered quantity adds to the cart line.
        detail = openDetail(search, "10010");
        // The row now holds EA, and the detail screen opens on that unit rather than CS.
        assertEquals("EA", ((Spinner) detail.findViewById(R.id.uomSpinner)).getSelectedItem());
        add(detail, "2");
        returnResult(detail, search);
        assertEquals(before + 5, cartQty("10010", "EA"), 0.001);
    }

    @Test
    public void offlineDetailIsPricedFromTheDownloadedTables() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        // Downloads every data group and switches to offline before searching.
        ProductSearchTest.downloadAndGoOffline(home);
        ProductSearchActivity search = open(home, "Product Search");
        submit(search, "olive");
        double before = cartQty("10010", "EA");

        ProductDetailActivity detail = openDetail(search, "10010");
        assertEquals("$74.50/CS", screenText(detail, R.id.price));
        assertEquals("Grocery", screenText(detail, R.id.divisionName));
        chooseUom(detail, "EA");
        assertEquals("$18.63/EA", screenText(detail, R.id.price));
        add(detail, "2");
        returnResult(detail, search);
        OrderDetail line = cartLine("10010", "EA");
        assertEquals(before + 2, line.getQuantity(), 0.001);
        // The stored price is the unrounded 18.625, while the screen shows $18.63.
        assertEquals(74.50 / 4, line.getPrice(), 0.0001);
        // The 48 cases on hand are counted in eaches.
        assertEquals(48 * 4, line.getAvailability(), 0.001);
    }

    @Test
    public void shortStockOffersBackOrder() {
        // A signed-in pos1 user picks the account whose cart and stock are used.
        HomeMenuActivity home = AppDriver.signIn("pos1", "pass1");
        AppDriver.chooseAccount(home, "Harbor Street Bistro");
        ProductSearchActivity search = open(home, "Product Search");
        submit(search, "butter");
        ProductDetailActivity detail = openDetail(search, "20020");
        add(detail, "5");

        StockAlertActivity alert = AppDriver.next(detail, StockAlertActivity.class);
        // Asked for 5 cases with 2 available.
        assertEquals("5 CS", screenText(alert, R.id.orderQty));
        assertEquals("2 CS", screenText(alert, R.id.availQty));
        // The back-order choice splits the 5 into 2 shipped and 5 − 2 = 3 back-ordered.
        alert.findViewById(R.id.addBackOrdBtn).performClick();
        // Results are handed back in order: from the alert to the detail screen, then from the
        // detail screen to search.
        returnResult(alert, detail);
        returnResult(detail, search);

        OrderDetail line = cartLine("20020", "CS");
        assertEquals(2, line.getShipQuantity(), 0.001);
        assertEquals(3, line.getBoQuantity(), 0.001);
        View shown = row(search, R.id.productList, "20020");
        // The row's quantity shows the shipped part only, and the back-ordered part has its own
        // label.
        assertEquals("2", text(shown, R.id.qty));
        assertEquals("BO Qty 3", text(shown, R.id.boQty));
    }

    @Test
    public void stockCheckCountsTheCartQuantityOnceAndInHandShipsAll() {
        HomeMenuActivity home = AppDriver.signIn("pos1", "pass1");
        AppDriver.chooseAccount(home, "Catering");
        ProductSearchActivity search = open(home, "Product Search");
        submit(search, "butter");

        // Exactly what is available: no alert.
        ProductDetailActivity detail = openDetail(search, "20020");
        add(detail, "2");
        // A finishing detail screen means it closed itself without starting a stock alert.
        assertTrue(detail.isFinishing());
        returnResult(detail, search);
        assertEquals(2, cartQty("20020", "CS"), 0.001);

        // One more than available, counting the 2 in the cart once.
        detail = openDetail(search, "20020");
        add(detail, "1");
        StockAlertActivity alert = AppDriver.next(detail, StockAlertActivity.class);
        // The 2 already in the cart plus the 1 entered gives 3, not 2 + 2 + 1.
        assertEquals("3 CS", screenText(alert, R.id.orderQty));
        // The in-hand choice ships all 3 and back-orders none.
        alert.findViewById(R.id.addInHandBtn).performClick();
        returnResult(alert, detail);
        OrderDetail line = cartLine("20020", "CS");
        assertEquals(3, line.getShipQuantity(), 0.001);
        assertEquals(0, line.getBoQuantity(), 0.001);
    }

    @Test
    public void itemCostInventoryPurchaseHistoryAndLots() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "Harbor Street Bistro");
        ProductDetailActivity detail = openDetail(home, "eggs", "20040");
        // Builds the options menu by hand so each item's visibility for this signed-in rep1 user
        // can be read.
        Menu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.productCost).isVisible());
        assertTrue(menu.findItem(R.id.allLocationInventory).isVisible());
        assertTrue(menu.findItem(R.id.purchaseHistory).isVisible());

        // Selects the menu item as if tapped, which must start the cost screen.
        shadowOf(detail).clickMenuItem(R.id.productCost);
        ProductCostActivity cost = AppDriver.next(detail, ProductCostActivity.class);
        assertEquals("$28.86", screenText(cost, R.id.averageCost));
        assertEquals("$28.57", screenText(cost, R.id.lastCost));

        shadowOf(detail).clickMenuItem(R.id.allLocationInventory);
        ProductInventoryActivity inventory = AppDriver.next(detail, ProductInventoryActivity.class);
        RecyclerView locations = inventory.findViewById(R.id.inventoryList);
        // Two locations in the adapter; getChildAt(1) is the second laid-out row.
        assertEquals(2, locations.getAdapter().getItemCount());
        assertEquals("North Depot", text(locations.getChildAt(1), R.id.desc));
        assertEquals("50 in Stock", text(locations.getChildAt(1), R.id.availQty));

        shadowOf(detail).clickMenuItem(R.id.purchaseHistory);
        PurchaseHistoryActivity history = AppDriver.next(detail, PurchaseHistoryActivity.class);
        View sale = ((RecyclerView) history.findViewById(R.id.purchaseHistoryList)).getChildAt(0);
        // The order number is shown with a " - 000" suffix.
        assertEquals("500102 - 000", text(sale, R.id.orderNo));
        assertEquals("700102", text(sale, R.id.invoiceNo));

        // The lots of a sold line show the quantity committed to that sale, without expiry.
        sale.findViewById(R.id.lotInfo).performClick();
        LotInformationActivity lots = AppDriver.next(history, LotInformationActivity.class);
        View lot = ((RecyclerView) lots.findViewById(R.id.lotInfoList)).getChildAt(0);
        assertEquals("EG2198", text(lot, R.id.lot));
        assertEquals("2", text(lot, R.id.qty));
        // Not VISIBLE covers both GONE and INVISIBLE.
        assertTrue(lot.findViewById(R.id.exp).getVisibility() != View.VISIBLE);
    }
}
