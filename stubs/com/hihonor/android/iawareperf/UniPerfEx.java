/*
 * Stand-in for the Honor framework's performance hint service (outside code). No scheduler is
 * behind it: a hint is taken and has no effect.
 */
package com.hihonor.android.iawareperf;

public final class UniPerfEx {
    private static final UniPerfEx INSTANCE = new UniPerfEx();

    private UniPerfEx() {
    }

    public static UniPerfEx getInstance() {
        return INSTANCE;
    }

    /** Raises a performance event; 0 once it is taken. */
    public int uniPerfEvent(int eventId, String payload, int... extra) {
        return 0;
    }
}
