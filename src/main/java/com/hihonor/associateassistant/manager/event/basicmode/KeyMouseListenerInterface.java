/*
 * A callback that receives one input event as three ints: type, key code and status.
 */
package com.hihonor.associateassistant.manager.event.basicmode;

public interface KeyMouseListenerInterface {
    void onEvent(int inputType, int keycode, int eventStatus);
}
