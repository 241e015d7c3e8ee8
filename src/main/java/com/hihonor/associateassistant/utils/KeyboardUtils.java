/*
 * Opens the Settings app's physical-keyboard page by explicit component, and reads the secure
 * setting show_ime_with_hard_keyboard. Both methods throw IllegalArgumentException on a null
 * context. A missing settings activity is reported as BasicModeKeyboardException.
 */
package com.hihonor.associateassistant.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.hihonor.associateassistant.manager.event.basicmode.BasicModeKeyboardException;

/**
 * keyboard utils
 */
public final class KeyboardUtils {
    private static final String tag = KeyboardUtils.class.getSimpleName();

    private KeyboardUtils() {
    }

    /**
     * 跳转到物理键盘页面
     *
     * @param context 跳转上下文
     * @throws BasicModeKeyboardException 物理键盘异常
     */
    public static void openPhysicalKeyboardSettings(Context context)
            throws BasicModeKeyboardException {
        if (context == null) {
            AaLog.error(tag, "IllegalArgument context is null");
            throw new IllegalArgumentException("IllegalArgument context is null");
        }
        // The explicit component targets PhysicalKeyboardActivity directly. If that class is
        // absent on the device, startActivity throws ActivityNotFoundException.
        ComponentName physicalKeyboardComponentName = new ComponentName("com.android.settings",
                "com.android.settings.Settings$PhysicalKeyboardActivity");
        Intent intent = new Intent();
        // SINGLE_TOP reuses the page if it is already on top. No FLAG_ACTIVITY_NEW_TASK is added,
        // so the context is expected to be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setComponent(physicalKeyboardComponentName);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException notFoundException) {
            AaLog.error(tag, "com.android.settings.Settings$PhysicalKeyboardActivity not found!");
            throw new BasicModeKeyboardException(
                    "com.android.settings.Settings$PhysicalKeyboardActivity not found!");
        }
    }

    /**
     * 是否展示外接键盘
     *
     * @param context 上下文
     * @return true or false
     */
    public static boolean isShowImeWithHardKeyboard(Context context) {
        if (context == null) {
            AaLog.error(tag, "IllegalArgument context is null");
            throw new IllegalArgumentException("IllegalArgument context is null");
        }
        try {
            int state = Settings.Secure.getInt(
                    context.getContentResolver(), "show_ime_with_hard_keyboard");
            AaLog.info(tag, "show_ime_with_hard_keyboard switch status : {}", state);
            // Only the value 1 counts as on. Any other stored value reads as off, and so does an
            // unset setting through the catch below.
            return state == 1;
        } catch (Settings.SettingNotFoundException notFoundException) {
            AaLog.error(tag, "Failed to get setting about show_ime_with_hard_keyboard");
            return false;
        }
    }
}
