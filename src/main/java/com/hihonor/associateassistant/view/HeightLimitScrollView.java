package com.hihonor.associateassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.android.widget.ScrollView;

/**
 * Custom height limit scrollview
 *
 */
public class HeightLimitScrollView extends ScrollView {
    // Limit the minimum height
    private int minHeight;

    public HeightLimitScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View childView = getChildAt(0);
        if (childView != null) {
            // Obtain the actual height
            int childHeight = childView.getMeasuredHeight();
            // Determine whether the actual height of the content is lower than the required minimum
            // height, and set the height of the content Limited.
            if (childHeight < minHeight) {
                // This caps the measured height at minHeight with AT_MOST only when the child is
                // shorter than minHeight. Taller content keeps the incoming spec.
                heightMeasureSpec = MeasureSpec
                        .makeMeasureSpec(minHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
