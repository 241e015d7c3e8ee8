/*
 * Robolectric shadow that keeps every WifiManager behaviour of the ShadowWifiManager it extends
 * and overrides only disconnect, so code that drops Wi-Fi sees the call succeed.
 */
package com.hihonor.associateassistant.host;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The host's Wi-Fi service as the app, a system app, has it. Robolectric 4.18.1's Wi-Fi shadow
 * lacks disconnect, which then always fails; here it drops the connection, so the connection info
 * shows none. Registered for every test and start in robolectric.properties.
 */
@Implements(WifiManager.class)
public class ShadowSystemWifiManager extends ShadowWifiManager {
    @Implementation
    protected boolean disconnect() {
        setConnectionInfo(ShadowWifiInfo.newInstance());
        // True reports the request as accepted, so callers never take their failed-disconnect path
        // in tests.
        return true;
    }
}
