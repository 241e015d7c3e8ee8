package com.hihonor.uikit.hwclickanimation.anim;

/**
 * click animation utility class
 */
public class HwClickAnimationUtils {
    /**
     * Private so the utility class cannot be instantiated.
     */
    private HwClickAnimationUtils() {
    }
}
