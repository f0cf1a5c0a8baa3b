package com.talrorel.mobileFoodPOS.Object;

/**
 * The user's warehouse from the login reply (userInfo.location). The app only stores it in its
 * preferences and reads none of its values, so it holds none.
 */
public class Warehouse {
}
