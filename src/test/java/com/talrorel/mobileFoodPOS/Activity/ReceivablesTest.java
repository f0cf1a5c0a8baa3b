/*
 * Drives the customer user's Your Account area: the AR history list with its search, refresh and
 * row menu, the AR payment history, and the invoice e-mail screen reached from a history row and
 * from the order inquiry. Each test starts from openYourAccount. Each later screen is taken with
 * AppDriver.next on the activity that launched it, so it is taken only after the click that starts
 * it. The tests call ServiceHost.runStartedServices after each action whose reply they check.
 * chooseRowMenu works the per-row popup menu, and lastEmailReply reads the e-mail reply from the
 * recorded broadcasts.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** AR history, AR payment (check) history and the invoice e-mail, for customer user cust1 (1000). */
@RunWith(RobolectricTestRunner.class)
public class ReceivablesTest {

    /**
     * Signs in as cust1, picks Your Account on the home menu and returns the AccountActivity the
     * home screen started; every test in this class begins here.
     */
    private static AccountActivity openYourAccount() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        AppDriver.pick(home, "Your Account");
        return AppDriver.next(home, AccountActivity.class);
    }

    /**
     * Reads the text of a TextView inside v, such as a list row; the cast fails if id names
     * another kind of view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The click must show the popup so that getLatestPopupMenu returns it; the item's listener is
     * then called directly with the item for itemId, as a tap on the menu would.
     */
    private static void chooseRowMenu(ListView list, int position, int itemId) {
        AppDriver.row(list, position).findViewById(R.id.menuBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void arHistoryListsSearchesRefreshesAndOpensTheOrder() {
        AccountActivity account = openYourAccount();
        account.findViewById(R.id.ARHistoryBtn).performClick();
        ARHistoryActivity history = AppDriver.next(account, ARHistoryActivity.class);
        ListView list = history.findViewById(R.id.listView);
        TextView status = history.findViewById(R.id.statusMsg);

        assertTrue(status.getText().toString().startsWith("Updated: "));
        // Three invoices; row 0 is 700102 and row 1, at $434.60, opens below as invoice 700101, so
        // the higher invoice number comes first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("700102", text(AppDriver.row(list, 0), R.id.invNo));
        assertEquals("$434.60", text(AppDriver.row(list, 1), R.id.invAmt));

        ((SearchView) history.findViewById(R.id.searchView)).setQuery("700101", true);
        assertEquals(1, list.getAdapter().getCount());
        ((SearchView) history.findViewById(R.id.searchView)).setQuery("999", true);
        assertEquals("Nothing matches your search criteria!", status.getText().toString());

        // Blanking the status first means the Updated text asserted next can only come from the
        // refresh, not from the first load.
        status.setText("");
        history.findViewById(R.id.refreshBtn).performClick();
        ServiceHost.runStartedServices();
        assertTrue(status.getText().toString().startsWith("Updated: "));
        assertEquals(3, list.getAdapter().getCount());

        chooseRowMenu(list, 1, R.id.viewDetail);
        OrderInquiryDetail detail = AppDriver.next(history, OrderInquiryDetail.class);
        assertEquals("500101-0", ((TextView) detail.findViewById(R.id.orderNo)).getText().toString());
        assertEquals("700101", ((TextView) detail.findViewById(R.id.invNo)).getText().toString());
        // The detail shows the total without the dollar sign the list row uses, 434.60 against
        // $434.60.
        assertEquals("434.60", ((TextView) detail.findViewById(R.id.orderTotal)).getText().toString());
    }

    @Test
    public void arPaymentHistoryShowsEachCheckAndItsInvoices() {
        AccountActivity account = openYourAccount();
        account.findViewById(R.id.paymentHistoryBtn).performClick();
        ARPaymentHistoryActivity payments = AppDriver.next(account, ARPaymentHistoryActivity.class);
        ListView list = payments.findViewById(R.id.listView);

        assertTrue(((TextView) payments.findViewById(R.id.statusMsg)).getText().toString().startsWith("Updated: "));
        // -1 marks not found; the loop stops at the first row whose check number is 10211.
        int check = -1;
        for (int i = 0; i < list.getAdapter().getCount() && check < 0; i++) {
            if (text(AppDriver.row(list, i), R.id.checkNo).equals("10211")) {
                check = i;
            }
        }
        assertTrue(check >= 0);
        assertEquals("$217.80", text(AppDriver.row(list, check), R.id.checkAmt));
        // The row after a check is one of its invoices, shown with detailLayout visible; here
        // invoice 700090 carries $217.80, the full check amount.
        View invoice = AppDriver.row(list, check + 1);
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.detailLayout).getVisibility());
        assertEquals("700090", text(invoice, R.id.invNo));
        assertEquals("$217.80", text(invoice, R.id.paidAmt));
    }

    @Test
    public void invoiceIsEmailedFromArHistoryAndFromTheOrderInquiry() throws Exception {
        AccountActivity account = openYourAccount();
        account.findViewById(R.id.ARHistoryBtn).performClick();
        ARHistoryActivity history = AppDriver.next(account, ARHistoryActivity.class);
        ListView list = history.findViewById(R.id.listView);

        chooseRowMenu(list, 1, R.id.emailInv);
        EmailInvoiceActivity email = AppDriver.next(history, EmailInvoiceActivity.class);
        // The field starts filled in with the customer's address; the test replaces it, so this
        // request goes to another address.
        assertEquals("orders@harborbistro.example", ((TextView) email.findViewById(R.id.email)).getText().toString());
        ((TextView) email.findViewById(R.id.email)).setText("ap@harborbistro.example");
        email.findViewById(R.id.submitBtn).performClick();
        ServiceHost.runStartedServices();
        // Submitting closes the e-mail screen; the reply is then checked from the broadcast it
        // produced.
        assertTrue(email.isFinishing());
        assertTrue(lastEmailReply().getBoolean("success"));

        // The order inquiry offers the e-mail item only for an "Invoiced" status, which the header
        // built from an AR history line does not carry, so the item is chosen directly.
        chooseRowMenu(list, 1, R.id.viewDetail);
        OrderInquiryDetail detail = AppDriver.next(history, OrderInquiryDetail.class);
        shadowOf(detail).clickMenuItem(R.id.emailInv);
        EmailInvoiceActivity fromInquiry = AppDriver.next(detail, EmailInvoiceActivity.class);
        fromInquiry.findViewById(R.id.submitBtn).performClick();
        ServiceHost.runStartedServices();
        assertTrue(lastEmailReply().getBoolean("success"));
        // Both e-mail requests leave the stored session id in place.
        assertFalse(new MyPreferences(RuntimeEnvironment.getApplication()).getSessionId().isEmpty());
    }

    /** The reply to the last e-mail request; the server accepts it only for an order of the customer. */
    private static JSONObject lastEmailReply() throws Exception {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans from the newest broadcast back, so with two e-mails sent the second reply is the
        // one returned; the response extra must hold JSON or the constructor throws JSONException.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("sendS2kEmail".equals(sent.get(i).getStringExtra("requestType"))) {
                return new JSONObject(sent.get(i).getStringExtra("response"));
            }
        }
        // Reached only when no broadcast carries the sendS2kEmail request type.
        throw new AssertionError("no e-mail reply");
    }
}
