/*
 * Walks a sales rep through one return on the West account. A Quick Return search opens the item's
 * return detail, where the quantity and reason are saved. The line is then checked in the Quick
 * Return list, the return cart and the review, and after confirmation and signature on the confirm
 * screen and in the local order tables. The @Before hook runs AsyncTask work inline. The main
 * looper is idled before any RecyclerView row is read, so its view holders exist.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.Object.OrderDetail;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;
import com.talrorel.mobileFoodPOS.Utility.OrderHeaderDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** F5 a return (from Quick Return) through the return cart, line detail, review and signature. */
@RunWith(RobolectricTestRunner.class)
public class ReturnTest {

    /**
     * Runs every AsyncTask on the calling thread, so anything a screen loads that way is in place
     * by the next line.
     */
    @Before
    public void runBackgroundTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void returnGoesThroughCartDetailReviewAndSignature() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "West");
        AppDriver.pick(home, "Quick Return");
        QuickOrderActivity quick = AppDriver.next(home, QuickOrderActivity.class);
        ((SearchView) quick.findViewById(R.id.searchView)).setQuery("10060", true);
        ServiceHost.runStartedServices();

        // The item is in the return cart and its line detail opens: 3 returned, wrong item.
        ReturnProductDetailActivity detail = AppDriver.next(quick, ReturnProductDetailActivity.class);
        assertEquals("10060", text(detail, R.id.itemNo));
        // A new return line starts at quantity 1.
        assertEquals("1", ((EditText) detail.findViewById(R.id.qty)).getText().toString());
        ((EditText) detail.findViewById(R.id.qty)).setText("3");
        Spinner reason = detail.findViewById(R.id.reasonSpinner);
        // Index 2, the third reason in the list, is Wrong item shipped.
        reason.setSelection(2);
        assertEquals("Wrong item shipped", reason.getSelectedItem());
        detail.findViewById(R.id.saveBtn).performClick();
        AppDriver.back(detail, quick);

        // Quick Return lists return lines: no +/-, a tap opens the line's return detail, no sales line.
        shadowOf(Looper.getMainLooper()).idle();
        // Without the looper idle just above, the list is not laid out and this view holder lookup
        // returns null.
        View row = ((RecyclerView) quick.findViewById(R.id.productList)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.INVISIBLE, row.findViewById(R.id.plusBtn).getVisibility());
        row.performClick();
        // The saved quantity 3, not the default 1, shows on the reopened detail.
        assertEquals("3", ((EditText) AppDriver.next(quick, ReturnProductDetailActivity.class)
                .findViewById(R.id.qty)).getText().toString());
        // ProductSearchTest.cartLine finds nothing, so the return added no sales-cart line for
        // item 10060.
        assertNull(ProductSearchTest.cartLine("10060", "JG"));

        // On Quick Return the cart menu item opens the return cart.
        shadowOf(quick).clickMenuItem(R.id.shoppingCart);
        ReturnShoppingCartActivity cart = AppDriver.next(quick, ReturnShoppingCartActivity.class);
        RecyclerView list = cart.findViewById(R.id.returnList);
        OrderDetail line = ((OrderDetailRecyclerViewAdapter) list.getAdapter()).getItems().get(0);
        assertEquals("10060", line.getItemNumber());
        // Exact comparison: the saved quantity is the whole number 3.
        assertEquals(3.0, line.getQuantity(), 0.0);
        assertEquals("3", text(cart, R.id.totalUnits));

        // The cart line opens its detail with the stored reason.
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled again above because the cart list is a separate RecyclerView that
        // also needs layout.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ReturnProductDetailActivity again = AppDriver.next(cart, ReturnProductDetailActivity.class);
        assertEquals("Wrong item shipped", ((Spinner) again.findViewById(R.id.reasonSpinner)).getSelectedItem());

        // Next is pressed on the cart, which starts the review; the reopened detail is left open.
        cart.findViewById(R.id.nextBtn).performClick();
        ReturnOrderReviewActivity review = AppDriver.next(cart, ReturnOrderReviewActivity.class);
        // The review total is the cart subtotal with a dollar sign, e.g. subtotal 12.00 shows as
        // $12.00.
        assertEquals("$" + text(cart, R.id.subTotal), text(review, R.id.orderTotal));
        // Submit asks for confirmation; its positive button continues, and the request started
        // then runs before AppDriver.sign takes the signature, whose own request runs after.
        review.findViewById(R.id.submit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceHost.runStartedServices();
        AppDriver.sign(review);
        ServiceHost.runStartedServices();

        ReturnConfirmActivity confirm = AppDriver.next(review, ReturnConfirmActivity.class);
        assertEquals("Your return has been placed.", text(confirm, R.id.heading));
        // The sub heading reads Order No followed by the number; stripping the prefix must leave
        // digits only, and the assertion message shows the text on failure.
        String returnNo = text(confirm, R.id.subHeading).replace("Order No ", "");
        assertTrue(returnNo, returnNo.matches("\\d+"));
        OrderHeaderDb orders = new OrderHeaderDb(confirm).open();
        // The return is recorded in the history under rep1 with that number, and getOrders returns
        // nothing afterwards.
        assertFalse(orders.getOrderHistoryIdWith("rep1", returnNo).isEmpty());
        assertTrue(orders.getOrders().isEmpty());
        orders.close();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
