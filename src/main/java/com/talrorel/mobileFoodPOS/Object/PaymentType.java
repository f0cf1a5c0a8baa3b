package com.talrorel.mobileFoodPOS.Object;

/**
 * A card type the server accepts ("paymentTypes"): payType is the code sent and stored, payDesc
 * the text shown.
 */
public class PaymentType {

    private String payType = "";
    private String payDesc = "";

    public String getPayType() {
        return payType;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }
}
