/*
 * Stand-in for the device framework's input manager extensions: events are injected through the
 * input manager.
 */
package com.hihonor.android.hardware.input;

import android.hardware.input.InputManager;
import android.view.InputEvent;

public final class InputManagerEx {
    private InputManagerEx() {
    }

    public static int getInjectInputEventModeAsync() {
        return InputManager.INJECT_INPUT_EVENT_MODE_ASYNC;
    }

    public static boolean injectInputEvent(InputManager inputManager, InputEvent event, int mode) {
        return inputManager.injectInputEvent(event, mode);
    }
}
