/*
 * Maps one contact-to-application record with four string fields, read and written through plain
 * getters and setters.
 */
package com.talrorel.mobileFoodPOS.Object;

import com.google.gson.annotations.SerializedName;

public class ContactApplication {

    /**
     * Gson reads and writes this field under the JSON key "application" instead of "contactApp";
     * the other three fields use their own names as keys.
     */
    @SerializedName("application")
    private String contactApp = "";
    private String company = "";
    private String access = "";
    private String contactSeq = "";

    public String getContactApp() {
        return contactApp;
    }

    public void setContactApp(String contactApp) {
        this.contactApp = contactApp;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getContactSeq() {
        return contactSeq;
    }

    public void setContactSeq(String contactSeq) {
        this.contactSeq = contactSeq;
    }
}
