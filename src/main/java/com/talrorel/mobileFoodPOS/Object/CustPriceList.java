/*
 * Holds one item-level price-list record as a plain bean. Its fields match CustDivPriceList except
 * that item and uom take the place of div and cls. Each field has a getter and setter that read or
 * replace it with no checks, and there is no pricing logic here: discount and markup values are
 * only stored, never applied to price.
 */
package com.talrorel.mobileFoodPOS.Object;

public class CustPriceList {

    private String company = "";
    private String prcmatrix = "";
    private String prcgroup = "";
    private String cust = "";
    /**
     * The date bounds are plain ints that start at 0. The class neither checks that fromDate is
     * not after toDate nor tests whether a given date falls in the range, so callers must do both.
     */
    private int fromDate = 0;
    private int toDate = 0;
    private String loc = "";
    /**
     * Item and uom start empty; the class does not check that they name anything, so a record with
     * both left at "" is still accepted.
     */
    private String item = "";
    private String uom = "";
    /**
     * The Double amounts (sqty, price, discRate, markup) start at 0.0, so a record that was never
     * filled reads as zero. A setter passed null stores null, and a caller that unboxes it to
     * double then throws a NullPointerException.
     */
    private Double sqty = 0.0;
    private Double price = 0.0;
    /**
     * The string codes (priceclass, crcd, discBased, markupOn, markupType) are stored exactly as
     * passed; nothing checks them against a set of allowed values.
     */
    private String priceclass = "";
    private String crcd = "";
    private Double discRate = 0.0;
    private String discBased = "";
    private Double markup = 0.0;
    private String markupOn = "";
    private String markupType = "";

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPrcmatrix() {
        return prcmatrix;
    }

    public void setPrcmatrix(String prcmatrix) {
        this.prcmatrix = prcmatrix;
    }

    public String getPrcgroup() {
        return prcgroup;
    }

    public void setPrcgroup(String prcgroup) {
        this.prcgroup = prcgroup;
    }

    public String getCust() {
        return cust;
    }

    public void setCust(String cust) {
        this.cust = cust;
    }

    public int getFromDate() {
        return fromDate;
    }

    public void setFromDate(int fromDate) {
        this.fromDate = fromDate;
    }

    public int getToDate() {
        return toDate;
    }

    public void setToDate(int toDate) {
        this.toDate = toDate;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public Double getSqty() {
        return sqty;
    }

    public void setSqty(Double sqty) {
        this.sqty = sqty;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getPriceclass() {
        return priceclass;
    }

    public void setPriceclass(String priceclass) {
        this.priceclass = priceclass;
    }

    public String getCrcd() {
        return crcd;
    }

    public void setCrcd(String crcd) {
        this.crcd = crcd;
    }

    public Double getDiscRate() {
        return discRate;
    }

    public void setDiscRate(Double discRate) {
        this.discRate = discRate;
    }

    public String getDiscBased() {
        return discBased;
    }

    public void setDiscBased(String discBased) {
        this.discBased = discBased;
    }

    public Double getMarkup() {
        return markup;
    }

    public void setMarkup(Double markup) {
        this.markup = markup;
    }

    public String getMarkupOn() {
        return markupOn;
    }

    public void setMarkupOn(String markupOn) {
        this.markupOn = markupOn;
    }

    public String getMarkupType() {
        return markupType;
    }

    public void setMarkupType(String markupType) {
        this.markupType = markupType;
    }
}
