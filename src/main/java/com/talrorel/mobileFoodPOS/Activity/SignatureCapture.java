/*
 * Captures a finger-drawn signature and returns it in the "signatureData" extra. SignatureView
 * collects touches into a single Path and redraws it after every event. The buttons either reset
 * that path or, once it has content, render it to a bitmap, encode it and finish with RESULT_OK.
 * Leaving by the up arrow finishes without setting a result.
 */
package com.talrorel.mobileFoodPOS.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.talrorel.mobileFoodPOS.R;

import java.io.ByteArrayOutputStream;

/**
 * The customer signs with a finger. OK returns the drawing as "signatureData", a Base64 PNG
 * (black on white) as the receipts decode it; Clear starts over; back cancels.
 */
public class SignatureCapture extends BaseActivity {

    /**
     * Created in code and added to the layout's frame, so it takes the size that frame gives it.
     */
    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_capture);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        signatureView = new SignatureView(this);
        ((FrameLayout) findViewById(R.id.signatureLayout)).addView(signatureView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void checkBtnClick(View v) {
        // Clear empties the path. OK is ignored until something has been drawn, so an empty
        // signature is never returned.
        if (v.getId() == R.id.clearBtn) {
            signatureView.clear();
        } else if (v.getId() == R.id.okBtn && !signatureView.isEmpty()) {
            Intent data = new Intent();
            data.putExtra("signatureData", signatureView.getSignatureData());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private static class SignatureView extends View {

        /**
         * Holds every stroke since the last clear; each touch-down starts a new subpath within it.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // Round joins and caps smooth the corners between the short straight segments that
            // each move adds.
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Down starts a stroke at the finger, and each move extends it with a straight segment
            // to the event's current point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            }
            // Every event triggers a redraw, and returning true keeps the rest of the gesture
            // coming to this view.
            invalidate();
            return true;
        }

        void clear() {
            path.reset();
            invalidate();
        }

        /**
         * Stays true until a move adds a segment, because a bare moveTo is not counted as content.
         */
        boolean isEmpty() {
            return path.isEmpty();
        }

        String getSignatureData() {
            // The bitmap uses the view's current size, and it is filled white first because a new
            // ARGB bitmap starts transparent.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect. Base64.DEFAULT wraps the
            // encoded text with line breaks.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        }
    }
}
