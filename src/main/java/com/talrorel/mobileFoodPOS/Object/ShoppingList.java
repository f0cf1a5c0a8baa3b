/*
 * Holds the fields of one customer/item line (text quantities, order and invoice references,
 * Double prices, discount, price-per-UOM and catch weight) and lets it travel between Android
 * components as a Parcelable. Callers start from the no-arg constructor and fill values through
 * setters. writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds an object
 * through the private Parcel constructor, which must read in that same order. Only nineteen fields
 * cross the parcel: docid and lotList are left out, so a rebuilt copy has an empty docid and a
 * null lotList.
 */
package com.talrorel.mobileFoodPOS.Object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShoppingList implements Parcelable {

    private String company = "";//1
    private String customer = "";//2
    private String shipTo = "";//3
    private String item = "";//4
    /**
     * Stored as an int, not text, and parcelled with writeInt/readInt, so the write and read types
     * must stay paired.
     */
    private int invoiceDate = 0;//5
    /**
     * Boxed Double, so a setter can store null, but writeToParcel unboxes it and would then throw
     * NullPointerException.
     */
    private Double lastSaleprice = 0.0;//6
    private Double lineDiscount = 0.0;//7
    private Double linePrice = 0.0;//8
    private String soldQty = "";//9
    private String soldUom = "";//10
    private String order = "";//11
    private String backOrder = "";//12
    private String line = "";//13
    private String invoice = "";//14
    private String priceCode = "";
    private String returnQty = "";
    private String docid = "";
    private String pcUOM = "";
    private Double pricePcUOM = 0.0;
    private Double totalCatchWeight = 0.0;
    /**
     * Has no initializer, so it is null until setLotList is called, and it is never written to the
     * parcel.
     */
    private ArrayList<InventoryLots> lotList;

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

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(int invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public Double getLastSaleprice() {
        return lastSaleprice;
    }

    public void setLastSaleprice(Double lastSaleprice) {
        this.lastSaleprice = lastSaleprice;
    }

    public Double getLineDiscount() {
        return lineDiscount;
    }

    public void setLineDiscount(Double lineDiscount) {
        this.lineDiscount = lineDiscount;
    }

    public Double getLinePrice() {
        return linePrice;
    }

    public void setLinePrice(Double linePrice) {
        this.linePrice = linePrice;
    }

    public String getSoldQty() {
        return soldQty;
    }

    public void setSoldQty(String soldQty) {
        this.soldQty = soldQty;
    }

    public String getSoldUom() {
        return soldUom;
    }

    public void setSoldUom(String soldUom) {
        this.soldUom = soldUom;
    }

    public String getShipTo() {
        return shipTo;
    }

    public void setShipTo(String shipTo) {
        this.shipTo = shipTo;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getBackOrder() {
        return backOrder;
    }

    public void setBackOrder(String backOrder) {
        this.backOrder = backOrder;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode;
    }

    public String getReturnQty() {
        return returnQty;
    }

    public void setReturnQty(String returnQty) {
        this.returnQty = returnQty;
    }

    /**
     * Leaves every field at its declared default: empty strings, 0 and 0.0 for the numbers, and a
     * null lotList.
     */
    public ShoppingList() {

    }

    /**
     * A Parcel carries no field names, so each read must match writeToParcel in position and type;
     * one read out of step shifts every later value. Fields not read here keep their defaults,
     * such as docid "" and lotList null.
     */
    private ShoppingList(Parcel in) {
        company = in.readString();
        customer = in.readString();
        shipTo = in.readString();
        item = in.readString();
        invoiceDate = in.readInt();
        lastSaleprice = in.readDouble();
        lineDiscount = in.readDouble();
        linePrice = in.readDouble();
        soldQty = in.readString();
        soldUom = in.readString();
        order = in.readString();
        backOrder = in.readString();
        line = in.readString();
        invoice = in.readString();
        priceCode = in.readString();
        returnQty = in.readString();
        // pcUOM follows returnQty directly because docid is skipped on both sides.
        pcUOM = in.readString();
        pricePcUOM = in.readDouble();
        totalCatchWeight = in.readDouble();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to unmarshal the class, so the name
     * cannot change.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ShoppingList createFromParcel(Parcel in) {
            return new ShoppingList(in);
        }

        @Override
        public ShoppingList[] newArray(int size) {
            // The array comes back filled with nulls; the framework fills the slots with
            // createFromParcel.
            return new ShoppingList[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the writes below is the wire format that the Parcel constructor reads back.
        dest.writeString(company);
        dest.writeString(customer);
        dest.writeString(shipTo);
        dest.writeString(item);
        dest.writeInt(invoiceDate);
        // Each of the four writeDouble calls unboxes its Double field, so every Double field must
        // be non-null before parcelling.
        dest.writeDouble(lastSaleprice);
        dest.writeDouble(lineDiscount);
        dest.writeDouble(linePrice);
        dest.writeString(soldQty);
        dest.writeString(soldUom);
        dest.writeString(order);
        dest.writeString(backOrder);
        dest.writeString(line);
        dest.writeString(invoice);
        dest.writeString(priceCode);
        dest.writeString(returnQty);
        dest.writeString(pcUOM);
        dest.writeDouble(pricePcUOM);
        dest.writeDouble(totalCatchWeight);

    }

    public ArrayList<InventoryLots> getLotList() {
        // Returns the stored list itself, so changes the caller makes show up in this object.
        return lotList;
    }

    public void setLotList(ArrayList<InventoryLots> lotList) {
        this.lotList = lotList;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getPcUOM() {
        return pcUOM;
    }

    public void setPcUOM(String pcUOM) {
        this.pcUOM = pcUOM;
    }

    public Double getPricePcUOM() {
        return pricePcUOM;
    }

    public void setPricePcUOM(Double pricePcUOM) {
        this.pricePcUOM = pricePcUOM;
    }

    public Double getTotalCatchWeight() {
        return totalCatchWeight;
    }

    public void setTotalCatchWeight(Double totalCatchWeight) {
        this.totalCatchWeight = totalCatchWeight;
    }
}
