/*
 * Maps an input between 0 and 1 onto a straight-line blend of the two keyframes around it. Inputs
 * at or beyond either end are clamped to 0 or 1.
 */
package com.hihonor.uikit.hwcommon.anim;

import android.view.animation.Interpolator;

/**
 * PiecewiseLinearInterpolator.
 */
abstract class PiecewiseLinearInterpolator implements Interpolator {
    /**
     * Values at evenly spaced points in [0, 1], interpolated linearly between neighbours.
     */
    private final float[] keyframes;
    private final float step;

    /**
     * Step is the spacing between keyframes. For example, five keyframes give 0.25, and a single
     * keyframe gives 0.
     */
    PiecewiseLinearInterpolator(float[] keyframes) {
        this.keyframes = keyframes;
        if (keyframes.length != 1) {
            this.step = 1.0f / (keyframes.length - 1);
        } else {
            this.step = 0;
        }
    }

    @Override
    public float getInterpolation(float input) {
        if (Float.compare(input, 1.0f) >= 0) {
            return 1.0f;
        }

        if (Float.compare(input, 0.0f) <= 0) {
            return 0.0f;
        }

        // With five keyframes and input 0.6, index is (int) 2.4, which is 2. The weight is (0.6 -
        // 0.5) / 0.25 = 0.4, so the result is k[2] + 0.4 * (k[3] - k[2]).
        int index = (int) ((keyframes.length - 1) * input);
        // Capping at length minus 2 keeps index + 1 inside the array.
        index = index >= (keyframes.length - 2) ? (keyframes.length - 2) : index;
        float weight = (Float.compare(step, 0.0f) == 0 ? 0.0f : (input - (index * step)) / step);
        float begin = keyframes[index];
        float end = keyframes[index + 1];
        return begin + (weight * (end - begin));
    }
}
