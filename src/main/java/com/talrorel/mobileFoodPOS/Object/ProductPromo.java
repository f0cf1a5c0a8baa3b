/*
 * Collects the promotions attached to one buy item, alongside four string fields: company,
 * s2kReferenceNo, lineNo and buyItemNumber. Separate lists hold the bogo, must-buy, gift and
 * voucher entries; the first three hold PromoInfo and the fourth holds VoucherPromoInfo. Each list
 * starts as an empty ArrayList, so a reader can loop over it without a null check unless a setter
 * has put null in.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;
import java.util.List;

public class ProductPromo {

    private String company="";
    private String s2kReferenceNo="";
    private String lineNo="";
    private String buyItemNumber="";
    /**
     * Getters hand back this same list object, so adding to a returned list changes this promo;
     * setters replace the list reference rather than copying entries.
     */
    private List<PromoInfo> bogoList=new ArrayList<>();
    private List<PromoInfo> mustbuyList=new ArrayList<>();
    private List<PromoInfo> giftList=new ArrayList<>();
    private List<VoucherPromoInfo> voucherList=new ArrayList<>();

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getS2kReferenceNo() {
        return s2kReferenceNo;
    }

    public void setS2kReferenceNo(String s2kReferenceNo) {
        this.s2kReferenceNo = s2kReferenceNo;
    }

    public String getLineNo() {
        return lineNo;
    }

    public void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }

    public String getBuyItemNumber() {
        return buyItemNumber;
    }

    public void setBuyItemNumber(String buyItemNumber) {
        this.buyItemNumber = buyItemNumber;
    }


    public List<PromoInfo> getBogoList() {
        return bogoList;
    }

    public void setBogoList(List<PromoInfo> bogoList) {
        this.bogoList = bogoList;
    }

    public List<PromoInfo> getMustbuyList() {
        return mustbuyList;
    }

    public void setMustbuyList(List<PromoInfo> mustbuyList) {
        this.mustbuyList = mustbuyList;
    }

    public List<PromoInfo> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<PromoInfo> giftList) {
        this.giftList = giftList;
    }

    public List<VoucherPromoInfo> getVoucherList() {
        return voucherList;
    }

    public void setVoucherList(List<VoucherPromoInfo> voucherList) {
        this.voucherList = voucherList;
    }
}
