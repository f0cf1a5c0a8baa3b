/*
 * Holds six text values as a plain bean, a current text, four numbered age texts and a future
 * text, each with a getter and setter and no logic.
 */
package com.talrorel.mobileFoodPOS.Object;

public class CrossApps {

    /**
     * All six fields start as empty strings, so a value that was never set reads as "" rather than
     * null, unless a setter is passed null.
     */
    private String currText = "";
    private String age1Text = "";
    private String age2Text = "";
    private String age3Text = "";
    private String age4Text = "";
    private String futureText = "";

    public String getCurrText() {
        return currText;
    }

    public void setCurrText(String currText) {
        this.currText = currText;
    }

    public String getAge1Text() {
        return age1Text;
    }

    public void setAge1Text(String age1Text) {
        this.age1Text = age1Text;
    }

    public String getAge2Text() {
        return age2Text;
    }

    public void setAge2Text(String age2Text) {
        this.age2Text = age2Text;
    }

    public String getAge3Text() {
        return age3Text;
    }

    public void setAge3Text(String age3Text) {
        this.age3Text = age3Text;
    }

    public String getAge4Text() {
        return age4Text;
    }

    public void setAge4Text(String age4Text) {
        this.age4Text = age4Text;
    }

    public String getFutureText() {
        return futureText;
    }

    public void setFutureText(String futureText) {
        this.futureText = futureText;
    }
}
