/*
 * Static helpers behind the helpers' routing decisions. They check whether each target app is
 * installed and read its version, open store pages, encode Base64 and read query parameters
 * without returning null. The installed checks query the PackageManager for the package name from
 * Environment or Constants.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

public final class Utils {

    /**
     * Throwing here also stops reflective instantiation from succeeding.
     */
    private Utils() {
        throw new UnsupportedOperationException("Instantiate is not allow.");
    }

    /**
     * Any exception from the lookup counts as not installed, not only NameNotFoundException.
     */
    public static boolean isZaloPayInstalled(Activity activity) {
        String packageName = Environment.getZaloPayAppPackageName();
        try {
            PackageManager pm = activity.getApplicationContext().getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isZaloInstalled(Activity activity) {
        String packageName = Constants.ZALO_PACKAGE_NAME;
        try {
            PackageManager pm = activity.getApplicationContext().getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true when VersionHelper.compare returns zero or more against
     * SUPPORT_GO_LINK_APP_VERSION. When the app is missing, the version compared is "".
     * PaymentHelper only calls this after isZaloPayInstalled has returned true.
     */
    public static boolean isSupportGoLink(Activity activity) {
        String currentAppVersion = getZPVersionName(activity);
        return VersionHelper.compare(currentAppVersion, Constants.SUPPORT_GO_LINK_APP_VERSION)
                >= 0;
    }

    public static void showZaloOnPlayStore(@NonNull Context context) {
        navigateToPlayStore(context, Constants.ZALO_PACKAGE_NAME);
    }

    public static void showZaloPayOnPlayStore(@NonNull Context context) {
        navigateToPlayStore(context, Constants.ZALOPAY_PACKAGE_NAME);
    }

    /**
     * Null or empty input returns "". Base64.NO_WRAP keeps the output on one line, for example
     * "ab" becomes "YWI=".
     */
    public static String encodeBase64(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        byte[] data = text.getBytes(Charset.forName("UTF-8"));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Callers never get null. A null URI, an empty key, or an absent or empty value all give "".
     * For example, both "?code=" and a URI with no code yield "" for key code.
     */
    public static String safeGetQueryParam(
            @Nullable Uri data, @Nullable String key) {
        if (data == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String value = data.getQueryParameter(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    /**
     * Flags 0 is enough because only versionName is read. A missing package gives "".
     */
    private static String getZPVersionName(Activity activity) {
        String packageName = Environment.getZaloPayAppPackageName();
        try {
            PackageManager pm = activity.getApplicationContext().getPackageManager();
            PackageInfo zpPackageInfo = pm.getPackageInfo(packageName, 0);
            return zpPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Tries the market scheme first when some activity resolves it, and otherwise opens the web
     * store page. NEW_TASK is added in both cases because the context may not be an Activity.
     */
    private static void navigateToPlayStore(@NonNull Context context, @NonNull String packageName) {
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(String.format("market://details?id=%1$s", packageName))
        );

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // setFlags replaces any existing flags, and NEW_TASK is then added on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            try {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(String
                                .format("https://play.google.com/store/apps/details?id=%1$s", packageName))
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // An ActivityNotFoundException is only logged, so the call returns without opening
                // anything.
                Logger.e(e.toString());
            }
        }
    }
}
