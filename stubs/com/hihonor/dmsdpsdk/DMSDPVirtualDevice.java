/*
 * Stand-in for the DMSDP SDK's virtual-device record (outside code). The tree only passes it through the
 * DMSDP binder interface, so it carries no fields.
 */
package com.hihonor.dmsdpsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class DMSDPVirtualDevice implements Parcelable {
    public static final Creator<DMSDPVirtualDevice> CREATOR = new Creator<DMSDPVirtualDevice>() {
        @Override
        public DMSDPVirtualDevice createFromParcel(Parcel in) {
            return new DMSDPVirtualDevice();
        }

        @Override
        public DMSDPVirtualDevice[] newArray(int size) {
            return new DMSDPVirtualDevice[size];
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
