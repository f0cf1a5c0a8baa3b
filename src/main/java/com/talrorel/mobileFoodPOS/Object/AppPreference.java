/*
 * Holds app-wide settings as a mutable bean. Each private field starts at a built-in default and
 * has one getter and one setter that read or replace it with no checks or conversion. The fields
 * cover number precision, item image settings, print and signature switches, and a long run of
 * feature switches and limits. Some fields use wrapper types (Boolean, Integer) and some use
 * primitives, and a few getters or setters cross that line, so boxing and unboxing decide what
 * happens with null. Calls may come in any order, and the last setter call wins.
 */
package com.talrorel.mobileFoodPOS.Object;

public class AppPreference {

    /**
     * These wrapper Boolean fields start false, but a setter passed null stores null, and a caller
     * that then writes if (getCollectARPayments()) gets a NullPointerException on unboxing.
     */
    private Boolean collectARPayments = false;
    private Boolean collectOrderPayments = false;
    private Boolean displayBackorder = false;
    /**
     * The three decimal settings each default to 2 and are returned exactly as set; no setter
     * limits the range, so 0, a negative number or null is stored as passed.
     */
    private Integer costDecimal = 2;
    private Integer priceDecimal = 2;
    private Integer qtyDecimal = 2;


    /**
     * The image settings are a flag plus a base URL and two suffix strings, defaulting to false
     * and empty; this class keeps them as separate values and never joins them into one address.
     */
    private Boolean allowItemImageLoad = false;
    private String imageURL = "";
    private String smallImageSuffix = "";
    private String largeImageSuffix = "";


    /**
     * The print and signature switches all default to false and are set independently of each
     * other.
     */
    private Boolean allowPrint= false;
    private Boolean orderEntrySignature = false;
    private Boolean arPaymentSignature = false;

    /**
     * Defaults to the dollar sign; any string, including empty or null, replaces it unchanged.
     */
    private String currency = "$";
    /**
     * This is the only wrapper Boolean here that defaults to true; allowOrderGuide further down is
     * the only primitive switch that also starts true.
     */
    private Boolean multiStateTax = true;
    private Boolean allowShipViaChange = false;
    private Boolean forceSingleSync = false;
    private Boolean bluetoothPrint = false;
    private Boolean allowOffline = false;
    private Boolean allowMultipleUom = false;
    /**
     * Defaults to 30, and maxQtyLimit below to 999; both are plain stored numbers, and nothing in
     * this class enforces them.
     */
    private Integer daysKeepHistoryData = 30;
    private Boolean appDebug = false;
    private Integer maxQtyLimit = 999;
    /**
     * From here most switches are primitive booleans, so they default to false (allowOrderGuide to
     * true) and can never hold null.
     */
    private boolean ecommerceData = false;
    private boolean typeAheadSearch = false;
    private boolean customerMessages = false;
    private boolean allowInactiveItem = false;
    private boolean allowSuspendedItem = false;
    private boolean allowOrderGuide = true;
    private boolean filterDepartments = false;
    /**
     * Defaults to 0; this class gives zero no special meaning, so callers decide how it is read.
     */
    private Integer searchResultsLimit = 0;
    private boolean allowQuickReturns = false;

    private boolean hideComments = false;
    /**
     * Starts as an empty string rather than null, so a value that was never set reads as "".
     */
    private String  termsConditions  = "";

    public Boolean getCollectARPayments() {
        return collectARPayments;
    }

    public void setCollectARPayments(Boolean collectARPayments) {
        this.collectARPayments = collectARPayments;
    }

    public Boolean getCollectOrderPayments() {
        return collectOrderPayments;
    }

    public void setCollectOrderPayments(Boolean collectOrderPayments) {
        this.collectOrderPayments = collectOrderPayments;
    }

    public Boolean getDisplayBackorder() {
        return displayBackorder;
    }

    public void setDisplayBackorder(Boolean displayBackorder) {
        this.displayBackorder = displayBackorder;
    }

    public Integer getCostDecimal() {
        return costDecimal;
    }

    public void setCostDecimal(Integer costDecimal) {
        this.costDecimal = costDecimal;
    }

    public Integer getPriceDecimal() {
        return priceDecimal;
    }

    public void setPriceDecimal(Integer priceDecimal) {
        this.priceDecimal = priceDecimal;
    }

    public Integer getQtyDecimal() {
        return qtyDecimal;
    }

    public void setQtyDecimal(Integer qtyDecimal) {
        this.qtyDecimal = qtyDecimal;
    }

    public Boolean getAllowItemImageLoad() {
        return allowItemImageLoad;
    }

