/*
 * Carries one account as a mutable bean: text fields, Double amounts and percentages, an Integer
 * day count, boolean flags and three list fields. Name and address text comes in parallel sets
 * marked by the c, s, override and oBillTo prefixes. Each field is read and written only through
 * its own getter and setter, and no method computes, validates or cross-checks values. The
 * constructor gives every scalar field a non-null default, but the lists start as null and stay
 * null until a caller assigns one.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

public class Account {
	/**
	 * All text fields are plain Strings with no format rules enforced here. A caller may store
	 * values of any length or case, or null. The constructor's empty-string defaults are the only
	 * guarantee that a getter returns non-null.
	 */
	private String status;
	private String company;
	private String customer;
	private String shipto;
	private String salesrep;
	private String cname;
	private String caddress1;
	private String caddress2;
	private String caddress3;
	private String ccity;
	private String cstate;
	private String czip;
	private String ccountry;
	private String sname;
	private String saddress1;
	private String saddress3;
	private String saddress2;
	private String scity;
	private String sstate;
	private String szip;
	private String scountry;
	private String terms;
	private String location;
	private String originLocation;
	private String priceclass;
	private String prcgroup;
	private String prcmatix;
	private String crcd;
	/**
	 * These amounts are boxed Double rather than double, so each can hold null once a setter
	 * passes one in. The constructor starts all of them at 0.0. Code that adds or compares them
	 * should unbox only values it knows are set.
	 */
	private Double curr;
	private Double age1;
	private Double age2;
	private Double age3;
	private Double age4;
	private Double baldue;
	private Double future;
	private String pomn;
	private String termsDesc;
	private String exclTerms;
	private String promoFlag;	
	private String bestPrice;
	private String chrgFrt;
	private String chargeHandling;
	private String phone;
	/**
	 * The overall tax percentage and the order discounts are stored independently. The class never
	 * derives one from another, and changing ordDiscount leaves orginOrdDiscount as it was.
	 * Keeping both consistent is up to the caller.
	 */
	private Double taxPercent;
	private Double ordDiscount;
	private Double orginOrdDiscount;
	
	/**
	 * The four component tax percentages sit beside taxPercent but are not summed into it or
	 * checked against it anywhere in this class. For example, setting stateTaxPercent to 6.0
	 * leaves taxPercent at whatever it held before.
	 */
	private Double stateTaxPercent;
	private Double countyTaxPercent;
	private Double loc1taxPercent;
	private Double loc2taxPercent;
	
	
	private String orderGuide;
	
	private Double creditLimit;
	/**
	 * A primitive boolean, so it can never be null. Unlike the other flags, it starts as true, not
	 * false.
	 */
	private boolean creditCheck;
	
	private Double openOrdAmt;
	
	/**
	 * Boxed Integer starting at 0. As with the Double fields, a setter can replace it with null,
	 * and unboxing that into an int would throw.
	 */
	private Integer pastDueHoldDays;
	
	private boolean hasShoppingCart;
	
	private String email;
	
	private String docid;

	private boolean defaultAccount;
	private String accessId;
	private String accountType;
	private String licence;
	private String county;
	private String local1;
	private String local2;
	private String  shipVia;
	/**
	 * Latitude and longitude are kept as text, not numbers. Nothing here parses or range-checks
	 * them, and the default is "", not 0.
	 */
	private String latitude ;
	private String longitude ;
	private boolean restrictOrderGuide;
	private boolean createTransfer;
	private String interLocation;
	private String newAccountId; 
	private String salesInfo;
	private String oeMessage;
	private String overrideName;
	private String overrideAddr1;
	private String overrideAddr2;
	private String overrideAddr3;
	private String overrideCity;
	private String overrideState;
	private String overrideZipcode;
	private String overrideCountry;
	private String oBillToName;
	private String oBillToAddr1;
	private String oBillToAddr2;
	private String oBillToAddr3;
	private String oBillToCity;
	private String oBillToState;
	private String oBillToZipcode;
	private String oBillToCountry;
	private String oBillToPhone;
	private String oBillToEmail;
	private String oBillToTaxId;
	private String oBillToLatitude;
	private String oBillToLongitude;
	

	/**
	 * The three list fields start as null, not empty. Any caller that iterates getOpenCartList(),
	 * getBidList() or getOrderGuides() must null-check first, or assign a list beforehand.
	 */
	private ArrayList<OpenCart> openCartList ;
	
	private ArrayList<String> bidList;
    
    private String custClass;
    private boolean sortByTimeStamp;
    
    private ArrayList<OrderGuidesList> orderGuides;


	/**
	 * Every String starts at "", every Double at 0.0 and pastDueHoldDays at 0. Most booleans start
	 * false, while creditCheck and sortByTimeStamp start true. The three lists are left null. A
	 * new Account is thus safe to read for scalar fields without prior setup, but not for its
	 * lists.
	 */
	public Account() {
		this.status        = "";
		this.company       = "";
		this.customer      = "";
		this.shipto        = "";
		this.salesrep      = "";
		this.cname         = "";
		this.caddress1     = "";
		this.caddress2     = "";
		this.caddress3     = "";
		this.ccity         = "";
		this.cstate        = "";
		this.czip          = "";
		this.ccountry      = "";
		this.sname         = "";
		this.saddress1     = "";
		this.saddress3     = "";
		this.saddress2     = "";
		this.scity         = "";
		this.sstate        = "";
		this.szip          = "";
		this.scountry      = "";
		this.terms         = "";
		this.location      = "";
		this.originLocation="";
		this.priceclass    = "";
		this.prcgroup      = "";
		this.prcmatix      = "";
		this.crcd          = "";
		this.curr          = 0.0;
		this.age1          = 0.0;
		this.age2          = 0.0;
		this.age3          = 0.0;
		this.age4          = 0.0;
		this.baldue        = 0.0;
		this.future        = 0.0;
		this.pomn          = "";
		this.termsDesc     = "";
		this.exclTerms     = "";
		this.promoFlag     = "";
		this.bestPrice     = "";
		this.chrgFrt       = "";
		this.chargeHandling = "";
		this.phone         = "";
		this.taxPercent    = 0.0;	
		this.ordDiscount   = 0.0;	
		this.orginOrdDiscount  = 0.0;
		
		this.stateTaxPercent    = 0.0;	
		this.countyTaxPercent   = 0.0;	
		this.loc1taxPercent     = 0.0;	
		this.loc2taxPercent     = 0.0;	
				
		this.orderGuide    = "";	
		this.creditLimit   = 0.0;
		// Defaults to true, so a new Account reports isCreditCheck() as true until
		// setCreditCheck(false) is called.
		this.creditCheck   = true;
		this.openOrdAmt    = 0.0; 	
		this.pastDueHoldDays = 0;
		
		this.hasShoppingCart  = false;
		
		this.email            = "";
		
		this.docid             = "";
		this.defaultAccount    = false;
		
		this.accessId          = "";
		this.accountType      = "";
		this.licence          = "";
		this.county           = "";
		this.local1           = "";
		this.local2           = "";
		this.shipVia          ="";
		this.latitude          ="";
		this.longitude          ="";
		
		this.restrictOrderGuide =false;
		this.createTransfer		=false;
		this.interLocation      = "";
		this.newAccountId       = ""; 
		this.salesInfo          = "";
		this.oeMessage          = "";
		
		this.overrideName = "";
		this.overrideAddr1 = "";
		this.overrideAddr2 = "";
		this.overrideAddr3 = "";
		this.overrideCity = "";
		this.overrideState = "";
		this.overrideZipcode = "";
		this.overrideCountry = "";
		
		this.oBillToName = "";
		this.oBillToAddr1 = "";
		this.oBillToAddr2 = "";
		this.oBillToAddr3 = "";
		this.oBillToCity = "";
		this.oBillToState = "";
		this.oBillToZipcode = "";
		this.oBillToCountry = "";
		this.oBillToPhone = "";
		this.oBillToEmail = "";
		this.oBillToTaxId = "";
		this.oBillToLatitude = "";
		this.oBillToLongitude = "";
		
		// Left null on purpose alongside bidList and orderGuides. An empty list and "never
		// assigned" stay distinguishable: getOpenCartList() returns null until a setter runs.
		this.openCartList = null;

		this.bidList = null;
		
		this.custClass = "";
		// Starts true, like creditCheck. isSortByTimeStamp() returns true for a freshly built
		// Account.
		this.sortByTimeStamp = true;
		this.orderGuides = null;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getSalesrep() {
		return salesrep;
	}

	public void setSalesrep(String salesrep) {
		this.salesrep = salesrep;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCaddress1() {
		return caddress1;
	}

	public void setCaddress1(String caddress1) {
		this.caddress1 = caddress1;
	}

	public String getCaddress2() {
		return caddress2;
	}

	public void setCaddress2(String caddress2) {
		this.caddress2 = caddress2;
	}

	public String getCaddress3() {
		return caddress3;
	}

	public void setCaddress3(String caddress3) {
		this.caddress3 = caddress3;
	}

	public String getCcity() {
		return ccity;
	}

	public void setCcity(String ccity) {
		this.ccity = ccity;
	}

	public String getCstate() {
		return cstate;
	}

	public void setCstate(String cstate) {
		this.cstate = cstate;
	}

	public String getCzip() {
		return czip;
	}

	public void setCzip(String czip) {
		this.czip = czip;
	}

	public String getCcountry() {
		return ccountry;
	}

	public void setCcountry(String ccountry) {
		this.ccountry = ccountry;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getSaddress1() {
		return saddress1;
	}

	public void setSaddress1(String saddress1) {
		this.saddress1 = saddress1;
	}

	public String getSaddress3() {
		return saddress3;
	}

	public void setSaddress3(String saddress3) {
		this.saddress3 = saddress3;
	}

	public String getSaddress2() {
		return saddress2;
	}

	public void setSaddress2(String saddress2) {
		this.saddress2 = saddress2;
	}

	public String getScity() {
		return scity;
	}

	public void setScity(String scity) {
		this.scity = scity;
	}

	public String getSstate() {
		return sstate;
	}

	public void setSstate(String sstate) {
		this.sstate = sstate;
	}

	public String getSzip() {
		return szip;
	}

	public void setSzip(String szip) {
		this.szip = szip;
	}

	public String getScountry() {
		return scountry;
	}

	public void setScountry(String scountry) {
		this.scountry = scountry;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPriceclass() {
		return priceclass;
	}

	public void setPriceclass(String priceclass) {
		this.priceclass = priceclass;
	}

	public String getPrcgroup() {
		return prcgroup;
	}

	public void setPrcgroup(String prcgroup) {
		this.prcgroup = prcgroup;
	}

	public String getPrcmatix() {
		return prcmatix;
	}

	public void setPrcmatix(String prcmatix) {
		this.prcmatix = prcmatix;
	}

	public String getCrcd() {
		return crcd;
	}

	public void setCrcd(String crcd) {
		this.crcd = crcd;
	}

	/**
	 * Returns the stored Double reference unchanged. It is 0.0 from the constructor, but null if
	 * setCurr(null) was called. The same holds for every Double getter below.
	 */
	public Double getCurr() {
		return curr;
	}

	public void setCurr(Double curr) {
		this.curr = curr;
	}

	public Double getAge1() {
		return age1;
	}

	public void setAge1(Double age1) {
		this.age1 = age1;
	}

	public Double getAge2() {
		return age2;
	}

	public void setAge2(Double age2) {
		this.age2 = age2;
	}

	public Double getAge3() {
		return age3;
	}

	public void setAge3(Double age3) {
		this.age3 = age3;
	}

	public Double getAge4() {
		return age4;
	}

	public void setAge4(Double age4) {
		this.age4 = age4;
	}

	public Double getBaldue() {
		return baldue;
	}

	public void setBaldue(Double baldue) {
		this.baldue = baldue;
	}

	public Double getFuture() {
		return future;
	}

	public void setFuture(Double future) {
		this.future = future;
	}

	public String getPomn() {
		return pomn;
	}

	public void setPomn(String pomn) {
		this.pomn = pomn;
	}

	public String getTermsDesc() {
		return termsDesc;
	}

	public void setTermsDesc(String termsDesc) {
		this.termsDesc = termsDesc;
	}

	public String getExclTerms() {
		return exclTerms;
	}

	public void setExclTerms(String exclTerms) {
		this.exclTerms = exclTerms;
	}

	public String getPromoFlag() {
		return promoFlag;
	}

	public void setPromoFlag(String promoFlag) {
		this.promoFlag = promoFlag;
	}

	public String getBestPrice() {
		return bestPrice;
	}

	public void setBestPrice(String bestPrice) {
		this.bestPrice = bestPrice;
	}

	public String getChrgFrt() {
		return chrgFrt;
	}

	public void setChrgFrt(String chrgFrt) {
		this.chrgFrt = chrgFrt;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Double getTaxPercent() {
		return taxPercent;
	}

	public void setTaxPercent(Double taxPercent) {
		this.taxPercent = taxPercent;
	}

	public String getOverrideName() {
		return overrideName;
	}

	public void setOverrideName(String overrideName) {
		this.overrideName = overrideName;
	}

	public String getOverrideAddr1() {
		return overrideAddr1;
	}

	public void setOverrideAddr1(String overrideAddr1) {
		this.overrideAddr1 = overrideAddr1;
	}

	public String getOverrideAddr2() {
		return overrideAddr2;
	}

	public void setOverrideAddr2(String overrideAddr2) {
		this.overrideAddr2 = overrideAddr2;
	}

	public String getOverrideAddr3() {
		return overrideAddr3;
	}

	public void setOverrideAddr3(String overrideAddr3) {
		this.overrideAddr3 = overrideAddr3;
	}

	public String getOverrideCity() {
		return overrideCity;
	}

	public void setOverrideCity(String overrideCity) {
		this.overrideCity = overrideCity;
	}

	public String getOverrideState() {
		return overrideState;
	}

	public void setOverrideState(String overrideState) {
		this.overrideState = overrideState;
	}

	public String getOverrideZipcode() {
		return overrideZipcode;
	}

	public void setOverrideZipcode(String overrideZipcode) {
		this.overrideZipcode = overrideZipcode;
	}

	public String getOverrideCountry() {
		return overrideCountry;
	}

	public void setOverrideCountry(String overrideCountry) {
		this.overrideCountry = overrideCountry;
	}

	public String getOriginLocation() {
		return originLocation;
	}

	public void setOriginLocation(String originLocation) {
		this.originLocation = originLocation;
	}

	public Double getOrdDiscount() {
		return ordDiscount;
	}

	public void setOrdDiscount(Double ordDiscount) {
		this.ordDiscount = ordDiscount;
	}

	public Double getStateTaxPercent() {
		return stateTaxPercent;
	}

	public void setStateTaxPercent(Double stateTaxPercent) {
		this.stateTaxPercent = stateTaxPercent;
	}

	public Double getCountyTaxPercent() {
		return countyTaxPercent;
	}

	public void setCountyTaxPercent(Double countyTaxPercent) {
		this.countyTaxPercent = countyTaxPercent;
	}

	public Double getLoc1taxPercent() {
		return loc1taxPercent;
	}

	public void setLoc1taxPercent(Double loc1taxPercent) {
		this.loc1taxPercent = loc1taxPercent;
	}

	public Double getLoc2taxPercent() {
		return loc2taxPercent;
	}

	public void setLoc2taxPercent(Double loc2taxPercent) {
		this.loc2taxPercent = loc2taxPercent;
	}

	public String getOrderGuide() {
		return orderGuide;
	}

	public void setOrderGuide(String orderGuide) {
		this.orderGuide = orderGuide;
	}

	public Double getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(Double creditLimit) {
		this.creditLimit = creditLimit;
	}

	/**
	 * Boolean getters use the "is" prefix, so this one is isCreditCheck and the flag has no
	 * getCreditCheck form.
	 */
	public boolean isCreditCheck() {
		return creditCheck;
	}

	public void setCreditCheck(boolean creditCheck) {
		this.creditCheck = creditCheck;
	}

	public Double getOpenOrdAmt() {
		return openOrdAmt;
	}

	public void setOpenOrdAmt(Double openOrdAmt) {
		this.openOrdAmt = openOrdAmt;
	}

	/**
	 * The is prefix is added in front of the field name hasShoppingCart, giving isHasShoppingCart.
	 * Callers and any name-based mapping must use this exact spelling.
	 */
	public boolean isHasShoppingCart() {
		return hasShoppingCart;
	}

	public void setHasShoppingCart(boolean hasShoppingCart) {
		this.hasShoppingCart = hasShoppingCart;
	}

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	/**
	 * The bill-to accessors keep the field's lowercase o right after get or set, so the methods
	 * are getoBillToName and setoBillToName, not getOBillToName. Any code that looks these up by
	 * name has to match that spelling.
	 */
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Double getOrginOrdDiscount() {
		return orginOrdDiscount;
	}

	public void setOrginOrdDiscount(Double orginOrdDiscount) {
		this.orginOrdDiscount = orginOrdDiscount;
	}

	public String getoBillToTaxId() {
		return oBillToTaxId;
	}

	public void setoBillToTaxId(String oBillToTaxId) {
		this.oBillToTaxId = oBillToTaxId;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccessId() {
		return accessId;
	}

	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}

	public String getShipVia() {
		return shipVia;
	}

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

	public boolean isRestrictOrderGuide() {
		return restrictOrderGuide;
	}

	public void setRestrictOrderGuide(boolean restrictOrderGuide) {
		this.restrictOrderGuide = restrictOrderGuide;
	}

	public boolean isCreateTransfer() {
		return createTransfer;
	}

	public void setCreateTransfer(boolean createTransfer) {
		this.createTransfer = createTransfer;
	}

	public String getNewAccountId() {
		return newAccountId;
	}

	public void setNewAccountId(String newAccountId) {
		this.newAccountId = newAccountId;
	}

	public String getChargeHandling() {
		return chargeHandling;
	}

	public void setChargeHandling(String chargeHandling) {
		this.chargeHandling = chargeHandling;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getLocal1() {
		return local1;
	}

	public void setLocal1(String local1) {
		this.local1 = local1;
	}

	public String getLocal2() {
		return local2;
	}

	public void setLocal2(String local2) {
		this.local2 = local2;
	}

	public boolean isDefaultAccount() {
		return defaultAccount;
	}

	public void setDefaultAccount(boolean defaultAccount) {
		this.defaultAccount = defaultAccount;
	}

	public String getLicence() {
		return licence;
	}

	public void setLicence(String licence) {
		this.licence = licence;
	}

	public String getInterLocation() {
		return interLocation;
	}

	public void setInterLocation(String interLocation) {
		this.interLocation = interLocation;
	}

	public String getSalesInfo() {
		return salesInfo;
	}

	public void setSalesInfo(String salesInfo) {
		this.salesInfo = salesInfo;
	}

	public String getOeMessage() {
		return oeMessage;
	}

	public void setOeMessage(String oeMessage) {
		this.oeMessage = oeMessage;
	}

	/**
	 * Returns the same list object the field holds, not a copy. Adding to or removing from the
	 * returned list changes this Account's list directly. The result is null until setOpenCartList
	 * has been called with a list.
	 */
	public ArrayList<OpenCart> getOpenCartList() {
		return openCartList;
	}

	/**
	 * Stores the caller's list reference as-is. Later changes the caller makes to that list are
	 * visible through getOpenCartList(), and passing null restores the unassigned state.
	 */
	public void setOpenCartList(ArrayList<OpenCart> openCartList) {
		this.openCartList = openCartList;
	}

	/**
	 * Like getOpenCartList, hands back the stored reference itself, or null if no list has been
	 * set.
	 */
	public ArrayList<String> getBidList() {
		return bidList;
	}

	/**
	 * Keeps the passed list itself rather than copying its elements, so the caller and this
	 * Account share one list.
	 */
	public void setBidList(ArrayList<String> bidList) {
		this.bidList = bidList;
	}

	/**
	 * Returns the boxed Integer, which is 0 by default but null after setPastDueHoldDays(null).
	 * Unboxing that null into an int would throw.
	 */
	public Integer getPastDueHoldDays() {
		return pastDueHoldDays;
	}

	public void setPastDueHoldDays(Integer pastDueHoldDays) {
		this.pastDueHoldDays = pastDueHoldDays;
	}

	public String getCustClass() {
		return custClass;
	}

	public void setCustClass(String custClass) {
		this.custClass = custClass;
	}

	public boolean isSortByTimeStamp() {
		return sortByTimeStamp;
	}

	/**
	 * Overrides the constructor's true default. The value is only stored; nothing in this class
	 * sorts anything by it.
	 */
	public void setSortByTimeStamp(boolean sortByTimeStamp) {
		this.sortByTimeStamp = sortByTimeStamp;
	}

	/**
	 * Returns the stored list reference, or null if setOrderGuides has not been called. Changes
	 * made through the returned list are changes to this Account's data.
	 */
	public ArrayList<OrderGuidesList> getOrderGuides() {
		return orderGuides;
	}

	/**
	 * Stores the given list by reference with no copy or null check. A later call replaces the
	 * whole list rather than merging into it.
	 */
	public void setOrderGuides(ArrayList<OrderGuidesList> orderGuides) {
		this.orderGuides = orderGuides;
	}
	
	

}
