/*
 * Holds company-level AR settings as a plain bean: a credit-processing switch, a day count and
 * four Double min/max values, each read or replaced through its getter and setter with no checks.
 */
package com.talrorel.mobileFoodPOS.Object;

public class CompanyARInterface {

    /**
     * The switch and daysPastDue are primitives, so they default to false and 0 and can never be
     * null; the four Double fields can be set to null.
     */
    private boolean creditProcessing = false;
    private int daysPastDue = 0;
    /**
     * The order and item minimum and maximum values are set separately, and nothing here checks
     * that a minimum is at most its maximum: a min of 20.0 with a max of 10.0 is stored as given.
     */
    private Double orderGpMinPct = 0.0;
    private Double orderGpMaxPct = 0.0;
    private Double itemGpMinPct = 0.0;
    private Double itemGpMaxPct = 0.0;

    public boolean isCreditProcessing() {
        return creditProcessing;
    }

    public void setCreditProcessing(boolean creditProcessing) {
        this.creditProcessing = creditProcessing;
    }

    public int getDaysPastDue() {
        return daysPastDue;
    }

    public void setDaysPastDue(int daysPastDue) {
        this.daysPastDue = daysPastDue;
    }

    public Double getOrderGpMinPct() {
        return orderGpMinPct;
    }

    public void setOrderGpMinPct(Double orderGpMinPct) {
        this.orderGpMinPct = orderGpMinPct;
    }

    public Double getOrderGpMaxPct() {
        return orderGpMaxPct;
    }

    public void setOrderGpMaxPct(Double orderGpMaxPct) {
        this.orderGpMaxPct = orderGpMaxPct;
    }

    public Double getItemGpMinPct() {
        return itemGpMinPct;
    }

    public void setItemGpMinPct(Double itemGpMinPct) {
        this.itemGpMinPct = itemGpMinPct;
    }

    public Double getItemGpMaxPct() {
        return itemGpMaxPct;
    }

    public void setItemGpMaxPct(Double itemGpMaxPct) {
        this.itemGpMaxPct = itemGpMaxPct;
    }
}
