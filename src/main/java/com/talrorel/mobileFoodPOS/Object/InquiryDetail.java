/*
 * Holds one inquiry line as plain mutable state: each of the seventeen fields has a getter and a
 * setter that read or replace it directly, with no checks and no value derived from another, so
 * extPrice, linePrice and the catch-weight values stay whatever the caller set. Text starts as ""
 * and amounts as 0.0, so a line filled field by field never yields null unless a setter is handed
 * null.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

/**
 * One line of an inquired order: the item, quantities shipped and back ordered, prices and
 * discount percent, the catch-weight price per pcUOM, its images and lots. A comment line carries
 * only its two description texts.
 */
public class InquiryDetail {

    private String itemNumber = "";
    private String description1 = "";
    private String description2 = "";
    private String uom = "";
    /**
     * Amounts and quantities are boxed Double, so a setter accepts null, and a caller that unboxes
     * the getter's result into a double then throws NullPointerException.
     */
    private Double qtyShip = 0.0;
    private Double qtyBo = 0.0;
    private Double price = 0.0;
    private Double linePrice = 0.0;
    private Double extPrice = 0.0;
    private Double discount = 0.0;
    private String pcUOM = "";
    private Double pricePcUOM = 0.0;
    private Double totalCatchWeight = 0.0;
    private String smallImage = "";
    private String largeImage = "";
    /**
     * Created per instance, so two lines share a lot list only if setLotList is given the same
     * list for both.
     */
    private ArrayList<InventoryLots> lotList = new ArrayList<InventoryLots>();
    private boolean comment = false;

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }

    public String getDescription1() {
        return description1;
    }

    public void setDescription1(String description1) {
        this.description1 = description1;
    }

    public String getDescription2() {
        return description2;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public Double getQtyShip() {
        return qtyShip;
    }

    public void setQtyShip(Double qtyShip) {
        this.qtyShip = qtyShip;
    }

    public Double getQtyBo() {
        return qtyBo;
    }

    public void setQtyBo(Double qtyBo) {
        this.qtyBo = qtyBo;
    }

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

    public Double getExtPrice() {
        return extPrice;
    }

    public void setExtPrice(Double extPrice) {
        this.extPrice = extPrice;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getPcUOM() {
        return pcUOM;
    }

    public void setPcUOM(String pcUOM) {
        this.pcUOM = pcUOM;
    }

    public Double getPricePcUOM() {
        return pricePcUOM;
    }

    public void setPricePcUOM(Double pricePcUOM) {
        this.pricePcUOM = pricePcUOM;
    }

    public Double getTotalCatchWeight() {
        return totalCatchWeight;
    }

    public void setTotalCatchWeight(Double totalCatchWeight) {
        this.totalCatchWeight = totalCatchWeight;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing lots through it changes
     * this line.
     */
    public ArrayList<InventoryLots> getLotList() {
        return lotList;
    }

    /**
     * Replaces the reference; passing null makes getLotList return null instead of an empty list.
     */
    public void setLotList(ArrayList<InventoryLots> lotList) {
        this.lotList = lotList;
    }

    public boolean isComment() {
        return comment;
    }

    /**
     * Only flips the flag and does not clear the other fields, which keep whatever values they
     * held.
     */
    public void setComment(boolean comment) {
        this.comment = comment;
    }
}
