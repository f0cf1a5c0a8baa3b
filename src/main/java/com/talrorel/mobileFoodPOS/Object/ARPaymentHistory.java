package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

/**
 * One received check from the AR payment history: its number, date and amount, with the invoices
 * it paid in detaiList. A dummy header is a list-only row that carries a single invoice of the
 * check before it.
 */
public class ARPaymentHistory {

    private String company = "";
    private String customer = "";
    private String check = "";
    private String checkDate = "";
    private String checkAmount = "";
    private ArrayList<ARPaymentHistoryDetail> detaiList = new ArrayList<ARPaymentHistoryDetail>();
    private boolean dummyHeader = false;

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

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public String getCheckAmount() {
        return checkAmount;
    }

    public void setCheckAmount(String checkAmount) {
        this.checkAmount = checkAmount;
    }

    public ArrayList<ARPaymentHistoryDetail> getDetaiList() {
        return detaiList;
    }

    public void setDetaiList(ArrayList<ARPaymentHistoryDetail> detaiList) {
        this.detaiList = detaiList;
    }

    public boolean isDummyHeader() {
        return dummyHeader;
    }

    public void setDummyHeader(boolean dummyHeader) {
        this.dummyHeader = dummyHeader;
    }
}
