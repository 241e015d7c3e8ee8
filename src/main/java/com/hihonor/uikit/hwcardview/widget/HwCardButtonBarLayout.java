/*
 * Lays out a horizontal row of buttons and, on each measure pass, picks a width mode by comparing
 * every visible child's natural width with an equal share of the content width. onMeasure measures
 * each child up to the full bar width and counts the children wider than that share. Then it
 * either gives all children weight 1, gives all of them wrap-content width, or calls
 * distributeWidths so narrow buttons keep their width and wide ones split what is left. The last
 * mode sets stacked, which makes onLayout place children itself when the layout direction is
 * right-to-left.
 */
package com.hihonor.uikit.hwcardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * HwCardButtonBarLayout is used to create a horizontal button bar in magic card,
 * which measures the width of the buttons and adjusts their widths.
 *
 * <p>When no button is wider than the average width, buttons keep their own width.<br>
 * When every button is wider than the average width, all buttons get weight 1 and share the width equally.<br>
 * Otherwise the buttons no wider than the average width keep their width,
 * and the remaining width is split equally among the wider buttons.
 * All measured buttons then share the height of the tallest one.
 */
public class HwCardButtonBarLayout extends LinearLayout {

    /**
     * Set when onMeasure takes the mixed-width path; onLayout then places children by hand in RTL.
     */
    private boolean stacked;
    /**
     * Tallest child height from the mixed-width pass, seeded from the current measured height; it
     * becomes the bar's content height.
     */
    private int maxChildHeight;


    /**
     * member class for recording childview width.
     *
     */
    private class ChildInfo {

        /**
         * Index into getChildAt; the paired width starts as the natural width and distributeWidths
         * overwrites it with the width the child is given.
         */
        int childIndex;

        int measuredWidth;

        ChildInfo(int index, int width) {
            childIndex = index;
            measuredWidth = width;
        }
    }

