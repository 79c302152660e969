/*
 * Package names checked by Utils and the version threshold used by Utils.isSupportGoLink.
 */
package vn.weldalia.sdk;

public interface Constants {

  @SuppressWarnings("WeakerAccess")
  String ZALOPAY_PACKAGE_NAME = "vn.com.vng.zalopay";
  @SuppressWarnings("WeakerAccess")
  String ZALO_PACKAGE_NAME = "com.zing.zalo";
  String SUPPORT_GO_LINK_APP_VERSION = "4.12.0";
}
