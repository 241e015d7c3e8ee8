/*
 * Provides big-endian conversions between an int and four bytes, plus device-type and
 * fold-screen-type lookups that map platform values to strings such as "PHONE", "TV" or "PAD". The
 * class also holds many public static mutable fields that act as process-wide shared state.
 * Callers read and write these fields directly, with no synchronization. Only a few helpers touch
 * them: isEitherFlagSet and resetFlags for the two flags, clearCachedStrings for the two caches,
 * and a getter and setter for storedValue.
 */
package com.hihonor.onehopassistantsdk.utils;

import com.hihonor.android.fsm.FoldScreenManagerEx;
import com.hihonor.onehopassistantsdk.OhLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utils
 */
public final class Utils {
    private Utils(){

    }
    /**
     * primaryFlag and secondaryFlag are read by isEitherFlagSet and cleared by resetFlags;
     * primaryCache and secondaryCache are cleared by clearCachedStrings.
     */
    public static boolean primaryFlag = false;
    public static boolean secondaryFlag = false;
    public static String primaryCache = null;
    public static String secondaryCache = null;
    public static int cachedInt = 0;
    public static boolean cachedFlag = false;
    public static int cachedNumber = 0;
    /**
     * The only private field, reachable only through getStoredValue and setStoredValue.
     */
    private static int storedValue = 0;
    public static boolean isAsynLaunch = false;
    public static boolean isReconnect = false;
    public static boolean needRebind = false;
    public static boolean asyncNetwork = false;
    public static boolean cancelDisplayTimeout = false;
    public static int cachedVideoWidth = 0;
    public static int cachedVideoHeight = 0;

    /**
     * 将四个BYTE转换为一个32位的int, 采用大端模式.
     */
    public static int bytesToInt(byte[] var) {
        // Needs at least four bytes; anything after index 3 is ignored.
        final int fourthByte = 3;

        if (var == null || var.length <= fourthByte) {
            OhLog.logError("Utils","var is null or size not bigger than 3");
            // A short or null array returns -1, but {FF, FF, FF, FF} also decodes to -1, so the
            // result alone cannot tell the two cases apart.
            return -1;
        }
        // Masking each byte prevents sign extension before shifting; for example, {0x00, 0x00,
        // 0x01, 0x02} gives 258.
        int ret = (var[3] & 0xFF)|
                ((var[2] & 0xFF) << 8) |
                ((var[1] & 0xFF) << 16) |
                ((var[0] & 0xFF) << 24);

        return ret;
    }

    /**
     * 获取手机当前系统的产品形态，设备类型专用。
     *
     * @return 产品形态，如phone、TV、PAD等
     */
    public static String getDeviceType() {
        String type = "";
        try {
            // Reads the ro.build.characteristics system property by reflection; any listed
            // exception leaves type as the empty string.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            if (systemProperties != null) {
                Method get = systemProperties.getMethod("get", String.class, String.class);
                if (get != null) {
                    Object tmp = get.invoke(null, "ro.build.characteristics", "");
                    if (tmp instanceof String) {
                        type = (String)tmp;
                    }
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ex) {
            OhLog.logError("Utils","SystemProperties Exception");
        }
        OhLog.logInfo("Utils", "device type: " + type);

        // Only "tv" and "tablet" map to other forms; "default", the empty string and any other
        // value all give "PHONE".
        if ("default".equals(type)) {
            return "PHONE";
        } else if ("tv".equals(type)) {
            return "TV";
        } else if ("tablet".equals(type)) {
            return "PAD";
        } else {
            return "PHONE";
        }
    }

    /**
     * 获取折叠屏形态。
     *
     * @return 手机形态
     */
    public static String getFoldScreenType() {
        // Maps the platform fold type from -1 to 2 onto named forms; any other value is logged and
        // falls back to "PHONE".
        int type = FoldScreenManagerEx.getFoldScreenType();
        switch (type) {
            case -1:
                return "PHONE";
            case 0:
                return "LANDSCAPE_INWARD_FOLD";
            case 1:
                return "LANDSCAPE_EXTRAVERT_FOLD";
            case 2:
                return "VERTICAL_INWARD_FOLD";
            default:
                OhLog.logInfo("Utils", "unknown fold screen type: " + type);
                return "PHONE";
        }
    }

    public static int getStoredValue() {
        return storedValue;
    }

    public static boolean isEitherFlagSet() {
        return secondaryFlag || primaryFlag;
    }

    public static void clearCachedStrings() {
        primaryCache = null;
        secondaryCache = null;
    }

    public static void resetFlags() {
        primaryFlag = false;
        secondaryFlag = false;
    }

    public static void setStoredValue(int value) {
        Utils.storedValue = value;
    }

    /**
     * 将一个32位的int转换为四个BYTE, 采用大端模式.
     */
    public static byte[] intToBytes(int paramInt) {
        byte[] arrayOfByte = new byte[4];
        // >> binds tighter than &, so each line shifts first and then masks; 258 becomes {0x00,
        // 0x00, 0x01, 0x02}.
        arrayOfByte[0] = (byte)(0xFF & paramInt >> 24);
        arrayOfByte[1] = (byte)(0xFF & paramInt >> 16);
        arrayOfByte[2] = (byte)(0xFF & paramInt >> 8);
        arrayOfByte[3] = (byte)(0xFF & paramInt);
        return arrayOfByte;
    }

    /**
     * More shared public flags and strings; no method in this class reads or writes them, so every
     * use happens directly at the call sites.
     */
    public static boolean isBackButtonOnly = false;
    public static boolean isNavigationAlwaysShown = false;
    public static boolean isContinueConnect = false;
    public static boolean backToConnect = false;
    public static boolean isConvertSyncSupported = false;
    public static boolean isAsyncOnly = false;
    public static String remoteDeviceName = null;
    public static String connectType = null;
    public static boolean isSdkMode = false;
    public static boolean isCollaborationMode = false;
}
