/*
 * Static helpers around the wallet app: checking whether it, or another fixed package, is
 * installed and which version it has, opening a store page with a web fallback, handing order data
 * over through the clipboard, and building a URI with order and source parameters. Installation
 * checks rely on PackageManager.getPackageInfo throwing for an absent package.
 */
package vn.weldalia.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vn.weldalia.model.OrderModel;
import vn.weldalia.sdk.Environment;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class ZDKUtils {

    private ZDKUtils() {
    }

    // getPackageInfo throws NameNotFoundException for an absent package; the broad catch turns
    // that, and any other failure inside the try, into false.
    public static boolean isZaloPayInstalled(final Activity activity, Environment environment) {
        String packageName = environment.getZaloPayPackageName();
        try {
            PackageManager pm = activity.getApplicationContext().getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Same check as isZaloPayInstalled, but against a hard-coded package name instead of the one
    // from the environment.
    public static boolean isZaloInstalled(final Activity activity) {
        String packageName = "com.zing.zalo";
        try {
            PackageManager pm = activity.getApplicationContext().getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Returns "" when the package is absent, so isSupportNewWay then compares an empty string
    // against the threshold.
    private static String getZPVersionName(final Activity activity, Environment environment) {
        String packageName = environment.getZaloPayPackageName();
        try {
            PackageInfo packageInfo = activity.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // True when VersionHelper.compare returns zero or more for the installed version name against
    // "4.12.0".
    public static boolean isSupportNewWay(final Activity activity, Environment environment) {
        return VersionHelper.compare(getZPVersionName(activity, environment), "4.12.0") >= 0;
    }

    // Tries the market: URI first; a null from resolveActivity means no app handles it, so the web
    // store page is opened instead.
    public static void navigateToStore(@NonNull Context context) {
        Uri uriUrl = Uri.parse("market://details?id=vn.com.vng.zalopay");
        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // setFlags replaces any existing flags, then addFlags adds NEW_TASK, which is needed
            // when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?" +
                                "id=vn.com.vng.zalopay")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // If no app can open the web page either, the failure reaches only Logger.e, which
                // logs nothing while ENABLED is false.
                Logger.e(e.toString());
            }
        }
    }

    // Puts OrderModel JSON for the token on the primary clipboard under the label order_merchant;
    // a null or finishing activity makes it do nothing.
    public static void storeOrderData(final Activity activity, final String zpTranToken, final int appId) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The value passed as the order's expiration is the moment of writing, in
                    // milliseconds.
                    long expireTime = System.currentTimeMillis();
                    ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("order_merchant",
                            new OrderModel(appId, activity.getPackageName(), zpTranToken, expireTime).toJSON());
                    // getSystemService can return null; in that case the clip is dropped without
                    // any callback.
                    if (myClipboard != null) {
                        myClipboard.setPrimaryClip(myClip);
                        Logger.d("Data stored.");
                    }
                }
            });
        }
    }

    public static Uri getZpiUri(String zpTransToken, Environment env) {
        return Uri.parse(env.getZpiAppLink())
                .buildUpon()
                .appendQueryParameter("order", zpTransToken)
                .appendQueryParameter("source", "app")
                .build();
    }

    // Same store flow as navigateToStore, done through navigateToPlayStore, for a fixed package
    // name.
    public static void showZaloOnPlayStore(@NonNull Context context) {
        Uri zaloStoreUri = Uri.parse(String.format("market://details?id=%1$s", "com.zing.zalo"));
        navigateToPlayStore(context, zaloStoreUri);
    }

    private static void navigateToPlayStore(@NonNull Context context, @NonNull Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            try {
                // The web fallback reuses the id query parameter of the passed market URI, so a
                // URI without id produces id=null in the web URL.
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(String.format("https://play.google.com/store/" +
                                "apps/details?id=%1$s", uri.getQueryParameter("id"))))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                Logger.e(e.toString());
            }
        }
    }

    // A null Uri, an empty key, a missing parameter and an empty value all give "", so callers
    // never get null.
    public static String safeGetQueryParam(@Nullable Uri data, @Nullable String key) {
        if (data == null || TextUtils.isEmpty(key)) return "";
        String value = data.getQueryParameter(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }
}
