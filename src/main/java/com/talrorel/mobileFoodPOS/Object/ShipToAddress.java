/*
 * Pairs two full addresses for one order: the account's ship-to in the s-prefixed values and a
 * separate override, each made of eight text values that start as "". The Account constructor
 * fills all sixteen at once, and the setters then change single values. The class has no getters
 * of its own.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * An account's ship-to address together with the override address entered for one order. Local
 * only.
 */
public class ShipToAddress {

    /**
     * These eight values come from the account's own ship-to getters in the constructor.
     */
    private String sname = "";
    private String saddress1 = "";
    private String saddress2 = "";
    private String saddress3 = "";
    private String scity = "";
    private String sstate = "";
    private String szip = "";
    private String scountry = "";
    /**
     * The override address has its own eight values; nothing here merges it with the s-prefixed
     * address or chooses which one applies.
     */
    private String overrideName = "";
    private String overrideAddr1 = "";
    private String overrideAddr2 = "";
    private String overrideAddr3 = "";
    private String overrideCity = "";
    private String overrideState = "";
    private String overrideZipcode = "";
    private String overrideCountry = "";

    /**
     * Leaves all sixteen values as "".
     */
    public ShipToAddress() {
    }

    /**
     * Copies both addresses from the account.
     */
    public ShipToAddress(Account account) {
        // Copies String references, which amounts to a full copy because Strings are immutable, so
        // later changes to the account don't reach this object. A null account throws
        // NullPointerException, and any null an Account getter returns replaces the "" default.
        sname = account.getSname();
        saddress1 = account.getSaddress1();
        saddress2 = account.getSaddress2();
        saddress3 = account.getSaddress3();
        scity = account.getScity();
        sstate = account.getSstate();
        szip = account.getSzip();
        scountry = account.getScountry();
        overrideName = account.getOverrideName();
        overrideAddr1 = account.getOverrideAddr1();
        overrideAddr2 = account.getOverrideAddr2();
        overrideAddr3 = account.getOverrideAddr3();
        overrideCity = account.getOverrideCity();
        overrideState = account.getOverrideState();
        overrideZipcode = account.getOverrideZipcode();
        overrideCountry = account.getOverrideCountry();
    }

    /**
     * Like every setter here, stores its argument without checking it, null included.
     */
    public void setSname(String sname) {
        this.sname = sname;
    }

    public void setSaddress1(String saddress1) {
        this.saddress1 = saddress1;
    }

    public void setSaddress2(String saddress2) {
        this.saddress2 = saddress2;
    }

    public void setSaddress3(String saddress3) {
        this.saddress3 = saddress3;
    }

    public void setScity(String scity) {
        this.scity = scity;
    }

    public void setSstate(String sstate) {
        this.sstate = sstate;
    }

    public void setSzip(String szip) {
        this.szip = szip;
    }

    public void setScountry(String scountry) {
        this.scountry = scountry;
    }

    /**
     * Changes only the override name; the s-prefixed sname is untouched.
     */
    public void setOverrideName(String overrideName) {
        this.overrideName = overrideName;
    }

    public void setOverrideAddr1(String overrideAddr1) {
        this.overrideAddr1 = overrideAddr1;
    }

    public void setOverrideAddr2(String overrideAddr2) {
        this.overrideAddr2 = overrideAddr2;
    }

    public void setOverrideAddr3(String overrideAddr3) {
        this.overrideAddr3 = overrideAddr3;
    }

    public void setOverrideCity(String overrideCity) {
        this.overrideCity = overrideCity;
    }

    public void setOverrideState(String overrideState) {
        this.overrideState = overrideState;
    }

    public void setOverrideZipcode(String overrideZipcode) {
        this.overrideZipcode = overrideZipcode;
    }

    /**
     * Changes only the override country; scountry keeps its value.
     */
    public void setOverrideCountry(String overrideCountry) {
        this.overrideCountry = overrideCountry;
    }
}
