/*
 * Mutable holder for one line of a shopping cart. It stores who and where the line belongs to
 * (user, cart, company, location, store, customer, ship-to, order and reference ids), the item's
 * descriptions and image references, quantities kept as text, and pricing held as boxed and
 * primitive numbers. It has no logic: getters return fields as stored, and setters replace them
 * without any checks or derived updates. In particular, changing one price or quantity field never
 * recalculates another, so callers must keep related fields consistent themselves.
 */
package com.talrorel.mobileFoodPOS.Object;

public class ShoppingCartDetail {

    private String status = "";
    private String userId = "";
    private String cartId = "";
    private String company = "";
    private String location = "";
    private String storeCode = "";
    private String customer = "";
    private String shipto = "";
    private String s2kOrderNo = "";
    private String s2kReferenceId = "";
    private String itemNumber = "";
    private String desc1 = "";
    private String desc2 = "";
    private String desc3 = "";
    private String smallImage = "";
    private String largeImage = "";
    private String uom = "";
    /**
     * Unlike shipQuantity and boQuantity, which start as "0", this starts empty. Parsing the
     * defaults, Double.parseDouble("0") gives 0.0, but Double.parseDouble("") throws
     * NumberFormatException, so a line whose order quantity was never set fails where the other
     * two do not.
     */
    private String orderQuantity = "";
    private String shipQuantity = "0";
    private String boQuantity = "0";
    /**
     * Set independently of unitPrice, overridePrice and discount; nothing here derives one from
     * another.
     */
    private Double price = (double) 0;
    private Double unitPrice = (double) 0;
    private Double unitCost = (double) 0;
    /**
     * A boxed Boolean, so setOverridePriceFlag(null) is accepted, and a later if on
     * getOverridePriceFlag() throws NullPointerException when it unboxes. Setting the flag does
     * not change price or overridePrice.
     */
    private Boolean overridePriceFlag = false;
    /**
     * Kept apart from price. No method here chooses which of the two applies.
     */
    private Double overridePrice = (double) 0;
    private String taxable = "";
    private String creditReasonCode = "";
    private String generalComments = "";
    private String internalComments = "";
    private String docid = "";
    /**
     * Boxed Integer starting at 0. It can be set to null, unlike the primitive fields below.
     */
    private Integer lineNo = 0;
    private Double discount = (double) 0;
    private String priceCode = "";
    private String priceSource = "";
    private String syncId = "";
    /**
     * Boxed, so it may be null, while forWeightItemConv and forWeightItemPrice are primitive
     * doubles that always hold a number.
     */
    private Double stdWeight = (double) 0;
    private String stdUom = "";
    private String forWeightItemUOM = "";
    /**
     * A primitive double: passing a null Double to its setter throws at the caller's unboxing,
     * before the setter runs.
     */
    private double forWeightItemConv = 0;
    private double forWeightItemPrice = 0;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getShipto() {
        return shipto;
    }

    public void setShipto(String shipto) {
        this.shipto = shipto;
    }

    public String getS2kOrderNo() {
        return s2kOrderNo;
    }

    public void setS2kOrderNo(String s2kOrderNo) {
        this.s2kOrderNo = s2kOrderNo;
    }

    public String getS2kReferenceId() {
        return s2kReferenceId;
    }

    public void setS2kReferenceId(String s2kReferenceId) {
        this.s2kReferenceId = s2kReferenceId;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public String getDesc3() {
        return desc3;
    }

    public void setDesc3(String desc3) {
        this.desc3 = desc3;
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

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getOrderQuantity() {
        return orderQuantity;
    }

    public void setOrderQuantity(String orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

    public String getShipQuantity() {
        return shipQuantity;
    }

    public void setShipQuantity(String shipQuantity) {
        this.shipQuantity = shipQuantity;
    }

    public String getBoQuantity() {
        return boQuantity;
    }

    public void setBoQuantity(String boQuantity) {
        this.boQuantity = boQuantity;
    }

    /**
     * May return null if a caller stored null, so check it before doing arithmetic.
     */
    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Double getUnitCost() {
        return unitCost;
    }

    public void setUnitCost(Double unitCost) {
        this.unitCost = unitCost;
    }

    public Boolean getOverridePriceFlag() {
        return overridePriceFlag;
    }

    public void setOverridePriceFlag(Boolean overridePriceFlag) {
        this.overridePriceFlag = overridePriceFlag;
    }

    public Double getOverridePrice() {
        return overridePrice;
    }

    public void setOverridePrice(Double overridePrice) {
        this.overridePrice = overridePrice;
    }

    public String getTaxable() {
        return taxable;
    }

    public void setTaxable(String taxable) {
        this.taxable = taxable;
    }

    public String getCreditReasonCode() {
        return creditReasonCode;
    }

    public void setCreditReasonCode(String creditReasonCode) {
        this.creditReasonCode = creditReasonCode;
    }

    public String getGeneralComments() {
        return generalComments;
    }

    public void setGeneralComments(String generalComments) {
        this.generalComments = generalComments;
    }

    public String getInternalComments() {
        return internalComments;
    }

    public void setInternalComments(String internalComments) {
        this.internalComments = internalComments;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public Integer getLineNo() {
        return lineNo;
    }

    /**
     * Accepts null, which replaces the 0 default, so later arithmetic or comparison on getLineNo()
     * must handle null.
     */
    public void setLineNo(Integer lineNo) {
        this.lineNo = lineNo;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    /**
     * Returns price as stored, with no override or discount applied.
     */
    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getPriceSource() {
        return priceSource;
    }

    public void setPriceSource(String priceSource) {
        this.priceSource = priceSource;
    }

    public Double getStdWeight() {
        return stdWeight;
    }

    public void setStdWeight(Double stdWeight) {
        this.stdWeight = stdWeight;
    }

    public String getStdUom() {
        return stdUom;
    }

    public void setStdUom(String stdUom) {
        this.stdUom = stdUom;
    }

    public String getForWeightItemUOM() {
        return forWeightItemUOM;
    }

    public void setForWeightItemUOM(String forWeightItemUOM) {
        this.forWeightItemUOM = forWeightItemUOM;
    }

    public double getForWeightItemConv() {
        return forWeightItemConv;
    }

    /**
     * A value of 0, the default, gives zero if a caller multiplies by it and infinity or NaN if a
     * caller divides by it, so check it before using it as a conversion factor.
     */
    public void setForWeightItemConv(double forWeightItemConv) {
        this.forWeightItemConv = forWeightItemConv;
    }

    public double getForWeightItemPrice() {
        return forWeightItemPrice;
    }

    public void setForWeightItemPrice(double forWeightItemPrice) {
        this.forWeightItemPrice = forWeightItemPrice;
    }
}
