/*
 * Supplies the user agent string and a fixed SDK version name. On API 17 and later the WebView
 * default user agent is returned. Earlier versions use the http.agent system property, or an empty
 * string when it is unset.
 */
package vn.weldalia.sdk.analytic.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

public final class PlatformUtils {
    private PlatformUtils() {
        throw new UnsupportedOperationException("Not allowed instantiate object");
    }

    public static String getUserAgent(Context context) {
        // WebSettings.getDefaultUserAgent only exists from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return WebSettings.getDefaultUserAgent(context);
        } else {
            String userAgent = System.getProperty("http.agent");
            if (userAgent != null) {
                return userAgent;
            } else {
                return "";
            }
        }
    }

    public static String getVersionName() {
        return "2.0.4";
    }
}
