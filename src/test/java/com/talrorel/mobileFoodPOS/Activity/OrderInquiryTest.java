/*
 * Follows Your Account, then the A/R history, then invoice 700101's popup menu and View Detail to
 * reach the server order inquiry. It checks the order number and the number of lines shown, then
 * taps the first tracking number and checks the view intent that this starts.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** F8 the server order inquiry, reached from the account's A/R history, and its tracking link. */
@RunWith(RobolectricTestRunner.class)
public class OrderInquiryTest {

    @Test
    public void inquiryShowsTheOrderAndItsTrackingLinkOpensTheCarrierPage() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        AppDriver.pick(home, "Your Account");
        AccountActivity account = AppDriver.next(home, AccountActivity.class);
        account.findViewById(R.id.ARHistoryBtn).performClick();
        ARHistoryActivity history = AppDriver.next(account, ARHistoryActivity.class);
        ListView invoices = history.findViewById(R.id.listView);
        // Scans every invoice row instead of relying on a position, builds each row fresh with
        // getView, and opens the menu of the one numbered 700101.
        for (int i = 0; i < invoices.getCount(); i++) {
            View row = invoices.getAdapter().getView(i, null, invoices);
            if (((TextView) row.findViewById(R.id.invNo)).getText().toString().equals("700101")) {
                row.findViewById(R.id.menuBtn).performClick();
            }
        }
        // performIdentifierAction fires View Detail on the latest popup, which is the one shown
        // for 700101.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.viewDetail, 0);
        OrderInquiryDetail inquiry = AppDriver.next(history, OrderInquiryDetail.class);
        assertEquals("500101-0", ((TextView) inquiry.findViewById(R.id.orderNo)).getText().toString());
        assertEquals(3, ((ListView) inquiry.findViewById(R.id.productList)).getCount());

        // Takes the first child of the tracking layout, which holds the first tracking number as
        // its text.
        TextView tracking = (TextView) ((LinearLayout) inquiry.findViewById(R.id.trackingInfoLayout)).getChildAt(0);
        assertEquals("1Z999AA10123456784", tracking.getText().toString());
        tracking.performClick();
        Intent carrier = shadowOf(inquiry).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, carrier.getAction());
        // The tapped number is placed in the tracknum query of the carrier's tracking page URL,
        // and that page is opened with ACTION_VIEW.
        assertEquals("https://www.ups.com/track?loc=en_US&tracknum=1Z999AA10123456784", carrier.getDataString());
    }
}
