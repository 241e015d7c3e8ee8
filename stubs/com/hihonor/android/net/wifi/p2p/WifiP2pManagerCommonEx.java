/*
 * Stand-in for the device framework's Wi-Fi P2P group query. The device's P2P group owner is not
 * here, so there is no group and no group configuration.
 */
package com.hihonor.android.net.wifi.p2p;

public final class WifiP2pManagerCommonEx {
    private WifiP2pManagerCommonEx() {
    }

    public static String getGroupConfigInfo() {
        return null;
    }
}
