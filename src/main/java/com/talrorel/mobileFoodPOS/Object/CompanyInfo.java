/*
 * Holds the company settings as plain fields with getters and setters and no logic of its own.
 * Each String field starts as "" and arBuckets starts as a new CrossApps, so a new instance
 * returns no null until a setter is given one.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * The user's company as the login reply gives it: name, address and phone for receipts, whether
 * prices are kept per location, and the captions of the AR aging buckets (arBuckets).
 */
public class CompanyInfo {

    private String name = "";
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    private String country = "";
    private String phone = "";
    /**
     * False by default, so isPriceByLoc reports prices not kept per location until the login data
     * sets it.
     */
    private boolean priceByLoc = false;
    /**
     * Each instance builds its own object here, so one CompanyInfo's bucket captions are not
     * shared with another's.
     */
    private CrossApps arBuckets = new CrossApps();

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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isPriceByLoc() {
        return priceByLoc;
    }

    public void setPriceByLoc(boolean priceByLoc) {
        this.priceByLoc = priceByLoc;
    }

    public CrossApps getArBuckets() {
        return arBuckets;
    }

    /**
     * Keeps the given reference as it is, so passing null makes getArBuckets return null.
     */
    public void setArBuckets(CrossApps arBuckets) {
        this.arBuckets = arBuckets;
    }
}
