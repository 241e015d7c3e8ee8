/*
 * Stand-in for the device framework's hidden Wi-Fi enhancement manager: the one manager keeps the
 * auto-join setting the app gives it.
 */
package android.net.wifienhance;

public final class WifiEnhanceManager {
    private static final WifiEnhanceManager DEFAULT = new WifiEnhanceManager();

    private boolean wifiAutoJoin;

    private WifiEnhanceManager() {
    }

    public static WifiEnhanceManager getDefaultManager() {
        return DEFAULT;
    }

    public synchronized void setWifiAutoJoin(boolean autoJoin) {
        wifiAutoJoin = autoJoin;
    }
}
