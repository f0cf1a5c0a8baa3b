/*
 * Holds one cart header as mutable values, mostly text, each with a getter and a setter, except
 * totalLines, which has only a getter. The values form groups: the cart's identity (userId,
 * cartId, company, location, storeCode, customer, shipto), the server's reference and order
 * number, a ship-to name, address and phone, charges and discount, the shipping method and
 * position, and order references and notes. Freight, handling and misc charges are held as text,
 * while discountPct is a number. No setter checks its argument, so null can replace any "" default
 * and make a read return null.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * The header of the cart being built for an account (ShoppingCartHeader table), sent with
 * SyncOrderHeader and read back from "headerList". Every text value starts as "", so an empty header
 * is safe to read and to store.
 */
public class ShoppingCartHeader {

    private String status = "";
    private String userId = "";
    /**
     * cartId and s2kReferenceId are separate values, and neither is filled from the other here.
     */
    private String cartId = "";
    private String company = "";
    private String location = "";
    private String storeCode = "";
    private String customer = "";
    /**
     * shipto is a single value kept apart from the shipto-prefixed name and address values below;
     * changing one never changes the others.
     */
    private String shipto = "";
    /**
     * The server's reference for the cart; "" until SyncOrderHeader returns one.
     */
    private String s2kReferenceId = "";
    /**
     * s2kOrderNo also starts as "" and changes only through its setter.
     */
    private String s2kOrderNo = "";
    private String shiptoName = "";
    private String shiptoAddress1 = "";
    private String shiptoAddress2 = "";
    private String shiptoAddress3 = "";
    private String shiptoCity = "";
    private String shiptoState = "";
    private String shiptoZip = "";
    private String shiptoCountry = "";
    private String shiptoPhone = "";
    /**
     * shipAddressChanged is text, not boolean, so its flag value is stored exactly as given.
     */
    private String shipAddressChanged = "";
    /**
     * appVersion and appOS stay "" unless their setters are called; nothing here fills them in.
     */
    private String appVersion = "";
    private String appOS = "";
    /**
     * The cart discount as a fraction: 0.05 is 5%.
     */
    private double discountPct = 0;
    /**
     * chargeFreight and chargeHandling are flags held apart from the amounts, so setting
     * freightAmt or handlingAmt doesn't set them.
     */
    private String chargeFreight = "";
    private String chargeHandling = "";
    /**
     * Freight and handling amounts are text, e.g. "7.5".
     */
    private String freightAmt = "";
    /**
     * handlingAmt and miscCharges start as "", like freightAmt. Double.parseDouble("") throws
     * NumberFormatException, so arithmetic on these values must handle "" first.
     */
    private String handlingAmt = "";
    private String miscCharges = "";
    /**
     * shipVia holds text only; a ShipVia's charge amounts are not kept with it here.
     */
    private String shipVia = "";
    /**
     * Latitude and longitude are text, so no range check applies, and both start as "".
     */
    private String latitude = "";
    private String longitude = "";
    private String terms = "";
    private String poNumber = "";
    private String contactEmail = "";
    /**
     * The requested ship date is text, and this class fixes no date format.
     */
    private String requestedShipDate = "";
    private String specialNote = "";
    /**
     * The three comment values are independent of each other and of specialNote.
     */
    private String comment = "";
    private String comment2 = "";
    private String comment3 = "";
    /**
     * Number of lines in the cart; only the server fills it in (open carts).
     */
    private int totalLines = 0;

    public String getStatus() {
        return status;
    }

    /**
     * Stores the status text as given; nothing here checks it against a set of values.
     */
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

    public String getS2kReferenceId() {
        return s2kReferenceId;
    }

    /**
     * Setting "" returns the header to the state the field describes as having no reference from
     * SyncOrderHeader yet.
     */
    public void setS2kReferenceId(String s2kReferenceId) {
        this.s2kReferenceId = s2kReferenceId;
    }

    public String getS2kOrderNo() {
        return s2kOrderNo;
    }

    public void setS2kOrderNo(String s2kOrderNo) {
        this.s2kOrderNo = s2kOrderNo;
    }

    public String getShiptoName() {
        return shiptoName;
    }

