package com.talrorel.mobileFoodPOS.Object;

/**
 * The company's contact e-mail and social media addresses, from the CheckAppPreferences reply
 * ("appPreferences"). An empty value means no link.
 */
public class SocialLinks {

    private String emailAddress = "";
    private String faceBookURL = "";
    private String linkedInURL = "";
    private String twitterURL = "";
    private String instagramURL = "";

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFaceBookURL() {
        return faceBookURL;
    }

    public String getLinkedInURL() {
        return linkedInURL;
    }

    public String getTwitterURL() {
        return twitterURL;
    }

    public String getInstagramURL() {
        return instagramURL;
    }
}
