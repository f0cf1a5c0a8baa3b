package com.talrorel.mobileFoodPOS.Object;

/**
 * One entry of the user's reason code list from the login reply (reasonCodeList). The app only
 * stores the list in its preferences and reads none of its values, so it holds none.
 */
public class UserDefined {
}
