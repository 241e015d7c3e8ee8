/*
 * Lays out a preference row of icon, title, detail and widget frames, splitting the width between
 * title and detail when their natural widths do not fit. addView keeps the four frames by id,
 * along with the text and image views inside them. onMeasure measures the text frames
 * unconstrained, runs the normal LinearLayout pass, then re-measures them at chosen widths through
 * reMeasureFrameWidth, which also fixes the row height.
 */
package com.hihonor.uikit.hwlistpattern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwlistpattern.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class HwAutoPreferenceLayout extends LinearLayout {
    private HwTextView titleText;
    private HwTextView subtitleText;
    private View titleFrame;
    private View detailFrame;
    private HwImageView iconImage;
    private View iconFrame;
    private HwImageView widgetImage;
    private View widgetFrame;

    public HwAutoPreferenceLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void reMeasureFrameWidth(int widthMeasureSpec, int titleWidth, int wordWidth) {
        int titleFrameWidthSpec = MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY);
        // A height spec of 0 is UNSPECIFIED, so each frame takes the height its content needs at
        // the forced width.
        titleFrame.measure(titleFrameWidthSpec, 0);

        int detailFrameWidthSpec = MeasureSpec.makeMeasureSpec(wordWidth, MeasureSpec.EXACTLY);
        detailFrame.measure(detailFrameWidthSpec, 0);

        boolean isShowingIcon = iconImage.getVisibility() == VISIBLE;

        int iconHeight = iconImage.getMeasuredHeight();
        View textBody = (titleFrame.getMeasuredHeight() > detailFrame.getMeasuredHeight()) ? titleFrame
            : detailFrame;
        // Content height is the taller text frame, or the icon's height when the icon is visible
        // and taller still.
        int height = (!isShowingIcon || iconHeight <= textBody.getMeasuredHeight()) ? textBody
            .getMeasuredHeight() : iconHeight;

        int innerHeight = getPaddingBottom() + getPaddingTop();
        height += innerHeight;
        // Padding is added before the comparison, so the suggested minimum bounds the whole row,
        // not just its content.
        if (height <= getSuggestedMinimumHeight()) {
            height = getSuggestedMinimumHeight();
        }

        int widgetFrameWidthSpec = MeasureSpec.makeMeasureSpec(widgetFrame.getMeasuredWidth(),
            MeasureSpec.EXACTLY);
        // The widget frame keeps its width from the earlier pass and is stretched to exactly the
        // content height.
        int widgetFrameHeightSpec = MeasureSpec.makeMeasureSpec(height - innerHeight,
            MeasureSpec.EXACTLY);
        widgetFrame.measure(widgetFrameWidthSpec, widgetFrameHeightSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    private boolean hasMissingChild() {
        return titleFrame == null || detailFrame == null || iconFrame == null
            || widgetFrame == null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == null) {
            HnLogger.error("HwAutoPreferenceLayout", "Cannot add a null child view to a ViewGroup");
            return;
        }
        super.addView(child, index, params);

        final int id = child.getId();
        if (id == R.id.hwlistpattern_icon_frame) {
            iconFrame = findViewById(id);
        } else if (id == R.id.hwlistpattern_title_frame) {
            titleFrame = findViewById(id);
        } else if (id == R.id.hwlistpattern_detail) {
            detailFrame = findViewById(id);
        } else if (id == android.R.id.widget_frame) {
            widgetFrame = findViewById(android.R.id.widget_frame);
        } else {
            // Any other id leaves every field unchanged; a recognized frame falls through and
            // re-reads the inner views from every frame stored so far.
            return;
        }

        if (titleFrame instanceof LinearLayout) {
            final LinearLayout ll = (LinearLayout) titleFrame;
            // Title and subtitle are taken by position, as children 1 and 2 of the title frame.
            titleText = (HwTextView) ll.getChildAt(1);
            subtitleText = (HwTextView) ll.getChildAt(2);
        }

        if (iconFrame instanceof FrameLayout) {
            final FrameLayout fl = (FrameLayout) iconFrame;
            iconImage = (HwImageView) fl.getChildAt(0);
        }

        if (widgetFrame instanceof LinearLayout) {
            final LinearLayout ll = (LinearLayout) widgetFrame;
            widgetImage = (HwImageView) ll.getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the default LinearLayout measurement while any frame is missing.
        if (hasMissingChild()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Views with content are made visible; views without content keep whatever visibility they
        // already had.
        if (titleText != null && titleText.getText().length() != 0) {
            titleText.setVisibility(VISIBLE);
        }
        if (subtitleText != null && subtitleText.getText().length() != 0) {
            subtitleText.setVisibility(VISIBLE);
        }
        if (iconImage != null && iconImage.getDrawable() != null) {
            iconImage.setVisibility(VISIBLE);
        }
        if (widgetImage != null && widgetImage.getDrawable() != null) {
            widgetImage.setVisibility(VISIBLE);
        }

        int size = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width gives each text frame its natural width, which the split below
        // compares against the available space.
        int titleFrameWidthSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.UNSPECIFIED);
        titleFrame.measure(titleFrameWidthSpec, heightMeasureSpec);
        // forceLayout makes the detail frame measure again even if the spec matches its cached
        // one.
        detailFrame.forceLayout();
        detailFrame.measure(titleFrameWidthSpec, heightMeasureSpec);
        int mTitleFrameWidth = titleFrame.getMeasuredWidth();
        int mDetailFrameWidth = detailFrame.getMeasuredWidth();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The icon frame counts only when it is not GONE, while the widget frame's width is used
        // whatever its visibility.
        int iconFrameWidth = iconFrame.getVisibility() != GONE ? iconFrame.getMeasuredWidth() : 0;
        int widgetFrameWidth = widgetFrame.getMeasuredWidth();

        // sizeX is the width left for both texts; remainderMaxX is the detail's share of the last
        // third and remainderMinX the title's share of the first two thirds. Width 1080, paddings
        // 48, icon GONE, widget 0 and spacing 24 give 960, 312 and 648.
        int sizeX = size - (getPaddingStart() + getPaddingEnd()) - iconFrameWidth - widgetFrameWidth
            - getContext().getResources().getDimensionPixelSize(
            R.dimen.magic_dimens_element_horizontal_large);
        int remainderMaxX = (size / 3) - getPaddingEnd() - widgetFrameWidth;
        int remainderMinX = size * 2 / 3 - getPaddingStart() - iconFrameWidth
            - getContext().getResources().getDimensionPixelSize(
            R.dimen.magic_dimens_element_horizontal_large);

        // If either frame is not visible, the row keeps the size from the LinearLayout pass.
        if (titleFrame.getVisibility() == VISIBLE && detailFrame.getVisibility() == VISIBLE) {
            if (mTitleFrameWidth + mDetailFrameWidth > sizeX) {
                // In that example, natural widths 800 and 400 exceed 960 and both reach their
                // thresholds, so title gets 648 and detail 312; a short title keeps its width and
                // detail takes the rest.
                if (mTitleFrameWidth >= remainderMinX && mDetailFrameWidth >= remainderMaxX) {
                    reMeasureFrameWidth(widthMeasureSpec, remainderMinX, (sizeX - remainderMinX));
                } else if (mTitleFrameWidth >= remainderMinX) {
                    reMeasureFrameWidth(widthMeasureSpec, (sizeX - remainderMaxX), remainderMaxX);
                } else {
                    reMeasureFrameWidth(widthMeasureSpec, mTitleFrameWidth, (sizeX - mTitleFrameWidth));
                }
            } else {
                // When both fit, detail takes all the remaining space and may end up wider than
                // its content.
                reMeasureFrameWidth(widthMeasureSpec, mTitleFrameWidth, (sizeX - mTitleFrameWidth));
            }
        }
    }
}
