/*
 * Sends SDK messages to logcat under one tag, formatting each with String.format and Locale.US.
 * ENABLED is a compile-time false, so every level except wtf returns before formatting and prints
 * nothing, while wtf always writes. When ENABLED is true, Log.isLoggable also gates each level on
 * the tag's configured log level.
 */
package vn.weldalia.sdk;

import android.util.Log;

import java.util.Locale;

/**
 * Helper class to create a centralized location for application logs.
 */
public final class Logger {

  private static final String TAG = "ZPDK";

  /**
   * This is the only switch for all output other than wtf. Even when it is true, isLoggable still
   * applies.
   */
  private static final boolean ENABLED = false;

  public static void e(String format, Object... args) {
    if (!ENABLED || !Log.isLoggable(TAG, Log.ERROR)) {
      return;
    }
    Log.e(TAG, format(format, args));
  }

  public static void e(Throwable throwable, String format, Object... args) {
    if (!ENABLED || !Log.isLoggable(TAG, Log.ERROR)) {
      return;
    }
    Log.e(TAG, format(format, args), throwable);
  }

  public static void d(String format, Object... args) {
    if (!ENABLED || !Log.isLoggable(TAG, Log.DEBUG)) {
      return;
    }
    Log.d(TAG, format(format, args));
  }

  public static void d(Throwable throwable, String format, Object... args) {
    if (!ENABLED || !Log.isLoggable(TAG, Log.DEBUG)) {
      return;
    }
    Log.d(TAG, format(format, args), throwable);
  }

  public static void i(String format, Object... args) {
    if (!ENABLED || !Log.isLoggable(TAG, Log.INFO)) {
      return;
    }
    Log.i(TAG, format(format, args));
  }

  public static void i(Throwable throwable, String format, Object... args) {
    if (!ENABLED || !Log.isLoggable(TAG, Log.INFO)) {
      return;
    }
    Log.i(TAG, format(format, args), throwable);
  }

  public static void w(String format, Object... args) {
    if (!ENABLED || !Log.isLoggable(TAG, Log.WARN)) {
      return;
    }
    Log.w(TAG, format(format, args));
  }

  public static void w(Throwable throwable, String format, Object... args) {
    if (!ENABLED || !Log.isLoggable(TAG, Log.WARN)) {
      return;
    }
    Log.w(TAG, format(format, args), throwable);
  }

  public static void wtf(String format, Object... args) {
    // Output to logcat even if disabled.
    Log.wtf(TAG, format(format, args));
  }

  public static void wtf(Throwable throwable, String format, Object... args) {
    // Output to logcat even if disabled.
    Log.wtf(TAG, format(format, args), throwable);
  }

  public static void v(String format, Object... args) {
    if (!ENABLED || !Log.isLoggable(TAG, Log.VERBOSE)) {
      return;
    }
    Log.v(TAG, format(format, args));
  }

  public static void v(Throwable throwable, String format, Object... args) {
    if (!ENABLED || !Log.isLoggable(TAG, Log.VERBOSE)) {
      return;
    }
    Log.v(TAG, format(format, args), throwable);
  }

  /**
   * Locale.US keeps %d and similar output in ASCII digits whatever the device locale. Every
   * message passes through here even when there are no args, so any '%' in the text is read as a
   * format specifier.
   */
  private static String format(String format, Object... args) {
    return String.format(Locale.US, format, args);
  }
}
