/*
 * Sends a one-hop common message whose type marks whether to switch to a pad or a phone.
 * refreshPadMode copies the pad flag from the notification manager into this singleton, and
 * switchChannel reads it, so refresh first for the latest choice to be sent.
 */
package com.hihonor.associateassistant.manager.windows;

import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;

/**
 * Manager for switching channel with onehop
 **/
public class ChannelSwitchManager {
    private static ChannelSwitchManager instance;
    private static final String TYPE_PHONE = "PHONE";
    private static final String TYPE_PAD = "PAD";
    /**
     * Stays false until refreshPadMode runs, so a switch before any refresh sends PHONE.
     */
    private boolean padMode = false;

    private ChannelSwitchManager() {

    }
    /**
     * Get instance
     *
     * @return instance
     */
    public static synchronized ChannelSwitchManager getInstance() {
        if (instance == null) {
            instance = new ChannelSwitchManager();
        }
        return instance;
    }

    /**
     * switch channel
     */
    public void switchChannel() {
        String type = padMode ? TYPE_PAD : TYPE_PHONE;
        String ssid = "";
        OnehopSdkAdapter.getInstance().sendCommonMessage(type, ssid);
    }

    /**
     * refresh pad mode
     */
    public void refreshPadMode() {
        padMode = AaNotificationManager.getInstance().isSwitchToPad();
    }
}
