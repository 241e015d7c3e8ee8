/*
 * Writes authorization audit records through HiLog.authPrintf, but only on builds whose
 * msc.sys.vendor property contains "cta"; other builds just log a debug line.
 */
package com.hihonor.associateassistant.utils;

import android.util.Log;

import com.hihonor.android.app.HiLog;
import com.hihonor.android.app.HiLogLabel;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;

/**
 * HiLog鉴权工具类
 *
 */

public class HiLogAuthUtils {
    private static final String TAG = "Associateassistant";
    /**
     * These static fields read Environment's context at class load, so it must be set before the
     * class is first used.
     */
    private static final String MODULE_NAME =
            Environment.getContext().getString(R.string.multi_screen_collaboration);
    private static final String PACKAGE_NAME = Environment.getContext().getPackageName();
    // 是否为cta版本
    private static boolean sIsCtaVersion =
            SystemPropertiesEx.get("msc.sys.vendor", "").contains("cta");

    /**
     * 打印检测log
     *
     * @param format 格式
     * @param value  值
     */
    public static synchronized void printAuthLog(String format, String value) {
        // The catch keeps a framework without authPrintf from crashing the caller and falls back
        // to android Log.
        if (sIsCtaVersion) {
            try {
                HiLog.authPrintf(
                        new HiLogLabel(0, 0x0D003CE8, TAG),
                        MODULE_NAME,
                        "associateassistant",
                        PACKAGE_NAME,
                        format,
                        value);
            } catch (NoClassDefFoundError | NoSuchMethodError error) {
                Log.e(TAG, "hiLogAuthPrintf: error,NoClassDefFoundError or NoSuchMethodError");
            }
        } else {
            AaLog.debug(TAG, "hiLogAuthPrintf is not cta");
        }
    }
}
