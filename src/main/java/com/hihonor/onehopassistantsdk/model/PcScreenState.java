/*
 * PC screen states tied to integer codes through getId: PC_DEFAULT_SCREEN is -1, locked is 0 and
 * unlocked is 1.
 */
package com.hihonor.onehopassistantsdk.model;

/**
 * enum PcScreenState
 *
 */
public enum PcScreenState implements Identifiable<Integer> {
    PC_DEFAULT_SCREEN(-1),
    PC_LOCKED_SCREEN(0),
    PC_UNLOCK_SCREEN(1);

    private final int value;

    PcScreenState(final int value) {
        this.value = value;
    }

    @Override
    public Integer getId() {
        return this.value;
    }
}
