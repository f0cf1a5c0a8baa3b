/*
 * Signs a user in to the point-of-sale app by handing every network call to MyWebService through
 * startService and handling the replies in an inner broadcast receiver. Each resume sends a
 * preferences request, sends a version check at most once per calendar day, and goes straight to
 * the home menu when a stored session exists and the user has not logged out. A successful login
 * stores the session, preferences, profile and a salted password hash, wipes local tables if the
 * user changed, starts a master-data sync and opens the home menu. If the service answers with the
 * body "error", the same user can still get in offline by matching the stored hash. A version
 * reply that requires an update can download a new APK with DownloadManager and open the installer
 * once that download completes.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.talrorel.mobileFoodPOS.Object.AppPreference;
import com.talrorel.mobileFoodPOS.Object.AppVersionInfo;
import com.talrorel.mobileFoodPOS.Object.SocialLinks;
import com.talrorel.mobileFoodPOS.Object.UserProfile;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.ARHistoryDb;
import com.talrorel.mobileFoodPOS.Utility.AccountDb;
import com.talrorel.mobileFoodPOS.Utility.AccountNoteDb;
import com.talrorel.mobileFoodPOS.Utility.CountryDb;
import com.talrorel.mobileFoodPOS.Utility.CustomerDivPriceListDb;
import com.talrorel.mobileFoodPOS.Utility.CustomerPriceListDb;
import com.talrorel.mobileFoodPOS.Utility.DepartmentDb;
import com.talrorel.mobileFoodPOS.Utility.DepartmentOfflineDb;
import com.talrorel.mobileFoodPOS.Utility.DepositDb;
import com.talrorel.mobileFoodPOS.Utility.DivPromoPriceDb;
import com.talrorel.mobileFoodPOS.Utility.FontAwesome;
import com.talrorel.mobileFoodPOS.Utility.InvalidItemDb;
import com.talrorel.mobileFoodPOS.Utility.InventoryDb;
import com.talrorel.mobileFoodPOS.Utility.LocationDb;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.OpenARPaymentHeaderDb;
import com.talrorel.mobileFoodPOS.Utility.OrderDetailDb;
import com.talrorel.mobileFoodPOS.Utility.OrderHeaderDb;
import com.talrorel.mobileFoodPOS.Utility.OrderInquiryDb;
import com.talrorel.mobileFoodPOS.Utility.OrderInquiryDetailDb;
import com.talrorel.mobileFoodPOS.Utility.PriceListDb;
import com.talrorel.mobileFoodPOS.Utility.ProductDb;
import com.talrorel.mobileFoodPOS.Utility.ProductRestrictionDb;
import com.talrorel.mobileFoodPOS.Utility.ProductTaxDb;
import com.talrorel.mobileFoodPOS.Utility.PromoPriceListDb;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;
import com.talrorel.mobileFoodPOS.Utility.SalesDetailListDb;
import com.talrorel.mobileFoodPOS.Utility.ShoppingCartHeaderDb;
import com.talrorel.mobileFoodPOS.Utility.StateDb;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity; checkBtnClick takes a View and dispatches on its id, so it serves as the
 * click handler for the login, account, reset and social-link views.
 */
public class LoginActivity extends BaseActivity {

    private static final String LOG_TAG = "LoginActivity";

    private EditText userId;
    private EditText password;
    private ProgressBar progressBar;
    private TextView version;
    private Button createAccountBtn;
    /**
     * Filled by sendCheckAppVersionRequest from the package versionName and shown in the upgrade
     * dialog; it stays empty if the package lookup fails.
     */
    private String currentVersionString = "";

    private MyPreferences myPre;
    /**
     * Broadcast action read from resources in onCreate; the receiver is registered for this action
     * plus CATEGORY_DEFAULT, so replies must carry both to arrive.
     */
    private String PROCESS_RESPONSE = "";
    private MyRequestReceiver myReceiver;
    /**
     * yyyyMMdd formatter used both to store the last version-check day and to compare it with
     * today, so the check works at whole-day granularity.
     */
    private DateFormat df;

    private TextView resetPassword;
    private DownloadManager downloadManager;
    private TextView emailImage;
    private TextView facebookImage;
    private TextView linkedinImage;
    private TextView twitterImage;
    private TextView instagramImage;


