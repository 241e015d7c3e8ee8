/*
 * Computes scaling values for HwViewPager pages and passes them to the pager's
 * scaleTransformListener. The page offset is compared with start, center and end bounds cached on
 * the pager. This gives a value interpolated from startOffset and a ratio that runs from -1 at the
 * start, through 0 at the center, to 1 at the end.
 */
package com.hihonor.uikit.hwviewpager.widget;

import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

class ScalingPageTransformer implements HwViewPager.IndexedPageTransformer {
    float endOffset;
    int pageIndex;
    HwViewPager viewPager;
    float startOffset;

    @Override
    public void transformPage(@NonNull View view, float offset, int index) {
        float ratio = -1.0f;
        // The boundary positions are computed lazily on first use.
        if (viewPager.positionEnd == -1.0f) {
            float size2 = viewPager.isHorizontal() ? viewPager.getClientWidth() : viewPager.getClientHeight();
            if (viewPager.isHorizontal() && viewPager.isLayoutRtl()) {
                viewPager.positionStart = -(pageIndex + viewPager.getPageMargin()) / size2 - 1.0f;
                viewPager.positionCenter = -pageIndex / size2;
                viewPager.positionEnd = (viewPager.getPageMargin() - pageIndex) / size2 + 1.0f;
            } else {
                // The bounds are in page-size units and stay cached on the pager until positionEnd
                // is set back to -1. The RTL branch above mirrors them around zero.
                viewPager.positionStart = (pageIndex - viewPager.getPageMargin()) / size2 - 1.0f;
                viewPager.positionCenter = pageIndex / size2;
                viewPager.positionEnd = (pageIndex + viewPager.getPageMargin()) / size2 + 1.0f;
            }
            HnLogger.info("HwViewPager", "Position start:" + viewPager.positionStart + " center:"
                    + viewPager.positionCenter + " end:" + viewPager.positionEnd);
        }
        float finalValue = startOffset;
        float range = endOffset - startOffset;
        // With pageIndex 0 and margin 0, the bounds are -1, 0 and 1. An offset of -0.5 gives ratio
        // -0.5 and a value of startOffset plus half the range. An offset of 0.5 gives ratio 0.5
        // and the same value.
        if (offset >= viewPager.positionStart && offset <= viewPager.positionCenter) {
            finalValue += (offset - viewPager.positionStart) * range;
            ratio = (offset - viewPager.positionCenter) / (viewPager.positionCenter - viewPager.positionStart);
        } else if (offset > viewPager.positionCenter && offset <= viewPager.positionEnd) {
            finalValue += (viewPager.positionEnd - offset) * range;
            ratio = (offset - viewPager.positionCenter) / (viewPager.positionEnd - viewPager.positionCenter);
        } else if (!(offset < viewPager.positionStart)) {
            ratio = 1.0f;
        }
        if (viewPager.scaleTransformListener != null) {
            viewPager.scaleTransformListener.onTransform(view, finalValue, ratio, index);
        }
    }
}
