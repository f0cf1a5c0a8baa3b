/*
 * Pairs one ShoppingCartHeader with its list of ShoppingCartDetail lines, and both stay null until
 * they are set.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

public class OpenCart {
    private ShoppingCartHeader orderHeader;
    private ArrayList<ShoppingCartDetail> orderDetailList;

    public ShoppingCartHeader getOrderHeader() {
        return orderHeader;
    }

    public void setOrderHeader(ShoppingCartHeader orderHeader) {
        this.orderHeader = orderHeader;
    }

    public ArrayList<ShoppingCartDetail> getOrderDetailList() {
        return orderDetailList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getOrderDetailList.
     */
    public void setOrderDetailList(ArrayList<ShoppingCartDetail> orderDetailList) {
        this.orderDetailList = orderDetailList;
    }
}
