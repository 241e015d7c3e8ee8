/*
 * Stand-in for the client of the device's PowerKit service (Honor framework). The device service
 * is not here: this keeps the app events it is told of and reports itself connected.
 */
package com.hihonor.android.powerkit.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.android.powerkit.PowerKitConnection;

import java.util.HashMap;
import java.util.Map;

public class PowerKitApi {
    private final Map<String, String> appEvents = new HashMap<>();

    public PowerKitApi(Context context, PowerKitConnection connection) {
        if (connection != null) {
            new Handler(Looper.getMainLooper()).post(connection::onConnected);
        }
    }

    public synchronized boolean updateAppEvent(Context context, boolean add, String pkg, int pid, long timeStamp,
            String eventName) {
        String key = pkg + ":" + pid;
        if (add) {
            appEvents.put(key, eventName);
            return true;
        }
        return appEvents.remove(key) != null;
    }
}
