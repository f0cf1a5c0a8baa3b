/*
 * Holds a payment as mutable fields, each with a setter and, apart from status, a getter, with no
 * checks or derived values. detailInformation and openARList carry the same invoices in two forms,
 * but nothing here converts one into the other, so a caller that changes one must rebuild the
 * other to keep them in step.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

/**
 * A payment on open invoices taken on the device (MobilePaymentHeader table), sent as
 * "paymentData" in SyncPayments. Every text value starts as "", since the payment screens leave
 * several of them unset.
 */
public class Payment {

    /**
     * "" until the payment is synced, then "P".
     */
    private String status = "";
    /**
     * Setters store their argument as given; passing null replaces the "" default, and a caller
     * testing isEmpty on the result then throws NullPointerException.
     */
    private String userId = "";
    private String batchId = "";
    private String company = "";
    private String customer = "";
    private String shipto = "";
    /**
     * The amount paid as text, e.g. "125.00".
     */
    private String paymentTotal = "";
    private String comments = "";
    private String signature = "";
    private String paymentDate = "";
    private String syncTimeStamp = "";
    /**
     * "CCard", "Check" or "Cash".
     */
    private String paymentType = "";
    /**
     * The card fields and checkNumber are not tied to paymentType: switching the type to Cash
     * leaves any card or check values in place until a caller clears them.
     */
    private String cardType = "";
    private String cardNumber = "";
    private String expiryDate = "";
    private String checkNumber = "";
    private String overPaymentRef = "";
    /**
     * The paid invoices as a JSON array of OpenAR.
     */
    private String detailInformation = "";
    /**
     * The paid invoices, read back from detailInformation.
     */
    private ArrayList<OpenAR> openARList = new ArrayList<>();

    /**
     * No getter exists for status, so the value written here cannot be read back through this
     * class.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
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

    public String getShipto() {
        return shipto;
    }

    public void setShipto(String shipto) {
        this.shipto = shipto;
    }

    public String getPaymentTotal() {
        return paymentTotal;
    }

    /**
     * Stored unchecked: nothing compares it with the invoices in openARList, so the total and the
     * list can disagree.
     */
    public void setPaymentTotal(String paymentTotal) {
        this.paymentTotal = paymentTotal;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getSyncTimeStamp() {
        return syncTimeStamp;
    }

    public void setSyncTimeStamp(String syncTimeStamp) {
        this.syncTimeStamp = syncTimeStamp;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }

    public String getOverPaymentRef() {
        return overPaymentRef;
    }

    public void setOverPaymentRef(String overPaymentRef) {
        this.overPaymentRef = overPaymentRef;
    }

    public String getDetailInformation() {
        return detailInformation;
    }

    /**
     * Replacing the JSON leaves openARList as it was; the two match only if the caller updates
     * both.
     */
    public void setDetailInformation(String detailInformation) {
        this.detailInformation = detailInformation;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this payment's
     * invoices.
     */
    public ArrayList<OpenAR> getOpenARList() {
        return openARList;
    }

    public void setOpenARList(ArrayList<OpenAR> openARList) {
        this.openARList = openARList;
    }
}
