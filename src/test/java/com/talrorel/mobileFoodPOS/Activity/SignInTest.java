/*
 * Tests the sign-in screen and its start-up: the daily version check, the social link icons,
 * resuming a live session, password checks, the error screen when the server cannot be reached,
 * the upgrade offer with its download, and the links' intents. openLogin grants the permissions,
 * runs LoginActivity through setup and then runs the requests it started, so start-up work is done
 * before any assertion. type fills the fields and presses sign-in without running requests,
 * leaving that to the caller. Preferences are read through new MyPreferences instances on the same
 * application.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;
import com.talrorel.mobileFoodPOS.Utility.MyDatabaseHelper3;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Start-up, sign in, the web-service error screen, the upgrade offer and the social links (A1-A5). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Used for permissions, the package manager, preferences and system services throughout.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private LoginActivity openLogin() {
        // Granted, so that no permission prompt is among the screens the sign-in screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup takes the activity through create, start and resume; the requests it starts run on
        // the next line.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ServiceHost.runStartedServices();
        return login;
    }

    private static void type(LoginActivity login, String userId, String password) {
        ((EditText) login.findViewById(R.id.userId)).setText(userId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void startUpChecksTheVersionShowsTheSocialLinksAndResumesALiveSession() {
        LoginActivity login = openLogin();

        // The check date is stored as year, month and day digits without separators, the pattern
        // formatted here.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        assertEquals(today, new MyPreferences(app).getAppVersionCheckDate());
        // No version is kept here; the upgrade test shows one stored only after the offer is
        // cancelled.
        assertNull(new MyPreferences(app).getAppVersionInfo());
        for (int id : new int[]{R.id.emailLayout, R.id.facebookLayout, R.id.linkedinLayout, R.id.twitterLayout,
                R.id.instagramLayout}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        assertEquals("\uf0e0", ((TextView) login.findViewById(R.id.emailImage)).getText().toString());

        AppDriver.signIn("rep1", "pass1");
        // With rep1's session still live, opening the sign-in screen goes straight on to the home
        // menu.
        LoginActivity again = openLogin();
        assertEquals(HomeMenuActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInReachesTheHomeMenu() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");

        ListView options = home.findViewById(R.id.menuList);
        // Signing in fills the home menu with at least one option.
        assertTrue(options.getCount() > 0);
        // GetMasterData filled the states table.
        SQLiteDatabase db = new MyDatabaseHelper3(app).getReadableDatabase();
        // getTotalCount counts the rows of the State table.
        assertTrue(S2kUtility.getTotalCount(db, "State") > 0);
        db.close();
    }

    @Test
    public void aSecondUserOnTheSameDeviceGetsItsOwnAccount() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "maple");
        // rep1 chooses an account and logs out before the second user signs in on the same device.
        AppDriver.pick(home, "Log Out");

        home = AppDriver.signIn("cust1", "pass1");
        // The customer account is cust1's own, 1000, not the one rep1 chose.
        assertEquals("1000", new MyPreferences(app).getAccount().getCustomer());
        AccountActivity account = AppDriver.chooseOption(home, "Your Account", AccountActivity.class);
        assertEquals("1000", ((TextView) account.findViewById(R.id.customerNo)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndABlankFieldSendsNothing() {
        LoginActivity login = openLogin();

        type(login, "rep1", "");
        // A blank password starts no request and shows no dialog.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(login, "rep1", "wrong");
        ServiceHost.runStartedServices();
        assertEquals("Invalid user ID or password.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A rejected sign-in shows the server's message and starts no other screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverDownOpensTheErrorScreen() throws Exception {
        LoginActivity login = openLogin();
        type(login, "rep1", "pass1");

        // Sign-in always takes its URL from the app's resources, so the server is "down" for this
        // request only: it goes to a port nothing listens on.
        AppDriver.runWithTheServerDown();

        HTTPErrorActivity error = AppDriver.next(login, HTTPErrorActivity.class);
        // The error screen shows a trace id with an underscore in it and a non-empty error text.
        assertTrue(((TextView) error.findViewById(R.id.traceId)).getText().toString().contains("_"));
        assertFalse(((TextView) error.findViewById(R.id.errorText)).getText().toString().isEmpty());
    }

    @Test
    public void anOlderBuildIsOfferedTheUpgrade() {
        // The installed build is older than the server's current one.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Lowering the installed version code by one makes the start-up check find a newer build.
        installed.versionCode = installed.versionCode - 1;

        openLogin();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Upgrade", shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting starts a download; idling runs the work it posts so the download manager holds
        // the request.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor download = downloads.query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        // The first queued download points at an .apk file.
        assertTrue(download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)).endsWith(".apk"));
        // Accepting does not keep the version for later.
        assertNull(new MyPreferences(app).getAppVersionInfo());

        // The next day's check offers it again; Cancel keeps the version for later.
        new MyPreferences(app).setAppVersionCheckDate("20000101");
        // An earlier check date makes this start-up check again and show the offer.
        openLogin();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel stores the server's version, 4.3.3.
        assertEquals("4.3.3", new MyPreferences(app).getAppVersionInfo().getAppVersion());
        // ... and the home menu offers it.
        AppDriver.pick(AppDriver.signIn("rep1", "pass1"), "App Upgrade");
        // The home menu's App Upgrade queues a second download next to the first.
        assertEquals(2, downloads.query(new DownloadManager.Query()).getCount());
    }

    @Test
    public void socialLinksOpenMailOrTheBrowser() {
        LoginActivity login = openLogin();

        login.findViewById(R.id.emailImage).performClick();
        Intent mail = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The mail icon starts a SENDTO intent with a bare mailto URI and the app's contact
        // address as first recipient.
        assertEquals("orders@lakesidefoods.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // links and hosts pair by index: each icon's click must start a VIEW intent for the host
        // at the same index.
        int[] links = {R.id.facebookImage, R.id.linkedinImage, R.id.twitterImage, R.id.instagramImage};
        String[] hosts = {"www.facebook.com", "www.linkedin.com", "twitter.com", "www.instagram.com"};
        for (int i = 0; i < links.length; i++) {
            login.findViewById(links[i]).performClick();
            Intent web = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(hosts[i], web.getData().getHost());
        }
    }
}
