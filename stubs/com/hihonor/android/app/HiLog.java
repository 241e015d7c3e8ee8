/*
 * Stand-in for the device framework's audit log. The device's audit log service is not here: the
 * line goes to the Android log under the label's tag.
 */
package com.hihonor.android.app;

import android.util.Log;

public final class HiLog {
    private HiLog() {
    }

    public static void authPrintf(HiLogLabel label, String module, String component, String packageName,
            String action, String detail) {
        Log.i(label.tag, module + "/" + component + " " + packageName + ": " + action + " " + detail);
    }
}
