package com.hihonor.uikit.phone.hnfloatingcapsule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 胶囊点击态蒙层布局
 */
public class CapsulePressLayerLayout extends LinearLayout {
    /**
     * CapsulePressLayerLayout
     *
     * @param context context
     * @param attrs attrs
     */
    public CapsulePressLayerLayout(Context context, @Nullable AttributeSet attrs) {
        // Delegates with a zero default style attribute, so only XML attributes and theme defaults
        // apply.
        this(context, attrs, 0);
    }

    /**
     * CapsulePressLayerLayout
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleRes defStyleRes
     */
    public CapsulePressLayerLayout(Context context, @Nullable AttributeSet attrs, int defStyleRes) {
        // The third argument is passed to LinearLayout as a default style attribute.
        super(context, attrs, defStyleRes);
    }
}
