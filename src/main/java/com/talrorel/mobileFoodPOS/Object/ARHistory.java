/*
 * Holds one record as a mutable bean of fourteen private fields, each reached only through its own
 * getter and setter pair. No method computes, validates or links one field to another. The
 * no-argument constructor gives every field a non-null starting value.
 */
package com.talrorel.mobileFoodPOS.Object;

public class ARHistory {
	private String company;
    private String customer;
    private String inv;
    private String fileSeq;
    private String invDate;
    private String recType;
    private Double invAmt;
    private Double paidAmt;
    private Double taxAmount;
    private String cuspo;
    private String payDate;
    private String orderNo;
    private String bckOrd;
    private String transType;
    
    /**
     * Sets every String field to the empty string and the three Double amounts to 0.0. A record
     * that is only partly filled in therefore returns "" or 0.0 from its getters instead of null.
     * Callers can concatenate or unbox these values straight away, unless a setter has since
     * stored null.
     */
    public ARHistory() {
    	this.company    = "";
        this.customer   = "";
        this.inv        = "";
        this.fileSeq    = "";
        this.invDate    = "";
        this.recType    = "";
        this.invAmt     = 0.0;     
        this.paidAmt    = 0.0;     
        this.taxAmount  = 0.0;     
        this.cuspo      = "";
        this.payDate    = "";
        this.orderNo    = "";
        this.bckOrd     = "";
        this.transType  = "";	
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
	public String getInv() {
		return inv;
	}
	public void setInv(String inv) {
		this.inv = inv;
	}
	public String getFileSeq() {
		return fileSeq;
	}
	public void setFileSeq(String fileSeq) {
		this.fileSeq = fileSeq;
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
	/**
	 * The amounts are boxed Double, and this setter stores whatever it receives, including null. A
	 * caller that later unboxes getInvAmt(), getPaidAmt() or getTaxAmount() into a double would
	 * then throw NullPointerException. No setter in this class checks or changes its argument.
	 */
	public void setInvAmt(Double invAmt) {
		this.invAmt = invAmt;
	}
	public Double getPaidAmt() {
		return paidAmt;
	}
	public void setPaidAmt(Double paidAmt) {
		this.paidAmt = paidAmt;
	}
	public Double getTaxAmount() {
		return taxAmount;
	}
	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}
	public String getCuspo() {
		return cuspo;
	}
	public void setCuspo(String cuspo) {
		this.cuspo = cuspo;
	}
	public String getPayDate() {
		return payDate;
	}
	public void setPayDate(String payDate) {
		this.payDate = payDate;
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
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
}
