/*
 * Carries a header as mutable fields with no validation, formatting or cross-field logic; each
 * setter stores its argument as given and each getter returns it unchanged. Nearly every value,
 * amounts included, is text, so callers compute and format totals and this class only holds the
 * results. discountPct and deliveryShipment are the only primitives. orderSource and appVersion
 * have setters but no getters.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * A submitted order's header as the device keeps it (OrderHeader table) and sends it in SyncOrders:
 * account, ship-to and bill-to override addresses, comments, signature and totals. Every text value
 * starts as "", so a header can be stored before all of it is filled in.
 */
public class OrderHeader {

    /**
     * Storing null through any text setter replaces the "" default, so a caller that then calls
     * isEmpty or equals on the getter's result throws NullPointerException.
     */
    private String status = "";
    private String userId = "";
    private String cartId = "";
    /**
     * No rule here links company, customer and shipto; a header with customer set and company left
     * "" is accepted as is.
     */
    private String company = "";
    private String customer = "";
    private String shipto = "";
    private String location = "";
    private String storeCode = "";
    /**
     * When the order was submitted, as "EEEE, MMM d, yyyy hh:mm aaa".
     */
    private String orderDate = "";
    /**
     * The class never stamps this itself; it stays "" until a caller sets it.
     */
    private String syncTimeStamp = "";
    /**
     * orderType is free text; the class accepts any value and checks none against a list.
     */
    private String orderType = "";
    /**
     * Kept apart from status above; setting either one never changes the other.
     */
    private String orderStatus = "";
    private String orderSource = "";
    private String appVersion = "";
    /**
     * Order and invoice numbers are text here, while OrderInquiryHeader keeps orderNo and
     * invoiceNo as int, so moving a value between the two needs a parse or format by the caller.
     */
    private String s2kOrderNo = "";
    private String s2kReferenceId = "";
    private String invoiceNumber = "";
    private String poNumber = "";
    /**
     * Free text with no date format enforced, unlike orderDate, whose pattern is set only by its
     * comment.
     */
    private String requestedShipDate = "";
    /**
     * Ship-via and terms codes are kept as plain text with no lookup against known codes.
     */
    private String shipVia = "";
    private String terms = "";
    private String specialNote = "";
    /**
     * comments, comment1 and comment2 are three independent fields; nothing here splits comments
     * into the other two or joins them back.
     */
    private String comments = "";
    private String comment1 = "";
    private String comment2 = "";
    /**
     * The customer's signature as a Base64 image, or "" when none was taken.
     */
    private String signature = "";
    /**
     * Contact and tax values are stored exactly as given; no phone, email or format check happens
     * here.
     */
    private String contactName = "";
    private String contactPhone = "";
    private String contactEmail = "";
    private String taxId = "";
    /**
     * The card holder values sit apart from the bill-to override fields below, and nothing copies
     * one set into the other.
     */
    private String cardHolderName = "";
    private String cardHolderZip = "";
    private String cardHolderAddr = "";
    /**
     * The shipto address fields and ovrrideShipTo are set independently; the class does not fill
     * or clear the address when ovrrideShipTo changes.
     */
    private String shiptoName = "";
    private String shiptoAddress1 = "";
    private String shiptoAddress2 = "";
    private String shiptoAddress3 = "";
    private String shiptoCity = "";
    private String shiptoState = "";
    private String shiptoZip = "";
    private String shiptoCountry = "";
    private String ovrrideShipTo = "";
    /**
     * The oBillTo fields form a second, separate address block; leaving all of them at "" is a
     * valid state for the class.
     */
    private String oBillToName = "";
    private String oBillToAddr1 = "";
    private String oBillToAddr2 = "";
    private String oBillToAddr3 = "";
    private String oBillToCity = "";
    private String oBillToState = "";
    private String oBillToZipcode = "";
    private String oBillToCountry = "";
    private String oBillToPhone = "";
    private String oBillToEmail = "";
    /**
     * Coordinates are text, so callers must parse them before any distance math, and an unset one
     * reads as "" rather than 0.
     */
    private String oBillToLatitude = "";
    private String oBillToLongitude = "";
    /**
     * The amounts are formatted text, e.g. "12.50".
     */
    private String subTotal = "";
    /**
     * discount is formatted text while discountPct is a fraction, and neither is derived from the
     * other: a caller that changes the percentage from 0.05 to 0.10 must also update this amount,
     * or the two will disagree.
     */
    private String discount = "";
    private String miscCharges = "";
    private String freight = "";
    private String handCharges = "";
    private String tax = "";
    /**
     * Stored as given; the class never adds up subTotal, discount, miscCharges, freight,
     * handCharges and tax, so after a change to any of them the caller must recompute and set this
     * too.
     */
    private String orderTotal = "";
    private String totalUnit = "";
    /**
     * The order discount as a fraction: 0.05 is 5%.
     */
    private double discountPct = 0;
    /**
     * Starts false; nothing in the class sets it from shipVia or any other field.
     */
    private boolean deliveryShipment = false;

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

    /**
     * The text starts with the weekday name, so sorting headers by this string does not put them
     * in time order; parse it with the same pattern before comparing.
     */
    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getSyncTimeStamp() {
        return syncTimeStamp;
    }

