/*
 * Stand-in for the DMSDP SDK's virtual-sensor record (outside code). The tree only passes it through the
 * DMSDP binder interface, so it carries no fields.
 */
package com.hihonor.dmsdpsdk.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class VirtualSensor implements Parcelable {
    public static final Creator<VirtualSensor> CREATOR = new Creator<VirtualSensor>() {
        @Override
        public VirtualSensor createFromParcel(Parcel in) {
            return new VirtualSensor();
        }

        @Override
        public VirtualSensor[] newArray(int size) {
            return new VirtualSensor[size];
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
