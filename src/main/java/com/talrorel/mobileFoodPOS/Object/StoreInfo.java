/*
 * Plain read-only holder: every field has only a getter and starts at an empty string or 0.0, so a
 * value that is never filled in reads as that default instead of null. Nothing in it is computed;
 * each getter returns its field exactly as stored.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * The store an office user sells from (login reply, userInfo.storeInfo): its store code, its own
 * account, location, address and tax rates. The rates are copied into an Account that stands for
 * the store.
 */
public class StoreInfo {

    private String store = "";
    private String storeAccount = "";
    private String location = "";
    private String name = "";
    private String address1 = "";
    private String address2 = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    private String country = "";
    private String local1 = "";
    private String local2 = "";
    /**
     * The four tax rates are boxed Double values that start at 0.0, so a rate that is never set
     * reads as zero and unboxes without error.
     */
    private Double stateTaxPercent = 0.0;
    private Double countyTaxPercent = 0.0;
    private Double loc1taxPercent = 0.0;
    private Double loc2taxPercent = 0.0;

    public String getStore() {
        return store;
    }

    public String getStoreAccount() {
        return storeAccount;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    public String getLocal1() {
        return local1;
    }

    public String getLocal2() {
        return local2;
    }

    public Double getStateTaxPercent() {
        return stateTaxPercent;
    }

    public Double getCountyTaxPercent() {
        return countyTaxPercent;
    }

    public Double getLoc1taxPercent() {
        return loc1taxPercent;
    }

    public Double getLoc2taxPercent() {
        return loc2taxPercent;
    }
}
