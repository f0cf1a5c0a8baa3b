package com.talrorel.mobileFoodPOS.Object;

/**
 * The price the offline pricing found for an item, with the source and price code it came from.
 * The amounts start at 0, which the pricing reads as "no price found".
 */
public class ItemPrice {

    private Double price = 0.0;
    private Double linePrice = 0.0;
    private Double lineDiscount = 0.0;
    private Double unitPrice = 0.0;
    private String priceSource = "";
    private String priceCode = "";
    private int promoExpireDate = 0;

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getLinePrice() {
        return linePrice;
    }

    public void setLinePrice(Double linePrice) {
        this.linePrice = linePrice;
    }

    public Double getLineDiscount() {
        return lineDiscount;
    }

    public void setLineDiscount(Double lineDiscount) {
        this.lineDiscount = lineDiscount;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getPriceSource() {
        return priceSource;
    }

    public void setPriceSource(String priceSource) {
        this.priceSource = priceSource;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode;
    }

    /**
     * The last day (yyyyMMdd) of the promotion the price comes from.
     */
    public void setPromoExpireDate(int promoExpireDate) {
        this.promoExpireDate = promoExpireDate;
    }
}
