/*
 * Stand-in for the device framework's co-authentication service, in which a peer device verifies
 * the user (by face or PIN) for this one. The service is reached in process: it keeps the pair
 * groups it was asked to create and starts a verification only in one of them. The verdict is the
 * peer's: the request waits until a runner gives it with finishCoAuth.
 */
package com.hihonor.android.coauth.auth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class CoAuth {
    private static final int ERROR_NOT_CONNECTED = 1;

    private static final int ERROR_NO_GROUP = 2;

    private static final CoAuth INSTANCE = new CoAuth();

    private final List<CoAuthGroup> groups = new ArrayList<>();

    private boolean connected;

    private CoAuthContext pendingContext;

    private ICoAuthCallback pendingCallback;

    private CoAuth() {
    }

    public static CoAuth getInstance() {
        return INSTANCE;
    }

    public void connectService(Context context, IConnectServiceCallback callback) {
        synchronized (this) {
            connected = true;
        }
        callback.onConnected();
    }

    public synchronized void disconnectService(Context context) {
        connected = false;
        groups.clear();
        pendingContext = null;
        pendingCallback = null;
    }

    public void createCoAuthPairGroup(String name, CoAuthDevice device, ICreateCallback callback) {
        CoAuthGroup group = null;
        synchronized (this) {
            if (connected) {
                group = new CoAuthGroup(name, device);
                groups.add(group);
            }
        }
        if (group == null) {
            callback.onFailed(ERROR_NOT_CONNECTED);
        } else {
            callback.onSuccess(group);
        }
    }

    public void destroyCoAuthPairGroup(CoAuthGroup group, IDestroyCallback callback) {
        boolean removed;
        synchronized (this) {
            removed = groups.remove(group);
        }
        if (removed) {
            callback.onSuccess();
        } else {
            callback.onFailed(ERROR_NO_GROUP);
        }
    }

    public void coAuth(CoAuthContext context, ICoAuthCallback callback) {
        boolean inGroup;
        synchronized (this) {
            inGroup = connected && groups.contains(context.coAuthGroup);
            if (inGroup) {
                pendingContext = context;
                pendingCallback = callback;
            }
        }
        if (inGroup) {
            callback.onCoAuthStart(context);
        } else {
            callback.onCoAuthFinish(ERROR_NO_GROUP, context);
        }
    }

    public synchronized void cancelCoAuth(CoAuthContext context) {
        if (pendingContext == context) {
            pendingContext = null;
            pendingCallback = null;
        }
    }

    /**
     * The peer's verdict on the waiting request: 0 when the user was verified.
     */
    public void finishCoAuth(int result) {
        CoAuthContext context;
        ICoAuthCallback callback;
        synchronized (this) {
            context = pendingContext;
            callback = pendingCallback;
            pendingContext = null;
            pendingCallback = null;
        }
        if (callback != null) {
            callback.onCoAuthFinish(result, context);
        }
    }

    public interface IConnectServiceCallback {
        void onConnected();

        void onDisconnect();

        void onConnectFailed();
    }

    public interface ICreateCallback {
        void onSuccess(CoAuthGroup coAuthGroup);

        void onFailed(int errorCode);
    }

    public interface IDestroyCallback {
        void onSuccess();

        void onFailed(int errorCode);
    }

    public interface ICoAuthCallback {
        void onCoAuthStart(CoAuthContext context);

        void onCoAuthFinish(int result, CoAuthContext context);
    }
}
