package com.talrorel.mobileFoodPOS.Object;

/**
 * One inventory location from the inventory sync. truck marks a truck location; LocationDb stores
 * it as "Y" or "".
 */
public class Location {

    private String company = "";
    private String code = "";
    private String name = "";
    private boolean truck = false;

    public String getCompany() {
        return company;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean getTruck() {
        return truck;
    }
}
