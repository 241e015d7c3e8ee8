/*
 * Carries one app's package name, a duration and an integer type across Binder as a Parcelable;
 * clients rebuild the list elements through CREATOR when they read getAppCycleUsedInfo replies
 * with createTypedArrayList.
 */
package com.hihonor.android.powerkit.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * class App Usage info in a fix period.
 *
 */
public class AppCycleUsedInfo implements Parcelable {
    private String packageName;
    private long duration = 0L;
    private int type = 0;

    /**
     * Reads the string, then the long, then the int, the same order writeToParcel writes them;
     * reordering only one side would shift every later field.
     */
    public AppCycleUsedInfo(Parcel parcel) {
        packageName = parcel.readString();
        duration = parcel.readLong();
        type = parcel.readInt();
    }

    public static final Parcelable.Creator<AppCycleUsedInfo> CREATOR = new Parcelable.Creator<AppCycleUsedInfo>() {
        @Override
        public AppCycleUsedInfo createFromParcel(Parcel parcel) {
            return new AppCycleUsedInfo(parcel);
        }
        @Override
        public AppCycleUsedInfo[] newArray(int size) {
            return new AppCycleUsedInfo[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(packageName);
        parcel.writeLong(duration);
        parcel.writeInt(type);
    }
}
