/*
 * Holds the totals and counts for one order summary as Double values that callers read and write
 * through plain getters and setters. It does no arithmetic of its own, so nothing keeps orderTotal
 * consistent with subTotal, discount, charges and tax. Callers must compute and set every total
 * themselves.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * Counts such as lineCount and the unit totals use Double like the money fields, so they can hold
 * fractional values and are read with the same getter style.
 */
public class SummaryInfo {

    private Double subTotal;
    private Double discount;
    private Double discountPct;
    private Double miscCharges;
    private Double freight;
    private Double handCharges;
    private Double tax;
    private Double orderTotal;
    private Double lineCount;
    private Double totalCost;
    private Double totalUnit;
    private Double shipUnit;
    private Double backOrdUnit;

    /**
     * Every field starts at zero rather than null, so a fresh summary can be summed or displayed
     * at once. A setter given null still stores null, and the matching getter then returns it.
     */
    public SummaryInfo()
    {
        subTotal = 0D;
        discount = 0D;
        discountPct = 0D;
        miscCharges = 0D;
        freight = 0D;
        handCharges = 0D;
        tax = 0D;
        orderTotal = 0D;
        lineCount = 0D;
        totalCost = 0D;
        totalUnit = 0D;
        shipUnit = 0D;
        backOrdUnit = 0D;
    }

    public Double getSubTotal()
    {
        return subTotal;
    }

    public void setSubTotal(Double subTotal)
    {
        this.subTotal = subTotal;
    }

    public Double getDiscount()
    {
        return discount;
    }

    public void setDiscount(Double discount)
    {
        this.discount = discount;
    }

    public Double getDiscountPct()
    {
        return discountPct;
    }

    public void setDiscountPct(Double discountPct)
    {
        this.discountPct = discountPct;
    }

    public Double getMiscCharges()
    {
        return miscCharges;
    }

    public void setMiscCharges(Double miscCharges) {
        this.miscCharges = miscCharges;
    }

    public Double getFreight()
    {
        return freight;
    }

    public void setFreight(Double freight)
    {
        this.freight = freight;
    }

    public Double getHandCharges()
    {
        return handCharges;
    }

    public void setHandCharges(Double handCharges)
    {
        this.handCharges = handCharges;
    }

    public Double getTax()
    {
        return tax;
    }

    public void setTax(Double tax)
    {
        this.tax = tax;
    }

    public Double getOrderTotal()
    {
        return orderTotal;
    }

    public void setOrderTotal(Double orderTotal)
    {
        this.orderTotal = orderTotal;
    }

    public Double getLineCount()
    {
        return lineCount;
    }

    public void setLineCount(Double lineCount)
    {
        this.lineCount = lineCount;
    }

    public Double getTotalCost()
    {
        return totalCost;
    }

    public void setTotalCost(Double totalCost)
    {
        this.totalCost = totalCost;
    }

    public Double getTotalUnit()
    {
        return totalUnit;
    }

    public void setTotalUnit(Double totalUnit) {
        this.totalUnit = totalUnit;
    }

    public Double getShipUnit()
    {
        return shipUnit;
    }

    public void setShipUnit(Double shipUnit)
    {
        this.shipUnit = shipUnit;
    }

    public Double getBackOrdUnit()
    {
        return backOrdUnit;
    }

    public void setBackOrdUnit(Double backOrdUnit)
    {
        this.backOrdUnit = backOrdUnit;
    }
}
