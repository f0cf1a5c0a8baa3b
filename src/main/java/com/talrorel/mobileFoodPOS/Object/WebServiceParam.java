/*
 * Mutable holder with a getter and a setter for each of its five strings. All five start empty,
 * and each setter stores exactly what it is given, null included, so a field the caller never sets
 * reads as an empty string.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * The service address, session and account a SyncSingleAccount request is sent for. Local only.
 */
public class WebServiceParam {

    private String serviceURL = "";
    private String sessionId = "";
    /**
     * company, customer and shipTo are set one by one; nothing here checks that they belong
     * together.
     */
    private String company = "";
    private String customer = "";
    private String shipTo = "";

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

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
}
