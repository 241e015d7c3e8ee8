/*
 * Callbacks an adapter reports to. The adapter here calls onPlaying, onSurfaceAttached and
 * onRemoteClosed.
 */
package com.hihonor.onehopassistantsdk.msdp;

public interface MsdpAdapterListener {
    void onPlaying();

    void onSurfaceAttached();

    void onNameReceived(String data);

    void onReady();

    void onError(int errorCode, String errorMsg);

    void onConnected();

    void onTextMessage(String data);

    void onRemoteClosed();

    void onStatusChanged(int status);

    void onStopped();
}
