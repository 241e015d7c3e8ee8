/*
 * Stand-in for the device framework's popup window: a plain PopupWindow.
 */
package com.hihonor.android.widget;

import android.view.View;
import android.widget.PopupWindow;

public class HwPopupWindow extends PopupWindow {
    public HwPopupWindow() {
    }

    public HwPopupWindow(View contentView) {
        super(contentView);
    }
}
