/*
 * Stand-in for the device framework's multi-display drop listener base. The app overrides it and
 * registers it with WindowManagerEx, where a runner finds it: the drop point on the original
 * display is given first, then the drop event.
 */
package com.hihonor.android.app;

import android.view.DragEvent;

public class HwMultiDisplayDropListenerEx {
    public void setOriginalDropPoint(float x, float y) {
    }

    public void onDropStart(DragEvent event) {
    }
}
