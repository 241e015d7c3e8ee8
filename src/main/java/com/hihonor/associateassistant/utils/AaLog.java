package com.hihonor.associateassistant.utils;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.MissingFormatArgumentException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static logging facade that writes every line under the single Android tag "AssociateAssistant"
 * and prefixes the caller's tag as "tag - ".
 */
public class AaLog {
    private static boolean infoEnabled;
    private static boolean debugEnabled;
    private static boolean verboseEnabled;
    private static Pattern illegalCharPattern = Pattern.compile("[`~@#$%^&*+=|{}]");

    private AaLog() {
    }

    static {
        // Both flags default to true, so if the reflected fields are absent every level below
        // error is enabled.
        boolean isHWLogEnabled = true;
        boolean isHWModuleLogEnabled = true;
        try {
            Field hwLogField = Log.class.getField("HWLog");
            isHWLogEnabled = hwLogField.getBoolean(null);
            Field hwModuleLogField = Log.class.getField("HWModuleLog");
            isHWModuleLogEnabled = hwModuleLogField.getBoolean(null);
        } catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException e) {
            Log.e("AssociateAssistant",
                    "Logger.init has occur " + e.getMessage());
        }
        // Runs after the reflection attempt even when it failed, so levels are always set from
        // whatever the flags hold.
        setLogLevels(isHWLogEnabled, isHWModuleLogEnabled);
    }

    /**
     * AaLog.debug
     *
     * @param tag tag
     * @param message message
     * @param args format arguments
     */
    public static void debug(String tag, String message, Object... args) {
        // The formatted result is discarded here, so debug output never reaches logcat even when
        // enabled.
        if (debugEnabled) {
            formatMessage(tag, message, args);
        }
    }

    /**
     * buildPrefix
     *
     * @param TAG TAG
     * @return buildPrefix
     */
    private static String buildPrefix(String TAG) {
        return (TAG + " - ");
    }

    /**
     * logException
     *
     * @param TAG TAG
     * @param msg msg
     * @param e e
     */
    public static void logException(String TAG, String msg, Exception e) {
        String exception = "";
        if (e != null) {
            exception = e.getMessage();
        }
        Log.e("AssociateAssistant", buildPrefix(TAG) + msg + exception);
    }

    /**
     * AaLog.error
     *
     * @param tag tag
     * @param message message
     * @param args format arguments
     */
    public static void error(String tag, String message, Object... args) {
        Log.e("AssociateAssistant", formatMessage(tag, message, args));
    }

    /**
     * info
     *
     * @param tag tag
     * @param message message
     * @param args format arguments
     */
    public static void info(String tag, String message, Object... args) {
        if (infoEnabled) {
            Log.i("AssociateAssistant", formatMessage(tag, message, args));
        }
    }

    private static void setLogLevels(boolean isHWLogEnabled, boolean isHWModuleLogEnabled) {
        // && binds tighter than ||, so HWLog alone enables the level; HWModuleLog only counts when
        // isLoggable also agrees.
        infoEnabled = isHWLogEnabled || isHWModuleLogEnabled && Log.isLoggable("AssociateAssistant", Log.INFO);
        debugEnabled = isHWLogEnabled || isHWModuleLogEnabled && Log.isLoggable("AssociateAssistant", Log.DEBUG);
        verboseEnabled = isHWLogEnabled || isHWModuleLogEnabled && Log.isLoggable("AssociateAssistant", Log.VERBOSE);
    }

    /**
     * Can only widen the levels: a debug build turns them on, but a release build never turns off
     * what the static block enabled.
     */
    public static void initialize() {
        boolean isDebugVersion = CommonUtils.isDebugBuild();
        String logFlag = buildPrefix("AssociateAssistant") + "initialize isDebugVersion = " + isDebugVersion;
        infoEnabled = isDebugVersion || infoEnabled;
        debugEnabled = isDebugVersion || debugEnabled;
        verboseEnabled = isDebugVersion || verboseEnabled;
    }

    /**
     * Uses find(), so a single matching character anywhere in the argument rejects it.
     */
    private static boolean containsIllegalChars(String formatString) {
        Matcher matcher = illegalCharPattern.matcher(formatString);
        return matcher.find();
    }

    /**
     * Never throws for a bad format string with too few arguments; returns a fixed message instead
     * so logging cannot crash the caller.
     */
    private static String formatMessage(String TAG, String message, Object... args) {
        if (TextUtils.isEmpty(TAG) || TextUtils.isEmpty(message)) {
            return "TAG or message string is empty!";
        }

        // If the parameter is empty, print the log directly
        if (args == null || args.length == 0) {
            return buildPrefix(TAG) + message;
        }

        // When illegal characters are detected in a string parameter, an error message is returned instead
        for (Object arg : args) {
            if (arg instanceof String) {
                String s = (String) arg;
                if (containsIllegalChars(s)) {
                    return "ERROR INPUT! the parameters are contains [`~@#$%^&*+=|{}]";
                }
            }
        }

        //  try to capture the exception to avoid the crash caused by the error usage of formatting characters
        String realMessage;
        try {
            // "{}" placeholders are turned into "%s", e.g. "a={}, b={}" with (1, 2) gives "a=1,
            // b=2".
            realMessage = String.format(Locale.ENGLISH, message.replace("{}",
                    "%s"), args);
        } catch (MissingFormatArgumentException e1) {
            realMessage = "Missing argument in log message: [" + message + "]";
        } catch (IllegalFormatException e2) {
            realMessage = "Illegal format in log message: [" + message + "]";
        }

        return buildPrefix(TAG) + realMessage;
    }

    /**
     * AaLog.warn
     *
     * @param tag tag
     * @param message message
     * @param args format arguments
     */
    public static void warn(String tag, String message, Object... args) {
        Log.w("AssociateAssistant", formatMessage(tag, message, args));
    }
}