    public void setShiptoName(String shiptoName) {
        this.shiptoName = shiptoName;
    }

    public String getShiptoAddress1() {
        return shiptoAddress1;
    }

    public void setShiptoAddress1(String shiptoAddress1) {
        this.shiptoAddress1 = shiptoAddress1;
    }

    public String getShiptoAddress2() {
        return shiptoAddress2;
    }

    public void setShiptoAddress2(String shiptoAddress2) {
        this.shiptoAddress2 = shiptoAddress2;
    }

    public String getShiptoAddress3() {
        return shiptoAddress3;
    }

    public void setShiptoAddress3(String shiptoAddress3) {
        this.shiptoAddress3 = shiptoAddress3;
    }

    public String getShiptoCity() {
        return shiptoCity;
    }

    public void setShiptoCity(String shiptoCity) {
        this.shiptoCity = shiptoCity;
    }

    public String getShiptoState() {
        return shiptoState;
    }

    public void setShiptoState(String shiptoState) {
        this.shiptoState = shiptoState;
    }

    public String getShiptoZip() {
        return shiptoZip;
    }

    public void setShiptoZip(String shiptoZip) {
        this.shiptoZip = shiptoZip;
    }

    public String getShiptoCountry() {
        return shiptoCountry;
    }

    public void setShiptoCountry(String shiptoCountry) {
        this.shiptoCountry = shiptoCountry;
    }

    public String getShiptoPhone() {
        return shiptoPhone;
    }

    public void setShiptoPhone(String shiptoPhone) {
        this.shiptoPhone = shiptoPhone;
    }

    public String getShipAddressChanged() {
        return shipAddressChanged;
    }

    /**
     * Accepts any text, so the flag and the shipto-prefixed address values can disagree; nothing
     * here keeps them in step.
     */
    public void setShipAddressChanged(String shipAddressChanged) {
        this.shipAddressChanged = shipAddressChanged;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppOS() {
        return appOS;
    }

    public void setAppOS(String appOS) {
        this.appOS = appOS;
    }

    public double getDiscountPct() {
        return discountPct;
    }

    /**
     * Takes the fraction, so a 12.5% discount is passed as 0.125. Passing 12.5 would store a 1250%
     * discount.
     */
    public void setDiscountPct(double discountPct) {
        this.discountPct = discountPct;
    }

    public String getChargeFreight() {
        return chargeFreight;
    }

    public void setChargeFreight(String chargeFreight) {
        this.chargeFreight = chargeFreight;
    }

    public String getChargeHandling() {
        return chargeHandling;
    }

    public void setChargeHandling(String chargeHandling) {
        this.chargeHandling = chargeHandling;
    }

    public String getFreightAmt() {
        return freightAmt;
    }

    /**
     * Stores the text as given, for example "7.5"; no number formatting or rounding happens here.
     */
    public void setFreightAmt(String freightAmt) {
        this.freightAmt = freightAmt;
    }

    public String getHandlingAmt() {
        return handlingAmt;
    }

    public void setHandlingAmt(String handlingAmt) {
        this.handlingAmt = handlingAmt;
    }

    public String getMiscCharges() {
        return miscCharges;
    }

    public void setMiscCharges(String miscCharges) {
        this.miscCharges = miscCharges;
    }

    public String getShipVia() {
        return shipVia;
    }

    /**
     * Replaces only the method text; freightAmt and handlingAmt keep their values.
     */
    public void setShipVia(String shipVia) {
        this.shipVia = shipVia;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getRequestedShipDate() {
        return requestedShipDate;
    }

    public void setRequestedShipDate(String requestedShipDate) {
        this.requestedShipDate = requestedShipDate;
    }

    public String getSpecialNote() {
        return specialNote;
    }

    public void setSpecialNote(String specialNote) {
        this.specialNote = specialNote;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment2() {
        return comment2;
    }

    public void setComment2(String comment2) {
        this.comment2 = comment2;
    }

    public String getComment3() {
        return comment3;
    }

    public void setComment3(String comment3) {
        this.comment3 = comment3;
    }

    /**
     * Stays 0 for any header built through this class's own methods, since totalLines has no
     * setter.
     */
    public int getTotalLines() {
        return totalLines;
    }
}