    /**
     * Set true when a request is started and cleared by any reply, whatever its type; while true,
     * checkBtnClick ignores taps and onResume skips the version check.
     */
    private boolean waitForResponse = false;

    private static final int REQUEST_DANGEROUS_PERMISSIONS = 1002;
    /**
     * Only this request code makes onActivityResult clear the login fields.
     */
    private static final int HOME_ACTIVITY = 1;
    /**
     * Used for both the create-account screen and the password-reset screen; onActivityResult
     * takes no action for it.
     */
    private static final int NEW_USER_PROFILE_ACTIVITY = 2;
    private static final int HTTP_ERROR = 3;
    private long downloadReference;
    private String serviceUrl;
    private String demoUrl;
    /**
     * Set in onPause and cleared in onResume; a CheckAppVersion reply that arrives while it is
     * true is dropped, so no upgrade dialog appears over another screen.
     */
    private boolean isStopped = false;
    /**
     * Prefix prepended to the password inside md5; changing it makes every stored hash mismatch,
     * so offline login fails until the next online login stores a new hash.
     */
    private static final String secretKey = "SALT_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("User Authentication");

        // serviceUrl is the default endpoint; demoUrl is chosen only when the user id typed at
        // login is "demo".
        serviceUrl = this.getResources().getString(R.string.serviceURL);
        demoUrl = this.getResources().getString(R.string.demoURL);

        // Must exist before viewSetup, because socialLinksSetup reads the stored social links from
        // it.
        myPre = new MyPreferences(LoginActivity.this);
        viewSetup();

