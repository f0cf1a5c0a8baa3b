/*
 * Bundles one order's header, line list and tender list, with getters and setters that pass the
 * references through unchanged.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

/**
 * A finished order as SyncOrders sends it: the header, its lines and its tenders.
 */
public class Order {

    /**
     * No field has an initializer, so each is null until its setter runs, and a list read before
     * then is null rather than empty.
     */
    private OrderHeader orderHeader;
    private ArrayList<OrderDetail> orderDetailList;
    private ArrayList<Deposit> depositList;

    public OrderHeader getOrderHeader() {
        return orderHeader;
    }

    public void setOrderHeader(OrderHeader orderHeader) {
        this.orderHeader = orderHeader;
    }

    public ArrayList<OrderDetail> getOrderDetailList() {
        return orderDetailList;
    }

    public void setOrderDetailList(ArrayList<OrderDetail> orderDetailList) {
        this.orderDetailList = orderDetailList;
    }

    public ArrayList<Deposit> getDepositList() {
        return depositList;
    }

    public void setDepositList(ArrayList<Deposit> depositList) {
        this.depositList = depositList;
    }
}
