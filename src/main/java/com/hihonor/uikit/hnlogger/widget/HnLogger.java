/*
 * Forwards info, warning and error messages to Android's Log with a fixed level prefix, and gates
 * info and debug output behind flags read once from system properties when the class loads. The
 * single-argument warning and error overloads take their tag from the caller's source file name
 * via a stack trace lookup; warnings and errors are never gated.
 */
package com.hihonor.uikit.hnlogger.widget;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

public class HnLogger {
    /**
     * True when ro.debuggable reads "1" or ro.logsystem.usertype reads "3" or "5"; the defaults
     * "0" and "1" leave it false when a property is unset.
     */
    private static final boolean infoEnabled = "1".equals(HwReflectUtil.invokeMethod(null, "get",
        new Class[]{String.class, String.class}, new Object[]{"ro.debuggable", "0"},
        "com.hihonor.android.os.SystemPropertiesEx")) || "3".equals(HwReflectUtil
        .invokeMethod(null, "get", new Class[]{String.class, String.class},
            new Object[]{"ro.logsystem.usertype", "1"}, "com.hihonor.android.os.SystemPropertiesEx")) || "5"
        .equals(HwReflectUtil.invokeMethod(null, "get", new Class[]{String.class, String.class},
            new Object[]{"ro.logsystem.usertype", "1"}, "com.hihonor.android.os.SystemPropertiesEx"));

    /**
     * Only "1" in hn.uikit.debuggable enables debug; any other value or an unset property disables
     * it.
     */
    private static final boolean debuggable = "1".equals(HwReflectUtil.invokeMethod(null, "get",
        new Class[]{String.class, String.class}, new Object[]{"hn.uikit.debuggable", "0"},
        "com.hihonor.android.os.SystemPropertiesEx"));

    private HnLogger() {
    }

    public static void info(String tag, String msg) {
        if (!infoEnabled) {
            return;
        }
        Log.i(tag, "Info HnLogger : " + msg, null);
    }

    // Builds the debug message but does not output it.
    public static void debug(String tag, String msg) {
        if (!debuggable) {
            return;
        }
        String msgInfo = "Debug HnLogger : " + msg;
        return;
    }

    public static void warning(String msg) {
        warning(getCallerFileName(), msg);
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, "Warning HnLogger : " + msg, null);
    }

    public static void error(String msg) {
        error(getCallerFileName(), msg);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, "Error HnLogger : " + msg, e);
    }

    // File name, without extension, of the code that called the public logging method.
    @NonNull
    private static String getCallerFileName() {
        StackTraceElement[] elements = new Throwable().getStackTrace();
        // Index 0 is this method and index 1 the one-argument overload, so fewer than three frames
        // leave no caller and yield an empty tag.
        if (elements == null || elements.length <= 2) {
            return "";
        }
        StackTraceElement element = elements[2];
        if (element == null) {
            return "";
        }
        String fileName = element.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // The last dot marks the extension, so "MainActivity.java" becomes "MainActivity", while a
        // name without a dot is returned as is.
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            fileName = fileName.substring(0, index);
        }
        return fileName;
    }
}
