/*
 * String constants, each naming one kind of request by a fixed text value. The strings are
 * compile-time constants, so code that uses them gets the text copied in when it compiles. Most
 * values are a spelled-out form of the constant's name, but a few differ, and two constants share
 * one value. Any comparison against these constants works on the string value, not on the
 * constant's name.
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * Holds no instance state, so there is nothing to construct or set; every member is read
 * statically.
 */
public class RequestTypeConstant {

    public static final String LOG_IN = "Login";
    public static final String GET_PRODUCT_LIST = "GetProductList";
    public static final String GET_PRODUCT_DETAIL = "GetProductDetail";
    public static final String GET_PRODUCT_PRICING = "GetProductPricing";
    public static final String GET_ORDERS_FOR_RETURN = "GetOrdersForReturn";
    public static final String CREDIT_CARD_AUTH = "CreditCardAuthorization";
    public static final String GET_PAYMENT_TYPES = "GetPaymentTypes";
    public static final String GET_SHIPPING_OPTIONS = "GetShippingOptions";
    public static final String RESET_PASSWORD = "ResetPassword";
    public static final String PROFILE_CUSTOMER_INFO = "ProfileCustomerInfo";
    public static final String PROFILE_REGISTER = "ProfileRegistration";
    public static final String GET_ORDERS = "GetOrders";
    public static final String GET_OPEN_CARTS = "GetOpenShoppingCarts";
    public static final String GET_ORDER_DETAILS = "GetOrderDetails";
    public static final String SYNC_LISTPRICE = "SyncListPrice";
    public static final String SYNC_ACCOUNTS = "SyncAccounts";
    public static final String SYNC_CUSTPRICE = "SyncCustPrice";
    public static final String SYNC_ORDERS = "SyncOrders";
    public static final String SYNC_DEPT = "SyncDepartments";
    public static final String SYNC_ORDER_HEADER = "SyncOrderHeader";
    public static final String SYNC_ORDER_DETAIL = "SyncOrderDetail";
    public static final String SYNC_SHOPPING_LIST = "SyncShoppingList";
    public static final String SYNC_OPEN_AR = "SyncOpenAR";
    public static final String CART_REPRICE = "CartReprice";
    public static final String CHECK_APP_VERSION = "CheckAppVersion";
    public static final String CHECK_APP_PREF = "CheckAppPreferences";
    /**
     * The value begins with the same text as PROFILE_REGISTER's value but is a different, longer
     * string, so the two never compare equal.
     */
    public static final String CREATE_PROFILE = "ProfileRegistrationCreate";
    public static final String UPDATE_ACCOUNT_INFO = "UpdateAccountInfo";
    /**
     * Set to UPDATE_ACCOUNT_INFO, so both constants hold the same string and no value comparison
     * can tell them apart. A switch on a String with both as case labels will not compile, because
     * the labels duplicate each other.
     */
    public static final String CHANGE_PASSWORD = UPDATE_ACCOUNT_INFO;
    public static final String RETURN_REPRICE = "ReturnReprice";
    public static final String SYNC_COMPLETE = "SyncComplete";
    public static final String MAINTAIN_ACCT_ACTIVITY = "MaintainAccountActivity";
    public static final String GET_ORDER_GUIDE_DEPT = "GetOrderGuideDepartments";
    public static final String SYNC_SINGLE_ACCOUNT = "SyncSingleAccount";
    public static final String GET_EMPLOYEELIST = "GetEmployeeList";
    public static final String GET_CUSTOMERLIST = "GetCustomerList";
    public static final String GET_MASTER_DATA = "GetMasterData";
    public static final String SYNC_CUSTDIVPRICE = "SyncCustDivPrice";
    public static final String SYNC_PROMOPRICE = "SyncPromoPrice";
    public static final String SYNC_PROMODIVPRICE = "SyncPromoDivPrice";
    public static final String SYNC_CONTACTS = "SyncContacts";
    public static final String SYNC_DEPT_OFFLINE = "SyncDepartmentsOffline";
    public static final String SYNC_SHOPPING_LIST_OFFLINE = "SyncShoppingListOffline";
    public static final String SYNC_INVENTORY = "SyncInventory";

    /**
     * The value is GetNextCustomerOrder, which differs from the constant's name, so search by
     * value when tracing this request.
     */
    public static final String GET_NEXT_CUST_ORDER_NO = "GetNextCustomerOrder";
    /**
     * The value is SyncActivities, not a form of the constant's name.
     */
    public static final String SYNC_CALL_HISTORY = "SyncActivities";

    public static final String SYNC_ACCOUNT_NOTES = "SyncAccountNotes";
    public static final String UPDATE_ACCOUNT_NOTES = "UpdateAccountNotes";

    public static final String SYNC_ARHISTORY = "SyncARHistory";
    /**
     * The value is SyncPayments, which is shorter than the constant's name suggests.
     */
    public static final String SYNC_OPENAR_PAYMENTS = "SyncPayments";
    public static final String SYNC_AR_PAYMENT_HISTORY = "SyncARPaymentHistory";


}
