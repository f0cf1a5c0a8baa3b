package com.talrorel.mobileFoodPOS.Object;

/**
 * One follow-up reason code of a company for CRM activities, with its description and the app
 * type it applies to.
 */
public class FollowUpReason {

    private String company = "";
    private String code = "";
    private String description = "";
    private String appType = "";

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
