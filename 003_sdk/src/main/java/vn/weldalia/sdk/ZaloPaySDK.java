/*
 * Process-wide entry point: init must be called once before getInstance, which throws
 * NullPointerException otherwise. init applies the Environment and creates the service. Later init
 * calls are ignored, so neither the environment nor the app id can change after the first call.
 */
package vn.weldalia.sdk;

import vn.weldalia.sdk.interfaces.MerchantService;

/**
 * ZaloPay SDK entry.
 */

public final class ZaloPaySDK {

  private static ZaloPaySDK INSTANCE;

  private final MerchantService mMerchantService;

  public static MerchantService getInstance() {
    if (INSTANCE == null) {
      throw new NullPointerException("SDK is not initialize.");
    }
    return INSTANCE.mMerchantService;
  }

  public static void init(int appId, Environment environment) {
    if (INSTANCE != null) {
      Logger.w("SDK is initialized.");
      return;
    }
    INSTANCE = new ZaloPaySDK(appId, environment);
  }

  private ZaloPaySDK(int appId, Environment environment) {
    environment.apply();
    mMerchantService = new MerchantServiceImpl(appId);
  }
}
