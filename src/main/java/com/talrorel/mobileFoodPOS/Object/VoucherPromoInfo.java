/*
 * Carries the details of one voucher promotion, including its trigger, description, basis, program
 * code, amounts, type and cross-reference document id, as a plain bean. The class does no
 * validation or conversion, so maturityDate stays whatever string the setter receives. Strings
 * start empty and amounts start at zero, so a new instance has no null fields until a setter
 * passes null in.
 */
package com.talrorel.mobileFoodPOS.Object;

public class VoucherPromoInfo
{
    private String triggerNo;
    private String promo_Description;       //Promotion description
    private String basedOn;
    /**
     * Stored as a raw string and never parsed here, so its format is whatever the source supplies.
     */
    private String maturityDate;
    private String programCode;
    /**
     * gainedAmount and voucherValue are separate Double values; nothing here derives one from the
     * other.
     */
    private Double gainedAmount;
    private Double voucherValue;
    private String voucherType;
    private String xRefDocId;

    /**
     * Defaults let a partly filled object be shown or summed without null checks.
     */
    public VoucherPromoInfo()
    {
        triggerNo = "";
        promo_Description = "";
        basedOn = "";
        maturityDate = "";
        programCode = "";
        gainedAmount = 0D;
        voucherValue = 0D;
        voucherType = "";
        xRefDocId = "";
    }

    public String getTriggerNo()
    {
        return triggerNo;
    }

    public void setTriggerNo(String triggerNo)
    {
        this.triggerNo = triggerNo;
    }

    public String getPromo_Description()
    {
        return promo_Description;
    }

    public void setPromo_Description(String promo_Description)
    {
        this.promo_Description = promo_Description;
    }

    public String getBasedOn()
    {
        return basedOn;
    }

    public void setBasedOn(String basedOn)
    {
        this.basedOn = basedOn;
    }

    public String getMaturityDate()
    {
        return maturityDate;
    }

    public void setMaturityDate(String maturityDate)
    {
        this.maturityDate = maturityDate;
    }

    public String getProgramCode()
    {
        return programCode;
    }

    public void setProgramCode(String programCode)
    {
        this.programCode = programCode;
    }

    public Double getGainedAmount()
    {
        return gainedAmount;
    }

    public void setGainedAmount(Double gainedAmount)
    {
        this.gainedAmount = gainedAmount;
    }

    public Double getVoucherValue()
    {
        return voucherValue;
    }

    public void setVoucherValue(Double voucherValue)
    {
        this.voucherValue = voucherValue;
    }

    public String getVoucherType()
    {
        return voucherType;
    }

    public void setVoucherType(String voucherType)
    {
        this.voucherType = voucherType;
    }

    /**
     * The accessor pair keeps the field's lowercase leading x, so callers must use getxRefDocId
     * and setxRefDocId spelled exactly this way.
     */
    public String getxRefDocId()
    {
        return xRefDocId;
    }

    public void setxRefDocId(String xRefDocId)
    {
        this.xRefDocId = xRefDocId;
    }
}
