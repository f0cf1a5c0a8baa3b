/*
 * Robolectric tests of the Change Account search: paging by swiping to the end of the list,
 * searching by words, showing address lines, and choosing an account. They run both with the
 * server answering and with it down after ProductSearchTest.downloadAll has stored the accounts.
 * Each choice is confirmed in a dialog and then checked in MyPreferences, where the chosen account
 * is kept.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSearchTest {

    @Test
    public void findACustomerOnTheNextPageAndMakeItCurrent() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AccountSearchActivity search = AppDriver.chooseOption(home, "Change Account", AccountSearchActivity.class);
        ListView list = search.findViewById(R.id.listView);
        TextView status = search.findViewById(R.id.statusMsg);
        // The first page lists 5 of the 6 customers; the sixth arrives only with the next page.
        assertEquals("Displaying 5 of 6 Customer(s)", status.getText().toString());

        // Swiping to the end of the list asks for the next page, which lands once the started
        // services run.
        swipeToTheBottom(list);
        ServiceHost.runStartedServices();
        // The text after paging has a leading space and is matched exactly.
        assertEquals(" Found 6 Customer(s)", status.getText().toString());
        assertEquals("Lakeview Grill", rowText(list, 5, R.id.accountName));

        ((SearchView) search.findViewById(R.id.searchView)).setQuery("sunrise west", true);
        ServiceHost.runStartedServices();
        assertEquals(1, list.getCount());
        // The id shows customer and ship-to joined by " - ", here customer 3000 and ship-to 002,
        // which the preferences hold after the choice.
        assertEquals("3000 - 002", rowText(list, 0, R.id.accountId));
        list.performItemClick(null, 0, 0);
        // Tapping a row opens a confirm dialog; the positive button makes the account current and
        // closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceHost.runStartedServices();

        assertTrue(search.isFinishing());
        Account account = new MyPreferences(RuntimeEnvironment.getApplication()).getAccount();
        assertEquals("3000", account.getCustomer());
        assertEquals("002", account.getShipto());
    }

    @Test
    public void addressLine3FollowsLine2OnlyWhenItIsNotBlank() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AccountSearchActivity search = AppDriver.chooseOption(home, "Change Account", AccountSearchActivity.class);
        ListView list = search.findViewById(R.id.listView);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("grill", true);
        ServiceHost.runStartedServices();
        assertEquals("Suite 200 Building B", rowText(list, 0, R.id.addr2));
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("maple", true);
        ServiceHost.runStartedServices();
        assertEquals("", rowText(list, 0, R.id.addr2));
    }

    @Test
    public void withTheServerDownTheDownloadedAccountsAreSearched() throws Exception {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        ProductSearchTest.downloadAll(home);

        AppDriver.pick(home, "Change Account");
        // The screen is built from the intent that home just started, so its first request can be
        // run with the server down and all 6 rows come from the stored accounts.
        AccountSearchActivity search = Robolectric.buildActivity(AccountSearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = search.findViewById(R.id.listView);
        AppDriver.runWithTheServerDown();
        assertEquals(6, list.getCount());
        // Every word is looked up, and a stray double quote is dropped.
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("grove \"deli", true);
        AppDriver.runWithTheServerDown();
        assertEquals(1, list.getCount());
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("maple", true);
        AppDriver.runWithTheServerDown();

        assertEquals(1, list.getCount());
        assertEquals("Maple Grove Deli", rowText(list, 0, R.id.accountName));
        list.performItemClick(null, 0, 0);
        AppDriver.confirm();
        assertTrue(search.isFinishing());
        assertEquals("2000", new MyPreferences(search).getAccount().getCustomer());
    }

    @Test
    public void theNextPageAfterTheStoredAccountsListsCustomersThatCanBeChosen() throws Exception {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        ProductSearchTest.downloadAll(home);
        AccountSearchActivity search = AppDriver.chooseOption(home, "Change Account", AccountSearchActivity.class);
        ListView list = search.findViewById(R.id.listView);

        // The next page fails with the server down, so the stored accounts are listed; then the
        // server is back and the user scrolls to the bottom again.
        swipeToTheBottom(list);
        AppDriver.runWithTheServerDown();
        assertEquals(6, list.getCount());
        swipeToTheBottom(list);
        // The second swipe, with the server back, must still bring in the next page so that row 5
        // is a customer that can be chosen.
        ServiceHost.runStartedServices();

        assertEquals("Lakeview Grill", rowText(list, 5, R.id.accountName));
        list.performItemClick(null, 5, 5);
        AppDriver.confirm();
        assertTrue(search.isFinishing());
        assertEquals("Lakeview Grill", new MyPreferences(search).getAccount().getCname());
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row from the adapter instead of reading the children on screen, so a row
        // past the visible part of the list, such as position 5, can still be read.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger drags the list up until its end shows. */
    private static void swipeToTheBottom(ListView list) {
        long t = SystemClock.uptimeMillis();
        // The drag starts in the middle of the list, 5 pixels above its bottom, and ends 5 pixels
        // from its top.
        float x = list.getWidth() / 2f, y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, each a tenth of the way: with a list 405 pixels high, y
            // starts at 400 and drops by 39.5 a step, reaching 5 on the tenth.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * (y - 5) / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 5, 0));
        // Idling the main looper runs the scroll, and any paging the gesture set off, before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
