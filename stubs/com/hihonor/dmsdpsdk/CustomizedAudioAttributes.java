/*
 * Stand-in for the DMSDP SDK's car-audio attributes (outside code). The tree only passes it through the
 * DMSDP binder interface, so it carries no fields.
 */
package com.hihonor.dmsdpsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomizedAudioAttributes implements Parcelable {
    public static final Creator<CustomizedAudioAttributes> CREATOR = new Creator<CustomizedAudioAttributes>() {
        @Override
        public CustomizedAudioAttributes createFromParcel(Parcel in) {
            return new CustomizedAudioAttributes();
        }

        @Override
        public CustomizedAudioAttributes[] newArray(int size) {
            return new CustomizedAudioAttributes[size];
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
