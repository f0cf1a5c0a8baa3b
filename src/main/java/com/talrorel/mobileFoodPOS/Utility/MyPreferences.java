/*
 * Stores the point-of-sale app's login profile, selected account, device and printer settings, GPS
 * state and data-sync bookkeeping in one private SharedPreferences file, with a getter and setter
 * per value. Most getters reread their key on every call and copy the result into a same-named
 * field, so the file, not the field, holds the current value, and separate instances see each
 * other's commits. Most setters update the field and commit at once. Compound objects such as the
 * company, warehouse, account, app preference, payment types, version info and ship method are
 * kept as Gson JSON strings and rebuilt on read. setUserInfo runs at login, writes the whole user
 * profile and reports whether a different user has signed in. Quantity and price DecimalFormats
 * are cached in static fields that setAppPreference clears so they are rebuilt with new decimal
 * settings.
 */
package com.talrorel.mobileFoodPOS.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobileFoodPOS.Object.Account;
import com.talrorel.mobileFoodPOS.Object.AppPreference;
import com.talrorel.mobileFoodPOS.Object.AppVersionInfo;
import com.talrorel.mobileFoodPOS.Object.CompanyInfo;
import com.talrorel.mobileFoodPOS.Object.LastEntity;
import com.talrorel.mobileFoodPOS.Object.PaymentType;
import com.talrorel.mobileFoodPOS.Object.SalesRep;
import com.talrorel.mobileFoodPOS.Object.ShipVia;
import com.talrorel.mobileFoodPOS.Object.SocialLinks;
import com.talrorel.mobileFoodPOS.Object.StoreInfo;
import com.talrorel.mobileFoodPOS.Object.UserProfile;
import com.talrorel.mobileFoodPOS.Object.Warehouse;
import com.talrorel.mobileFoodPOS.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each instance wraps the same named preferences file opened in the constructor, so any Context
 * can create one and read what other instances committed. The static format caches near the end of
 * the class are the exception: they live beyond a single instance and are shared by all of them.
 */
public class MyPreferences {
    /**
     * Public so other code can use the same key; getRegId reads it and returns an empty string
     * when nothing is stored under it.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Assigned once in the constructor; every preference read and write in the class goes through
     * this handle.
     */
    private SharedPreferences mySharedPreferences;
    /**
     * The String fields are per-value caches that each getter overwrites from the file before
     * returning. An initializer such as "Item" on scanProduct or "0" on routeDate therefore only
     * lasts until the first getter call, which substitutes that getter's own default.
     */
    private String serviceUrl = ""; //Service url
    private String sessionId = ""; //Session id for requesting
    private String userId = ""; //User Id
    private String password = ""; //Password
    private String userType = ""; //User Type
    private String name = ""; //Name
    private String email = ""; //Email
    private String primaryRep = ""; //Primary salesrep linked with this useId

    /**
     * setUserInfo compares the stored value with the incoming user id to decide whether a
     * different user has logged in, then overwrites it with the new id.
     */
    private String previousUserId = ""; //previous user id

    private String priceMarkup = ""; // The user assigned price markup.
    private String scanProduct = "Item"; //To determine the scanned product search by item or UPC flag
    private String truckCode = "";
    private String company = ""; //Lastly selected company among all company
    private String customerId = ""; //Lastly selected customerId among all company

    private String shiptoId = ""; //Lastly selected shipto among all company
    private String department = ""; //Lastly selected department among all company
    private String accountDocid = ""; //Lastly selected account docid among all company
    private String lastAppVersionCheck = ""; //last app version check date
    private String taxAmount = ""; //tax amount
    private String returnTaxAmount = ""; //return tax Amount
    private String quickOrderTimeStamp = ""; // Timestamp while collecting quick order data from account
    private String salesReps = ""; //This persists the salesreps in the format [salesrep1] OR [salesrep2] [salesrep colon may be]
    private String regId = "";
    private String defaultAccount = "";
    private String printerMacAddress = "";
    private String printerPortName = "";
    private String posPrinterMacAddress = ""; //Mac Address of the printer
    private String posPrinterPortName = ""; //Port name of the printer
    private String mobilePrinterMacAddress = ""; //Mac Address of the printer
    private String mobilePrinterPortName = ""; //Port name of the printer
    private String mobilePrinterModelName = ""; //Model number of the mobile printer
    private String routeDate = "0"; //stores the max route date on which the data was saved
    private String todayDate = ""; //stores today's date (To auto update the routeDate)
    private String accountSeq = "Account No";
    private String truck = "";
    private String truckName = "";
    private String screenSize = "";
    //Order/Gross profit related fields
    private String displayInventory ="";
    private String displayInventoryOriginal = "";
    private String dataSyncWarningTimeStamp = ""; //Last time the datasync Warning was shown according to different logic
    private String dataSyncWarningTimeStamp2 = ""; //Last time the datasync Warning was shown according to different logic
    private String noOrderReason = "";

    private String route = ""; //stores today's route
    private String truckLocation = "";
    private String todayRoute = "";
    private String formDesc = "";
    private String formId = "";
    /**
     * Written to the file only by setUserInfo, and from this field's current value on that
     * instance.
     */
    private String QRInformation = ""; //QR Informaiton string received from the server
    /**
     * Shared by getAccount, setAccount(Account), getAccountForDefaultStore and
     * setAccountForDefaultStore, so it holds whichever of the two accounts was read or written
     * last.
     */
    private Account account = null;
    /**
     * Filled only by getLastEntity; setUserInfo writes the stored JSON through a local variable of
     * the same name instead.
     */
    private LastEntity lastEntity = null;

    /**
     * Returns an empty string, not null, before any URL has been saved, so callers building
     * requests must check for "".
     */
    public String getServiceUrl() {
        serviceUrl = mySharedPreferences.getString("serviceUrl", "");
        return serviceUrl;
    }

