package com.hihonor.uikit.hwcommon.anim;

import android.view.animation.Interpolator;

/**
 * HwCubicBezierInterpolator.
 */
public class HwCubicBezierInterpolator implements Interpolator {
    /**
     * Control points of the cubic Bezier curve:
     * x(t)=3t(1-t)^{2}P_{1x}+3t^{2}(1-t)P_{2x}+t^{3}
     */
    float controlPoint1x;
    float controlPoint1y;
    float controlPoint2x;
    float controlPoint2y;

    public HwCubicBezierInterpolator(float controlPoint1X, float controlPoint1Y,
                                     float controlPoint2X, float controlPoint2Y) {
        super();
        this.controlPoint1x = controlPoint1X;
        this.controlPoint1y = controlPoint1Y;
        this.controlPoint2x = controlPoint2X;
        this.controlPoint2y = controlPoint2Y;
    }

    /**
     * Samples the x coordinate of the curve at the given parameter.
     *
     * @param budget curve parameter
     * @return x coordinate
     */
    private float sampleCurveX(float budget) {
        float tempValue = 1.0f - budget;
        return 3 * tempValue * tempValue * budget * controlPoint1x
                + 3 * tempValue * budget * budget * controlPoint2x
                + budget * budget * budget;
    }

    /**
     * Binary search over 4001 steps of 0.00025 for the first step whose x is not below val;
     * assumes x(t) rises with t, which holds when both x control points lie in [0, 1].
     */
    long solveCurveX(float val) {
        long lower = 0;
        long upper = 4000; // 1/0.00025
        while (lower <= upper) {
            final long mid = (lower + upper) >>> 1;
            float midVal = sampleCurveX(mid * 0.00025f);
            if (midVal < val) {
                lower = mid + 1;
            } else if (midVal > val) {
                upper = mid - 1;
            } else {
                // An exact float match is rare; most calls end the loop and return lower instead.
                return mid;
            }
        }
        // Can be 4001 when val exceeds x(1) = 1, so the parameter passed on may reach 1.00025.
        return lower;
    }

    /**
     * Samples the y coordinate of the curve at the given parameter.
     *
     * @param budget curve parameter
     * @return y coordinate
     */
    protected float sampleCurveY(float budget) {
        float tempValue = 1.0f - budget;
        return 3 * tempValue * tempValue * budget * controlPoint1y
                + 3 * tempValue * budget * budget * controlPoint2y
                + budget * budget * budget;
    }

    @Override
    public float getInterpolation(float budget) {
        // Inverts x first, then reads y at the same parameter; e.g. budget 0.5 gives step t, and y
        // is sampled at t * 0.00025.
        long t = solveCurveX(budget);
        return sampleCurveY(t * 0.00025f);
    }

    /**
     * Gets the string which describes the current object.
     *
     * @return The string which describes the current object.
     */
    @Override
    public String toString() {
        StringBuffer dumpString = new StringBuffer("HwCubicBezierInterpolator")
                .append("  mControlPoint1x = ")
                .append(controlPoint1x)
                .append(", mControlPoint1y = ")
                .append(controlPoint1y)
                .append(", mControlPoint2x = ")
                .append(controlPoint2x)
                .append(", mControlPoint2y = ")
                .append(controlPoint2y);
        return dumpString.toString();
    }
}
