/*
 * Rebuilds the home option list from preferences and the selected account on every resume and
 * after each state change, and routes each tap by its option code. Department rows appear under
 * Shop By Department while deptExpanded is true. Online, departmentList is refilled when the
 * SyncDepartments reply arrives; offline, it is read from the downloaded table at once. Most
 * options open through gotoActivity with request code HOME_OPTION, and a result from those screens
 * can set resendSyncAccount for the next product-search launch. A second receiver exists only
 * while an upgrade download is pending, and it starts the installer.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.AppPreference;
import com.talrorel.mobileFoodPOS.Object.AppVersionInfo;
import com.talrorel.mobileFoodPOS.Object.Department;
import com.talrorel.mobileFoodPOS.Object.MenuOption;
import com.talrorel.mobileFoodPOS.Object.MenuOptionUnicode;
import com.talrorel.mobileFoodPOS.Object.WebServiceParam;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.DepartmentDb;
import com.talrorel.mobileFoodPOS.Utility.DepartmentOfflineDb;
import com.talrorel.mobileFoodPOS.Utility.FontAwesome;
import com.talrorel.mobileFoodPOS.Utility.MenuOptionAdapter;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;
import com.talrorel.mobileFoodPOS.Utility.S2kUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * Home screen after sign-in. Lists the options the user's flags and the current account allow,
 * each with its icon-font glyph, and opens the screen behind each one. Shop By Department opens
 * and closes the list of departments below it.
 */
