package com.talrorel.mobileFoodPOS.Object;

/**
 * One CRM code of a company (department, address type, application or job title): its id and
 * display name. State and country rows are also read into it, code as crmId and description as
 * name.
 */
public class CRMType {

    private String company = "";
    private String crmId = "";
    private String name = "";

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCrmId() {
        return crmId;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
