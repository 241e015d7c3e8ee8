/*
 * Stand-in for the device framework's status bar extensions. The notification panel of this
 * device's system UI is not here, so it is never expanded; collapsing goes to the status bar
 * service.
 */
package com.hihonor.android.app;

import android.app.StatusBarManager;
import android.content.Context;

public final class StatusBarManagerEx {
    private StatusBarManagerEx() {
    }

    public static boolean isNotificationsPanelExpand(Context context) {
        return false;
    }

    public static void collapsePanels(Context context) {
        StatusBarManager statusBarManager = context.getSystemService(StatusBarManager.class);
        if (statusBarManager != null) {
            statusBarManager.collapsePanels();
        }
    }
}
