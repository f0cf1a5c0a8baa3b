/*
 * Mutable holder pairing an int company and an int sales rep number with a name. The fields start
 * at 0 and an empty string.
 */
package com.talrorel.mobileFoodPOS.Object;

public class SalesRep {

    private int company = 0;
    private int salesrep = 0;
    private String name = "";

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public int getSalesrep() {
        return salesrep;
    }

    public void setSalesrep(int salesrep) {
        this.salesrep = salesrep;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
