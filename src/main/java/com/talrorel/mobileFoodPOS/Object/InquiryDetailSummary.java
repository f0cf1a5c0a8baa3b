/*
 * Holds one order inquiry's header summary as plain mutable state, read and written through
 * matching getter and setter pairs with no validation. Dates and numbers are ints, money amounts
 * are boxed Doubles, and text is Strings. No field is derived from another, so totals, discounts
 * and tax must be filled in by whoever builds the object, and the setters need no call order.
 * Unset fields keep their declared defaults, which differ by kind: ints start at 0, Doubles and
 * most Strings at null, and the signature at an empty string.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * The first group of fields has no access modifier, so other classes in this package can read or
 * write them directly and bypass the setters. The fields from status onward are private and
 * reachable only through the accessors.
 */
public class InquiryDetailSummary {

    /**
     * Dates are stored as plain ints with no format check, so a date that was never set reads as
     * 0.
     */
    int orderDate=0;
    int shipDate=0;
    int invoiceDate=0;
    int reqShipDate=0;
    /**
     * Money fields are boxed Doubles that start at null. A caller that unboxes one in arithmetic,
     * such as getFreight() + getTax() before both are set, throws NullPointerException.
     */
    Double freight=null;
    Double orderTotal=null;
    String poNumber=null;
    String shipVia=null;
    /**
     * Unlike the money fields, the invoice number is a primitive int, so an unset invoice number
     * reads as 0 rather than null.
     */
    int invoiceNo=0;
    String terms=null;
    /**
     * The three percentage fields and the three discount amount fields are stored independently,
     * so setting a percentage leaves the matching amount unchanged.
     */
    Double discountPct1=null;
    Double discountPct2=null;
    Double discountPct3=null;
    Double discount1=null;
    Double discount2=null;
    Double discount3=null;
    Double handlingCharge=null;
    Double miscCharge=null;
    Double tax=null;
    Double orderDeposit=null;
    Double materialTotal=null;
    /**
     * status and statusDescription are separate fields, so setting one does not update the other,
     * and the same holds for type and typeDescription.
     */
    private String status=null;
    private String statusDescription=null;
    private String type=null;
    private String typeDescription=null;
    private String specialInstruction=null;
    private String comment1=null;
    private String comment2=null;
    private String comment3=null;
    private String company=null;
    private int orderNo=0;
    private int backOrderCode=0;
    /**
     * signature is the only String that starts as an empty string instead of null, so
     * getSignature() returns "" when it was never set while the other text getters return null.
     */
    private String signature = "";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeDescription() {
        return typeDescription;
    }

    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    public String getSpecialInstruction() {
        return specialInstruction;
    }

    public void setSpecialInstruction(String specialInstruction) {
        this.specialInstruction = specialInstruction;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public int getBackOrderCode() {
        return backOrderCode;
    }

    public void setBackOrderCode(int backOrderCode) {
        this.backOrderCode = backOrderCode;
    }

    public int getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(int orderDate) {
        this.orderDate = orderDate;
    }

    public int getShipDate() {
        return shipDate;
    }

    public void setShipDate(int shipDate) {
        this.shipDate = shipDate;
    }

    public int getInvoiceDate() {
        return invoiceDate;
    }

    public int getReqShipDate() {
        return reqShipDate;
    }

    public void setReqShipDate(int reqShipDate) {
        this.reqShipDate = reqShipDate;
    }

    /**
     * This setter sits apart from getInvoiceDate but writes the same field that getInvoiceDate
     * returns.
     */
    public void setInvoiceDate(int invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public Double getFreight() {
        return freight;
    }

    public void setFreight(Double freight) {
        this.freight = freight;
    }

    public Double getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(Double orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    public String getShipVia() {
        return shipVia;
    }

    public void setShipVia(String shipVia) {
        this.shipVia = shipVia;
    }

    public int getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(int invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public Double getDiscount1() {
        return discount1;
    }

    public void setDiscount1(Double discount1) {
        this.discount1 = discount1;
    }

    public Double getDiscount2() {
        return discount2;
    }

    public void setDiscount2(Double discount2) {
        this.discount2 = discount2;
    }

    public Double getDiscount3() {
        return discount3;
    }

    public void setDiscount3(Double discount3) {
        this.discount3 = discount3;
    }

    public Double getHandlingCharge() {
        return handlingCharge;
    }

    public void setHandlingCharge(Double handlingCharge) {
        this.handlingCharge = handlingCharge;
    }

    public Double getMiscCharge() {
        return miscCharge;
    }

    public void setMiscCharge(Double miscCharge) {
        this.miscCharge = miscCharge;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Double getMaterialTotal() {
        return materialTotal;
    }

    public void setMaterialTotal(Double materialTotal) {
        this.materialTotal = materialTotal;
    }

    public Double getDiscountPct1() {
        return discountPct1;
    }

    public void setDiscountPct1(Double discountPct1) {
        this.discountPct1 = discountPct1;
    }

    public Double getDiscountPct2() {
        return discountPct2;
    }

    public void setDiscountPct2(Double discountPct2) {
        this.discountPct2 = discountPct2;
    }

    public Double getDiscountPct3() {
        return discountPct3;
    }

    public void setDiscountPct3(Double discountPct3) {
        this.discountPct3 = discountPct3;
    }

    public Double getOrderDeposit() {
        return orderDeposit;
    }

    public void setOrderDeposit(Double orderDeposit) {
        this.orderDeposit = orderDeposit;
    }

    public String getComment2() {
        return comment2;
    }

    public void setComment2(String comment2) {
        this.comment2 = comment2;
    }

    public String getComment1() {
        return comment1;
    }

    public void setComment1(String comment1) {
        this.comment1 = comment1;
    }

    public String getComment3() {
        return comment3;
    }

    public void setComment3(String comment3) {
        this.comment3 = comment3;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Stores the given value as is, and a null here replaces the empty-string default.
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }
}
