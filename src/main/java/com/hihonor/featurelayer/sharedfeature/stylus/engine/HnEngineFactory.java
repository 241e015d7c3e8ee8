/*
 * Static capability checks and factory methods for the stylus runtime package. One static context,
 * stored by setPenEngineContext or isSupportStylusTool, is shared by every check. Until a non-null
 * context is stored, each check logs and returns false. The checks ask the package manager whether
 * the runtime package is installed, and for recognition whether it carries a given split.
 * checkEngineCapabilities folds two of these results into a bit mask. The factory methods build a
 * new engine object on each call.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.hihonor.featurelayer.sharedfeature.stylus.utils.Utils;

import java.lang.reflect.Method;

/**
 * 引擎工厂
 */
public class HnEngineFactory {
    private static final String TAG = "StylusSdk-" + HnEngineFactory.class.getSimpleName();

    /**
     * OCR识别特征名称
     */
    private static final String OCR_RECOGNIZE_FEATURE_NAME = "PenKitOcrRecg";

    /**
     * PenKit运行时包名
     */
    private static final String HIHONOR_PENKIT_RUNTIME_PACKAGE_NAME = "com.hihonor.featurelayer.sharedfeature.stylus";

    /**
     * 手写笔工具实现类名
     */
    private static final String HIHONOR_PENKIT_FOR_READER_VIEW_CLASS_NAME = "com.hihonor.penkit.impl.adapter.HnStylusToolImpl";

    /**
     * 识别特征名称
     */
    private static final String RECOGNIZE_FEATURE_NAME = "PenKitRecg";

    /**
     * 无支持
     */
    private static final int NOTHING_SUPPORT = 0;

    /**
     * 文本识别支持
     */
    private static final int RECOGNIZE_SUPPORT = 1;

    /**
     * 绘图支持
     */
    private static final int PAINT_SUPPORT = 1 << 4;

    /**
     * 上下文
     */
    private static Context mContext;


    /**
     * 私有化构造函数
     */
    private HnEngineFactory() {
    }


    /**
     * 检查笔迹引擎能力
     *
     * @return 能力位标志
     */
    public static int checkEngineCapabilities() {
        // Builds a bit mask in which recognition sets value 1 and paint sets value 16 (1 << 4).
        // With both available the result is 1 | 16 = 17; with neither it is 0.
        int type = 0;
        if (checkRecognizeEngineAvailable()) {
            type |= RECOGNIZE_SUPPORT;
        }
        if (checkPaintEngineAvailable()) {
            type |= PAINT_SUPPORT;
        }
        return type;
    }

    /**
     * 检查功能点是否可用
     *
     * @param moduleName 模块名称
     * @param funcName   功能点名称
     * @return 功能是否可用
     */
    public static boolean checkFuntionValidForNotePad(String moduleName, String funcName) {
        // Rejects null names before delegating; Utils.checkFuntionValid applies the same null rule
        // itself.
        if (moduleName == null || funcName == null) {
            Log.e(TAG, "modName or funcName is null");
            return false;
        }
        return Utils.checkFuntionValid(moduleName, funcName);
    }

    /**
     * 判断套索是否可用
     *
     * @return 是否可用
     */
    public static boolean checkLassoAvailable() {
        if (mContext == null) {
            Log.e(TAG, "checkLassoAvailable fail, context is null");
            return false;
        }
        // Lasso support is the same package-presence test as paint support; only the log text
        // differs.
        return isHnStylusFeatureExist();
    }

    /**
     * 判断绘图引擎是否可用
     *
     * @return 是否可用
     */
    public static boolean checkPaintEngineAvailable() {
        if (mContext == null) {
            Log.e(TAG, "checkPaintEngineAvailable fail, context is null");
            return false;
        }
        // Paint support only needs the runtime package to be installed; no particular split is
        // required.
        return isHnStylusFeatureExist();
    }

