package com.talrorel.mobileFoodPOS.Object;

/**
 * One order guide of a customer: its number, type and description. Read from the order guide sync
 * and from the OrderGuides table.
 */
public class OrderGuidesList {

    private String company = "";
    private String customer = "";
    private String guide = "";
    private String type = "";
    private String description = "";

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

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
