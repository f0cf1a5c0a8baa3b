/*
 * Holds one country row as three String fields starting as "", with plain getters and setters.
 * company scopes code, and nothing here keeps code unique or filled.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * One country of a company's master data: its code and description.
 */
public class Country {

    private String company = "";
    private String code = "";
    private String desc = "";

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
