/*
 * Covers the forgot-password screen, the two ways a new user registers, and changing the password
 * and e-mail of a signed-in customer. The helpers set a field, read a text, or press a button and
 * then run the requests it started, so each check after click sees the server's reply. The
 * registration helper starts from a fresh sign-in screen. The change helpers treat a change as
 * accepted when no alert is shown and the screen closes.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Forgot password, new-user registration and change of password or e-mail (A6-A8). */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private static void set(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Runs the started requests right after the press, so a reply is in place when the caller
     * checks it.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ServiceHost.runStartedServices();
    }

    @Test
    public void forgotPasswordShowsTheServerReply() {
        // The link shows once the user has signed in on this device.
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        // Logging out leads back to the sign-in screen, where the reset link is pressed.
        AppDriver.pick(home, "Log Out");
        LoginActivity login = AppDriver.next(home, LoginActivity.class);
        login.findViewById(R.id.resetPassword).performClick();
        PasswordResetActivity reset = AppDriver.next(login, PasswordResetActivity.class);

        set(reset, R.id.email, "rep1@");
        click(reset, R.id.resetBtn);
        // An address with nothing after the @ gets this reply.
        assertEquals("Invalid email address provided. Please try again.", text(reset, R.id.webResponse));

        set(reset, R.id.email, "rep1@lakesidefoods.example");
        click(reset, R.id.resetBtn);
        // The reply names the address the instructions went to.
        assertEquals("Password reset instructions have been sent to rep1@lakesidefoods.example.",
                text(reset, R.id.webResponse));
    }

    /**
     * Fills the profile with the given user ID, password pw1 and a name, then presses next, which
     * starts the customer info screen the caller takes from the returned profile.
     */
    private static NewUserProfileActivity startRegistration(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ServiceHost.runStartedServices();
        // The button is hidden on this app's sign-in screen; its handler still opens the profile.
        login.findViewById(R.id.createAccountBtn).performClick();
        NewUserProfileActivity profile = AppDriver.next(login, NewUserProfileActivity.class);
        set(profile, R.id.userId, email);
        set(profile, R.id.password, "pw1");
        set(profile, R.id.name, "Sam Buyer");
        click(profile, R.id.nextBtn);
        return profile;
    }

    @Test
    public void aNewUserRegistersWithAnInvoiceOrWithTheirDetails() {
        // With an invoice of the account: the user is created and can sign in.
        String email = "buyer" + System.nanoTime() + "@harborbistro.example";
        NewUserCustomerInfoActivity info = AppDriver.next(startRegistration(email), NewUserCustomerInfoActivity.class);
        ((Spinner) info.findViewById(R.id.company)).setSelection(1);
        // Idling delivers the company selection before the customer fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        set(info, R.id.customerNo, "1000");
        set(info, R.id.invNo, "700090");
        set(info, R.id.invTotal, "217.80");
        // Invoice 700090 of 217.80 for customer 1000 is the invoice the AR payment history shows
        // paid by check 10211.
        click(info, R.id.registerBtn);
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The new user signs in with pw1.
        assertNotNull(AppDriver.signIn(email, "pw1"));

        // Without one: the user's own details are sent, and every screen closes.
        NewUserProfileActivity profile = startRegistration("buyer" + System.nanoTime() + "@harborbistro.example");
        info = AppDriver.next(profile, NewUserCustomerInfoActivity.class);
        // Click here opens the form for a user without an invoice.
        click(info, R.id.clickHere);
        NewUserMissingCustomerInfoActivity missing = AppDriver.next(info, NewUserMissingCustomerInfoActivity.class);
        set(missing, R.id.name, "Harbor Bistro Annex");
        set(missing, R.id.addr, "12 Pier Road");
        set(missing, R.id.phone, "555-0100");
        click(missing, R.id.doneBtn);
        assertTrue(missing.isFinishing());
        // Robolectric does not pass results back by itself: the missing-info result goes to the
        // info screen first, whose own result then goes to the profile, so each screen closes in
        // turn.
        shadowOf(info).receiveResult(missing.getIntent(), shadowOf(missing).getResultCode(),
                shadowOf(missing).getResultIntent());
        shadowOf(profile).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue(info.isFinishing());
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    private static ChangePasswordActivity openChangePassword(HomeMenuActivity home) {
        AppDriver.pick(home, "Change Password");
        return AppDriver.next(home, ChangePasswordActivity.class);
    }

    /**
     * Enters next twice so new and confirm match; no alert and a closing screen mean the change
     * was taken.
     */
    private static void changePassword(HomeMenuActivity home, String current, String next) {
        ChangePasswordActivity change = openChangePassword(home);
        set(change, R.id.currentPwdInput, current);
        set(change, R.id.newPwdInput, next);
        set(change, R.id.confirmPwdInput, next);
        click(change, R.id.submitBtn);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(change.isFinishing());
    }

    /**
     * Uses the e-mail field and its own submit button on the same change screen.
     */
    private static void changeEmail(HomeMenuActivity home, String email) {
        ChangePasswordActivity change = openChangePassword(home);
        set(change, R.id.emailInput, email);
        click(change, R.id.emailSubmitBtn);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(change.isFinishing());
    }

    @Test
    public void changePasswordAndEmail() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");

        // The server takes the new password: changing it back needs it as the current one.
        changePassword(home, "pass1", "pass2");
        // Restoring pass1 and then the usual address leaves cust1 as the other tests expect to
        // sign in.
        changePassword(home, "pass2", "pass1");
        changeEmail(home, "maria" + System.nanoTime() + "@harborbistro.example");
        changeEmail(home, "cust1@harborbistro.example");
    }

    @Test
    public void changePasswordChecksTheFieldsThenTheCurrentPassword() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        ChangePasswordActivity change = openChangePassword(home);

        set(change, R.id.currentPwdInput, "pass1");
        set(change, R.id.newPwdInput, "pass2");
        set(change, R.id.confirmPwdInput, "pass3");
        click(change, R.id.submitBtn);
        // A mismatch of new and confirm shows in the error line.
        assertEquals("Confirm password does not match with new password!", text(change, R.id.errorMsg));

        set(change, R.id.currentPwdInput, "wrong");
        set(change, R.id.newPwdInput, "pass2");
        set(change, R.id.confirmPwdInput, "pass2");
        click(change, R.id.submitBtn);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // With matching fields, a wrong current password is reported in an alert and the screen
        // stays open.
        assertEquals("The current password is not correct.", shadowOf(alert).getMessage().toString());
        assertFalse(change.isFinishing());
    }
}
