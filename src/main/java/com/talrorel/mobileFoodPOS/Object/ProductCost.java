/*
 * Groups several cost figures for a product (average, last, other, standard, market and salesRep)
 * plus a qtyOnPo value, each a private Double with a getter and setter. All start at 0.0, so an
 * unset figure reads as zero rather than null.
 */
package com.talrorel.mobileFoodPOS.Object;

public class ProductCost {

    private Double average= 0.0;
    private Double last= 0.0;
    private Double other= 0.0;
    private Double standard= 0.0;
    private Double market= 0.0;
    private Double salesRep= 0.0;
    /**
     * Also a Double, so fractional quantities are stored exactly as given.
     */
    private Double qtyOnPo= 0.0;


    public Double getAverage() {
        return average;
    }

    public void setAverage(Double average) {
        this.average = average;
    }

    public Double getLast() {
        return last;
    }

    public void setLast(Double last) {
        this.last = last;
    }

    public Double getOther() {
        return other;
    }

    public void setOther(Double other) {
        this.other = other;
    }


    public Double getStandard() {
        return standard;
    }

    public void setStandard(Double standard) {
        this.standard = standard;
    }

    public Double getMarket() {
        return market;
    }

    public void setMarket(Double market) {
        this.market = market;
    }

    public Double getSalesRep() {
        return salesRep;
    }

    public void setSalesRep(Double salesRep) {
        this.salesRep = salesRep;
    }

    public Double getQtyOnPo() {
        return qtyOnPo;
    }

    public void setQtyOnPo(Double qtyOnPo) {
        this.qtyOnPo = qtyOnPo;
    }
}
