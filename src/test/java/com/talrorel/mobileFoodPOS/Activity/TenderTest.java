/*
 * Takes payments on one cart from the order review: cash, check, offline and card tenders. Each is
 * opened from a review button, finished with the done menu item and left with AppDriver.back, and
 * the review adds it to its deposit list, paid amount and amount due. reviewOrder signs in rep1,
 * picks account 2000 and checks out item 10010 to reach the review. amount turns the review's
 * dollar total into a number, so expected amounts are worked out from it. The second test tries
 * each screen's checks on empty, zero and missing fields.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OrderHeaderDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

/** Cash, check, offline and card tenders taken on the current cart from the order review. */
@RunWith(RobolectricTestRunner.class)
public class TenderTest {

    /**
     * Runs AsyncTask work on the calling thread, so any task a screen starts has finished before
     * the next line.
     */
    @Before
    public void runBackgroundTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Puts an item in rep1's cart for customer 2000 through Quick Order and checks out. */
    private static OrderReviewActivity reviewOrder() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "2000");
        return AppDriver.checkOut(home, "10010");
    }

    /**
     * Presses a tender button on the review and returns the screen of type screen that it started.
     */
    private static <T extends Activity> T tender(OrderReviewActivity review, int button, Class<T> screen) {
        review.findViewById(button).performClick();
        return AppDriver.next(review, screen);
    }

    /**
     * Drops the dollar sign and parses the rest, e.g. $64.50 gives 64.5; any other character, such
     * as a thousands comma, makes parseDouble throw NumberFormatException.
     */
    private static double amount(String shown) {
        return Double.parseDouble(shown.replace("$", ""));
    }

    @Test
    public void cashCheckOfflineAndCardTendersPayTheCart() {
        OrderReviewActivity review = reviewOrder();
        double total = amount(text(review, R.id.orderTotal));
        // Above 60, so that after 20 cash, 30 check and 5 offline, 55 in all, something is left
        // for the card.
        assertTrue(total > 60);

        CashPaymentActivity cash = tender(review, R.id.cashBtn, CashPaymentActivity.class);
        // The cash screen's balance due is the whole total in dollars with two decimals.
        assertEquals(String.format("$%.2f", total), text(cash, R.id.balanceDue));
        ((EditText) cash.findViewById(R.id.tenderAmt)).setText("20");
        ((EditText) cash.findViewById(R.id.refNo)).setText("DRAWER-3");
        shadowOf(cash).clickMenuItem(R.id.done);
        AppDriver.back(cash, review);

        CheckPaymentActivity check = tender(review, R.id.checkBtn, CheckPaymentActivity.class);
        assertEquals("Check Payment", check.getTitle().toString());
        // The check amount starts at what cash left, e.g. a total of 64.50 less 20 gives 44.50,
        // without a dollar sign.
        assertEquals(String.format("%.2f", total - 20), text(check, R.id.tenderAmt));
        ((EditText) check.findViewById(R.id.tenderAmt)).setText("30");
        ((EditText) check.findViewById(R.id.checkNumber)).setText("101");
        shadowOf(check).clickMenuItem(R.id.done);
        AppDriver.back(check, review);

        // The offline button opens the check screen again under another title; its check number
        // field takes the reference.
        CheckPaymentActivity offline = tender(review, R.id.offlineBtn, CheckPaymentActivity.class);
        assertEquals("Offline Payment", offline.getTitle().toString());
        ((EditText) offline.findViewById(R.id.tenderAmt)).setText("5");
        ((EditText) offline.findViewById(R.id.checkNumber)).setText("R-7");
        shadowOf(offline).clickMenuItem(R.id.done);
        AppDriver.back(offline, review);

        // The card tender starts at what is still due.
        CreditCardPaymentActivity card = tender(review, R.id.creditCardBtn, CreditCardPaymentActivity.class);
        // E.g. a total of 64.50 less the 55 already tendered gives 9.50.
        assertEquals(String.format("%.2f", total - 55), text(card, R.id.tenderAmount));
        ((EditText) card.findViewById(R.id.cardNumber)).setText("4111111111111111");
        ((EditText) card.findViewById(R.id.securityCode)).setText("123");
        shadowOf(card).clickMenuItem(R.id.done);
        AppDriver.back(card, review);

        LinearLayout deposits = review.findViewById(R.id.depositList);
        // One row per tender, in the order taken, the card row labelled with its card type.
        assertEquals(4, deposits.getChildCount());
        String[] shown = {"Cash $20.00", "Check $30.00", "Offline $5.00", String.format("Visa $%.2f", total - 55)};
        for (int i = 0; i < shown.length; i++) {
            View row = deposits.getChildAt(i);
            assertEquals(shown[i], ((TextView) row.findViewById(R.id.paymentType)).getText() + " "
                    + ((TextView) row.findViewById(R.id.paymentAmount)).getText());
        }
        assertEquals(String.format("$%.2f", total), text(review, R.id.paidAmt));
        // The four tenders together equal the total, so nothing is due.
        assertEquals("$0.00", text(review, R.id.amtDue));

        // The submitted order carries each tender's number, the cash one's Ref No too.
        AppDriver.submit(review);
        // The first stored order's first three deposits keep the cash Ref No, the check number and
        // the offline reference, in tender order.
        OrderHeaderDb orders = new OrderHeaderDb(review).open();
        String[] numbers = {"DRAWER-3", "101", "R-7"};
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(numbers[i], orders.getOrders().get(0).getDepositList().get(i).getCheckNumber());
        }
        orders.close();
    }

    @Test
    public void tenderAmountsAreChecked() {
        OrderReviewActivity review = reviewOrder();
        double total = amount(text(review, R.id.orderTotal));

        // Cash needs an amount; more than the balance gives change and records only the balance.
        CashPaymentActivity cash = tender(review, R.id.cashBtn, CashPaymentActivity.class);
        shadowOf(cash).clickMenuItem(R.id.done);
        // With no amount, the done item keeps the screen open and shows the message.
        assertFalse(cash.isFinishing());
        assertEquals("Tender amount is required", text(cash, R.id.validationMsg));
        ((EditText) cash.findViewById(R.id.tenderAmt)).setText(String.format("%.2f", total + 10));
        // Entering the total plus 10 shows 10.00 as change, e.g. 74.50 against a total of 64.50.
        assertEquals("10.00", text(cash, R.id.changeAmt));
        shadowOf(cash).clickMenuItem(R.id.done);
        AppDriver.back(cash, review);
        // Only the total is recorded as paid, not the amount handed over.
        assertEquals(String.format("$%.2f", total), text(review, R.id.paidAmt));

        // A check needs an amount above zero and its number; an offline payment its reference.
        CheckPaymentActivity check = tender(review, R.id.checkBtn, CheckPaymentActivity.class);
        ((EditText) check.findViewById(R.id.tenderAmt)).setText("0");
        shadowOf(check).clickMenuItem(R.id.done);
        // Zero is rejected as an amount; 12 then passes that check and stops at the missing check
        // number.
        assertEquals("Please input a valid amount", text(check, R.id.validationMsg));
        ((EditText) check.findViewById(R.id.tenderAmt)).setText("12");
        shadowOf(check).clickMenuItem(R.id.done);
        assertEquals("Check Number is required", text(check, R.id.validationMsg));
        assertFalse(check.isFinishing());
        // Opened from the review while the rejected check screen stays open.
        CheckPaymentActivity offline = tender(review, R.id.offlineBtn, CheckPaymentActivity.class);
        ((EditText) offline.findViewById(R.id.tenderAmt)).setText("12");
        shadowOf(offline).clickMenuItem(R.id.done);
        // The offline screen's missing-field message names the reference instead of the check
        // number.
        assertEquals("Reference Number is required", text(offline, R.id.validationMsg));

        // A card needs its number and security code.
        CreditCardPaymentActivity card = tender(review, R.id.creditCardBtn, CreditCardPaymentActivity.class);
        shadowOf(card).clickMenuItem(R.id.done);
        // Card errors come as alert dialogs, not in a validation line; the number is checked
        // before the security code.
        assertEquals("Please enter a card number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) card.findViewById(R.id.cardNumber)).setText("4111111111111111");
        shadowOf(card).clickMenuItem(R.id.done);
        assertEquals("Please enter a security code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The screen stays open while a field is missing.
        assertFalse(card.isFinishing());

        // Before the server's card types are stored, a card type is asked for.
        new MyPreferences(review).setPaymentType(new ArrayList<>());
        CreditCardPaymentActivity noTypes = tender(review, R.id.creditCardBtn, CreditCardPaymentActivity.class);
        // No number is entered here either, yet the card-type message comes first, so with no
        // stored types the type is checked before the number.
        shadowOf(noTypes).clickMenuItem(R.id.done);
        assertEquals("Please select a card type", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
