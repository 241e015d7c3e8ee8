/*
 * Phone-package card view forwarding context and XML attributes unchanged to the base card view.
 */
package com.hihonor.uikit.phone.hwcardview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

public class HwCardView extends com.hihonor.uikit.hwcardview.widget.HwCardView {
    public HwCardView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
