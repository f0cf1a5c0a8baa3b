package com.talrorel.mobileFoodPOS.Activity;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image zooms with a pinch and pans with a drag. It shows the image as its
 * layout scale type does until first touched, then moves it through its image matrix.
 */
public class ZoomableImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);

        // Follows the finger that stays down when one of two is lifted.
        int index = (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) ? 1 : 0;
        float x = event.getX(index);
        float y = event.getY(index);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            matrix.postTranslate(x - lastX, y - lastY);
        }
        lastX = x;
        lastY = y;

        setImageMatrix(matrix);
        return true;
    }
}
