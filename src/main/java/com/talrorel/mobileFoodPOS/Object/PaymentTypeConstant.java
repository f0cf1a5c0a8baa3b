/*
 * Names the payment-type strings as public static final constants, so code compares against one
 * shared spelling instead of repeating literals.
 */
package com.talrorel.mobileFoodPOS.Object;

public class PaymentTypeConstant {

    public static final String OFFLINE="Offline";
    public static final String CASH="Cash";
    public static final String CHECK="Check";
    public static final String CREDIT_CARD="CCard";
    public static final String GIFT_CARD="GiftCard";
    public static final String DECLINED="";
    public static final String VOID="";

}
