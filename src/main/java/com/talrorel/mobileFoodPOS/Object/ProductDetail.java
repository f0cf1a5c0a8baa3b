/*
 * Holds one item's catalogue data as plain mutable fields, each with a getter and a setter, except
 * messageList and qtyOnPo, which have getters only. Within this class, those two change only
 * through the copy constructor. The copy constructor takes every field from another instance.
 * Strings and doubles copy fully because Strings are immutable, but uomList and messageList end up
 * as the same list objects in both instances. Getters return the stored references, so a caller
 * that edits the returned uomList edits every ProductDetail sharing it. No setter checks its
 * argument, so passing null replaces the "" or empty-list default.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

/**
 * An item as the product sync, product search and product detail replies give it and as the
 * Product table holds it: descriptions, units of measure, classification, pack, dimensions, catch
 * weight limits and images. OrderDetail builds an order line on it. Text values start as "" and
 * numbers at 0.
 */
public class ProductDetail {

    /**
     * status and the other text values are stored exactly as given; this class never compares or
     * interprets them.
     */
    private String status = "";
    private String company = "";
    private String location = "";
    /**
     * The class has no equals or hashCode, so two instances with the same company, location and
     * itemNumber are still different objects to any collection.
     */
    private String itemNumber = "";
    private String desc1 = "";
    private String desc2 = "";
    private String desc3 = "";
    private String longDescription = "";
    /**
     * uom names the selling unit, and uomCnv turns it into stocking units: with uomCnv 12, a
     * quantity of 3 in this uom equals 36 stocking units. With the default of 0, any quantity
     * converts to 0.
     */
    private String uom = "";
    /**
     * How many stocking units one uom holds.
     */
    private double uomCnv = 0;
    /**
     * The units of measure the item is sold in.
     */
    private ArrayList<ProductUOM> uomList = new ArrayList<>();
    private String pkgDesc = "";
    private String department = "";
    private String pBook = "";
    private String pBookDesc = "";
    /**
     * taxable, serialized and lotControlled are text rather than boolean, so whatever flag value
     * arrives is kept unchanged.
     */
    private String taxable = "";
    private String indexString = "";
    /**
     * The classification has four levels: division, itemClass, subClass and subSubClass. Each
     * holds a code and a separate name, and the names are never derived from the codes here.
     */
    private String division = "";
    private String divisionName = "";
    private String itemClass = "";
    private String itemClassName = "";
    private String subClass = "";
    private String subClassName = "";
    private String subSubClass = "";
    private String subSubClassName = "";
    /**
     * innerPack and masterPack are text, so a pack count must be parsed before arithmetic, and the
     * "" default does not parse as a number.
     */
    private String innerPack = "";
    private String masterPack = "";
    private String serialized = "";
    /**
     * upc and ean hold one code each, while ProductUPC holds an item's UPCs per unit of measure.
     */
    private String upc = "";
    private String ean = "";
    /**
     * The four measurements start at 0, which can't be told apart from a real zero. No unit is
     * stored with them.
     */
    private double weight = 0;
    private double width = 0;
    private double length = 0;
    private double height = 0;
    private String manufacturer = "";
    private String manufacturerName = "";
    private String manufacturerStockNo = "";
    private String style = "";
    private String size = "";
    private String color = "";
    /**
     * cwErrFlg is plain text and is never checked against the cw limits below.
     */
    private String cwErrFlg = "";
    /**
     * Both image values are text only; this class loads nothing.
     */
    private String smallImage = "";
    private String largeImage = "";
    private String brand = "";
    private String newItemExp = "";
    private String replacementItem = "";
    /**
     * stockingUom is the unit that uomCnv converts into. stockingUomCnv is a separate number, and
     * nothing here keeps it consistent with uomCnv.
     */
    private String stockingUom = "";
    private double stockingUomCnv = 0;
    private String lotControlled = "";
    /**
     * Not empty for an item priced by weight; "C" marks a charge line.
     */
    private String weightType = "";
    /**
     * stdWeight is a number and stdUom is text; each is set on its own.
     */
    private double stdWeight = 0;
    private String stdUom = "";
    /**
     * All four bc values are text, bcPcs included, so a count held there must be parsed before
     * use.
     */
    private String bcItemType = "";
    private String bcItem = "";
    private String bcUom = "";
    private String bcPcs = "";
    /**
     * cwUnder, cwMinWgt, cwOver and cwMaxWgt are stored as given and all start at 0. No ordering
     * between the minimum and the maximum is enforced.
     */
    private double cwUnder = 0;
    private double cwMinWgt = 0;
    private double cwOver = 0;
    private double cwMaxWgt = 0;
    /**
     * The row id of the item's local table row, as text.
     */
    private String docid = "";
    /**
     * The item's messages; only the product detail reply carries them, so it may be null.
     */
    private ArrayList<String> messageList = null;
    /**
     * Quantity on open purchase orders; only the product detail reply carries it.
     */
    private double qtyOnPo = 0;

