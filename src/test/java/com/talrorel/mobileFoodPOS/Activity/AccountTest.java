/*
 * Robolectric tests of the Your Account and Account Message screens for the bistro account, signed
 * in as rep1. They check the aging figures and terms, that each of three buttons starts its own
 * screen, the order entry message, and that amounts are written with a dot decimal even under a
 * German default locale.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void yourAccountShowsTheAgingAndOpensItsThreeScreens() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "bistro");
        AccountActivity account = AppDriver.chooseOption(home, "Your Account", AccountActivity.class);

        assertEquals("1000", text(account, R.id.customerNo));
        assertEquals("Harbor Street Bistro", text(account, R.id.customerName));
        assertEquals("Current", text(account, R.id.currText));
        // The figures add up: current 235.90 plus age1 434.60 plus future 0.00 gives the balance
        // due of 670.50.
        assertEquals("235.90", text(account, R.id.current));
        assertEquals("434.60", text(account, R.id.age1));
        assertEquals("0.00", text(account, R.id.future));
        assertEquals("670.50", text(account, R.id.balanceDue));
        assertEquals("Net 30 Days", text(account, R.id.terms));

        // The button with id resetBtn is the one that opens OpenARActivity.
        account.findViewById(R.id.resetBtn).performClick();
        AppDriver.next(account, OpenARActivity.class);
        account.findViewById(R.id.ARHistoryBtn).performClick();
        AppDriver.next(account, ARHistoryActivity.class);
        account.findViewById(R.id.paymentHistoryBtn).performClick();
        AppDriver.next(account, ARPaymentHistoryActivity.class);
    }

    @Test
    public void accountMessageShowsTheOrderEntryMessage() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "bistro");
        AccountMessageActivity message = AppDriver.chooseOption(home, "Account Message", AccountMessageActivity.class);

        assertEquals("Harbor Street Bistro", text(message, R.id.accountName));
        assertEquals("1000 - 001", text(message, R.id.accountId));
        assertEquals("Deliver before 10:00 AM. Use the alley door.", text(message, R.id.messageView));
    }

    @Test
    public void currentAmountIsTheCurrentBucketInUsFormat() {
        Locale saved = Locale.getDefault();
        // Under Locale.GERMANY a format that follows the default locale would give 235,90; the
        // screen must still show 235.90.
        Locale.setDefault(Locale.GERMANY);
        try {
            HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
            AppDriver.chooseAccount(home, "bistro");
            AccountActivity account = AppDriver.chooseOption(home, "Your Account", AccountActivity.class);
            assertEquals("235.90", text(account, R.id.current));
        } finally {
            // The default locale is static for the whole JVM, so it is put back even when an
            // assertion fails; otherwise later tests would run in German.
            Locale.setDefault(saved);
        }
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
