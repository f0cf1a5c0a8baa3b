/*
 * A plain data holder for one note on an account, with a getter and setter per field and no logic.
 * It carries the note's company and customer, text, author, date and time, status and record type,
 * plus the local and server identifiers.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * One note on an account. date is yyyyMMdd and time HHmmss. rowId is the local row id, sent with
 * unsynced notes and echoed back by the server; notesId is the server's note number.
 */
public class AccountNote {

    /**
     * Every field starts as an empty string, so getters return "" rather than null for values
     * never set.
     */
    private String rowId = "";
    private String status = "";
    private String company = "";
    private String customer = "";
    private String comment = "";
    private String date = "";
    private String time = "";
    private String user = "";
    /**
     * Kept as text like every other field, so the server's number is held exactly as received.
     */
    private String notesId = "";
    private String recordType = "";

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getNotesId() {
        return notesId;
    }

    public void setNotesId(String notesId) {
        this.notesId = notesId;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }
}
