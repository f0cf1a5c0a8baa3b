/*
 * Holds the full result of an order inquiry as plain mutable fields: one summary, line-level
 * detail, tracking strings, deposits and the bill-to and ship-to parties, each set and read
 * through its own accessor with no checks or copying.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

public class OrderInquiryInfo {


    /**
     * Like every field here it has no initializer and package-private access, so it stays null
     * until its setter runs, and classes in the same package can also read or write it directly.
     */
    InquiryDetailSummary orderSummary;


    ArrayList<InquiryDetail> orderDetailList;

    ArrayList<String> trackingInfo;


    ArrayList<Deposit> depositSummary;

    BillTo billTo;

    ShipTo shipTo;

    public InquiryDetailSummary getOrderSummary() {
        return orderSummary;
    }

    public void setOrderSummary(InquiryDetailSummary orderSummary) {
        this.orderSummary = orderSummary;
    }

    /**
     * Returns the list held by the field itself, so changes a caller makes to it show up in this
     * object; null if never set.
     */
    public ArrayList<InquiryDetail> getOrderDetailList() {
        return orderDetailList;
    }

    public void setOrderDetailList(ArrayList<InquiryDetail> orderDetailList) {
        this.orderDetailList = orderDetailList;
    }

    public ArrayList<String> getTrackingInfo() {
        return trackingInfo;
    }

    public void setTrackingInfo(ArrayList<String> trackingInfo) {
        this.trackingInfo = trackingInfo;
    }


    public void setDepositSummary(ArrayList<Deposit> depositSummary) {
        this.depositSummary = depositSummary;
    }



    public ArrayList<Deposit> getDepositSummary() {
        return depositSummary;
    }

    public BillTo getBillTo() {
        return billTo;
    }

    public void setBillTo(BillTo billTo) {
        this.billTo = billTo;
    }

    public ShipTo getShipTo() {
        return shipTo;
    }

    public void setShipTo(ShipTo shipTo) {
        this.shipTo = shipTo;
    }
}
