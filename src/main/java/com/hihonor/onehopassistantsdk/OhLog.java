/*
 * Logging helper that writes every message under one fixed tag, formatted as caller-tag:message.
 * Error, info and warning always log. Debug output depends on a flag computed once in the static
 * initializer from two boolean fields read by reflection on android.util.Log.
 */
package com.hihonor.onehopassistantsdk;

import android.util.Log;

import java.lang.reflect.Field;

public class OhLog {
    private static boolean detailLog;

    private static boolean hnModuleDebug;
    private static boolean hwInfoLog;

    static {
        // HWModuleLog is looked up first, so if it is missing HWINFO is never read. Any lookup
        // failure is logged and leaves detailLog false, which silences logDebug. Level 4 is
        // Log.INFO.
        try {
            Field hwModuleLogField = Log.class.getField("HWModuleLog");
            hwInfoLog = Log.class.getField("HWINFO").getBoolean(null);
            hnModuleDebug = hwModuleLogField.getBoolean(null);
            if (hwInfoLog || (hnModuleDebug && Log.isLoggable("onehopassistantsdk", 4))) {
                hwInfoLog = true;
            } else {
                hwInfoLog = false;
            }
            detailLog = hwInfoLog;
            logError("onehopassistantsdk", "isHnDetailLog:" + detailLog + " HnModuleDebug:" + hnModuleDebug);
        } catch (IllegalArgumentException e) {
            logError("onehopassistantsdk", "error:getLogField--IllegalArgumentException" + e.getMessage());
        } catch (IllegalAccessException e) {
            logError("onehopassistantsdk", "error:getLogField--IllegalAccessException" + e.getMessage());
        } catch (NoSuchFieldException e) {
            logError("onehopassistantsdk", "error:getLogField--NoSuchFieldException" + e.getMessage());
        }
    }

    private OhLog() {

    }

    public static void buildLogLine(String str1, String str2) {
        String str3 = str1 + ":" + str2;
    }

    public static void logDebug(String str1, String str2) {
        if (detailLog) {
            Log.d("onehopassistantsdk", str1 + ":" + str2);
        }
    }

    public static void logError(String str1, String str2) {
        Log.e("onehopassistantsdk", str1 + ":" + str2);
    }

    public static void logInfo(String str1, String str2) {
        Log.i("onehopassistantsdk", str1 + ":" + str2);
    }

    public static void logWarning(String str1, String str2) {
        Log.w("onehopassistantsdk", str1 + ":" + str2);
    }

}
