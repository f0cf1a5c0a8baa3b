/*
 * Holds one address row as String fields that all start as "", with plain getters and setters and
 * no checks or formatting. company, access, contactSeq and addressType together say which contact
 * and which kind of address the row belongs to. Nothing here requires those keys to be filled or
 * unique.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * One address of a contact, by address type. state and country hold State and Country codes.
 */
public class ContactAddress {

    private String company = "";
    private String access = "";
    private String contactSeq = "";
    /**
     * Stored as a code, like Contact.addressType. A contact with several addresses has one row per
     * type, but nothing here stops two rows from having the same type.
     */
    private String addressType = "";
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    private String city = "";
    private String state = "";
    /**
     * Kept as a String, so leading zeros and letters in a postal code stay as they were entered.
     */
    private String zip = "";
    private String country = "";
    /**
     * phone and emailId are free text, and nothing here checks their format.
     */
    private String phone = "";
    private String emailId = "";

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

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
