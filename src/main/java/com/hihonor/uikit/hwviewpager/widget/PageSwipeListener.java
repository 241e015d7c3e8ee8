/*
 * Turns a page-change step from HwGenericEventDetector into a single page turn on the pager.
 * Positive steps go forward and negative steps go back; the size of the step is ignored.
 */
package com.hihonor.uikit.hwviewpager.widget;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector;

class PageSwipeListener implements HwGenericEventDetector.OnChangePageListener {
    HwViewPager viewPager;

    @Override
    public boolean onPageChange(float pageStep, @NonNull MotionEvent event) {
        if (viewPager.isFloatEqual(pageStep, 0.0f)) {
            return false;
        }

        // Only turn the page while the pager is idle.
        if (viewPager.scrollState == 0) {
            int direction = (pageStep > 0) ? 1 : -1;
            if (direction == 1) {
                viewPager.showNextPage();
            } else {
                viewPager.showPreviousPage();
            }
            // Returns true only when a page was turned. A zero step, or a pager that is not idle,
            // reports false.
            return true;
        }
        return false;
    }
}
