/*
 * Carries app version details as a plain bean: an app type, a version string, a Double build
 * number, a release string, a URL and an update flag, each with a getter and setter that read or
 * replace the field with no checks.
 */
package com.talrorel.mobileFoodPOS.Object;

public class AppVersionInfo {

    private String appType = "";
    private String appVersion = "";
    /**
     * The build starts at 0.0 and is stored apart from the appVersion string; nothing here keeps
     * the two consistent.
     */
    private Double build = 0.0;
    private String s2kRelease = "";
    private String URL = "";
    /**
     * Defaults to false; as a wrapper it becomes null if the setter is passed null.
     */
    private Boolean updateRequired = false;

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Double getBuild() {
        return build;
    }

    public void setBuild(Double build) {
        this.build = build;
    }

    public String getS2kRelease() {
        return s2kRelease;
    }

    public void setS2kRelease(String s2kRelease) {
        this.s2kRelease = s2kRelease;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public Boolean getUpdateRequired() {
        return updateRequired;
    }

    public void setUpdateRequired(Boolean updateRequired) {
        this.updateRequired = updateRequired;
    }
}
