/*
 * A subclass of the same-named capsule whose protected constructor passes null for both superclass
 * arguments.
 */
package com.hihonor.uikit.phone.hnfloatingcapsule.widget;

/**
 * HnFloatingCapsule，浮动胶囊
 */
public class HnFloatingCapsule extends com.hihonor.uikit.hnfloatingcapsule.widget.HnFloatingCapsule {
    /**
     * HnFloatingCapsule
     */
    protected HnFloatingCapsule() {
        super(null, null);
    }
}
