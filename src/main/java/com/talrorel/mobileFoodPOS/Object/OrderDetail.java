/*
 * Holds one order line's state on top of the product data it inherits from ProductDetail: customer
 * and ship-to identifiers, pricing, quantities, promotion and return details, and sync
 * bookkeeping. It does no arithmetic. Apart from the constructors, each method reads or writes
 * exactly one field, so any link between values such as price, line price and discount is kept by
 * callers. Both constructors reset the order-line fields to the same defaults: empty strings,
 * zeros, "N" for the flag-like strings, and null for the promotion, error message and
 * serial-number list. The constructor that takes a ProductDetail builds a new line from a product.
 * It keeps the product's docid in prodDocid and blanks the line's own docid.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

public class OrderDetail extends ProductDetail {
    /**
     * Identifier and text fields start as empty strings rather than null, and both constructors
     * keep that default, so a new line never returns null from these getters until a caller sets
     * null.
     */
    private String userId = "";
    private String customer = "";
    private String shipto = "";
    private String customerItemNo = "";
    private String webid = "";

    private String priceSource = "";
    private String priceCode = "";

    /**
     * Money and quantity fields are boxed Double. A setter accepts null and the getter then
     * returns null, so unboxing such a value in arithmetic would throw NullPointerException.
     */
    private Double price = 0d;
    private Double linePrice = 0d;
    private Double lineDiscount = 0d;

    private Double cost = 0d;
    private Double availability = 0d;
    private Double quantity = 0d;
    private String lineNo = "";

    /**
     * The docid of the product this line was built from. Only the ProductDetail constructor and
     * setProdDocid assign it; the no-argument constructor leaves the empty initializer value.
     */
    private String prodDocid = "";
    private Double shipQuantity = 0d;
    private Double boQuantity = 0d;



    /**
     * Defaults to null and stays null until setProductPromos is called, so readers must null-check
     * before using the promotion.
     */
    private ProductPromo productPromos = null;
    /**
     * String flag with default "N", restored by both constructors; allowReturn follows the same
     * convention.
     */
    private String promoItem = "N";
    private String xRefDocId = "";
    private String promoType = "";
    private String promoCode = "";

    private Double overridePrice = 0d;
    /**
     * A boxed Boolean, so setOverridePriceFlag(null) is accepted and a later unboxing would throw.
     */
    private Boolean overridePriceFlag = false;

    private String allowReturn = "N";
    private Double unitPrice = 0d;
    private Double capturedWeight = 0d;
    private Double capturedQty = 0d;
    private String cartId = "";
    private String timeStamp = "";
    private String syncStatus = "";
    private String pickup = "";

    private String s2kRefernceId = "";

    private String syncId = "";

    private String generalComments = "";
    private String internalComments = "";

    /**
     * Null, not an empty list, until a list is supplied; see the accessor for how the reference is
     * shared.
     */
    private ArrayList<String> detailLineSerialNoList = null;

    private String statusDescription = "";
    private String inStock = "";
    /**
     * Null until an error is recorded through setErrorMessage.
     */
    private ErrorMessage errorMessage = null;
    private boolean needSyncPrice = false;

    /**
     * returnKey and returnQtyLimit are not reassigned in either constructor; they rely only on
     * these initializers, "" and 0.
     */
    private String returnKey = "";
    private Double returnQtyLimit = 0d;
    /**
     * Backs both the credit-reason and return-reason accessor pairs, so writing through either
     * pair changes what the other returns.
     */
    private String creditReasonCode = "";
    private String orderNo = "";
    private String backOrdNo = "";

    /**
     * Unlike the boxed numeric fields above, the two doubles here are primitives: they default to
     * 0 and can never be null.
     */
    private String forWeightItemUOM = "";
    private double forWeightItemConv = 0;
    private double forWeightItemPrice = 0;

    public OrderDetail() {
        // Must come first, as Java requires. All assignments after it repeat the field
        // initializers, so a changed default has to be edited in the initializer and in both
        // constructors to stay consistent.
        super();
        userId="";
        customer="";
        shipto="";
        customerItemNo = "";
        priceSource = "";
        priceCode = "";
        price = 0d;
        linePrice = 0d;
        lineDiscount = 0d;
        cost = 0d;
        overridePrice = 0d;
        overridePriceFlag = false;
        allowReturn = "N";
        shipQuantity = 0d;
        boQuantity = 0d;
        unitPrice = 0d;
        capturedWeight = 0d;
        capturedQty = 0d;
        pickup = "";
        promoItem = "N";
        xRefDocId = "";
        promoType = "";
        promoCode = "";
        productPromos = null;
        lineNo = "";

        generalComments = "";
        internalComments = "";
        detailLineSerialNoList = null;

        availability = 0d;
        quantity = 0d;
        webid = "";
        statusDescription = "";
        inStock = "";
        errorMessage = null;
        cartId = "";
        timeStamp = "";
        syncStatus = "";
        syncId = "";
        s2kRefernceId = "";
        needSyncPrice = false;

        creditReasonCode = "";
        orderNo = "";
        backOrdNo = "";

        forWeightItemConv = 0;
        forWeightItemPrice = 0;
        forWeightItemUOM = "";

    }

    //////////////////////////////copy constructor////////////////////////////////
    public OrderDetail(ProductDetail productDetail){
        // Lets ProductDetail populate the inherited product fields from the argument before this
        // class overwrites anything.
        super(productDetail);
        // Reads the docid from the source product, not from this object, so the product's id
        // survives the blanking on the next line.
        prodDocid = productDetail.getDocid();
        // Clears whatever docid the superclass constructor left on this line, so the new line has
        // no id of its own until one is assigned, while prodDocid still points back to the
        // product.
        setDocid("");
        userId="";
        customer="";
        shipto="";
        customerItemNo = "";
        priceSource = "";
        priceCode = "";
        price = 0d;
        linePrice = 0d;
        lineDiscount = 0d;
        cost = 0d;
        overridePrice = 0d;
        overridePriceFlag = false;
        allowReturn = "N";
        shipQuantity = 0d;
        boQuantity = 0d;
        unitPrice = 0d;
        capturedWeight = 0d;
        capturedQty = 0d;
        pickup = "";
        promoItem = "N";
        xRefDocId = "";
        promoType = "";
        promoCode = "";
        productPromos = null;
        // The remaining assignments mirror the no-argument constructor exactly, so both routes
        // produce identical order-line defaults.
        lineNo = "";

        generalComments = "";
        internalComments = "";
        detailLineSerialNoList = null;

        availability = 0d;
        quantity = 0d;
        webid = "";
        statusDescription = "";
        inStock = "";
        errorMessage = null;
        cartId = "";
        timeStamp = "";
        syncStatus = "";
        syncId = "";
        s2kRefernceId = "";
        needSyncPrice = false;

        creditReasonCode = "";
        orderNo = "";
        backOrdNo = "";

        forWeightItemConv = 0;
        forWeightItemPrice = 0;
        forWeightItemUOM = "";

    }
    ///////////////////////end of copy constructor
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getCustomerItemNo() {
        return customerItemNo;
    }

    public void setCustomerItemNo(String customerItemNo) {
        this.customerItemNo = customerItemNo;
    }

    public String getWebid() {
        return webid;
    }

    public void setWebid(String webid) {
        this.webid = webid;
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
     * Returns the stored value as is; it is not derived from unitPrice, overridePrice or
     * linePrice.
     */
    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getLinePrice() {
        return linePrice;
    }

    /**
     * Stored independently of price, quantity and lineDiscount; no recalculation happens here.
     */
    public void setLinePrice(Double linePrice) {
        this.linePrice = linePrice;
    }

    public Double getLineDiscount() {
        return lineDiscount;
    }

    public void setLineDiscount(Double lineDiscount) {
        this.lineDiscount = lineDiscount;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public Double getAvailability() {
        return availability;
    }

    public void setAvailability(Double availability) {
        this.availability = availability;
    }

    public Double getQuantity() {
        return quantity;
    }

    /**
     * Setting quantity does not touch shipQuantity, boQuantity or capturedQty; callers update
     * those separately.
     */
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public String getLineNo() {
        return lineNo;
    }

    public void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }

    public String getProdDocid() {
        return prodDocid;
    }

    public void setProdDocid(String prodDocid) {
        this.prodDocid = prodDocid;
    }

    public Double getShipQuantity() {
        return shipQuantity;
    }

    public void setShipQuantity(Double shipQuantity) {
        this.shipQuantity = shipQuantity;
    }

    public Double getBoQuantity() {
        return boQuantity;
    }

    public void setBoQuantity(Double boQuantity) {
        this.boQuantity = boQuantity;
    }

    /**
     * Returns the shared ProductPromo reference, or null when no promotion was attached.
     */
    public ProductPromo getProductPromos() {
        return productPromos;
    }

    public void setProductPromos(ProductPromo productPromos) {
        this.productPromos = productPromos;
    }

    public String getPromoItem() {
        return promoItem;
    }

    public void setPromoItem(String promoItem) {
        this.promoItem = promoItem;
    }

    public String getxRefDocId() {
        return xRefDocId;
    }

    public void setxRefDocId(String xRefDocId) {
        this.xRefDocId = xRefDocId;
    }

    public String getPromoType() {
        return promoType;
    }

    public void setPromoType(String promoType) {
        this.promoType = promoType;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public Double getOverridePrice() {
        return overridePrice;
    }

    /**
     * Stores the amount only; overridePriceFlag is a separate field and is not set here.
     */
    public void setOverridePrice(Double overridePrice) {
        this.overridePrice = overridePrice;
    }

    public Boolean getOverridePriceFlag() {
        return overridePriceFlag;
    }

    public void setOverridePriceFlag(Boolean overridePriceFlag) {
        this.overridePriceFlag = overridePriceFlag;
    }

    public String getAllowReturn() {
        return allowReturn;
    }

    public void setAllowReturn(String allowReturn) {
        this.allowReturn = allowReturn;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Double getCapturedWeight() {
        return capturedWeight;
    }

    public void setCapturedWeight(Double capturedWeight) {
        this.capturedWeight = capturedWeight;
    }

    public Double getCapturedQty() {
        return capturedQty;
    }

    public void setCapturedQty(Double capturedQty) {
        this.capturedQty = capturedQty;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getS2kRefernceId() {
        return s2kRefernceId;
    }

    public void setS2kRefernceId(String s2kRefernceId) {
        this.s2kRefernceId = s2kRefernceId;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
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

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * line. The result may be null.
     */
    public ArrayList<String> getDetailLineSerialNoList() {
        return detailLineSerialNoList;
    }

    /**
     * Keeps the caller's list reference; later changes the caller makes to that list affect this
     * line too.
     */
    public void setDetailLineSerialNoList(ArrayList<String> detailLineSerialNoList) {
        this.detailLineSerialNoList = detailLineSerialNoList;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getInStock() {
        return inStock;
    }

    public void setInStock(String inStock) {
        this.inStock = inStock;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Primitive boolean, so it is always false or true, with false as the starting value.
     */
    public boolean isNeedSyncPrice() {
        return needSyncPrice;
    }

    public void setNeedSyncPrice(boolean needSyncPrice) {
        this.needSyncPrice = needSyncPrice;
    }

    public String getReturnKey() {
        return returnKey;
    }

    public void setReturnKey(String returnKey) {
        this.returnKey = returnKey;
    }

    /**
     * Returns 0 on a fresh line, since neither constructor sets this field.
     */
    public Double getReturnQtyLimit() {
        return returnQtyLimit;
    }

    public void setReturnQtyLimit(Double returnQtyLimit) {
        this.returnQtyLimit = returnQtyLimit;
    }

    /**
     * Alias of getCreditReasonCode; both read creditReasonCode.
     */
    public String getReturnReasonCode() {
        return creditReasonCode;
    }

    /**
     * Alias of setCreditReasonCode; it writes the same field under a different parameter name.
     */
    public void setReturnReasonCode(String reasonCode) {
        this.creditReasonCode = reasonCode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getBackOrdNo() {
        return backOrdNo;
    }

    public void setBackOrdNo(String backOrdNo) {
        this.backOrdNo = backOrdNo;
    }

    /**
     * Returns the same field as getReturnReasonCode.
     */
    public String getCreditReasonCode() {
        return creditReasonCode;
    }

    public void setCreditReasonCode(String creditReasonCode) {
        this.creditReasonCode = creditReasonCode;
    }

    public String getForWeightItemUOM() {
        return forWeightItemUOM;
    }

    public void setForWeightItemUOM(String forWeightItemUOM) {
        this.forWeightItemUOM = forWeightItemUOM;
    }

    /**
     * Returns 0 until set, because the field is a primitive double reset to 0 by both
     * constructors.
     */
    public double getForWeightItemConv() {
        return forWeightItemConv;
    }

    public void setForWeightItemConv(double forWeightItemConv) {
        this.forWeightItemConv = forWeightItemConv;
    }

    /**
     * Kept apart from price and unitPrice; nothing in this class converts between them.
     */
    public double getForWeightItemPrice() {
        return forWeightItemPrice;
    }

    public void setForWeightItemPrice(double forWeightItemPrice) {
        this.forWeightItemPrice = forWeightItemPrice;
    }
}
