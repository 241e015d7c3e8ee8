/*
 * Mirrors the parent curve: x is solved at one minus the input, and one minus the sampled y is
 * returned, giving 1 - f(1 - input).
 */
package com.hihonor.uikit.hwcommon.anim;

/**
 * Reversed cubic Bezier interpolator.
 */
public class HwCubicBezierReverseInterpolator extends HwCubicBezierInterpolator {
    @Override
    public float getInterpolation(float budget) {
        long t = solveCurveX(1f - budget);
        return 1f - sampleCurveY(t * 0.00025f);
    }

    protected HwCubicBezierReverseInterpolator() {
        super(0f, 0f, 0f, 0f);
    }
}
