/*
 * Stand-in for the device framework's check box: a plain CheckBox.
 */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class IgnoreCheckBox extends android.widget.CheckBox {
    public IgnoreCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
