package com.talrorel.mobileFoodPOS.Object;

/**
 * An error the server reports (or the app builds for a failed call): a code, such as a trace id,
 * and a text to show.
 */
public class ErrorMessage {

    private String code = "";
    private String description = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
