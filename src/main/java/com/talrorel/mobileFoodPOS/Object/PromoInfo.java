/*
 * Holds the details of one promotion entry: the buy quantity and unit that go with it, a trigger
 * number, a description and a validity string. It also holds the promo item with its description,
 * unit and quantities. All fields are private with plain accessors; strings start empty and
 * quantities start at 0.0, so no getter returns null unless a setter stored it.
 */
package com.talrorel.mobileFoodPOS.Object;

public class PromoInfo {


    /**
     * The buy side is kept as text while promoQty, availQty and unAvailQty are Double, so
     * buyQuantity must be parsed before it can be compared with them.
     */
    private String buyQuantity="";
    private String buyUOM="";
    private String triggerNo="";
    private String promotionDesc="";
    /**
     * A free string with no date parsing or check here, so any comparison against a date needs the
     * caller's own parsing.
     */
    private String validUpto="";
    private String promoItem="";
    private String itemDesc="";
    private String promoUOM="";
    private Double promoQty=0.0;
    /**
     * availQty and unAvailQty are stored independently; the class does not keep them summing to
     * promoQty.
     */
    private Double availQty=0.0;
    private Double unAvailQty=0.0;

    public String getBuyQuantity() {
        return buyQuantity;
    }

    public void setBuyQuantity(String buyQuantity) {
        this.buyQuantity = buyQuantity;
    }

    public String getBuyUOM() {
        return buyUOM;
    }

    public void setBuyUOM(String buyUOM) {
        this.buyUOM = buyUOM;
    }

    public String getTriggerNo() {
        return triggerNo;
    }

    public void setTriggerNo(String triggerNo) {
        this.triggerNo = triggerNo;
    }

    public String getPromotionDesc() {
        return promotionDesc;
    }

    public void setPromotionDesc(String promotionDesc) {
        this.promotionDesc = promotionDesc;
    }

    public String getValidUpto() {
        return validUpto;
    }

    public void setValidUpto(String validUpto) {
        this.validUpto = validUpto;
    }

    public String getPromoItem() {
        return promoItem;
    }

    public void setPromoItem(String promoItem) {
        this.promoItem = promoItem;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getPromoUOM() {
        return promoUOM;
    }

    public void setPromoUOM(String promoUOM) {
        this.promoUOM = promoUOM;
    }

    public Double getPromoQty() {
        return promoQty;
    }

    public void setPromoQty(Double promoQty) {
        this.promoQty = promoQty;
    }

    public Double getAvailQty() {
        return availQty;
    }

    public void setAvailQty(Double availQty) {
        this.availQty = availQty;
    }

    public Double getUnAvailQty() {
        return unAvailQty;
    }

    public void setUnAvailQty(Double unAvailQty) {
        this.unAvailQty = unAvailQty;
    }


}