    /**
     * commit writes to disk synchronously before it returns, so a read right afterwards from any
     * instance sees the new value. Its boolean result is ignored here, as in every setter in the
     * class.
     */
    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("serviceUrl", serviceUrl);
        editor.commit();
    }

    public String getSessionId() {
        sessionId = mySharedPreferences.getString("sessionId", "");
        return sessionId;
    }

    /**
     * Committed at once, so a new MyPreferences created on another screen reads this session id
     * without any hand-off between screens.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("sessionId", sessionId);
        editor.commit();
    }

    /**
     * Copies the login profile into fields, computes the user-change flag from the previously
     * stored id, and only then overwrites that id. After that it writes every value through one
     * editor. The flags, the zero-padded rep list and the JSON-encoded objects all become visible
     * to the getters once the commits below run.
     */
    public boolean setUserInfo(UserProfile userProfile) {
        boolean loggedInDifferentUser;
        // The assignments only fill fields; nothing reaches the file until the first commit
        // further down.
        company = userProfile.getCompany();
        userId = userProfile.getUserId();
        userType = userProfile.getUserType();
        email = userProfile.getEmail();
        name = userProfile.getName();
        allowPriceOverride = userProfile.isAllowPriceOverride();
        displayGrossProfit = userProfile.isDisplayGrossProfit();
        authorizedToArInq = userProfile.isAuthorizedToArInq();
        defaultAccount = userProfile.getDftAccount();
        allowDiscountOverride = userProfile.isAllowDiscountOverride();
        priceMarkup = userProfile.getPriceMarkup();
        allowReturn = userProfile.isAllowReturns();
        hidePricing = userProfile.isHidePricing();
        displayInventory = userProfile.getDisplayInventory();
        displayInventoryOriginal = userProfile.getDisplayInventory();
        useCrm = userProfile.isUseCrm();
        primaryRep = userProfile.getPrimaryRep();


        /**
         * To determine if a different user logged in account was previously populated, then need to clear the old account information
         * But do not clear if one screen has orientation change, or other such stuff
         */
        if (!getPreviousUserId().trim().equals("") && !getPreviousUserId().trim().equals(userId.trim())) {
            // Reached only when the stored previous id is non-blank and differs from the new id
            // after trimming. Stored "U1" with a new "U2" gives true, while stored "U1" with a new
            // "U1 " does not.
            loggedInDifferentUser = true;
        } else {
            // Covers first login, where the stored id is blank, and the same user logging in
            // again, where the trimmed ids match.
            loggedInDifferentUser = false;
        }
        // Updated only after the comparison above, so the next login is compared against this
        // user.
        previousUserId = userId;

        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("company", company);
        editor.putString("userId", userId);
        editor.putString("previousUserId", previousUserId);
        editor.putString("userType", userType);
        editor.putString("email", email);
        editor.putString("name", name);
        editor.putBoolean("allowPriceOverride", allowPriceOverride);
        editor.putBoolean("displayGrossProfit", displayGrossProfit);
        editor.putBoolean("authorizedToArInq", authorizedToArInq);
        // The same two values are written again under "userPriceOverride" and "userDisplayGP",
        // which isUserPriceOverride and isUserDisplayGP read. Both pairs of getters therefore
        // agree right after login.
        editor.putBoolean("userPriceOverride", allowPriceOverride);
        editor.putBoolean("userDisplayGP", displayGrossProfit);
        editor.putString("defaultAccount", defaultAccount);
        editor.putBoolean("allowDiscountOverride", allowDiscountOverride);
        editor.putString("priceMarkup", priceMarkup);
        editor.putBoolean("allowReturn", allowReturn);
        editor.putBoolean("hidePricing", hidePricing);
        editor.putString("displayInventory", displayInventory);
        editor.putString("displayInventoryOriginal", displayInventoryOriginal);
        editor.putBoolean("useCrm", useCrm);
        editor.putString("primaryRep", primaryRep);
        // Writes the in-memory QRInformation field as it stands. That field holds whatever
        // getQRInformation last read on this instance, or "" if it was never read.
        editor.putString("QRInfo", QRInformation);

        /**
         * The Rep information to be set
         */
        salesReps = "";
        // Each rep number is parsed with Integer.valueOf and formatted with at least five digits,
        // zero-padded on the left. The first is written bare and later ones get the prefix " OR ",
        // so reps "7" and "123" give "00007 OR 00123", and a six-digit rep such as 123456 stays
        // "123456". With no linked reps the result is "". A non-numeric rep makes Integer.valueOf
        // throw NumberFormatException before any commit, so nothing from this call is saved.
        for (SalesRep salesRep : userProfile.getLinkedReps()) {
            if (salesReps.trim().equals("")) {
                salesReps += String.format("%05d", Integer.valueOf(salesRep.getSalesrep()));
            } else {
                salesReps += " OR " + String.format("%05d", Integer.valueOf(salesRep.getSalesrep()));
            }
        }
        // The stored string resets on every login because salesReps is set to "" before the loop,
        // so reps from an earlier user do not carry over.
        editor.putString("salesReps", salesReps);

        /**
         * To store the full company object
         */
        companyInfo = userProfile.getCompanyInfo();
        // The company, warehouse, reason-code list, store and last entity are stored as Gson JSON
        // strings. getCompanyInfo, getWarehouse, getStoreInfo and getLastEntity parse them back,
        // while getNoOrderReason returns its string unparsed.
        Gson gson = new Gson();
        String companyString = gson.toJson(userProfile.getCompanyInfo());
        editor.putString("companyInfo", companyString);
        // The first commit saves everything put so far. The same editor keeps collecting the puts
        // below, and the later commit calls write them.
        editor.commit();

        // Kept in the warehouse field as well as the file, although getWarehouse replaces the
        // field from the file on its next call.
        warehouse = userProfile.getWarehouse();
        String warehouseString = gson.toJson(userProfile.getWarehouse());
        editor.putString("warehouse", warehouseString);
        editor.commit();
        // The reason codes stay as a JSON string in both the field and the file; callers receive
        // this text from getNoOrderReason and parse it themselves.
        noOrderReason = gson.toJson(userProfile.getReasonCodeList());
        editor.putString("noOrderReason", noOrderReason);

        //Last selected store in the Store Select screen
        String storeInfoString = gson.toJson(userProfile.getStoreInfo());
        // Read back by getStoreInfo, which returns an object with default values instead of null
        // when this key was never written.
        editor.putString("storeInfo", storeInfoString);
        //Last selected entity
        String lastEntity = gson.toJson(userProfile.getLastEntity());
        // The local lastEntity hides the field of the same name, so only the stored JSON changes
        // here; getLastEntity reparses it on demand.
        editor.putString("lastEntity", lastEntity);
        //Employee Number
        editor.putInt("employeeNumber", userProfile.getEmployeeNumber());
        // These two flags are written only here. isAllowPasswordUpdate defaults to false and
        // isChangeAccounts defaults to true when the key is absent.
        editor.putBoolean("allowPasswordUpdate", userProfile.isAllowPasswordUpdate());
        editor.putBoolean("changeAccounts", userProfile.isChangeAccounts());
        // This final commit writes the reason codes, store, last entity, employee number and the
        // two flags added since the previous commit.
        editor.commit();

        // true tells the caller that a different user has logged in since the last stored id;
        // false covers first login and the same user returning.
        return loggedInDifferentUser;
    }

    /**
     * With nothing stored, the "{}" default makes Gson return a StoreInfo whose fields all have
     * default values, so callers get an object rather than null. Each call builds a fresh
     * instance, and changes to it are not saved.
     */
    public StoreInfo getStoreInfo() {
        String storeInfoString = mySharedPreferences.getString("storeInfo", "{}");
        Gson gson = new Gson();
        return gson.fromJson(storeInfoString, StoreInfo.class);
    }

    public boolean isUseCrm() {
        useCrm = mySharedPreferences.getBoolean("useCrm", false);
        return useCrm;
    }

    public boolean isHidePricing() {
        hidePricing = mySharedPreferences.getBoolean("hidePricing", false);
        return hidePricing;
    }

    /**
     * A missing key and a blank or whitespace-only value both turn into "A", so callers get "A"
     * rather than an empty code.
     */
    public String getDisplayInventory() {
        displayInventory = mySharedPreferences.getString("displayInventory", "A");
        if (displayInventory.trim().equalsIgnoreCase(""))
            displayInventory = "A";
        return displayInventory;
    }

    /**
     * Changes only the working value. displayInventoryOriginal is written only by setUserInfo, so
     * it keeps the profile's value after this override.
     */
    public void setDisplayInventory(String displayInventory) {
        this.displayInventory = displayInventory;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("displayInventory", displayInventory);
        editor.commit();
    }

    /**
     * Uses the same "A" fallback for a missing or blank value as getDisplayInventory.
     */
    public String getDisplayInventoryOriginal() {
        displayInventoryOriginal = mySharedPreferences.getString("displayInventoryOriginal", "A");
        if (displayInventoryOriginal.trim().equalsIgnoreCase(""))
            displayInventoryOriginal = "A";
        return displayInventoryOriginal;
    }


    /**
     * Boolean caches set by setUserInfo and refreshed by their getters, each of which returns
     * false when its key is absent.
     */
    private boolean allowPriceOverride = false; //User's configured allowPriceOverride
    private boolean displayGrossProfit = false; //User's configured display Gross Profit value
    private boolean authorizedToArInq = false; //User's configured authorized for AR inquiry value
    private boolean allowDiscountOverride = false;
    private boolean allowReturn = false;
    private boolean useCrm = false;
    private boolean hidePricing = false;

    public boolean isAllowDiscountOverride() {
        allowDiscountOverride = mySharedPreferences.getBoolean("allowDiscountOverride", false);
        return allowDiscountOverride;
    }

    /**
     * Defaults to the string "0", so callers that parse it get zero markup before any profile has
     * been saved.
     */
    public String getPriceMarkup() {
        priceMarkup = mySharedPreferences.getString("priceMarkup", "0");
        return priceMarkup;
    }

    /**
     * get company information object
     *
     * @return
     */
    public CompanyInfo getCompanyInfo() {
        // Parses the JSON that setUserInfo saved. With no saved company, the "{}" default yields a
        // CompanyInfo with default fields instead of null. Every call replaces the companyInfo
        // field with a new object, so edits to a returned instance are not persisted.
        String companyString = mySharedPreferences.getString("companyInfo", "{}");
        Gson gson = new Gson();
        companyInfo = gson.fromJson(companyString, CompanyInfo.class);
        return companyInfo;
    }

    /**
     * Same pattern as getCompanyInfo: the "{}" default gives an empty Warehouse, and each call
     * builds a new one.
     */
    public Warehouse getWarehouse() {
        String warehouseString = mySharedPreferences.getString("warehouse", "{}");
        Gson gson = new Gson();
        warehouse = gson.fromJson(warehouseString, Warehouse.class);
        return warehouse;
    }

    public String getUserId() {
        userId = mySharedPreferences.getString("userId", "");
        return userId;
    }

    public String getUserType() {
        userType = mySharedPreferences.getString("userType", "");
        return userType;
    }

    public String getName() {
        name = mySharedPreferences.getString("name", "");
        return name;
    }

    public String getEmail() {
        email = mySharedPreferences.getString("email", "");
        return email;
    }

    public String getPrimaryRep() {
        primaryRep = mySharedPreferences.getString("primaryRep", "");
        return primaryRep;
    }

    /**
     * setUserInfo calls this before it overwrites the stored value, so the user-change check sees
     * the id from the earlier login.
     */
    public String getPreviousUserId() {
        previousUserId = mySharedPreferences.getString("previousUserId", "");
        return previousUserId;
    }

    public boolean isAllowPriceOverride() {
        allowPriceOverride = mySharedPreferences.getBoolean("allowPriceOverride", false);
        return allowPriceOverride;
    }

    public boolean isDisplayGrossProfit() {
        displayGrossProfit = mySharedPreferences.getBoolean("displayGrossProfit", false);
        return displayGrossProfit;
    }

    public String getCompany() {
        company = mySharedPreferences.getString("company", "");
        return company;
    }

    public String getCustomerId() {
        customerId = mySharedPreferences.getString("customerId", "");
        return customerId;
    }

    public String getShiptoId() {
        shiptoId = mySharedPreferences.getString("shiptoId", "");
        return shiptoId;
    }

    /**
     * Defaults to the string "0" rather than "", unlike the other account keys in the
     * four-argument setAccount.
     */
    public String getAccountDocid() {
        accountDocid = mySharedPreferences.getString("accountDocid", "0");
        return accountDocid;
    }

    public boolean isAllowPasswordUpdate() {
        return mySharedPreferences.getBoolean("allowPasswordUpdate", false);
    }

    /**
     * Defaults to true, unlike most flags here, so account changing counts as allowed until
     * setUserInfo stores a profile value.
     */
    public boolean isChangeAccounts() {
        return mySharedPreferences.getBoolean("changeAccounts", true);
    }

    /**
     * Writes the same "company" key that setUserInfo fills, so after this call getCompany returns
     * the selected account's company instead of the login profile's. All four keys are saved in
     * one commit.
     */
    public void setAccount(String company, String customerId, String shiptoId, String accountDocid) {
        this.company = company;
        this.customerId = customerId;
        this.shiptoId = shiptoId;
        this.accountDocid = accountDocid;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("company", company);
        editor.putString("customerId", customerId);
        editor.putString("shiptoId", shiptoId);
        editor.putString("accountDocid", accountDocid);
        editor.commit();
    }

    /**
     * To get the department through shared preference
     *
     * @return
     */
    public String getDepartment() {
        department = mySharedPreferences.getString("department", "");
        return department;
    }

    /**
     * Set the selected department
     *
     * @param department
     */
    public void setDepartment(String department) {
        this.department = department;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("department", department);
        editor.commit();
    }

    /**
     * The first two are copies of the login flags that setUserInfo writes; the rest are user
     * settings whose getters supply their defaults when a key is absent.
     */
    private boolean userPriceOverride = false;
    private boolean userDisplayGP = false;
    private int daysKeepHistory = 0;
    private boolean askSignature = false;
    private boolean askCRSignature = false;
    private boolean groupItems = true;
    private boolean drillCategory = false;
    private boolean scanAutoUpdate = true;
    private boolean autoPrintReceipt = false;

    /**
     * Toggled by setLoggedOut and read back by isLoggedOut, which defaults to false.
     */
    private boolean loggedOut = false;
    /**
     * Set from a resource in the constructor. getAllowMultiUom reads the stored app preference
     * instead of this field.
     */
    private boolean allowMultipleUom = false; //Flag to determine the  allow multiple uom

    /**
     * Reads the copy that setUserInfo stores alongside "allowPriceOverride", so it matches
     * isAllowPriceOverride after login.
     */
    public boolean isUserPriceOverride() {
        userPriceOverride = mySharedPreferences.getBoolean("userPriceOverride", false);
        return userPriceOverride;
    }

    public boolean isUserDisplayGP() {
        userDisplayGP = mySharedPreferences.getBoolean("userDisplayGP", false);
        return userDisplayGP;
    }

    /**
     * Defaults to 15 when "daysKeepHistory" is absent. This key is separate from
     * "historyKeepDays", which getHistoryKeepDays reads with a default of 30.
     */
    public int getDaysKeepHistory() {
        daysKeepHistory = mySharedPreferences.getInt("daysKeepHistory", 15);
        return daysKeepHistory;
    }

    /**
     * Ask for signature on the order
     *
     * @return true or false
     */
    public boolean isAskSignature() {
        askSignature = mySharedPreferences.getBoolean("askSignature", false);
        return askSignature;

    }

    /**
     * Ask for signature on the order
     *
     * @return true or false
     */
    public boolean isAskCRSignature() {
        askCRSignature = mySharedPreferences.getBoolean("askCRSignature", false);
        return askCRSignature;
    }

    public boolean isAuthorizedToArInq() {
        authorizedToArInq = mySharedPreferences.getBoolean("authorizedToArInq", false);
        return authorizedToArInq;
    }

    public boolean isAllowReturn() {
        allowReturn = mySharedPreferences.getBoolean("allowReturn", false);
        return allowReturn;
    }

    /**
     * Defaults to true, so items are grouped until a false value is stored.
     */
    public boolean isGroupItems() {
        groupItems = mySharedPreferences.getBoolean("groupItems", true);
        return groupItems;
    }

    public boolean isDrillCategory() {
        drillCategory = mySharedPreferences.getBoolean("drillCategory", false);
        return drillCategory;
    }

    /**
     * Returns "Both" when the key is absent, which replaces the field's initial "Item" on first
     * read.
     */
    public String getScanProduct() {
        scanProduct = mySharedPreferences.getString("scanProduct", "Both");
        return scanProduct;
    }

    /**
     * Defaults to true when the key is absent.
     */
    public boolean isScanAutoUpdate() {
        scanAutoUpdate = mySharedPreferences.getBoolean("scanAutoUpdate", true);
        return scanAutoUpdate;
    }

    public boolean isAutoPrintReceipt() {
        autoPrintReceipt = mySharedPreferences.getBoolean("autoPrintReceipt", false);
        return autoPrintReceipt;
    }

    public String getLastAppVersionCheck() {
        lastAppVersionCheck = mySharedPreferences.getString("lastAppVersionCheck", "");
        return lastAppVersionCheck;
    }

    /**
     * Uses the key "lastAppVersionCheck", which is distinct from "versionCheckDate" behind
     * setAppVersionCheckDate.
     */
    public void setLastAppVersionCheck(String lastAppVersionCheck) {
        this.lastAppVersionCheck = lastAppVersionCheck;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("lastAppVersionCheck", lastAppVersionCheck);
        editor.commit();
    }

    public String getPassword() {
        password = mySharedPreferences.getString("password", "");
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("password", password);
        editor.commit();
    }

    /**
     * Defaults to false, so a fresh install reads as not logged out.
     */
    public boolean isLoggedOut() {
        loggedOut = mySharedPreferences.getBoolean("loggedOut", false);
        return loggedOut;
    }

    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("loggedOut", loggedOut);
        editor.commit();
    }

    public String getPrinterMacAddress() {
        printerMacAddress = mySharedPreferences.getString("printerMacAddress", "");
        return printerMacAddress;
    }

    public void setPrinterMacAddress(String printerMacAddress) {
        this.printerMacAddress = printerMacAddress;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("printerMacAddress", printerMacAddress);
        editor.commit();
    }

    public String getTaxAmount() {
        taxAmount = mySharedPreferences.getString("taxAmount", "");
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("taxAmount", taxAmount);
        editor.commit();
    }

    /**
     * The getter and setter both use the key "returnRaxAmount". Values already stored are only
     * found while the two keep the same spelling.
     */
    public String getReturnTaxAmount() {
        returnTaxAmount = mySharedPreferences.getString("returnRaxAmount", "");
        return returnTaxAmount;
    }

    public void setReturnTaxAmount(String returnTaxAmount) {
        this.returnTaxAmount = returnTaxAmount;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("returnRaxAmount", this.returnTaxAmount);
        editor.commit();
    }

    public String getQuickOrderTimeStamp() {
        quickOrderTimeStamp = mySharedPreferences.getString("quickOrderTimeStamp", "");
        return quickOrderTimeStamp;
    }

    public void setQuickOrderTimeStamp(String quickOrderTimeStamp) {
        this.quickOrderTimeStamp = quickOrderTimeStamp;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("quickOrderTimeStamp", quickOrderTimeStamp);
        editor.commit();
    }

    public String getSalesReps() {
        salesReps = mySharedPreferences.getString("salesReps", "");
        return salesReps;
    }

    /**
     * The key comes from the public PROPERTY_REG_ID constant, so any code that writes with that
     * constant is read here.
     */
    public String getRegId() {
        regId = mySharedPreferences.getString(PROPERTY_REG_ID, "");
        return regId;
    }

    public String getTruckCode() {
        truckCode = mySharedPreferences.getString("truckCode", "");
        return truckCode;
    }

    public void setTruckCode(String truckCode) {
        this.truckCode = truckCode;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("truckCode", truckCode);
        editor.commit();
    }


    public String getPrinterPortName() {
        printerPortName = mySharedPreferences.getString("printerPortName", "");
        return printerPortName;
    }

    public void setPrinterPortName(String printerPortName) {
        this.printerPortName = printerPortName;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("printerPortName", printerPortName);
        editor.commit();
    }

    public String getPosPrinterMacAddress() {
        posPrinterMacAddress = mySharedPreferences.getString("posPrinterMacAddress", "");
        return posPrinterMacAddress;
    }

    public void setPosPrinterMacAddress(String posPrinterMacAddress) {
        this.posPrinterMacAddress = posPrinterMacAddress;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("posPrinterMacAddress", posPrinterMacAddress);
        editor.commit();
    }

    /**
     * Stored under the key "posPrinterName", which setPosPrinterPortName also uses, rather than a
     * key named after the method.
     */
    public String getPosPrinterPortName() {
        posPrinterPortName = mySharedPreferences.getString("posPrinterName", "");
        return posPrinterPortName;
    }

    public void setPosPrinterPortName(String posPrinterPortName) {
        this.posPrinterPortName = posPrinterPortName;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("posPrinterName", posPrinterPortName);
        editor.commit();
    }
    public String getMobilePrinterMacAddress() {
        mobilePrinterMacAddress=mySharedPreferences.getString("mobilePrinterMacAddress","");
        return mobilePrinterMacAddress;
    }
    public void setMobilePrinterMacAddress(String mobilePrinterMacAddress) {
        this.mobilePrinterMacAddress = mobilePrinterMacAddress;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("mobilePrinterMacAddress", mobilePrinterMacAddress);
        editor.commit();
    }

    /**
     * Uses the key "mobilePrinterName", shared with setMobilePrinterPortName.
     */
    public String getMobilePrinterPortName() {
        mobilePrinterPortName = mySharedPreferences.getString("mobilePrinterName", "");
        return mobilePrinterPortName;
    }
    public void setMobilePrinterPortName(String mobilePrinterPortName) {
        this.mobilePrinterPortName = mobilePrinterPortName;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("mobilePrinterName", mobilePrinterPortName);
        editor.commit();
    }

    /**
     * Uses the key "mobilePrinterModel", shared with setMobilePrinterModelName.
     */
    public String getMobilePrinterModelName() {
        mobilePrinterModelName = mySharedPreferences.getString("mobilePrinterModel", "");
        return mobilePrinterModelName;
    }
    public void setMobilePrinterModelName(String mobilePrinterModelName) {
        this.mobilePrinterModelName = mobilePrinterModelName;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("mobilePrinterModel", mobilePrinterModelName);
        editor.commit();
    }
    /**
     * Returns "" when the key is absent, even though the field starts out as "0".
     */
    public String getRouteDate() {
        routeDate = mySharedPreferences.getString("routeDate", "");
        return routeDate;
    }

    public void setRouteDate(String routeDate) {
        this.routeDate = routeDate;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("routeDate", routeDate);
        editor.commit();
    }

    /**
     * Defaults to an empty string; the value is kept as text exactly as the caller passed it to
     * setTodayDate.
     */
    public String getTodayDate() {
        todayDate = mySharedPreferences.getString("todayDate", "");
        return todayDate;
    }

    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("todayDate", todayDate);
        editor.commit();
    }

    /**
     * To check if this is a phone device or a termicator
     */
    private boolean phoneDevice = false;

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isPhoneDevice() {
        phoneDevice =mySharedPreferences.getBoolean("phoneDevice", false);
        return phoneDevice;
    }

    public void setPhoneDevice(boolean phoneDevice) {
        this.phoneDevice = phoneDevice;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("phoneDevice", phoneDevice);
        editor.commit();
    }

    public String getTruck() {
        truck = mySharedPreferences.getString("truck", "");
        return truck;
    }
    public void setTruck(String truck) {
        this.truck = truck;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("truck",truck);
        editor.commit();
    }
    public String getTruckName() {
        this.truckName = mySharedPreferences.getString("truckName", "");
        return truckName;
    }
    public void setTruckName(String truckName) {
        this.truckName = truckName;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("truckName",truckName);
        editor.commit();
    }

    /**
     * To check this is a phone or tab device
     */

    public String getScreenSize() {
        // Returns whatever text setScreenSize stored, or "" before it is called.
        this.screenSize = mySharedPreferences.getString("screenSize", "");
        return screenSize;
    }
    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("screenSize",screenSize);
        editor.commit();
    }


    /**
     * To check if DFD or KDC scanner must be used
     */
    private boolean allowKDCScanner = false;

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isAllowKDCScanner() {
        allowKDCScanner = mySharedPreferences.getBoolean("allowKDCScanner", false);
        return allowKDCScanner;
    }

    public void setAllowKDCScanner(boolean allowKDCScanner) {
        this.allowKDCScanner = allowKDCScanner;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("allowKDCScanner", allowKDCScanner);
        editor.commit();
    }

    /**
     * Store the last time the dataSync warning shown
     *
     * @param timeStamp
     */
    public void setDataSyncWarningTimeStamp(String timeStamp) {
        // Paired with setDataSyncWarningTimeStamp2; the two timestamps use separate keys so they
        // can be tracked independently.
        this.dataSyncWarningTimeStamp = timeStamp;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("dataSyncWarningTimeStamp", timeStamp);
        editor.commit();
    }

    public String getDataSyncWarningTimeStamp() {
        dataSyncWarningTimeStamp = mySharedPreferences.getString("dataSyncWarningTimeStamp", "");
        return dataSyncWarningTimeStamp;
    }

    public void setDataSyncWarningTimeStamp2(String timeStamp) {
        this.dataSyncWarningTimeStamp2 = timeStamp;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("dataSyncWarningTimeStamp2", timeStamp);
        editor.commit();
    }

    /**
     * Returns "" until setDataSyncWarningTimeStamp2 stores a value.
     */
    public String getDataSyncWarningTimeStamp2() {
        dataSyncWarningTimeStamp2 = mySharedPreferences.getString("dataSyncWarningTimeStamp2", "");
        return dataSyncWarningTimeStamp2;
    }

    /**
     * The interval is kept as a string, and the last record time as a long read from the key
     * "LastUTCTime".
     */
    private String gpsLogTimeInterval = "";
    private long lastGPSRecordUTCTime = 0;
    /**
     * Serialized to and from JSON under the key "GPSlocation".
     */
    private Location lastGPSLocation;
    /**
     * to set the GPS log interval
     */

    public void setGpsLogTimeInterval(String gpsLogTimeInterval) {
        // Stored as text under "GPSLogInterval", and the getter returns it unparsed.
        this.gpsLogTimeInterval = gpsLogTimeInterval;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("GPSLogInterval", gpsLogTimeInterval);
        editor.commit();
    }

    /**
     * Returns the string "0.17" when nothing is stored; callers parse it.
     */
    public String getGpsLogTimeInterval() {
        gpsLogTimeInterval = mySharedPreferences.getString("GPSLogInterval", "0.17");
        return gpsLogTimeInterval;
    }

    /**
     * Returns 0 when no GPS record time has been saved.
     */
    public long getLastGPSRecordUTCTime() {
        lastGPSRecordUTCTime = mySharedPreferences.getLong("LastUTCTime", 0);
        return lastGPSRecordUTCTime;

    }

    /**
     * to set the last GPS got recorded time
     */

    public void setLastGPSRecordUTCTime(long value) {
        // Committed immediately, so getLastGPSRecordUTCTime on any instance returns this value
        // from then on.
        this.lastGPSRecordUTCTime = value;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putLong("LastUTCTime", value);
        editor.commit();
    }

    /**
     * Rebuilds a Location from the JSON written by setLastGPSLocation. With nothing saved, Gson
     * parses the "{}" default into a Location with default field values instead of returning null.
     */
    public Location getLastGPSLocation() {

        String GPSLocationString = mySharedPreferences.getString("GPSlocation", "{}");
        Gson gson = new Gson();
        lastGPSLocation = gson.fromJson(GPSLocationString, Location.class);
        return lastGPSLocation;
    }

    /**
     * Gson serializes the Location's fields. A null argument is written as the JSON text "null",
     * which getLastGPSLocation parses back to null.
     */
    public void setLastGPSLocation(Location lastGPSLocation) {
        this.lastGPSLocation = lastGPSLocation;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        Gson gson = new Gson();
        String GPSLocationString = gson.toJson(lastGPSLocation);
        editor.putString("GPSlocation", GPSLocationString);
        editor.commit();

    }

    /**
     * Returns the reason-code JSON text saved by setUserInfo, or "" before any login.
     */
    public String getNoOrderReason() {
        noOrderReason = mySharedPreferences.getString("noOrderReason", "");
        return noOrderReason;
    }

    /**
     * Defaults to an empty string; route and todayRoute are kept under separate keys.
     */
    public String getRoute() {
        route = mySharedPreferences.getString("route", "");
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("route", route);
        editor.commit();
    }

    /**
     * Returns "" until setTruckLocation stores a value.
     */
    public String getTruckLocation() {
        truckLocation = mySharedPreferences.getString("truckLocation", "");
        return truckLocation;
    }

    public void setTruckLocation(String truckLocation) {
        this.truckLocation = truckLocation;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("truckLocation", truckLocation);
        editor.commit();
    }

    /**
     * Backed by the key "requireSignature". Its getter defaults to true, so signatures are
     * required until a false value is stored.
     */
    private boolean requireSignautre = true;
    /**
     * Read by isUserAuthenticated with a default of false, so a fresh install is not
     * authenticated.
     */
    private boolean userAuthenticated = false;
    /**
     * Set only from a resource in the constructor and never written to preferences.
     */
    private boolean debugMode = false;

    /**
     * Stores the form description
     *
     * @return
     */
    public String getFormDesc() {
        // Stored under the key "FormDesc", while getFormId uses "formId".
        formDesc = mySharedPreferences.getString("FormDesc", "");
        return formDesc;
    }

    public void setFormDesc(String formDesc) {
        this.formDesc = formDesc;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("FormDesc", formDesc);
        editor.commit();
    }

    public String getFormId() {
        formId = mySharedPreferences.getString("formId", "");
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("formId", formId);
        editor.commit();
    }


    private int revisionId = 0; //server type revision id
    private CompanyInfo companyInfo = null;
    private Warehouse warehouse = null;


    /**
     * Returns 0 when no revision id has been stored.
     */
    public int getRevisionId() {
        revisionId = mySharedPreferences.getInt("revisionId", 0);
        return revisionId;
    }

    public void setRevisionId(int revisionId) {
        this.revisionId = revisionId;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("revisionId", revisionId);
        editor.commit();
    }

    /**
     * Defaults to true when the key is absent.
     */
    public boolean isRequireSignautre() {
        requireSignautre = mySharedPreferences.getBoolean("requireSignature", true);
        return requireSignautre;
    }

    public void setRequireSignautre(boolean requireSignautre) {
        this.requireSignautre = requireSignautre;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("requireSignature", requireSignautre);
        editor.commit();

    }

    /**
     * Defaults to false, so nothing reads as authenticated until setUserAuthenticated(true) is
     * committed.
     */
    public boolean isUserAuthenticated() {
        userAuthenticated = mySharedPreferences.getBoolean("userAuthenticated", false);
        return userAuthenticated;
    }

    public void setUserAuthenticated(boolean userAuthenticated) {
        this.userAuthenticated = userAuthenticated;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("userAuthenticated", userAuthenticated);
        editor.commit();
    }

    /**
     * Unlike the other getters, returns the field directly, which holds the value read from
     * resources when this instance was built.
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Defaults to "Account No" when nothing is stored; the field's initializer has the same value.
     */
    public String getAccountSeq() {
        accountSeq = mySharedPreferences.getString("accountSeq", "Account No");
        return accountSeq;
    }

    /**
     * MODE_PRIVATE limits the file to this app. Every instance opens the same file name, which is
     * why values committed by one instance are visible to the others. The two resource booleans
     * are read again each time an instance is constructed.
     */
    public MyPreferences(Context context) {
        mySharedPreferences = context.getSharedPreferences("S2kSharedPrefs", Context.MODE_PRIVATE);
        allowMultipleUom = context.getResources().getBoolean(R.bool.MultipleUOM);
        debugMode = context.getResources().getBoolean(R.bool.DebugMode);
    }

    /**
     * Returns the value that setUserInfo last wrote under "QRInfo", or "" before that.
     */
    public String getQRInformation() {
        QRInformation = mySharedPreferences.getString("QRInfo", "");
        return QRInformation;
    }


    /**
     * Uses the key "todayRoute", which is separate from "route" behind getRoute.
     */
    public String getTodayRoute() {
        todayRoute = mySharedPreferences.getString("todayRoute", "");
        return todayRoute;
    }


    private int intervalInSeconds;
    private boolean firstTimeLoadApp;
    private boolean currentlyTracking;


    /**
     * Defaults to false, so tracking counts as off until setCurrentlyTracking(true) is committed.
     */
    public boolean isCurrentlyTracking() {
        currentlyTracking = mySharedPreferences.getBoolean("currentlyTracking", false);
        return currentlyTracking;
    }

    public void setCurrentlyTracking(boolean currentlyTracking) {
        this.currentlyTracking = currentlyTracking;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("currentlyTracking", currentlyTracking);
        editor.commit();
    }

    /**
     * Defaults to true, so the first launch is detected until setFirstTimeLoadApp(false) is
     * stored.
     */
    public boolean isFirstTimeLoadApp() {
        firstTimeLoadApp = mySharedPreferences.getBoolean("firstTimeLoadApp", true);
        return firstTimeLoadApp;
    }

    public void setFirstTimeLoadApp(boolean firstTimeLoadApp) {
        this.firstTimeLoadApp = firstTimeLoadApp;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("firstTimeLoadApp", firstTimeLoadApp);
        editor.commit();
    }

    private String handlingCharge;
    private String freightCharge;

    /**
     * Defaults to 30 when no interval has been saved.
     */
    public int getIntervalInSeconds() {
        intervalInSeconds = mySharedPreferences.getInt("intervalInSeconds", 30);
        return intervalInSeconds;
    }

    public void setIntervalInSeconds(int interval) {
        this.intervalInSeconds = interval;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("intervalInSeconds", interval);
        editor.commit();
    }

    /**
     * Updates both the field and the "todayRoute" key in one commit.
     */
    public void setTodayRoute(String newRoute) {
        this.todayRoute = newRoute;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("todayRoute", newRoute);
        editor.commit();
    }

    /**
     * Charges are kept as strings with a default of "0.0"; callers parse them before doing
     * arithmetic.
     */
    public String getHandlingCharge() {
        handlingCharge = mySharedPreferences.getString("handlingCharge", "0.0");
        return handlingCharge;
    }

    public void setHandlingCharge(String hChange) {
        this.handlingCharge = hChange;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("handlingCharge", hChange);
        editor.commit();
    }

    /**
     * Same storage and "0.0" default as getHandlingCharge, under the key "freightCharge".
     */
    public String getFreightCharge() {
        freightCharge = mySharedPreferences.getString("freightCharge", "0.0");
        return freightCharge;
    }

    public void setFreightCharge(String fChange) {
        this.freightCharge = fChange;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("freightCharge", fChange);
        editor.commit();
    }

    /**
     * Save whole account info object in mySharedPreference
     *
     */


    public Account getAccount() {
        // An empty or blank stored string means no account, which is what setAccount(null) writes,
        // so null round-trips. Any other string is parsed with Gson, and the result also replaces
        // the shared account field.
        Gson gson = new Gson();
        String accountString = mySharedPreferences.getString("account", "");
        if (!accountString.trim().isEmpty()) {
            account = gson.fromJson(accountString, Account.class);
        } else
            account = null;
        return account;
    }

    /**
     * Writes "" instead of JSON for null, which getAccount reads back as null.
     */
    public void setAccount(Account account) {
        this.account = account;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        if (account != null) {
            Gson gson = new Gson();
            String accountString = gson.toJson(account);
            editor.putString("account", accountString);
        } else {
            editor.putString("account", "");
        }
        editor.commit();
    }