    /**
     * Leaves every default in place: text "", numbers 0, an empty uomList and a null messageList.
     */
    public ProductDetail() {
    }

    /**
     * Copies every field of another product. The lists are shared, not copied.
     */
    public ProductDetail(ProductDetail productDetail) {
        // Reads the other instance's private fields directly, which Java allows within the same
        // class. A null argument throws NullPointerException on this line.
        status = productDetail.status;
        company = productDetail.company;
        location = productDetail.location;
        itemNumber = productDetail.itemNumber;
        desc1 = productDetail.desc1;
        desc2 = productDetail.desc2;
        desc3 = productDetail.desc3;
        longDescription = productDetail.longDescription;
        uom = productDetail.uom;
        uomCnv = productDetail.uomCnv;
        // From here on, both products hold the same ArrayList, so adding or removing a ProductUOM
        // through either one changes what the other sees.
        uomList = productDetail.uomList;
        pkgDesc = productDetail.pkgDesc;
        department = productDetail.department;
        pBook = productDetail.pBook;
        pBookDesc = productDetail.pBookDesc;
        taxable = productDetail.taxable;
        indexString = productDetail.indexString;
        division = productDetail.division;
        divisionName = productDetail.divisionName;
        itemClass = productDetail.itemClass;
        itemClassName = productDetail.itemClassName;
        subClass = productDetail.subClass;
        subClassName = productDetail.subClassName;
        subSubClass = productDetail.subSubClass;
        subSubClassName = productDetail.subSubClassName;
        innerPack = productDetail.innerPack;
        masterPack = productDetail.masterPack;
        serialized = productDetail.serialized;
        upc = productDetail.upc;
        ean = productDetail.ean;
        weight = productDetail.weight;
        width = productDetail.width;
        length = productDetail.length;
        height = productDetail.height;
        manufacturer = productDetail.manufacturer;
        manufacturerName = productDetail.manufacturerName;
        manufacturerStockNo = productDetail.manufacturerStockNo;
        style = productDetail.style;
        size = productDetail.size;
        color = productDetail.color;
        cwErrFlg = productDetail.cwErrFlg;
        smallImage = productDetail.smallImage;
        largeImage = productDetail.largeImage;
        brand = productDetail.brand;
        newItemExp = productDetail.newItemExp;
        replacementItem = productDetail.replacementItem;
        stockingUom = productDetail.stockingUom;
        stockingUomCnv = productDetail.stockingUomCnv;
        lotControlled = productDetail.lotControlled;
        weightType = productDetail.weightType;
        stdWeight = productDetail.stdWeight;
        stdUom = productDetail.stdUom;
        bcItemType = productDetail.bcItemType;
        bcItem = productDetail.bcItem;
        bcUom = productDetail.bcUom;
        bcPcs = productDetail.bcPcs;
        cwUnder = productDetail.cwUnder;
        cwMinWgt = productDetail.cwMinWgt;
        cwOver = productDetail.cwOver;
        cwMaxWgt = productDetail.cwMaxWgt;
        // The copy carries the same row id, so both instances refer to the same local row.
        docid = productDetail.docid;
        // A null messageList stays null in the copy.
        messageList = productDetail.messageList;
        qtyOnPo = productDetail.qtyOnPo;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Accepts null, after which getStatus returns null instead of "".
     */
    public void setStatus(String status) {
        this.status = status;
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

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public double getUomCnv() {
        return uomCnv;
    }

    public void setUomCnv(double uomCnv) {
        this.uomCnv = uomCnv;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this product.
     */
    public ArrayList<ProductUOM> getUomList() {
        return uomList;
    }

    /**
     * Stores the given list object itself; passing null makes getUomList return null.
     */
    public void setUomList(ArrayList<ProductUOM> uomList) {
        this.uomList = uomList;
    }

    public String getPkgDesc() {
        return pkgDesc;
    }

    public void setPkgDesc(String pkgDesc) {
        this.pkgDesc = pkgDesc;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getpBook() {
        return pBook;
    }

    public void setpBook(String pBook) {
        this.pBook = pBook;
    }

    public String getpBookDesc() {
        return pBookDesc;
    }

    public void setpBookDesc(String pBookDesc) {
        this.pBookDesc = pBookDesc;
    }

    public String getTaxable() {
        return taxable;
    }

    public void setTaxable(String taxable) {
        this.taxable = taxable;
    }

    public String getIndexString() {
        return indexString;
    }

    public void setIndexString(String indexString) {
        this.indexString = indexString;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getDivisionName() {
        return divisionName;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    public String getItemClass() {
        return itemClass;
    }

    public void setItemClass(String itemClass) {
        this.itemClass = itemClass;
    }

    public String getItemClassName() {
        return itemClassName;
    }

    public void setItemClassName(String itemClassName) {
        this.itemClassName = itemClassName;
    }

    public String getSubClass() {
        return subClass;
    }

    public void setSubClass(String subClass) {
        this.subClass = subClass;
    }

    public String getSubClassName() {
        return subClassName;
    }

    public void setSubClassName(String subClassName) {
        this.subClassName = subClassName;
    }

    public String getSubSubClass() {
        return subSubClass;
    }

    public void setSubSubClass(String subSubClass) {
        this.subSubClass = subSubClass;
    }

    public String getSubSubClassName() {
        return subSubClassName;
    }

    public void setSubSubClassName(String subSubClassName) {
        this.subSubClassName = subSubClassName;
    }

    public String getInnerPack() {
        return innerPack;
    }

    public void setInnerPack(String innerPack) {
        this.innerPack = innerPack;
    }

    public String getMasterPack() {
        return masterPack;
    }

    public void setMasterPack(String masterPack) {
        this.masterPack = masterPack;
    }

    public String getSerialized() {
        return serialized;
    }

    public void setSerialized(String serialized) {
        this.serialized = serialized;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    /**
     * Returns 0 both when no weight was set and when the weight really is zero.
     */
    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getManufacturerStockNo() {
        return manufacturerStockNo;
    }

    public void setManufacturerStockNo(String manufacturerStockNo) {
        this.manufacturerStockNo = manufacturerStockNo;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCwErrFlg() {
        return cwErrFlg;
    }

    public void setCwErrFlg(String cwErrFlg) {
        this.cwErrFlg = cwErrFlg;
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

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getNewItemExp() {
        return newItemExp;
    }

    public void setNewItemExp(String newItemExp) {
        this.newItemExp = newItemExp;
    }

    public String getReplacementItem() {
        return replacementItem;
    }

    public void setReplacementItem(String replacementItem) {
        this.replacementItem = replacementItem;
    }

    public String getStockingUom() {
        return stockingUom;
    }

    public void setStockingUom(String stockingUom) {
        this.stockingUom = stockingUom;
    }

    public double getStockingUomCnv() {
        return stockingUomCnv;
    }

    /**
     * Sets only this number; uomCnv and stockingUom are left as they were.
     */
    public void setStockingUomCnv(double stockingUomCnv) {
        this.stockingUomCnv = stockingUomCnv;
    }

    public String getLotControlled() {
        return lotControlled;
    }

    public void setLotControlled(String lotControlled) {
        this.lotControlled = lotControlled;
    }

    public String getWeightType() {
        return weightType;
    }

    /**
     * Setting "" clears the weight-priced marking described on the field, and "C" marks a charge
     * line instead.
     */
    public void setWeightType(String weightType) {
        this.weightType = weightType;
    }

    public double getStdWeight() {
        return stdWeight;
    }

    public void setStdWeight(double stdWeight) {
        this.stdWeight = stdWeight;
    }

    public String getStdUom() {
        return stdUom;
    }

    public void setStdUom(String stdUom) {
        this.stdUom = stdUom;
    }

    public String getBcItemType() {
        return bcItemType;
    }

    public void setBcItemType(String bcItemType) {
        this.bcItemType = bcItemType;
    }

    public String getBcItem() {
        return bcItem;
    }

    public void setBcItem(String bcItem) {
        this.bcItem = bcItem;
    }

    public String getBcUom() {
        return bcUom;
    }

    public void setBcUom(String bcUom) {
        this.bcUom = bcUom;
    }

    public String getBcPcs() {
        return bcPcs;
    }

    public void setBcPcs(String bcPcs) {
        this.bcPcs = bcPcs;
    }

    public double getCwUnder() {
        return cwUnder;
    }

    /**
     * Stores the value without comparing it to cwMinWgt, cwOver or cwMaxWgt.
     */
    public void setCwUnder(double cwUnder) {
        this.cwUnder = cwUnder;
    }

    public double getCwMinWgt() {
        return cwMinWgt;
    }

    public void setCwMinWgt(double cwMinWgt) {
        this.cwMinWgt = cwMinWgt;
    }

    public double getCwOver() {
        return cwOver;
    }

    public void setCwOver(double cwOver) {
        this.cwOver = cwOver;
    }

    public double getCwMaxWgt() {
        return cwMaxWgt;
    }

    public void setCwMaxWgt(double cwMaxWgt) {
        this.cwMaxWgt = cwMaxWgt;
    }

    public String getDocid() {
        return docid;
    }

    /**
     * Expects the row id as text, so row 42 is stored as "42".
     */
    public void setDocid(String docid) {
        this.docid = docid;
    }

    /**
     * May return null, unlike getUomList, whose list starts empty.
     */
    public ArrayList<String> getMessageList() {
        return messageList;
    }

    /**
     * Returns 0 both when the reply carried no quantity and when the open quantity is zero.
     */
    public double getQtyOnPo() {
        return qtyOnPo;
    }
}
