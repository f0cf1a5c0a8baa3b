/*
 * Records one entry that ties a company and customer to a division, class, item or combined
 * division-class key. It holds six String fields with getters and setters, and each field starts
 * as an empty string.
 */
package com.talrorel.mobileFoodPOS.Object;

public class ItemRestriction {

    private String company= "";
    private String customer= "";
    private String div= "";
    private String clss= "";
    private String item= "";
    /**
     * divClass is a separate stored field, so setting div or clss does not update it.
     */
    private String divClass= "";

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getDiv() {
        return div;
    }

    public void setDiv(String div) {
        this.div = div;
    }

    public String getClss() {
        return clss;
    }

    public void setClss(String clss) {
        this.clss = clss;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getDivClass() {
        return divClass;
    }

    public void setDivClass(String divClass) {
        this.divClass = divClass;
    }
}
