package com.talrorel.mobileFoodPOS.Object;

/**
 * The reply MyWebService makes up when a request fails: success false and an error message. The
 * message is never null, so a caller can fill it in directly.
 */
public class WebServiceError {

    private boolean success = false;
    private ErrorMessage errorMessage = new ErrorMessage();

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }
}
