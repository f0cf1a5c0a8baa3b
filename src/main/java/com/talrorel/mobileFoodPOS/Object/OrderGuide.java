package com.talrorel.mobileFoodPOS.Object;

/**
 * One item of an order guide ("orderguideItems"), stored in the OrderGuide table.
 */
public class OrderGuide {

    private String company = "";
    private String guide = "";
    private String item = "";
    private String seq = "";

    public String getCompany() {
        return company;
    }

    public String getGuide() {
        return guide;
    }

    public String getItem() {
        return item;
    }

    public String getSeq() {
        return seq;
    }
}
