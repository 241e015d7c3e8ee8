/*
 * A keyboard-specific subtype of BasicModeCommonException that only passes its message to the
 * parent.
 */
package com.hihonor.associateassistant.manager.event.basicmode;

public class BasicModeKeyboardException extends BasicModeCommonException {
    public BasicModeKeyboardException(String message) {
        super(message);
    }
}
