/*
 * Defines three call-history priorities as word constants and digit-string constants, and builds a
 * list that pairs them.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

public class CallHistoryPriority {

    public static final String LOW              = "Low";
    public static final String NORMAL           = "Normal";
    public static final String HIGH             = "High";

    /**
     * The digit strings run opposite to the list order: Low is "3" but sits at position 0, and
     * High is "1" at position 2.
     */
    public static final String L                = "3";
    public static final String N                = "2";
    public static final String H                = "1";

    /**
     * Returns a new list on each call with three entries.
     */
    public static final ArrayList<MenuOption> getPriorityList () {
        ArrayList<MenuOption> priorityList = new ArrayList<>();
        priorityList.add(new MenuOption(0,L,LOW));
        priorityList.add(new MenuOption(1,N,NORMAL));
        priorityList.add(new MenuOption(2,H,HIGH));
        return priorityList;
    }
}
