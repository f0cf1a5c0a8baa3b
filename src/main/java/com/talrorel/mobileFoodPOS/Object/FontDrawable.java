package com.talrorel.mobileFoodPOS.Object;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.talrorel.mobileFoodPOS.Utility.FontAwesome;

/**
 * Draws one icon glyph of an icon font, given as a string resource, centred in its bounds, e.g.
 * inside an ImageSpan. A brand icon starts in the brands font and any other in the regular font;
 * a solid one is drawn bold. setTypeface replaces the font, and setTextSize takes sp.
 */
public class FontDrawable extends Drawable {

    private final Context context;
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FontDrawable(Context context, int textResId, boolean solid, boolean brand) {
        this.context = context;
        this.text = context.getString(textResId);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(solid);
        paint.setTypeface(FontAwesome.getTypeface(context,
                brand ? FontAwesome.FONT_AWESOME_BRANDS : FontAwesome.FONT_AWESOME_REGULAR));
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()));
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The baseline that centres the glyph's ascent-to-descent box vertically in the bounds.
        float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
