/*
 * Lazily created singleton that registers a Messenger with HwPCManagerEx and passes the integer
 * messages it receives to a set of EventCallback listeners. Messages are handled on the main
 * looper. While StateManager reports inactive, every code except 401 is ignored. Codes 17 and 18
 * trigger onSystemUiSwitch, 401 triggers onFreeFormClosing and then onFreeFormClosed, and 501
 * triggers onFreeFormExpanded; all other codes are dropped. Callbacks live in a synchronized set,
 * so other threads may add or remove them.
 */
package com.hihonor.associateassistant.manager.event.statemonitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.utils.AaLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SystemUiEventMonitor {
    private static final String TAG = "SystemUiEventMonitor";

    private static SystemUiEventMonitor instance;

    /**
     * Because this is a HashSet, adding the same callback twice keeps one entry, and removal needs
     * that instance or an equal one.
     */
    private Set<EventCallback> callbacks = Collections.synchronizedSet(new HashSet<>(10));

    private SystemUiEventMonitor() {
        init();
    }

    public static synchronized SystemUiEventMonitor getInstance() {
        if (instance == null) {
            instance = new SystemUiEventMonitor();
        }
        return instance;
    }

    private void init() {
        AaLog.info(TAG, "init SystemUiEventMonitor");
        // init runs only once, from the constructor of the single instance, so if this throws a
        // RemoteException, registration is never attempted again.
        try {
            HwPCManagerEx.registHwSystemUIController(
                    new Messenger(new SystemUiControllerHandler(Looper.getMainLooper())));
        } catch (RemoteException e) {
            AaLog.error(TAG, "get RemoteException");
        }
        callbacks.clear();
    }

    public void addCallback(EventCallback callback) {
        // Null callbacks are ignored, so forEach never meets a null entry.
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(EventCallback callback) {
        callbacks.remove(callback);
    }

    public interface EventCallback {
        default void onSystemUiSwitch() {
        }

        default void onFreeFormClosing() {
        }

        default void onFreeFormExpanded() {
        }

        default void onFreeFormClosed() {
        }
    }

    private class SystemUiControllerHandler extends Handler {
        private SystemUiControllerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            AaLog.debug(TAG, "msg:" + what);

            // Code 401 gets through even when StateManager is inactive, so free-form closing is
            // still reported then.
            if (!StateManager.getInstance().isActive() && what != 401) {
                AaLog.info(TAG, "projection not success, no need to handle");
                return;
            }

            switch (what) {
                case 17:
                case 18:
                    // forEach iterates the underlying HashSet while holding the set's lock, so a
                    // callback must not add or remove callbacks from inside these methods.
                    callbacks.forEach(EventCallback::onSystemUiSwitch);
                    break;
                case 401:
                    AaLog.info(TAG, "recv MSG_CLOSING_FREE_FORM_WINDOW");
                    // The two passes run one after the other, so every callback gets
                    // onFreeFormClosing before any callback gets onFreeFormClosed.
                    callbacks.forEach(EventCallback::onFreeFormClosing);
                    callbacks.forEach(EventCallback::onFreeFormClosed);
                    break;
                case 501:
                    AaLog.info(TAG, "recv MSG_EXPAND_FREE_FORM_WINDOW");
                    callbacks.forEach(EventCallback::onFreeFormExpanded);
                    break;
                default:
                    break;
            }
        }
    }
}
