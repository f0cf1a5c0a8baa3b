package com.talrorel.mobileFoodPOS.Object;

/**
 * A state from the master sync ("stateList") with its flags for taxing miscellaneous, handling and
 * freight charges.
 */
public class State {

    private String company = "";
    private String code = "";
    private String desc = "";
    private String chargeMiscTax = "";
    private String chargeHandlingTax = "";
    private String chargeFreightTax = "";

    public String getCompany() {
        return company;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getChargeMiscTax() {
        return chargeMiscTax;
    }

    public String getChargeHandlingTax() {
        return chargeHandlingTax;
    }

    public String getChargeFreightTax() {
        return chargeFreightTax;
    }
}
