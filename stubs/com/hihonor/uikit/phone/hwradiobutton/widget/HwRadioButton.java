// Stand-in for the maker's UI-kit phone radio button: the tree's kit radio button with the
// constructor that layouts use.
package com.hihonor.uikit.phone.hwradiobutton.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwRadioButton extends com.hihonor.uikit.hwradiobutton.widget.HwRadioButton {
    public HwRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
