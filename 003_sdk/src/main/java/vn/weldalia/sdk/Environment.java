/*
 * Holds the process-wide choice between production and sandbox. That choice decides the package
 * name targeted by deep links and which web links the helpers build. Each constant carries its own
 * package name, and apply() stores the chosen constant in a static field. The field stays
 * PRODUCTION until ZaloPaySDK.init applies another constant.
 */
package vn.weldalia.sdk;

import android.support.annotation.NonNull;

public enum Environment {
  PRODUCTION(EnvironmentVariables.ofProduction()), SANDBOX(EnvironmentVariables.ofSandBox());

  private static Environment ENVIRONMENT = PRODUCTION;

  @NonNull
  private final String mZaloPayAppPackageName;

  static String getZaloPayAppPackageName() {
    return ENVIRONMENT.mZaloPayAppPackageName;
  }

  public static boolean isProduction() {
    return ENVIRONMENT == PRODUCTION;
  }

  Environment(@NonNull EnvironmentVariables environmentVariables) {
    this.mZaloPayAppPackageName = environmentVariables.zaloPayAppPackageName;
  }

  void apply() {
    ENVIRONMENT = this;
  }

  private static class EnvironmentVariables {

    private String zaloPayAppPackageName;

    private static EnvironmentVariables ofProduction() {
      EnvironmentVariables variables = new EnvironmentVariables();
      variables.zaloPayAppPackageName = Constants.ZALOPAY_PACKAGE_NAME;
      return variables;
    }

    private static EnvironmentVariables ofSandBox() {
      EnvironmentVariables variables = new EnvironmentVariables();
      variables.zaloPayAppPackageName = "vn.com.vng.zalopay.sbmc";
      return variables;
    }
  }
}
