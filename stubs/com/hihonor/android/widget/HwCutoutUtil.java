/*
 * Stand-in for the device framework's cutout helper: the rotation of the default display.
 */
package com.hihonor.android.widget;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

public final class HwCutoutUtil {
    private HwCutoutUtil() {
    }

    public static int getDisplayRotate(Context context) {
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        return displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRotation();
    }
}
