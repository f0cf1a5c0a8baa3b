/*
 * Holds one department as three String fields that all start as "", with plain getters and
 * setters. company scopes id, and nothing here checks that id is unique or filled.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * One product department of a company: its id and name.
 */
public class Department {

    private String company = "";
    private String id = "";
    private String name = "";

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
