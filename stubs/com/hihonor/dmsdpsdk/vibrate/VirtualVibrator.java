/*
 * Stand-in for the DMSDP SDK's virtual-vibrator record (outside code). The tree only passes it through the
 * DMSDP binder interface, so it carries no fields.
 */
package com.hihonor.dmsdpsdk.vibrate;

import android.os.Parcel;
import android.os.Parcelable;

public class VirtualVibrator implements Parcelable {
    public static final Creator<VirtualVibrator> CREATOR = new Creator<VirtualVibrator>() {
        @Override
        public VirtualVibrator createFromParcel(Parcel in) {
            return new VirtualVibrator();
        }

        @Override
        public VirtualVibrator[] newArray(int size) {
            return new VirtualVibrator[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
