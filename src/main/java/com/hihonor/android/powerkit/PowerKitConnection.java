package com.hihonor.android.powerkit;

/**
 * connection call back.
 *
 */
public interface PowerKitConnection {

    /**
     * onConnected for PowerKit service.
     */
    void onConnected();

    /**
     * onDisconnected for PowerKit service.
     */
    void onDisconnected();
}
