package com.talrorel.mobileFoodPOS;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.talrorel.mobileFoodPOS.Activity.AccountSearchActivity;
import com.talrorel.mobileFoodPOS.Activity.HomeMenuActivity;
import com.talrorel.mobileFoodPOS.Activity.LoginActivity;
import com.talrorel.mobileFoodPOS.Object.MenuOption;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Steps the job tests share: sign in through LoginActivity against the stand-in ERP server, and
 * follow the app from one screen to the next as the system would.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Signs in through LoginActivity and returns the home menu it opens. */
    public static HomeMenuActivity signIn(String userId, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ServiceHost.runStartedServices();
        ((EditText) login.findViewById(R.id.userId)).setText(userId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        ServiceHost.runStartedServices();
        return next(login, HomeMenuActivity.class);
    }

    /** Opens the screen that the given one started last (it must be of the expected class). */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        ServiceHost.runStartedServices();
        return screen;
    }

    /** Picks the home menu option with the given text. */
    public static void choose(HomeMenuActivity home, String option) {
        ListView list = home.findViewById(R.id.menuList);
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuOption) list.getItemAtPosition(i)).getCode().equals(option)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no home option " + option);
    }

    /**
     * Lets the app's background tasks (AsyncTask on its serial executor: GetProductPriceTask,
     * BulkAsyncTask) finish and delivers their results and the replies of the services started
     * meanwhile, for a few rounds, so that tasks started by a result finish too.
     */
    public static void settle() {
        for (int round = 0; round < 10; round++) {
            FutureTask<Void> done = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(done);
            try {
                done.get(60, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            ServiceHost.runStartedServices();
        }
    }

    /** Changes the current account as a user does: Change Account, search, pick the first row, Yes. */
    public static void selectAccount(HomeMenuActivity home, String query) {
        choose(home, "Change Account");
        AccountSearchActivity search = next(home, AccountSearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, true);
        ServiceHost.runStartedServices();
        ListView rows = search.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceHost.runStartedServices();
    }
}
