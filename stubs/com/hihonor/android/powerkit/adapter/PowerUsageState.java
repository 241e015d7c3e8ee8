/*
 * Stand-in for the PowerKit service's usage-state parcel (Honor framework): an empty Parcelable.
 */
package com.hihonor.android.powerkit.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes nothing to a Parcel; reading one yields a new empty instance.
 */
public class PowerUsageState implements Parcelable {
    public static final Creator<PowerUsageState> CREATOR = new Creator<PowerUsageState>() {
        @Override
        public PowerUsageState createFromParcel(Parcel in) {
            return new PowerUsageState();
        }

        @Override
        public PowerUsageState[] newArray(int size) {
            return new PowerUsageState[size];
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
