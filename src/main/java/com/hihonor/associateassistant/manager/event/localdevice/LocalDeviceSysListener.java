package com.hihonor.associateassistant.manager.event.localdevice;

/**
 * Listener for LocalDeviceSys.
 */
public interface LocalDeviceSysListener {
    /**
     * desktop listener.
     */
    void onDesktopMode();

    /**
     * hide window listener.
     */
    void hideWindow();

    /**
     * user switch listener.
     */
    void onUserSwitched();

    /**
     * screen state change listener.
     * @param isDisplayOn display state.
     */
    void onScreenStateChanged(boolean isDisplayOn);

    /**
     * exit app listener.
     */
    void exitApp();

    /**
     * kids mode exit listener.
     */
    void onKidsModeExit();
}
