/*
 * Assist modes, each tied to an integer code through getId. PC_PAD_UNKNOWN uses -1 and the other
 * modes run from 0 to 3.
 */
package com.hihonor.onehopassistantsdk.model;

/**
 * enum AssistMode
 *
 */
public enum AssistMode implements Identifiable<Integer> {
    PC_PAD_UNKNOWN(-1),
    PC_PAD_MIRROR(0),
    PC_PAD_EXTEND(1),
    PC_PAD_BASIC(2),
    PHONE_PAD_MIRROR(3);

    private final int value;

    AssistMode(final int value) {
        this.value = value;
    }

    @Override
    public Integer getId() {
        return this.value;
    }
}