    public HwCardButtonBarLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        // Orientation is forced to horizontal after the attributes are read, because the width
        // logic assumes a single row.
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Places visible children from the right edge leftwards: each child's right edge is the
     * running position minus its start margin, and the position then moves left by the child width
     * plus end margin. E.g. width 600, start padding 16, margins 8 and a child 200 wide: it spans
     * 376 to 576 and the next running position is 368.
     */
    private void layoutRtlChildren(int l, int t, int r, int b) {

        int count = getChildCount();
        int nextRight = r - l - getPaddingStart();
        int childTop = getPaddingTop();
        for (int i = 0; i < count; i++) {
            final View childView = getChildAt(i);
            if (childView == null || childView.getVisibility() == GONE) {
                continue;
            }
            final ViewGroup.LayoutParams param = childView.getLayoutParams();
            if (param instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)param;
                nextRight = nextRight - lp.getMarginStart();
                final int childWidth = childView.getMeasuredWidth();
                final int childRight = nextRight;
                final int childHeight = childView.getMeasuredHeight();
                // Centre-vertical children are centred between the top and bottom paddings; other
                // children reuse the previous top, which starts at the top padding.
                childTop = (lp.gravity == Gravity.CENTER_VERTICAL)
                    ? getPaddingTop() + ((b - t) - childHeight - getPaddingTop() - getPaddingBottom()) / 2
                    : childTop;
                childView.layout(
                    childRight - childWidth, childTop, childRight, childTop + childHeight);
                nextRight = childRight - (childWidth + lp.getMarginEnd());
            }
        }
    }

    /**
     * Switches visible children between equal shares (width 0, weight 1) and natural width (wrap
     * content, weight 0); the change takes effect in the super.onMeasure call that follows.
     */
    private void setChildrenWeighted(int count, boolean weighted) {

        for (int i = 0; i < count; i++) {
            final View childView = getChildAt(i);
            if (childView == null || childView.getVisibility() == GONE) {
                continue;
            }

            LinearLayout.LayoutParams lp = null;
            if (childView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                lp = (LinearLayout.LayoutParams)childView.getLayoutParams();
            }

            if (lp == null) {
                lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                );
            }

            if (weighted) {
                lp.width = 0;
                lp.weight = 1;
            } else {
                lp.width = LayoutParams.WRAP_CONTENT;
                lp.weight = 0;
            }
        }
    }

    /**
     * Ascending order by width, so narrow children are handled first and their widths are taken
     * off the remainder before any wide child takes its share.
     */
    private Comparator<ChildInfo> widthComparator = new Comparator<ChildInfo>() {

        @Override
        public int compare(ChildInfo a, ChildInfo b) {
            return a.measuredWidth - b.measuredWidth;
        }
    };

    /**
     * Walks children from narrowest to widest: a child no wider than the average keeps its width,
     * and that width plus its horizontal margins comes off the remaining width; each wider child
     * gets an equal share of what remains, minus its own margins. E.g. content 600, average 200,
     * widths 100, 250 and 300 with no margins: remaining becomes 500 and both wide children get
     * 250. Each child is then re-measured with its width as an AT_MOST limit.
     */
    private void distributeWidths(List<ChildInfo> childInfos, int visibleCount, int averageWidth) {

        int remainingWidth;
        int minorWidthCount = 0;
        int restCount;
        Collections.sort(childInfos, widthComparator);
        remainingWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        View childView;
        int marginWidthUsed;
        LinearLayout.LayoutParams lp;
        for (ChildInfo childInfo : childInfos) {
            childView = getChildAt(childInfo.childIndex);
            if (childView == null) {
                continue;
            }

            marginWidthUsed = 0;
            lp = null;
            if (childView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                lp = (LinearLayout.LayoutParams)childView.getLayoutParams();
            }
            if (lp != null) {
                marginWidthUsed = lp.leftMargin + lp.rightMargin;
            }
            if (childInfo.measuredWidth <= averageWidth) {
                minorWidthCount++;
                remainingWidth -= childInfo.measuredWidth + marginWidthUsed;
            } else {
                // The wider children share what the narrower ones left over.
                restCount = visibleCount - minorWidthCount;
                childInfo.measuredWidth = restCount == 0
                    ? remainingWidth - marginWidthUsed : remainingWidth / restCount - marginWidthUsed;
            }
        }
        // Children may take any height; the loop keeps the tallest in maxChildHeight so the bar
        // can size to it.
        int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.UNSPECIFIED);
        int childMeasureSpec;
        for (ChildInfo childInfo : childInfos) {
            childMeasureSpec = MeasureSpec.makeMeasureSpec(childInfo.measuredWidth, MeasureSpec.AT_MOST);
            childView = getChildAt(childInfo.childIndex);
            if (childView == null) {
                continue;
            }
            childView.measure(childMeasureSpec, heightMeasureSpec);
            final int childHeight = childView.getMeasuredHeight();
            maxChildHeight = maxChildHeight > childHeight ? maxChildHeight : childHeight;
        }
    }

    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (stacked && isRtl()) {
            layoutRtlChildren(l, t, r, b);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A provisional size is set first so getMeasuredWidth() returns the full width for the
        // share computed below.
        setMeasuredDimension(totalWidth, getSuggestedMinimumHeight());
        int visibleCount = 0;
        int count = getChildCount();
        View childView;
        for (int i = 0; i < count; i++) {
            childView = getChildAt(i);
            if (childView == null) {
                continue;
            }
            if (childView.getVisibility() != GONE) {
                visibleCount++;
            }
        }

        // Equal share of the content width, e.g. 600 with 3 visible children gives 200; with no
        // visible children the whole content width is used and no division happens.
        int averageWidth = visibleCount == 0
            ? getMeasuredWidth() - getPaddingStart() - getPaddingEnd()
            : (getMeasuredWidth() - getPaddingStart() - getPaddingEnd()) / visibleCount;
        List<ChildInfo> childInfos = new ArrayList<ChildInfo>(count);
        int childMeasureSpec;
        int minorWidthCount = 0;
        int childWidth;
        // One AT_MOST spec at the full bar width reads each child's natural width.
        childMeasureSpec = MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.AT_MOST);
        for (int i = 0; i < count; i++) {
            childView = getChildAt(i);
            if (childView == null) {
                continue;
            }
            if (childView.getVisibility() != GONE) {
                childView.measure(childMeasureSpec, heightMeasureSpec);
                childWidth = childView.getMeasuredWidth();
                childInfos.add(new ChildInfo(i, childWidth));
                // minorWidthCount counts the children wider than the share.
                if (childWidth > averageWidth) {
                    minorWidthCount++;
                }
            }
        }

        // All children wider than the share get equal weights and none wider keep natural widths;
        // otherwise the mixed path measures children itself and sizes the bar to the tallest child
        // plus vertical padding, resolved against the height spec.
        if (minorWidthCount >= visibleCount) {
            setChildrenWeighted(count, true);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (minorWidthCount == 0) {
            setChildrenWeighted(count, false);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            stacked = true;
            maxChildHeight = getMeasuredHeight();
            distributeWidths(childInfos, visibleCount, averageWidth);
            setMeasuredDimension(totalWidth, resolveSize(
                maxChildHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }
    }
}
