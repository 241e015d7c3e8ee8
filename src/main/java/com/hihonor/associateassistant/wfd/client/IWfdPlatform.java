/*
 * Declares the operations a Wi-Fi Display sink backend offers: session start from a peer P2P
 * device, surface setup, play and pause, status and UIBC queries, HID event forwarding, and the
 * init, deInit and unInit lifecycle calls.
 */
package com.hihonor.associateassistant.wfd.client;

import android.app.Activity;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

public interface IWfdPlatform {
    void setSurface(Surface surface);

    void setWfdManagerHandler(Handler handler);

    void startNativeConnect(WifiP2pDevice peerDevice);

    void startBindService();

    boolean getServiceAlreadyBound();

    int setSurfacePropEx(Bundle bundle);

    boolean isSessionStackEmpty();

    void teardownWfdOperation();

    void clearUpOperation();

    void play();

    void pause();

    int getStatus();

    boolean getUIBCStatus();

    void sendHidEventByte(byte[] hidEventBytes);

    void init(Activity activity, int sinkMode);

    void deInit();

    void unInit();
}
