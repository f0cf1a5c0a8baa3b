package com.talrorel.mobileFoodPOS.Object;

/**
 * One UPC of an item in a unit of measure, from the product sync ("productUPCList").
 */
public class ProductUPC {

    private String company = "";
    private String item = "";
    private String uom = "";
    private String upc = "";

    public String getCompany() {
        return company;
    }

    public String getItem() {
        return item;
    }

    public String getUom() {
        return uom;
    }

    public String getUpc() {
        return upc;
    }
}
