/*
 * Stand-in for the device framework's PC-mode query. This device does not cast its own desktop to
 * a PC, so it is never in PC cast mode.
 */
package com.hihonor.android.util;

public final class HwPCUtilsEx {
    private HwPCUtilsEx() {
    }

    public static boolean isPcCastMode() {
        return false;
    }
}
