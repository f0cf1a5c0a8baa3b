package com.talrorel.mobileFoodPOS.Object;

/**
 * One invoice paid by a check in the AR payment history: invoice number, invoice date
 * (yyyyMMdd), the amount of the check applied to it and a reference.
 */
public class ARPaymentHistoryDetail {

    private String invoice = "";
    private String invDate = "";
    private String checkAmount = "";
    private String reference = "";

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getInvDate() {
        return invDate;
    }

    public void setInvDate(String invDate) {
        this.invDate = invDate;
    }

    public String getCheckAmount() {
        return checkAmount;
    }

    public void setCheckAmount(String checkAmount) {
        this.checkAmount = checkAmount;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