    /**
     * 判断识别引擎
     *
     * @return 是否支持
     */
    public static boolean checkRecognizeEngineAvailable() {

        if (mContext == null) {
            Log.e(TAG, "checkRecognizeEngineAvailable fail, context is null");
            return false;
        }
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Flags 0 asks for no extra package data. A package that is not installed raises
            // NameNotFoundException, which is logged and treated as unavailable.
            packageInfo = packageManager.getPackageInfo(HIHONOR_PENKIT_RUNTIME_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException except) {
            Log.e(TAG, "getPackageInfo Exception" + except.getMessage());
            return false;
        }
        // A package without splits has no splitNames, so recognition is reported as unavailable
        // rather than iterating a null array.
        if (packageInfo == null || packageInfo.splitNames == null) {
            return false;
        }
        for (String splitname : packageInfo.splitNames) {
            String log = "splitName:" + splitname;
            // Recognition counts as available only when a split name equals PenKitRecg exactly.
            // The comparison is case-sensitive and stops at the first match.
            if (splitname.equals(RECOGNIZE_FEATURE_NAME)) {
                return true;
            }
        }
        return false;
    }

    /**
     * getGestureEngine
     *
     * @return 获取手势引擎
     */
    public synchronized static GestureEngine getGestureEngine() {
        // Despite the synchronization, each call returns a fresh engine, so callers never share
        // generator state through this factory.
        return new GestureEngine();
    }

    /**
     * 获取识别引擎
     *
     * @return 获取识别引擎
     */
    public synchronized static HnRecognizeEngine getHnRecognizeEngine() {
        // Passes whatever context is stored at call time. Call setPenEngineContext or
        // isSupportStylusTool first so the engine is built with a real context.
        return new HnRecognizeEngine(mContext);
    }

    /**
     * 判断HnStylusFeature是否已安装
     *
     * @return 是否已安装
     */

    public static boolean isHnStylusFeatureExist() {
        if (mContext == null) {
            Log.e(TAG, "isHnStylusFeatureExist fail, context is null");
            return false;
        }
        try {
            // A returned PackageInfo means the runtime package is installed. If it is absent,
            // NameNotFoundException is caught below and the method falls through to false.
            PackageInfo pkgInfo = mContext.getPackageManager()
                    .getPackageInfo(HIHONOR_PENKIT_RUNTIME_PACKAGE_NAME, 0);
            if (pkgInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "HnStylusFeature is NOT installed on this device!");
        }
        return false;
    }

    /**
     * 是否支持手写笔工具
     *
     * @param context context
     * @return 是否支持
     */
    public static boolean isSupportStylusTool(Context context) {
        // Stores the argument as the shared context before checking it, even when it is null. A
        // null here replaces any earlier context and makes later checks fail until a context is
        // set again.
        mContext = context;
        if (mContext == null) {
            Log.e(TAG, "check isSupportHwReader fail, context is null.");
            return false;
        }
        if (isHnStylusFeatureExist()) {
            try {
                // Probes by reflection. The tool class must load and expose a public
                // setPenType(int); a missing class or a missing method ends in false after
                // logging.
                Class<?> engineCls = Class.forName(HIHONOR_PENKIT_FOR_READER_VIEW_CLASS_NAME);
                if (engineCls == null) {
                    Log.e(TAG, "HnStylusToolImpl is not available.");
                } else {
                    Method method = engineCls.getMethod("setPenType", int.class);
                    if (method != null) {
                        Log.i(TAG, "is empty supported");
                        return true;
                    }
                }
            } catch (ClassNotFoundException exClass) {
                Log.e(TAG, "HnStylusToolImpl class not found.");
            } catch (NoSuchMethodException exMethod) {
                // A missing setPenType is logged at info level, unlike the missing class, and
                // still yields false.
                Log.i(TAG, "is empty not supported.");
            }
        } else {
            Log.i(TAG, "HnStylusFeature is NOT installed on this device!");
        }
        return false;
    }

    /**
     * 设置PenEngine的Context
     *
     * @param context context
     */
    public static void setPenEngineContext(Context context) {

        // A null context is logged but still stored, clearing any context set earlier.
        if (context == null) {
            Log.e(TAG, "setPenEngineContext fail, context is null");
        }
        mContext = context;
    }
}
