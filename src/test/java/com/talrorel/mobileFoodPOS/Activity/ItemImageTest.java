/*
 * Drives the app under Robolectric to check the item image screens. One test opens the image page
 * from a product search row, pinches the picture to zoom it, shares it and adds one to the cart
 * from it, then checks that the search row shows the new quantity on return. The other test
 * reaches an image page from the first line of an order inquiry, opened through the account's A/R
 * history. Navigation goes through AppDriver and the static helpers shared with the product search
 * and product detail tests, so each step passes the activity it opened on to the next step.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static com.talrorel.mobileFoodPOS.Activity.ProductDetailTest.returnResult;
import static com.talrorel.mobileFoodPOS.Activity.ProductDetailTest.screenText;
import static com.talrorel.mobileFoodPOS.Activity.ProductSearchTest.cartQty;
import static com.talrorel.mobileFoodPOS.Activity.ProductSearchTest.open;
import static com.talrorel.mobileFoodPOS.Activity.ProductSearchTest.row;
import static com.talrorel.mobileFoodPOS.Activity.ProductSearchTest.submit;
import static com.talrorel.mobileFoodPOS.Activity.ProductSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The item image (job E8): zoom, share and +/-1 from the image page, and the image of an order
 * inquiry line.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemImageTest {

    /** Spreads two fingers apart on the view. */
    static void pinchOut(View view) {
        // The same down time is used for every event so that the view reads them as one gesture;
        // only the event time moves on, by 20 ms a step.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Gives the second finger pointer id 1, so that it differs from the first finger.
        fingers[1].id = 1;
        // Eleven steps widen the spread from 100 to 300 px on each side of x=300, so the gap
        // between the fingers grows from 200 to 600; for example, step 5 places them at 100 and
        // 500.
        for (int step = 0; step <= 10; step++) {
            float spread = 100 + step * 20;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 300 - spread;
            at[0].y = 300;
            at[1].x = 300 + spread;
            at[1].y = 300;
            // Step 0 reports the second finger going down at pointer index 1, packed into the
            // action bits by the shift; later steps are moves of both fingers.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                // A gesture has to open with a single-pointer ACTION_DOWN before the second
                // pointer joins, so step 0 first sends one with a pointer count of 1.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void zoomShareAndPlusOneFromTheImage() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        ProductSearchActivity search = open(home, "Product Search");
        submit(search, "rice");
        // The quantity of item 10020 in unit BG is read before the tap, so the +1 can be checked
        // against it.
        double before = cartQty("10020", "BG");

        row(search, R.id.productList, "10020").findViewById(R.id.itemImage).performClick();
        ItemImageActivity image = AppDriver.next(search, ItemImageActivity.class);
        ZoomableImageView picture = image.findViewById(R.id.imageView);
        float[] fitted = new float[9];
        float[] zoomed = new float[9];
        // The matrix is copied into arrays before and after the pinch, and the zoom is then read
        // at index MSCALE_X.
        picture.getImageMatrix().getValues(fitted);
        pinchOut(picture);
        picture.getImageMatrix().getValues(zoomed);
        // Passes on any zoom of more than half again, without asking the scale to match the finger
        // spread.
        assertTrue(zoomed[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X] * 1.5);

        shadowOf(image).clickMenuItem(R.id.share_menu);
        // The started activity carries the send intent inside its EXTRA_INTENT extra, so the
        // ACTION_SEND intent is read from there.
        Intent share = shadowOf(image).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text opens with the item number, the price and the description on separate
        // lines.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("10020\n$29.5\nBasmati Rice"));
        Uri picturePng = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content Uri whose authority equals the app's R.string.authority.
        assertEquals(image.getString(R.string.authority), picturePng.getAuthority());

        RecyclerView line = image.findViewById(R.id.productList);
        // The image page lists the item in a one-row RecyclerView that has its own plus button.
        line.getChildAt(0).findViewById(R.id.plusBtn).performClick();
        assertEquals(before + 1, cartQty("10020", "BG"), 0.001);
        image.onBackPressed();
        // returnResult passes the image screen's result back to search, whose row must show the
        // quantity as an integer, e.g. before 2.0 gives "3".
        returnResult(image, search);
        assertEquals(String.valueOf((int) before + 1), text(row(search, R.id.productList, "10020"), R.id.qty));
    }

    @Test
    public void orderInquiryLineImage() {
        HomeMenuActivity home = AppDriver.signIn("cust1", "pass1");
        AppDriver.pick(home, "Your Account");
        AccountActivity account = AppDriver.next(home, AccountActivity.class);
        account.findViewById(R.id.ARHistoryBtn).performClick();
        ARHistoryActivity history = AppDriver.next(account, ARHistoryActivity.class);
        ListView invoices = history.findViewById(R.id.listView);
        // getView with a null convertView builds a fresh row for invoice 0; its menu button opens
        // the popup whose View Detail item is fired through the shadow's listener.
        invoices.getAdapter().getView(0, null, invoices).findViewById(R.id.menuBtn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.viewDetail));
        OrderInquiryDetail order = AppDriver.next(history, OrderInquiryDetail.class);

        ListView lines = order.findViewById(R.id.productList);
        View first = lines.getAdapter().getView(0, null, lines);
        // The item number is read before the tap so that the image page can be matched to that
        // line.
        String item = text(first, R.id.item);
        first.findViewById(R.id.itemImage).performClick();
        InquiryItemImageActivity image = AppDriver.next(order, InquiryItemImageActivity.class);
        assertEquals(item, screenText(image, R.id.item));
        assertTrue(screenText(image, R.id.price).startsWith("$"));
    }
}
