/*
 * A single enum instance keeps at most one tips dialog and builds it on demand. showTipsDialog
 * returns early for a null context, a stored do-not-show flag, or a dialog already showing.
 * dismissDialog, also reached through the dialog's click listener, closes the dialog and drops the
 * reference so the next show builds a fresh one.
 */
package com.hihonor.associateassistant.utils;

import android.content.Context;
import android.view.WindowManager;

import com.hihonor.associateassistant.views.FullScreenTipsDialog;

/**
 * Shows the full screen tips dialog over the phone screen, until the user ticks the checkbox of
 * the dialog, and dismisses it again.
 */
public enum TipsDialogUtil {
    INSTANCE;

    private static final String TAG = "TipsDialogUtil";

    private FullScreenTipsDialog tipsDialog;

    /**
     * Shows the tips dialog, unless it is already showing or the user asked not to see it again.
     *
     * @param context context of the dialog, not an activity, so the dialog is an overlay window
     */
    public void showTipsDialog(Context context) {
        if (context == null) {
            AaLog.error(TAG, "showTipsDialog, context is null");
            return;
        }
        if (SharedPreferencesUtils.getSharePreferenceFlag(context, "full_screen_tips_flag")) {
            AaLog.info(TAG, "full screen tips no longer shown");
            return;
        }
        if (tipsDialog != null && tipsDialog.isShowing()) {
            AaLog.info(TAG, "full screen tips is showing");
            return;
        }
        tipsDialog = new FullScreenTipsDialog(context, 0);
        // Any click the dialog reports goes to dismissDialog, which also clears tipsDialog.
        tipsDialog.setClickListener(dialog -> dismissDialog());
        // The overlay type is set before show, because a window's type must be fixed before the
        // window is added.
        tipsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        tipsDialog.show();
    }

    /**
     * Dismisses the tips dialog if it is showing.
     */
    public void dismissDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            AaLog.info(TAG, "dismiss full screen tips");
            tipsDialog.dismiss();
        }
        // The reference is dropped in every case, so a new dialog is always built on the next
        // show.
        tipsDialog = null;
    }
}
