/*
 * A data holder for one price group in a customer's bid list: company, customer, status, group
 * code and its position number.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * One price group of a customer's bid list, in seq order.
 */
public class Bid {

    private String status = "";
    private String company = "";
    private String customer = "";
    private String prcgroup = "";
    /**
     * The only non-text field. It defaults to 0, while the string fields start empty, so none of
     * them is null.
     */
    private long seq = 0;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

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

    public String getPrcgroup() {
        return prcgroup;
    }

    public void setPrcgroup(String prcgroup) {
        this.prcgroup = prcgroup;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }
}
