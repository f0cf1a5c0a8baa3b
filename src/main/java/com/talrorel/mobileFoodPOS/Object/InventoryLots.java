/*
 * Describes one lot of an item held in a bin at a location: its identifiers, its receive and
 * expiry dates and three quantity figures, kept as mutable fields with matching getters and
 * setters. The quantities are primitive doubles, so they can never be null and read 0.0 until set.
 */
package com.talrorel.mobileFoodPOS.Object;

public  class InventoryLots {

    private String company="";
    private String location="";
    private String item="";
    private String bin="";
    private String lot="";
    private String sysLot="";
    private String description="";
    /**
     * Dates are kept as Strings exactly as set, and nothing here parses or compares them, so any
     * ordering by expiry has to be done by the caller.
     */
    private String recvDate="";
    private String expDate="";
    private double onHandQty=0.0;
    private double committedQty=0.0;
    /**
     * availQty is stored, not computed. With onHandQty 10.0 and committedQty 4.0, it still reads
     * 0.0 until setAvailQty is called.
     */
    private double availQty=0.0;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public String getSysLot() {
        return sysLot;
    }

    public void setSysLot(String sysLot) {
        this.sysLot = sysLot;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRecvDate() {
        return recvDate;
    }

    public void setRecvDate(String recvDate) {
        this.recvDate = recvDate;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public double getOnHandQty() {
        return onHandQty;
    }

    public void setOnHandQty(double onHandQty) {
        this.onHandQty = onHandQty;
    }

    public double getCommittedQty() {
        return committedQty;
    }

    public void setCommittedQty(double committedQty) {
        this.committedQty = committedQty;
    }

    public double getAvailQty() {
        return availQty;
    }

    public void setAvailQty(double availQty) {
        this.availQty = availQty;
    }
}
