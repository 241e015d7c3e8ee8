/*
 * Holds no members, and its private constructor blocks creating instances.
 */
package com.hihonor.uikit.hwcommon.anim;

/**
 * HwFocusAnimatorUtil
 */
public class HwFocusAnimatorUtil {
    private HwFocusAnimatorUtil() {
    }
}
