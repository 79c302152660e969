/*
 * Static helpers for the payment flow. They check whether the payment app and the Zalo-package app
 * are installed and how new the payment app is, and they start intents without crashing when
 * nothing handles them. Others Base64-encode text, read query parameters as empty strings instead
 * of null, and open the store page or the web cashier and binding pages. Production or sandbox
 * hosts are chosen from Environment on each call.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.List;

public final class Utils {
  /**
   * Throwing here makes even reflective construction fail; the class holds only static methods.
   */
  private Utils() {
    throw new UnsupportedOperationException("Instantiate is not allow.");
  }

  /**
   * Both install checks use the application context and the package scan in isAppInstalled, so an
   * exception while listing packages counts as not installed.
   */
  public static boolean isZaloPayInstalled(Activity activity) {
    Context context = activity.getApplicationContext();
    String packageName = Environment.getZaloPayAppPackageName();
    return isAppInstalled(context, packageName);
  }

  public static boolean isZaloInstalled(Activity activity) {
    Context context = activity.getApplicationContext();
    return isAppInstalled(context, Constants.ZALO_PACKAGE_NAME);
  }

  /**
   * Compares the installed payment app's versionName with the minimum version that handles go
   * links. When the app is missing, getZPVersionName yields an empty string, and the result then
   * depends on how VersionHelper.compare orders it.
   */
  public static boolean isSupportGoLink(Activity activity) {
    String currentAppVersion = getZPVersionName(activity);
    return VersionHelper.compare(currentAppVersion, Constants.SUPPORT_GO_LINK_APP_VERSION) >= 0;
  }

  public static void showZaloOnPlayStore(@NonNull Context context) {
    navigateToPlayStore(context, Constants.ZALO_PACKAGE_NAME);
  }

  public static void showZaloPayOnPlayStore(@NonNull Context context) {
    navigateToPlayStore(context, Constants.ZALOPAY_PACKAGE_NAME);
  }

  /**
   * Does nothing when either argument is null or no activity resolves the intent, so callers get
   * no signal that the launch did not happen.
   */
  public static void safeStartActivity(Context context, Intent intent) {
    if (context == null || intent == null) {
      return;
    }

    if (intent.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(intent);
    }
  }

  /**
   * Encodes the UTF-8 bytes without line breaks. Null or empty input returns an empty string.
   */
  public static String encodeBase64(String text) {
    if (TextUtils.isEmpty(text)) {
      return "";
    }

    byte[] data = text.getBytes(Charset.forName("UTF-8"));
    return Base64.encodeToString(data, Base64.NO_WRAP);
  }

  /**
   * Maps every absent case (null URI, empty key, missing or empty value) to an empty string, so
   * callers never see null.
   */
  public static String safeGetQueryParam(@Nullable Uri data, @Nullable String key) {
    if (data == null || TextUtils.isEmpty(key)) return "";

    String value = data.getQueryParameter(key);
    if (TextUtils.isEmpty(value)) return "";

    return value;
  }

  /**
   * Scans the installed applications one by one, comparing package names; TextUtils.equals also
   * handles a null package name.
   */
  private static boolean isAppInstalled(@NonNull Context context, String pkgName) {
    try {
      final List<ApplicationInfo> apps = getInstalledApps(context);
      for (ApplicationInfo app : apps) {
        if (TextUtils.equals(app.packageName, pkgName)) {
          return true;
        }
      }
      return false;
    } catch (Exception ex) {
      Logger.e(ex.toString());
      return false;
    }
  }

  private static List<ApplicationInfo> getInstalledApps(@NonNull Context context) {
    final PackageManager packageManager = context.getPackageManager();
    return packageManager.getInstalledApplications(0);
  }

  /**
   * Returns an empty string when the package is not installed.
   */
  private static String getZPVersionName(Activity activity) {
    String packageName = Environment.getZaloPayAppPackageName();
    try {
      PackageInfo packageInfo = activity.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
      return packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException ex) {
      Logger.e(ex.toString());
    }

    return "";
  }

  /**
   * Tries the market scheme first. Only if no activity handles it does it fall back to the web
   * store page, and a failure to launch that page is logged instead of thrown.
   */
  private static void navigateToPlayStore(@NonNull Context context, @NonNull String packageName) {
    Uri uri = Uri.parse(String.format("market://details?id=%1$s", packageName));
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

    if (intent.resolveActivity(context.getPackageManager()) != null) {
      // setFlags replaces any existing flags; NEW_TASK is then added so that a non-activity
      // context can start the intent.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } else {
      uri = Uri.parse(String.format("https://play.google.com/store/apps/details?id=%1$s", packageName));
      intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        Logger.e(e.toString());
      }
    }
  }

  /**
   * The order is URI-encoded and env is appended as given. A failure to launch is logged and
   * swallowed.
   */
  public static void navigateToH5Cashier(@NonNull Context context, @NonNull String order, @NonNull String env) {
    String url;
    if (Environment.isProduction()) {
      url = "https://gateway.weldalia.vn/pay?order=" + Uri.encode(order) + "&env=" + env;
    } else {
      url = "https://sbgateway.weldalia.vn/pay?order=" + Uri.encode(order) + "&env=" + env;
    }

    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Logger.e(e.toString());
      e.printStackTrace();
    }
  }

  /**
   * The binding token is appended as given, without URI encoding. A missing browser is logged, not
   * thrown.
   */
  public static void navigateToH5Binding(@NonNull Context context, @NonNull String bindingToken) {
    String url;
    if (Environment.isProduction()) {
      url  = "https://binding.weldalia.vn" + "?binding_token=" + bindingToken;
    } else {
      url  = "https://sb-binding.weldalia.vn" + "?binding_token=" + bindingToken;
    }
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Logger.e(e.toString());
      e.printStackTrace();
    }
  }

}
