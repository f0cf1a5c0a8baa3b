/*
 * Holds one tender as fields with plain getters and setters and no checks. Which card, check or
 * reference fields are filled depends on paymentType, and nothing here clears the fields that
 * belong to the other types. A new Deposit is a valid tender of 0, with every String field "" and
 * forOpenAR false.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * One tender (cash, check or card) taken for an order cart or an AR payment. cartId is the cart
 * it belongs to, last4Digits the shown end of the card number, voidStatus "" for a valid tender,
 * "Y" when voided and "D" when declined, and dailySummaryDate yyyy/MM/dd.
 */
public class Deposit {

    private String rowId = "";
    private String status = "";
    private String company = "";
    private String customer = "";
    private String shipto = "";
    /**
     * Links the tender to its cart by this string alone. Nothing here checks that the cart exists
     * or that company, customer and shipto match it.
     */
    private String cartId = "";
    private String paymentType = "";
    /**
     * Kept as text separate from paymentType, so changing one does not update the other.
     */
    private String paymentTypeDisplay = "";
    private String cardType = "";
    /**
     * cardNumber and last4Digits are separate fields. Setting a new cardNumber leaves last4Digits
     * as it was until it is set as well.
     */
    private String cardNumber = "";
    private String last4Digits = "";
    /**
     * Free text, with no format or date check made here.
     */
    private String expDate = "";
    private String cvv = "";
    private String checkNumber = "";
    private String refNumber = "";
    /**
     * A double that starts at 0. Its sign is not checked, so a negative value is kept as given.
     */
    private double tenderAmt = 0;
    /**
     * Starts as "", the valid state, so a new tender counts as valid until it is set to "Y" or
     * "D". Any other string is stored as well.
     */
    private String voidStatus = "";
    private String offlineProcess = "";
    /**
     * False unless set, and isForOpenAR only reports the stored flag.
     */
    private boolean forOpenAR = false;
    /**
     * Uses the same yyyy/MM/dd text form as DailySummary.date, so the two can be matched as plain
     * strings. The form is not checked here.
     */
    private String dailySummaryDate = "";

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

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPaymentTypeDisplay() {
        return paymentTypeDisplay;
    }

    public void setPaymentTypeDisplay(String paymentTypeDisplay) {
        this.paymentTypeDisplay = paymentTypeDisplay;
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

    public String getLast4Digits() {
        return last4Digits;
    }

    public void setLast4Digits(String last4Digits) {
        this.last4Digits = last4Digits;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public double getTenderAmt() {
        return tenderAmt;
    }

    public void setTenderAmt(double tenderAmt) {
        this.tenderAmt = tenderAmt;
    }

    public String getVoidStatus() {
        return voidStatus;
    }

    public void setVoidStatus(String voidStatus) {
        this.voidStatus = voidStatus;
    }

    public String getOfflineProcess() {
        return offlineProcess;
    }

    public void setOfflineProcess(String offlineProcess) {
        this.offlineProcess = offlineProcess;
    }

    public boolean isForOpenAR() {
        return forOpenAR;
    }

    public void setForOpenAR(boolean forOpenAR) {
        this.forOpenAR = forOpenAR;
    }

    public String getDailySummaryDate() {
        return dailySummaryDate;
    }

    public void setDailySummaryDate(String dailySummaryDate) {
        this.dailySummaryDate = dailySummaryDate;
    }
}
