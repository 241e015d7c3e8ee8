/*
 * Stand-in for the DMSDP SDK's input-event serialiser (outside code): the event's Parcel bytes.
 */
package com.hihonor.dmsdpsdk.util;

import android.os.Parcel;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class Util {
    private Util() {
    }

    /** Serialises a motion event. */
    public static byte[] c(MotionEvent event) {
        Parcel parcel = Parcel.obtain();
        try {
            event.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /** Serialises a key event. */
    public static byte[] c(KeyEvent event) {
        Parcel parcel = Parcel.obtain();
        try {
            event.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
