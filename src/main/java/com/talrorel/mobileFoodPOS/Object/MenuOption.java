package com.talrorel.mobileFoodPOS.Object;

/**
 * One choice of a menu or drop-down list: its position, a short code and the text shown.
 */
public class MenuOption {

    private int id;
    private String code;
    private String desc;

    public MenuOption(int id, String code, String desc) {
        this.id = id;
        this.code = code;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
