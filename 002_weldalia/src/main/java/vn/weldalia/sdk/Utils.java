/*
 * Static helpers shared by the payment and auto-debit helpers and by MerchantServiceImpl. They
 * detect installed apps by scanning the package manager's list of installed applications and read
 * the payment app's version to choose a link format. They also start intents only when something
 * resolves them, Base64-encode text, read query parameters as non-null strings and open store
 * pages. The class keeps no state, and each method works only from the Context, Activity or values
 * passed in.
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
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.util.List;

public final class Utils {
    /**
     * Throwing here, rather than only hiding the constructor, also makes reflective instantiation
     * fail.
     */
    private Utils() {
        throw new UnsupportedOperationException("Instantiate is not allow.");
    }

    public static boolean isZaloPayInstalled(Activity activity) {
        Context context = activity.getApplicationContext();
        String appPackage = Environment.getZaloPayAppPackageName();
        return isAppInstalled(context, appPackage);
    }

    public static boolean isZaloInstalled(Activity activity) {
        Context context = activity.getApplicationContext();
        return isAppInstalled(context, Constants.ZALO_PACKAGE_NAME);
    }

    public static boolean isSupportGoLink(Activity activity) {
        String currentAppVersion = getZPVersionName(activity);
        // Passes when VersionHelper.compare ranks the installed version equal to or newer than
        // Constants.SUPPORT_GO_LINK_APP_VERSION; if the app is missing, getZPVersionName supplies
        // "".
        return VersionHelper.compare(currentAppVersion, Constants.SUPPORT_GO_LINK_APP_VERSION) >= 0;
    }

    public static void showZaloOnPlayStore(@NonNull Context context) {
        navigateToPlayStore(context, Constants.ZALO_PACKAGE_NAME);
    }

    public static void showZaloPayOnPlayStore(@NonNull Context context) {
        navigateToPlayStore(context, Constants.ZALOPAY_PACKAGE_NAME);
    }

    public static void safeStartActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // would throw; when nothing resolves, the method returns quietly.
        boolean hasActivity = intent.resolveActivity(context.getPackageManager()) != null;
        if (hasActivity) {
            context.startActivity(intent);
        }
    }

    public static String encodeBase64(String text) {
        // Both null and "" return ""; other text is encoded as UTF-8 with NO_WRAP so the result
        // stays on one line.
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        byte[] data = text.getBytes(Charset.forName("UTF-8"));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String safeGetQueryParam(@Nullable Uri data, @Nullable String key) {
        // Returns "" for a null URI, an empty key, or an absent or empty value, so this method
        // never returns null.
        if (data == null || TextUtils.isEmpty(key)) return "";
        String val = data.getQueryParameter(key);
        if (TextUtils.isEmpty(val)) {
            val = "";
        }
        return val;
    }

    /**
     * Linear scan of every installed application; any exception from the package manager is logged
     * and treated as not installed.
     */
    private static boolean isAppInstalled(@NonNull Context context, String appPackage) {
        try {
            List<ApplicationInfo> apps = getInstalledApps(context);
            for (ApplicationInfo info : apps) {
                if (TextUtils.equals(info.packageName, appPackage)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Logger.e(e.toString());
            return false;
        }
    }

    private static List<ApplicationInfo> getInstalledApps(@NonNull Context context) {
        final PackageManager packageManager = context.getPackageManager();
        return packageManager.getInstalledApplications(0);
    }

    private static String getZPVersionName(Activity activity) {
        String appPackage = Environment.getZaloPayAppPackageName();
        try {
            Context context = activity.getApplicationContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appPackage, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.toString());
            return "";
        }
    }

    /**
     * Tries the market: scheme first, launching it only if a handler resolves, and otherwise
     * starts the https store page while logging any ActivityNotFoundException. NEW_TASK is added
     * on both paths because the context may be a non-Activity Context, which needs that flag to
     * start an activity.
     */
    private static void navigateToPlayStore(@NonNull Context context, @NonNull String appPackage) {
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%1$s", appPackage)));
        if (goToMarket.resolveActivity(context.getPackageManager()) != null) {
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } else {
            final Intent goToGooglePlay = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/apps/details?id=%1$s", appPackage)));
            goToGooglePlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(goToGooglePlay);
            } catch (ActivityNotFoundException e) {
                Logger.e(e.toString());
            }
        }
    }
}
