package com.hihonor.uikit.phone.hnfloatingcapsule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 胶囊背景布局。使用方法与LinearLayout一致，逻辑与LinearLayout一致，用于开发者替换成自己的标签实现自定义。
 */
public class CapsuleBackgroundLayout extends LinearLayout {
    /**
     * CapsuleBackgroundLayout
     *
     * @param context context
     * @param attrs attrs
     */
    public CapsuleBackgroundLayout(Context context, @Nullable AttributeSet attrs) {
        // Delegates with a zero default style attribute, so only the XML attributes and theme
        // defaults apply.
        this(context, attrs, 0);
    }

    /**
     * CapsuleBackgroundLayout
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleRes defStyleRes
     */
    public CapsuleBackgroundLayout(Context context, @Nullable AttributeSet attrs, int defStyleRes) {
        // The third argument is passed to LinearLayout as a default style attribute, despite its
        // name.
        super(context, attrs, defStyleRes);
    }
}
