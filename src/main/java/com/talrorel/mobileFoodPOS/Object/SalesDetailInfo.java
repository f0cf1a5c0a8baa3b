/*
 * Mutable holder for one sales detail line: who bought it (company, customer, shipTo), what was
 * sold (item, quantity, unit), the order, invoice and line it came from, and its prices and
 * discount. It has no logic, so each getter returns its field as stored and each setter replaces
 * it. Text fields start as empty strings and numeric fields start at 0, except the lot list, which
 * starts as null. Quantities are held as text, so any arithmetic must parse them first.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

public class SalesDetailInfo {

    private String company = "";
    private String customer = "";
    private String shipTo = "";
    private String item = "";
    /**
     * Held as a plain int rather than a date type, so callers handle any formatting or comparison.
     * It starts at 0.
     */
    private int invoiceDate = 0;
    /**
     * This field and the other price fields are boxed Doubles. A setter can store null, and
     * unboxing a null getter result in arithmetic then throws NullPointerException.
     */
    private Double lastSaleprice = (double) 0;
    private Double lineDiscount = (double) 0;
    private Double linePrice = (double) 0;
    /**
     * The quantity is kept as text. For example, Double.parseDouble("") on the untouched default
     * throws NumberFormatException, while a value of "3" parses to 3.0.
     */
    private String soldQty = "";
    private String soldUom = "";
    private String order = "";
    private String backOrder = "";
    private String line = "";
    private String invoice = "";
    private String priceCode = "";
    /**
     * Like soldQty, this starts empty and needs parsing before use as a number.
     */
    private String returnQty = "";
    /**
     * Has no initializer, so it stays null until setLotList is called. Callers must null-check it
     * before iterating.
     */
    private ArrayList<InventoryLots> lotList;
    private String docid = "";
    private String pcUOM = "";
    private Double pricePcUOM = (double) 0;
    private Double totalCatchWeight = (double) 0;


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

    public String getShipTo() {
        return shipTo;
    }

    public void setShipTo(String shipTo) {
        this.shipTo = shipTo;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(int invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public Double getLastSaleprice() {
        return lastSaleprice;
    }

    public void setLastSaleprice(Double lastSaleprice) {
        this.lastSaleprice = lastSaleprice;
    }

    public Double getLineDiscount() {
        return lineDiscount;
    }

    public void setLineDiscount(Double lineDiscount) {
        this.lineDiscount = lineDiscount;
    }

    public Double getLinePrice() {
        return linePrice;
    }

    public void setLinePrice(Double linePrice) {
        this.linePrice = linePrice;
    }

    public String getSoldQty() {
        return soldQty;
    }

    public void setSoldQty(String soldQty) {
        this.soldQty = soldQty;
    }

    public String getSoldUom() {
        return soldUom;
    }

    public void setSoldUom(String soldUom) {
        this.soldUom = soldUom;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getBackOrder() {
        return backOrder;
    }

    public void setBackOrder(String backOrder) {
        this.backOrder = backOrder;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode;
    }

    public String getReturnQty() {
        return returnQty;
    }

    public void setReturnQty(String returnQty) {
        this.returnQty = returnQty;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this object's lots.
     */
    public ArrayList<InventoryLots> getLotList() {
        return lotList;
    }

    /**
     * Keeps the reference it is given, so later edits to the caller's list show up here.
     */
    public void setLotList(ArrayList<InventoryLots> lotList) {
        this.lotList = lotList;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getPcUOM() {
        return pcUOM;
    }

    public void setPcUOM(String pcUOM) {
        this.pcUOM = pcUOM;
    }

    public Double getPricePcUOM() {
        return pricePcUOM;
    }

    public void setPricePcUOM(Double pricePcUOM) {
        this.pricePcUOM = pricePcUOM;
    }

    public Double getTotalCatchWeight() {
        return totalCatchWeight;
    }

    public void setTotalCatchWeight(Double totalCatchWeight) {
        this.totalCatchWeight = totalCatchWeight;
    }
}
