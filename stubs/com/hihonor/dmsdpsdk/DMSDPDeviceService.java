/*
 * Stand-in for the DMSDP SDK's device-service record (outside code). The tree only passes it through the
 * DMSDP binder interface, so it carries no fields.
 */
package com.hihonor.dmsdpsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class DMSDPDeviceService implements Parcelable {
    public static final Creator<DMSDPDeviceService> CREATOR = new Creator<DMSDPDeviceService>() {
        @Override
        public DMSDPDeviceService createFromParcel(Parcel in) {
            return new DMSDPDeviceService();
        }

        @Override
        public DMSDPDeviceService[] newArray(int size) {
            return new DMSDPDeviceService[size];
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
