/*
 * Keeps an expanded flag for a list pattern and, when it flips, pushes the matching minimum
 * height, pattern layout and vertical spacing to a layout-params manager and a move callback.
 * refreshState and onLayoutChanged return early until the Builder has set the manager and attach
 * has set the callback. onLayoutChanged records text overflow in lastPassState, which the next
 * refreshState reads when choosing the state.
 */
package com.hihonor.uikit.hwlistpattern.widget;

import androidx.annotation.Nullable;

import com.hihonor.uikit.hwlistpattern.R;

public class HnProcessHelper {
    private boolean lastPassState = false;

    private boolean expanded = false;

    private HnConstraintLayoutParamsManager layoutParamsManager;
    private HnOnMoveCallback moveCallback;

    /**
     * A small screen takes precedence, so the 8 resource wins even when the variant for the
     * current state is 2.
     */
    private int resolveItemMarginRes() {
        if (moveCallback.isSmallScreen()) {
            return R.dimen.hwlistpattern_item_margin_8;
        }
        if (layoutParamsManager.getLayoutVariant(expanded) == 2) {
            return R.dimen.hwlistpattern_item_margin_11;
        }
        return R.dimen.hwlistpattern_item_margin_12;
    }

    private void updateMargin() {
        if (layoutParamsManager.isNotTypeEight()) {
            moveCallback.setVerticalPadding(resolveItemMarginRes());
        } else {
            layoutParamsManager.applyVerticalMargins(expanded, resolveItemMarginRes());
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void refreshState() {
        if (moveCallback == null || layoutParamsManager == null) {
            return;
        }

        boolean overflow = moveCallback.isNarrowWidth();

        // Expanding needs a narrow width plus either type seven or an overflow seen on the last
        // layout pass; any wider width collapses.
        boolean targetState = overflow && (layoutParamsManager.isTypeSeven() || lastPassState);

        // Height, layout and margins are reapplied only when the state actually flips, while the
        // start margin below is updated on every call.
        if (targetState != expanded) {
            expanded = !expanded;
            moveCallback.setPatternMinHeight(layoutParamsManager.getLayoutVariant(expanded));
            layoutParamsManager.applyPatternLayout(expanded);
            updateMargin();
        }

        moveCallback.updateStartMargin(expanded);
    }

    public void onLayoutChanged() {
        if (moveCallback == null || layoutParamsManager == null) {
            return;
        }

        boolean overflow = moveCallback.hasTextOverflow();

        // Margins are recomputed when the height threshold is crossed or the overflow result
        // differs from the stored one, and lastPassState changes only inside this branch.
        boolean shouldAdjustMargin = moveCallback.hasCrossedHeightThreshold() || lastPassState != overflow;

        if (shouldAdjustMargin) {
            lastPassState = overflow;
            updateMargin();
        }
    }

    public void attach(@Nullable HnOnMoveCallback callback, @Nullable HnConstraintHelper layoutHelper) {
        this.moveCallback = callback;
        if (layoutParamsManager != null) {
            layoutParamsManager.setHelper(layoutHelper);
        }
    }

    public boolean applyState(boolean hide) {
        if (layoutParamsManager != null) {
            return layoutParamsManager.updateHideLeftIcon(hide);
        }
        return false;
    }

    public static class Builder {
        private final HnProcessHelper processHelper;

        public Builder() {
            processHelper = new HnProcessHelper();
        }

        public Builder setLayoutParamsManager(HnConstraintLayoutParamsManager paramsManager) {
            processHelper.layoutParamsManager = paramsManager;
            return this;
        }

        public HnProcessHelper build() {
            return processHelper;
        }
    }
}