        // Created here so it is ready before onResume, which runs after onCreate and parses dates
        // with it.
        df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        try {
            // On NameNotFoundException the version label keeps whatever text the layout gives it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String verName = pInfo.versionName;
            version.setText("Version " + verName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Resets the endpoint to the production URL on every creation, so a previous demo choice
        // only comes back if the user logs in as "demo" again.
        myPre.setServiceUrl(serviceUrl);

        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        // The receiver is registered here, before onResume sends its first requests, so their
        // replies are not missed.
        IntentFilter filter = new IntentFilter(this.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        String sessionId = myPre.getSessionId();
        // Logs only whether a session id exists, not its value.
        Log.v(LOG_TAG, "sessionId present = " + (sessionId != null && !sessionId.isEmpty()) + " logout " + myPre.isLoggedOut());

        // Runtime permission prompts exist only from API 23 (M); older devices grant at install
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestDangerousPermissions();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-enables handling of version replies once the screen is visible again.
        isStopped = false;
        userId.requestFocus();

        myPre = new MyPreferences(this);

        // A pending request blocks the version check; the preferences request below is still sent.
        if (!waitForResponse) {
            String checkDate = myPre.getAppVersionCheckDate();

            try {


                // A check date that was never stored or cannot be parsed throws ParseException,
                // which the catch below turns into a version request.
                Date c_date = df.parse(checkDate);
                // Formatting and re-parsing today drops the time of day, so both dates sit at
                // midnight: a stored day equal to today gives before() false and no request, while
                // any earlier day sends one.
                Date currentDate = df.parse(df.format(Calendar.getInstance().getTime()));

                // check at most once per day

                if (c_date.before(currentDate)) {
                    sendCheckAppVersionRequest();

                    Log.v(LOG_TAG, "App version checked at " + checkDate + " need to send request");
                } else {

                    Log.v(LOG_TAG, "App version checked at " + checkDate + " no need to send request");

                }


            } catch (ParseException e) {
                // Treats an unreadable stored date as "never checked".
                sendCheckAppVersionRequest();
                Log.v(LOG_TAG, "App version not checked, need to send request");
            }

        }

        // Sent on every resume regardless of waitForResponse, and it sets that flag again, so taps
        // are ignored until its reply arrives.
        sendCheckAppPreferencesRequest();


        // The authenticated flag is set in startPOS, so the reset link appears only after some
        // login has succeeded on this device.
        if (!myPre.isUserAuthenticated()) {
            resetPassword.setVisibility(View.INVISIBLE);

        } else {
            resetPassword.setVisibility(View.VISIBLE);

        }

        // Auto-login: a non-blank stored session with the logged-out flag false skips the form and
        // opens the home menu.
        if (!myPre.getSessionId().trim().isEmpty() && !myPre.isLoggedOut()) {
            startPOS();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        isStopped = true;

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the upgrade receiver is registered separately
        // and unregisters itself.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    private void viewSetup() {
        userId = (EditText) findViewById(R.id.userId);
        password = (EditText) findViewById(R.id.password);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner starts hidden and is shown only while a login request is pending.
        progressBar.setVisibility(ProgressBar.INVISIBLE);

        version = (TextView) findViewById(R.id.version);
        createAccountBtn = (Button) findViewById(R.id.createAccountBtn);
        createAccountBtn.setVisibility(Button.INVISIBLE);
        resetPassword = (TextView) findViewById(R.id.resetPassword);

        // Runs last because it needs myPre, which onCreate sets before calling viewSetup.
        socialLinksSetup();

    }

    /**
     * Called from viewSetup and again after a CheckAppPreferences reply. All five rows are made
     * visible first, so a later run hides only the links that are now empty.
     */
    public void socialLinksSetup() {
        RelativeLayout emailLayout, facebookLayout, twitterLayout, linkedinLayout, instagramLayout;

        emailImage = (TextView) findViewById(R.id.emailImage);
        facebookImage = (TextView) findViewById(R.id.facebookImage);
        linkedinImage = (TextView) findViewById(R.id.linkedinImage);
        twitterImage = (TextView) findViewById(R.id.twitterImage);
        instagramImage = (TextView) findViewById(R.id.instagramImage);

        emailLayout = (RelativeLayout) findViewById(R.id.emailLayout);
        facebookLayout = (RelativeLayout) findViewById(R.id.facebookLayout);
        twitterLayout = (RelativeLayout) findViewById(R.id.twitterLayout);
        linkedinLayout = (RelativeLayout) findViewById(R.id.linkedinLayout);
        instagramLayout = (RelativeLayout) findViewById(R.id.instagramLayout);

        emailLayout.setVisibility(View.VISIBLE);
        facebookLayout.setVisibility(View.VISIBLE);
        twitterLayout.setVisibility(View.VISIBLE);
        linkedinLayout.setVisibility(View.VISIBLE);
        instagramLayout.setVisibility(View.VISIBLE);


        // With no stored links every row is hidden, and the method returns before any icon glyph
        // or typeface is set.
        if(myPre.getSocialLinks() == null) {
            emailLayout.setVisibility(View.GONE);
            facebookLayout.setVisibility(View.GONE);
            twitterLayout.setVisibility(View.GONE);
            linkedinLayout.setVisibility(View.GONE);
            instagramLayout.setVisibility(View.GONE);
            return;
        } else {

            // Each empty field hides only its own row; rows with values stay visible.
            if (myPre.getSocialLinks().getEmailAddress().isEmpty()) {
                emailLayout.setVisibility(View.GONE);
            }

            if (myPre.getSocialLinks().getFaceBookURL().isEmpty()) {
                facebookLayout.setVisibility(View.GONE);
            }

            if (myPre.getSocialLinks().getLinkedInURL().isEmpty()) {
                linkedinLayout.setVisibility(View.GONE);
            }

            if (myPre.getSocialLinks().getTwitterURL().isEmpty()) {
                twitterLayout.setVisibility(View.GONE);
            }

            if (myPre.getSocialLinks().getInstagramURL().isEmpty()) {
                instagramLayout.setVisibility(View.GONE);
            }
        }

        //f0e0 EMAIL
        emailImage.setText("\uf0e0");
        // The icon is drawn as a single text glyph in an icon font; email uses the regular font
        // file and the other four use the bold one.
        emailImage.setTypeface(FontAwesome.getTypeface(getApplicationContext(), "font/awesome_font_regular.ttf"));

        //f39e FACEBOOK
        facebookImage.setText("\uf39e");
        facebookImage.setTypeface(FontAwesome.getTypeface(getApplicationContext(), "font/awesome_font_bold.otf"));

        //f0e1 LINKEDIN
        linkedinImage.setText("\uf0e1");
        linkedinImage.setTypeface(FontAwesome.getTypeface(getApplicationContext(), "font/awesome_font_bold.otf"));

        //f099 TWITTER
        twitterImage.setText("\uf099");
        twitterImage.setTypeface(FontAwesome.getTypeface(getApplicationContext(), "font/awesome_font_bold.otf"));

        //f16d INSTAGRAM
        instagramImage.setText("\uf16d");
        instagramImage.setTypeface(FontAwesome.getTypeface(getApplicationContext(), "font/awesome_font_bold.otf"));

    }





    /**
     * Receives every reply broadcast from MyWebService and branches on the requestType extra; only
     * Login, CheckAppVersion and CheckAppPreferences are handled, and any other type just clears
     * waitForResponse.
     */
    public class MyRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
            // Cleared before branching, so a reply of any type unblocks the buttons.
            waitForResponse = false;

            if (requestType.trim().equalsIgnoreCase("Login")) {
                progressBar.setVisibility(ProgressBar.INVISIBLE);

                // Read before the reply is parsed, so the offline check compares against the user
                // stored by the last successful login.
                String cUserId = myPre.getPreviousUserId().trim();

                try {
                    Gson gson = new Gson();

                    JSONObject jObject = new JSONObject(response);

                    // On success the session, logged-out flag, preferences and profile are stored
                    // first, then the hash of the typed password is saved for later offline
                    // logins.
                    if(jObject.getBoolean("success")) {
                        Log.v(LOG_TAG, "Successful Login");
                        String sessionId = jObject.getString("sessionId");

                        UserProfile userProfile = gson.fromJson(jObject.getString("userInfo"), UserProfile.class);

                        AppPreference appPref = gson.fromJson(jObject.getString("appPreferences"), AppPreference.class);

                        myPre.setSessionId(sessionId);
                        myPre.setLoggedOut(false);
                        myPre.setAppPreference(appPref);
                        // setUserInfo reports whether the stored user differs from the new one;
                        // that result decides whether local data is wiped.
                        boolean userChanged = myPre.setUserInfo(userProfile);
                        // md5 trims its input, so the stored hash matches the trimmed password
                        // that was sent to the server.
                        myPre.setPassword(md5(password.getText().toString()));

                        createDatabase();

                        // Wiping happens before the master-data sync, so a different user never
                        // sees rows cached for the previous one.
                        if (userChanged) {
                            clearDatabases();
                            myPre.setAccount(null);
                        }

                        // The sync is only started; the home menu opens at once without waiting
                        // for it.
                        sendSyncMasterDataRequest();

                        startPOS();

                    } else {
                        // isNull is true when errorMessage is absent or JSON null; a missing
                        // "message" then throws JSONException and falls to the catch, which shows
                        // the generic alert.
                        if (jObject.isNull("errorMessage")) {
                            String message = jObject.getString("message");

                            if (message != null) {
                                S2kUtility.getErrorAlert(LoginActivity.this, message);
                            }
                        } else {
                            // A non-null errorMessage is passed on as a raw string to the HTTP
                            // error screen.
                            gotoHTTPErrorActivity(jObject.getString("errorMessage"));
                        }

                    }

                } catch (JSONException e) {
                // A reply that is not JSON lands here; only the exact body "error" (after
                // trimming) allows the offline fallback.
                if (response.trim().equals("error")) {
                    // offline login with the previously stored credentials
                    if (userId.getText().toString().trim().equals(cUserId)) {
                        String pw = myPre.getPassword();

                        if (md5(password.getText().toString()).trim().equals(pw)) {

                            startPOS();

                        } else {
                            failedLogin("Unsuccessful login, network connection failed.");
                        }

                    } else {
                        // A different user id, or any other unparseable body, shows the generic
                        // alert with the parser's message.
                        serviceUnknownErrorAlert(e.getMessage());
                    }
                } else {
                    serviceUnknownErrorAlert(e.getMessage());
                }

                e.printStackTrace();
                }

            } else if (requestType.trim().equalsIgnoreCase("CheckAppVersion")) {

                // A reply arriving while paused is discarded; the check date was already stored
                // when the request was sent, so no new check happens until the next day.
                if (!isStopped) {

                    try {
                        Gson gson = new Gson();
                        JSONObject jObject = new JSONObject(response);

                        if(jObject.getBoolean("success")) {

                            final AppVersionInfo appVersionInfo = gson.fromJson(jObject.getString("versionInfo"), AppVersionInfo.class);

                            // OK starts the download; Cancel stores the version info for later
                            // use; a reply saying no update is needed clears any stored info by
                            // saving null.
                            if (appVersionInfo.getUpdateRequired()) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);



                                builder.setTitle("App Upgrade");
                                builder.setMessage("Your current app version is " + currentVersionString +
                                        "\nClick OK to latest version " + appVersionInfo.getAppVersion()  + " or Cancel to update later.")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                upgradeApp(appVersionInfo);
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                myPre.setAppVersionInfo(appVersionInfo);

                                            }
                                        });
                                // Create and show the AlertDialog
                                builder.create().show();

                            } else {
                                myPre.setAppVersionInfo(null);
                            }


                        } else {
                            Log.v(LOG_TAG, "CheckAppVersion Failed");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (requestType.trim().equalsIgnoreCase("CheckAppPreferences")) {


                try {
                    Gson gson = new Gson();
                    JSONObject jObject = new JSONObject(response);

                    if(jObject.getBoolean("success")) {

                        // The reply's appPreferences field is parsed as SocialLinks here, unlike
                        // the AppPreference type parsed from the same field name in the login
                        // reply.
                        SocialLinks socialLinks = gson.fromJson(jObject.getString("appPreferences"), SocialLinks.class);
                        Log.v(LOG_TAG, "CheckAppPref success" + response);


                        myPre.setSocialLInks(socialLinks);
                        // Rebuilds the link row so the new links show without restarting the
                        // screen.
                        socialLinksSetup();

                    } else {
                        Log.v(LOG_TAG, "CheckAppPref Failed");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        }
    }

    public void checkBtnClick(View v) {
        // Every button, including the social links, does nothing while a request is pending.
        if (waitForResponse) {
            return;
        }

        final int id;

        id = v.getId();

        if (id == R.id.loginBtn) {

            String uId = userId.getText().toString().trim();
            String pw = password.getText().toString().trim();

            // Both fields must be non-empty after trimming; otherwise the tap does nothing and
            // shows no message.
            if (!uId.isEmpty() && !pw.isEmpty()) {
                // Any case of "demo" picks the demo endpoint; the choice is stored so this login
                // and the requests after it use the same URL.
                if (uId.equalsIgnoreCase("demo")) {
                    myPre.setServiceUrl(demoUrl);
                } else {
                    myPre.setServiceUrl(serviceUrl);

                }

                // The trimmed password is sent to the server; the hash stored on success is built
                // from the same trimmed text.
                sendLoginRequest(uId, pw);
            }


        } else if (id == R.id.createAccountBtn) {
            Intent intent = new Intent(LoginActivity.this, NewUserProfileActivity.class);

            startActivityForResult(intent, NEW_USER_PROFILE_ACTIVITY);

            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        } else if (id == R.id.resetPassword) {
            Log.v("WHY", "gotoPAsswordReset");
            Intent intent = new Intent(LoginActivity.this, PasswordResetActivity.class);
            startActivityForResult(intent, NEW_USER_PROFILE_ACTIVITY);

        } else if (id == R.id.emailImage) {
            try {
                // ACTION_SENDTO with a mailto: URI limits handlers to email apps; when none is
                // installed, ActivityNotFoundException shows a toast instead.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:"));

                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{myPre.getSocialLinks().getEmailAddress()});
                startActivity(i);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email client installed on your device.", Toast.LENGTH_SHORT).show();
            }

        } else if(id == R.id.facebookImage) {

            openWebLink(myPre.getSocialLinks().getFaceBookURL());


        } else if(id == R.id.linkedinImage) {

            openWebLink(myPre.getSocialLinks().getLinkedInURL());

        } else if(id == R.id.twitterImage) {

            openWebLink(myPre.getSocialLinks().getTwitterURL());

        } else if(id == R.id.instagramImage) {

            openWebLink(myPre.getSocialLinks().getInstagramURL());

        }

    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it, usually a browser or the matching
     * social app.
     */
    private void openWebLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void sendLoginRequest(String uId, String pw) {

        // Each request is an explicit intent to MyWebService; the reply comes back through the
        // broadcast handled by MyRequestReceiver.
        Intent intent = new Intent(LoginActivity.this, MyWebService.class);

        intent.putExtra("requestType", "Login");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("userId", uId);
        intent.putExtra("password", pw);
        // The device id is sent as an empty string.
        intent.putExtra("deviceId", "");
        intent.putExtra("appType", getResources().getString(R.string.appType));
        intent.putExtra("osType", "Android");
        intent.putExtra("appVersion", "4.3.3");

        startService(intent);

        // The flag and spinner are set after the service is started; both are cleared in the Login
        // branch of the receiver.
        waitForResponse = true;

        progressBar.setVisibility(ProgressBar.VISIBLE);

    }

    /**
     * Unlike the other requests this one does not set waitForResponse, so it never blocks the
     * buttons.
     */
    private void sendSyncMasterDataRequest() {

        Intent intent = new Intent(LoginActivity.this, MyWebService.class);

        intent.putExtra("requestType", "GetMasterData");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());

        startService(intent);

    }

    private void sendCheckAppVersionRequest() {

        Intent intent = new Intent(LoginActivity.this, MyWebService.class);

        intent.putExtra("requestType", "CheckAppVersion");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        // The session id may still be blank here, because onResume sends this check before any
        // login.
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("appType", getResources().getString(R.string.appType));

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersionString = pInfo.versionName;

            int verCode = pInfo.versionCode;

            // The integer version code is sent as text, e.g. 57 becomes "57".
            intent.putExtra("buildNo", "" + verCode);
            startService(intent);

            waitForResponse = true;

            // The date is stored when the request is sent, not when the reply arrives, so a failed
            // or dropped reply still counts as today's check.
            myPre.setAppVersionCheckDate(df.format(Calendar.getInstance().getTime()));

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "VERSION CODE NOT FOUND");
            e.printStackTrace();
        }

    }

