/*
 * Listens for one broadcast action announcing input-method window changes and forwards its shown
 * flag to a single listener. registerListener stores the listener and registers a receiver that
 * needs a permission from the sender. A second registration is ignored until unregisterListener
 * unregisters the receiver and clears the listener, which allows registering again.
 */
package com.hihonor.associateassistant.manager.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;

/**
 * 监听键盘显示隐藏的广播
 */
public class ImeStatusMonitor {
    private static final String logTag = ImeStatusMonitor.class.getSimpleName();

    private ImeStatusListener listener;

    private Context context;

    /**
     * A null intent or an empty action is ignored; only the one registered action reaches the
     * listener.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                AaLog.error(logTag, "onReceive intent is null!");
                return;
            }
            AaLog.info(logTag, "onReceive");
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if ("hihonor.action.floattasks.IME_WINDOW_STATE_CHANGED".equals(action)) {
                // A missing extra is read as shown (true), the default passed to
                // getSafeBooleanExtra.
                boolean isShown = SafetyIntentUtils.getSafeBooleanExtra(intent, "imeShown", true);
                if (listener != null) {
                    listener.onImeShownChanged(isShown);
                }
            }
        }
    };

    /**
     * 注册监听器
     */
    public void registerListener(Context ctx, ImeStatusListener listener) {
        AaLog.info(logTag, "registerListener");
        // The check is on the listener alone, so a call with a different context or listener is
        // ignored until unregister.
        if (this.listener != null) {
            AaLog.info(logTag, "already registered!");
            return;
        }

        this.listener = listener;
        this.context = ctx;
        // With a null context the listener is stored but no receiver is registered, so no
        // callbacks arrive.
        if (context != null) {
            IntentFilter filter = new IntentFilter("hihonor.action.floattasks.IME_WINDOW_STATE_CHANGED");
            // Only senders holding the given permission are delivered. RECEIVER_EXPORTED allows
            // broadcasts from other apps.
            context.registerReceiver(receiver, filter, "com.hihonor.android.FloatTasks.readPermission", null,
                    Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * 取消注册监听器
     */
    public void unregisterListener() {
        AaLog.info(logTag, "unregisterListener");
        if (listener != null) {
            try {
                // An unregistered receiver throws IllegalArgumentException, which is logged; the
                // listener is cleared either way.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                AaLog.error(logTag, "unregisterReceiver exception");
            }
            listener = null;
        }
    }

    /**
     * Called on the receiver's thread with the shown flag from each matching broadcast.
     */
    public interface ImeStatusListener {
        /**
         * 键盘显示隐藏回调
         */
        void onImeShownChanged(boolean isShown);
    }
}
