// Stand-in for the maker's UI-kit view pager: a ViewGroup that shows one child page at a time,
// horizontally, with the fields and members its helpers in this package use.
package com.hihonor.uikit.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class HwViewPager extends ViewGroup {
    int scrollState;

    float positionStart = -1.0f;

    float positionCenter = -1.0f;

    float positionEnd = -1.0f;

    ScaleTransformListener scaleTransformListener;

    private int currentItem;

    private boolean scrollable = true;

    private int pageMargin;

    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentItem(int item) {
        if (getChildCount() == 0) {
            return;
        }
        currentItem = Math.max(0, Math.min(item, getChildCount() - 1));
        populate();
    }

    public void setScrollable(boolean isScrollable) {
        scrollable = isScrollable;
    }

    public boolean isLayoutRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    boolean isFloatEqual(float first, float second) {
        return Math.abs(first - second) < 1.0E-6f;
    }

    void showNextPage() {
        if (scrollable) {
            setCurrentItem(currentItem + 1);
        }
    }

    void showPreviousPage() {
        if (scrollable) {
            setCurrentItem(currentItem - 1);
        }
    }

    boolean isHorizontal() {
        return true;
    }

    int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    int getClientHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    public int getPageMargin() {
        return pageMargin;
    }

    void setScrollState(int state) {
        scrollState = state;
    }

    void populate() {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(getClientWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getClientHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = getClientWidth() + pageMargin;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i - currentItem) * pageWidth;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }

    interface ScaleTransformListener {
        void onTransform(View view, float scale, float ratio, int index);
    }

    public interface ZEffectListener {
        void transformPage(View page, float zoomScale, float position, int positionOffsetPixels);
    }

    public interface IndexedPageTransformer {
        void transformPage(View view, float offset, int index);
    }
}
