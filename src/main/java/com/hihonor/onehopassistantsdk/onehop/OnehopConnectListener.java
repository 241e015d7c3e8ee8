package com.hihonor.onehopassistantsdk.onehop;

/**
 * 用来通知连接与断开.
 *
 */
public interface OnehopConnectListener {
    /**
     * onConnected.
     *
     */
    void onConnected();

    /**
     * onDisconnected.
     *
     */
    void onDisconnected();
}
