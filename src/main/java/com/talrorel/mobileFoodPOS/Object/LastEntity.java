package com.talrorel.mobileFoodPOS.Object;

/**
 * The company, account and ship-to the user last worked with, as the login reply gives it. An
 * empty account means no account was chosen.
 */
public class LastEntity {

    private String company = "";
    private String account = "";
    private String shipTo = "";

    public String getCompany() {
        return company;
    }

    public String getAccount() {
        return account;
    }

    public String getShipTo() {
        return shipTo;
    }
}