    public void setAllowItemImageLoad(Boolean allowItemImageLoad) {
        this.allowItemImageLoad = allowItemImageLoad;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getSmallImageSuffix() {
        return smallImageSuffix;
    }

    public void setSmallImageSuffix(String smallImageSuffix) {
        this.smallImageSuffix = smallImageSuffix;
    }

    public String getLargeImageSuffix() {
        return largeImageSuffix;
    }

    public void setLargeImageSuffix(String largeImageSuffix) {
        this.largeImageSuffix = largeImageSuffix;
    }

    public Boolean getAllowPrint() {
        return allowPrint;
    }

    public void setAllowPrint(Boolean allowPrint) {
        this.allowPrint = allowPrint;
    }

    public Boolean getOrderEntrySignature() {
        return orderEntrySignature;
    }

    public void setOrderEntrySignature(Boolean orderEntrySignature) {
        this.orderEntrySignature = orderEntrySignature;
    }

    public Boolean getArPaymentSignature() {
        return arPaymentSignature;
    }

    public void setArPaymentSignature(Boolean arPaymentSignature) {
        this.arPaymentSignature = arPaymentSignature;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Boolean getMultiStateTax() { return multiStateTax; }

    public void setMultiStateTax(Boolean multiStateTax) { this.multiStateTax = multiStateTax; }

    public Boolean getAllowShipViaChange() {
        return allowShipViaChange;
    }

    public void setAllowShipViaChange(Boolean allowShipViaChange) { this.allowShipViaChange = allowShipViaChange; }

    public Boolean getForceSingleSync() { return forceSingleSync; }

    public void setForceSingleSync(Boolean forceSingleSync) { this.forceSingleSync = forceSingleSync; }

    public Boolean getBluetoothPrint() {
        return bluetoothPrint;
    }

    public void setBluetoothPrint(Boolean bluetoothPrint) { this.bluetoothPrint = bluetoothPrint; }

    public Boolean getAllowOffline() { return allowOffline; }

    public void setAllowOffline(Boolean allowOffline) { this.allowOffline = allowOffline; }

    public Boolean getAllowMultipleUom() { return allowMultipleUom; }

    public void setAllowMultipleUom(Boolean allowMultipleUom) {
        this.allowMultipleUom = allowMultipleUom;
    }

    public Integer getDaysKeepHistoryData() { return daysKeepHistoryData; }

    public void setDaysKeepHistoryData(Integer daysKeepHistoryData) {
        this.daysKeepHistoryData = daysKeepHistoryData;
    }

    public Boolean getAppDebug() {
        return appDebug;
    }

    public void setAppDebug(Boolean appDebug) {
        this.appDebug = appDebug;
    }

    public Integer getMaxQtyLimit() {
        return maxQtyLimit;
    }

    public void setMaxQtyLimit(Integer maxQtyLimit) {
        this.maxQtyLimit = maxQtyLimit;
    }

    /**
     * These primitive fields use is-style getters, while allowOrderGuide, filterDepartments and
     * allowQuickReturns below use get-style getters that return Boolean.
     */
    public boolean isEcommerceData() {
        return ecommerceData;
    }

    public void setEcommerceData(boolean ecommerceData) {
        this.ecommerceData = ecommerceData;
    }

    public boolean isTypeAheadSearch() {
        return typeAheadSearch;
    }

    public void setTypeAheadSearch(boolean typeAheadSearch) {
        this.typeAheadSearch = typeAheadSearch;
    }

    public boolean isCustomerMessages() {
        return customerMessages;
    }

    public void setCustomerMessages(boolean customerMessages) {
        this.customerMessages = customerMessages;
    }

    public boolean isAllowInactiveItem() {
        return allowInactiveItem;
    }

    public void setAllowInactiveItem(boolean allowInactiveItem) {
        this.allowInactiveItem = allowInactiveItem;
    }

    public boolean isAllowSuspendedItem() {
        return allowSuspendedItem;
    }

    public void setAllowSuspendedItem(boolean allowSuspendedItem) {
        this.allowSuspendedItem = allowSuspendedItem;
    }

    public void setAllowOrderGuide(boolean allowOrderGuide) {
        this.allowOrderGuide = allowOrderGuide;
    }

    /**
     * The field is a primitive boolean, so this Boolean getter autoboxes it and never returns
     * null.
     */
    public Boolean getAllowOrderGuide() {
        return allowOrderGuide;
    }

    public void setFilterDepartments(boolean filterDepartments) {
        this.filterDepartments = filterDepartments;
    }

    /**
     * Autoboxes the primitive field, so the result is never null even though the return type is
     * Boolean.
     */
    public Boolean getFilterDepartments() {
        return filterDepartments;
    }

    public Integer getSearchResultsLimit() {
        return searchResultsLimit;
    }

    public void setSearchResultsLimit(Integer searchResultsLimit) {
        this.searchResultsLimit = searchResultsLimit;
    }

    /**
     * Autoboxes the primitive field, so it returns true or false and never null.
     */
    public Boolean getAllowQuickReturns() {
        return allowQuickReturns;
    }

    /**
     * The field is primitive while this setter takes Boolean: passing null throws a
     * NullPointerException when Java unboxes it, and the old value stays in place.
     */
    public void setAllowQuickReturns(Boolean allowQuickReturns) {
        this.allowQuickReturns = allowQuickReturns;
    }

    public String getTermsConditions() {
        return termsConditions;
    }

    public void setTermsConditions(String termsConditions) {
        this.termsConditions = termsConditions;
    }

    public boolean isHideComments() {
        return hideComments;
    }

    public void setHideComments(boolean hideComments) {
        this.hideComments = hideComments;
    }
}
