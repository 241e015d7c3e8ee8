// Stand-in for the maker's dynamic-animation spring interpolator: a damped spring of unit mass
// that moves from 0 to the end position. The animation fraction maps onto the spring's settle
// time, which b() gives in milliseconds.
package com.hihonor.dynamicanimation.interpolator;

import android.view.animation.Interpolator;

public class SpringInterpolator implements Interpolator {
    private static final float DEFAULT_VALUE_THRESHOLD = 0.001f;

    private static final float MAX_DURATION_MS = 10000f;

    private final double omega;

    private final double zeta;

    private final double startDisplacement;

    private final double startVelocity;

    private final float endPosition;

    private final float durationMs;

    public SpringInterpolator(float stiffness, float damping) {
        this(stiffness, damping, 0f, 1f, DEFAULT_VALUE_THRESHOLD);
    }

    public SpringInterpolator(float stiffness, float damping, float startVelocity, float endPosition,
            float valueThreshold) {
        this.omega = Math.sqrt(Math.max(stiffness, 0.0001f));
        this.zeta = damping / (2.0 * omega);
        this.endPosition = endPosition;
        this.startDisplacement = -endPosition;
        this.startVelocity = startVelocity;
        this.durationMs = computeDuration(Math.abs(valueThreshold * (endPosition == 0 ? 1f : endPosition)));
    }

    /**
     * Displacement from the end position at time t in seconds.
     */
    private double displacement(double t) {
        double x0 = startDisplacement;
        double v0 = startVelocity;
        if (zeta < 1.0) {
            double omegaD = omega * Math.sqrt(1.0 - zeta * zeta);
            return Math.exp(-zeta * omega * t)
                    * (x0 * Math.cos(omegaD * t) + (v0 + zeta * omega * x0) / omegaD * Math.sin(omegaD * t));
        } else if (zeta == 1.0) {
            return Math.exp(-omega * t) * (x0 + (v0 + omega * x0) * t);
        } else {
            double root = Math.sqrt(zeta * zeta - 1.0);
            double r1 = -omega * (zeta - root);
            double r2 = -omega * (zeta + root);
            double c2 = (v0 - r1 * x0) / (r2 - r1);
            double c1 = x0 - c2;
            return c1 * Math.exp(r1 * t) + c2 * Math.exp(r2 * t);
        }
    }

    private float computeDuration(float threshold) {
        float lastOutside = 0f;
        for (float ms = 0f; ms <= MAX_DURATION_MS; ms += 1f) {
            if (Math.abs(displacement(ms / 1000.0)) >= threshold) {
                lastOutside = ms;
            }
        }
        return lastOutside + 1f;
    }

    /**
     * Settle time of the spring in milliseconds.
     */
    public float b() {
        return durationMs;
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f) {
            return 1f;
        }
        double t = input * durationMs / 1000.0;
        double position = endPosition + displacement(t);
        return (float) (endPosition == 0 ? position : position / endPosition);
    }
}
