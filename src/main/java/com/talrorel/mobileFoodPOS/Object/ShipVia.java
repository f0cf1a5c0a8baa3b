package com.talrorel.mobileFoodPOS.Object;

/**
 * A shipping method offered for the cart ("shipViaMethods") with its freight and handling
 * charges.
 */
public class ShipVia {

    private String code = "";
    private String desc = "";
    private double shippingCharges = 0;
    private double handlingCharges = 0;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public double getShippingCharges() {
        return shippingCharges;
    }

    public double getHandlingCharges() {
        return handlingCharges;
    }
}
