/*
 * Process-wide flags for a channel switch. startSwitch marks StateManager inactive and sets
 * switching; endSwitch reverses both. enabled is a separate flag that this class only stores and
 * returns. All fields are plain statics with no synchronization.
 */
package com.hihonor.associateassistant.manager.state;

import com.hihonor.associateassistant.utils.AaLog;

public final class ChannelSwitchState {
    private static final String TAG = "ChannelSwitchState";
    private static boolean switching = false;
    private static boolean enabled = true;

    private ChannelSwitchState() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isSwitching() {
        return switching;
    }

    public static void setEnabled(boolean b) {
        enabled = b;
    }

    public static void startSwitch() {
        AaLog.info(TAG, "startSwitch...");
        StateManager.getInstance().setActive(false);
        switching = true;
    }

    public static void endSwitch() {
        AaLog.info(TAG, "endSwitch...");
        StateManager.getInstance().setActive(true);
        switching = false;
    }
}
