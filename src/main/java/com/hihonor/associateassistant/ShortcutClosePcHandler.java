package com.hihonor.associateassistant;

import android.app.Activity;
import android.content.Intent;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.eventbus.EventBus;

/**
 * Handles the status bar shortcut that closes the PC collaboration: event 1061 has the PC share
 * screen handler show the disconnect confirm dialog.
 */
public class ShortcutClosePcHandler extends BaseIntentHandler {
    private static final String TAG = "ShortcutClosePcHandler";

    @Override
    public void handle(Intent intent, Activity activity) {
        AaLog.info(TAG, "shortcut close pc, show disconnect confirm");
        EventBus.getInstance().post(1061);
    }
}
