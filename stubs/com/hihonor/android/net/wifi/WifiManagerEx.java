/*
 * Stand-in for the device framework's Wi-Fi extensions: whether the hotspot is on, as the Wi-Fi
 * manager reports it, and the Wi-Fi mode the app sets, which it keeps.
 */
package com.hihonor.android.net.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class WifiManagerEx {
    private static int wifiMode;

    private WifiManagerEx() {
    }

    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        return wifiManager.isWifiApEnabled();
    }

    public static synchronized boolean setWifiMode(Context context, int mode) {
        wifiMode = mode;
        return true;
    }
}
