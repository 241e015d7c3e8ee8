/*
 * Lays out a preference row of icon, title, subtitle and widget frame, sharing the space between
 * icon and widget between the two texts. addView records the four children by their platform ids.
 * onMeasure measures both texts unconstrained, runs the normal LinearLayout pass, then re-measures
 * them at split widths, going through measureOverflow to measureRow when their natural widths
 * together exceed the space.
 */
package com.hihonor.uikit.hwlistpattern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public class HwPreferenceLayout extends LinearLayout {
    private View titleView;
    private View subtitleView;
    private View iconView;
    private View widgetFrame;

    public HwPreferenceLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean hasMissingChild() {
        return titleView == null || subtitleView == null || iconView == null
            || widgetFrame == null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child == null) {
            return;
        }

        final int id = child.getId();
        if (id == android.R.id.text1) {
            titleView = findViewById(android.R.id.text1);
        } else if (id == android.R.id.text2) {
            subtitleView = findViewById(android.R.id.text2);
        } else if (id == android.R.id.icon) {
            iconView = findViewById(android.R.id.icon);
        } else if (id == android.R.id.widget_frame) {
            widgetFrame = findViewById(android.R.id.widget_frame);
        }
    }

    /**
     * The icon and widget frame are measured at exactly the height of the taller text view, and
     * the row then takes that height plus its vertical padding.
     */
    private void measureRow(int widthMeasureSpec, int titleWidth, int detailWidth) {
        int titleFrameWidthSpec = MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY);
        // Height spec 0 is UNSPECIFIED, letting each text take the height its forced width needs.
        titleView.measure(titleFrameWidthSpec, 0);
        int detailFrameWidthSpec = MeasureSpec.makeMeasureSpec(detailWidth, MeasureSpec.EXACTLY);
        subtitleView.measure(detailFrameWidthSpec, 0);
        View preferenceContainer = (titleView.getMeasuredHeight() > subtitleView.getMeasuredHeight()) ? titleView
            : subtitleView;
        int preMeasuredHeightSpec = MeasureSpec.makeMeasureSpec(
            preferenceContainer.getMeasuredHeight(), MeasureSpec.EXACTLY);
        // Width spec 0 leaves the icon and widget widths unconstrained.
        iconView.measure(0, preMeasuredHeightSpec);
        widgetFrame.measure(0, preMeasuredHeightSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
            preferenceContainer.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
    }

    private void measureOverflow(int titleWidth,  int maxInnerWidth, int preferenceTextWidth,
                                 int widthMeasureSpec) {
        // remainderMaxX is the space left after the title's maximum, one third of the center width
        // when called from onMeasure.
        int remainderMaxX = maxInnerWidth - preferenceTextWidth;

        // A title between a third and two thirds keeps its width and the subtitle takes the rest;
        // with center 780, a 400 title leaves 380.
        if (titleWidth > remainderMaxX && titleWidth <= preferenceTextWidth) {
            measureRow(widthMeasureSpec, titleWidth, maxInnerWidth - titleWidth);
        }

        // A title of at most a third is widened to 260 with the subtitle at 520; a title over two
        // thirds matches neither branch and keeps the split onMeasure already set.
        if (titleWidth <= remainderMaxX) {
            measureRow(widthMeasureSpec, remainderMaxX, preferenceTextWidth);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the default LinearLayout measurement until all four children have been added.
        if (hasMissingChild()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Width spec 0 is UNSPECIFIED, so these give each text its natural width.
        titleView.measure(0, heightMeasureSpec);
        subtitleView.measure(0, heightMeasureSpec);

        int internalTitleWidth = titleView.getMeasuredWidth();
        int internalSubtitleWidth = subtitleView.getMeasuredWidth();
        int mPreferenceWidth = MeasureSpec.getSize(
            widthMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams pref1 = titleView.getLayoutParams();
        ViewGroup.LayoutParams pref2 = subtitleView.getLayoutParams();

        if (pref1 instanceof LinearLayout.LayoutParams
            && pref2 instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams pref1Params = (LinearLayout.LayoutParams) pref1;
            // Each height spec follows the usual child rules for that text's height and margins
            // plus the row's vertical padding.
            int height1Spec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + pref1Params.topMargin
                    + pref1Params.bottomMargin, pref1Params.height);

            LinearLayout.LayoutParams pref2Params = (LinearLayout.LayoutParams) pref2;
            int height2Spec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + pref2Params.topMargin
                    + pref2Params.bottomMargin, pref2Params.height);

            int leftWidth = iconView.getMeasuredWidth();
            int rightWidth = widgetFrame.getMeasuredWidth();
            // centerWidth is what the texts share, and the title may take at most two thirds;
            // width 1000, no padding, icon 100 and widget 120 give 780 and 520.
            int centerWidth = mPreferenceWidth - getPaddingStart() - getPaddingEnd() - leftWidth
                - rightWidth;
            int titleMaxWidth = 2 * centerWidth / 3;

            if (titleView.getVisibility() == VISIBLE && subtitleView.getVisibility() == VISIBLE) {
                // A title wider than its cap is measured at 520 and the subtitle at 260; with
                // natural widths 600 and 400 the overflow path then keeps that split.
                if (internalTitleWidth > titleMaxWidth) {
                    titleView.measure(MeasureSpec.makeMeasureSpec(titleMaxWidth, MeasureSpec.EXACTLY),
                        height1Spec);
                    subtitleView.measure(MeasureSpec.makeMeasureSpec(centerWidth - titleMaxWidth,
                        MeasureSpec.EXACTLY), height2Spec);
                }
                if (internalTitleWidth + internalSubtitleWidth > centerWidth) {
                    measureOverflow(internalTitleWidth, centerWidth, titleMaxWidth, widthMeasureSpec);
                } else if (internalSubtitleWidth > centerWidth - titleMaxWidth) {
                    titleView.measure(MeasureSpec.makeMeasureSpec(centerWidth - internalSubtitleWidth,
                        MeasureSpec.EXACTLY), height1Spec);
                    subtitleView.measure(MeasureSpec.makeMeasureSpec(internalSubtitleWidth,
                        MeasureSpec.EXACTLY), height2Spec);
                }
            }
        }
    }
}
