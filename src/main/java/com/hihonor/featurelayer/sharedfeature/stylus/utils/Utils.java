/*
 * Reports whether a named function of a module is enabled by asking the stylus interface manager's
 * singleton. It returns false for null names, when the manager class cannot be found, or when the
 * manager has no instance.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.utils;

import android.util.Log;

import com.hihonor.penkit.impl.adapter.HnStylusInterfaceManager;

/**
 * 工具方法
 *
 */
public class Utils {
    /**
     * 报错TAG
     */
    private static final String TAG = "Utils";

    /**
     * 工具类构造函数
     */
    private Utils() {
    }

    /**
     * 检查功能点是否开启
     *
     * @param moduleName 模块名称
     * @param funcName   功能点名称
     * @return 功能点是否开启
     */
    public static boolean checkFuntionValid(String moduleName, String funcName) {
        if (moduleName == null || funcName == null) {
            Log.e(TAG, "modName or funcName is null");
            return false;
        }
        try {
            // Loading the manager class by name first turns its absence into a
            // ClassNotFoundException, which is caught below and yields false.
            Class cls = Class.forName(
                    "com.hihonor.penkit.impl.adapter.HnStylusInterfaceManager");
            if (cls == null) {
                Log.e(TAG, "com.hihonor.penkit.impl.adapter.HnStylusInterfaceManager is null !");
                return false;
            }
            // The singleton is checked for null before the second getInstance call that performs
            // the actual lookup.
            if (HnStylusInterfaceManager.getInstance() == null) {
                Log.e(TAG, "HnStylusInterfaceManager instance is null");
                return false;
            }
            return HnStylusInterfaceManager.getInstance().checkFunctionValid(moduleName, funcName);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "com.hihonor.penkit.impl.adapter.HnStylusInterfaceManager not FOUND");
        }
        return false;
    }
}
