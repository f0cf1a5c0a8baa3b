/*
 * Holds one user type code as a shared string constant.
 */
package com.talrorel.mobileFoodPOS.Object;

public class UserTypeConstant
{
    public static final String O = "O";
}
