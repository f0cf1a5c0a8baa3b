package com.talrorel.mobileFoodPOS;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.talrorel.mobilePOSValleyCoop";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "flavorLive";
    public static final int VERSION_CODE = 433;
    public static final String VERSION_NAME = "4.3.3";
}
