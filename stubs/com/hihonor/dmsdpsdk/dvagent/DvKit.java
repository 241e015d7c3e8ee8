/*
 * Stand-in for the DMSDP SDK's DvKit entry point (outside code). The DMSDP device service is not
 * rebuilt: connecting reports success on the main looper, as the real binding answers
 * asynchronously, and the managers are the in-process DvManager and VirtualDisplayManager.
 */
package com.hihonor.dmsdpsdk.dvagent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class DvKit {
    private static final DvKit INSTANCE = new DvKit();

    private final DvManager dvManager = new DvManager();
    private final VirtualDisplayManager virtualDisplayManager = new VirtualDisplayManager();
    private IDvKitConnectCallback connectCallback;
    private boolean connected;

    private DvKit() {
    }

    /** The DvKit instance. */
    public static DvKit j() {
        return INSTANCE;
    }

    /** Connects to the DMSDP service; the callback hears the result later on the main looper. */
    public synchronized void h(Context context, IDvKitConnectCallback callback) {
        connectCallback = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (DvKit.this) {
                connected = true;
            }
            callback.a(0);
        });
    }

    /** Disconnects from the DMSDP service. */
    public synchronized void i() {
        connected = false;
        connectCallback = null;
    }

    /** The manager of the given name, or null while not connected or for an unknown name. */
    public synchronized VirtualManager k(String name) {
        if (!connected) {
            return null;
        }
        if ("DvManager".equals(name)) {
            return dvManager;
        }
        if ("VirtualDisplayManager".equals(name)) {
            return virtualDisplayManager;
        }
        return null;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** For the program's runner: the DMSDP service went away; the connected client hears it. */
    public void notifyServiceDied() {
        IDvKitConnectCallback callback;
        synchronized (this) {
            callback = connectCallback;
            connected = false;
        }
        if (callback != null) {
            callback.onDisconnect();
        }
    }
}
