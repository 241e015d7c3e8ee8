/*
 * Stand-in for the device framework's toast extensions: the window parameters of a toast.
 */
package com.hihonor.android.widget;

import android.view.WindowManager;
import android.widget.Toast;

public final class ToastEx {
    private ToastEx() {
    }

    public static WindowManager.LayoutParams getWindowParams(Toast toast) {
        return toast.getWindowParams();
    }
}
