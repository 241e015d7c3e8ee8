/*
 * Reports each device callback to the EventBus singleton as a fixed integer code. The screen-state
 * callback also posts the display flag. It needs no constructor arguments and holds no state.
 */
package com.hihonor.associateassistant.manager.event.localdevice;

import com.hihonor.eventbus.EventBus;

/**
 * PCpad Listener.
 */
public class PcPadSysListener implements LocalDeviceSysListener {
    @Override
    public void onDesktopMode() {
        EventBus.getInstance().post(1052);
    }

    @Override
    public void hideWindow() {
        EventBus.getInstance().post(1051);
    }

    @Override
    public void onUserSwitched() {
        EventBus.getInstance().post(1053);
    }

    @Override
    public void onScreenStateChanged(boolean displayOn) {
        EventBus.getInstance().post(1013, displayOn);
    }

    @Override
    public void exitApp() {
        EventBus.getInstance().post(1050);
    }

    @Override
    public void onKidsModeExit() {
        EventBus.getInstance().post(1049);
    }
}
