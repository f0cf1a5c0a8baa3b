package com.talrorel.mobileFoodPOS.Object;

/**
 * One credit (return) reason: its code, description and whether a return with it puts the goods
 * back into inventory. updateInventory has no default, so each reason from the server must carry
 * it.
 */
public class CreditReason {

    private String company = "";
    private String code = "";
    private String description = "";
    private Boolean updateInventory;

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

    public Boolean getUpdateInventory() {
        return updateInventory;
    }

    public void setUpdateInventory(Boolean updateInventory) {
        this.updateInventory = updateInventory;
    }
}
