/*
 * Stand-in for the Honor framework's fold-screen manager. This device does not fold: -1.
 */
package com.hihonor.android.fsm;

public final class FoldScreenManagerEx {
    private FoldScreenManagerEx() {
    }

    public static int getFoldScreenType() {
        return -1;
    }
}
