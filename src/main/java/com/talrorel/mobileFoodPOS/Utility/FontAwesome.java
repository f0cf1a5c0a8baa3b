/*
 * Builds a Typeface from a font file in the app assets, with path constants for two bundled fonts.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.graphics.Typeface;

public class FontAwesome {
    public static final String ROOT = "font/", FONT_AWESOME_BRANDS = ROOT + "awesome_font_bold.otf", FONT_AWESOME_REGULAR = ROOT + "awesome_font_regular.ttf";

    /**
     * Loads the font from assets again on every call.
     */
    public static Typeface getTypeface(Context context, String font) {

        return Typeface.createFromAsset(context.getAssets(), font);

    }
}
