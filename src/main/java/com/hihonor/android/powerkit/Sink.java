package com.hihonor.android.powerkit;

/**
 * Sink for app state and event.
 *
 */
public interface Sink {

    /**
     * For app state change.
     *
     * @param pkgName The application package name
     * @param appState The application state
     * @param timestamp The time stamp for the state occur
     * @param duration The duration for the state
     * @param app The application info
     */
    void onStateChanged(String pkgName, int appState, long timestamp, long duration, String app);

    /**
     * For screen state outside work.
     *
     * @param eventId internal screen event ID.
     * @param uid internal screen event UID.
     * @param pid internal screen event PID.
     * @param caller internal screen event caller.
     * @param callResult internal screen event callResult.
     */
    void onEvent(int eventId, int uid, int pid, String caller, int callResult);
}
