/*
 * Holds two shared status strings: DELETED is a one-letter code, PENDING a full word.
 */
package com.talrorel.mobileFoodPOS.Object;

public class StatusConstant {

    public static final String PENDING = "Pending";
    public static final String DELETED = "D";

}
