package com.hihonor.associateassistant.manager.event.basicmode;

/**
 * Basic Mode Common Exception using for Common Exception of Basic Mode
 */
public class BasicModeCommonException extends Exception {
    /**
     * Carries only a message, with no cause attached.
     */
    public BasicModeCommonException(String message) {
        super(message);
    }
}
