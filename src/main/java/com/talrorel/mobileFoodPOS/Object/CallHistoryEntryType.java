/*
 * Defines the four call-history entry types as word constants and one-letter constants, and builds
 * a list that pairs each letter with its word.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

public class CallHistoryEntryType {

    public static final String TASK             = "Task";
    public static final String EVENT            = "Event";
    public static final String ALERT            = "Alert";
    public static final String CALL             = "Call";

    public static final String T                = "T";
    public static final String E                = "E";
    public static final String A                = "A";
    public static final String C                = "C";



    /**
     * Builds a new list on every call, so a caller can change its copy without affecting others.
     * The entries take positions 0 to 3 in the order Task, Event, Alert, Call, and each one pairs
     * its position, its letter and its word.
     */
    public static final ArrayList<MenuOption> getEntryTypeList () {
        ArrayList<MenuOption> entryTypeList = new ArrayList<>();
        entryTypeList.add(new MenuOption(0,T,TASK));
        entryTypeList.add(new MenuOption(1,E,EVENT));
        entryTypeList.add(new MenuOption(2,A,ALERT));
        entryTypeList.add(new MenuOption(3,C,CALL));
        return entryTypeList;
    }
}
