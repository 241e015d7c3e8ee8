/*
 * Assist commands, each tied to a fixed integer code that getId returns: START is 0 and SWITCH is
 * 1.
 */
package com.hihonor.onehopassistantsdk.model;

/**
 * enum AssistCommand
 *
 */
public enum AssistCommand implements Identifiable<Integer> {
    START(0), SWITCH(1);

    private final int value;

    AssistCommand(final int value) {
        this.value = value;
    }

    @Override
    public Integer getId() {
        return this.value;
    }
}
