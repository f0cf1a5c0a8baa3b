/*
 * Holds one item's stock and cost figures at one location, along with that location's name and
 * address, as mutable fields behind getter and setter pairs. Quantities and the several cost
 * variants are stored as given and read back unchanged, with nothing computed between them. Every
 * field starts non-null: empty strings, zero amounts and false flags. An instance read before it
 * is populated therefore yields blanks and zeros rather than nulls.
 */
package com.talrorel.mobileFoodPOS.Object;

public  class InventoryInfo {

    private String company=   "";
    private String location=   "";
    private String locationName=   "";
    private String locationCity=   "";
    private String locationState=   "";
    private String locationZip=   "";
    private String item=   "";
    /**
     * Quantities and costs are boxed Doubles that start at 0.00. The setters accept null, after
     * which unboxing a getter result in arithmetic throws NullPointerException.
     */
    private Double onhand =0.00;
    private Double cost=0.00;
    private Double qtyOnPo =0.00;
    /**
     * allLocQty is a stored value of its own and is not summed from onhand here.
     */
    private Double allLocQty =0.00;
    /**
     * Flags are boxed Booleans that default to false. A null passed to setDefaultLoc or
     * setDropShip is kept, and it throws when the getter result is used directly as an if
     * condition.
     */
    private Boolean defaultLoc=false;
    private Boolean dropShip=false;
    /**
     * The cost variants from here down are independent fields, and none is derived from cost or
     * from each other.
     */
    private Double lcost=0.00;
    private Double ocost=0.00;
    private Double stdcost=0.00;
    private Double marketCost=0.00;
    private Double salemanCost=0.00;
    /**
     * status is free text, stored as given, and defaults to an empty string.
     */
    private String status= "";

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

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public String getLocationState() {
        return locationState;
    }

    public void setLocationState(String locationState) {
        this.locationState = locationState;
    }

    public String getLocationZip() {
        return locationZip;
    }

    public void setLocationZip(String locationZip) {
        this.locationZip = locationZip;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public Double getOnhand() {
        return onhand;
    }

    public void setOnhand(Double onhand) {
        this.onhand = onhand;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public Double getQtyOnPo() {
        return qtyOnPo;
    }

    public void setQtyOnPo(Double qtyOnPo) {
        this.qtyOnPo = qtyOnPo;
    }

    public Double getAllLocQty() {
        return allLocQty;
    }

    public void setAllLocQty(Double allLocQty) {
        this.allLocQty = allLocQty;
    }

    public Boolean getDefaultLoc() {
        return defaultLoc;
    }

    public void setDefaultLoc(Boolean defaultLoc) {
        this.defaultLoc = defaultLoc;
    }

    public Boolean getDropShip() {
        return dropShip;
    }

    public void setDropShip(Boolean dropShip) {
        this.dropShip = dropShip;
    }

    public Double getLcost() {
        return lcost;
    }

    public void setLcost(Double lcost) {
        this.lcost = lcost;
    }

    public Double getOcost() {
        return ocost;
    }

    public void setOcost(Double ocost) {
        this.ocost = ocost;
    }

    public Double getStdcost() {
        return stdcost;
    }

    public void setStdcost(Double stdcost) {
        this.stdcost = stdcost;
    }

    public Double getMarketCost() {
        return marketCost;
    }

    public void setMarketCost(Double marketCost) {
        this.marketCost = marketCost;
    }

    public Double getSalemanCost() {
        return salemanCost;
    }

    public void setSalemanCost(Double salemanCost) {
        this.salemanCost = salemanCost;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
