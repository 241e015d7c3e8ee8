/*
 * Keeps a static table that folds each left and right Shift, Ctrl and Alt Android key code into
 * one shared code per modifier pair, so both sides of a modifier map to the same value; the
 * private constructor blocks instantiation.
 */
package com.hihonor.associateassistant.pcactivity.utils;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public class PcKeyHelper {
    // 组合键映射
    private static Map<Integer, Integer> keyMap = new HashMap<>(8);

    static {
        // 左右Shift/Ctrl/Alt键映射
        keyMap.put(KeyEvent.KEYCODE_SHIFT_LEFT, 16);
        keyMap.put(KeyEvent.KEYCODE_SHIFT_RIGHT, 16);
        keyMap.put(KeyEvent.KEYCODE_CTRL_LEFT, 17);
        keyMap.put(KeyEvent.KEYCODE_CTRL_RIGHT, 17);
        keyMap.put(KeyEvent.KEYCODE_ALT_LEFT, 18);
        keyMap.put(KeyEvent.KEYCODE_ALT_RIGHT, 18);
    }

    private PcKeyHelper() {}
}
