/*
 * Turns the system screen-on, screen-off and user-present broadcasts into calls on a single
 * LockScreenListener. Build it with a Context, set a listener, then call startListen to register
 * the inner receiver and stopListen to remove that same instance. The receiver reads the listener
 * field on every broadcast, so the listener can be replaced at any time.
 */
package com.hihonor.associateassistant.manager.event.statemonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.utils.AaLog;

public class ScreenStateMonitor {
    private static final String TAG = "ScreenStateMonitor";

    private LockScreenReceiver mReceiver;

    private Context mContext;

    private LockScreenListener mListener;

    public ScreenStateMonitor(Context context) {
        mContext = context;
        mReceiver = new LockScreenReceiver();
    }

    public void setListener(LockScreenListener listener) {
        mListener = listener;
    }

    public void startListen() {
        if (mContext == null) {
            AaLog.error(TAG, "startListen error. context null.");
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // RECEIVER_EXPORTED lets broadcasts sent from outside the app reach this receiver as well.
        mContext.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    public void stopListen() {
        if (mContext == null) {
            AaLog.error(TAG, "startListen error. context null.");
            return;
        }
        // Call only after startListen, because the platform throws IllegalArgumentException when
        // asked to unregister a receiver that is not registered.
        mContext.unregisterReceiver(mReceiver);
    }

    public interface LockScreenListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private final class LockScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                AaLog.error(TAG, "LockScreenReceiver intent is null.");
                return;
            }
            String action = intent.getAction();
            AaLog.debug(TAG, "receive lock state. action: {}", action);

            // Broadcasts that arrive before setListener are dropped and are not replayed later.
            if (mListener == null) {
                AaLog.warn(TAG, "listener is null.");
                return;
            }

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mListener.onScreenOn();
                // If the screen turns on while the keyguard is not locked, the user is reported
                // present at once. With a locked keyguard, onUserPresent waits for
                // ACTION_USER_PRESENT.
                if (!Environment.isKeyguardLocked()) {
                    AaLog.info(TAG, "pad is not locked");
                    mListener.onUserPresent();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mListener.onUserPresent();
            } else {
                AaLog.warn(TAG, "unknown action:" + action);
            }
        }
    }
}
