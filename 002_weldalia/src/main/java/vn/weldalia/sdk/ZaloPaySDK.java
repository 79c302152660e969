package vn.weldalia.sdk;

import vn.weldalia.sdk.analytic.Analytics;
import vn.weldalia.sdk.interfaces.MerchantService;

public final class ZaloPaySDK {
    private static ZaloPaySDK INSTANCE;
    private final MerchantService mMerchantService;

    /**
     * Get instance of SDK to process payment
     */
    public static MerchantService getInstance() {
        if (INSTANCE == null) {
            throw new NullPointerException("SDK is not initialize.");
        }
        return INSTANCE.mMerchantService;
    }

    /**
     * Create initialization SDK
     *
     * @param appId appId to make payment
     * @param environment environment to make payment
     */
    public static void init(int appId, Environment environment) {
        if (INSTANCE != null) {
            Logger.w("SDK is initialized.");
            return;
        }
        INSTANCE = new ZaloPaySDK(appId, environment);
    }

    /**
     * Tear down
     */
    public static void tearDown() {
        INSTANCE = null;
    }

    private ZaloPaySDK(int appId, Environment environment) {
        environment.apply();
        Analytics.initialize();
        mMerchantService = new MerchantServiceImpl(appId);
    }
}
