/*
 * Describes one unit of measure for a product: its code, a description and a conversion factor.
 */
package com.talrorel.mobileFoodPOS.Object;

public class ProductUOM {

    private String uom="";
    /**
     * Starts at 1.0 rather than 0, so an unset factor leaves a multiplication unchanged and never
     * divides by zero.
     */
    private double cnvFactor=1.0;
    private String uomDesc="";

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public double getCnvFactor() {
        return cnvFactor;
    }

    public void setCnvFactor(double cnvFactor) {
        this.cnvFactor = cnvFactor;
    }

    public String getUomDesc() {
        return uomDesc;
    }

    public void setUomDesc(String uomDesc) {
        this.uomDesc = uomDesc;
    }
}