public class HomeMenuActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Shared request code for every screen opened from this menu. onActivityResult reads results
     * only for it.
     */
    private static final int HOME_OPTION = 1;

    // Option codes, also the text shown.
    private static final String CHANGE_ACCOUNT = "Change Account", YOUR_ACCOUNT = "Your Account",
            ACCOUNT_MESSAGE = "Account Message", ACCOUNT_NOTES = "Account Notes", CONTACTS = "Contacts",
            CALL_HISTORY = "Call History", PRODUCT_SEARCH = "Product Search",
            SHOP_BY_PRIOR_HISTORY = "Shop By Prior History", SHOP_BY_DEPT = "Shop By Department",
            DEPARTMENT = "Department", ORDER_GUIDE = "Order Guide", QUICK_ORDER = "Quick Order",
            ORDER_PAD = "Order Pad", QUICK_RETURN = "Quick Return", START_RETURN = "Start Return",
            OPEN_CARTS = "Open Carts", YOUR_ORDERS = "Your Orders", DAILY_SUMMARY = "Daily Summary",
            DOWNLOAD_DATA = "Download Data", GO_OFFLINE = "Work Offline", GO_ONLINE = "Work Online",
            PRINTER_SETUP = "Printer Setup",
            CHANGE_PASSWORD = "Change Password", APP_UPGRADE = "App Upgrade", LOG_OUT = "Log Out";

    private MyPreferences myPre;
    private MyRequestReceiver myReceiver;
    /**
     * Non-null only while an upgrade download is pending. upgradeApp also uses it to refuse a
     * second download.
     */
    private BroadcastReceiver downloadReceiver;
    private ListView menuList;
    private Typeface fontAwesome;
    /**
     * Replaced on each setupMenu. Option ids equal list positions, except for department rows.
     */
    private ArrayList<MenuOption> menuOptionList = new ArrayList<>();
    /**
     * Indexed by the id of each department row.
     */
    private ArrayList<Department> departmentList = new ArrayList<>();
    /**
     * Survives menu rebuilds, so the department rows stay open across onResume.
     */
    private boolean deptExpanded = false;
    // Set by a product screen's result; the next product search resyncs the account.
    private boolean resendSyncAccount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_menu);

        myPre = new MyPreferences(this);

        // Every screen opened from here may show item images.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // The glyph codes only render in this typeface, which the adapter sets on every row.
        fontAwesome = FontAwesome.getTypeface(getApplicationContext(), FontAwesome.FONT_AWESOME_REGULAR);
        menuList = (ListView) findViewById(R.id.menuList);
        menuList.setOnItemClickListener(this);

        IntentFilter filter = new IntentFilter(getResources().getString(R.string.serviceResponse));
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        registerReceiver(myReceiver, filter);

        // After sign-in the account in use (or the last one, or the store's) is fetched again.
        if (myPre.getFromLoginFlag()) {
            // Cleared first, so later recreations of this screen do not resync.
            myPre.setFromLoginFlag(false);
            Account account = S2kUtility.getAccountForSync(this);
            if (account != null) {
                WebServiceParam param = new WebServiceParam();
                param.setServiceURL(myPre.getServiceUrl());
                param.setSessionId(myPre.getSessionId());
                param.setCompany(account.getCompany());
                param.setCustomer(account.getCustomer());
                param.setShipTo(account.getShipto());
                // The reply comes back as a SyncSingleAccount broadcast, and MyRequestReceiver
                // then rebuilds the menu.
                S2kUtility.sendSyncSingleAccountRequest(param, this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each return, so changes made on other screens show at once. Examples are a
        // new account, the online state or a stored upgrade.
        setupMenu();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        // null when no download is pending, or after its receiver has unregistered itself.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    private void addOption(String glyph, String code) {
        // The id is the current size, so it equals the row position. With no glyph, trim removes
        // the leading spaces: "" + "   " + "Log Out" gives "Log Out".
        menuOptionList.add(new MenuOption(menuOptionList.size(), code, (glyph + "   " + code).trim()));
    }

    private void setupMenu() {
        Account account = myPre.getAccount();
        AppPreference appPre = myPre.getAppPreference();

        menuOptionList = new ArrayList<>();

        // Change Account is listed whether or not an account is selected.
        if (myPre.isChangeAccounts()) {
            addOption("", CHANGE_ACCOUNT);
        }
        // Without an account, only the general options from Daily Summary on are added, after
        // Change Account when that is allowed.
        if (account != null) {
            if (myPre.isAuthorizedToArInq()) {
                addOption(MenuOptionUnicode.YOUR_ACCOUNT_CODE, YOUR_ACCOUNT);
            }
            if (myPre.getDisplayCustomerMessageFlag()) {
                addOption("", ACCOUNT_MESSAGE);
            }
            if (myPre.isUseCrm()) {
                addOption(MenuOptionUnicode.ACCOUNT_NOTE_CODE, ACCOUNT_NOTES);
                addOption(MenuOptionUnicode.CONTACTS_CODE, CONTACTS);
                addOption(MenuOptionUnicode.CALL_HISTORY_CODE, CALL_HISTORY);
            }
            addOption(MenuOptionUnicode.PRODUCT_SEARCH_CODE, PRODUCT_SEARCH);
            addOption(MenuOptionUnicode.SHOP_BY_PRIOR_HISTORY_CODE, SHOP_BY_PRIOR_HISTORY);
            // Built directly rather than through addOption, because an up or down arrow follows
            // the text to show whether the departments are open.
            menuOptionList.add(new MenuOption(menuOptionList.size(), SHOP_BY_DEPT, MenuOptionUnicode.SHOP_BY_DEPT_CODE
                    + "   " + SHOP_BY_DEPT + "   " + (deptExpanded ? MenuOptionUnicode.ARROW_UP_CODE : MenuOptionUnicode.ARROW_DOWN_CODE)));
            if (deptExpanded) {
                // The id of a department row is its index in departmentList.
                for (int i = 0; i < departmentList.size(); i++) {
                    // Department rows get no glyph, only an eight-space indent.
                    menuOptionList.add(new MenuOption(i, DEPARTMENT, "        " + departmentList.get(i).getName()));
                }
            }
            // Needs the app setting and at least one order guide on the account.
            if (appPre.getAllowOrderGuide() && account.getOrderGuides() != null && !account.getOrderGuides().isEmpty()) {
                addOption(MenuOptionUnicode.ORDER_GUIDE_CODE, ORDER_GUIDE);
            }
            addOption(MenuOptionUnicode.QUICK_ORDER_CODE, QUICK_ORDER);
            addOption(MenuOptionUnicode.ORDER_PAD_CODE, ORDER_PAD);
            if (myPre.isAllowReturn()) {
                // Quick Return needs both the user's return flag and this app setting. Start
                // Return needs only the user's flag.
                if (appPre.getAllowQuickReturns()) {
                    addOption(MenuOptionUnicode.QUICK_RETURN_CODE, QUICK_RETURN);
                }
                addOption(MenuOptionUnicode.START_RETURN_CODE, START_RETURN);
            }
            addOption(MenuOptionUnicode.OPEN_CART_CODE, OPEN_CARTS);
            addOption(MenuOptionUnicode.YOUR_ORDERS_CODE, YOUR_ORDERS);
        }
        addOption("", DAILY_SUMMARY);
        if (appPre.getAllowOffline()) {
            addOption(MenuOptionUnicode.DOWNLOAD_DATA_CODE, DOWNLOAD_DATA);
            // The label names the state to switch to, so a user who is online sees Work Offline.
            addOption("", myPre.getCurrentOnlineStatus() ? GO_OFFLINE : GO_ONLINE);
        }
        if (appPre.getAllowPrint()) {
            addOption("", PRINTER_SETUP);
        }
        if (myPre.isAllowPasswordUpdate()) {
            addOption(MenuOptionUnicode.CHANGE_PASSWORD_CODE, CHANGE_PASSWORD);
        }
        // A newer version is stored when the user put off the upgrade offered at sign-in.
        if (myPre.getAppVersionInfo() != null) {
            addOption(MenuOptionUnicode.APP_UPGRADE_CODE, APP_UPGRADE);
        }
        addOption(MenuOptionUnicode.LOG_OUT_CODE, LOG_OUT);

        // The anonymous adapter applies the icon typeface to every row view, recycled ones
        // included.
        menuList.setAdapter(new MenuOptionAdapter(this, R.layout.menu_option_row, menuOptionList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(R.id.selectOption)).setTypeface(fontAwesome);
                return v;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuOption option = (MenuOption) parent.getItemAtPosition(position);
        String code = option.getCode();
        // May be null. The options that read it are only listed while an account is selected.
        Account account = myPre.getAccount();
        Bundle bundle = new Bundle();

        if (code.equals(CHANGE_ACCOUNT)) {
            gotoActivity(AccountSearchActivity.class, bundle);
        } else if (code.equals(YOUR_ACCOUNT)) {
            gotoActivity(AccountActivity.class, bundle);
        } else if (code.equals(ACCOUNT_MESSAGE)) {
            gotoActivity(AccountMessageActivity.class, bundle);
        } else if (code.equals(ACCOUNT_NOTES)) {
            bundle.putString("company", account.getCompany());
            bundle.putString("customer", account.getCustomer());
            bundle.putString("customerName", account.getCname());
            gotoActivity(AccountNotesActivity.class, bundle);
        } else if (code.equals(CONTACTS)) {
            gotoActivity(ContactActivity.class, bundle);
        } else if (code.equals(CALL_HISTORY)) {
            bundle.putString("company", account.getCompany());
            bundle.putString("accessId", account.getAccessId());
            bundle.putString("contactSeq", "");
            gotoActivity(CallHistoryActivity.class, bundle);
        } else if (code.equals(PRODUCT_SEARCH)) {
            gotoProductSearch(bundle);
        } else if (code.equals(SHOP_BY_PRIOR_HISTORY)) {
            bundle.putBoolean("isShopFromPriorHistory", true);
            gotoProductSearch(bundle);
        } else if (code.equals(SHOP_BY_DEPT)) {
            // Collapsing only rebuilds without rows. Expanding online first rebuilds with the
            // current departmentList, and again once SyncDepartments arrives.
            deptExpanded = !deptExpanded;
            if (deptExpanded) {
                loadDepartments(account);
            }
            setupMenu();
        } else if (code.equals(DEPARTMENT)) {
            // The row's id indexes departmentList, and the department goes to the product search
            // as JSON.
            bundle.putString("dept", new Gson().toJson(departmentList.get(option.getId())));
            gotoProductSearch(bundle);
        } else if (code.equals(ORDER_GUIDE)) {
            gotoActivity(OrderGuideListActivity.class, bundle);
        } else if (code.equals(QUICK_ORDER)) {
            gotoActivity(QuickOrderActivity.class, bundle);
        } else if (code.equals(ORDER_PAD)) {
            gotoActivity(OrderPadActivity.class, bundle);
        } else if (code.equals(QUICK_RETURN)) {
            bundle.putBoolean("forReturns", true);
            gotoActivity(QuickOrderActivity.class, bundle);
        } else if (code.equals(START_RETURN)) {
            gotoActivity(ReturnShoppingCartActivity.class, bundle);
        } else if (code.equals(OPEN_CARTS)) {
            gotoActivity(OpenShoppingCartActivity.class, bundle);
        } else if (code.equals(YOUR_ORDERS)) {
            // No day filter (the history screen needs the extra, "" turns the filter off).
            bundle.putString("date", "");
            gotoActivity(MobileOrderHistoryActivity.class, bundle);
        } else if (code.equals(DAILY_SUMMARY)) {
            gotoActivity(DailySummaryActivity.class, bundle);
        } else if (code.equals(DOWNLOAD_DATA)) {
            gotoActivity(DataDownloadActivity.class, bundle);
        } else if (code.equals(GO_OFFLINE) || code.equals(GO_ONLINE)) {
            // Work Online stores true and Work Offline stores false. The rebuild then shows the
            // opposite option.
            myPre.setCurrentOnlineStatus(code.equals(GO_ONLINE));
            setupMenu();
        } else if (code.equals(PRINTER_SETUP)) {
            gotoActivity(PrinterSetupActivity.class, bundle);
        } else if (code.equals(CHANGE_PASSWORD)) {
            gotoActivity(ChangePasswordActivity.class, bundle);
        } else if (code.equals(APP_UPGRADE)) {
            upgradeApp(myPre.getAppVersionInfo());
        } else if (code.equals(LOG_OUT)) {
            logOut();
        }
    }

    private void gotoActivity(Class<?> activityClass, Bundle bundle) {
        // Every screen opens for a result under HOME_OPTION, so its result can set
        // resendSyncAccount.
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(bundle);
        startActivityForResult(intent, HOME_OPTION);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoProductSearch(Bundle bundle) {
        bundle.putBoolean("resendSyncAccount", resendSyncAccount);
        // The flag is sent once and then cleared, so only the next product search gets it.
        resendSyncAccount = false;
        gotoActivity(ProductSearchActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HOME_OPTION && resultCode == RESULT_OK && data != null) {
            // Any RESULT_OK with data overwrites the flag. A result without the extra clears it to
            // false.
            resendSyncAccount = data.getBooleanExtra("resendSyncAccount", false);
        }
    }

    /**
     * Online, the account's departments come from the server (SyncDepartments fills DepartmentDb);
     * offline, from the downloaded DepartmentOffline table.
     */
    private void loadDepartments(Account account) {
        if (myPre.getCurrentOnlineStatus()) {
            Intent intent = new Intent(this, MyWebService.class);
            intent.putExtra("requestType", "SyncDepartments");
            intent.putExtra("requestURL", myPre.getServiceUrl());
            intent.putExtra("sessionId", myPre.getSessionId());
            intent.putExtra("company", account.getCompany());
            intent.putExtra("location", account.getLocation());
            startService(intent);
        } else {
            DepartmentOfflineDb departmentOfflineDb = new DepartmentOfflineDb(this);
            departmentOfflineDb.open();
            // Offline, the list is replaced at once, so the setupMenu call that follows already
            // shows the rows.
            departmentList = departmentOfflineDb.getDepartmentArray("");
            departmentOfflineDb.close();
        }
    }

    private void logOut() {
        // The session is cleared and the logged-out mark is stored before the screen closes.
        myPre.setSessionId("");
        myPre.setLoggedOut(true);
        // Started by LoginActivity, finishing returns to it; otherwise it is opened again.
        if (getCallingActivity() == null) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    /**
     * The same download and install as the upgrade offered at sign-in.
     */
    private void upgradeApp(AppVersionInfo versionInfo) {
        // Does nothing when no upgrade is stored, its URL is empty, or a download is already
        // pending.
        if (versionInfo == null || versionInfo.getURL().isEmpty() || downloadReceiver != null) {
            return;
        }
        final String apkName = getResources().getString(R.string.apkName) + getResources().getString(R.string.apkNameSuffix);
        // Empties the app's downloads folder, so the new APK is the only file there.
        S2kUtility.deleteAllFiles(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ""));

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionInfo.getURL()));
        // The download runs only over Wi-Fi and not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setTitle("App Download");
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, apkName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters itself on the first completion broadcast. It does not check the
                // download's status before starting the installer.
                unregisterReceiver(this);
                downloadReceiver = null;
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + apkName);
                // From API 24 on, the file must be shared through the FileProvider content URI.
                // Older versions take a file URI.
                Uri uri = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(file)
                        : FileProvider.getUriForFile(HomeMenuActivity.this, getResources().getString(R.string.authority), file);
                Intent install = new Intent(Intent.ACTION_VIEW);
                // Gives the installer read access to the content URI.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(install);
            }
        };
        // Registered only after the request is queued, and removed in onDestroy if the download
        // has not finished.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");

            // The synced account may change which options apply, so the menu is rebuilt.
            if (requestType.trim().equalsIgnoreCase("SyncSingleAccount")) {
                setupMenu();
            } else if (requestType.trim().equalsIgnoreCase("SyncDepartments") && myPre.getAccount() != null) {
                DepartmentDb departmentDb = new DepartmentDb(HomeMenuActivity.this);
                departmentDb.open();
                departmentList = departmentDb.getDepartmentArray("");
                departmentDb.close();
                setupMenu();
            }
        }
    }
}
