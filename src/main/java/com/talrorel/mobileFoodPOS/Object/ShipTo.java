/*
 * Holds one inquired order's ship-to name and address parts as text, each starting as "" with a
 * getter but no setter, so no method of this class changes them.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * The ship-to name and address of an inquired order (OrderInquiryInfo.shipTo).
 */
public class ShipTo {

    /**
     * id is kept apart from name; nothing here links the two.
     */
    private String id = "";
    private String name = "";
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    private String country = "";

    public String getId() {
        return id;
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

    public String getAddress3() {
        return address3;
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
}
