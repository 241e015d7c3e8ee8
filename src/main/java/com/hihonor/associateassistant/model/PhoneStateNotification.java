/*
 * Carries a phone state update (number, name, location and an integer state) that Gson can read
 * from the m-prefixed JSON keys or that can cross processes as a Parcelable. The no-arg
 * constructor starts the strings empty, and Gson keeps those values for keys missing from the
 * JSON. The parcel constructor reads fields back in the order writeToParcel wrote them.
 */
package com.hihonor.associateassistant.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.hihonor.associateassistant.utils.AaLog;

public class PhoneStateNotification implements Parcelable {
    public PhoneStateNotification() {
        this.name = "";
        this.number = "";
        this.location = "";
    }

    @SerializedName("mPhoneLocation")
    private String location;

    @SerializedName("mPhoneName")
    private String name;

    @SerializedName("mPhoneNum")
    private String number;

    @SerializedName("mState")
    private int state;

    private static final String TAG = PhoneStateNotification.class.getSimpleName();

    public static final Parcelable.Creator<PhoneStateNotification> CREATOR = new Parcelable.Creator<PhoneStateNotification>() {
        @Override
        public PhoneStateNotification createFromParcel(Parcel parcel) {
            return new PhoneStateNotification(parcel);
        }

        @Override
        public PhoneStateNotification[] newArray(int size) {
            return new PhoneStateNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLocation() {
        return this.location;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (parcel == null) {
            AaLog.error(TAG, "dest si null when writeToParcel");
            return;
        }
        // The write order number, name, location, state must match the parcel constructor's read
        // order. Changing one side alone misreads every field.
        parcel.writeString(this.number);
        parcel.writeString(this.name);
        parcel.writeString(this.location);
        parcel.writeInt(this.state);
    }

    public PhoneStateNotification(Parcel parcel) {
        // A null parcel leaves the strings null rather than empty, because this constructor does
        // not run the no-arg one; state stays 0.
        if (parcel == null) {
            AaLog.error(TAG, "parcel is null on PhoneStateNotification");
            return;
        }
        this.number = parcel.readString();
        this.name = parcel.readString();
        this.location = parcel.readString();
        this.state = parcel.readInt();
    }
}
