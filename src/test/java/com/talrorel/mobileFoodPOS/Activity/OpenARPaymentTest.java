/*
 * Exercises paying open invoices (open A/R): sign in, open Your Account, download the open
 * invoices, tap one to enter an amount in a dialog, continue to the review screen and submit with
 * a chosen tender. Helper methods wrap these steps and read row text, so each test states only its
 * path and what the screens must show. The last test skips the screens and works on OpenARDb and
 * OpenARTempDb directly, to check how a staged amount carries into the payment total and the
 * selection. The tests depend on the seeded data behind AppDriver, such as cust1 having two open
 * invoices with 700101 listed first.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.OpenAR;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;
import com.talrorel.mobileFoodPOS.Utility.OpenARDb;
import com.talrorel.mobileFoodPOS.Utility.OpenARTempDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Locale;

/** Open invoices: picking amounts, the selection, and paying it by card, check and cash. */
@RunWith(RobolectricTestRunner.class)
public class OpenARPaymentTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        // Searches the window's decor view, so a view anywhere on the screen is found.
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * A null customer keeps whatever account the sign-in lands on; otherwise the given customer
     * number is chosen before Your Account is opened.
     */
    private static AccountActivity openYourAccount(String user, String customer) {
        HomeMenuActivity home = AppDriver.signIn(user, "pass1");
        if (customer != null) {
            AppDriver.chooseAccount(home, customer);
        }
        AppDriver.pick(home, "Your Account");
        return AppDriver.next(home, AccountActivity.class);
    }

    private static OpenARActivity openInvoices(AccountActivity account) {
        // The reset button downloads the open invoices again and opens the list, so each call
        // gives a new list screen built from a fresh download.
        account.findViewById(R.id.resetBtn).performClick();
        return AppDriver.next(account, OpenARActivity.class);
    }

    /** Taps an invoice and enters the amount to pay on it. */
    private static void pay(OpenARActivity openAR, int position, String amount) {
        ((ListView) openAR.findViewById(R.id.listView)).performItemClick(null, position, position);
        // The item click shows an amount dialog; the latest dialog is that one, and its custom
        // view is the EditText that takes the amount.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(amount);
        // The amount takes effect only once the dialog is confirmed.
        AppDriver.confirm();
    }

    private static double due(OpenARActivity openAR, int position) {
        // The due text reads "Due $<amount>", so the prefix is cut off before parsing; for
        // example, "Due $118.40" gives 118.4.
        return Double.parseDouble(text(AppDriver.row((ListView) openAR.findViewById(R.id.listView), position),
                R.id.dueAmt).substring("Due $".length()));
    }

    @Test
    public void invoiceAmountsAreSelectedAndTheSelectionViewed() {
        AccountActivity account = openYourAccount("cust1", null);
        OpenARActivity openAR = openInvoices(account);
        ListView list = openAR.findViewById(R.id.listView);
        // cust1 has two open invoices, and 700101 comes first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("700101", text(AppDriver.row(list, 0), R.id.invNo));

        // Entering an amount both shows it on the row and ticks the row's box.
        pay(openAR, 0, "25.00");
        assertEquals("Pay $25.00", text(AppDriver.row(list, 0), R.id.payAmt));
        assertTrue(((CheckBox) AppDriver.row(list, 0).findViewById(R.id.selectBox)).isChecked());
        // Ticking row 1 without entering an amount selects its whole due, so the total becomes 25
        // plus that due, formatted to two places.
        AppDriver.row(list, 1).findViewById(R.id.selectBox).performClick();
        assertEquals(String.format("Total to pay: $%.2f", 25 + due(openAR, 1)), text(openAR, R.id.totalAmt));
        // Unticking row 1 again leaves only the 25.00 picked on row 0.
        AppDriver.row(list, 1).findViewById(R.id.selectBox).performClick();
        assertEquals("Total to pay: $25.00", text(openAR, R.id.totalAmt));

        // The pick is kept through a new download of the open invoices.
        OpenARActivity again = openInvoices(account);
        assertEquals("Pay $25.00", text(AppDriver.row((ListView) again.findViewById(R.id.listView), 0), R.id.payAmt));

        // Only row 0 is still selected, so the review screen counts a single invoice.
        again.findViewById(R.id.continueBtn).performClick();
        OpenARPaymentReviewActivity review = AppDriver.next(again, OpenARPaymentReviewActivity.class);
        assertEquals("1 invoice(s) selected", text(review, R.id.selectedInvText));
        review.findViewById(R.id.viewDetailBtn).performClick();
        SelectedOpenARActivity selected = AppDriver.next(review, SelectedOpenARActivity.class);
        ListView selectedList = selected.findViewById(R.id.listView);
        assertEquals(1, selectedList.getAdapter().getCount());
        assertEquals("700101", text(AppDriver.row(selectedList, 0), R.id.invNo));
        assertEquals("Pay $25.00", text(AppDriver.row(selectedList, 0), R.id.payAmt));
        assertEquals("Total to pay: $25.00", text(selected, R.id.totalAmt));
    }

    @Test
    public void selectedInvoicesArePaidByCardCheckAndCash() {
        // rep1 works under customer 3000, and the due of its first invoice is read before any
        // payment is made.
        AccountActivity account = openYourAccount("rep1", "3000");
        double dueBefore = due(openInvoices(account), 0);

        String[] tenders = {"CCard", "Check", "Cash"};
        for (String tender : tenders) {
            // Each round starts from a fresh download and pays 10.00 on the first invoice, once
            // for each tender.
            OpenARActivity openAR = openInvoices(account);
            pay(openAR, 0, "10.00");
            openAR.findViewById(R.id.continueBtn).performClick();
            OpenARPaymentReviewActivity review = AppDriver.next(openAR, OpenARPaymentReviewActivity.class);
            if (tender.equals("CCard")) {
                ((Spinner) review.findViewById(R.id.cardTypeSpinner)).setSelection(1);
                ((EditText) review.findViewById(R.id.cardNo)).setText("4111111111111111");
                ((EditText) review.findViewById(R.id.cvv)).setText("123");
            } else if (tender.equals("Check")) {
                review.findViewById(R.id.checkRadio).performClick();
                ((EditText) review.findViewById(R.id.checkNo)).setText("5521");
            } else {
                review.findViewById(R.id.cashRadio).performClick();
                ((EditText) review.findViewById(R.id.refNo)).setText("R-88");
            }
            review.findViewById(R.id.submitBtn).performClick();
            // Submitting asks for confirmation first, and the payment is sent only after it is
            // accepted.
            AppDriver.confirm();

            PaymentConfirmActivity confirm = AppDriver.next(review, PaymentConfirmActivity.class);
            // The heading shows the amount as a double, so 10.00 reads "10.0", followed by the
            // tender's name.
            assertEquals("Payment in the amount of 10.0 is paid using " + tender + ". Thank you!",
                    text(confirm, R.id.heading));
            confirm.findViewById(R.id.continueBtn).performClick();
            // Once the confirmation screen is left, the review screen must already be finishing.
            AppDriver.back(confirm, review);
            assertTrue(review.isFinishing());
        }

        // Every payment reached the server, which took 30.00 off the invoice, and none waits to be sent.
        assertEquals(dueBefore - 30, due(openInvoices(account), 0), 0.001);
        assertEquals("", S2kUtility.getPayments(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anExtraAmountStartingWithAPointIsAddedToTheTotal() {
        OpenARActivity openAR = openInvoices(openYourAccount("cust1", null));
        pay(openAR, 0, "25.00");
        openAR.findViewById(R.id.continueBtn).performClick();
        OpenARPaymentReviewActivity review = AppDriver.next(openAR, OpenARPaymentReviewActivity.class);
        EditText extra = review.findViewById(R.id.extraPayment);
        // A lone "." must count as no extra amount, so the total stays 25.00; adding "5" makes
        // ".5", which adds 0.50.
        extra.append(".");
        assertEquals("25.00", text(review, R.id.totalAmt));
        extra.append("5");
        assertEquals("25.50", text(review, R.id.totalAmt));
    }

    @Test
    public void anInvoicePickedUnderACommaLocaleIsTheOnlyOneSelected() {
        Locale saved = Locale.getDefault();
        // Under the German locale, numbers formatted with the default locale use a decimal comma,
        // yet the review must still count one invoice and show the total as "25.00".
        Locale.setDefault(Locale.GERMANY);
        try {
            OpenARActivity openAR = openInvoices(openYourAccount("cust1", null));
            pay(openAR, 0, "25.00");
            openAR.findViewById(R.id.continueBtn).performClick();
            OpenARPaymentReviewActivity review = AppDriver.next(openAR, OpenARPaymentReviewActivity.class);
            assertEquals("1 invoice(s) selected", text(review, R.id.selectedInvText));
            assertEquals("25.00", text(review, R.id.totalAmt));
        } finally {
            // Restores the saved default in finally, so later tests in the same JVM keep their
            // locale even if an assertion fails.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void reviewRefusesWhatItCannotPay() {
        OpenARActivity openAR = openInvoices(openYourAccount("cust1", null));
        // Continuing with nothing picked still opens the review screen, but with a zero total.
        openAR.findViewById(R.id.continueBtn).performClick();
        OpenARPaymentReviewActivity empty = AppDriver.next(openAR, OpenARPaymentReviewActivity.class);
        // A customer user pays by card only.
        assertEquals(View.GONE, empty.findViewById(R.id.checkRadio).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.cashRadio).getVisibility());
        // Submitting a zero total shows a message and opens no confirmation.
        empty.findViewById(R.id.submitBtn).performClick();
        assertEquals("Your total amount is 0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The first list screen is still alive, so an amount can be picked on it and the tests can
        // continue from it again.
        pay(openAR, 0, "5.00");
        openAR.findViewById(R.id.continueBtn).performClick();
        OpenARPaymentReviewActivity review = AppDriver.next(openAR, OpenARPaymentReviewActivity.class);
        ((Spinner) review.findViewById(R.id.cardTypeSpinner)).setSelection(1);
        review.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please input card number.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The server declines a number that fails the check digit: its message is shown and no
        // payment is recorded.
        ((EditText) review.findViewById(R.id.cardNo)).setText("4111111111111112");
        ((EditText) review.findViewById(R.id.cvv)).setText("123");
        // The confirmation comes before the request, so the decline message appears only after it
        // is accepted.
        review.findViewById(R.id.submitBtn).performClick();
        AppDriver.confirm();
        assertEquals("Card declined: the card number is not valid.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", S2kUtility.getPayments(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anInvoiceStagedBackToZeroIsNotSelectedAfterADownload() throws Exception {
        // Works on the two databases directly, without any screen.
        Context context = RuntimeEnvironment.getApplication();
        OpenAR invoice = new OpenAR();
        invoice.setCompany("1");
        invoice.setCustomer("1000");
        invoice.setInv("700101");
        invoice.setFileSeq("0");
        invoice.setInvDate("20240101");
        invoice.setInvAmt(100.0);
        invoice.setDueAmount(100.0);
        Account account = new Account();
        account.setCompany("1");
        account.setCustomer("1000");

        OpenARDb openARDb = new OpenARDb(context).open();
        OpenARTempDb openARTempDb = new OpenARTempDb(context).open();
        // loadBulkData takes a JSON object whose "openARList" holds the invoices as a Gson JSON
        // string; here it holds one invoice, 700101, with 100.0 due.
        openARDb.loadBulkData(new JSONObject().put("openARList", new Gson().toJson(Collections.singletonList(invoice))));

        // Staging 80.0 in the temp table and copying it across with updateCurrentAmt for company 1
        // and customer 1000 makes the payment total "80.00".
        invoice.setCurrentAmount(80.0);
        openARTempDb.submitOpenARPayment(invoice);
        openARTempDb.updateCurrentAmt("1", "1000");
        assertEquals("80.00", openARDb.getPaymentTotal(account));

        // Staging 0.0 and copying it again must bring the total back to "0.00" and leave no
        // invoice among the account's details.
        invoice.setCurrentAmount(0.0);
        openARTempDb.submitOpenARPayment(invoice);
        openARTempDb.updateCurrentAmt("1", "1000");
        assertEquals("0.00", openARDb.getPaymentTotal(account));
        assertTrue(openARDb.getDetails(account).isEmpty());
        // Both databases were opened by this test, so it closes both of them.
        openARDb.close();
        openARTempDb.close();
    }
}
