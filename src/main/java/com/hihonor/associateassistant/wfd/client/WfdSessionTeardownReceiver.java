/*
 * Broadcast receiver that, for any intent it receives, whatever its action or extras, asks the
 * WfdManager singleton to end the session with the DISCONNECT_FROM_SINK ordinal as the disconnect
 * type.
 */
package com.hihonor.associateassistant.wfd.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.wfd.constants.Constants;

public class WfdSessionTeardownReceiver extends BroadcastReceiver {

    private static final String TAG = WfdSessionTeardownReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AaLog.info(TAG, "teardownWfdSession");
        WfdManager.getInstance(context).onWfdDisconnect(
                Constants.DisconnectType.DISCONNECT_FROM_SINK.ordinal());
    }
}
