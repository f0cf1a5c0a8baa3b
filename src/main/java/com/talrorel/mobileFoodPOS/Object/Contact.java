/*
 * Holds one contact as fields with plain getters and setters and no checks. The address rows in
 * addressList carry their own company, access and contactSeq, and nothing here keeps those equal
 * to the contact's own.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

/**
 * One CRM contact of an account (company and access id), with its addresses and applications.
 * rowId is the local row id. status is "" for a contact made or changed on the device and not yet
 * sent, "P" for one from the server. addressType, department and jobTitle are CRM codes.
 */
public class Contact {

    /**
     * The key fields start as "" rather than null, so a contact built on the device has an empty
     * rowId until one is set.
     */
    private String rowId = "";
    /**
     * Starts as "", which is the state of a contact made on the device and not yet sent. A contact
     * read from the server needs an explicit setStatus("P").
     */
    private String status = "";
    private String company = "";
    private String access = "";
    private String contactSeq = "";
    private String firstName = "";
    private String middleName = "";
    private String lastName = "";
    private String jobTitle = "";
    private String department = "";
    private String email = "";
    private String phone = "";
    private String fax = "";
    private String contactMethod = "";
    private String addressType = "";
    /**
     * Each contact starts with its own empty lists, so the list getters return null only after a
     * setter has been given null.
     */
    private ArrayList<ContactAddress> addressList = new ArrayList<ContactAddress>();
    private ArrayList<ContactApplication> applicationList = new ArrayList<ContactApplication>();

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getContactMethod() {
        return contactMethod;
    }

    public void setContactMethod(String contactMethod) {
        this.contactMethod = contactMethod;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    /**
     * Returns the stored list itself, not a copy. Adding or removing entries through it changes
     * this contact directly.
     */
    public ArrayList<ContactAddress> getAddressList() {
        return addressList;
    }

    /**
     * Keeps the caller's list object, so later changes the caller makes to that list also show up
     * in this contact.
     */
    public void setAddressList(ArrayList<ContactAddress> addressList) {
        this.addressList = addressList;
    }

    /**
     * Like getAddressList, this hands out the stored list itself, so edits to it change the
     * contact.
     */
    public ArrayList<ContactApplication> getApplicationList() {
        return applicationList;
    }

    /**
     * Replaces the whole list reference and keeps no copy, the same way setAddressList does.
     */
    public void setApplicationList(ArrayList<ContactApplication> applicationList) {
        this.applicationList = applicationList;
    }
}
