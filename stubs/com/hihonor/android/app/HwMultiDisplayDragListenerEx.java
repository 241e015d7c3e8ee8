/*
 * Stand-in for the device framework's multi-display drag listener base. The app overrides it and
 * registers it with WindowManagerEx, where a runner finds it to report a drag start.
 */
package com.hihonor.android.app;

import android.content.ClipData;

public class HwMultiDisplayDragListenerEx {
    public void onDragStart(ClipData clipData) {
    }
}
