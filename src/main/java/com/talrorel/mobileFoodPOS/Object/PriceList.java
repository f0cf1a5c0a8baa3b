/*
 * Holds one price record for an item: company, prcmatrix and location strings, a base list price,
 * ten further numbered list prices, a currency code and a conversion value. Every field is
 * private, has a plain getter and setter, and starts as an empty string or 0.0. A fresh record
 * therefore never returns null from a getter unless a setter passed null in. No method here
 * selects among the eleven prices or applies the conversion value; that choice is left to callers.
 */
package com.talrorel.mobileFoodPOS.Object;

public class PriceList {
    private String company = "";
    private String prcmatrix = "";
    private String location = "";
    private String item = "";
    /**
     * The base price is stored separately from listprice1 through listprice10; each is a boxed
     * Double, so a setter may store null and a later unboxing would then throw
     * NullPointerException.
     */
    private Double listprice = 0.0;
    private Double listprice1 = 0.0;
    private Double listprice2 = 0.0;
    private Double listprice3 = 0.0;
    private Double listprice4 = 0.0;
    private Double listprice5 = 0.0;
    private Double listprice6 = 0.0;
    private Double listprice7 = 0.0;
    private Double listprice8 = 0.0;
    private Double listprice9 = 0.0;
    private Double listprice10 = 0.0;
    private String currcd = "";
    /**
     * Stored as given and not applied to any price in this class; 0.0 until set.
     */
    private Double cnvf = 0.0;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPrcmatrix() {
        return prcmatrix;
    }

    public void setPrcmatrix(String prcmatrix) {
        this.prcmatrix = prcmatrix;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    /**
     * Returns the base price only; it does not fall back to a numbered price when this one is 0.0.
     */
    public Double getListprice() {
        return listprice;
    }

    public void setListprice(Double listprice) {
        this.listprice = listprice;
    }

    public Double getListprice1() {
        return listprice1;
    }

    public void setListprice1(Double listprice1) {
        this.listprice1 = listprice1;
    }

    public Double getListprice2() {
        return listprice2;
    }

    public void setListprice2(Double listprice2) {
        this.listprice2 = listprice2;
    }

    public Double getListprice3() {
        return listprice3;
    }

    public void setListprice3(Double listprice3) {
        this.listprice3 = listprice3;
    }

    public Double getListprice4() {
        return listprice4;
    }

    public void setListprice4(Double listprice4) {
        this.listprice4 = listprice4;
    }

    public Double getListprice5() {
        return listprice5;
    }

    public void setListprice5(Double listprice5) {
        this.listprice5 = listprice5;
    }

    public Double getListprice6() {
        return listprice6;
    }

    public void setListprice6(Double listprice6) {
        this.listprice6 = listprice6;
    }

    public Double getListprice7() {
        return listprice7;
    }

    public void setListprice7(Double listprice7) {
        this.listprice7 = listprice7;
    }

    public Double getListprice8() {
        return listprice8;
    }

    public void setListprice8(Double listprice8) {
        this.listprice8 = listprice8;
    }

    public Double getListprice9() {
        return listprice9;
    }

    public void setListprice9(Double listprice9) {
        this.listprice9 = listprice9;
    }

    public Double getListprice10() {
        return listprice10;
    }

    public void setListprice10(Double listprice10) {
        this.listprice10 = listprice10;
    }

    public String getCurrcd() {
        return currcd;
    }

    public void setCurrcd(String currcd) {
        this.currcd = currcd;
    }

    public Double getCnvf() {
        return cnvf;
    }

    public void setCnvf(Double cnvf) {
        this.cnvf = cnvf;
    }
}
