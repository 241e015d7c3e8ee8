/*
 * Stand-in for the device framework's notch size query. This screen has no notch: width and
 * height are 0.
 */
package com.hihonor.android.util;

public final class HwNotchSizeUtil {
    private HwNotchSizeUtil() {
    }

    public static int[] getNotchSize() {
        return new int[] {0, 0};
    }
}
