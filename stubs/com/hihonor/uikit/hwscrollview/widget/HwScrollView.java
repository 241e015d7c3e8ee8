// Stand-in for the maker's UI-kit scroll view: a ScrollView that can refuse to scroll content that
// fits on one screen.
package com.hihonor.uikit.hwscrollview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HwScrollView extends ScrollView {
    private boolean supportOneScreenScroll = true;

    public HwScrollView(Context context) {
        super(context);
    }

    public HwScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSupportOneScreenScroll(boolean isSupport) {
        supportOneScreenScroll = isSupport;
    }

    private boolean fitsOnOneScreen() {
        return getChildCount() == 0 || getChildAt(0).getHeight() <= getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!supportOneScreenScroll && fitsOnOneScreen()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!supportOneScreenScroll && fitsOnOneScreen()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
