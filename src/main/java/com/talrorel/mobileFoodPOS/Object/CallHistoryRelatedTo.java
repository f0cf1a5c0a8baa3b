/*
 * Defines what a call-history entry can be linked to, as word constants and short-code constants,
 * and builds a list that pairs each code with its word.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

public class CallHistoryRelatedTo {

    public static final String ACCOUNT          = "Account";
    public static final String OPPOTUNITY       = "Opportunity";
    public static final String CONTACT          = "Contact";
    public static final String CASE             = "Case";
    public static final String NA               = "N/A";

    public static final String A                = "A";
    public static final String O                = "O";
    public static final String C                = "C";
    /**
     * Unlike the other single-character codes, K holds "Case", the same text as CASE, and N holds
     * "*" for the N/A entry.
     */
    public static final String K                = "Case";
    public static final String N                = "*";

    /**
     * Builds a new list on each call with five entries at positions 0 to 4, in the order Account,
     * Opportunity, Contact, Case, N/A.
     */
    public static final ArrayList<MenuOption> getRelatedToList () {
        ArrayList<MenuOption> relatedToList = new ArrayList<>();
        relatedToList.add(new MenuOption(0,A,ACCOUNT));
        relatedToList.add(new MenuOption(1,O,OPPOTUNITY));
        relatedToList.add(new MenuOption(2,C,CONTACT));
        relatedToList.add(new MenuOption(3,K,CASE));
        relatedToList.add(new MenuOption(4,N,NA));

        return relatedToList;
    }
}