//Save account info for the default store

    public Account getAccountForDefaultStore() {
        // Uses its own key but the same account field as getAccount. After this call the field
        // holds the default-store account until the next account read or write.
        Gson gson = new Gson();
        String accountString = mySharedPreferences.getString("accountForDefaultStore", "");
        if (!accountString.trim().isEmpty()) {
            account = gson.fromJson(accountString, Account.class);
        } else
            account = null;
        return account;
    }

    /**
     * Mirrors setAccount(Account) under "accountForDefaultStore": null is stored as "", and the
     * shared account field is overwritten either way.
     */
    public void setAccountForDefaultStore(Account account) {
        this.account = account;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        if (account != null) {
            Gson gson = new Gson();
            String accountString = gson.toJson(account);
            editor.putString("accountForDefaultStore", accountString);
        } else {
            editor.putString("accountForDefaultStore", "");
        }
        editor.commit();

    }


    /**
     * Parses the JSON setUserInfo stored from the profile's last entity. An absent or blank value
     * gives null and clears the field.
     */
    public LastEntity getLastEntity() {
        Gson gson = new Gson();
        String lastEntity = mySharedPreferences.getString("lastEntity", "");
        if (!lastEntity.trim().isEmpty()) {
            this.lastEntity = gson.fromJson(lastEntity, LastEntity.class);
        } else
            this.lastEntity = null;
        return this.lastEntity;
    }

    /**
     * Returns 0 when no employee number has been stored.
     */
    public int getEmployeeNumber() {
        return mySharedPreferences.getInt("employeeNumber", 0);
    }

    /**
     * After committing, nulls the static quantity and price format caches, so the next
     * getQtyFormat or getPriceFormat call rebuilds them from the new decimal counts.
     * priceExtFormat is left alone because it uses a fixed two digits.
     */
    public void setAppPreference(AppPreference appPreference) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
            Gson gson = new Gson();
            String appString = gson.toJson(appPreference);
            editor.putString("appPre", appString);
        editor.commit();
        // The caches are static, so clearing them here affects every MyPreferences instance in the
        // process.
        qtyFormat = null;
        priceFormat = null;
    }

    /**
     * Reads and parses the stored JSON on every call and returns null when nothing is stored. Each
     * wrapper below checks for that null and falls back to a fixed value.
     */
    public AppPreference getAppPreference() {
        Gson gson = new Gson();

        String appString = mySharedPreferences.getString("appPre", "");
        // Logs the raw stored JSON at verbose level on every call, including from each wrapper
        // below.
        Log.v("appString"," app "+appString);
        if (!appString.trim().isEmpty()) {
            AppPreference appPreference = gson.fromJson(appString, AppPreference.class);
            return appPreference;
        }
        return null;
    }
    /**
     * Stored under "socialLinks" and read back by getSocialLinks.
     */
    public void setSocialLInks(SocialLinks socialLinks) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        Gson gson = new Gson();
        String appString = gson.toJson(socialLinks);
        editor.putString("socialLinks", appString);
        editor.commit();
    }

    /**
     * Returns null when nothing has been stored, just like getAppPreference.
     */
    public SocialLinks getSocialLinks() {
        Gson gson = new Gson();

        String appString = mySharedPreferences.getString("socialLinks", "");
        Log.v("appString"," app "+appString);
        if (!appString.trim().isEmpty()) {
            SocialLinks socialLinks = gson.fromJson(appString, SocialLinks.class);
            return socialLinks;
        }
        return null;
    }


    /**
     * Every wrapper in this group reparses the whole app preference. A missing preference returns
     * false here.
     */
    public boolean isDisplayBackorder() {
        AppPreference appPreference=getAppPreference();

        if(appPreference==null){
            return false;
        }
        return appPreference.getDisplayBackorder();

    }

    /**
     * Decimal ship quantities are allowed when the configured quantity decimal count is above
     * zero: 2 gives true and 0 gives false.
     */
    public boolean isAllowDecimalShipQty() {
        AppPreference appPreference=getAppPreference();
        if(appPreference==null){
            return false;
        }
        return appPreference.getQtyDecimal().intValue()>0;
    }

    /**
     * Falls back to 999 when no app preference is stored.
     */
    public int getMaxQtyLimit() {
        AppPreference appPreference=getAppPreference();
        if(appPreference==null){
            return 999;
        }
      return appPreference.getMaxQtyLimit();
    }

    /**
     * Static, so one cached format serves all instances; only setAppPreference resets it.
     */
    private static DecimalFormat qtyFormat;


    /**
     * Built lazily from the quantity decimal count, which is used as both the minimum and maximum
     * fraction digits, so values are padded or rounded to exactly that many places. With 2, 5
     * formats as "5.00" and 1.125 as "1.13" under HALF_UP; with 0, 2.5 formats as "3".
     */
    public DecimalFormat getQtyFormat() {
        if (qtyFormat == null) {
            AppPreference appPreference = getAppPreference();
            if (appPreference == null) {
                // With no stored preference, a freshly constructed AppPreference supplies the
                // decimal count.
                appPreference = new AppPreference();
            }
            // Locale.US symbols keep '.' as the decimal separator whatever the device locale. With
            // grouping off, 1234 prints as "1234", and one minimum integer digit gives "0.50"
            // rather than ".50".
            qtyFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
            qtyFormat.setGroupingUsed(false);
            qtyFormat.setMaximumFractionDigits(appPreference.getQtyDecimal());
            qtyFormat.setMinimumFractionDigits(appPreference.getQtyDecimal());
            qtyFormat.setMinimumIntegerDigits(1);
            qtyFormat.setRoundingMode(RoundingMode.HALF_UP);
        }
        return qtyFormat;
    }

    private static DecimalFormat priceFormat;

    /**
     * Same construction as getQtyFormat but driven by the price decimal count. With 3, for
     * example, 2 formats as "2.000".
     */
    public DecimalFormat getPriceFormat() {
        if (priceFormat == null) {

            AppPreference appPreference=getAppPreference();
            if (appPreference == null) {
                appPreference = new AppPreference();
            }
            priceFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
            priceFormat.setGroupingUsed(false);
            priceFormat.setMaximumFractionDigits(appPreference.getPriceDecimal());
            priceFormat.setMinimumFractionDigits(appPreference.getPriceDecimal());
            priceFormat.setMinimumIntegerDigits(1);
            priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        }
        return priceFormat;
    }

    /**
     * Static and never cleared, since its settings do not depend on stored preferences.
     */
    private static DecimalFormat priceExtFormat;

    /**
     * Always two fraction digits with HALF_UP and US symbols, so 7.125 becomes "7.13" and 4
     * becomes "4.00", whatever the configured price decimals.
     */
    public DecimalFormat getPriceExtFormat() {
        if (priceExtFormat == null) {
            priceExtFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
            priceExtFormat.setGroupingUsed(false);
            priceExtFormat.setMaximumFractionDigits(2);
            priceExtFormat.setMinimumFractionDigits(2);
            priceExtFormat.setMinimumIntegerDigits(1);
            priceExtFormat.setRoundingMode(RoundingMode.HALF_UP);
        }

        return priceExtFormat;
    }

    /**
     * Falls back to "$" when no app preference is stored.
     */
    public String getCurrency() {
        AppPreference appPreference = getAppPreference();
        if (appPreference == null) {
            return "$";
        }
        return appPreference.getCurrency();
    }


    /**
     * Reads the stored app preference, not the allowMultipleUom field loaded from resources in the
     * constructor; a missing preference gives false.
     */
    public boolean getAllowMultiUom() {
        AppPreference appPreference=getAppPreference();
        if(appPreference==null){
            return false;
        }
        return appPreference.getAllowMultipleUom();
    }

    /**
     * Returns false when no app preference is stored.
     */
    public boolean getAllowEcommerceDataTracking() {
        AppPreference appPreference=getAppPreference();
        if(appPreference==null){
            return false;
        }
        return appPreference.isEcommerceData();
    }

    /**
     * Returns false when no app preference is stored.
     */
    public boolean getTypeHeaderSearchFlag() {
        AppPreference appPreference=getAppPreference();
        if(appPreference==null){
            return false;
        }
        return appPreference.isTypeAheadSearch();
    }

    /**
     * Returns false when no app preference is stored.
     */
    public boolean getDisplayCustomerMessageFlag() {
        AppPreference appPreference=getAppPreference();
        if(appPreference==null){
            return false;
        }
        return appPreference.isCustomerMessages();
    }

    public void setPaymentType(ArrayList<PaymentType> paymentTypes)
    {
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        Gson gson = new Gson();
        // The explicit List<PaymentType> type token records the element type, so getPaymentType
        // can rebuild PaymentType objects rather than generic maps.
        String paymentString = gson.toJson(paymentTypes, new TypeToken<List<PaymentType>>() {}.getType());
        editor.putString("paymentTypes",paymentString);
        editor.commit();
    }

    /**
     * Starts from an empty list and returns it when the stored string is missing or blank, so
     * callers get an empty list before any payment types are saved.
     */
    public ArrayList<PaymentType> getPaymentType()
    {
        Gson gson = new Gson();
        ArrayList<PaymentType> paymentTypeArr=new ArrayList<>();
        String paymentTypes=mySharedPreferences.getString("paymentTypes","");
        if(!paymentTypes.trim().isEmpty()){
            // Parsed with the same List<PaymentType> type token used when saving.
            paymentTypeArr = gson.fromJson(paymentTypes, new TypeToken<List<PaymentType>>() {}.getType());
            return paymentTypeArr;
        }
        return paymentTypeArr;


    }

    /**
     * Uses the key "versionCheckDate", which is separate from "lastAppVersionCheck" behind
     * setLastAppVersionCheck.
     */
    public void setAppVersionCheckDate(String appversionUpdateDate)
    {
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        editor.putString("versionCheckDate",appversionUpdateDate);
        editor.commit();
    }
    /**
     * Returns "" when no date has been stored.
     */
    public String getAppVersionCheckDate()
    {
        return  mySharedPreferences.getString("versionCheckDate","");
    }


    public void setAppVersionInfo(AppVersionInfo appVersionInfo)
    {
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        if(appVersionInfo==null)
        {
            // Putting a null string removes the key in SharedPreferences, so getAppVersionInfo
            // then gets its null default.
            editor.putString("appVersionInfo", null);
        }
        else {
     String versionInfo=new Gson().toJson(appVersionInfo,AppVersionInfo.class);
            editor.putString("appVersionInfo",versionInfo);

        }
        editor.commit();
    }
    /**
     * A missing key gives a null string, which Gson turns into null. Malformed JSON is caught, its
     * stack trace is printed, and null is returned.
     */
    public AppVersionInfo getAppVersionInfo()
    {
        AppVersionInfo appVersionInfo=null;
    try {
    appVersionInfo=new Gson().fromJson(mySharedPreferences.getString("appVersionInfo",null),AppVersionInfo.class);
    } catch (JsonSyntaxException e) {
        e.printStackTrace();
    }
    return appVersionInfo;
    }

    /**
     * Follows the same pattern as setAppVersionInfo: null removes the "shipVia" key, and any other
     * value is saved as ShipVia JSON.
     */
    public void setShipMethod(ShipVia method)
    {
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        if(method==null)
        {
            editor.putString("shipVia", null);
        }
        else {
            String shipvia=new Gson().toJson(method,ShipVia.class);
            editor.putString("shipVia",shipvia);

        }
        editor.commit();

    }
    /**
     * The preset empty ShipVia is replaced by whatever Gson returns, which is null when no ship
     * method is stored. Only malformed JSON, through the caught exception, leaves the empty
     * ShipVia in place.
     */
    public ShipVia getShipMethod()
    {
        ShipVia shipVia=new ShipVia();
        try {
            shipVia=new Gson().fromJson(mySharedPreferences.getString("shipVia",null),ShipVia.class);
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }
        return shipVia;
    }

    /**
     * Unlike most setters, this one keeps no cached field and only writes the key.
     */
    public void setCurrentOnlineStatus(boolean onlineStatus) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("onlineStatus", onlineStatus);
        editor.commit();
    }

    /**
     * Defaults to true, so the app counts as online until a false status is stored.
     */
    public boolean getCurrentOnlineStatus() {
        return mySharedPreferences.getBoolean("onlineStatus", true);
    }

    // Account Sync Prefs
    public void setSyncAccountsServerDate(String syncDateServer) {
        // Each synced data set below keeps a server date string, defaulting to "0", and a success
        // flag, defaulting to false, under its own keys. Most also keep a sync date defaulting to
        // "NEVER". Products, inventory, price and sales history also add a done flag defaulting to
        // false.
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("accountSyncServerDate", syncDateServer);
        editor.commit();
    }

    public String getSyncAccountsServerDate() {
        // Returns the string "0" until a server date has been saved for accounts.
        String syncAccountsServerDate = mySharedPreferences.getString("accountSyncServerDate", "0");
        return syncAccountsServerDate;
    }

    public void setAccountSyncSuccess(boolean status) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("accountSyncSuccess", status);
        editor.commit();
    }

    /**
     * Defaults to false, so a fresh install reads as not yet synced.
     */
    public boolean isAccountSyncSuccess() {
        return mySharedPreferences.getBoolean("accountSyncSuccess",  false);
    }
    /**
     * Sync Account Date
     */
    public void setAccountSyncDate(String date) {
        // Stored as the caller's text; the getter returns "NEVER" until this is first called.
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("accountSyncDate", date);
        editor.commit();
    }
    public String getAccountSyncDate() {
        // Returns "NEVER" when no account sync date has been stored.
        String accountSyncDate = mySharedPreferences.getString("accountSyncDate", "NEVER");
        return accountSyncDate;
    }

    // Account Notes Sync Prefs
    public void setSyncAccountNotesServerDate(String syncNotesDateServer) {
        // Account notes keep only a server date and a success flag, with no display date or done
        // flag.
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("accountNotesSyncServerDate", syncNotesDateServer);
        editor.commit();
    }

    /**
     * Returns "0" until a notes server date has been saved.
     */
    public String getSyncAccountNotesServerDate() {
        String syncAccountsNotesServerDate = mySharedPreferences.getString("accountNotesSyncServerDate", "0");
        return syncAccountsNotesServerDate;
    }

    public void setAccountNotesSyncSuccess(boolean status) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("accountNotesSyncSuccess", status);
        editor.commit();
    }

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isAccountNotesSyncSuccess() {
        return mySharedPreferences.getBoolean("accountNotesSyncSuccess",  false);
    }

    /**
     * Sync Products
     */
    public void setSyncProductsServerDate(String syncDateServer) {
        // Products use all four sync keys: server date, display date, success and done.
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("productSyncServerDate", syncDateServer);
        editor.commit();
    }

    public String getSyncProductsServerDate() {
        String syncProductsServerDate = mySharedPreferences.getString("productSyncServerDate", "0");
        return syncProductsServerDate;
    }

    /**
     * Sync Product Date
     */
    public void setProductSyncDate(String date) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("productSyncDate", date);
        editor.commit();
    }
    /**
     * Returns "NEVER" until setProductSyncDate stores a date.
     */
    public String getProductSyncDate() {
        String productSyncDate = mySharedPreferences.getString("productSyncDate", "NEVER");
        return productSyncDate;
    }

    /**
     * Logs each status at verbose level before committing it.
     */
    public void setProductSyncSuccess(boolean status) {

        Log.v("MyPreferences","pw001 setProductSyncSuccess "+status);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("productSyncSuccess", status);
        editor.commit();
    }

    public boolean isProductSyncSuccess() {
        return mySharedPreferences.getBoolean("productSyncSuccess",  false);
    }

    /**
     * The done flag uses its own key, apart from the success flag, and also defaults to false.
     */
    public boolean isDoneSyncProductList() {
        return mySharedPreferences.getBoolean("doneSyncProductList",  false);
    }

    public void setDoneSyncProductList(boolean status) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("doneSyncProductList", status);
        editor.commit();
    }

    // Inventory Sync Prefs
    public void setSyncInventoryServerDate(String syncDateServer) {
        // Inventory follows the same four-key pattern as products.
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("inventorySyncServerDate", syncDateServer);
        editor.commit();
    }

    public String getSyncInventoryServerDate() {
        String syncProductsServerDate = mySharedPreferences.getString("inventorySyncServerDate", "0");
        return syncProductsServerDate;
    }

    /**
     * Sync Inventory Date
     */
    public void setInventorySyncDate(String date) {
        // The getter returns "NEVER" until this is called.
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("inventorySyncDate", date);
        editor.commit();
    }
    public String getInventorySyncDate() {
        String inventorySyncDate = mySharedPreferences.getString("inventorySyncDate", "NEVER");
        return inventorySyncDate;
    }

    public void setInventorySyncSuccess(boolean status) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("inventorySyncSuccess", status);
        editor.commit();
    }

    public boolean isInventorySyncSuccess() {
        return mySharedPreferences.getBoolean("inventorySyncSuccess",  false);
    }

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isDoneSyncInventory() {
        return mySharedPreferences.getBoolean("doneSyncInventory",  false);
    }

    public void setDoneSyncInventory(boolean status) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("doneSyncInventory", status);
        editor.commit();
    }

    /**
     * Sync Price
     */
    public void setSyncPriceServerDate(String syncDateServer) {
        // Price sync uses the same four-key pattern, with the keys prefixed "price".
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("priceSyncServerDate", syncDateServer);
        editor.commit();
    }

    public String getSyncPriceServerDate() {
        String syncProductsServerDate = mySharedPreferences.getString("priceSyncServerDate", "0");
        return syncProductsServerDate;
    }

    /**
     * Sync price Date
     */
    public void setPriceSyncDate(String date) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("priceSyncDate", date);
        editor.commit();
    }
    public String getPriceSyncDate() {
        String priceSyncDate = mySharedPreferences.getString("priceSyncDate", "NEVER");
        return priceSyncDate;
    }

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isPriceSyncSuccess() {
        return mySharedPreferences.getBoolean("priceSyncSuccess",  false);
    }

    public void setPriceSyncSuccess(boolean status) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("priceSyncSuccess", status);
        editor.commit();
    }

    /**
     * Defaults to false; this is separate from the price success flag.
     */
    public boolean isDoneSyncListPrice() {
        return mySharedPreferences.getBoolean("doneSyncListPrice",  false);
    }

    public void setDoneSyncListPrice(boolean status) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("doneSyncListPrice", status);
        editor.commit();
    }

    /**
     * Sync Sales History
     */
    public void setSyncSalesHistoryServerDate(String syncDateServer) {
        // Sales history uses the same four-key pattern as the other data sets.
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("salesHistorySyncServerDate", syncDateServer);
        editor.commit();
    }

    public String getSyncSalesHistoryServerDate() {
        String syncProductsServerDate = mySharedPreferences.getString("salesHistorySyncServerDate", "0");
        return syncProductsServerDate;
    }

    /**
     * Sync sales history Date
     */
    public void setSalesHistorySyncDate(String date) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("salesHistorySyncDate", date);
        editor.commit();
    }
    /**
     * Returns "NEVER" until setSalesHistorySyncDate stores a date.
     */
    public String getSalesHistorySyncDate() {
        String salesHistorySyncDate = mySharedPreferences.getString("salesHistorySyncDate", "NEVER");
        return salesHistorySyncDate;
    }

    public void setSalesHistorySyncSuccess(boolean status) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("salesHistorySyncSuccess", status);
        editor.commit();
    }

    public boolean isSalesHistorySyncSuccess() {
        return mySharedPreferences.getBoolean("salesHistorySyncSuccess",  false);
    }

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isDoneSyncSalesHistory() {
        return mySharedPreferences.getBoolean("doneSyncSalesHistory",  false);
    }

    public void setDoneSyncSalesHistory(boolean status) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("doneSyncSalesHistory", status);
        editor.commit();
    }

    // Indicates if it is called from LoginActivity
    public void setFromLoginFlag(boolean fromLogin) {
        // The flag persists until it is set again, because it lives in the file rather than in
        // memory.
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("fromLogin", fromLogin);
        editor.commit();
    }

    /**
     * Defaults to false, so any path that never sets the flag reads false.
     */
    public boolean getFromLoginFlag() {
        return mySharedPreferences.getBoolean("fromLogin",  false);
    }

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isMasterSyncSuccess() {
        return mySharedPreferences.getBoolean("masterSyncSuccess",  false);
    }

    public void setMasterSyncSuccess(boolean status) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("masterSyncSuccess", status);
        editor.commit();
    }

    /**
     * Defaults to 30. This key is separate from "daysKeepHistory", which getDaysKeepHistory reads
     * with a default of 15.
     */
    public int getHistoryKeepDays() {
        return mySharedPreferences.getInt("historyKeepDays", 30);
    }

    /**
     * Committed at once; getDaysKeepHistory is unaffected because it reads a different key.
     */
    public void setHistoryKeepDays(int days) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("historyKeepDays", days);
        editor.commit();
    }
}
