/*
 * Stand-in for the device framework's window parameter extensions. The window parameters of this
 * framework carry no vendor flags, so adding one changes nothing; a trusted overlay is marked
 * on the parameters themselves.
 */
package com.hihonor.android.view;

import android.view.WindowManager;

public final class WindowManagerEx {
    private WindowManagerEx() {
    }

    public static class LayoutParamsEx {
        public LayoutParamsEx(WindowManager.LayoutParams layoutParams) {
        }

        public void addHwFlags(int hwFlags) {
        }

        public void setTrustedOverlay(WindowManager.LayoutParams layoutParams) {
            layoutParams.setTrustedOverlay();
        }
    }
}
