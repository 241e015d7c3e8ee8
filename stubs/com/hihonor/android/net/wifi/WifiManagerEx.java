/*
 * Stand-in for the device framework's Wi-Fi extensions: whether the hotspot is on, as the Wi-Fi
 * manager reports it.
 */
package com.hihonor.android.net.wifi;

import android.net.wifi.WifiManager;

public final class WifiManagerEx {
    private WifiManagerEx() {
    }

    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        return wifiManager.isWifiApEnabled();
    }
}
