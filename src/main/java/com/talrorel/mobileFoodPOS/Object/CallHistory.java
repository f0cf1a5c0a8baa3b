/*
 * A data holder for one CRM activity entry, with getter and setter pairs and no logic. Most values
 * are ready-to-show text, such as the descriptions of priority, related-to and entry type and the
 * names of the assignee, account and author. The entry's longer text lives in a nested
 * CallHistoryDescription, created empty up front.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * One CRM activity (call, meeting, follow-up) of a contact or account, as the server lists it.
 * eventDate is yyyyMMdd, eventTime HHmm, eventEndDate "0" when there is no due date, and
 * privateNote "Y" for a private entry. reason is a follow-up reason code of company.
 */
public class CallHistory {

    /**
     * An int here, unlike the string company fields of the other holders; it defaults to 0.
     */
    private int company = 0;
    private String subject = "";
    private String phone = "";
    /**
     * The date and time stay as the server's digit strings; any conversion for display happens
     * elsewhere.
     */
    private String eventDate = "";
    /**
     * Test for "0", not for empty, to find an entry without a due date; an unset object still
     * holds "".
     */
    private String eventEndDate = "";
    private String eventTime = "";
    private String priorityDesc = "";
    private String relatedToDesc = "";
    /**
     * The default "" is not "Y", so a newly built entry is not marked private.
     */
    private String privateNote = "";
    /**
     * Holds a code, not a description; its text must be looked up among the follow-up reasons of
     * company.
     */
    private String reason = "";
    private String assignedToName = "";
    private String accountName = "";
    private String contact = "";
    private String email = "";
    private String enteredByName = "";
    private String entryTypeDesc = "";
    /**
     * Starts as an empty object, so getDescription returns something usable on a freshly built
     * entry.
     */
    private CallHistoryDescription description = new CallHistoryDescription();

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventEndDate() {
        return eventEndDate;
    }

    public void setEventEndDate(String eventEndDate) {
        this.eventEndDate = eventEndDate;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getPriorityDesc() {
        return priorityDesc;
    }

    public void setPriorityDesc(String priorityDesc) {
        this.priorityDesc = priorityDesc;
    }

    public String getRelatedToDesc() {
        return relatedToDesc;
    }

    public void setRelatedToDesc(String relatedToDesc) {
        this.relatedToDesc = relatedToDesc;
    }

    public String getPrivateNote() {
        return privateNote;
    }

    public void setPrivateNote(String privateNote) {
        this.privateNote = privateNote;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getAssignedToName() {
        return assignedToName;
    }

    public void setAssignedToName(String assignedToName) {
        this.assignedToName = assignedToName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEnteredByName() {
        return enteredByName;
    }

    public void setEnteredByName(String enteredByName) {
        this.enteredByName = enteredByName;
    }

    public String getEntryTypeDesc() {
        return entryTypeDesc;
    }

    public void setEntryTypeDesc(String entryTypeDesc) {
        this.entryTypeDesc = entryTypeDesc;
    }

    public CallHistoryDescription getDescription() {
        return description;
    }

    public void setDescription(CallHistoryDescription description) {
        this.description = description;
    }
}
