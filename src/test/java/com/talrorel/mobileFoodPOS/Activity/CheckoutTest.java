/*
 * Robolectric tests of checkout. They start from the order review screen reached through
 * AppDriver.checkOut and go through the shipping choice, a cash tender, submission, confirmation,
 * printing and the return home. Other tests cover a reply that arrives while the review is paused,
 * and a cart with rejected items that must stop at their list. As in the cart tests, background
 * tasks run in place, and started services are run explicitly before their results are asserted.
 * The helpers text and amount read a TextView and parse a currency string.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;
import com.talrorel.mobileFoodPOS.Utility.InvalidItemDb;
import com.talrorel.mobileFoodPOS.Utility.OrderHeaderDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** F4 checkout: shipping method, order review, tenders, submit, confirmation and home. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Before
    public void runBackgroundTasksInPlace() {
        // Runs each AsyncTask immediately on the calling thread, so its results are applied before
        // the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void checkoutPlacesTheOrder() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "Catering");
        OrderReviewActivity review = AppDriver.checkOut(home, "10020", "20010");
        assertEquals("Lakeside Truck", text(review, R.id.shipVia));
        // The starting total is kept so the change made by the new shipping method can be checked.
        // UPS Ground shows handling "18.50/2.50", and the total must rise by 18.50 + 2.50 = 21.0,
        // within 0.001.
        double total = amount(text(review, R.id.orderTotal));

        review.findViewById(R.id.shipVia).performClick();
        ShippingMethodActivity ship = AppDriver.next(review, ShippingMethodActivity.class);
        RecyclerView methods = ship.findViewById(R.id.shippingMethods);
        assertEquals("UPS Ground", ((TextView) methods.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.desc)).getText().toString());
        methods.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Choosing a method starts services, and these must run before going back, or the review
        // would not yet show the new method and handling.
        ServiceHost.runStartedServices();
        AppDriver.back(ship, review);
        assertEquals("UPS Ground", text(review, R.id.shipVia));
        assertEquals("18.50/2.50", text(review, R.id.handling));
        assertEquals(total + 21.0, amount(text(review, R.id.orderTotal)), 0.001);

        review.findViewById(R.id.cashBtn).performClick();
        CashPaymentActivity cash = AppDriver.next(review, CashPaymentActivity.class);
        ((EditText) cash.findViewById(R.id.tenderAmt)).setText("20");
        shadowOf(cash).clickMenuItem(R.id.done);
        AppDriver.back(cash, review);
        assertEquals("$20.00", text(review, R.id.paidAmt));

        ((EditText) review.findViewById(R.id.poNumber)).setText("PO-F4");
        AppDriver.submit(review);
        ServiceHost.runStartedServices();
        OrderConfirmActivity confirm = AppDriver.next(review, OrderConfirmActivity.class);
        assertEquals("Your order has been placed.", text(confirm, R.id.heading));
        // The sub-heading's "Order No " prefix is removed, and what remains must be digits only.
        String orderNo = text(confirm, R.id.subHeading).replace("Order No ", "");
        assertTrue(orderNo, orderNo.matches("\\d+"));

        // Stored under the number the server gave, with nothing left to send.
        OrderHeaderDb orders = new OrderHeaderDb(confirm).open();
        // The order is found in history under the signed-in rep and the server's number, and the
        // pending orders list is empty.
        assertFalse(orders.getOrderHistoryIdWith("rep1", orderNo).isEmpty());
        assertTrue(orders.getOrders().isEmpty());
        orders.close();

        confirm.findViewById(R.id.printBtn).performClick();
        // Print starts an activity with the job type "orderReceipt" and a non-empty cart id.
        Intent print = shadowOf(confirm).getNextStartedActivity();
        assertEquals("orderReceipt", print.getStringExtra("jobType"));
        assertFalse(print.getStringExtra("cartId").isEmpty());

        confirm.findViewById(R.id.continueBtn).performClick();
        Intent homeIntent = shadowOf(confirm).getNextStartedActivity();
        assertEquals(HomeMenuActivity.class.getName(), homeIntent.getComponent().getClassName());
        // Continue must start the home menu with FLAG_ACTIVITY_CLEAR_TASK set, which is checked
        // with a bit mask.
        assertTrue((homeIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void anOrderWhoseReplyComesWhileTheReviewIsPausedIsConfirmed() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "Catering");
        OrderReviewActivity review = AppDriver.checkOut(home, "10020");
        // A second review screen is built from the same intent under a controller, so that its
        // lifecycle can be paused and resumed. It replaces the one returned by checkOut.
        ActivityController<OrderReviewActivity> controller =
                Robolectric.buildActivity(OrderReviewActivity.class, review.getIntent()).setup();
        review = controller.get();

        // The submit's services run while the screen is paused. After resume the confirmation must
        // still be started, so a reply that arrives during the pause is not dropped.
        AppDriver.submit(review);
        controller.pause();
        ServiceHost.runStartedServices();
        controller.resume();
        AppDriver.next(review, OrderConfirmActivity.class);
    }

    @Test
    public void checkoutWithInvalidItemsStopsAtTheirList() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "Catering");
        QuickOrderActivity quick = AppDriver.quickOrder(home, "10020");
        shadowOf(quick).clickMenuItem(R.id.shoppingCart);
        ShoppingCartActivity cart = AppDriver.next(quick, ShoppingCartActivity.class);
        // A line the server rejected, recorded as the cart's pricing reply records it.
        InvalidItemDb invalid = new InvalidItemDb(cart).open();
        // Item 10020 is stored as invalid before checking out, using ProductSearchTest's cartLine
        // helper.
        invalid.addInvalidItem(ProductSearchTest.cartLine("10020", "BG"));
        invalid.close();

        shadowOf(cart).clickMenuItem(R.id.checkOut);
        // After checkout, either no service has been started or the next one carries no
        // requestType; the conditional maps a missing intent to null so that both cases pass.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertNull(sent == null ? null : sent.getStringExtra("requestType"));
        ServiceHost.runStartedServices();
        AppDriver.next(cart, InvalidItemActivity.class);
        // Once the invalid-item screen is reached, no further activity may be queued on the cart.
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static double amount(String text) {
        // "$" and "," are removed before parsing, so "$1,234.50" becomes 1234.5. Any other text
        // throws NumberFormatException.
        return Double.parseDouble(text.replace("$", "").replace(",", ""));
    }
}
