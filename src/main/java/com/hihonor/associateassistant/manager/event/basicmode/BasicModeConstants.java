package com.hihonor.associateassistant.manager.event.basicmode;

/**
 * Basic Mode Constants using for Basic Mode
 */
public final class BasicModeConstants {
    /**
     * Holds only constants; never instantiated.
     */
    private BasicModeConstants() {
    }

    /**
     * Key Mouse type choice
     */
    public static final class KeyMouseType {

    }
}
