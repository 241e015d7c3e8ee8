/*
 * Stand-in for the device framework's drag event factory: it builds a real DragEvent, with no
 * offset, no drag surface and no permissions.
 */
package com.hihonor.android.view;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;

public final class DragEventEx {
    private DragEventEx() {
    }

    public static DragEvent obtain(int action, float x, float y, Object localState, ClipDescription description,
            ClipData data, boolean result) {
        return DragEvent.obtain(action, x, y, 0f, 0f, 0, localState, description, data, null, null, result);
    }
}
