/*
 * Two string constants naming scan content types: Barcode and Text.
 */
package com.talrorel.mobileFoodPOS.Object;

public class ScanContentTypeConstant {
    public static final String BARCODE_OPTION = "Barcode";
    public static final String TEXT_OPTION = "Text";
}
