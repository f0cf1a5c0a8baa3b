/*
 * Holds one inquiry order as plain fields: only company, customer, orderNo and backOrderCode have
 * setters, and every other value has only a getter, so within this class it keeps its "" or 0
 * default.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * One order of the server's order inquiry (GetOrders), stored in the OrderInquiry table. Dates are
 * yyyyMMdd numbers. ARHistoryActivity also builds one with just the company, customer, order
 * number and back order code to open an order's detail.
 */
public class OrderInquiryHeader {

    private String status = "";
    private String statusDescription = "";
    private String company = "";
    private String customer = "";
    private String shipto = "";
    /**
     * Both are int and start at 0; a header built with just the four settable values reads 0 for
     * every date, the total and invoiceNo, and "" for the other text.
     */
    private int orderNo = 0;
    private int backOrderCode = 0;
    private String poNumber = "";
    private String shiptoName = "";
    /**
     * yyyyMMdd ints compare correctly with plain integer comparison because the year, month and
     * day run from most to least significant digits; an unset date is 0 and sorts before any real
     * one.
     */
    private int orderDate = 0;
    private int pickDate = 0;
    private int shipDate = 0;
    /**
     * A primitive double, unlike OrderHeader's text orderTotal, so it can be summed directly but
     * needs formatting before display.
     */
    private double orderTotal = 0;
    private String type = "";
    private String typeDescription = "";
    private int invoiceNo = 0;

    public String getStatus() {
        return status;
    }

    public String getStatusDescription() {
        return statusDescription;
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

    public String getShipto() {
        return shipto;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public int getBackOrderCode() {
        return backOrderCode;
    }

    public void setBackOrderCode(int backOrderCode) {
        this.backOrderCode = backOrderCode;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public String getShiptoName() {
        return shiptoName;
    }

    public int getOrderDate() {
        return orderDate;
    }

    public int getPickDate() {
        return pickDate;
    }

    public int getShipDate() {
        return shipDate;
    }

    public double getOrderTotal() {
        return orderTotal;
    }

    public String getType() {
        return type;
    }

    public String getTypeDescription() {
        return typeDescription;
    }

    public int getInvoiceNo() {
        return invoiceNo;
    }
}
