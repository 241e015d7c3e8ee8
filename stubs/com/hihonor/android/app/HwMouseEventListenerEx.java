/*
 * Stand-in for the device framework's mouse event listener base. The app overrides it and
 * registers it with WindowManagerEx, where a runner finds it to report a mouse position.
 */
package com.hihonor.android.app;

public class HwMouseEventListenerEx {
    public void onReportMousePosition(float x, float y) {
    }
}
