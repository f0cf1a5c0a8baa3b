package com.talrorel.mobileFoodPOS.Object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One employee found by an employee search: number, name, phone and e-mail. Parcelable so that
 * the search can return the chosen one in its result Bundle.
 */
public class Employee implements Parcelable {

    private String employee = "";
    private String name = "";
    private String email = "";
    private String phone = "";

    public Employee() {

    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private Employee(Parcel in) {
        this.employee = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(employee);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Employee> CREATOR = new Creator<Employee>() {
        @Override
        public Employee createFromParcel(Parcel in) {
            return new Employee(in);
        }

        @Override
        public Employee[] newArray(int size) {
            return new Employee[size];
        }
    };
}
