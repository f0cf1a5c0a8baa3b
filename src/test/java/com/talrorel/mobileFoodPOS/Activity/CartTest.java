/*
 * Robolectric tests that drive the cart screens through AppDriver and check what the views and
 * adapters show. Each test signs in, picks an account and fills a cart through Quick Order. It
 * then reads the cart back through the RecyclerView's OrderDetailRecyclerViewAdapter and the
 * TextViews on screen. Background tasks run in place because of the @Before hook. Services that an
 * action starts are run explicitly with ServiceHost.runStartedServices before the assertions that
 * depend on their replies.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** F3 the cart (list, sort, +/-1, discount, reset) and F6 resuming an open cart from the server. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Before
    public void runBackgroundTasksInPlace() {
        // Runnable::run makes every AsyncTask run at once on the calling thread, so its result is
        // already applied when the click that started it returns; without this the assertions
        // would read the screen before the task ran.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void cartListsSortsChangesDiscountsAndResets() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "Maple");
        QuickOrderActivity quick = AppDriver.quickOrder(home, "10030", "20040", "10050");
        shadowOf(quick).clickMenuItem(R.id.shoppingCart);
        ShoppingCartActivity cart = AppDriver.next(quick, ShoppingCartActivity.class);
        RecyclerView list = cart.findViewById(R.id.shoppingList);
        // Only membership is checked here, because the order of the lines is not fixed until a
        // sort is chosen.
        assertTrue(items(list).containsAll(List.of("10030", "20040", "10050")));

        cart.findViewById(R.id.sortBy).performClick();
        // Choosing itemDsc through the latest popup menu should sort by item number, descending,
        // as strings. The expected list is a sorted copy, so "10030", "20040", "10050" becomes
        // "20040", "10050", "10030", and the whole list order must match.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.itemDsc, 0);
        List<String> sorted = new ArrayList<>(items(list));
        sorted.sort((a, b) -> b.compareTo(a));
        assertEquals(sorted, items(list));

        TextView units = cart.findViewById(R.id.totalUnits);
        // The total units are parsed as an integer. Plus and then minus on the first row must move
        // both the line quantity and the total by one and back, for example 3 to 4 to 3. The
        // quantity is compared exactly, with a delta of 0.0.
        int before = Integer.parseInt(units.getText().toString());
        double first = lines(list).get(0).getQuantity();
        tapFirstRow(list, R.id.plusBtn);
        assertEquals(first + 1, lines(list).get(0).getQuantity(), 0.0);
        assertEquals(String.valueOf(before + 1), units.getText().toString());
        tapFirstRow(list, R.id.minusBtn);
        assertEquals(first, lines(list).get(0).getQuantity(), 0.0);
        assertEquals(String.valueOf(before), units.getText().toString());

        cart.findViewById(R.id.discountText).performClick();
        // The discount is typed as a percent, "5", and the cart shows it back as "Discount 5.0%".
        EditDiscountActivity edit = AppDriver.next(cart, EditDiscountActivity.class);
        ((EditText) edit.findViewById(R.id.discountEdit)).setText("5");
        edit.findViewById(R.id.save).performClick();
        AppDriver.back(edit, cart);
        assertEquals("Discount 5.0%", ((TextView) cart.findViewById(R.id.discountText)).getText().toString());

        cart.findViewById(R.id.resetBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceHost.runStartedServices();
        assertEquals(0, list.getAdapter().getItemCount());
        // The account's own discount (2%) comes back.
        assertEquals("Discount 2.0%", ((TextView) cart.findViewById(R.id.discountText)).getText().toString());
    }

    @Test
    public void discountAcceptsZeroOrATenthToNinetyNinePointNine() {
        AppDriver.signIn("cust1", "pass1");
        // The activity is built directly with the discount as a fraction, 0.02, and the field
        // shows it as the percent "2.0". Signing in first gives the screen an account to save to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDiscountActivity.class)
                .putExtra("discount", 0.02);
        EditDiscountActivity edit = Robolectric.buildActivity(EditDiscountActivity.class, intent).setup().get();
        EditText pct = edit.findViewById(R.id.discountEdit);
        assertEquals("2.0", pct.getText().toString());
        // Each refused value must leave the error message visible and the activity open after
        // save. The refused values are 0.05, which is below a tenth, and 100 and 150, which are at
        // or above 100.
        for (String refused : new String[] {"0.05", "100", "150"}) {
            pct.setText(refused);
            edit.findViewById(R.id.save).performClick();
            assertEquals(refused, View.VISIBLE, edit.findViewById(R.id.message).getVisibility());
            assertFalse(refused, edit.isFinishing());
        }
        // For accepted values the message must already be hidden after setText alone, before any
        // save is pressed.
        for (String accepted : new String[] {"0", "0.1", "99.9"}) {
            pct.setText(accepted);
            assertEquals(accepted, View.INVISIBLE, edit.findViewById(R.id.message).getVisibility());
        }
        // Only the last accepted value, 99.9, is saved. It is stored on the account as the
        // fraction 0.999 and compared within 1e-9.
        edit.findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(0.999, new MyPreferences(edit).getAccount().getOrdDiscount(), 1e-9);
    }

    @Test
    public void openCartOfAnotherAccountIsResumed() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "East");
        QuickOrderActivity quick = AppDriver.quickOrder(home, "20060");
        // Opening the cart sends its lines to the server.
        shadowOf(quick).clickMenuItem(R.id.shoppingCart);
        AppDriver.next(quick, ShoppingCartActivity.class);

        // After switching to Maple, the open carts list is expected to include the cart left on
        // East.
        AppDriver.chooseAccount(home, "Maple");
        AppDriver.pick(home, "Open Carts");
        OpenShoppingCartActivity carts = AppDriver.next(home, OpenShoppingCartActivity.class);
        RecyclerView list = carts.findViewById(R.id.cartList);
        View east = null;
        // Each position is scrolled to, and the main looper is idled, so that its view holder
        // exists before it is read. The loop stops at the first row whose account id reads "3000 -
        // 001". If no row matches, east stays null and the next assertion fails with a
        // NullPointerException.
        for (int i = 0; i < list.getAdapter().getItemCount() && east == null; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.accountId)).getText().toString().equals("3000 - 001")) {
                east = row;
            }
        }
        assertEquals("Sunrise Senior Living - East", ((TextView) east.findViewById(R.id.accountName)).getText().toString());
        // Confirming the row's dialog and running its services must close the list and make
        // customer 3000 the current account.
        east.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceHost.runStartedServices();
        assertTrue(carts.isFinishing());
        assertEquals("3000", new MyPreferences(carts).getAccount().getCustomer());

        QuickOrderActivity resumed = AppDriver.quickOrder(home);
        assertEquals(1.0, QuickOrderTest.line(resumed.findViewById(R.id.productList), "20060").getQuantity(), 0.0);
    }

    /**
     * Idling the main looper first lets pending updates lay out the list, so position 0 has a view
     * holder to click.
     */
    private static void tapFirstRow(RecyclerView list, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(button).performClick();
    }

    private static List<OrderDetail> lines(RecyclerView list) {
        // getItems gives the lines in adapter order, which is the order the sort assertion relies
        // on.
        return ((OrderDetailRecyclerViewAdapter) list.getAdapter()).getItems();
    }

    /**
     * Maps the cart lines to their item numbers, keeping the adapter's order.
     */
    private static List<String> items(RecyclerView list) {
        List<String> items = new ArrayList<>();
        for (OrderDetail detail : lines(list)) {
            items.add(detail.getItemNumber());
        }
        return items;
    }
}
