/*
 * Stand-in for the device framework's basic-mode drag listener base. The app overrides it and
 * registers it with WindowManagerEx, where a runner finds it to report a drag start with its
 * shadow bitmap.
 */
package com.hihonor.android.app;

import android.content.ClipData;
import android.graphics.Bitmap;

public class HwMultiDisplayBasicModeDragListenerEx {
    public void onDragStart(ClipData clipData, Bitmap shadow) {
    }
}
