/*
 * Keeps process-wide device and screen state in static fields: the application context and system
 * services cached by init, flags that other code sets and reads (connection, float window, pad,
 * fold, display, multi-window, keyboard), and the screen width and height. Screen size comes from
 * a map keyed by Configuration orientation, built when the class loads and rebuilt by
 * refreshScreenSize; calculateScreenSize copies the chosen entry into screenHeight and
 * screenWidth, which the side getters read. Methods that use the context or system services rely
 * on init having run first.
 */
package com.hihonor.associateassistant;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.WindowManager;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Environment
 */
public final class Environment {
    private static final String TAG = "Environment";

    private static Context context = null;

    private static Service service = null;

    private static String modelName;

    private static boolean allowed;

    private static int orientation;

    /**
     * Model-name prefixes checked by isSpecialDevice; a model name beginning with any of them
     * counts as special even when the flag is false.
     */
    private static final String[] modelPrefixes = {
        "TAH-",
    };

    private static WindowManager windowManager;

    private static KeyguardManager keyguardManager;

    private static PowerManager powerManager;

    private static boolean connected;

    private static boolean floatWindowShown;

    private static boolean specialDevice;

    private static boolean pad;

    private static boolean dimmed = false;

    private static boolean foldDevice = false;

    private static boolean displayOn = false;

    private static boolean inMultiWindow = false;

    private static boolean keyboardExist;

    public static void ignoreFlag(boolean bool) {
    }

    public static void ignoreName(String string) {
    }

    /**
     * set Connected
     *
     * @param connected boolean
     */
    public static void setConnected(boolean connected) {
        Environment.connected = connected;
    }

    /**
     * isConnected
     *
     * @return boolean
     */
    public static boolean isConnected() {
        return connected;
    }

    public static void setFloatWindowShown(boolean windowShown) {
        floatWindowShown = windowShown;
    }

    public static boolean isFloatWindowShown() {
        return floatWindowShown;
    }

