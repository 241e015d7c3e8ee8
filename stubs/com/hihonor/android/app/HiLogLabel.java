/*
 * Stand-in for the device framework's log label. The log type and domain belong to the device's
 * log service, which is not here; the tag names the lines.
 */
package com.hihonor.android.app;

public final class HiLogLabel {
    final String tag;

    public HiLogLabel(int type, int domain, String tag) {
        this.tag = tag;
    }
}