    private void sendCheckAppPreferencesRequest() {

        Intent intent = new Intent(LoginActivity.this, MyWebService.class);

        intent.putExtra("requestType", "CheckAppPreferences");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        // Carries no session id, so it can run before the user has logged in.
        intent.putExtra("appType", getResources().getString(R.string.appType));


        startService(intent);

        waitForResponse = true;

    }

    private void serviceUnknownErrorAlert(String message) {

        // Wraps the parser's message in a fixed sentence for the alert.
        String msg = "Authentication failed, unknown web service error " + message + " please contact ExampleCo.";

        S2kUtility.getErrorAlert(LoginActivity.this, msg);
    }

    private void gotoHTTPErrorActivity(String errorMessage) {
        Intent intent = new Intent(LoginActivity.this, HTTPErrorActivity.class);

        Bundle bundle = new Bundle();

        // The error text travels under the key "errorJson" for the HTTP error screen.
        bundle.putString("errorJson", errorMessage);
        intent.putExtras(bundle);

        startActivityForResult(intent, HTTP_ERROR);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void createDatabase() {

    }

    /**
     * Opens, empties and closes each local table helper in turn; each step stands alone, so the
     * order does not matter for correctness.
     */
    private void clearDatabases() {
        AccountDb accountDb = new AccountDb(getBaseContext());
        accountDb.open();
        accountDb.deleteAllItems();
        accountDb.close();

        ARHistoryDb arHistoryDb = new ARHistoryDb(getBaseContext());
        arHistoryDb.open();
        arHistoryDb.deleteAllItems();
        arHistoryDb.close();

        CountryDb countryDb = new CountryDb(getBaseContext());
        countryDb.open();
        countryDb.deleteAllItem();
        countryDb.close();

        DepartmentDb departmentDb = new DepartmentDb(getBaseContext());
        departmentDb.open();
        departmentDb.deleteAllItems();
        departmentDb.close();

        DepartmentOfflineDb departmentOfflineDb = new DepartmentOfflineDb(getBaseContext());
        departmentOfflineDb.open();
        departmentOfflineDb.deleteAllItems();
        departmentOfflineDb.close();

        OrderInquiryDb orderInquiryDb = new OrderInquiryDb(getBaseContext());
        orderInquiryDb.open();
        orderInquiryDb.deleteAllItems();
        orderInquiryDb.close();

        OrderInquiryDetailDb orderInquiryDetailDb = new OrderInquiryDetailDb(getBaseContext());
        orderInquiryDetailDb.open();
        orderInquiryDetailDb.deleteAllItems();
        orderInquiryDetailDb.close();

        ProductDb productDb = new ProductDb(getBaseContext());
        productDb.open();
        productDb.deleteAllItems();
        productDb.close();

        ProductTaxDb productTaxDb = new ProductTaxDb(getBaseContext());
        productTaxDb.open();
        productTaxDb.deleteAllItems();
        productTaxDb.close();

        StateDb stateDb = new StateDb(getBaseContext());
        stateDb.open();
        stateDb.deleteAllItem();
        stateDb.close();

        InventoryDb inventoryDb = new InventoryDb(getBaseContext());
        inventoryDb.open();
        inventoryDb.deleteAllItems();
        inventoryDb.close();

        LocationDb locationDb = new LocationDb(getBaseContext());
        locationDb.open();
        locationDb.deleteAllItems();
        locationDb.close();

        PromoPriceListDb promoPriceListDb = new PromoPriceListDb(getBaseContext());
        promoPriceListDb.open();
        promoPriceListDb.deleteAllItems();
        promoPriceListDb.close();

        DivPromoPriceDb divPromoPriceDb = new DivPromoPriceDb(getBaseContext());
        divPromoPriceDb.open();
        divPromoPriceDb.deleteAllItems();
        divPromoPriceDb.close();

        CustomerPriceListDb customerPriceListDb = new CustomerPriceListDb(getBaseContext());
        customerPriceListDb.open();
        customerPriceListDb.deleteAllItems();
        customerPriceListDb.close();

        CustomerDivPriceListDb customerDivPriceListDb = new CustomerDivPriceListDb(getBaseContext());
        customerDivPriceListDb.open();
        customerDivPriceListDb.deleteAllItems();
        customerDivPriceListDb.close();


        ProductRestrictionDb productRestrictionDb = new ProductRestrictionDb(getBaseContext());
        productRestrictionDb.open();
        productRestrictionDb.deleteAllItem();
        productRestrictionDb.close();

        PriceListDb priceListDb = new PriceListDb(getBaseContext());
        priceListDb.open();
        priceListDb.deleteAllItems();
        priceListDb.close();

        OrderDetailDb orderDetailDb = new OrderDetailDb(getBaseContext());
        orderDetailDb.open();
        orderDetailDb.deleteAllItems();
        orderDetailDb.close();

        DepositDb depositDb = new DepositDb(getBaseContext());
        depositDb.open();
        depositDb.deleteAllItems();
        depositDb.close();

        OrderHeaderDb orderHeaderDb = new OrderHeaderDb(getBaseContext());
        orderHeaderDb.open();
        orderHeaderDb.deleteAllItems();
        orderHeaderDb.close();

        ShoppingCartHeaderDb shoppingCartHeaderDb = new ShoppingCartHeaderDb(getBaseContext());
        shoppingCartHeaderDb.open();
        shoppingCartHeaderDb.deleteAllItems();
        shoppingCartHeaderDb.close();

        AccountNoteDb accountNoteDb = new AccountNoteDb(getBaseContext());
        accountNoteDb.open();
        accountNoteDb.deleteAllItems();
        accountNoteDb.close();


        OpenARPaymentHeaderDb openARPaymentHeaderDb = new OpenARPaymentHeaderDb(getBaseContext());
        openARPaymentHeaderDb.open();
        openARPaymentHeaderDb.deleteAllItems();
        openARPaymentHeaderDb.close();

        InvalidItemDb invalidItemDb = new InvalidItemDb(getBaseContext());
        invalidItemDb.open();
        invalidItemDb.deleteAllItem();
        invalidItemDb.close();

        SalesDetailListDb salesDetailListDb = new SalesDetailListDb(getBaseContext());
        salesDetailListDb.open();
        salesDetailListDb.deleteAllItems();
        salesDetailListDb.close();

        // Reset together with the tables so the stored sync markers no longer point at rows that
        // were just deleted.
        myPre.setSyncAccountsServerDate("0");
        myPre.setSyncProductsServerDate("0");
        myPre.setSyncPriceServerDate("0");
        myPre.setSyncInventoryServerDate("0");
        myPre.setSyncSalesHistoryServerDate("0");

        // The displayed sync dates go back to "NEVER" to match the emptied tables.
        myPre.setAccountSyncDate("NEVER");
        myPre.setProductSyncDate("NEVER");
        myPre.setPriceSyncDate("NEVER");
        myPre.setInventorySyncDate("NEVER");
        myPre.setSalesHistorySyncDate("NEVER");

    }

    /**
     * Hashes the salt prefix plus the trimmed password with MD5 and returns it as lowercase hex,
     * or "" if MD5 is unavailable; the same routine builds the stored hash and the one compared at
     * offline login, so both must keep using it.
     */
    private String md5(String password) {

        try {
            String pw = secretKey;

            // Trimming here means " abc " and "abc" give the same hash.
            String fullPassword = pw + password.trim();

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(fullPassword.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < messageDigest.length; i++) {

                // Java bytes are signed, so masking keeps only the low eight bits: byte 0xAB is
                // -85, and -85 & 0xFF = 171, which toHexString writes as "ab"; without the mask it
                // would be "ffffffab".
                int k = messageDigest[i] & 0xFF;
                hexString.append(Integer.toHexString(k));
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    private void failedLogin(String msg) {
        Toast toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG);
        // Places the toast at a fixed offset of 650, 380 from the top-left corner instead of the
        // default bottom-center.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 650, 380);
        toast.show();
    }

    /**
     * Does nothing for a null info object or an empty URL. Otherwise it queues a download into the
     * app's external downloads folder and installs the file once that download finishes.
     */
    private void upgradeApp(final AppVersionInfo versionInfo) {

        if (versionInfo == null || versionInfo.getURL().isEmpty()) {
            return;
        }

        try {
            final String APK_NAME = getResources().getString(R.string.apkName);
            final String APK_NAME_SUFFIX = getResources().getString(R.string.apkNameSuffix);

            // delete old apks from external files downloads directory
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "");
            // Clears earlier downloads so the new file can take the fixed APK name without a
            // clash.
            S2kUtility.deleteAllFiles(file);

            Log.v(LOG_TAG, "upgradeApp " + versionInfo.getURL());

            String url = versionInfo.getURL();

            Log.v(LOG_TAG, "DOWNLOAD URL " + url);

            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            final Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Download only over Wi-Fi and never while roaming, with a notification that stays
            // after it completes.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setTitle("App Download");
            request.setDestinationInExternalFilesDir(LoginActivity.this, Environment.DIRECTORY_DOWNLOADS, APK_NAME + APK_NAME_SUFFIX);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            downloadReference = downloadManager.enqueue(request);
            // Copied into a final local so the anonymous receiver below can read it.
            final long reference = downloadReference;

            // Hears every download completion on the device; the id check ensures only this
            // download triggers the install, and the receiver unregisters itself after that single
            // match.
            this.registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();
                    if (action.equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                            && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == reference) {

                        LoginActivity.this.unregisterReceiver(this);
                        installDownloadedApk(APK_NAME, APK_NAME_SUFFIX);
                    }

                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        } catch (Exception e) {
            // Any failure while setting up the download is only logged; the user sees no message.
            e.printStackTrace();

        }


    }

    private void installDownloadedApk(String APK_NAME, String APK_NAME_SUFFIX) {

        // Must rebuild the same path that the download request used as its destination.
        File filePath = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + APK_NAME + APK_NAME_SUFFIX);

        Uri uri;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(filePath);
        } else {
            uri = FileProvider.getUriForFile(LoginActivity.this, "com.talrorel.mobilePOSValleyCoop.fileprovider", filePath);
        }

        // Stops quietly if no URI could be built.
        if (uri == null) {
            return;
        }

        Log.v(LOG_TAG, "old way file path " + Uri.fromFile(filePath).toString());
        Log.v(LOG_TAG, "file path " + uri.toString());

        Intent install = new Intent(Intent.ACTION_VIEW);

        // Lets the installer read the content URI that FileProvider produced.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.setDataAndType(uri, "application/vnd.android.package-archive");

        startActivity(install);

    }



    private void startPOS() {
        // Both flags are read later: the authenticated flag by onResume to show the reset link,
        // and the login flag by other screens.
        myPre.setFromLoginFlag(true);
        myPre.setUserAuthenticated(true);

        Intent intent = new Intent(LoginActivity.this, HomeMenuActivity.class);

        // Started for a result so that returning from the home menu clears the login fields in
        // onActivityResult.
        startActivityForResult(intent, HOME_ACTIVITY);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Collects only the permissions not yet granted and opens the system prompt only if at least
     * one is missing.
     */
    private void requestDangerousPermissions() {
        int permissionCheck;
        List<String> permissions = new ArrayList<>();

        permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_DANGEROUS_PERMISSIONS);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return from the home menu clears the fields; onResume runs right after and can
        // auto-login again if the session is still stored and not logged out.
        if (requestCode == HOME_ACTIVITY) {
            userId.setText("");
            password.setText("");
        }
    }


}