    /**
     * Returns true if the flag was set, or else if modelName, set via setModelName, starts with a
     * listed prefix; a null model name skips the prefix check and gives false.
     */
    public static boolean isSpecialDevice() {
        if (specialDevice) {
            return true;
        }
        // 白名单适配
        if (modelName != null) {
            for (String model : modelPrefixes) {
                if (modelName.startsWith(model)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setSpecialDevice(boolean isSpecialDevice) {
        specialDevice = isSpecialDevice;
    }

    public static void setPad(boolean isPad) {
        pad = isPad;
    }

    public static boolean isPad() {
        return pad;
    }

    public static boolean isDimmed() {
        return dimmed;
    }

    public static void setDimmed(boolean param) {
        dimmed = param;
    }

    public static boolean isFoldDevice() {
        return foldDevice;
    }

    public static void setFoldDevice(boolean fold) {
        foldDevice = fold;
    }

    public static boolean isDisplayOn() {
        return displayOn;
    }

    public static void setDisplayOn(boolean param) {
        displayOn = param;
    }

    public static boolean isInMultiWindow() {
        return inMultiWindow;
    }

    public static void setInMultiWindow(boolean param) {
        inMultiWindow = param;
    }

    public static boolean isAllowed() {
        return allowed;
    }

    /**
     * updateAllowed
     *
     * @param enable    boolean
     * @param onlyAllow String
     */
    public static void updateAllowed(boolean enable, String onlyAllow) {
        // Allowed unless enabled with an empty restriction. Example: enable false gives true
        // whatever onlyAllow is; enable true with an empty or null onlyAllow gives false; enable
        // true with a non-empty value gives true.
        allowed = !enable || !TextUtils.isEmpty(onlyAllow);
    }

    public static void setModelName(String param) {
        AaLog.info(TAG, "set model name: " + param);
        modelName = param;
    }

    public static void setOrientation(int param) {
        orientation = param;
    }

    /**
     * service is read and written under the class lock, unlike the other static fields.
     */
    public static synchronized void setService(Service service1) {
        service = service1;
    }

    /**
     * wakeLockScreen
     *
     * @param wakeUpTime Long
     * @param wakeUpTag  String
     */
    public static void wakeLockScreen(Long wakeUpTime, String wakeUpTag) {
        AaLog.info(TAG, "wakeLockScreen, wakeUpTime: {}, wakeUpTag: {}", wakeUpTime, wakeUpTag);
        // Requires powerManager, so init must have run; the lock carries the caller's tag and is
        // acquired with the given timeout in milliseconds.
        PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, wakeUpTag);
        mWakeLock.acquire(wakeUpTime);
        mWakeLock.release();
    }

    /**
     * Built during class initialization from a display-size query, independently of init, and
     * holds at most two entries, portrait and landscape.
     */
    private static final Map<Integer, Point> orientationPointMap = createPointMap(8);

    private static int screenHeight = 0;

    private static int screenWidth = 0;

    private Environment() {
    }

    /**
     * 根据屏幕方向，计算出当前屏幕大小
     *
     * @param param int
     */
    public static void calculateScreenSize(int param) {
        // Keys are Configuration orientation values, 1 for portrait and 2 for landscape; any other
        // value, or a missing entry, logs an error and leaves the previous size unchanged.
        Point tempPoint = orientationPointMap.get(param);
        if (tempPoint == null) {
            AaLog.error(TAG, "get null point! ORIENTATION_POINT_MAP:{}", orientationPointMap);
            return;
        }
        screenHeight = tempPoint.y;
        screenWidth = tempPoint.x;
        AaLog.info(TAG, "calculateScreenSize size : {}", tempPoint);
    }

    /**
     * resetKeyboardExist
     */
    public static void resetKeyboardExist() {
        keyboardExist = false;
    }

    public static Context getContext() {
        return context;
    }

    public static int getOrientation() {
        return orientation;
    }

    private static Map<Integer, Point> createPointMap(int param) {
        Map<Integer, Point> pointMap = new HashMap<>(param);
        try {
            Point point = new Point();
            // The query fills point in place; landscape is the same size with x and y swapped.
            // Example: portrait 1080x2340 gives landscape 2340x1080. If the query throws, the
            // exception is logged and the map comes back empty.
            WindowManagerEx.getDisplaySize(1, 0, point);
            pointMap.put(Configuration.ORIENTATION_PORTRAIT, point);
            Point landPoint = new Point(point.y, point.x);
            pointMap.put(Configuration.ORIENTATION_LANDSCAPE, landPoint);
        } catch (RemoteException e) {
            AaLog.error(TAG, "calculateScreenSize error");
        }
        return pointMap;
    }

    public static synchronized Service getService() {
        return service;
    }

    public static int getMaxScreenSide() {
        // Orientation-independent sides. Example: width 2340, height 1080 gives max 2340 and min
        // 1080; equal sides return that value.
        return screenWidth < screenHeight ? screenHeight : screenWidth;
    }

    public static int getMinScreenSide() {
        return screenWidth < screenHeight ? screenWidth : screenHeight;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * requestDismissKeyguard
     *
     * @param activity Activity
     * @param callback KeyguardManager.KeyguardDismissCallback
     */
    public static void requestDismissKeyguard(Activity activity, KeyguardManager.KeyguardDismissCallback callback) {
        // Without a KeyguardManager, which only init caches, the request is dropped after logging
        // and the callback is not invoked.
        if (keyguardManager != null) {
            keyguardManager.requestDismissKeyguard(activity, callback);
        } else {
            AaLog.error(TAG, "sKeyguardManager is null in requestDismissKeyguard");
        }
    }

    public static WindowManager getWindowManager() {
        // Lazily fetched from context if init did not cache it, so context must already have been
        // set by init.
        if (windowManager == null) {
            Object object = context.getSystemService(Context.WINDOW_SERVICE);
            if (object instanceof WindowManager) {
                windowManager = (WindowManager) object;
            }
        }
        return windowManager;
    }

    /**
     * 设置键盘是否存在
     *
     * @param isKeyboardExist 键盘是否存在
     */
    public static void setKeyboardExist(boolean isKeyboardExist) {
        keyboardExist = isKeyboardExist;
        AaLog.info(TAG, "setIsKeyboardExist isKeyboardExist: " + isKeyboardExist);
    }

    /**
     * isKeyguardLocked
     *
     * @return boolean
     */
    public static boolean isKeyguardLocked() {
        boolean isKeyguardLocked = false;
        // Reports false when no KeyguardManager is cached, so an uninitialized class reads as
        // unlocked.
        if (keyguardManager != null) {
            isKeyguardLocked = keyguardManager.isKeyguardLocked();
        }
        return isKeyguardLocked;
    }

    /**
     * isKeyboardExist
     *
     * @return boolean
     */
    public static boolean isKeyboardExist() {
        return keyboardExist;
    }

    public static void init(Context context1) {
        // A null context leaves every cached field as it was.
        if (context1 == null) {
            AaLog.error(TAG, "context is null ,init fail");
            return;
        }

        // Only the application context is stored, so the static field never holds on to the passed
        // activity or service.
        context = context1.getApplicationContext();
        context.setTheme(R.style.my_style);

        orientation = context.getResources().getConfiguration().orientation;
        AaLog.initialize();
        Object object = context.getSystemService(Context.WINDOW_SERVICE);
        if (object instanceof WindowManager) {
            windowManager = (WindowManager) object;
        }
        Object keyguard = context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard instanceof KeyguardManager) {
            keyguardManager = (KeyguardManager) keyguard;
        }
        Object power = context.getSystemService(Context.POWER_SERVICE);
        if (power instanceof PowerManager) {
            powerManager = (PowerManager) power;
        }
        setPad(CommonUtils.isTabletDevice());
        // Screen size always starts in portrait here, whatever the current orientation read above.
        calculateScreenSize(Configuration.ORIENTATION_PORTRAIT);
    }

    public static void refreshScreenSize(int param) {
        // If this query failed, both keys end up mapped to null and calculateScreenSize then keeps
        // the previous size.
        Map<Integer, Point> map = createPointMap(8);
        // Both keys are refreshed from the fresh query, portrait and landscape with its axes swapped.
        orientationPointMap.put(1, map.get(1));
        orientationPointMap.put(2, map.get(2));
        calculateScreenSize(param);
    }

    private static boolean notificationForced = false;

    public static boolean isNotificationForced() {
        return notificationForced;
    }
}
