/*
 * Exposes one open PO line through getters only; the class has no setters or constructor, so
 * nothing inside it assigns values beyond the defaults.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * One open purchase-order line of an item, shown with its vendor, quantity and expected date.
 */
public class OpenPO {

    private String poNumber = "";
    private String poLine = "";
    private String vendorCode = "";
    private String vendorName = "";
    private String etaDate = "";
    /**
     * A primitive double, so it reads 0 rather than null when no quantity was given.
     */
    private double qty = 0;
    private String uom = "";

    public String getPoNumber() {
        return poNumber;
    }

    public String getPoLine() {
        return poLine;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getEtaDate() {
        return etaDate;
    }

    public double getQty() {
        return qty;
    }

    public String getUom() {
        return uom;
    }
}
