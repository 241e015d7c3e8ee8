/*
 * Process commands tied to integer codes through getId: START is 0 and STOP is 1.
 */
package com.hihonor.onehopassistantsdk.model;

/**
 * enum ProcessCmd
 *
 */
public enum ProcessCmd implements Identifiable<Integer> {
    START(0), STOP(1);

    private final int value;

    ProcessCmd(final int value) {
        this.value = value;
    }

    @Override
    public Integer getId() {
        return this.value;
    }
}
