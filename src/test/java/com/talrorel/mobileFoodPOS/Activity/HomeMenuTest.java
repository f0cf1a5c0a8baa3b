/*
 * A Robolectric test that opens each home menu option it knows and checks which screen starts,
 * then logs out. SCREENS maps a menu code to the activity class it should start. The loop clicks
 * each menu item whose MenuOption code is a key in the map. Before the loop, an account is chosen
 * through Change Account and Shop By Department is picked.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.Object.MenuOption;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;
import com.talrorel.mobileFoodPOS.Utility.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The home menu (A9): every option opens its screen, log out returns to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /**
     * Several codes share a class: three open ProductSearchActivity and two open
     * QuickOrderActivity. The keys are compared with MenuOption.getCode.
     */
    private static final Map<String, Class<? extends Activity>> SCREENS = new HashMap<>();

    static {
        SCREENS.put("Change Account", AccountSearchActivity.class);
        SCREENS.put("Your Account", AccountActivity.class);
        SCREENS.put("Account Message", AccountMessageActivity.class);
        SCREENS.put("Account Notes", AccountNotesActivity.class);
        SCREENS.put("Contacts", ContactActivity.class);
        SCREENS.put("Call History", CallHistoryActivity.class);
        SCREENS.put("Product Search", ProductSearchActivity.class);
        SCREENS.put("Shop By Prior History", ProductSearchActivity.class);
        SCREENS.put("Department", ProductSearchActivity.class);
        SCREENS.put("Order Guide", OrderGuideListActivity.class);
        SCREENS.put("Quick Order", QuickOrderActivity.class);
        SCREENS.put("Order Pad", OrderPadActivity.class);
        SCREENS.put("Quick Return", QuickOrderActivity.class);
        SCREENS.put("Start Return", ReturnShoppingCartActivity.class);
        SCREENS.put("Open Carts", OpenShoppingCartActivity.class);
        SCREENS.put("Your Orders", MobileOrderHistoryActivity.class);
        SCREENS.put("Daily Summary", DailySummaryActivity.class);
        SCREENS.put("Download Data", DataDownloadActivity.class);
        SCREENS.put("Printer Setup", PrinterSetupActivity.class);
        SCREENS.put("Change Password", ChangePasswordActivity.class);
    }

    @Test
    public void everyOptionOpensItsScreenAndLogOutReturnsToSignIn() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        ListView menu = home.findViewById(R.id.menuList);

        // Change Account: pick the first customer found.
        AppDriver.pick(home, "Change Account");
        AccountSearchActivity search = AppDriver.next(home, AccountSearchActivity.class);
        ListView customers = search.findViewById(R.id.listView);
        // The first customer is tapped, the dialog is confirmed and the looper is idled; once the
        // services run, the search screen must be finishing.
        customers.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.runStartedServices();
        assertTrue(search.isFinishing());

        // Shop By Department is not a key of SCREENS; it is picked and its services are run before
        // the loop.
        AppDriver.pick(home, "Shop By Department");
        ServiceHost.runStartedServices();
        Set<String> opened = new HashSet<>();
        // Items whose code is not in SCREENS are skipped. Since opened can only hold keys,
        // comparing it with the key set shows that every mapped option was present in the menu and
        // opened its screen.
        for (int i = 0; i < menu.getCount(); i++) {
            String code = ((MenuOption) menu.getItemAtPosition(i)).getCode();
            if (SCREENS.containsKey(code)) {
                menu.performItemClick(null, i, i);
                AppDriver.next(home, SCREENS.get(code));
                opened.add(code);
            }
        }
        assertEquals(SCREENS.keySet(), opened);

        // Log Out must start LoginActivity, finish the home screen and mark the preferences as
        // logged out.
        AppDriver.pick(home, "Log Out");
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(new MyPreferences(RuntimeEnvironment.getApplication()).isLoggedOut());
    }
}
