/*
 * Exposes the base button under the phone package, marked usable inside RemoteViews, passing
 * context and attributes straight up.
 */
package com.hihonor.uikit.phone.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

@RemoteViews.RemoteView
public class HwButton extends com.hihonor.uikit.hwbutton.widget.HwButton {
    public HwButton(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
