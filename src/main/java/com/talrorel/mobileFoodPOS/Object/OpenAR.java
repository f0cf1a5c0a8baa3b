/*
 * Holds one open receivable record for a customer: invoice and order references, dates, terms, age
 * and transaction codes, and the invoice, paid, due and current amounts. Every field is mutable
 * and starts as an empty string or 0.00. Values pass through the getter and setter pairs
 * unchanged, and no method derives one value from another.
 */
package com.talrorel.mobileFoodPOS.Object;

public class OpenAR {

    private String company= "";
    private String customer= "";
    private String inv= "";
    private String fileSeq= "";
    /**
     * invDate and dueDate are Strings with no format check. Their Long counterparts below are
     * separate fields, so setting one form leaves the other unchanged.
     */
    private String invDate= "";
    private String recType= "";
    /**
     * Amounts are boxed Doubles, and dueAmount and currentAmount are stored rather than computed.
     * With invAmt 100.00 and paidAmt 40.00, getDueAmount still returns 0.00 until setDueAmount is
     * called.
     */
    private Double invAmt=0.00;
    private Double paidAmt=0.00;
    private Double dueAmount=0.00;
    private Double currentAmount=0.00;
    private String cuspo="";
    private String dueDate="";
    /**
     * orderNo is a String here, unlike the int orderNo in InquiryDetailSummary, so callers moving
     * values between the two must convert them.
     */
    private String orderNo="";
    private String bckOrd="";
    private String terms="";
    private String invDateLong="";
    private String dueDateLong="";
    /**
     * ageCode is stored as given, and nothing here computes it from the dates.
     */
    private String ageCode="";
    private String transType="";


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

    public String getInv() {
        return inv;
    }

    public void setInv(String inv) {
        this.inv = inv;
    }

    public String getInvDate() {
        return invDate;
    }

    public void setInvDate(String invDate) {
        this.invDate = invDate;
    }

    public String getRecType() {
        return recType;
    }

    public void setRecType(String recType) {
        this.recType = recType;
    }

    public Double getInvAmt() {
        return invAmt;
    }

    public void setInvAmt(Double invAmt) {
        this.invAmt = invAmt;
    }

    public Double getPaidAmt() {
        return paidAmt;
    }

    public void setPaidAmt(Double paidAmt) {
        this.paidAmt = paidAmt;
    }

    public Double getDueAmount() {
        return dueAmount;
    }

    /**
     * Stores the given value as is, and a null here makes later unboxing arithmetic on
     * getDueAmount throw NullPointerException.
     */
    public void setDueAmount(Double dueAmount) {
        this.dueAmount = dueAmount;
    }

    public String getCuspo() {
        return cuspo;
    }

    public void setCuspo(String cuspo) {
        this.cuspo = cuspo;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getBckOrd() {
        return bckOrd;
    }

    public void setBckOrd(String bckOrd) {
        this.bckOrd = bckOrd;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public Double getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(Double currentAmount) {
        this.currentAmount = currentAmount;
    }

    public String getInvDateLong() {
        return invDateLong;
    }

    public void setInvDateLong(String invDateLong) {
        this.invDateLong = invDateLong;
    }

    public String getDueDateLong() {
        return dueDateLong;
    }

    public void setDueDateLong(String dueDateLong) {
        this.dueDateLong = dueDateLong;
    }

    public String getFileSeq() {
        return fileSeq;
    }

    public void setFileSeq(String fileSeq) {
        this.fileSeq = fileSeq;
    }

    public String getAgeCode() {
        return ageCode;
    }

    public void setAgeCode(String ageCode) {
        this.ageCode = ageCode;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

}
