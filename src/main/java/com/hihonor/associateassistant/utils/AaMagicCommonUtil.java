/*
 * Static helpers that read device and display facts (input method height, navigation and status
 * bar heights, screen height in dp, navigation bar mode, demo and user-type properties) and choose
 * which of two texts a view shows. Most readers fetch the context from Environment and return a
 * fixed fallback when it is null: 0 for the input method height, screen height and navigation
 * mode, 100 for the navigation bar height and 80 for the status bar height. Hidden platform
 * members are reached through reflection, and the exceptions each caller lists are logged through
 * AaLog and answered with the fallback instead of being thrown. The navigation bar queries chain:
 * isNavigationBarMinimized negates isNavigationBarShown, which reads getNavigationBarMode.
 */
package com.hihonor.associateassistant.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.android.view.inputmethod.InputMethodManagerEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AaMagicCommonUtil {
    /**
     * Read once when the class loads; an unset property yields the empty string, which isDemoBuild
     * treats as not demo.
     */
    private static final String vendor = SystemPropertiesEx.get("msc.sys.vendor", "");
    private static final String country = SystemPropertiesEx.get("msc.sys.country", "");
    /**
     * Also read once at class load, defaulting to false when the property is absent; it is public,
     * so callers read it directly.
     */
    public static final Boolean disableUnbufferedDispatch = SystemPropertiesEx.getBoolean("msc.view.disable_unbuffered_dispatch",false);

    private AaMagicCommonUtil() {
    }

    public static void setSwitchableText(HwTextView textView, String stateOnText, String stateOffText) {
        // Does nothing when the view or either text is null or empty, so the view keeps whatever
        // text it had.
        if (textView == null || TextUtils.isEmpty(stateOnText) || TextUtils.isEmpty(stateOffText)) {
            return;
        }
        // An active state shows stateOnText, any other result shows stateOffText.
        boolean isStateActive = isStateActive();
        textView.setText(isStateActive ? stateOnText : stateOffText);
    }

    /**
     * getInputMethodHeight
     *
     * @return height info
     */
    public static int getInputMethodHeight() {
        // Stays 0 when the context is missing, the reflective call throws one of the caught
        // exceptions, or the call returns something other than an Integer.
        int height = 0;
        Context context = Environment.getContext();
        if (context == null) {
            AaLog.error("AaCommonUtil", "context is null");
            return height;
        }
        try {
            // The method is looked up by name with one InputMethodManager parameter and invoked
            // with a null receiver, as a static method, passing the system InputMethodManager as
            // its only argument.
            Method method = InputMethodManagerEx.class
                    .getDeclaredMethod("getInputMethodWindowVisibleHeight", InputMethodManager.class);
            Object getHeightObj = method.invoke(null, context.getSystemService(InputMethodManager.class));
            if (getHeightObj instanceof Integer) {
                height = (int) getHeightObj;
            }
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | SecurityException e) {
            AaLog.error("AaCommonUtil", "getInputMethodHeight error");
        }
        return height;
    }

    /**
     * getNavigationBarHeight
     *
     * @return getNavigationBarHeight
     */
    public static int getNavigationBarHeight() {
        // 100 is returned only when there is no context; otherwise it is replaced by the system
        // dimension or by 0.
        int navigationBarHeight = 100;
        Context context = Environment.getContext();
        if (context == null) {
            return navigationBarHeight;
        }
        Resources resources = context.getResources();
        // Looks up the framework's navigation_bar_height dimension by name; getIdentifier returns
        // 0 when it does not exist, which the check below turns into a height of 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // getDimensionPixelSize converts the dimension into whole pixels for the current
            // density.
            navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            navigationBarHeight = 0;
        }
        return navigationBarHeight;
    }

    /**
     * 1: minimize 0: display
     *
     * @return navigationMode
     */
    public static int getNavigationBarMode() {
        int navigationMode = 0;
        Context context = Environment.getContext();
        if (context == null) {
            return navigationMode;
        }
        // Reads the global setting navigationbar_is_min, defaulting to 0 (displayed) when it has
        // never been written.
        navigationMode = Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
        return navigationMode;
    }

    /**
     * getScreenHeightDp
     *
     * @return Dp
     */
    public static int getScreenHeightDp() {
        Context context = Environment.getContext();
        if (context == null) {
            AaLog.error("AaCommonUtil", "context is null");
            return 0;
        }
        // The height comes from the current window metrics bounds, so it is the window height in
        // pixels rather than a fixed display size.
        Rect bounds = Environment.getWindowManager().getCurrentWindowMetrics().getBounds();
        int heightPixels = bounds.bottom - bounds.top;
        float density = context.getResources().getDisplayMetrics().density;
        AaLog.debug("AaCommonUtil", "getScreenHeightDpSize, heightPixels: {}, density: {}", heightPixels,
                density);
        // Guards against dividing by a zero density; the cast truncates, so 2340 pixels at density
        // 3.0 gives 780 dp, and 2341 pixels also gives 780.
        if (density > 0) {
            return (int) (heightPixels / density);
        }
        return 0;
    }

    /**
     * getStatusBarHeight
     *
     * @return height
     */
    public static int getStatusBarHeight() {
        Context context = Environment.getContext();
        // 80 pixels is what comes back when there is no context or the reflective lookup below
        // throws a caught exception.
        int statusHeight = 80;
        if (context == null) {
            return statusHeight;
        }
        // In PC cast mode the app's own pc_mode_margin_top dimension is used in place of the
        // status bar height.
        if (HwPCUtilsEx.isPcCastMode()) {
            return context.getResources().getDimensionPixelOffset(R.dimen.pc_mode_margin_top);
        }
        try {
            // The status_bar_height resource id is read from the internal R$dimen class through
            // reflection and then resolved like any other dimension; the id passes through
            // toString and parseInt, so a non-numeric field value ends in the
            // NumberFormatException branch.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (ClassNotFoundException e) {
            AaLog.error("AaCommonUtil", "getStatusHeight ClassNotFoundException error," + e.getMessage());
        } catch (InstantiationException e) {
            AaLog.error("AaCommonUtil", "getStatusHeight InstantiationException error," + e.getMessage());
        } catch (IllegalAccessException e) {
            AaLog.error("AaCommonUtil", "getStatusHeight IllegalAccessException error," + e.getMessage());
        } catch (NoSuchFieldException e) {
            AaLog.error("AaCommonUtil", "getStatusHeight NoSuchFieldException error," + e.getMessage());
        } catch (NumberFormatException e) {
            AaLog.error("AaCommonUtil", "getStatusHeight NumberFormatException error");
        }
        return statusHeight;
    }

    /**
     * isDemoBuild
     *
     * @return result
     */
    public static boolean isDemoBuild() {
        AaLog.debug("AaCommonUtil", "vendor: {}, country:{}", vendor, country);
        boolean result = false;
        // Either property equal to demo, ignoring case, is enough; empty values never match.
        if ("demo".equalsIgnoreCase(vendor)
                || "demo".equalsIgnoreCase(country)) {
            result = true;
        }
        return result;
    }

    /**
     * isNavigationBarShown
     *
     * @return result
     */
    public static boolean isNavigationBarShown() {
        // With no context the bar is assumed shown; otherwise it counts as shown only when the
        // mode is 0, so any nonzero mode means minimized.
        boolean result = true;
        Context context = Environment.getContext();
        if (context == null) {
            return result;
        }
        result = getNavigationBarMode() == 0;
        return result;
    }

    /**
     * isNavigationBarMinimized
     *
     * @return result
     */
    public static boolean isNavigationBarMinimized() {
        // Always the opposite of isNavigationBarShown, so a missing context reports not minimized.
        return !isNavigationBarShown();
    }

    /**
     * Checks the log system user type
     *
     * @return result
     */
    public static boolean isSpecialUserType() {
        // The property falls back to 0 when unset; ConnectUtils decides which values count as
        // special.
        int userType = SystemPropertiesEx.getInt("ro.logsystem.usertype", 0);
        return ConnectUtils.isSpecialCode(userType);
    }

    /**
     * isStateActive
     *
     * @return result
     */
    public static boolean isStateActive() {
        // State 5 or 0 counts as a connect status; getState is called twice, so a state change
        // between the two calls can affect the result.
        boolean isConnectStatus = (StateManager.getInstance().getState() == 5)
                || (StateManager.getInstance().getState() == 0);
        // Any other state, or either flag in Utils being set, makes the result true; only for
        // state 5 or 0 with neither flag set does the answer come from isConnectedByMagicLink.
        if (!isConnectStatus || Utils.isEitherFlagSet()) {
            return true;
        } else {
            return StateManager.getInstance().isConnectedByMagicLink();
        }
    }

    /**
     * isTouchKeyboardDevice
     *
     * @param keyboardVendorId Dev VID
     * @param keyboardProductId Dev PID
     * @return result
     */
    public static  Boolean isTouchKeyboardDevice(int keyboardVendorId, int keyboardProductId) {
        Object isTouchKeyboardObject = null;
        try {
            // The input manager class is loaded by name at run time; the Class object is passed as
            // the receiver, which Method.invoke ignores for a static method.
            Class<?> clazz = Class.forName("com.hihonor.android.hardware.input.HwInputManager");
            Method method = clazz.getMethod("isTouchKeyboardDevice", new Class[]{int.class, int.class});
            isTouchKeyboardObject = method.invoke(clazz, keyboardVendorId, keyboardProductId);
            AaLog.debug("AaCommonUtil", "isTouchKeyboardDevice: = " + isTouchKeyboardObject);
        } catch (NoSuchMethodException e) {
            AaLog.error("AaCommonUtil", "NoSuchMethodException");
        } catch (SecurityException e) {
            AaLog.error("AaCommonUtil", "SecurityException");
        } catch (IllegalAccessException e) {
            AaLog.error("AaCommonUtil", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            AaLog.error("AaCommonUtil", "InvocationTargetException");
        } catch (ClassNotFoundException e) {
            AaLog.error("AaCommonUtil", "ClassNotFoundException");
        }
        // Falls back to false when a caught exception occurred or the result is not a Boolean,
        // null included.
        boolean isTouchKeyboard = false;
        if (isTouchKeyboardObject instanceof Boolean) {
            isTouchKeyboard = (boolean) isTouchKeyboardObject;
        }
        return isTouchKeyboard;
    }

    /**
     * Public mutable flag that this class only declares; callers read and write it directly.
     */
    public static boolean isRotating = false;

    /**
     * Starts false and no method here changes it, so isHideNotificationContent reports false.
     */
    private static boolean hideNotificationContent = false;

    public static boolean isHideNotificationContent() {
        return hideNotificationContent;
    }
}
