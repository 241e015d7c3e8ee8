package com.hihonor.associateassistant;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.associateassistant.utils.AaLog;

/**
 * State of the phone screen window on this pad: its window mode (1 full screen, 102 free form
 * tiled beside other windows), whether it is visible, and the pad's screen size and system bar
 * insets, read again on each configuration change.
 */
public class PhoneScreenWndModel {
    private static final String TAG = "PhoneScreenWndModel";

    private static int foldStatus;

    private static boolean visible;

    private static int screenWidth;

    private static int screenHeight;

    private static Insets systemInsets;

    private PhoneScreenWndModel() {
    }

    public static int getFoldStatus() {
        return foldStatus;
    }

    public static void setFoldStatus(int status) {
        AaLog.info(TAG, "setFoldStatus: {}", status);
        foldStatus = status;
    }

    /**
     * A foldable pad is folded while its display mode is not the full (1) one.
     *
     * @return whether the pad is folded
     */
    public static boolean isFolded() {
        return HwFoldScreenManagerEx.isFoldable() && HwFoldScreenManagerEx.getDisplayMode() != 1;
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setVisible(boolean isVisible) {
        visible = isVisible;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static Insets getSystemInsets() {
        return systemInsets;
    }

    /**
     * Reads the largest window size of the pad's display and its system bar insets again.
     *
     * @param orientation orientation the phone screen is laid out for
     */
    public static void notifyConfigChanged(int orientation) {
        if (Environment.getContext() == null) {
            AaLog.error(TAG, "notifyConfigChanged, context is null");
            return;
        }
        WindowMetrics windowMetrics = Environment.getWindowManager().getMaximumWindowMetrics();
        screenWidth = windowMetrics.getBounds().width();
        screenHeight = windowMetrics.getBounds().height();
        systemInsets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
        AaLog.info(TAG, "notifyConfigChanged orientation: {}, width: {}, height: {}", orientation, screenWidth,
                screenHeight);
    }
}
