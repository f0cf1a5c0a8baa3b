/*
 * Collects one-character strings, written as Unicode escapes, that label menu options. They are
 * static String fields read through the class without creating an instance.
 */
package com.talrorel.mobileFoodPOS.Object;

public class MenuOptionUnicode {


    public static String LOG_OUT_CODE ="\uf08b", ORDER_GUIDE_CODE="\uf847", OPEN_CART_CODE="\uf07a",
            CALL_HISTORY_CODE="\uf095", PRODUCT_SEARCH_CODE="\uf002", CHANGE_PASSWORD_CODE="\uf30f",
    SHOP_BY_PRIOR_HISTORY_CODE="\uf1da", SHOP_BY_DEPT_CODE="\uf54f", ARROW_UP_CODE="\uf062",
    ARROW_DOWN_CODE="\uf063",START_RETURN_CODE="\uf0d1", YOUR_ORDERS_CODE="\uf468",
    QUICK_ORDER_CODE="\uf022", APP_UPGRADE_CODE="\uf021", DOWNLOAD_DATA_CODE="\uf019",
    QUICK_RETURN_CODE="\uf48b", ORDER_PAD_CODE="\uf737", ACCOUNT_NOTE_CODE="\uf249",
    CONTACTS_CODE="\uf2b9",
    YOUR_ACCOUNT_CODE="\uf406";
}
