/*
 * Holds one search result as String fields that all start as "", with plain getters and setters
 * and no logic. The record is a bill-to or a ship-to only according to shipTo, so any code that
 * tells the two apart must test that field for blank.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * One customer (bill-to, or ship-to when shipTo is not blank) found by an account search: its
 * keys, name, address and phone.
 */
public class Customer {

    private String company = "";
    private String customer = "";
    /**
     * Defaults to "", so a new Customer counts as a bill-to until a ship-to code is set.
     */
    private String shipTo = "";
    private String name = "";
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    /**
     * There is no country field, so the address carries only city, state and zip.
     */
    private String city = "";
    private String state = "";
    /**
     * Kept as a String, so leading zeros in a postal code are kept.
     */
    private String zip = "";
    /**
     * Plain text as given, with no format check.
     */
    private String phone = "";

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
