package com.talrorel.mobileFoodPOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.talrorel.mobileFoodPOS.Activity.AccountSearchActivity;
import com.talrorel.mobileFoodPOS.Activity.HomeMenuActivity;
import com.talrorel.mobileFoodPOS.Activity.LoginActivity;
import com.talrorel.mobileFoodPOS.Activity.OrderReviewActivity;
import com.talrorel.mobileFoodPOS.Activity.QuickOrderActivity;
import com.talrorel.mobileFoodPOS.Activity.ShoppingCartActivity;
import com.talrorel.mobileFoodPOS.Activity.SignatureCapture;
import com.talrorel.mobileFoodPOS.Object.MenuOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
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
        // granted before, so the sign-in screen asks for nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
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

    /** Taps the home menu option with the given code (its text) and opens the screen it starts. */
    public static <T extends Activity> T chooseOption(HomeMenuActivity home, String code, Class<T> expected) {
        pick(home, code);
        return next(home, expected);
    }

    /** Makes the first customer the query finds the current account (Change Account, tap it, Yes). */
    public static void chooseAccount(HomeMenuActivity home, String query) {
        AccountSearchActivity search = chooseOption(home, "Change Account", AccountSearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, true);
        ServiceHost.runStartedServices();
        ((ListView) search.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        confirm();
    }

    /** Hands the result of a screen that has finished back to the screen that started it. */
    public static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        ServiceHost.runStartedServices();
    }

    /** Taps the home menu option with the given text, e.g. "Download Data". */
    public static void pick(HomeMenuActivity home, String option) {
        ListView menu = home.findViewById(R.id.menuList);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuOption) menu.getItemAtPosition(i)).getCode().equals(option)) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no home menu option " + option);
    }

    /** Presses the positive button of the alert dialog shown last and lets what it starts run. */
    public static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceHost.runStartedServices();
    }

    /** Runs the request started next against a port nothing listens on, as if the server were down. */
    public static void runWithTheServerDown() throws Exception {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        try (ServerSocket socket = new ServerSocket(0)) {
            request.putExtra("requestURL", "http://127.0.0.1:" + socket.getLocalPort());
        }
        RuntimeEnvironment.getApplication().startService(request);
        ServiceHost.runStartedServices();
    }

    /** The row view a list shows at the given position. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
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

    /** Opens Quick Order from the home menu and enters each item once (+1 each). */
    public static QuickOrderActivity quickOrder(HomeMenuActivity home, String... items) {
        pick(home, "Quick Order");
        QuickOrderActivity quick = next(home, QuickOrderActivity.class);
        SearchView search = quick.findViewById(R.id.searchView);
        for (String item : items) {
            search.setQuery(item, true);
            ServiceHost.runStartedServices();
        }
        return quick;
    }

    /** Puts the items in the cart by Quick Order and checks out to the order review. */
    public static OrderReviewActivity checkOut(HomeMenuActivity home, String... items) {
        QuickOrderActivity quick = quickOrder(home, items);
        shadowOf(quick).clickMenuItem(R.id.shoppingCart);
        ShoppingCartActivity cart = next(quick, ShoppingCartActivity.class);
        shadowOf(cart).clickMenuItem(R.id.checkOut);
        ServiceHost.runStartedServices();
        return next(cart, OrderReviewActivity.class);
    }

    /**
     * Taps Submit on the order review, confirms and signs; the order is stored and SyncOrders
     * started (not yet run).
     */
    public static void submit(OrderReviewActivity review) {
        review.findViewById(R.id.submit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sign(review);
    }

    /**
     * Signs on the SignatureCapture screen that the given one opened and taps OK; the result is
     * given back without running the requests it starts.
     */
    public static void sign(Activity from) {
        SignatureCapture signature = next(from, SignatureCapture.class);
        View pad = ((ViewGroup) signature.findViewById(R.id.signatureLayout)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 40, 0));
        signature.findViewById(R.id.okBtn).performClick();
        shadowOf(from).receiveResult(signature.getIntent(), shadowOf(signature).getResultCode(),
                shadowOf(signature).getResultIntent());
    }
}