    public void setSyncTimeStamp(String syncTimeStamp) {
        this.syncTimeStamp = syncTimeStamp;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Set-only: there is no matching getter, so the value cannot be read back through this class;
     * the same holds for appVersion below.
     */
    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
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

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    public String getRequestedShipDate() {
        return requestedShipDate;
    }

    public void setRequestedShipDate(String requestedShipDate) {
        this.requestedShipDate = requestedShipDate;
    }

    public String getShipVia() {
        return shipVia;
    }

    public void setShipVia(String shipVia) {
        this.shipVia = shipVia;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getSpecialNote() {
        return specialNote;
    }

    public void setSpecialNote(String specialNote) {
        this.specialNote = specialNote;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComment1() {
        return comment1;
    }

    public void setComment1(String comment1) {
        this.comment1 = comment1;
    }

    public String getComment2() {
        return comment2;
    }

    public void setComment2(String comment2) {
        this.comment2 = comment2;
    }

    /**
     * Returns the whole encoded image; the class never decodes it, so an empty check is the only
     * test possible without decoding.
     */
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCardHolderZip() {
        return cardHolderZip;
    }

    public void setCardHolderZip(String cardHolderZip) {
        this.cardHolderZip = cardHolderZip;
    }

    public String getCardHolderAddr() {
        return cardHolderAddr;
    }

    public void setCardHolderAddr(String cardHolderAddr) {
        this.cardHolderAddr = cardHolderAddr;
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

    public String getOvrrideShipTo() {
        return ovrrideShipTo;
    }

    /**
     * A text value, not a boolean; the class attaches no meaning to it beyond storing it.
     */
    public void setOvrrideShipTo(String ovrrideShipTo) {
        this.ovrrideShipTo = ovrrideShipTo;
    }

    public String getoBillToName() {
        return oBillToName;
    }

    public void setoBillToName(String oBillToName) {
        this.oBillToName = oBillToName;
    }

    public String getoBillToAddr1() {
        return oBillToAddr1;
    }

    public void setoBillToAddr1(String oBillToAddr1) {
        this.oBillToAddr1 = oBillToAddr1;
    }

    public String getoBillToAddr2() {
        return oBillToAddr2;
    }

    public void setoBillToAddr2(String oBillToAddr2) {
        this.oBillToAddr2 = oBillToAddr2;
    }

    public String getoBillToAddr3() {
        return oBillToAddr3;
    }

    public void setoBillToAddr3(String oBillToAddr3) {
        this.oBillToAddr3 = oBillToAddr3;
    }

    public String getoBillToCity() {
        return oBillToCity;
    }

    public void setoBillToCity(String oBillToCity) {
        this.oBillToCity = oBillToCity;
    }

    public String getoBillToState() {
        return oBillToState;
    }

    public void setoBillToState(String oBillToState) {
        this.oBillToState = oBillToState;
    }

    public String getoBillToZipcode() {
        return oBillToZipcode;
    }

    public void setoBillToZipcode(String oBillToZipcode) {
        this.oBillToZipcode = oBillToZipcode;
    }

    public String getoBillToCountry() {
        return oBillToCountry;
    }

    public void setoBillToCountry(String oBillToCountry) {
        this.oBillToCountry = oBillToCountry;
    }

    public String getoBillToPhone() {
        return oBillToPhone;
    }

    public void setoBillToPhone(String oBillToPhone) {
        this.oBillToPhone = oBillToPhone;
    }

    public String getoBillToEmail() {
        return oBillToEmail;
    }

    public void setoBillToEmail(String oBillToEmail) {
        this.oBillToEmail = oBillToEmail;
    }

    public String getoBillToLatitude() {
        return oBillToLatitude;
    }

    public void setoBillToLatitude(String oBillToLatitude) {
        this.oBillToLatitude = oBillToLatitude;
    }

    public String getoBillToLongitude() {
        return oBillToLongitude;
    }

    public void setoBillToLongitude(String oBillToLongitude) {
        this.oBillToLongitude = oBillToLongitude;
    }

    public String getSubTotal() {
        return subTotal;
    }

    /**
     * No rounding or padding happens here, so passing "12.5" keeps that exact text rather than a
     * two-decimal form.
     */
    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMiscCharges() {
        return miscCharges;
    }

    public void setMiscCharges(String miscCharges) {
        this.miscCharges = miscCharges;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getHandCharges() {
        return handCharges;
    }

    public void setHandCharges(String handCharges) {
        this.handCharges = handCharges;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    /**
     * Returns only what was last set, which may lag the other amounts because nothing here
     * recomputes it.
     */
    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getTotalUnit() {
        return totalUnit;
    }

    /**
     * totalUnit is text like the amounts, so summing it across headers needs a parse first.
     */
    public void setTotalUnit(String totalUnit) {
        this.totalUnit = totalUnit;
    }

    public double getDiscountPct() {
        return discountPct;
    }

    /**
     * No range check: passing a whole percent such as 5 instead of 0.05 is stored as is and, under
     * the fraction rule, means 500%.
     */
    public void setDiscountPct(double discountPct) {
        this.discountPct = discountPct;
    }

    /**
     * Named with get rather than is, so code that looks for an isDeliveryShipment accessor will
     * not find one.
     */
    public boolean getDeliveryShipment() {
        return deliveryShipment;
    }

    public void setDeliveryShipment(boolean deliveryShipment) {
        this.deliveryShipment = deliveryShipment;
    }
}
