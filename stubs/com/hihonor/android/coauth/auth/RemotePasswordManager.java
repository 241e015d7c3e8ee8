/*
 * Stand-in for the device framework's remote password service, in which the user enters the lock
 * password of a peer device. The request waits for the peer's answer, which a runner gives with
 * answer(retCode, authToken); a cancel for the same peer, or a disconnect, drops it.
 */
package com.hihonor.android.coauth.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.Objects;

public final class RemotePasswordManager {
    private static RemotePasswordManager instance;

    private RemoteAuthContext pendingContext;

    private IExecuteCallback pendingCallback;

    private RemotePasswordManager() {
    }

    public static synchronized RemotePasswordManager getInstance(Context context) {
        if (instance == null) {
            instance = new RemotePasswordManager();
        }
        return instance;
    }

    public synchronized void doRemotePasswordAuth(RemoteAuthContext context, IExecuteCallback callback) {
        pendingContext = context;
        pendingCallback = callback;
    }

    public synchronized void cancelAuth(RemoteAuthContext context) {
        if (pendingContext != null && Objects.equals(pendingContext.peerDeviceId, context.peerDeviceId)) {
            pendingContext = null;
            pendingCallback = null;
        }
    }

    public synchronized void disconnect() {
        pendingContext = null;
        pendingCallback = null;
    }

    /**
     * The peer's answer to the waiting request.
     */
    public void answer(int retCode, String authToken) {
        IExecuteCallback callback;
        synchronized (this) {
            callback = pendingCallback;
            pendingContext = null;
            pendingCallback = null;
        }
        if (callback != null) {
            Bundle result = new Bundle();
            result.putInt("retCode", retCode);
            result.putString("authToken", authToken);
            callback.onResult(result);
        }
    }

    public interface IExecuteCallback {
        void onResult(Bundle result);
    }
}
