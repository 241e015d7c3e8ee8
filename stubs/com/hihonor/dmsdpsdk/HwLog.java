/*
 * Stand-in for the DMSDP SDK's log helper (outside code), over android.util.Log.
 */
package com.hihonor.dmsdpsdk;

import android.util.Log;

public final class HwLog {
    private HwLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
