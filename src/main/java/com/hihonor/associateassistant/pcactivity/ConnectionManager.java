/*
 * A lazily created singleton that opens TrustDialogActivity through AaActivityManager and closes
 * it again. showTrustDialog first looks for an open dialog, so at most one is started from here.
 * It then builds the title from the window session name and passes it as the title extra. deinit
 * finishes the dialog when one is found and otherwise does nothing.
 */
package com.hihonor.associateassistant.pcactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.utils.AaLog;

import java.util.Locale;

/**
 * Shows and closes the trust dialog the PC asks for while it connects.
 */
public class ConnectionManager {
    private static final String TAG = ConnectionManager.class.getSimpleName();

    private static ConnectionManager instance;

    private ConnectionManager() {
    }

    /**
     * Singleton.
     *
     * @return ConnectionManager
     */
    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Open the trust dialog for the connecting PC, unless one is already open.
     */
    public void showTrustDialog() {
        if (AaActivityManager.getInstance().findActivity(TrustDialogActivity.class).isPresent()) {
            AaLog.info(TAG, "trust dialog is showing");
            return;
        }
        Context context = Environment.getContext();
        // The session name fills the resource's format string, and Locale.ROOT keeps the
        // formatting independent of the device locale.
        String title = String.format(Locale.ROOT, context.getString(R.string.trust_dialog_title),
                OnehopSdkAdapter.getInstance().getWinSessionName());
        Intent intent = new Intent(context, TrustDialogActivity.class);
        intent.putExtra("title", title);
        AaLog.info(TAG, "showTrustDialog");
        AaActivityManager.getInstance().startIntentActivity(intent);
    }

    /**
     * Close an open trust dialog.
     */
    public void deinit() {
        AaLog.info(TAG, "deinit");
        // An absent dialog leaves the Optional empty, so calling this with nothing open is
        // harmless.
        AaActivityManager.getInstance().findActivity(TrustDialogActivity.class).ifPresent(Activity::finish);
    }
}
