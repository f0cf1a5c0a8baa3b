/*
 * Holds one signed-in user's identity, permission flags and linked records, such as reps, company,
 * warehouse, store and reason codes, for other screens to read. It is a plain bean with no logic
 * beyond defaults, and each setter stores exactly the reference it is given. Two getter and setter
 * pairs, Warehouse and Location, read and write the same field. The constructor fixes which
 * members start empty and which start null, so callers need that knowledge before dereferencing
 * anything.
 */
package com.talrorel.mobileFoodPOS.Object;

import java.util.ArrayList;

public class UserProfile
{
    private String company;
    private String userId;
    private String userType;
    private String name;
    private String email;
    /**
     * Both getWarehouse/setWarehouse and getLocation/setLocation use the field declared below as
     * location, so setting through either pair changes what both getters return.
     */
    private ArrayList<SalesRep> linkedReps;
    private boolean allowPriceOverride;
    private boolean displayGrossProfit;
    private boolean authorizedToArInq;
    private boolean allowDiscountOverride;
    private String priceMarkup;
    private CompanyInfo companyInfo;
    private String dftAccount;
    private boolean crtAccount;
    private boolean allowReturns;
    private Warehouse location;
    private boolean hidePricing;
    private String displayInventory;
    private boolean useCrm;
    private ArrayList<UserDefined> reasonCodeList;
    private String primaryRep;
    private StoreInfo storeInfo;
    private LastEntity lastEntity;
    private Integer employeeNumber;
    private boolean allowPasswordUpdate;
    private boolean changeAccounts;

    /**
     * Strings start empty, so string getters never return null until a setter passes null in.
     * Object-typed members start null except linkedReps.
     */
    public UserProfile()
    {
        company = "";
        userId = "";
        userType="";
        name = "";
        email="";
        // Only linkedReps starts as an empty list, so callers can iterate it without a null check.
        // reasonCodeList, by contrast, starts null.
        linkedReps = new ArrayList<SalesRep>();
        allowPriceOverride = false;
        displayGrossProfit = false;
        authorizedToArInq = false;
        allowDiscountOverride = false;
        priceMarkup = "";
        // companyInfo, location, storeInfo and lastEntity stay null until set, so readers must
        // check before calling methods on them.
        companyInfo = null;
        dftAccount="";
        crtAccount = false;
        allowReturns = false;
        location = null;
        hidePricing = false;
        displayInventory = "";
        useCrm  = false;
        reasonCodeList = null;
        primaryRep = "";
        storeInfo = null;
        lastEntity = null;
        employeeNumber = 0;
        allowPasswordUpdate = false;
        // changeAccounts is the one permission flag that defaults to true; every other boolean
        // starts false.
        changeAccounts = true;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserType()
    {
        return userType;
    }

    public void setUserType(String userType)
    {
        this.userType = userType;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * Returns the stored list itself, so adding or removing reps through the result changes this
     * profile's list.
     */
    public ArrayList<SalesRep> getLinkedReps()
    {
        return linkedReps;
    }

    public void setLinkedReps(ArrayList<SalesRep> linkedReps)
    {
        this.linkedReps = linkedReps;
    }

    public boolean isAllowPriceOverride()
    {
        return allowPriceOverride;
    }

    public void setAllowPriceOverride(boolean allowPriceOverride)
    {
        this.allowPriceOverride = allowPriceOverride;
    }

    public boolean isDisplayGrossProfit()
    {
        return displayGrossProfit;
    }

    public void setDisplayGrossProfit(boolean displayGrossProfit)
    {
        this.displayGrossProfit = displayGrossProfit;
    }

    public CompanyInfo getCompanyInfo()
    {
        return companyInfo;
    }

    public void setCompanyInfo(CompanyInfo companyInfo)
    {
        this.companyInfo = companyInfo;
    }

    public boolean isAuthorizedToArInq()
    {
        return authorizedToArInq;
    }

    public void setAuthorizedToArInq(boolean authorizedToArInq)
    {
        this.authorizedToArInq = authorizedToArInq;
    }

    public String getDftAccount()
    {
        return dftAccount;
    }

    public void setDftAccount(String dftAccount)
    {
        this.dftAccount = dftAccount;
    }

    public boolean isCrtAccount()
    {
        return crtAccount;
    }

    public void setCrtAccount(boolean crtAccount)
    {
        this.crtAccount = crtAccount;
    }

    public String getCompany()
    {
        return company;
    }

    public void setCompany(String company)
    {
        this.company = company;
    }

    public boolean isAllowDiscountOverride()
    {
        return allowDiscountOverride;
    }

    public void setAllowDiscountOverride(boolean allowDiscountOverride)
    {
        this.allowDiscountOverride = allowDiscountOverride;
    }

    public String getPriceMarkup()
    {
        return priceMarkup;
    }

    public void setPriceMarkup(String priceMarkup)
    {
        this.priceMarkup = priceMarkup;
    }

    public boolean isAllowReturns()
    {
        return allowReturns;
    }

    public void setAllowReturns(boolean allowReturns)
    {
        this.allowReturns = allowReturns;
    }

    /**
     * Same field as getLocation below; the two names are interchangeable.
     */
    public Warehouse getWarehouse()
    {
        return location;
    }

    public void setWarehouse(Warehouse location)
    {
        this.location = location;
    }

    public boolean isHidePricing()
    {
        return hidePricing;
    }

    public void setHidePricing(boolean hidePricing)
    {
        this.hidePricing = hidePricing;
    }

    public String getDisplayInventory()
    {
        return displayInventory;
    }

    public void setDisplayInventory(String displayInventory)
    {
        this.displayInventory = displayInventory;
    }

    public boolean isUseCrm()
    {
        return useCrm;
    }

    public void setUseCrm(boolean useCrm)
    {
        this.useCrm = useCrm;
    }

    /**
     * Returns null unless setReasonCodeList has been called, even though linkedReps starts as an
     * empty list.
     */
    public ArrayList<UserDefined> getReasonCodeList()
    {
        return reasonCodeList;
    }

    public void setReasonCodeList(ArrayList<UserDefined> reasonCodeList)
    {
        this.reasonCodeList = reasonCodeList;
    }

    public String getPrimaryRep()
    {
        return primaryRep;
    }

    public void setPrimaryRep(String primaryRep)
    {
        this.primaryRep = primaryRep;
    }

    public StoreInfo getStoreInfo()
    {
        return storeInfo;
    }

    public void setStoreInfo(StoreInfo storeInfo)
    {
        this.storeInfo = storeInfo;
    }

    public LastEntity getLastEntity()
    {
        return lastEntity;
    }

    public void setLastEntity(LastEntity lastEntity)
    {
        this.lastEntity = lastEntity;
    }

    public Integer getEmployeeNumber()
    {
        return employeeNumber;
    }

    public void setEmployeeNumber(Integer employeeNumber)
    {
        this.employeeNumber = employeeNumber;
    }

    public Warehouse getLocation()
    {
        return location;
    }

    public void setLocation(Warehouse location)
    {
        this.location = location;
    }

    public boolean isAllowPasswordUpdate()
    {
        return allowPasswordUpdate;
    }

    public void setAllowPasswordUpdate(boolean allowPasswordUpdate)
    {
        this.allowPasswordUpdate = allowPasswordUpdate;
    }

    public boolean isChangeAccounts() {
        return changeAccounts;
    }

    public void setChangeAccounts(boolean changeAccounts) {
        this.changeAccounts = changeAccounts;
    }
}
