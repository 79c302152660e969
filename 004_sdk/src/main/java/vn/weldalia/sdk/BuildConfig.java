package vn.weldalia.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "vn.weldalia.sdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sandbox";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String PACKAGE_NAME = "vn.com.vng.zalopay.sb1";
}
