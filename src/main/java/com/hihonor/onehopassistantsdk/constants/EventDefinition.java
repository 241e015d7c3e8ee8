package com.hihonor.onehopassistantsdk.constants;

/**
 * For dft reporter.
 */
public final class EventDefinition {
    /**
     * The private constructor keeps this holder class from being instantiated.
     */
    private EventDefinition() { }
}
