/*
 * Moves, scales and rotates a target view inside each page according to the page's offset from the
 * current page. Subclasses choose the target view, and the result is mirrored for right-to-left
 * layouts.
 */
package com.hihonor.uikit.hwviewpager.widget;

import android.view.View;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

/**
 * Default Z effect listener for page transform; subclasses supply the target view of each page.
 */
public abstract class DefaultZEffectListener implements HwViewPager.ZEffectListener {
    private HwViewPager viewPager;

    private float rotationFactor;

    private int centerPosition;

    private float baseOffset;

    @Override
    public void transformPage(View page, float zoomScale, float position, int positionOffsetPixels) {
        View targetView = getTargetView(page);
        if (targetView == null) {
            return;
        }
        int pageWidth = page.getWidth();
        int targetViewWidth = targetView.getWidth();
        if (pageWidth == 0 || targetViewWidth == 0) {
            HnLogger.error("DefaultZEffectListener", "Page's width or targetView's width can't be 0");
            return;
        }
        boolean isLeft = position < 0;
        // With center 100, page 400, target 300 and zoom 0.8: 100 - (400 - 240) / 2 = 20.
        float curOffset = centerPosition - (pageWidth - (targetViewWidth * zoomScale)) / 2f;
        // For position 0.5 and base offset 50: 0.5 * -1 * (50 - 20) = -15.
        float offsetX = position * -1 * (baseOffset - curOffset);
        offsetX = viewPager.isLayoutRtl() ? -offsetX : offsetX;
        // Adds the offset when it points the same way as position, and subtracts it otherwise.
        // Here 400 - 15 = 385.
        float stretch = pageWidth * 1f + (offsetX * position > 0 ? Math.abs(offsetX) : -Math.abs(offsetX));
        float targetR = rotationFactor * pageWidth;
        // The angle is atan(385 * 0.5 / (rotationFactor * 400)) in degrees. Pages on the left use
        // 360 minus this angle.
        float rotation = (float) Math.toDegrees(Math.atan(stretch * Math.abs(position) / targetR));
        rotation = isLeft ? 360f - rotation : rotation;
        rotation = viewPager.isLayoutRtl() ? -rotation : rotation;

        targetView.setTranslationX(offsetX);
        targetView.setScaleX(zoomScale);
        targetView.setScaleY(zoomScale);
        targetView.setRotationY(rotation);
    }

    /**
     * Get targetView of this page
     *
     * @param page View
     * @return targetView
     */
    public abstract View getTargetView(View page);
}
