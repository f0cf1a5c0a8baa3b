package com.talrorel.mobileFoodPOS.Object;

/**
 * The description of a call history entry; only its notes text is shown.
 */
public class CallHistoryDescription {

    private String notes = "";

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
