package com.hihonor.associateassistant.wfd.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.hihonor.associateassistant.utils.AaLog;

import java.util.Locale;

/**
 * Tells which Wi-Fi display sink solution the device has.
 */
public class WfdUtil {
    private static final String TAG = WfdUtil.class.getSimpleName();

    private static final String PLATFORM_MTK = "MTK";

    private static final String PLATFORM_QCOM = "QCOM";

    private static final String PLATFORM_NONE = "NONE";

    private WfdUtil() {
    }

    /**
     * Sink solution of the chip set: "MTK", "QCOM", or "NONE" for any other chip set.
     *
     * @param context context
     * @return platform type
     */
    public static String getPlatformType(Context context) {
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase(Locale.ROOT);
        String platformType = PLATFORM_NONE;
        if (hardware.startsWith("mt")) {
            platformType = PLATFORM_MTK;
        } else if (hardware.startsWith("qcom")) {
            platformType = PLATFORM_QCOM;
        }
        AaLog.info(TAG, "getPlatformType: " + platformType);
        return platformType;
    }

    /**
     * Sink solution label used by search: "NONE" when the device cannot be a Wi-Fi display sink
     * (no Wi-Fi Direct or an unknown chip set), else the platform type.
     *
     * @param context context
     * @return label, never null
     */
    public static String getResLabel(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
            return PLATFORM_NONE;
        }
        return getPlatformType(context);
    }
}
