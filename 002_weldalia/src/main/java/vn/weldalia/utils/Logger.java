/*
 * Thin wrapper over android.util.Log under the tag ZPDK that formats messages with String.format
 * in Locale.US. Each level method logs only when ENABLED is true and Log.isLoggable allows that
 * level, so with ENABLED false every public method except the two wtf overloads does nothing. The
 * wtf overloads skip both checks.
 */
package vn.weldalia.utils;

import android.util.Log;

import java.util.Locale;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class Logger {
    private static final String TAG = "ZPDK";

    // Compile-time false; the && short-circuits, so neither isLoggable nor format runs, although
    // callers still evaluate their arguments, such as e.toString().
    @SuppressWarnings("ConstantConditions")
    private static final boolean ENABLED = false;

    public static void e(String fmt, Object... args) {
        if (ENABLED && Log.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, format(fmt, args));
        }
    }

    // Passes t as the third Log argument so that its stack trace is logged with the message.
    public static void e(Throwable t, String fmt, Object... args) {
        if (ENABLED && Log.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, format(fmt, args), t);
        }
    }

    public static void d(String fmt, Object... args) {
        if (ENABLED && Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, format(fmt, args));
        }
    }

    public static void d(Throwable t, String fmt, Object... args) {
        if (ENABLED && Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, format(fmt, args), t);
        }
    }

    public static void i(String fmt, Object... args) {
        if (ENABLED && Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, format(fmt, args));
        }
    }

    public static void i(Throwable t, String fmt, Object... args) {
        if (ENABLED && Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, format(fmt, args), t);
        }
    }

    public static void w(String fmt, Object... args) {
        if (ENABLED && Log.isLoggable(TAG, Log.WARN)) {
            Log.w(TAG, format(fmt, args));
        }
    }

    public static void w(Throwable t, String fmt, Object... args) {
        if (ENABLED && Log.isLoggable(TAG, Log.WARN)) {
            Log.w(TAG, format(fmt, args), t);
        }
    }

    // Logs on every call, with no ENABLED or isLoggable check.
    public static void wtf(String fmt, Object... args) {
        Log.wtf(TAG, format(fmt, args));
    }

    public static void wtf(Throwable t, String fmt, Object... args) {
        Log.wtf(TAG, format(fmt, args), t);
    }

    public static void v(String fmt, Object... args) {
        if (ENABLED && Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, format(fmt, args));
        }
    }

    public static void v(Throwable t, String fmt, Object... args) {
        if (ENABLED && Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, format(fmt, args), t);
        }
    }

    // Locale.US keeps digit and separator formatting the same whatever the device locale is.
    private static String format(String fmt, Object... args) {
        return String.format(Locale.US, fmt, args);
    }
}
