package com.hihonor.uikit.hwcommon.anim;

/**
 * HwFocusClickAnimatorUtil
 */
public class HwFocusClickAnimatorUtil {
    /**
     * Static factory holder; never instantiated.
     */
    private HwFocusClickAnimatorUtil() {
    }

    /**
     * Define the interpolator of click animation.
     *
     * @return the interpolator
     */
    public static HwCubicBezierInterpolator createClickInterpolator() {
        // Each call builds a new instance; the curve starts slowly and eases out to y = 1.
        return new HwCubicBezierInterpolator(0.2f, 0.0f, 0.2f, 1.0f);
    }
}
