/*
 * Accepts a text edit only if the whole resulting text parses as an integer from min to max
 * inclusive. filter rebuilds the text the edit would produce; returning null keeps the edit and ""
 * drops the inserted text.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

  private int min, max;
  private StringBuilder sb;

  public InputFilterMinMax(int min, int max) {
    this.min = min;
    this.max = max;
  }

  public InputFilterMinMax(String min, String max) {
    this.min = S2kUtility.safeIntValue(min);
    this.max = S2kUtility.safeIntValue(max);
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

    sb = new StringBuilder();
    sb.append(dest.subSequence(0, dstart));
    sb.append(source.subSequence(start, end));
    sb.append(dest.subSequence(dend, dest.length()));
    try {
      // Example with min 1 and max 10: the field holds "1" and the user types "5", giving "15",
      // which is out of range, so "5" is dropped.
      double input = Integer.parseInt(sb.toString());
      if (input >= min && input <= max)
        return null;
    } catch (NumberFormatException nfe) {
      // not a number: reject the edit
    }
    return "";
  }

}
