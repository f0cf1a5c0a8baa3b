/*
 * Serial number record that can travel between Android components as a Parcelable. writeToParcel
 * writes the eleven fields in a fixed order. CREATOR rebuilds an object by calling the private
 * Parcel constructor, which reads them back in that same order. Because of this, a field added or
 * moved must change in both methods at the same position. The public no-arg constructor is for
 * building a record through the setters.
 */
package com.talrorel.mobileFoodPOS.Object;

import android.os.Parcel;
import android.os.Parcelable;

public class SerialNumber implements Parcelable {

    /**
     * Codes for the two serial types. serialType is a free string, so nothing here restricts it to
     * these values.
     */
    public static final String PHONE_TYPE = "P";
    public static final String REGULAR_TYPE = "S";

    private String company = "";
    private String location = "";
    private String item = "";
    private int seqNumber = 0;
    private String serialNo1 = "";
    private String serialNo2 = "";
    private String cartonId = "";
    private String serialType = "";
    private String customer = "";
    private String shipto = "";
    private String status = "";


    /**
     * Leaves every field at its default: empty strings and a seqNumber of 0.
     */
    public SerialNumber() {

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

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getSeqNumber() {
        return seqNumber;
    }

    public void setSeqNumber(int seqNumber) {
        this.seqNumber = seqNumber;
    }

    public String getSerialNo1() {
        return serialNo1;
    }

    public void setSerialNo1(String serialNo1) {
        this.serialNo1 = serialNo1;
    }

    public String getSerialNo2() {
        return serialNo2;
    }

    public void setSerialNo2(String serialNo2) {
        this.serialNo2 = serialNo2;
    }

    public String getCartonId() {
        return cartonId;
    }

    public void setCartonId(String cartonId) {
        this.cartonId = cartonId;
    }

    public String getSerialType() {
        return serialType;
    }

    public void setSerialType(String serialType) {
        this.serialType = serialType;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Reads in exactly the order writeToParcel writes, with seqNumber fourth through readInt. If
     * one read is out of step, every later field gets the wrong value or the read fails.
     */
    private SerialNumber(Parcel in) {
        // If a null was written, readString gives null back, so the empty-string default is not
        // restored for that field.
        this.company = in.readString();
        this.location = in.readString();
        this.item = in.readString();
        this.seqNumber = in.readInt();
        this.serialNo1 = in.readString();
        this.serialNo2 = in.readString();
        this.cartonId = in.readString();
        this.serialType = in.readString();
        this.customer = in.readString();
        this.shipto = in.readString();
        this.status = in.readString();


    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(company);
        dest.writeString(location);
        dest.writeString(item);
        dest.writeInt(seqNumber);
        dest.writeString(serialNo1);
        dest.writeString(serialNo2);
        dest.writeString(cartonId);
        dest.writeString(serialType);
        dest.writeString(customer);
        dest.writeString(shipto);
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to unmarshal the class. Renaming it or making it
     * non-public would break reading SerialNumber from a Parcel.
     */
    public static final Creator<SerialNumber> CREATOR = new Creator<SerialNumber>() {
        @Override
        public SerialNumber createFromParcel(Parcel in) {
            return new SerialNumber(in);
        }

        @Override
        public SerialNumber[] newArray(int size) {
            // The array is sized as requested with every slot null; the framework fills it in.
            return new SerialNumber[size];
        }
    };


}
