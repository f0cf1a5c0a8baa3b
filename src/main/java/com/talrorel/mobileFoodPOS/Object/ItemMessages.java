package com.talrorel.mobileFoodPOS.Object;

/**
 * One item message from the product sync ("productMessages"), stored in the ItemMessage table.
 * seq and expDate are kept as text; the table's column affinity turns them into numbers.
 */
public class ItemMessages {

    private String company = "";
    private String location = "";
    private String item = "";
    private String seq = "";
    private String message = "";
    private String expDate = "";

    public String getCompany() {
        return company;
    }

    public String getLocation() {
        return location;
    }

    public String getItem() {
        return item;
    }

    public String getSeq() {
        return seq;
    }

    public String getMessage() {
        return message;
    }

    public String getExpDate() {
        return expDate;
    }
}
